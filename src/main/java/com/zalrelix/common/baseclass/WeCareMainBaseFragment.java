/*
 * A base fragment that loads the user's stored configuration and applies it to the screen. In
 * onActivityCreated it caches the host activity and creates a LocalUserDataService. On each start
 * it finds ll_frame and calls setListeners. On each resume it shows or hides the action bar,
 * reloads the config and language, and paints the theme background. Subclasses extend setContents
 * and setListeners, and onActivityResult reacts to a settings result with request code 1601. The
 * data service is shared by resume, result and background steps, so it must exist before onResume
 * runs, which the fragment lifecycle ensures.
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

public class WeCareMainBaseFragment extends Fragment{
	protected static String TAG_WeCareMainBaseFragment ="WeCareMainBaseFragment";
	
	protected static String EXTRA_TITLE = "title";
	
	protected Context mContext;
	protected FragmentActivity mMainActivity;
	
	protected LocalUserDataService mLocalUserDataService;
	protected LinearLayout ll_frame;
	
	
	/**
	 * Nothing in this class assigns this field. When a subclass sets it, setBackground paints it
	 * in preference to ll_frame.
	 */
	protected ScrollView sv_bg_frame;
	
	
	public WeCareMainBaseFragment(){
		
	}
	

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		Log.d(TAG_WeCareMainBaseFragment, "---onActivityCreated");
		
		// Both fields hold the same activity. The data service and the restart call use it through
		// mContext.
		mContext = getActivity();
		mMainActivity = getActivity();
		mLocalUserDataService = new LocalUserDataService(mContext);
		
		
	}

	public void onStart() {
		super.onStart();
		Log.d(TAG_WeCareMainBaseFragment,"-----onStart");
		
		setContents();
        setListeners();
	}
	
	public void onResume() {
		super.onResume();
		Log.d(TAG_WeCareMainBaseFragment,"-----onResume");
		
		// The flag is read before refreshPersonalConfig below reloads the database, so it reflects
		// the config as it was last loaded.
		if(mLocalUserDataService.mPersonalConfig.isFlag_showtitle()){
			getActivity().getActionBar().show();
		}else{
			getActivity().getActionBar().hide();
		}
		
		refreshPersonalConfig();
		setBackground();
	}

	public void onPause() {
		super.onPause();
		Log.d(TAG_WeCareMainBaseFragment,"-----onPause");
		
	}
	
	public void onStop() {
		super.onStop();
		Log.d(TAG_WeCareMainBaseFragment,"-----onStop");
		
	}
	
	public void setContents(){
		Log.d(TAG_WeCareMainBaseFragment, "----setContents");
		
		// getView() returns a view only after onCreateView has supplied one, which is why this
		// lookup runs in onStart. An override should call super, because setBackground falls back
		// to ll_frame.
		ll_frame = (LinearLayout) getView().findViewById(R.id.ll_frame);
	}
	
	public void setListeners(){
		Log.d(TAG_WeCareMainBaseFragment, "----setListeners");
		
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		Log.d(TAG_WeCareMainBaseFragment, "---onActivityResult, requestCode="+requestCode);
		
		// Only request code 1601 is handled. Any other code only logs.
		switch(requestCode){
		case 1601:
			boolean mThemeChanged;
			
			// A result that carries no Intent leaves the configuration and background untouched.
			if(data==null){
				return;
			}
						
			boolean flag_restart = data.getBooleanExtra("flag_restart", false);
			// A restart takes precedence, so when flag_restart is true the theme flag is never
			// read.
			if(flag_restart){
				Log.d(TAG_WeCareMainBaseFragment, "---onActivityResult, flag_restart="+flag_restart);
				//If WeCare needs to be restart to take effect the user config change, restart WeCare. 
				MyWeCareUtility.restartWeCare(mContext);
				break;
				
			}
			
			//If WeCare theme changed, refresh configuration and set new background 
			mThemeChanged = data.getBooleanExtra("mThemeChanged", false);			
			// The database is reloaded before setBackground so that the background resource comes
			// from the new theme.
			if(mThemeChanged){
				refreshPersonalConfig();
				setBackground();
			}
				
			break;
		}
	}
	
	public void refreshPersonalConfig(){
		Log.d(TAG_WeCareMainBaseFragment, "---refreshPersonalConfig");
		
		mLocalUserDataService.refreshDB();
		
		//Apply the configured language 
		MyWeCareUtility.setAppLanguage(getResources(), mLocalUserDataService.mPersonalConfig.getLanguage_id()); 
		
	}
	
	public void setBackground(){
		// The null check covers calls made before onActivityCreated. If both sv_bg_frame and
		// ll_frame are null, nothing is painted.
		if(mLocalUserDataService!=null){
			if(sv_bg_frame!=null){
				sv_bg_frame.setBackgroundResource(mLocalUserDataService.mWeCareTheme.mBackground);
			}else if(ll_frame!=null){
				ll_frame.setBackgroundResource(mLocalUserDataService.mWeCareTheme.mBackground);
			}
		}
	}
}
