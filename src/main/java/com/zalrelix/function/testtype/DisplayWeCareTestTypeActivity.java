/*
 * Shows one test type record, looked up by the id passed in the intent extra "wecaretesttype_id".
 * setContents binds the views and applies the theme from mLocalUserDataService. onStart reads the
 * id, creates the database helper and fills the fields from the record; if no record matches, the
 * fields keep their layout defaults. The tv_21 button returns RESULT_CANCELED with the launching
 * intent and closes the activity.
 */
package com.zalrelix.function.testtype;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalrelix.R;
import com.zalrelix.common.baseclass.WeCareBaseActivity;
import com.zalrelix.common.db.WeCareTestTypeDB;
import com.zalrelix.common.db.WeCareTestTypeDBHelper;

/** Display WeCare Test Type */
public class DisplayWeCareTestTypeActivity extends WeCareBaseActivity {
	private static String TAG_DisplayWeCareTestTypeActivity = "DisplayWeCareTestTypeActivity";
	
	private WeCareTestTypeDBHelper mWeCareTestTypeDBHelper;
	private String mWeCareTestTypeId;
	
	public LinearLayout ll_1, ll_2;
	public LinearLayout ll_11, ll_12, ll_13;
	public TextView tv_111, tv_112, tv_121, tv_122, tv_131;
	public TextView tv_21;
	public ScrollView sv_13;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.wecaretesttype_display_frame);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Log.d(TAG_DisplayWeCareTestTypeActivity, "-----onStart");
		
		mWeCareTestTypeDBHelper = new WeCareTestTypeDBHelper(mContext);
		// The launching intent must carry an extras bundle; getExtras() returning null would throw
		// here.
		mWeCareTestTypeId = this.getIntent().getExtras().getString("wecaretesttype_id");
		// A missing id becomes the literal string "null", which is then passed to the lookup as
		// the key.
		if (mWeCareTestTypeId==null)
			mWeCareTestTypeId = "null";
		setTitle(R.string.info_wecaretesttype, false, false);
		
		// The record is read on every onStart, so returning to this screen shows the current
		// database contents.
		displayWeCareTestType();
	}
	
	@Override
	public void onPause(){
    	super.onPause();
    }
	
	@Override
	public void setContents() {
		super.setContents();
		
		ll_1 = (LinearLayout) findViewById(R.id.ll_1);
		ll_11 = (LinearLayout) findViewById(R.id.ll_11);
		tv_111 = (TextView) findViewById(R.id.tv_111);
		tv_112 = (TextView) findViewById(R.id.tv_112);
		ll_12 = (LinearLayout) findViewById(R.id.ll_12);
		tv_121 = (TextView) findViewById(R.id.tv_121);
		tv_122 = (TextView) findViewById(R.id.tv_122);
		sv_13 = (ScrollView) findViewById(R.id.sv_13);
		// The scroll area hides its scroll bar but still scrolls the long field text in tv_131.
		sv_13.setVerticalScrollBarEnabled(false);         // set vertical scroll bar invisible
		ll_13 = (LinearLayout) findViewById(R.id.ll_13);
		tv_131 = (TextView) findViewById(R.id.tv_131);
		ll_2 = (LinearLayout) findViewById(R.id.ll_2);
		tv_21 = (TextView) findViewById(R.id.tv_21);
		
		// Set theme
		ll_1.setBackgroundResource(mLocalUserDataService.mWeCareTheme.mBackground);
		
		// Every data area, including the scroll view and its inner layout, takes the same theme
		// background.
		ll_11.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mDataAreaBackground));
		ll_12.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mDataAreaBackground));
		sv_13.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mDataAreaBackground));
		ll_13.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mDataAreaBackground));
		
		tv_111.setTextColor((mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mDataAreaTextColorNormal)));
		tv_112.setTextColor((mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mDataAreaTextColorNormal)));
		tv_121.setTextColor((mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mDataAreaTextColorNormal)));
		tv_122.setTextColor((mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mDataAreaTextColorNormal)));
		tv_131.setTextColor((mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mDataAreaTextColorNormal)));

		tv_21.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelectorRound));
		tv_21.setTextColor((mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal)));
		
	}
	
	@Override
	public void setListeners() {
		super.setListeners();
		tv_21.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends back the same intent that started this activity, so the caller receives
				// its own extras unchanged.
				Intent returnIntent = getIntent();
				thisActivity.setResult(RESULT_CANCELED, returnIntent);
				finish();
			}
		});
	}    
	
	public void displayWeCareTestType() {
    	// A null result leaves all fields untouched, so an unknown id produces a screen with only
    	// the layout's default text.
    	WeCareTestTypeDB r_WeCareTestType = mWeCareTestTypeDBHelper.readWeCareTestType(mWeCareTestTypeId);
    	
    	if (r_WeCareTestType != null) {
			tv_112.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			tv_112.setText(mWeCareTestTypeId);
			tv_122.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			// Shows both name fields as "name_c (name_e)"; for example, values A and B display as
			// "A (B)".
			tv_122.setText(r_WeCareTestType.wecaretesttype_name_c + " (" + r_WeCareTestType.wecaretesttype_name_e + ")");
			
			// Builds four blocks, each a resource label on one line followed by its field value,
			// with a blank line between blocks.
			String str_testtype_fields = getResources().getString(R.string.info_testtype_field1) + "\n" + r_WeCareTestType.field1
										+ "\n\n" + getResources().getString(R.string.info_testtype_field2) + "\n" + r_WeCareTestType.field2
										+ "\n\n" + getResources().getString(R.string.info_testtype_field3) + "\n" + r_WeCareTestType.field3
										+ "\n\n" + getResources().getString(R.string.info_testtype_field4) + "\n" + r_WeCareTestType.field4;
			tv_131.setText(str_testtype_fields);
		}
	}
}
