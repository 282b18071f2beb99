/*
 * Shows the WeCare box menu, where each of three rows opens a separate activity:
 * GetWeCareBoxIDMainActivity, TransferConfigFileMainActivity or RetrieveRecordsMainActivity.
 * setContents binds the row and text views, setListeners attaches the click handlers, and onStart
 * sets the title and applies theme styling through refreshDisplay. refreshDisplay uses views that
 * setContents assigns, so it needs setContents to have run first. onDestroy removes four
 * saved-context entries whose keys start with ManageBoxSubFragment1_. displayWeCareBoxInfo lists
 * the fields of a new WeCareBoxDB in a dialog.
 */
package com.zalrelix.function.managebox;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrelix.R;
import com.zalrelix.common.baseclass.WeCareBaseActivity;
import com.zalrelix.common.db.WeCareBoxDB;

public class ManageBoxMainActivity extends WeCareBaseActivity {
	private static String TAG_ManageBoxMainActivity = "ManageBoxMainActivity"; 
	
	/**
	 * Views bound in setContents; ll_1 and tv_131 are assigned but not used elsewhere in this
	 * class.
	 */
	private LinearLayout ll_1, ll_11, ll_12, ll_13;
	private TextView tv_111, tv_121, tv_131;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.managebox_main_frame);
		
		Log.d(TAG_ManageBoxMainActivity, "----onCreate");
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		Log.d(TAG_ManageBoxMainActivity, "----onStart");
		 
		setTitle(R.string.info_drawer_wecarebox, false, false);

		// refresh display
		refreshDisplay();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG_ManageBoxMainActivity, "--onResume");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG_ManageBoxMainActivity, "--onPause");
	}
	
	/**
	 * The keys are removed after super.onDestroy, so they persist while the menu and the screens
	 * it opens are alive, and are cleared only when this menu goes away.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG_ManageBoxMainActivity, "-----onDestroy");
		
		//remove saved context data
		mLocalUserDataService.removeStringKeyFromSavedContext("ManageBoxSubFragment1_mTestBoardQRCode");
		mLocalUserDataService.removeStringKeyFromSavedContext("ManageBoxSubFragment1_mConfigFileName");
		mLocalUserDataService.removeStringKeyFromSavedContext("ManageBoxSubFragment1_isConfigFileDownloaded");
		mLocalUserDataService.removeStringKeyFromSavedContext("ManageBoxSubFragment1_isConfigFileSelected");
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Log.d(TAG_ManageBoxMainActivity, "-----onBackPressed");
	}
	
	
	@Override
	public void setContents() {

		super.setContents();
		
		ll_1 = (LinearLayout) findViewById(R.id.ll_1);
		ll_11 = (LinearLayout) findViewById(R.id.ll_11);
		ll_12 = (LinearLayout) findViewById(R.id.ll_12);
		ll_13 = (LinearLayout) findViewById(R.id.ll_13);

		tv_111 = (TextView) findViewById(R.id.tv_111);
		tv_121 = (TextView) findViewById(R.id.tv_121);
		tv_131 = (TextView) findViewById(R.id.tv_131);
	}

	@Override
	public void setListeners() {
		super.setListeners();
		
		// Each row starts its activity with a plain Intent and no extras; results come back
		// through no callback here.
		ll_11.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(mContext, GetWeCareBoxIDMainActivity.class); 
				startActivity(intent);
			}
		});
		
		ll_12.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(mContext, TransferConfigFileMainActivity.class); 
				startActivity(intent);
			}
		});
		
		ll_13.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(mContext, RetrieveRecordsMainActivity.class); 
				startActivity(intent);
			}
		});
	} 
	
	/**
	 * Runs on every onStart, so a theme change is picked up when returning to this screen; only
	 * ll_11, ll_12, tv_111 and tv_121 are restyled, while ll_13 and tv_131 keep their layout
	 * appearance.
	 */
	public void refreshDisplay() {
		ll_11.setBackground(this.getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mDataAreaSelectorBorder));
		ll_12.setBackground(this.getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mDataAreaSelectorBorder));

		tv_111.setTextColor(mContext.getResources().getColor(
				mLocalUserDataService.mWeCareTheme.mDataAreaTextColorNormal));
		tv_121.setTextColor(mContext.getResources().getColor(
				mLocalUserDataService.mWeCareTheme.mDataAreaTextColorNormal));
	}
		
	/**
	 * Each entry is built as "label: value"; date and time share one entry joined by a space,
	 * giving six entries.
	 */
	public void displayWeCareBoxInfo () {
		WeCareBoxDB r_wecareboxdb = new WeCareBoxDB();

		String[] str_ids = {
				"prod_release: "+r_wecareboxdb.prod_release,
				"prod_date/time: "+r_wecareboxdb.prod_date+" "+r_wecareboxdb.prod_time, 
				"wecarebox_id: "+r_wecareboxdb.wecarebox_id,
				"wecarebox_name: "+r_wecareboxdb.wecarebox_name,
				"hw_version: "+r_wecareboxdb.hw_ver,
				"firmware_ver: "+r_wecareboxdb.firmware_ver
			};
		
		// setup the alert builder
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.info_wecarebox_info);

		// add a list
		builder.setItems(str_ids, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		// create and show the alert dialog
		AlertDialog alertDialog = builder.show();
		// Lets a touch outside the list close the dialog as well as the back key.
		alertDialog.setCanceledOnTouchOutside(true);

	}

}
