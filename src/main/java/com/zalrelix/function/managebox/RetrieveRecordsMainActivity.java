/*
 * Runs a two-step record retrieval screen, hosting RetrieveRecordsSubFragment1 and
 * RetrieveRecordsSubFragment2 in turn in the ll_subframe container. miCurrentSubFragment (1 or 2)
 * and mCurrentSubFragment track the visible step and must be changed together: callbacks set the
 * index, then switchContent swaps the fragment. Next on step 1 flushes its log, stops its threads
 * and moves to step 2. Cancel or back on step 2 returns to step 1. Cancel on step 1 and Next on
 * step 2 both finish with RESULT_CANCELED. onCreate restores or creates both fragment instances,
 * and onSaveInstanceState stores the index and each added fragment under matching keys.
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

public class RetrieveRecordsMainActivity extends WeCareBaseActivity 
									implements RetrieveRecordsSubFragment1.OnClickSubFrame1NextListener,
											RetrieveRecordsSubFragment2.OnClickSubFrame2NextListener
	                                {
	private static String TAG_RetrieveRecordsMainActivity = "RetrieveRecordsMainActivity"; 
	
	// main/sub frame(s) related
	private Fragment mSubFragment1; 
	private Fragment mSubFragment2;
	private Fragment mCurrentSubFragment;
	/**
	 * The current step; 1 or 2 in normal flow, and the value onBackPressed, onSaveInstanceState
	 * and onRestoreInstanceState use to pick a fragment.
	 */
	private int miCurrentSubFragment;
	public static final int INDEX_SUBFRAME1 = 1; 
	public static final int INDEX_SUBFRAME2 = 2; 
	
	/**
	 * Public field set in onCreate, before onStart attaches any step.
	 */
	public String mRecordFileName;
	
	// Alert Dialog
	protected AlertDialog mAlertDialog = null;
	
	@Override 
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.retrieve_records_main_frame);
		Log.d(TAG_RetrieveRecordsMainActivity, "-----onCreate");
		
		//=========================================================
		mRecordFileName = "retrieved_records.txt"; 
        //=========================================================
		
		//restore the fragment's instance
		if (savedInstanceState != null) {
			mSubFragment1 = getSupportFragmentManager().
						getFragment(savedInstanceState, "mSubFragment1");
		}
		if (mSubFragment1 == null) {
			mSubFragment1 = new RetrieveRecordsSubFragment1();
		}

		// Handled apart from step 1 because each fragment is saved only if it was added; for
		// example, if only step 2 was added, step 1 is rebuilt new while step 2 comes back
		// restored.
		if (savedInstanceState != null) {
			mSubFragment2 = getSupportFragmentManager().
						getFragment(savedInstanceState, "mSubFragment2");
		}
		if (mSubFragment2 == null) {
			mSubFragment2 = new RetrieveRecordsSubFragment2();
		}

		if (savedInstanceState == null) {
			// new create
			miCurrentSubFragment = INDEX_SUBFRAME1;
			mCurrentSubFragment = mSubFragment1;
			Log.d(TAG_RetrieveRecordsMainActivity, "-----savedInstanceState == null");
		} else {
			// restore from saved status
			miCurrentSubFragment = savedInstanceState.getInt("miCurrentSubFragment");
			// An index of 0 (key missing) or any other value matches neither case and leaves
			// mCurrentSubFragment unassigned.
			switch (miCurrentSubFragment) {
				case INDEX_SUBFRAME1:
					mCurrentSubFragment = mSubFragment1;
					break;
				case INDEX_SUBFRAME2:
					mCurrentSubFragment = mSubFragment2;
					break;
			}
			Log.d(TAG_RetrieveRecordsMainActivity, "-----savedInstanceState != null, miCurrentSubFragment="+miCurrentSubFragment);
		}

	}
	
	@Override
	protected void onStart() { 
		super.onStart();
		
		Log.d(TAG_RetrieveRecordsMainActivity, "-----onStart");
		
		// Runs on every start, so the container is replaced only when the current sub-frame is not
		// already added.
		setTitle(R.string.info_wecarebox_retrieve_record, true, false);
		
		// display current sub-frame
		if (!mCurrentSubFragment.isAdded()) {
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
		Log.d(TAG_RetrieveRecordsMainActivity, "-----onResume");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG_RetrieveRecordsMainActivity, "--onPause");
	}
	
	/**
	 * On step 1 the press counts only when the fragment's isBackpressEnabled flag is true, and
	 * then the activity finishes. On step 2 it always routes to OnCancelSubFrame2, and super is
	 * never called, so the back stack is not popped.
	 */
	@Override
	public void onBackPressed() {
		boolean doBackPress = false;
		
		Log.d(TAG_RetrieveRecordsMainActivity, "-----onBackPressed");
		
		switch (miCurrentSubFragment) {
			case INDEX_SUBFRAME1:
				// The cast holds because index 1 is only ever paired with the
				// RetrieveRecordsSubFragment1 instance.
				if (((RetrieveRecordsSubFragment1)mCurrentSubFragment).isBackpressEnabled == true) {
					doBackPress = true;
					OnCancelSubFrame1(); 
				}
				break;
			case INDEX_SUBFRAME2:
				doBackPress = false; 
				OnCancelSubFrame2();
				break;
		}
		
		if (doBackPress == true) {
         	super.onBackPressed();
		}
	}
	
	/**
	 * For example, Next on step 1 passes mSubFragment2, which is not yet added, so it replaces
	 * step 1 in ll_subframe on the back stack; passing the current fragment again returns at once.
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
			Log.d(TAG_RetrieveRecordsMainActivity, "-----switchContent:replace");
		}
		else {
			//already added, show it 
			ft.show(fragment);
			ft.commit();
			Log.d(TAG_RetrieveRecordsMainActivity, "-----switchContent:show");
		}
		// The index is left untouched; OnClickSubFrame1Next and OnCancelSubFrame2 set it before
		// calling in.
		mCurrentSubFragment = fragment;
	}
	
	@Override
	public void onDestroy() {
		if (mAlertDialog != null) {
			mAlertDialog.dismiss();
			mAlertDialog = null;
		}
		super.onDestroy();	
		Log.d(TAG_RetrieveRecordsMainActivity, "-----onDestroy");
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The index and any attached step fragment are saved. The keys must match the ones read in
		// onCreate and onRestoreInstanceState.
		outState.putInt("miCurrentSubFragment", miCurrentSubFragment);
		// Only added fragments can be stored with putFragment, so each step is saved on its own
		// condition; onCreate rebuilds the missing one new.
		if (mSubFragment1 != null && mSubFragment1.isAdded()) {
			getSupportFragmentManager().putFragment(outState, "mSubFragment1", mSubFragment1);
		}
		if (mSubFragment2 != null && mSubFragment2.isAdded()) {
			getSupportFragmentManager().putFragment(outState, "mSubFragment2", mSubFragment2);
		}
	}
	/**
	 * Called after onStart, so it can only re-point mCurrentSubFragment at the instances chosen in
	 * onCreate, not re-attach them.
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		miCurrentSubFragment = savedInstanceState.getInt("miCurrentSubFragment");
		switch (miCurrentSubFragment) {
			case INDEX_SUBFRAME1:
				mCurrentSubFragment = mSubFragment1;
				break;
			case INDEX_SUBFRAME2:
				mCurrentSubFragment = mSubFragment2;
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
		
		ll_upright.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
	    		Log.d(TAG_RetrieveRecordsMainActivity, "-----ll_upright:onClick");
		    }
		});
		
	}

	/**
	 * Unlike Next, this only stops step 1's threads and does not call write2LogFile before
	 * finishing.
	 */
	@Override
	public void OnCancelSubFrame1() {
		Log.d(TAG_RetrieveRecordsMainActivity, "-----OnCancelSubFrame1");
		
		if (mSubFragment1 != null) {
			((RetrieveRecordsSubFragment1)mSubFragment1).removeThreads();
		}
		
		// return to parent activity
		Intent intent = getIntent(); 
		setResult(RESULT_CANCELED, intent);
		this.finish();
	}

	@Override
	public void OnClickSubFrame1Next() {
		Log.d(TAG_RetrieveRecordsMainActivity, "-----OnClickSubFrame1Next");
		
		if (mSubFragment1 != null) {
			((RetrieveRecordsSubFragment1)mSubFragment1).write2LogFile();
			((RetrieveRecordsSubFragment1)mSubFragment1).removeThreads();
		}
		
		// The index is set first because switchContent does not change it, and onBackPressed must
		// see step 2 from here on.
		miCurrentSubFragment = INDEX_SUBFRAME2;
		switchContent(mSubFragment2);
	}
	
	/**
	 * Reached from step 2's cancel callback and from every back press on step 2; it returns to
	 * step 1 without finishing.
	 */
	@Override
	public void OnCancelSubFrame2() {
		Log.d(TAG_RetrieveRecordsMainActivity, "-----OnCancelSubFrame2");

		miCurrentSubFragment = INDEX_SUBFRAME1;
		switchContent(mSubFragment1);
	}
	
	/**
	 * Ends the flow by returning the launching Intent with RESULT_CANCELED, the same result the
	 * cancel path gives.
	 */
	@Override
	public void OnClickSubFrame2Next() {
		Log.d(TAG_RetrieveRecordsMainActivity, "-----OnClickSubFrame2Next");

		// return to parent activity
		Intent intent = getIntent(); 
		setResult(RESULT_CANCELED, intent);
		this.finish();
	}
	
	
	
	// ============================================================
	// ============================================================
	// show alert dialog
	public void showMessageDialog(int message_id, boolean cancelable) {
		String message = getString(message_id);
		showMessageDialog(message, cancelable);
	}
	
	/**
	 * Whatever step is showing, both buttons act on the step 1 fragment, and a cancel of the
	 * dialog runs OnCancelSubFrame1, which finishes the activity.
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
					((RetrieveRecordsSubFragment1)mSubFragment1).write2LogFile();
					((RetrieveRecordsSubFragment1)mSubFragment1).removeThreads();
				}
			}
		});
		// The negative button exists only when cancelable is true and does the same as the
		// positive button.
		if (cancelable == true)
		builder.setNegativeButton(R.string.info_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				if (mSubFragment1 != null) {
					((RetrieveRecordsSubFragment1)mSubFragment1).write2LogFile();
					((RetrieveRecordsSubFragment1)mSubFragment1).removeThreads();
				}
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				OnCancelSubFrame1(); 
			}
		});
		mAlertDialog = builder.show();
		
		//Dim the background of the dialog
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		WindowManager.LayoutParams  params = mAlertDialog.getWindow().getAttributes();
        params.alpha = 0.9f;
        // Assigning flags leaves FLAG_DIM_BEHIND as the only flag, so the 0.9-alpha dialog sits
        // over content dimmed by 0.25.
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.25f;
        mAlertDialog.getWindow().setAttributes(params);
	}
	// ============================================================
	
}
