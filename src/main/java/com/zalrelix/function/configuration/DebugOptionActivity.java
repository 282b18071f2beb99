/*
 * Developer-settings screen backed by the shared personal configuration record in
 * mLocalUserDataService. initData refreshes the database and copies three flags into fields.
 * setContents puts those flags on switches and shows the stored box SSID and URL. setListeners
 * wires each control to a handler that writes the new value into mPersonalConfig and persists the
 * whole record. The SSID and URL rows open pick-lists, another row starts a resource download, and
 * Back tells the caller whether the engineering-menu flag ended up different from its starting
 * value.
 */
package com.zalrelix.function.configuration;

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
import com.zalrelix.common.util.MyFileDownloader;
import com.zalrelix.common.widgets.SwitchButton;

public class DebugOptionActivity extends WeCareBaseActivity {
	private SwitchButton sw_1;
	private LinearLayout ll_1;
	private LinearLayout ll_2;
	private SwitchButton sw_debugflag;
	private SwitchButton sw_download_configfile;
	private boolean r_debug_flag;
	private boolean r_flag_download_configfile;

	/**
	 * Current engineering-menu flag, kept in step with its switch and compared with the saved copy
	 * when Back is pressed.
	 */
	private boolean r_flag_engineering_menu;
	/**
	 * Engineering-menu flag as loaded by initData; nothing updates it afterwards, so it is the
	 * baseline for detecting a change.
	 */
	private boolean r_saved_flag_engineering_menu;

	private LinearLayout ll_ssid;
	private LinearLayout ll_wecare_url;
	private TextView tv_ssid;
	private TextView tv_wecare_url;

	private static String TAG_DebugOptionActivity = "DebugOptionActivity"; 

	@Override
	public void onCreate(Bundle savedInstanceState) {	  
		super.onCreate(savedInstanceState);
		setContentView(R.layout.debug_option_frame);   
		initData();
	}

	@Override
	protected void onStart() {
		super.onStart();      
		Log.d(TAG_DebugOptionActivity, "-----onStart");
		setTitle(R.string.config_debug_option, false, false);
	}

	/**
	 * Only a net change counts, because only the start and end values are compared: loaded true
	 * and switched off gives mMenuChanged true, but switched off and back on again gives false.
	 */
	public void onBackPressed() {
		Log.d(TAG_DebugOptionActivity, "-----onBackPressed");
		boolean mMenuChanged = false;
		if (r_saved_flag_engineering_menu != r_flag_engineering_menu) {
			mMenuChanged = true;
		}

		// The launching intent is reused as the result data, so any extras it already carries go
		// back to the caller along with mMenuChanged.
		Intent intent = getIntent();
		intent.putExtra("mMenuChanged", mMenuChanged);
		setResult(RESULT_OK, intent);
		finish();
		}

	/**
	 * Reads the r_ flags, so initData must have loaded them first for the switches to show stored
	 * values rather than the false defaults.
	 */
	@Override
	public void setContents() {
		super.setContents();     	

		ll_1 = (LinearLayout) findViewById(R.id.ll_1);
		sw_1 = (SwitchButton) findViewById(R.id.sw_1);
		sw_1.setChecked(r_flag_engineering_menu);
		
		ll_2 = (LinearLayout) findViewById(R.id.ll_2);
		sw_debugflag = (SwitchButton) findViewById(R.id.sw_debugflag);
		sw_debugflag.setChecked(r_debug_flag);
		sw_download_configfile = (SwitchButton) findViewById(R.id.sw_download_configfile);
		sw_download_configfile.setChecked(r_flag_download_configfile);

		ll_ssid = (LinearLayout) findViewById(R.id.ll_ssid);    
		tv_ssid = (TextView) findViewById(R.id.tv_ssid);    
		tv_ssid.setText(mLocalUserDataService.mPersonalConfig.ssid_wecare_box);

		ll_wecare_url = (LinearLayout) findViewById(R.id.ll_wecare_url);    
		tv_wecare_url = (TextView) findViewById(R.id.tv_wecare_url);    
		tv_wecare_url.setText(mLocalUserDataService.mPersonalConfig.wecare_box_url);
	}

