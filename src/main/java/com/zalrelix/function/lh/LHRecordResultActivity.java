/*
 * Shows one LH record passed in through the launching intent, and on back hands the same values
 * back to the caller as an OK result. setContents reads the extras into the fields and fills the
 * date and time views. A MyLHRecord turns the raw result string into display text and a colour
 * resource.
 */
package com.zalrelix.function.lh;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.zalrelix.R;
import com.zalrelix.common.baseclass.WeCareBaseActivity;
import com.zalrelix.common.dataclass.MyLHRecord;

public class LHRecordResultActivity extends WeCareBaseActivity {
	private static String TAG_LHRecordResultActivity = "LHRecordResultActivity";

	/** 日期 */
	private TextView	tv_date;
	/** 时间 */
	private TextView	tv_time;
	/** 测尿结果 */
	private TextView	tv_result;

	/** 记录标识 */
	private int			r_id;
	/** 日期 */
	private String		str_date;
	/** 时间 */
	private String		str_time;
	/** 测量结果 */
	private String		str_result;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lh_recordresult_frame);
		Log.d(TAG_LHRecordResultActivity, "-----onCreate");
	}

	protected void onStart() {
		super.onStart();
		Log.d(TAG_LHRecordResultActivity, "-----onStart");

		setTitle(R.string.bp_txt_result, true, true);
	}

	@Override
	public void onBackPressed() {
		// Reuses the incoming intent, so the caller gets back the same id, date, time and result
		// keys it sent, under RESULT_OK.
		Intent iIntent = getIntent();
		iIntent.putExtra("_id", r_id);
		iIntent.putExtra("tv_date", str_date);
		iIntent.putExtra("tv_time", str_time);
		iIntent.putExtra("tv_result", str_result);

		setResult(RESULT_OK, iIntent);
		finish();
	}

	@Override
	public void setContents() {
		super.setContents();
		
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_result = (TextView) findViewById(R.id.tv_result);
		
		Bundle mBundle = getIntent().getExtras(); 
		r_id = mBundle.getInt("_id");
		str_date = mBundle.getString("tv_date");
		str_time = mBundle.getString("tv_time");
		str_result = mBundle.getString("tv_result");
		tv_date.setText(str_date);
		tv_time.setText(str_time);
		
		// The record is built with id 0 only to derive color, a colour resource id, and
		// lh_result_string from str_result; r_id is not passed to it.
		MyLHRecord r_lhrecord = new MyLHRecord();
		r_lhrecord.setMyRecord(0, str_result);
		tv_result.setTextColor(getResources().getColor(r_lhrecord.color));
		tv_result.setText(r_lhrecord.lh_result_string);
	}

	@Override
	public void setListeners() {
		super.setListeners();
	}


}
