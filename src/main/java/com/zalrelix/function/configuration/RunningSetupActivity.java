/*
 * Settings screen where each switch or choice is saved as soon as the user changes it. The four
 * login switches write straight to the local user data service. The menu-flag switches, show-title
 * switch and theme picker change the shared personal config and persist it through its DB helper.
 * initData copies the stored config into working fields and keeps a snapshot of the menu flags and
 * theme id. On back, the working values are compared with that snapshot, and the user id plus
 * theme-changed and menu-changed flags go back to the caller as the result.
 */
package com.zalrelix.function.configuration;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrelix.R;
import com.zalrelix.common.baseclass.WeCareBaseActivity;
import com.zalrelix.common.baseclass.WeCareConstants;
import com.zalrelix.common.widgets.SwitchButton;

public class RunningSetupActivity extends WeCareBaseActivity {

    /**
     * Log tag used by every Log.d call in this activity.
     */
    private static String TAG_RunningSetupActivity = "RunningSetupActivity";

    private SwitchButton sw_isautologin, sw_isskipsplash, sw_autocheckupgrade, sw_sendresult2wecarebox;
    private SwitchButton sw_flag_psa, sw_flag_bp, sw_flag_bg, sw_flag_daily, sw_flag_menstruation;
    private SwitchButton sw_showtitle;

    /**
     * Working copies of the five menu flags, updated by their switch listeners and compared
     * against the r_saved_ snapshot on back.
     */
    private boolean r_flag_psa, r_flag_bp, r_flag_bg, r_flag_daily, r_flag_menstruation;
    /**
     * Values as loaded in initData, left untouched afterwards so onBackPressed can tell whether
     * the user's final choice differs from the starting one.
     */
    private boolean r_saved_flag_psa, r_saved_flag_bp, r_saved_flag_bg, r_saved_flag_daily, r_saved_flag_menstruation;
    /**
     * r_themeid is an index into str_themes, both for display and as the stored theme id;
     * r_saved_themeid is its initial value.
     */
    private int r_themeid, r_saved_themeid;
    /**
     * Has no saved counterpart, so changing it never sets mThemeChanged or mMenuChanged, only
     * mResult.
     */
    private boolean r_flag_showtitle;
    private LinearLayout ll_theme, ll_debug;
    private TextView tv_theme, tv_debug;
    private String[] str_themes;

    private boolean mThemeChanged = false;
    private boolean mMenuChanged = false;