	@Override
	public void setListeners() {
		super.setListeners();    
		// Each of the three switch handlers saves immediately: the field, the in-memory config and
		// the database row are all updated on every toggle, with no undo when leaving the screen.
		sw_1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				r_flag_engineering_menu = isChecked;
				mLocalUserDataService.mPersonalConfig.setFlag_engineering_menu(r_flag_engineering_menu);
				mLocalUserDataService.mPersonalConfigDBHelper.updatePersonalConfig(mLocalUserDataService.mPersonalConfig);	
			}
		});	

		sw_debugflag.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				r_debug_flag = isChecked;
				mLocalUserDataService.mPersonalConfig.setDebug_flag(r_debug_flag);
				mLocalUserDataService.mPersonalConfigDBHelper.updatePersonalConfig(mLocalUserDataService.mPersonalConfig);	
			}
		});

		sw_download_configfile.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				r_flag_download_configfile = isChecked;
				mLocalUserDataService.mPersonalConfig.setFlag_download_configfile(r_flag_download_configfile);
				mLocalUserDataService.mPersonalConfigDBHelper.updatePersonalConfig(mLocalUserDataService.mPersonalConfig);
			}
		});

		ll_ssid.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectSSID();
			}
		});

		ll_wecare_url.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectWeCareURL();
			}
		});

		ll_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				syncResource();
			}
		});
	}

	/**
	 * Refreshes from the database before reading, and fills both engineering-menu fields from one
	 * read so they start equal and Back reports no change unless the switch is moved.
	 */
	public void initData() { 
		mLocalUserDataService.refreshDB();
		r_saved_flag_engineering_menu = r_flag_engineering_menu = mLocalUserDataService.mPersonalConfig.isFlag_engineering_menu();
		r_debug_flag = mLocalUserDataService.mPersonalConfig.isDebug_flag();
		r_flag_download_configfile = mLocalUserDataService.mPersonalConfig.isFlag_download_configfile();
	}

	private void selectSSID() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.info_ssid);  

		// Choices come from a string-array resource, and the tapped index picks the entry. That
		// entry is stored, persisted and shown, and then refreshPersonalConfig is called.
		final String[] str_ssid = getResources().getStringArray(R.array.zalrelix_ssids);
		builder.setItems(str_ssid, new DialogInterface.OnClickListener() {  
			@Override  
			public void onClick(DialogInterface dialog, int which) {  
				mLocalUserDataService.mPersonalConfig.ssid_wecare_box = str_ssid[which];  
				mLocalUserDataService.mPersonalConfigDBHelper.updatePersonalConfig(mLocalUserDataService.mPersonalConfig);	
				tv_ssid.setText(str_ssid[which]);
				DebugOptionActivity.this.refreshPersonalConfig();  
			}  
		});  

		// The dialog can be dismissed by tapping outside it, which leaves the stored SSID
		// unchanged.
		builder.show().setCanceledOnTouchOutside(true);
	}

	private void selectWeCareURL() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.info_wecare_url);  

		// A fixed two-entry list, so which is 0 or 1 and selects the URL saved into the config.
		final String[] str_urls = {"http://192.168.1.1:8080/", "http://box-server.example/"};
		builder.setItems(str_urls, new DialogInterface.OnClickListener() {  
			@Override  
			public void onClick(DialogInterface dialog, int which) {  
				mLocalUserDataService.mPersonalConfig.wecare_box_url = str_urls[which]; 
				mLocalUserDataService.mPersonalConfigDBHelper.updatePersonalConfig(mLocalUserDataService.mPersonalConfig);	
				tv_wecare_url.setText(str_urls[which]);
				DebugOptionActivity.this.refreshPersonalConfig();  
			}  
		});  

		AlertDialog alertDialog = builder.show(); 
		alertDialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * Starts a download of four fixed resource file names into the resource directory, then
	 * returns at once and keeps no reference to the downloader.
	 */
	public void syncResource() {
		String[] r_filenames = {"db_city.db", "drugtype.xls", "drugs.xls", "WeCareTestType.xls"};
		MyFileDownloader mMyDownloadFileUtility = new MyFileDownloader(mContext, WeCareConstants.MY_SDCARD_FILEPATH_RESOURCE, r_filenames, null);
		mMyDownloadFileUtility.start();
	}
}
