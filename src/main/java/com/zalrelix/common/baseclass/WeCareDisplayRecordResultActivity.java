/*
 * Shows one stored health record passed in through the launching intent's extras and lets the user
 * share it as text. setContents looks up the views, copies the extras into fields and hands off to
 * displayRecord, which picks a layout branch by the integer record type. getShareText uses the
 * same type and data string when the share icon in the title bar is clicked. For one type, the
 * image area gives way to a themed test-type panel that getViewOfTestType builds from a database
 * row. Back navigation returns the same record fields to the caller with RESULT_OK.
 */
package com.zalrelix.common.baseclass;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalrelix.R;
import com.zalrelix.common.dataclass.MyBGRecord;
import com.zalrelix.common.dataclass.MyBPRecord;
import com.zalrelix.common.dataclass.MyPSARecord;
import com.zalrelix.common.db.WeCareTestTypeDB;
import com.zalrelix.common.db.WeCareTestTypeDBHelper;
import com.zalrelix.common.dialog.MyShareDialog;

public class WeCareDisplayRecordResultActivity extends WeCareBaseActivity{


	/**
	 * Record fields copied from the intent extras in setContents; onBackPressed and getShareText
	 * read them back, so they hold their defaults (null or 0) until setContents has run.
	 */
	private String str_date;
	private String str_time;
	private String str_timeperiod;
	/**
	 * Record type code that selects the branch in both displayRecord and getShareText; any value
	 * other than the three handled codes falls to the default branch.
	 */
	private int type;
	private String str_data;
	private int r_id;
	/**
	 * Drawable resource id from the extras, shown in iv_41 unless the test-type panel replaces it.
	 */
	private int image_id;
	
	private TextView tv_date;
	private TextView tv_time;
	private TextView tv_timeperiod;
	
	/**
	 * Row containers toggled per record type: every displayRecord branch shows ll_1 and ll_2 and
	 * hides ll_3.
	 */
	private LinearLayout ll_1;
	private TextView tv_11;
	private TextView tv_12;
	
	private LinearLayout ll_2;
	private TextView tv_21;
	private TextView tv_22;
	
	private LinearLayout ll_3;
	private TextView tv_31;
	private TextView tv_32;
	
	/**
	 * ll_4 holds the image and, for type 15, also receives the inflated test-type panel.
	 */
	private LinearLayout ll_4;
	private ImageView iv_41;

