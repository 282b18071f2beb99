/*
 * Base activity that locks the screen to portrait, replaces the action bar with a custom title-bar
 * layout, and applies the user's theme and language through a LocalUserDataService. onCreate
 * builds the service and inflates the custom bar. Each onStart then calls setContents to look up
 * the frame and title-bar views, setListeners to wire clicks, and setBackground to paint them, so
 * subclasses that override these hooks run in that order. onResume shows or hides the bar
 * according to the personal config, then reloads config and language. setTitle, setUpright and
 * hideUpleft need setContents to have run with an action bar present.
 */
package com.zalrelix.common.baseclass;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelix.R;
import com.zalrelix.common.util.LocalUserDataService;
import com.zalrelix.common.util.MyWeCareUtility;
import com.zalrelix.common.widgets.CircleImageView;

public class WeCareBaseActivity extends FragmentActivity {
	private static String TAG_ZalreLixBaseActivity = "WeCareBaseActivity";
	
	protected Context mContext;
	protected WeCareBaseActivity thisActivity;
	protected LocalUserDataService mLocalUserDataService;
	protected ActionBar mActionBar = null;
    
	protected ScrollView sv_frame;
	protected LinearLayout ll_frame;
	
	protected LinearLayout ll_titlebar;
	protected LinearLayout ll_upleft;
	protected ImageView iv_upleft;
	protected TextView tv_title;
	protected LinearLayout ll_profile;
	protected CircleImageView iv_profile;
	protected LinearLayout ll_upright;
	protected ImageView iv_upright;
	/**
	 * Resource id for the upper-right icon: the share icon by default from onCreate, replaced by
	 * setUpright, and applied again by setTitle whenever flag_show_upright is true.
	 */
	protected int drawable_upright;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//for all activity
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		Log.d(TAG_ZalreLixBaseActivity, "-----onCreate");
		
		//initialize variables
		mContext = this;
		thisActivity = this;
		// One service per activity instance; onResume reads its personal config and
		// refreshPersonalConfig reloads it.
		mLocalUserDataService = new LocalUserDataService(this);
		
		//setting ActionBar
		mActionBar = getActionBar();
		// The custom bar is inflated here, before onStart, so setContents can reach the title-bar
		// views through getCustomView.
		setActionBarLayout(R.layout.wecare_base_activity_actionbar);
		
