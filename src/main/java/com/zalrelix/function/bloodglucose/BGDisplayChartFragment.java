/*
 * Shows a chart of the current user's blood glucose records over a date range held in r_ts_start
 * and r_ts_end, in milliseconds. onStart sets the range from a date in the activity's intent, or
 * from today, then lets range strings saved by onPause replace it. A filter dialog resets the
 * range from a preset or from two picked dates. Every change to the range runs refreshDisplay,
 * refreshData and refreshChart in that order, because refreshChart draws the array that
 * refreshData has just loaded.
 */
package com.zalrelix.function.bloodglucose;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrelix.R;
import com.zalrelix.common.baseclass.WeCareBaseFragment;
import com.zalrelix.common.chart.BGChart;
import com.zalrelix.common.dataclass.MyBGRecord;
import com.zalrelix.common.db.MyDailyRecordsDB;
import com.zalrelix.common.db.MyDailyRecordsDBHelper;
import com.zalrelix.common.util.MyTimeUtility;

import java.util.Calendar;
import java.util.Date;

import org.achartengine.GraphicalView;

public class BGDisplayChartFragment  extends WeCareBaseFragment{
	/**
	 * Log tag for the lifecycle and refresh traces.
	 */
	private static String TAG_BGDisplay_ChartFragment = "BGDisplay_ChartFragment";

	private LinearLayout ll_chart_filter;
	private TextView tv_chart_date_from;
	private TextView tv_chart_date_to;
	private LinearLayout ll_bg_chart;
	/**
	 * times
	 */
	protected int yyyy;
	/**
	 * Month is held 1-based (1 to 12) as Calendar.MONTH + 1, and a yyyy of 0 means no date was
	 * given.
	 */
	protected int mm;
	protected int dd;
	
	/**
	 * range
	 */
	public long r_ts_start = 0;
	/**
	 * Inclusive end of the range, set 1 ms before a midnight; refreshChart treats 0 in either
	 * bound as an unset range.
	 */
	public long r_ts_end = 0;
	
	private MyDailyRecordsDBHelper mMyDailyRecordsDBHelper;
	/**
	 * Records for the current range, replaced on each refreshData call and null until the first
	 * one.
	 */
	public MyDailyRecordsDB[] mMyDailyRecordsDB = null;
	
	/**
	 * Filter dialog now open; its listeners dismiss it through this field.
	 */
	private AlertDialog mAlertDialog;
	
	private GraphicalView gv_bg_chart;
	