    /**
     * Result code for setResult; 0 equals Activity.RESULT_CANCELED, so the caller sees cancelled
     * unless a listener or onActivityResult sets RESULT_OK.
     */
    private int mResult = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.running_setup_frame);
        // Must be loaded before anything reads str_themes, because setContents and selectTheme
        // index it by theme id.
        str_themes = getResources().getStringArray(R.array.zalrelix_themes);

        // Fills the working and snapshot fields from the stored config; the switch states set in
        // setContents read these fields.
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG_RunningSetupActivity, "-----onStart");
        setTitle(R.string.config_running_setup, false, false);
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG_RunningSetupActivity, "-----onBackPressed");

        // The theme picker may change r_themeid; any final difference from the loaded id is
        // reported, e.g. loaded 0 and picked 2 gives true.
        if (r_saved_themeid != r_themeid) mThemeChanged = true;

        // Any one differing flag is enough, so the chain stops at the first mismatch. Toggling a
        // flag off and back on leaves it equal to its snapshot, so mMenuChanged stays as it was
        // while mResult is still RESULT_OK. These branches only ever set true and never clear a
        // value from onActivityResult.
        if (r_saved_flag_psa != r_flag_psa) {
            mMenuChanged = true;
        } else if (r_saved_flag_bp != r_flag_bp) {
            mMenuChanged = true;
        } else if (r_saved_flag_bg != r_flag_bg) {
            mMenuChanged = true;
        } else if (r_saved_flag_daily != r_flag_daily) {
            mMenuChanged = true;
        } else if (r_saved_flag_menstruation != r_flag_menstruation) {
            mMenuChanged = true;
        }

        // Reuses the launching intent as the result carrier and adds the user id and both change
        // flags to it.
        Intent intent = getIntent();
        intent.putExtra("my_userid", mLocalUserDataService.mCurrentUser.getUserid());
        intent.putExtra("mThemeChanged", mThemeChanged);
        intent.putExtra("mMenuChanged", mMenuChanged);
        // setResult must come before finish so the caller receives this code and intent.
        setResult(mResult, intent);
        this.finish();
    }

    public void setContents() {
        super.setContents();

        sw_isautologin = (SwitchButton) findViewById(R.id.sw_isautologin);
        // The first four switches show login-info fields held directly on the service, not the r_
        // working fields.
        sw_isautologin.setChecked(mLocalUserDataService.isautologin);

        sw_isskipsplash = (SwitchButton) findViewById(R.id.sw_isskipsplash);
        sw_isskipsplash.setChecked(mLocalUserDataService.isskipsplash);

        sw_autocheckupgrade = (SwitchButton) findViewById(R.id.sw_autocheckupgrade);
        sw_autocheckupgrade.setChecked(mLocalUserDataService.bAutocheckupgrade);

        sw_sendresult2wecarebox = (SwitchButton) findViewById(R.id.sw_sendresult2wecarebox);
        sw_sendresult2wecarebox.setChecked(mLocalUserDataService.bSendresult2wecarebox);

        sw_flag_psa = (SwitchButton) findViewById(R.id.sw_flag_psa);
        // These states come from the r_ fields, so initData must already have run.
        sw_flag_psa.setChecked(r_flag_psa);
        sw_flag_bp = (SwitchButton) findViewById(R.id.sw_flag_bp);
        sw_flag_bp.setChecked(r_flag_bp);
        sw_flag_bg = (SwitchButton) findViewById(R.id.sw_flag_bg);
        sw_flag_bg.setChecked(r_flag_bg);
        sw_flag_daily = (SwitchButton) findViewById(R.id.sw_flag_daily);
        sw_flag_daily.setChecked(r_flag_daily);
        sw_flag_menstruation = (SwitchButton) findViewById(R.id.sw_flag_menstruation);
        sw_flag_menstruation.setChecked(r_flag_menstruation);

        ll_theme = (LinearLayout) findViewById(R.id.ll_theme);
        tv_theme = (TextView) findViewById(R.id.tv_theme);
        // Needs r_themeid to be a valid index into str_themes, or this throws
        // ArrayIndexOutOfBoundsException.
        tv_theme.setText(str_themes[r_themeid]);

        sw_showtitle = (SwitchButton) findViewById(R.id.sw_showtitle);
        sw_showtitle.setChecked(r_flag_showtitle);

        ll_debug = (LinearLayout) findViewById(R.id.ll_debug);
        tv_debug = (TextView) findViewById(R.id.tv_debug);

        // Both clickable rows take the current theme's selector drawable as background.
        ll_theme.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mDataAreaSelector));
        ll_debug.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mDataAreaSelector));
    }

    public void setListeners() {
        super.setListeners();

        sw_isautologin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Login-info switches persist immediately and do not touch mResult, so changing
                // only these returns result code 0.
                mLocalUserDataService.updateIsautologinToLocalLoginInfo(isChecked);
            }
        });

        sw_isskipsplash.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mLocalUserDataService.updateIsskipsplashToLocalLoginInfo(isChecked);
            }
        });

        sw_autocheckupgrade.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mLocalUserDataService.updatebAutocheckupgradeToLocalLoginInfo(isChecked);
            }
        });

        sw_sendresult2wecarebox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mLocalUserDataService.updatebSendresult2wecareboxToLocalLoginInfo(isChecked);
            }
        });

        sw_flag_psa.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Updates the working copy for the back comparison, then writes the whole personal
                // config object through the DB helper and marks the result OK. The same pattern
                // repeats for each flag switch below.
                r_flag_psa = isChecked;

                mLocalUserDataService.mPersonalConfig.setFlag_psa(isChecked);
                mLocalUserDataService.mPersonalConfigDBHelper.updatePersonalConfig(mLocalUserDataService.mPersonalConfig);
                mResult = Activity.RESULT_OK;
            }
        });
        sw_flag_bp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                r_flag_bp = isChecked;

                mLocalUserDataService.mPersonalConfig.setFlag_bp(isChecked);
                mLocalUserDataService.mPersonalConfigDBHelper.updatePersonalConfig(mLocalUserDataService.mPersonalConfig);
                mResult = Activity.RESULT_OK;
            }
        });
        sw_flag_bg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                r_flag_bg = isChecked;

                mLocalUserDataService.mPersonalConfig.setFlag_bg(isChecked);
                mLocalUserDataService.mPersonalConfigDBHelper.updatePersonalConfig(mLocalUserDataService.mPersonalConfig);
                mResult = Activity.RESULT_OK;
            }
        });
        sw_flag_daily.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                r_flag_daily = isChecked;

                mLocalUserDataService.mPersonalConfig.setFlag_daily(isChecked);
                mLocalUserDataService.mPersonalConfigDBHelper.updatePersonalConfig(mLocalUserDataService.mPersonalConfig);
                mResult = Activity.RESULT_OK;
            }
        });
        sw_flag_menstruation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                r_flag_menstruation = isChecked;

                mLocalUserDataService.mPersonalConfig.setFlag_menstruation(isChecked);
                mLocalUserDataService.mPersonalConfigDBHelper.updatePersonalConfig(mLocalUserDataService.mPersonalConfig);
                mResult = Activity.RESULT_OK;
            }
        });

        ll_theme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the theme list dialog; the change is saved when an item is picked.
                selectTheme();
            }
        });
        sw_showtitle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stored and marks the result OK, but is not part of the menu-changed comparison.
                r_flag_showtitle = isChecked;

                mLocalUserDataService.mPersonalConfig.setFlag_showtitle(isChecked);
                mLocalUserDataService.mPersonalConfigDBHelper.updatePersonalConfig(mLocalUserDataService.mPersonalConfig);
                mResult = Activity.RESULT_OK;
            }
        });

        ll_debug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the debug options screen for a result, handled in onActivityResult under
                // DEBUG_OPTION_REQUEST_CODE.
                Intent intent = new Intent(mContext, DebugOptionActivity.class);
                startActivityForResult(intent, WeCareConstants.DEBUG_OPTION_REQUEST_CODE);
                // Set when the screen is opened, so the result is OK even if nothing changes
                // there.
                mResult = Activity.RESULT_OK;
            }
        });
    }

    public void initData() {
        // Refreshes mPersonalConfig from storage before its values are read, so the snapshot
        // matches what is stored.
        mLocalUserDataService.refreshDB();

        // Chained assignment gives the working and saved copies the same starting value.
        r_saved_flag_psa = r_flag_psa = mLocalUserDataService.mPersonalConfig.isFlag_psa();
        r_saved_flag_bp = r_flag_bp = mLocalUserDataService.mPersonalConfig.isFlag_bp();
        r_saved_flag_bg = r_flag_bg = mLocalUserDataService.mPersonalConfig.isFlag_bg();
        r_saved_flag_daily = r_flag_daily = mLocalUserDataService.mPersonalConfig.isFlag_daily();
        r_saved_flag_menstruation = r_flag_menstruation = mLocalUserDataService.mPersonalConfig.isFlag_menstruation();
        r_saved_themeid = r_themeid = mLocalUserDataService.mPersonalConfig.getThemeid();
        r_flag_showtitle = mLocalUserDataService.mPersonalConfig.isFlag_showtitle();
    }

    private void selectTheme() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        builder.setTitle(R.string.info_theme);
        // The dialog lists str_themes in array order, so the picked position becomes the theme id;
        // e.g. tapping the second entry stores 1.
        builder.setItems(str_themes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                r_themeid = which;
                // Saved at once, so cancelling the dialog (including a touch outside, enabled
                // below) leaves both the config and r_themeid unchanged.
                mLocalUserDataService.mPersonalConfig.setThemeid(r_themeid);
                mLocalUserDataService.mPersonalConfigDBHelper.updatePersonalConfig(mLocalUserDataService.mPersonalConfig);

                // Shows the chosen name before the screen's colours are refreshed for the new
                // theme.
                tv_theme.setText(str_themes[r_themeid]);

                // refresh mPersonalConfig
                refreshPersonalConfig();
                // apply the new theme to this screen
                setBackground();
                mResult = Activity.RESULT_OK;
            }
        });
        // show() returns the dialog, which is then made dismissible by touching outside it.
        builder.show().setCanceledOnTouchOutside(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG_RunningSetupActivity, "--onActivityResult, requestCode=" + requestCode);
        switch (requestCode) {
            case WeCareConstants.DEBUG_OPTION_REQUEST_CODE:
                // Replaces mMenuChanged with the debug screen's report; a true value also upgrades
                // mResult to RESULT_OK.
                mMenuChanged = data.getBooleanExtra("mMenuChanged", false);
                if (mMenuChanged) mResult = Activity.RESULT_OK;
                break;
        }
    }
}