	private static String TAG_WeCareDisplayRecordResultActivity = "WeCareDisplayRecordResultActivity";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	// Only the layout is set here; view lookup and data binding happen in setContents.
    	setContentView(R.layout.wecare_recordresult_frame);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Log.d(TAG_WeCareDisplayRecordResultActivity, "----onStart");
    	setTitle(R.string.info_health_record,true,false);
    	// Puts the share icon in the title bar's right-hand slot, whose click handler is installed
    	// in setListeners.
    	setUpright(R.drawable.ic_action_share);
	}
	
	public void onBackPressed() {
		// Reuses the launching intent as the result, so the caller gets back the record id and
		// fields under the same keys it sent them in.
		Intent intent = getIntent();
		intent.putExtra("_id", r_id);
		intent.putExtra("tv_date", str_date);
		intent.putExtra("tv_time", str_time);
		intent.putExtra("tv_timeperiod", str_timeperiod);
		intent.putExtra("type", type);
		intent.putExtra("tv_data", str_data);
		setResult(RESULT_OK, intent);
		finish();
	}

    public void setContents() {
    	super.setContents();
    	
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_timeperiod = (TextView) findViewById(R.id.tv_timeperiod);
		
		ll_1 = (LinearLayout) findViewById(R.id.ll_1);
		tv_11 = (TextView) findViewById(R.id.tv_11);
		tv_12 = (TextView) findViewById(R.id.tv_12);
		
		ll_2 = (LinearLayout) findViewById(R.id.ll_2);
		tv_21 = (TextView) findViewById(R.id.tv_21);
		tv_22 = (TextView) findViewById(R.id.tv_22);

		ll_3 = (LinearLayout) findViewById(R.id.ll_3);
		tv_31 = (TextView) findViewById(R.id.tv_31);
		tv_32 = (TextView) findViewById(R.id.tv_32);
		
		ll_4 = (LinearLayout) findViewById(R.id.ll_4);
		iv_41 = (ImageView) findViewById(R.id.iv_41);
		
		// All record data arrives as extras under these keys; Bundle.getInt yields 0 for a missing
		// int key, so an absent type falls to displayRecord's default branch.
		Bundle mBundle = getIntent().getExtras();
		
		image_id = mBundle.getInt("image_id");
		
		r_id = mBundle.getInt("_id");
		str_date = mBundle.getString("tv_date");
		str_time = mBundle.getString("tv_time");
		str_timeperiod = mBundle.getString("tv_timeperiod");
		type = mBundle.getInt("type");
		str_data = mBundle.getString("tv_data");
		
		iv_41.setImageResource(image_id);
		tv_date.setText(str_date);
		tv_time.setText(str_time);
		tv_timeperiod.setText(str_timeperiod);
		// Must follow the field assignments above, since displayRecord reads type and str_data.
		displayRecord();
	}
	
    public void setListeners() {
    	super.setListeners();
    	// ll_upright comes from the base class; each click builds a fresh share text from the
    	// current fields, so the dialog matches the record shown at click time.
    	ll_upright.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MyShareDialog myShareDialog = new MyShareDialog(mContext, type, getShareText());
				myShareDialog.showDialog();
				return;
			}
		});
    }

	// record types: 1 blood glucose, 5 blood pressure, 15 PSA
	public String getShareText() {
		// Builds one line: user name, date, time and period, then a type-specific label and
		// result. For example, type 5 gives "<name> <date> <time> <period>, <bp label>:<bp
		// result>, <hb label><heart rate>".
		String str_text = mLocalUserDataService.mCurrentUser.getUsername()+" "
				+str_date+" "+str_time+" "+str_timeperiod+", ";				
		switch(type) {
		case 1:
			MyBGRecord r_mybgrecord = new MyBGRecord();
			// A fresh record is filled from the stored data string with zero leading arguments;
			// only its formatted result text is used.
			r_mybgrecord.setMyRecord(0L, 0, str_data);
			str_text += mContext.getResources().getString(R.string.info_txt_bg)+":"
					+ r_mybgrecord.getResultString(mContext);
			break;
		case 5:
			MyBPRecord r_mybprecord = new MyBPRecord();
			r_mybprecord.setMyRecord(0L, str_data);
			str_text += mContext.getResources().getString(R.string.bp_test)+":"
					+ r_mybprecord.getBloodPressureResultString(mContext)+", "
					+ mContext.getResources().getString(R.string.bp_txt_hbvalue)+""
					+ r_mybprecord.getHeartRateResultString(mContext);				
			break;
		case 15:
			MyPSARecord r_mypsarecord = new MyPSARecord();
			r_mypsarecord.setMyRecord(0L, str_data);
			str_text += mContext.getResources().getString(R.string.info_psa_record)+":"
					+ r_mypsarecord.psa_result_string;			
			break;
		
		default:
			str_text += "hello world";		
			break;
		}
				
		return str_text;	
	}
	
	public void displayRecord() {
		// Every branch shows rows 1 and 2 and hides row 3; the branches differ in title, labels
		// and where the colors come from.
		switch(type) {
		case 1:
			setTitle(R.string.info_txt_bp,true,false);
			ll_1.setVisibility(View.VISIBLE);	
			ll_2.setVisibility(View.VISIBLE);	
			ll_3.setVisibility(View.GONE);
			MyBGRecord r_mybgrecord = new MyBGRecord();
			r_mybgrecord.setMyRecord(0L, 0, str_data);
			tv_11.setText(mLocalUserDataService.getRecordTypeString(type));
			// The value cell takes its background and text colors from fields of the parsed
			// record, so how the result is colored is decided by the record object.
			tv_12.setBackgroundColor(mContext.getResources().getColor(r_mybgrecord.mBackgroundColor));
			tv_12.setTextColor(mContext.getResources().getColor(r_mybgrecord.mTextColor));
			tv_12.setText(r_mybgrecord.getResultString(mContext));
			tv_21.setText(R.string.bg_test_equipment);
			tv_22.setTextColor(mContext.getResources().getColor(R.color.black));
			tv_22.setText(r_mybgrecord.getTestEquipString(mContext));
			break;
		case 5:
			setTitle(R.string.info_psa_record,true,false);
			ll_1.setVisibility(View.VISIBLE);	
			ll_2.setVisibility(View.VISIBLE);	
			ll_3.setVisibility(View.GONE);
			MyBPRecord r_mybprecord = new MyBPRecord();
			r_mybprecord.setMyRecord(0L, str_data);
			tv_11.setText(mLocalUserDataService.getRecordTypeString(type));
			tv_12.setBackgroundColor(mContext.getResources().getColor(r_mybprecord.mBPBackgroundColor));
			tv_12.setTextColor(mContext.getResources().getColor(r_mybprecord.mBPTextColor));
			tv_12.setText(r_mybprecord.getBloodPressureResultString(mContext));
			tv_21.setText(R.string.info_heartrate);
			tv_22.setTextColor(mContext.getResources().getColor(R.color.black));
			tv_22.setText(r_mybprecord.getHeartRateResultString(mContext));
			break;
		case 15:
			setTitle(R.string.info_txt_bg,true,false);
			ll_1.setVisibility(View.VISIBLE);	
			ll_2.setVisibility(View.VISIBLE);	
			ll_3.setVisibility(View.GONE);
			MyPSARecord r_mypsarecord = new MyPSARecord();
			r_mypsarecord.setMyRecord(0L, str_data);
			// This branch colors the labels and the type name with the theme's normal data text
			// color, and uses the PSA record's own color only for the result in tv_22.
			tv_11.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mDataAreaTextColorNormal));
			tv_11.setText(R.string.info_test_type);
			tv_12.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mDataAreaTextColorNormal));
			tv_12.setText(mLocalUserDataService.getRecordTypeString(type));
			tv_21.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mDataAreaTextColorNormal));
			tv_21.setText(R.string.info_test_result);
			tv_22.setTextColor(mContext.getResources().getColor(r_mypsarecord.color));
			tv_22.setText(r_mypsarecord.psa_result_string);
			// Looks up test type "1"; only when that row exists is the image hidden and the panel
			// appended to ll_4, otherwise the image stays.
			View r_view = getViewOfTestType("1");
			if (null != r_view) {
				iv_41.setVisibility(View.GONE);
				ll_4.addView(r_view);
			}
			break;
		
		default:
			// Fallback for unknown types shows the type string and the unparsed data string under
			// literal labels.
			ll_1.setVisibility(View.VISIBLE);	
			ll_2.setVisibility(View.VISIBLE);	
			ll_3.setVisibility(View.GONE);
			tv_11.setText("type");
			tv_12.setTextColor(mContext.getResources().getColor(R.color.black));
			tv_12.setText(mLocalUserDataService.getRecordTypeString(type));
			tv_21.setText("data");
			tv_22.setTextColor(mContext.getResources().getColor(R.color.black));
			tv_22.setText(str_data);
			break;
		}
	}
	
	// returns null when the test type is not found in the database
	public View getViewOfTestType(String wecaretesttype_id) {
		
		// Inflated without a parent so the caller can add it to ll_4; with a null parent, the root
		// layout params from the XML are not applied.
		View r_view = getLayoutInflater().inflate(R.layout.wecaretesttype_display_frame, null);
		
		LinearLayout r_ll_1 = (LinearLayout ) r_view.findViewById(R.id.ll_1);
		
		LinearLayout r_ll_11 = (LinearLayout ) r_view.findViewById(R.id.ll_11);
		TextView r_tv_111 = (TextView) r_view.findViewById(R.id.tv_111);
		TextView r_tv_112 = (TextView) r_view.findViewById(R.id.tv_112);

		LinearLayout r_ll_12 = (LinearLayout ) r_view.findViewById(R.id.ll_12);
		TextView r_tv_121 = (TextView) r_view.findViewById(R.id.tv_121);
		TextView r_tv_122 = (TextView) r_view.findViewById(R.id.tv_122);
		
		ScrollView r_sv_13 = (ScrollView ) r_view.findViewById(R.id.sv_13);
		r_sv_13.setVerticalScrollBarEnabled(false);
		LinearLayout r_ll_13 = (LinearLayout ) r_view.findViewById(R.id.ll_13);
		TextView r_tv_131 = (TextView) r_view.findViewById(R.id.tv_131);
		
		LinearLayout r_ll_2 = (LinearLayout ) r_view.findViewById(R.id.ll_2);
		TextView r_tv_21 = (TextView) r_view.findViewById(R.id.tv_21);
		
		// Every container gets the current theme's data-area background and every text its normal
		// text color, so the panel matches the surrounding screen.
		r_ll_1.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mDataAreaBackground));

		r_ll_11.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mDataAreaBackground));
		r_ll_12.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mDataAreaBackground));
		r_sv_13.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mDataAreaBackground));
		r_ll_13.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mDataAreaBackground));
		
		r_tv_111.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mDataAreaTextColorNormal));
		r_tv_112.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mDataAreaTextColorNormal));
		r_tv_121.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mDataAreaTextColorNormal));
		r_tv_122.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mDataAreaTextColorNormal));
		r_tv_131.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mDataAreaTextColorNormal));
		r_tv_21.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelectorRound));
		r_tv_21.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
		
		// The id row and the bottom row are hidden unconditionally, so the panel shows only the
		// name and the field text.
		r_ll_11.setVisibility(View.GONE);
		r_ll_2.setVisibility(View.GONE);
		
		// A new helper is created on each call and reads the row for the given id.
		WeCareTestTypeDBHelper r_WeCareTestTypeDBHelper = new WeCareTestTypeDBHelper(mContext);
		WeCareTestTypeDB r_WeCareTestType = r_WeCareTestTypeDBHelper.readWeCareTestType(wecaretesttype_id);
		if (null != r_WeCareTestType) {
			r_tv_112.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			r_tv_112.setText(wecaretesttype_id);
			
			r_tv_122.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			// Heading combines the two name columns as "name_c (name_e)".
			r_tv_122.setText(r_WeCareTestType.wecaretesttype_name_c + " ("+r_WeCareTestType.wecaretesttype_name_e+")");
			// Four label/value pairs: each label sits on its own line above its value, pairs are
			// separated by a blank line, and the last value has no trailing newline.
			String str_testtype_fields = getResources().getString(R.string.info_testtype_field1)+"\n"
					+r_WeCareTestType.field1+"\n\n"
					
					+getResources().getString(R.string.info_testtype_field2)+"\n"
					+r_WeCareTestType.field2+"\n\n"
					
					+getResources().getString(R.string.info_testtype_field3)+"\n"
					+r_WeCareTestType.field3+"\n\n"
					
					+getResources().getString(R.string.info_testtype_field4)+"\n"
					+r_WeCareTestType.field4;					
			r_tv_131.setText(str_testtype_fields);
		} else {
			// Drops the already inflated view so the caller receives null and keeps showing the
			// image.
			r_view =null;
		}
	
		return r_view;	
	}
}
