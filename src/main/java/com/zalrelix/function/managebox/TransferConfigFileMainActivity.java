/*
 * Hosts a two-step flow that shows one of two fragments in the R.id.ll_managebox_subframe
 * container. The step 1 fragment's "next" callback moves to step 2. Step 2's "next" writes its log
 * and removes its threads, then returns to step 1. Cancelling from either step ends the activity
 * with RESULT_CANCELED. The step index (miCurrentSubFragment) and the shown fragment
 * (mCurrentSubFragment) change together and survive recreation, so that onStart shows the right
 * step and back presses and dialog buttons act by step.
 */
package com.zalrelix.function.managebox;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalrelix.R;
import com.zalrelix.common.baseclass.WeCareBaseActivity;

/**
 * Implements both fragments' listener interfaces, so the fragments report "next" and "cancel" by
 * calling back into this activity.
 */
public class TransferConfigFileMainActivity extends WeCareBaseActivity implements TransferConfigFileSubFragment1.OnClickSubFrame1NextListener,TransferConfigFileSubFragment2.OnClickSubFrame2NextListener {

	private static String TAG_TransferConfigFileMainActivity = "TransferConfigFileMainActivity";
	private Fragment mTransferConfigFileSubFragment1;
	private Fragment mTransferConfigFileSubFragment2;
	/**
	 * The fragment currently in the container; callers of switchContent must update
	 * miCurrentSubFragment to match it.
	 */
	private Fragment mCurrentSubFragment;
	
	public static final int INDEX_SUBFRAME1 = 1;
	public static final int INDEX_SUBFRAME2 = 2;
	
	/**
	 * Holds INDEX_SUBFRAME1 or INDEX_SUBFRAME2 and is saved in the bundle; back handling and every
	 * dialog button branch on it.
	 */
	private int miCurrentSubFragment;
	
