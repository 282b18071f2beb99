/*
 * Runs the WeCare box ID screen by hosting one step fragment, GetWeCareBoxIDSubFragment1, in the
 * ll_subframe container and handling its callbacks. onCreate picks the fragment instance, reusing
 * one restored from the saved Bundle or building a new one, and marks index 1 as current. onStart
 * then attaches that fragment unless it is already added. The fragment's cancel and next callbacks
 * and the message dialog's buttons call the fragment's write2LogFile and removeThreads. The cancel
 * paths also finish the activity with RESULT_CANCELED. The one mAlertDialog field is shared by
 * showMessageDialog and onDestroy, so only the latest dialog is kept and it is dismissed with the
 * activity.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalrelix.R;
import com.zalrelix.common.baseclass.WeCareBaseActivity;

public class GetWeCareBoxIDMainActivity extends WeCareBaseActivity 
									implements GetWeCareBoxIDSubFragment1.OnClickSubFrame1NextListener
	                                {
	private static String TAG_GetWeCareBoxIDMainActivity = "GetWeCareBoxIDMainActivity"; 
	
	// main/sub frame(s) related
	private Fragment mSubFragment1; 
	private Fragment mCurrentSubFragment;
	/**
	 * Index of the step being shown; onBackPressed switches on it and it goes through the saved
	 * Bundle; only INDEX_SUBFRAME1 has a case in this class.
	 */
	private int miCurrentSubFragment;
	public static final int INDEX_SUBFRAME1 = 1; 
	
	/**
	 * Public field assigned in onCreate, so it already holds its value when onStart attaches the
	 * fragment.
	 */
	public String mWeCareBoxIDFileName;
	
	// Alert Dialog
	protected AlertDialog mAlertDialog = null;
	
	/**
	 * The fragment and index must be chosen here because onStart reads mCurrentSubFragment right
	 * after this returns.
	 */
	@Override 
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.get_wecareboxid_main_frame);
		Log.d(TAG_GetWeCareBoxIDMainActivity, "-----onCreate");
		
		//=========================================================
		mWeCareBoxIDFileName = "wecareboxid.txt"; 
        //=========================================================
		
		//restore the fragment's instance
		if (savedInstanceState != null) {
			// A fragment is found under this key only if it was added when onSaveInstanceState
			// ran; otherwise this yields null and the next check creates a new one.
			mSubFragment1 = getSupportFragmentManager().
						getFragment(savedInstanceState, "mSubFragment1");
		}
		if (mSubFragment1 == null) {
			mSubFragment1 = new GetWeCareBoxIDSubFragment1();
		}

		if (savedInstanceState == null) {
			// new create
			miCurrentSubFragment = INDEX_SUBFRAME1;
			mCurrentSubFragment = mSubFragment1;
			Log.d(TAG_GetWeCareBoxIDMainActivity, "-----savedInstanceState == null");
		} else {
			// restore from saved status
			miCurrentSubFragment = savedInstanceState.getInt("miCurrentSubFragment");
			// getInt returns 0 when the key is absent, and any value other than 1 leaves
			// mCurrentSubFragment unassigned by this switch.
			switch (miCurrentSubFragment) {
				case INDEX_SUBFRAME1:
					mCurrentSubFragment = mSubFragment1;
					break;
			}
			Log.d(TAG_GetWeCareBoxIDMainActivity, "-----savedInstanceState != null, miCurrentSubFragment="+miCurrentSubFragment);
		}

	}
	
	@Override
	protected void onStart() { 
		super.onStart();
		
		Log.d(TAG_GetWeCareBoxIDMainActivity, "-----onStart");
		
		// Runs on every start, so the container is replaced only when the current sub-frame is not
		// already added.
		setTitle(R.string.info_wecarebox_info, true, false);
		
		// display current sub-frame
		if (!mCurrentSubFragment.isAdded()) {
		// replace clears whatever is in ll_subframe before adding the step, and addToBackStack
		// records the transaction so a default back press can reverse it.
		getSupportFragmentManager().
			beginTransaction().
			replace(R.id.ll_subframe, mCurrentSubFragment).
			setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).
			addToBackStack(null).
			commit();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG_GetWeCareBoxIDMainActivity, "-----onResume");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG_GetWeCareBoxIDMainActivity, "--onPause");
	}
	
	/**
	 * A press does anything only when the step fragment's isBackpressEnabled flag is true: then
	 * OnCancelSubFrame1 stops the fragment's work and finishes, and super handles the press;
	 * otherwise the press is swallowed.
	 */
	@Override
	public void onBackPressed() {
		boolean doBackPress = false;
		
		Log.d(TAG_GetWeCareBoxIDMainActivity, "-----onBackPressed");
		
		switch (miCurrentSubFragment) {
			case INDEX_SUBFRAME1:
				// The cast relies on index 1 always being paired with a GetWeCareBoxIDSubFragment1
				// instance, as onCreate and onRestoreInstanceState set it.
				if (((GetWeCareBoxIDSubFragment1)mCurrentSubFragment).isBackpressEnabled == true) {
					doBackPress = true;
					OnCancelSubFrame1(); 
				}
				break;
		}
		
		if (doBackPress == true) {
         	super.onBackPressed();
		}
	}
	
	/**
	 * Does nothing for null or for the fragment already current; an unadded fragment replaces the
	 * container content through the back stack, while one already added is only shown.
	 */
	public void switchContent(Fragment fragment) {
		if (fragment == null ) return;
		if (fragment.equals(mCurrentSubFragment) == true) return;

		FragmentTransaction ft = null;
		ft = getSupportFragmentManager().beginTransaction();
		if (fragment.isAdded() == false) {
			// not added yet, new create 
			ft.replace(R.id.ll_subframe, fragment);
			// Add this transaction to the back stack
			ft.addToBackStack(null);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			ft.commit();
			Log.d(TAG_GetWeCareBoxIDMainActivity, "-----switchContent:replace");
		}
		else {
			//already added, show it 
			ft.show(fragment);
			ft.commit();
			Log.d(TAG_GetWeCareBoxIDMainActivity, "-----switchContent:show");
		}
		// Only the fragment reference is updated here; callers must set miCurrentSubFragment
		// themselves to keep the two in step.
		mCurrentSubFragment = fragment;
	}
	
	/**
	 * The dialog is dismissed before super.onDestroy so it does not stay attached to the window of
	 * a destroyed activity.
	 */
	@Override
	public void onDestroy() {
		if (mAlertDialog != null) {
			mAlertDialog.dismiss();
			mAlertDialog = null;
		}
		super.onDestroy();	
		Log.d(TAG_GetWeCareBoxIDMainActivity, "-----onDestroy");
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The index and the added sub-fragment are saved. The keys must match the ones read in onCreate and
		// onRestoreInstanceState.
		outState.putInt("miCurrentSubFragment", miCurrentSubFragment);
		if (mSubFragment1 != null && mSubFragment1.isAdded()) {
			getSupportFragmentManager().putFragment(outState, "mSubFragment1", mSubFragment1);
		}
	}
	/**
	 * Android calls this after onStart, so it re-derives mCurrentSubFragment from the saved index
	 * using the mSubFragment1 instance already chosen in onCreate.
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		miCurrentSubFragment = savedInstanceState.getInt("miCurrentSubFragment");
		switch (miCurrentSubFragment) {
			case INDEX_SUBFRAME1:
				mCurrentSubFragment = mSubFragment1;
				break;
			}
	}
	

	@Override
	public void setContents(){
		super.setContents();
	}
	
	@Override
	public void setListeners(){
		super.setListeners();
		
		// ll_upright is inherited from the base activity; here its click only writes a log line.
		ll_upright.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
	    		Log.d(TAG_GetWeCareBoxIDMainActivity, "-----ll_upright:onClick");
		    }
		});
		
	}

	/**
	 * Stops the fragment's threads after logging, then returns the launching Intent with
	 * RESULT_CANCELED and closes this screen.
	 */
	@Override
	public void OnCancelSubFrame1() {
		Log.d(TAG_GetWeCareBoxIDMainActivity, "-----OnCancelSubFrame1");
		
		if (mSubFragment1 != null) {
			((GetWeCareBoxIDSubFragment1)mSubFragment1).write2LogFile();
			((GetWeCareBoxIDSubFragment1)mSubFragment1).removeThreads();
		}
		
		// return to parent activity
		Intent intent = getIntent(); 
		setResult(RESULT_CANCELED, intent);
		this.finish();
	}

	/**
	 * Flushes the log and stops threads, but neither switches content nor finishes the activity.
	 */
	@Override
	public void OnClickSubFrame1Next() {
		Log.d(TAG_GetWeCareBoxIDMainActivity, "-----OnClickSubFrame1Next");
		
		if (mSubFragment1 != null) {
			((GetWeCareBoxIDSubFragment1)mSubFragment1).write2LogFile();
			((GetWeCareBoxIDSubFragment1)mSubFragment1).removeThreads();
		}
	}
	
	// ============================================================
	// ============================================================
	// show alert dialog
	public void showMessageDialog(int message_id, boolean cancelable) {
		String message = getString(message_id);
		showMessageDialog(message, cancelable);
	}
	
	/**
	 * Any dialog still held is dismissed first, so at most one message dialog is open at a time.
	 */
	public void showMessageDialog(String message, boolean cancelable) {		
	    
		// In case there is an current displayed dialog, removed it. 
		if (mAlertDialog != null) {
			mAlertDialog.dismiss();
			mAlertDialog = null;
		}
		
		// build a dialog displaying AlertMessage
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		LayoutInflater inflater = getLayoutInflater();
		View layout_message = inflater.inflate(R.layout.dialog_message, null);
		TextView tv_message = (TextView) layout_message.findViewById(R.id.tv_message);
		builder.setTitle(R.string.info_prompt);
		builder.setView(layout_message);
		tv_message.setText(message);
		builder.setPositiveButton(R.string.info_confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				if (mSubFragment1 != null) {
					((GetWeCareBoxIDSubFragment1)mSubFragment1).write2LogFile();
					((GetWeCareBoxIDSubFragment1)mSubFragment1).removeThreads();
				}
			}
		});
		// The negative button is added only when cancelable is true, and it does the same as the
		// positive one.
		if (cancelable == true)
		builder.setNegativeButton(R.string.info_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				if (mSubFragment1 != null) {
					((GetWeCareBoxIDSubFragment1)mSubFragment1).write2LogFile();
					((GetWeCareBoxIDSubFragment1)mSubFragment1).removeThreads();
				}
			}
		});
		// A cancel (back key or outside touch) differs from a button press: it calls
		// OnCancelSubFrame1, which finishes the whole activity.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				OnCancelSubFrame1(); 
			}
		});
		mAlertDialog = builder.show();
		
		//Dim the background of the dialog
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The window attributes are edited only after show(), on the window of the dialog just
		// created.
		WindowManager.LayoutParams  params = mAlertDialog.getWindow().getAttributes();
        params.alpha = 0.9f;
        // Assigning flags replaces every other flag, so FLAG_DIM_BEHIND is the only one left: the
        // dialog is drawn at 0.9 alpha over content dimmed by 0.25.
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.25f;
        mAlertDialog.getWindow().setAttributes(params);
	}
	// ============================================================
	
}