		//set default drawable
		drawable_upright = R.drawable.ic_action_share;
	}

	protected void onStart() {
		super.onStart();
		Log.d(TAG_ZalreLixBaseActivity, "-----onStart");
		
		//setting contents and listeners
		setContents();
		// setContents must run first because setListeners and setBackground use the views it
		// finds; all three run on every onStart, so views are looked up again and listeners
		// registered again after returning from another activity.
		setListeners();
		setBackground();
	}
	
	protected void onRestart() {
		super.onRestart();
		Log.d(TAG_ZalreLixBaseActivity, "-----onRestart");
	}
	
	public void onResume(){
		super.onResume();
		if (mActionBar != null) {
			// Read before refreshPersonalConfig below reloads the database, so this uses values
			// from the earlier load.
			if(mLocalUserDataService.mPersonalConfig.isFlag_showtitle()) 
				mActionBar.show();
			else 
				mActionBar.hide();
		}
		refreshPersonalConfig();
		Log.d(TAG_ZalreLixBaseActivity, "-----onResume");
	}

	public void onPause(){
		super.onPause();
		Log.d(TAG_ZalreLixBaseActivity, "-----onPause");
	}

	public void onStop(){
		super.onStop();
		Log.d(TAG_ZalreLixBaseActivity, "-----onStop");
	}
	
	public void onBackPressed() {
		// Hands the launching intent back unchanged with RESULT_OK, so a caller sees success
		// whether the user pressed back or tapped the up-left area.
		Intent intent = getIntent();
		setResult(RESULT_OK, intent);
		finish();
	}
	
	//setting setActionBarLayout
	public void setActionBarLayout(int layout_id) {
        if(mActionBar != null) {
	       	mActionBar.setNavigationMode(android.app.ActionBar.NAVIGATION_MODE_STANDARD);
	        // The throwaway LinearLayout only lets the root's layout params resolve; attachToRoot
	        // is false, so the view is given to the action bar unattached.
	        View customActionBarView = getLayoutInflater().inflate(layout_id, new LinearLayout(this), false);
	        // Show the custom action bar view and hide the normal Home icon and title.
	        mActionBar.setCustomView(customActionBarView);
	        // Passing only DISPLAY_SHOW_CUSTOM clears the other display flags, which hides the
	        // standard home icon and title.
	        mActionBar.setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
	        mActionBar.setDisplayShowHomeEnabled(false);
	        mActionBar.setDisplayShowCustomEnabled(true);
        }
	}
	
	/**
	 * title is a string resource id. Hidden profile uses INVISIBLE to keep its space, and a hidden
	 * upper-right uses GONE to free it; e.g. setTitle(id, false, true) leaves the profile
	 * invisible and shows drawable_upright.
	 */
	public void setTitle(int title, boolean flag_showprofile, boolean flag_show_upright) {
		tv_title.setText(title);
		if (flag_showprofile || flag_show_upright) {
			if (flag_showprofile) {
				ll_profile.setVisibility(View.VISIBLE);
				iv_profile.displayProfile(mLocalUserDataService.mCurrentUser.getUri_profile());
			} else ll_profile.setVisibility(View.INVISIBLE);
			if (flag_show_upright){
				ll_upright.setVisibility(View.VISIBLE);
				iv_upright.setImageResource(drawable_upright);
			} else ll_upright.setVisibility(View.GONE);
		} else {
			ll_profile.setVisibility(View.INVISIBLE);
			ll_upright.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Stores the id so later setTitle calls reuse it, and shows the icon at once.
	 */
	public void setUpright(int id_upright) {
		drawable_upright = id_upright;
		ll_upright.setVisibility(View.VISIBLE);
		iv_upright.setImageResource(drawable_upright);
	}
	
	public void hideUpleft() {
		ll_upleft.setVisibility(View.INVISIBLE);
	}
	
	//setting UI 
	public void setContents() {
		Log.d(TAG_ZalreLixBaseActivity, "----setContents");
		//scrollview
		sv_frame = (ScrollView) findViewById(R.id.sv_frame);
		ll_frame = (LinearLayout) findViewById(R.id.ll_frame);
		
		//titlebar
		if (mActionBar != null) {
			ll_titlebar = (LinearLayout) mActionBar.getCustomView().findViewById(R.id.ll_titlebar);
			ll_upleft = (LinearLayout) mActionBar.getCustomView().findViewById(R.id.ll_upleft);
			iv_upleft = (ImageView) mActionBar.getCustomView().findViewById(R.id.iv_upleft);
			tv_title = (TextView) mActionBar.getCustomView().findViewById(R.id.tv_title);
			ll_profile = (LinearLayout) mActionBar.getCustomView().findViewById(R.id.ll_profile); 
			iv_profile = (CircleImageView) mActionBar.getCustomView().findViewById(R.id.iv_profile);
			ll_upright = (LinearLayout) mActionBar.getCustomView().findViewById(R.id.ll_upright);
			iv_upright = (ImageView) mActionBar.getCustomView().findViewById(R.id.iv_upright);
			
			//setting color
			tv_title.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
			// Style 0 gives the grey back arrow and 1 the white one; any other value leaves the
			// image as it was.
			switch (mLocalUserDataService.mWeCareTheme.getBackgroundStyle()) {
			case 0:
				iv_upleft.setImageResource(R.drawable.selector_icon_left_grey);
				break;
			case 1:
				iv_upleft.setImageResource(R.drawable.selector_icon_left_white);
				break;
			}
		}
	}
	
	//setting listeners
	public void setListeners() {
		Log.d(TAG_ZalreLixBaseActivity, "----setListeners");
		if (mActionBar != null) {
			//up_left
			ll_upleft.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {
		        	onBackPressed();
		        }
		    });
			
			tv_title.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {
		        	Toast.makeText(mContext,tv_title.getText().toString(), Toast.LENGTH_SHORT).show();
		        }
		    });
			
			ll_profile.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {
		        	Toast.makeText(mContext,mLocalUserDataService.mCurrentUser.getUsername(), Toast.LENGTH_SHORT).show();
		        }
		    });
			
			// Upper-right taps here only show a fixed toast.
			ll_upright.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {
		        	Toast.makeText(mContext,"up right", Toast.LENGTH_SHORT).show();
		        }
		    });
		}
	}
	
	//function
	public void refreshPersonalConfig() {
		// The reload comes first because the language id is read from the refreshed config.
		mLocalUserDataService.refreshDB();
		MyWeCareUtility.setAppLanguage(getResources(), mLocalUserDataService.mPersonalConfig.getLanguage_id());	
	}
	
	
    public void setBackground() {
        // Title-bar theming checks mActionBar itself; the frame background goes on sv_frame if
        // found, otherwise on ll_frame, never both.
        if (mLocalUserDataService != null) {
        	setTitleBackgroundResource();
    		//setting background
            if (sv_frame != null)
            	sv_frame.setBackgroundResource(mLocalUserDataService.mWeCareTheme.mBackground);
            else
            	if (ll_frame != null)
            		ll_frame.setBackgroundResource(mLocalUserDataService.mWeCareTheme.mBackground);
        }
    }
    
    public void setTitleBackgroundResource() {
    	// One mActionBar check covers all five views, since setContents finds them together under
    	// the same condition.
    	if (mLocalUserDataService != null && mActionBar != null) {
    		//setting actionbar
            ll_titlebar.setBackgroundResource(mLocalUserDataService.mWeCareTheme.mActionbarBackground);
            ll_upleft.setBackgroundResource(mLocalUserDataService.mWeCareTheme.mSelector);
            tv_title.setBackgroundResource(mLocalUserDataService.mWeCareTheme.mSelector);
            ll_profile.setBackgroundResource(mLocalUserDataService.mWeCareTheme.mSelector);
            ll_upright.setBackgroundResource(mLocalUserDataService.mWeCareTheme.mSelector);
    	}
    }
}
