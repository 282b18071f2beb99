/*
 * Base fragment that follows the activity base: onActivityCreated captures the host activity,
 * reads the title argument and builds its own LocalUserDataService. onStart looks up frame views
 * in the host layout and wires listeners, and onResume shows or hides the host action bar, then
 * reloads config and language. The background is repainted only when request 1601 returns a theme
 * change.
 */
package com.zalrelix.common.baseclass;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.zalrelix.R;
import com.zalrelix.common.util.LocalUserDataService;
import com.zalrelix.common.util.MyWeCareUtility;

public class WeCareBaseFragment extends Fragment {
	private static String TAG_ZalreLixBaseFragment = "WeCareBaseFragment";
	
	/**
	 * Argument-bundle key for the title read in onActivityCreated.
	 */
	protected static String EXTRA_TITLE = "title";
	
	protected Context context;
	protected FragmentActivity mMainActivity;
	protected LocalUserDataService mLocalUserDataService;
	protected String mStrTitle;
	
	private ScrollView sv_frame;
	private LinearLayout ll_frame;
	
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG_ZalreLixBaseFragment, "---onActivityCreated");

		context = getActivity();
		mMainActivity = this.getActivity();
		// Requires an arguments bundle, so the fragment must be created with one.
		mStrTitle = getArguments().getString(EXTRA_TITLE);
		// Separate from the host activity's service, so each reloads on its own.
		mLocalUserDataService = new LocalUserDataService(context);
	}

	public void onStart(){
		super.onStart();
		Log.d(TAG_ZalreLixBaseFragment, "-----onStart");
		
		//setting contents and listeners
		setContents();
		setListeners();
	}
	
	public void onResume(){
		super.onResume();
		Log.d(TAG_ZalreLixBaseFragment, "-----onResume");
		
		// Has no null check on the host action bar, so the host must have one.
		if(mLocalUserDataService.mPersonalConfig.isFlag_showtitle()) 
			getActivity().getActionBar().show();
		else getActivity().getActionBar().hide();
		
		refreshPersonalConfig();
	}
	
	public void onPause(){
		super.onPause();
		Log.d(TAG_ZalreLixBaseFragment, "-----onPause");
	}

	public void onStop(){
		super.onStop();
		Log.d(TAG_ZalreLixBaseFragment, "-----onStop");
	}

	public void setContents() {
		Log.d(TAG_ZalreLixBaseFragment, "----setContents");
		//scrollview
		sv_frame = (ScrollView) getActivity().findViewById(R.id.sv_frame);
		ll_frame = (LinearLayout) getActivity().findViewById(R.id.ll_frame);
	}
	
	/**
	 * Empty hook for subclasses.
	 */
	public void setListeners() {
		Log.d(TAG_ZalreLixBaseFragment, "----setListeners");
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG_ZalreLixBaseFragment, "---onActivityResult, requestCode=" + requestCode);
		switch (requestCode) {
			// returning from the personal settings screen
			case 1601:
				// A missing extra defaults to false, so nothing is refreshed.
				if (data != null && data.getBooleanExtra("mThemeChanged", false)) {
					refreshPersonalConfig();
					// Runs after refreshPersonalConfig, so the background is read after the
					// database reload.
					setBackground();
				}
				break;
		}
	}
	
	//function
	public void refreshPersonalConfig() {
		Log.d(TAG_ZalreLixBaseFragment, "---refreshPersonalConfig");
		mLocalUserDataService.refreshDB();
		MyWeCareUtility.setAppLanguage(getResources(), mLocalUserDataService.mPersonalConfig.getLanguage_id());	
	}
	
    /**
     * sv_frame is preferred; ll_frame is painted only when sv_frame was not found.
     */
    public void setBackground() {
        if (mLocalUserDataService != null) {
    		//setting background
            if (sv_frame != null)
            	sv_frame.setBackgroundResource(mLocalUserDataService.mWeCareTheme.mBackground);
            else
            	if (ll_frame != null)
            		ll_frame.setBackgroundResource(mLocalUserDataService.mWeCareTheme.mBackground);
        }
    }
    
}