	/**
	 * The bundle is only attached as arguments; onStart reads its date from the activity's intent,
	 * not from these.
	 */
	public static final BGDisplayChartFragment newInstance(Bundle args) {
		Log.d(TAG_BGDisplay_ChartFragment,"----newInstance");
		BGDisplayChartFragment f = new BGDisplayChartFragment();
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.bg_displaychart_frame, null);
		Log.d(TAG_BGDisplay_ChartFragment,"----onCreateView");
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG_BGDisplay_ChartFragment,"----onActivityCreated");
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d(TAG_BGDisplay_ChartFragment,"----onStart");
		Intent data = getActivity().getIntent();
		Bundle bundle = data.getExtras();
		if(bundle != null){
			yyyy = bundle.getInt("yyyy", 0);
			mm = bundle.getInt("mm", 0);
			dd = bundle.getInt("dd", 0);
		}
		// A zero year means the extras were missing or held no year, so today's date is used
		// instead.
		if(yyyy == 0){
			Calendar c = Calendar.getInstance();
			yyyy = c.get(Calendar.YEAR);
			mm = c.get(Calendar.MONTH) + 1;
			dd = c.get(Calendar.DATE);
		}
		// Adding 43200000 ms (12 h) to 12:00:00 of day D gives 00:00 of D+1. Subtracting 604800000
		// ms (7 days) gives 00:00 of D-6, so the default range covers the seven days D-6 through
		// D.
		r_ts_end = MyTimeUtility.getTimestamp(yyyy,mm,dd,12,0,0) + 43200000;
		r_ts_start = r_ts_end - 604800000;
		r_ts_end = r_ts_end - 1; // -1ms to get today's data
		
		// A non-empty saved bound from an earlier onPause replaces the computed one, so the last
		// chosen range outlives the fragment being stopped.
		String str = mLocalUserDataService.readStringKeyFromSavedContext("BGDisplayChartFragment_date_from");
		if(!str.isEmpty()){
			r_ts_start = MyTimeUtility.stringToTimestamp(str,"yyyy-MM-dd HH:mm:ss");
		}
		str = mLocalUserDataService.readStringKeyFromSavedContext("BGDisplayChartFragment_date_to");
		if(!str.isEmpty()){
			r_ts_end = MyTimeUtility.stringToTimestamp(str,"yyyy-MM-dd HH:mm:ss");
		}
		// A new helper is built on every onStart; refreshData needs it before its first call.
		mMyDailyRecordsDBHelper = new MyDailyRecordsDBHelper(context);
		
		// refreshDisplay and refreshChart use the views found in setContents, so that must have
		// run before onStart reaches here.
		refreshDisplay();
		refreshData();
		refreshChart();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saves both bounds in the same "yyyy-MM-dd HH:mm:ss" pattern that onStart parses them
		// with.
		mLocalUserDataService.updateStringKeyToSavedContext("BGDisplayChartFragment_date_from", 
				MyTimeUtility.timestampToString(r_ts_start,"yyyy-MM-dd HH:mm:ss"));
		mLocalUserDataService.updateStringKeyToSavedContext("BGDisplayChartFragment_date_to", 
				MyTimeUtility.timestampToString(r_ts_end,"yyyy-MM-dd HH:mm:ss"));
	}
	
	/**
	 * Views are looked up in the whole activity hierarchy, not in the fragment's own view;
	 * refreshDisplay, refreshChart and setListeners rely on these fields.
	 */
	public void setContents(){
		super.setContents();
		//findviews
		ll_chart_filter = (LinearLayout)getActivity().findViewById(R.id.ll_chart_filter);
		tv_chart_date_from = (TextView)getActivity().findViewById(R.id.tv_chart_date_from);
		tv_chart_date_to = (TextView)getActivity().findViewById(R.id.tv_chart_date_to);
		ll_bg_chart = (LinearLayout)getActivity().findViewById(R.id.ll_bg_chart);
	}
	/**
	 * A tap on the filter bar opens the time-filter dialog.
	 */
	public void setListeners() {
		super.setListeners();
		ll_chart_filter.setOnClickListener(new LinearLayout.OnClickListener() {
			public void onClick(View v) {
				onClick_DisplayChart_Filter(v);
			}

		});
	}
	public void refreshChart(){
		Log.d(TAG_BGDisplay_ChartFragment,"----refreshChart");
		// With no records or an unset range, the chart drawn earlier is cleared and the method
		// returns.
		if(mMyDailyRecordsDB == null || mMyDailyRecordsDB.length == 0 || r_ts_start == 0 || r_ts_end== 0){
			ll_bg_chart.removeAllViews();
			return;
		}
		// Each database row becomes one MyBGRecord with its timestamp, time period and data
		// string, at the same index as the row.
		MyBGRecord[] r_records = new MyBGRecord[mMyDailyRecordsDB.length];
		for(int i=0; i<mMyDailyRecordsDB.length; i++){
			r_records[i] = new MyBGRecord();
			String r_data = mMyDailyRecordsDB[i].getData();
			r_records[i].setMyRecord(mMyDailyRecordsDB[i].getTs(),mMyDailyRecordsDB[i].getTimePeriod(),r_data);
		}
		// The range bounds set the span of the chart, and its background colour comes from the
		// current theme.
		gv_bg_chart = new BGChart().CreateView(context, r_ts_start, r_ts_end,
				r_records,
				getResources().getColor(mLocalUserDataService.mWeCareTheme.mChartBackground),
				true,true);
		// Old views are removed before the new chart is added, so only one chart is ever shown.
		ll_bg_chart.removeAllViews();
		ll_bg_chart.addView(gv_bg_chart);
		ll_bg_chart.invalidate();
	}
	
	public void onClick_DisplayChart_Filter(View view){
		// A dialog still open is closed first, so mAlertDialog always refers to the one built
		// below.
		if (mAlertDialog != null) {
			mAlertDialog.dismiss();
			mAlertDialog = null;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		/**
		 * Prepare content;
		 */
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View layout = inflater.inflate(R.layout.dialog_timefilter, null);
		
		LinearLayout ll_filter_today = (LinearLayout)layout.findViewById(R.id.ll_filter_today);
		LinearLayout ll_filter_7day = (LinearLayout)layout.findViewById(R.id.ll_filter_7day);
		LinearLayout ll_filter_30day = (LinearLayout)layout.findViewById(R.id.ll_filter_30day);
		
		LinearLayout ll_date_start = (LinearLayout)layout.findViewById(R.id.ll_date_start);
		LinearLayout ll_date_end = (LinearLayout)layout.findViewById(R.id.ll_date_end);
		final TextView tv_date_start = (TextView)layout.findViewById(R.id.tv_date_start);
		final TextView tv_date_end = (TextView)layout.findViewById(R.id.tv_date_end);
		
		ll_filter_today.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));	
		ll_filter_7day.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));
		ll_filter_30day.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));
		ll_date_start.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));	
		ll_date_end.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));
		
		// Both date fields start out showing the current range; the date pickers below overwrite
		// them.
		String str_date_end = MyTimeUtility.timestampToString(r_ts_end);
		tv_date_end.setText(str_date_end);
		String str_date_start = MyTimeUtility.timestampToString(r_ts_start);
		tv_date_start.setText(str_date_start);
		
		/**
		 * Set content and create
		 */
		builder.setTitle(R.string.info_txt_timeperiod);
		builder.setView(layout);
		// Confirm reads whatever the two date fields hold now, so dates picked but not confirmed
		// are dropped. mAlertDialog is set by builder.show() before any button can be pressed.
		builder.setPositiveButton(R.string.info_confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				mAlertDialog.dismiss();
				String tmp_str_start = tv_date_start.getText().toString();
				String tmp_str_end = tv_date_end.getText().toString();
				// The end date is parsed at 23:59:59 plus one second, and the 1 ms trim below moves
				// it to 23:59:59.999. The start is parsed at 00:00:00 of its date.
				r_ts_end = MyTimeUtility.stringToTimestamp(tmp_str_end + " 23:59:59","yyyy-MM-dd HH:mm:ss") + 1000;
				r_ts_start = MyTimeUtility.stringToTimestamp(tmp_str_start + " 00:00:00","yyyy-MM-dd HH:mm:ss");
				r_ts_end = r_ts_end - 1; // to avoid get 1 more day's data
				refreshDisplay();
				refreshData();
				refreshChart();
			}
		});
		

		// 86400000 ms is one day, so "today" runs from today's 00:00 to 23:59:59.999.
		ll_filter_today.setOnClickListener(new LinearLayout.OnClickListener() {
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				yyyy = c.get(Calendar.YEAR);
				mm = c.get(Calendar.MONTH) + 1;
				dd = c.get(Calendar.DATE);
				r_ts_end = MyTimeUtility.getTimestamp(yyyy,mm,dd,12,0,0) + 43200000;
				r_ts_start = r_ts_end - 86400000;
				r_ts_end = r_ts_end - 1; // to avoid get 1 more day's data
				mAlertDialog.dismiss();
				refreshDisplay();
				refreshData();
				refreshChart();
			}

		});
		
		// Same end as the today preset, with the start 604800000 ms (7 days) back.
		ll_filter_7day.setOnClickListener(new LinearLayout.OnClickListener() {
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				yyyy = c.get(Calendar.YEAR);
				mm = c.get(Calendar.MONTH) + 1;
				dd = c.get(Calendar.DATE);
				r_ts_end = MyTimeUtility.getTimestamp(yyyy,mm,dd,12,0,0) + 43200000;
				r_ts_start = r_ts_end - 604800000;
				r_ts_end = r_ts_end - 1; // to avoid get 1 more day's data
				mAlertDialog.dismiss();
				refreshDisplay();
				refreshData();
				refreshChart();
			}

		});
		
		// 2592000000 ms is 30 days. It exceeds the int maximum of 2147483647, so the literal needs
		// its L suffix.
		ll_filter_30day.setOnClickListener(new LinearLayout.OnClickListener() {
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				yyyy = c.get(Calendar.YEAR);
				mm = c.get(Calendar.MONTH) + 1;
				dd = c.get(Calendar.DATE);
				r_ts_end = MyTimeUtility.getTimestamp(yyyy,mm,dd,12,0,0) + 43200000;
				r_ts_start = r_ts_end - 2592000000L;
				r_ts_end = r_ts_end - 1; // to avoid get 1 more day's data
				mAlertDialog.dismiss();
				refreshDisplay();
				refreshData();
				refreshChart();
			}

		});
		
		// The start picker opens on the date of the current r_ts_start.
		ll_date_start.setOnClickListener(new LinearLayout.OnClickListener() {
			public void onClick(View v) {
				DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// DatePicker months are 0-based, hence the +1. Month and day are not
						// zero-padded, so May 3 is written as "-5-3".
						String str_date = String.valueOf(year) + "-" + (monthOfYear+1) + "-" + dayOfMonth;
						tv_date_start.setText(str_date);
					}
				};
				Date r_date_start = new Date(r_ts_start);
				Calendar cal2 = Calendar.getInstance();
				cal2.setTime(r_date_start);
				int yy_start = cal2.get(Calendar.YEAR);
				int mm_start = cal2.get(Calendar.MONTH) + 1;
				int dd_start = cal2.get(Calendar.DATE);
				DatePickerDialog datePickerDialog = new DatePickerDialog(context,
						onDateSetListener, yy_start, mm_start - 1,dd_start);
				datePickerDialog.show();
			}

		});
		
		// Unlike the start picker, the end picker always opens on today's date, not on r_ts_end.
		ll_date_end.setOnClickListener(new LinearLayout.OnClickListener() {
			public void onClick(View v) {
				DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						String str_date = String.valueOf(year) + "-" + (monthOfYear+1) + "-" + dayOfMonth;
						tv_date_end.setText(str_date);
					}
				};
				Calendar cal = Calendar.getInstance();
				int yy_end = cal.get(Calendar.YEAR);
				int mm_end = cal.get(Calendar.MONTH) + 1;
				int dd_end = cal.get(Calendar.DATE);
				DatePickerDialog datePickerDialog = new DatePickerDialog(context,
						onDateSetListener, yy_end, mm_end - 1,dd_end);
				datePickerDialog.show();
			}

		});
			

		// Window attributes can only be changed once show() has created the window. The flags are
		// replaced by FLAG_DIM_BEHIND alone, and the content behind is dimmed by a quarter.
		mAlertDialog = builder.show();
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		WindowManager.LayoutParams params = mAlertDialog.getWindow()
				.getAttributes();
		params.alpha = 1.0f;
		params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		params.dimAmount = 0.25f;
		mAlertDialog.getWindow().setAttributes(params);
	}
	
	/**
	 * Reapplies the theme's selector and text colour, then shows both bounds with the
	 * single-argument timestampToString format.
	 */
	public void refreshDisplay(){
		ll_chart_filter.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));
		tv_chart_date_from.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
		tv_chart_date_from.setText(MyTimeUtility.timestampToString(r_ts_start));
		tv_chart_date_to.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
		tv_chart_date_to.setText(MyTimeUtility.timestampToString(r_ts_end));
	
	}
	
	/**
	 * Loads the current user's records between the two bounds into mMyDailyRecordsDB, which
	 * refreshChart then draws.
	 */
	public void refreshData(){
		mMyDailyRecordsDB = mMyDailyRecordsDBHelper.readMyDailyRecords(
												mLocalUserDataService.mCurrentUser.getUserid(),
												1,r_ts_start,r_ts_end);
	}
}
