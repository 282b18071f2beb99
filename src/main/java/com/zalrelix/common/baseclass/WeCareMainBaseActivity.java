/*
 * Base for the main screens: it fixes portrait orientation, installs a custom action-bar layout,
 * and styles its title, left button and profile avatar from the user's theme and settings in
 * LocalUserDataService. onCreate creates the service before building the action bar, because the
 * bar's background comes from the theme. onStart reloads the stored config and language, then
 * calls setContents and setListeners in that order, both public hooks a subclass can extend.
 * onResume reapplies the theme backgrounds and shows or hides the bar according to the personal
 * config.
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
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelix.R;
import com.zalrelix.common.dialog.SelectMemberDialog;
import com.zalrelix.common.util.LocalUserDataService;
import com.zalrelix.common.util.MyWeCareUtility;
import com.zalrelix.common.widgets.CircleImageView;
import com.zalrelix.function.members.UpdateMemberActivity;

public class WeCareMainBaseActivity extends FragmentActivity{

	/**
	 * Set to this activity in onCreate; used for toasts, dialogs and resource lookups.
	 */
	protected Context mContext;
	/**
	 * Created in onCreate and reloaded by refreshPersonalConfig on each onStart; supplies the
	 * current user, personal config and theme.
	 */
	protected LocalUserDataService mLocalUserDataService;

	/**
	 * Root containers of the content layout; either may be absent, and setBackground themes only
	 * the first one found.
	 */
	protected ScrollView sv_frame;
	protected LinearLayout ll_frame;
	
	protected RelativeLayout rl_titlebar;
	protected LinearLayout ll_upleft;
	protected ImageView iv_upleft;
	protected TextView tv_title;
	protected LinearLayout ll_profile;
	protected CircleImageView iv_profile;

	/**
	 * Null when the window has no action bar; the custom title views then stay unset.
	 */
	protected ActionBar mActionBar = null;
	protected String mTitle;
	
	private static String TAG_WeCareMainBaseActivity="WeCareBaseActivity3";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		Log.d(TAG_WeCareMainBaseActivity, "-----onCreate");

		mContext = this;
		mActionBar = getActionBar();
		// Must be created before setActionBarLayout below, which reads the theme's action-bar
		// background.
		mLocalUserDataService = new LocalUserDataService(this);
		
	    setActionBarLayout(R.layout.wecare_main_activity_actionbar);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Log.d(TAG_WeCareMainBaseActivity, "-----onStart");

		// Order matters: config and language are refreshed before views are bound, and setContents
		// must run before setListeners, which attaches handlers to the views setContents finds.
		refreshPersonalConfig();
		setContents();
		setListeners();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.d(TAG_WeCareMainBaseActivity, "-----onRestart");
	}
	
    @Override
    public void onResume() {
    	super.onResume();
		Log.d(TAG_WeCareMainBaseActivity, "-----onResume");

        // Runs after onStart, so the title views found in setContents exist when
        // setTitleBackgroundResource themes them.
        setBackground();
        if (mLocalUserDataService.mPersonalConfig.isFlag_showtitle()) {
        	getActionBar().show();
        } else {
        	getActionBar().hide();        	
        }
    }    
    

	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG_WeCareMainBaseActivity, "-----onPause");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d(TAG_WeCareMainBaseActivity, "-----onStop");
	}	
	
	public void onBackPressed() {
		Intent intent = getIntent();
		// Hands back the unchanged launching intent with RESULT_CANCELED.
		setResult(RESULT_CANCELED, intent);
		finish();
	}	
	
    public void setContents() {
    	
		Log.d(TAG_WeCareMainBaseActivity, "----setContents");

    	sv_frame    = (ScrollView) findViewById(R.id.sv_frame);
    	ll_frame    = (LinearLayout) findViewById(R.id.ll_frame);
    	
    	if (mActionBar!=null) {
    		// The title views live in the custom action-bar view installed by setActionBarLayout,
    		// not in the content layout, so they are looked up there.
    		rl_titlebar    = (RelativeLayout) mActionBar.getCustomView().findViewById(R.id.rl_titlebar);
    		ll_upleft   = (LinearLayout) mActionBar.getCustomView().findViewById(R.id.ll_upleft);
    		iv_upleft    = (ImageView) mActionBar.getCustomView().findViewById(R.id.iv_upleft);
    		tv_title    = (TextView) mActionBar.getCustomView().findViewById(R.id.tv_title);
    		ll_profile   = (LinearLayout) mActionBar.getCustomView().findViewById(R.id.ll_profile);
    		iv_profile    = (CircleImageView) mActionBar.getCustomView().findViewById(R.id.iv_profile);
    	}
	}
	
    public void setListeners() {
    	Log.d(TAG_WeCareMainBaseActivity, "----setListeners");
    	
		// Relies on setContents having found the action-bar views; the left button and the title
		// only show toasts here.
		ll_upleft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Toast.makeText(mContext, "upleft", Toast.LENGTH_SHORT).show();
			}
		});
		
		tv_title.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Toast.makeText(mContext, tv_title.getText().toString(), Toast.LENGTH_SHORT).show();
			}
		});
    	
		ll_profile.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A profile tap opens the member picker: selecting a member only toasts its id,
				// while the add row starts UpdateMemberActivity for a result under
				// ADD_MEMBER_REQUEST_CODE.
				SelectMemberDialog  mSelectMemberDialog=new SelectMemberDialog(mContext, 
						R.style.style_dialog, 
						new SelectMemberDialog.SelectMemberDialogListener() {
					
					@Override
					public boolean selectMember(int userid) {
						Toast.makeText(mContext, 
								"SelectMemberDialogListener:selectMember:userid"+userid, 
								Toast.LENGTH_LONG).show();
						return true;
					}
					
					@Override
					public void onClick(View v) {
						switch(v.getId()) {
						case R.id.ll_1:
							Toast.makeText(mContext, 
									"SelectMemberDialogListener:onClick:R.id.ll_1", 
									Toast.LENGTH_LONG).show();
							break;
						case R.id.ll_add:
							Intent intent = new Intent(mContext, UpdateMemberActivity.class);
							startActivityForResult(intent, WeCareConstants.ADD_MEMBER_REQUEST_CODE);
							break;							
						default:
							break;
						}
					}
				});
	    		
				mSelectMemberDialog.show();	
			}
		});
    }
    
    public void refreshPersonalConfig() {
    	mLocalUserDataService.refreshDB();
       	// Applies the language from the freshly reloaded config to the resources, so later string
       	// lookups use it.
       	MyWeCareUtility.setAppLanguage(getResources(), mLocalUserDataService.mPersonalConfig.getLanguage_id());
    }
    
    public void setBackground() {
		if (mLocalUserDataService!=null) {
	        setTitleBackgroundResource();
	        // Only one container gets the theme background; sv_frame wins when both exist.
	        if (sv_frame!=null) {
	        	sv_frame.setBackgroundResource(mLocalUserDataService.mWeCareTheme.mBackground);
	        } else if (ll_frame!=null) {
	        	ll_frame.setBackgroundResource(mLocalUserDataService.mWeCareTheme.mBackground);
	        }
		}
	}
    
	public void setActionBarLayout(int layoutId) { 
		if (mActionBar!=null){
		    // Inflated against a throwaway parent with attachToRoot false, so its root layout
		    // params are resolved without attaching it.
		    View customActionBarView = getLayoutInflater().inflate(layoutId, 
		    		new LinearLayout(this), false); 
			mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			// setDisplayOptions replaces all display flags, so passing only DISPLAY_SHOW_CUSTOM
			// leaves the custom view as the sole visible content.
			mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM); 
	        mActionBar.setCustomView(customActionBarView);
	 
	        //Default Action bar options 
	        mActionBar.setDisplayShowTitleEnabled(false);
	        mActionBar.setDisplayHomeAsUpEnabled(false);
	        mActionBar.setDisplayShowHomeEnabled(false);

	        mActionBar.setBackgroundDrawable(
					getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mActionbarBackground));
		}
	}
	
	public void setWeCareTitle(int title_id) {
		// Both overloads store the title, color it with the theme's normal text color, and show
		// the current user's profile picture beside it.
		mTitle = getString(title_id); 
		tv_title.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
		tv_title.setText(mTitle);
		ll_profile.setVisibility(View.VISIBLE);
		iv_profile.displayProfile(mLocalUserDataService.mCurrentUser.getUri_profile());
	}

	public void setWeCareTitle(String str_title) {
		mTitle = str_title; 
		tv_title.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
		tv_title.setText(mTitle);
		ll_profile.setVisibility(View.VISIBLE);
		iv_profile.displayProfile(mLocalUserDataService.mCurrentUser.getUri_profile());
	}
	
	public void setTitleBackgroundResource(){ 
		if (mLocalUserDataService!=null) {
			// Themes the action bar itself and the custom view's root, and gives the three
			// clickable areas the theme selector as background.
			mActionBar.setBackgroundDrawable(
					getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mActionbarBackground));

			rl_titlebar.setBackgroundResource(mLocalUserDataService.mWeCareTheme.mActionbarBackground);
			ll_upleft.setBackgroundResource(mLocalUserDataService.mWeCareTheme.mSelector);
			tv_title.setBackgroundResource(mLocalUserDataService.mWeCareTheme.mSelector);
			ll_profile.setBackgroundResource(mLocalUserDataService.mWeCareTheme.mSelector);
		}
	}

	public void setUpleft(int id) {
		iv_upleft.setImageDrawable(getResources().getDrawable(id));
	}

	public void setDisplayProfile(boolean flag) {
		if (flag) {
			ll_profile.setVisibility(View.VISIBLE);
		} else {
			ll_profile.setVisibility(View.GONE);			
		}
	}
}