	/**
	 * Holds at most one message dialog, because showMessageDialog dismisses the previous one
	 * before storing a new one.
	 */
	protected AlertDialog mAlertDialog = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transfer_configfile_main_frame);
		Log.d(TAG_TransferConfigFileMainActivity,"-----onCreate");
 		// Reuses a fragment that onSaveInstanceState stored under this key. A new instance is
 		// created when none was saved, for example when it was never added.
 		if(savedInstanceState !=null){
			mTransferConfigFileSubFragment1= getSupportFragmentManager().getFragment(savedInstanceState, "mTransferConfigFileSubFragment1");
		}
		if (mTransferConfigFileSubFragment1==null){
			mTransferConfigFileSubFragment1 = new TransferConfigFileSubFragment1();
    	}
    	
		if(savedInstanceState !=null){
			mTransferConfigFileSubFragment2= getSupportFragmentManager().getFragment(savedInstanceState, "mTransferConfigFileSubFragment2");
		}
		if (mTransferConfigFileSubFragment2==null){
			mTransferConfigFileSubFragment2 = new TransferConfigFileSubFragment2();
    	}
		
		// A fresh start always begins at step 1; a restored one takes its step from the saved
		// index.
		if (savedInstanceState == null) {
			miCurrentSubFragment = INDEX_SUBFRAME1;
			mCurrentSubFragment = mTransferConfigFileSubFragment1;
			Log.d(TAG_TransferConfigFileMainActivity,"-----savedInstanceState == null");						
		} else {
			miCurrentSubFragment = savedInstanceState.getInt("miCurrentSubFragment");
			switch (miCurrentSubFragment){
				case INDEX_SUBFRAME1:mCurrentSubFragment = mTransferConfigFileSubFragment1;break;
				case INDEX_SUBFRAME2:mCurrentSubFragment = mTransferConfigFileSubFragment2;break;
				default:break;
			}
			Log.d(TAG_TransferConfigFileMainActivity,"-----savedInstanceState != null, miCurrentSubFragment="+miCurrentSubFragment);
		}
    }
	
	@Override
    protected void onStart(){
    	super.onStart();
    	Log.d(TAG_TransferConfigFileMainActivity,"-----onStart");			
   	 	setTitle(R.string.info_configfile_transfer, false, false);
   	 	// This runs on every start, including returns from the background, so the container is
   	 	// replaced only when the current step is not already added.
   	 	if (!mCurrentSubFragment.isAdded()) {
   	 	getSupportFragmentManager().beginTransaction()
 		.replace(R.id.ll_managebox_subframe, mCurrentSubFragment)
 		.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
 		.addToBackStack(null)
 		.commit();		
   	 	}
    }

	@Override
    public void onResume(){
    	super.onResume();
    	Log.d(TAG_TransferConfigFileMainActivity,"-----onResume");				
    }
	
	@Override
    public void onPause(){
		super.onPause();
		Log.d(TAG_TransferConfigFileMainActivity,"--onPause");
    }
	
	@Override 
	public void onBackPressed() {
		Log.d(TAG_TransferConfigFileMainActivity,"-----onBackPressed");			
		// At step 1 a back press cancels the activity. At step 2 it acts only when the fragment's
		// isBackpressEnabled flag is set, and is otherwise ignored.
		switch(miCurrentSubFragment){
			case  INDEX_SUBFRAME1:
				OnCancelSubFrame1();
				break;
			case  INDEX_SUBFRAME2:
				if(((TransferConfigFileSubFragment2) mCurrentSubFragment).isBackpressEnabled){
					OnCancelSubFrame2();
					super.onBackPressed();
				}
				break;
			default:break;
		}
 	}
	
	/**
	 * Does nothing for null or for the fragment already current. A fragment that is not added
	 * replaces the container's content and is pushed on the back stack; one that is already added
	 * is only shown. mCurrentSubFragment changes in both cases.
	 */
	public void switchContent(Fragment fragment) {
		if(fragment!=null&&!fragment.equals(mCurrentSubFragment)){
		    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		    if (!fragment.isAdded()) {
		    	ft.replace(R.id.ll_managebox_subframe, fragment);
		        ft.addToBackStack(null);
		        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		        ft.commit();
		        Log.d(TAG_TransferConfigFileMainActivity,"-----switchContent:replace");	
		    } else
		    {
		    	ft.show(fragment);
		    	ft.commit();
		    	Log.d(TAG_TransferConfigFileMainActivity,"-----switchContent:show");			
		    }
		    mCurrentSubFragment = fragment;
		}
	}
	

	@Override
	public void onDestroy() {
		// The dialog is dismissed and cleared before the activity is torn down, so its window does
		// not outlive the activity.
		if (mAlertDialog != null) {
			mAlertDialog.dismiss();
			mAlertDialog = null;
		}
    	super.onDestroy();
    	// Removes four saved entries under the ManageBoxSubFragment1_ prefix, so that a later run
    	// of the flow does not see this run's values.
    	mLocalUserDataService.removeStringKeyFromSavedContext("ManageBoxSubFragment1_mTestBoardQRCode");
		mLocalUserDataService.removeStringKeyFromSavedContext("ManageBoxSubFragment1_mConfigFileName");
    	mLocalUserDataService.removeStringKeyFromSavedContext("ManageBoxSubFragment1_isConfigFileDownloaded");
    	mLocalUserDataService.removeStringKeyFromSavedContext("ManageBoxSubFragment1_isConfigFileSelected");
    	Log.d(TAG_TransferConfigFileMainActivity,"-----onDestroy");			
	}
	 
	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The step index and any added step fragment are saved. onCreate and
        // onRestoreInstanceState map the index back to a fragment.
        outState.putInt("miCurrentSubFragment", miCurrentSubFragment);
        // Only added fragments are stored, because putFragment needs a fragment that the manager
        // holds; onCreate falls back to a new instance for any key that is absent.
        if (mTransferConfigFileSubFragment1 != null && mTransferConfigFileSubFragment1.isAdded()) {
            getSupportFragmentManager().putFragment(outState, "mTransferConfigFileSubFragment1", mTransferConfigFileSubFragment1);
        }
        if (mTransferConfigFileSubFragment2 != null && mTransferConfigFileSubFragment2.isAdded()) {
            getSupportFragmentManager().putFragment(outState, "mTransferConfigFileSubFragment2", mTransferConfigFileSubFragment2);
        }
        Log.d(TAG_TransferConfigFileMainActivity,"-----onSaveInstanceState, miCurrentSubFragment="+miCurrentSubFragment);			
    }
	
	@Override 
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Repeats onCreate's mapping from index to fragment, so mCurrentSubFragment again matches
		// the restored step.
		miCurrentSubFragment = savedInstanceState.getInt("miCurrentSubFragment");
		switch(miCurrentSubFragment){
			case INDEX_SUBFRAME1:mCurrentSubFragment = mTransferConfigFileSubFragment1;break;
			case INDEX_SUBFRAME2:mCurrentSubFragment = mTransferConfigFileSubFragment2;break;
			default:break;
			}
		Log.d(TAG_TransferConfigFileMainActivity,"-----onRestoreInstanceState, miCurrentSubFragment="+miCurrentSubFragment);		
 	}
	
	@Override
	public void setContents(){
		super.setContents();
	}
	
	@Override
	public void setListeners(){
		super.setListeners();
    	// A click on the upper-right area is only logged.
    	ll_upright.setOnClickListener(new View.OnClickListener() {
 			@Override
 			public void onClick(View v) {
 				Log.d(TAG_TransferConfigFileMainActivity,"-----ll_upright:onClick");
 			}
 		});
    }

	@Override
	public void OnCancelSubFrame1() {
		Log.d(TAG_TransferConfigFileMainActivity,"-----OnCancelSubFrame1");			
		Intent intent = getIntent();
		setResult(RESULT_CANCELED, intent);
		finish();
	}

	@Override
	public void OnClickSubFrame1Next() {
		Log.d(TAG_TransferConfigFileMainActivity,"-----OnClickSubFrame1Next");	
		// The index is set before switching, so a state save or back press during the transition
		// already treats this as step 2.
		miCurrentSubFragment = INDEX_SUBFRAME2;
		switchContent(mTransferConfigFileSubFragment2);
	}
	
	@Override
	public void OnCancelSubFrame2() {
		Log.d(TAG_TransferConfigFileMainActivity,"-----OnCancelSubFrame2");		
		// Step 2's log is written and its threads removed before finish, so its work ends together
		// with the activity.
		if(mTransferConfigFileSubFragment2!=null){
			((TransferConfigFileSubFragment2)mTransferConfigFileSubFragment2).write2LogFile();
		    ((TransferConfigFileSubFragment2)mTransferConfigFileSubFragment2).removeThreads();
		}
		Intent intent = getIntent();
		setResult(RESULT_CANCELED, intent);
		finish();
	}
	
	@Override
	public void OnClickSubFrame2Next() {
		Log.d(TAG_TransferConfigFileMainActivity,"-----OnClickSubFrame2Next");		
		// Finishing step 2 runs the same cleanup as cancelling it, but then loops back to step 1
		// instead of finishing.
		if(mTransferConfigFileSubFragment2!=null){
			((TransferConfigFileSubFragment2)mTransferConfigFileSubFragment2).write2LogFile();
			((TransferConfigFileSubFragment2)mTransferConfigFileSubFragment2).removeThreads();
		}
		miCurrentSubFragment = INDEX_SUBFRAME1;
		switchContent(mTransferConfigFileSubFragment1);
	}
	
	/**
	 * Resolves the string resource and delegates to the String overload.
	 */
	public void showMessageDialog(int message_id, final boolean cancelable) {
		String message = getString(message_id);
		showMessageDialog(message, cancelable);
	}

	public void showMessageDialog(String message, final boolean cancelable) {
		if (mAlertDialog != null) {
			mAlertDialog.dismiss();
			mAlertDialog = null;
		}
		AlertDialog.Builder b = new AlertDialog.Builder(mContext);
		View layout = getLayoutInflater().inflate(R.layout.dialog_message, null);
		TextView tv_message = (TextView) layout.findViewById(R.id.tv_message);

		b.setTitle(R.string.info_prompt);
		b.setView(layout);

		tv_message.setText(message);

		// Confirming always ends the activity through the current step's cancel path, at either
		// step.
		b.setPositiveButton(R.string.info_confirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						switch (miCurrentSubFragment) {
						case INDEX_SUBFRAME1:
							OnCancelSubFrame1();
							break;
						case INDEX_SUBFRAME2:
							OnCancelSubFrame2();
							break;
						default:
							break;
						}
					}
				});

		// The negative button is shown only when cancelable is true. At step 1 it just closes the
		// dialog; at step 2 it cancels step 2 and finishes.
		if (cancelable) {
			b.setNegativeButton(R.string.info_cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							switch (miCurrentSubFragment) {
							case INDEX_SUBFRAME2:
								OnCancelSubFrame2();
								break;
							default:
								break;
							}
						}
					});
		}
		// Dismissing with back or an outside touch acts like the confirm button.
		b.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
				switch (miCurrentSubFragment) {
				case INDEX_SUBFRAME1:
					OnCancelSubFrame1();
					break;
				case INDEX_SUBFRAME2:
					OnCancelSubFrame2();
					break;
				default:
					break;
				}
			}
		});
		// The window attributes are changed after show(), because the dialog's window is read from
		// the shown dialog. It is drawn at 0.9 alpha and dims the content behind it by 0.25.
		mAlertDialog = b.show();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		WindowManager.LayoutParams params = mAlertDialog.getWindow()
				.getAttributes();
		params.alpha = 0.9f;
		params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		params.dimAmount = 0.25f;
		mAlertDialog.getWindow().setAttributes(params);
	}
}
