/*
 * Shows two charts, built by BPChart and HBChart, for the current user's daily records in a time
 * range, and lets the user pick that range in a dialog. The range lives in r_ts_start and r_ts_end
 * as inclusive millisecond bounds. onStart and each dialog action set them, then run
 * refreshDisplay, refreshData and refreshChart in that order: the chart reads the rows that
 * refreshData has just loaded into mMyDailyRecordsDB. onPause saves the range as text, and the
 * next onStart restores it, so a chosen range outlasts the default one.
 */
package com.zalrelix.function.bloodpressure;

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
import com.zalrelix.common.chart.BPChart;
import com.zalrelix.common.chart.HBChart;
import com.zalrelix.common.dataclass.MyBPRecord;
import com.zalrelix.common.db.MyDailyRecordsDB;
import com.zalrelix.common.db.MyDailyRecordsDBHelper;
import com.zalrelix.common.util.MyTimeUtility;

import java.util.Calendar;
import java.util.Date;

import org.achartengine.GraphicalView;

public class BPDisplayChartFragment extends WeCareBaseFragment {

	private static String TAG_BPDisplay_ChartFragment="BPDisplay_ChartFragment";
	/**
	 * Rows loaded by the last refreshData call, or null before the first load; refreshChart
	 * converts them into chart records.
	 */
	public MyDailyRecordsDB mMyDailyRecordsDB[] = null;
	private GraphicalView gv_bp_chart;
	private GraphicalView gv_hb_chart;
	private LinearLayout ll_bp_chart;
	private LinearLayout ll_hb_chart;
	private AlertDialog mAlertDialog;
	
	/**
	 * Inclusive range bounds in milliseconds; refreshChart treats a value of 0 as not set and
	 * clears the charts.
	 */
	public long r_ts_start =0 ;
	public long r_ts_end =0;
	
	/**
	 * Selected day with a 1-based month, taken from the intent extras or from today's date.
	 */
	protected int yyyy;
	protected int mm;
	protected int dd;	
	
	private LinearLayout ll_chart_filter;
	private TextView tv_chart_date_from ;
	private TextView tv_chart_date_to;
	private MyDailyRecordsDBHelper mMyDailyRecordsDBHelper;

	public BPDisplayChartFragment() {  
		Log.d(TAG_BPDisplay_ChartFragment,"----BPDisplay_ChartFragment()");
	}

	public final static BPDisplayChartFragment newInstance(Bundle args) {
		Log.d(TAG_BPDisplay_ChartFragment,"----newInstance");
		BPDisplayChartFragment f = new BPDisplayChartFragment();
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.bp_displaychart_frame, null);
		Log.d(TAG_BPDisplay_ChartFragment,"----onCreateView");
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG_BPDisplay_ChartFragment,"----onActivityCreated");
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d(TAG_BPDisplay_ChartFragment,"----onStart");

		// Extras named yyyy, mm and dd choose the day; a missing year (0) falls back to today
		// below.
		Intent data = getActivity().getIntent();
		Bundle bundle = data.getExtras();
		if (bundle != null) {
			yyyy = bundle.getInt("yyyy", 0);
			mm = bundle.getInt("mm", 0);
			dd = bundle.getInt("dd", 0);
		}
		
		if (yyyy == 0) {
			Calendar calendar = Calendar.getInstance();
		    yyyy = calendar.get(Calendar.YEAR);
		    mm = calendar.get(Calendar.MONTH) + 1;
			dd = calendar.get(Calendar.DATE) ;
		}
		
		// default period: the 7 days ending at the end of the selected day
		r_ts_end =MyTimeUtility.getTimestamp(yyyy, mm, dd, 12, 0, 0) + 3600000*12;
		r_ts_start =r_ts_end - 3600000*24*7;
		r_ts_end--;

		// A range saved by onPause overrides the default; an empty string means nothing was saved.
		String tmp_r_ts_start = mLocalUserDataService.readStringKeyFromSavedContext("BPDisplayChartFragment_date_from");
		if( !tmp_r_ts_start.isEmpty()){
			r_ts_start =MyTimeUtility.stringToTimestamp(tmp_r_ts_start,"yyyy-MM-dd HH:mm:ss");
		}
		String tmp_r_ts_end= mLocalUserDataService.readStringKeyFromSavedContext("BPDisplayChartFragment_date_to");
		if( !tmp_r_ts_end.isEmpty()){
			r_ts_end =MyTimeUtility.stringToTimestamp(tmp_r_ts_end,"yyyy-MM-dd HH:mm:ss");
		}
		
		// The helper must exist before refreshData, which reads through it.
		mMyDailyRecordsDBHelper= new MyDailyRecordsDBHelper(context);
		
		refreshDisplay( );
		refreshData();
		refreshChart( );
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG_BPDisplay_ChartFragment,"----onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stored in the same "yyyy-MM-dd HH:mm:ss" pattern that onStart parses, so the exact
		// bounds round-trip.
		mLocalUserDataService.updateStringKeyToSavedContext("BPDisplayChartFragment_date_from", 
				MyTimeUtility.timestampToString(r_ts_start, "yyyy-MM-dd HH:mm:ss")  ); 
		mLocalUserDataService.updateStringKeyToSavedContext("BPDisplayChartFragment_date_to", 
				MyTimeUtility.timestampToString(r_ts_end, "yyyy-MM-dd HH:mm:ss")  ); 
	}

	@Override
	public void onDestroy() {
		// Dismisses any filter dialog still open before the fragment goes away.
		if (mAlertDialog != null) {
			mAlertDialog.dismiss();
			mAlertDialog = null;
		}
		super.onDestroy();
	}

	@Override
	public void setContents() {	 		
		Log.d(TAG_BPDisplay_ChartFragment,"----setContents");
		super.setContents();

		ll_chart_filter = (LinearLayout)getActivity().findViewById(R.id.ll_chart_filter);
		tv_chart_date_from = (TextView)getActivity().findViewById(R.id.tv_chart_date_from);
		tv_chart_date_to = (TextView) getActivity().findViewById(R.id.tv_chart_date_to);
		ll_bp_chart = (LinearLayout)getActivity().findViewById(R.id.ll_bp_chart);
		ll_hb_chart = (LinearLayout)getActivity().findViewById(R.id.ll_hb_chart);
	}

	@Override
	public void setListeners() { 
		super.setListeners();

		ll_chart_filter.setOnClickListener( new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				onDateTimeFilter( v );
			}
		}
		);
	}

	/**
	 * Builds and shows the range dialog, with three presets (today, 7 days, 30 days) and two date
	 * fields that are applied on confirm. Any earlier dialog is dismissed first, so at most one is
	 * tracked in mAlertDialog.
	 */
	public void onDateTimeFilter (View  view ){
		if( mAlertDialog != null ){
			mAlertDialog.dismiss();
			mAlertDialog =null;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);  

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View layout = inflater.inflate(R.layout.dialog_timefilter, null);

		LinearLayout ll_filter_today = (LinearLayout)layout.findViewById(R.id.ll_filter_today);
		LinearLayout ll_filter_7day = (LinearLayout)layout.findViewById(R.id.ll_filter_7day);
		LinearLayout ll_filter_30day = (LinearLayout)layout.findViewById(R.id.ll_filter_30day);
		LinearLayout ll_date_start = (LinearLayout)layout.findViewById(R.id.ll_date_start);
		LinearLayout ll_date_end = (LinearLayout)layout.findViewById(R.id.ll_date_end);
		final TextView tv_date_start = (TextView)layout.findViewById(R.id.tv_date_start);
		final TextView tv_date_end = (TextView)layout.findViewById(R.id.tv_date_end);

		ll_filter_today.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector )  );
		ll_filter_7day.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector )  );
		ll_filter_30day.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector )  );
		ll_date_start.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector )  );
		ll_date_end.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector )  );

		// Both fields start from the current range, shown in timestampToString's default format.
		String str_date_end = MyTimeUtility.timestampToString( r_ts_end ); 
		tv_date_end.setText(str_date_end);
		String str_date_start = MyTimeUtility.timestampToString( r_ts_start ); 
		tv_date_start.setText(str_date_start);

		builder.setTitle(R.string.info_txt_timeperiod);

		builder.setView(layout);
		builder.setPositiveButton( R.string.info_confirm, new DialogInterface.OnClickListener() {  
			@Override
			public void onClick(DialogInterface dialog, int which) { 				
				// mAlertDialog is assigned only when the dialog is shown below, and these
				// listeners can only fire after that, so it is set here.
				mAlertDialog.dismiss();
				String tmp_str_start = tv_date_start.getText().toString(); 
				String tmp_str_end = tv_date_end.getText().toString(); 
				// The end date gets 23:59:59, then 1000 ms moves it to the next midnight, and the
				// decrement leaves 23:59:59.999 of the end day. The start date gets 00:00:00, so
				// both chosen days are fully included.
				r_ts_end=MyTimeUtility.stringToTimestamp(tmp_str_end+" 23:59:59", "yyyy-MM-dd HH:mm:ss") + 1000;
				r_ts_start=MyTimeUtility.stringToTimestamp(tmp_str_start+" 00:00:00", "yyyy-MM-dd HH:mm:ss");	
				r_ts_end--;
				
				refreshDisplay( );
				refreshData();
				refreshChart( );
			}

		} );	


		ll_filter_today.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// Each preset resets the selected day to today and ends the range at today's last
				// millisecond, overwriting any range restored in onStart.
				Calendar c = Calendar.getInstance();
				yyyy= c.get(Calendar.YEAR);
				mm= c.get(Calendar.MONTH) + 1;
				dd= c.get(Calendar.DATE) ;
				r_ts_end =MyTimeUtility.getTimestamp(yyyy, mm, dd, 12, 0, 0) + 3600000*12;
				// One day of 86,400,000 ms back from the next midnight is the start of today.
				r_ts_start =r_ts_end - 3600000*24;
				r_ts_end--;

				mAlertDialog.dismiss();
				refreshDisplay( );
				refreshData();
				refreshChart( );
			}
		}
		); 

		ll_filter_7day.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				yyyy= c.get(Calendar.YEAR);
				mm= c.get(Calendar.MONTH) + 1;
				dd= c.get(Calendar.DATE) ;
				r_ts_end =MyTimeUtility.getTimestamp(yyyy, mm, dd, 12, 0, 0) + 3600000*12;
				r_ts_start =r_ts_end - 3600000*24*7;
				r_ts_end--;

				mAlertDialog.dismiss();
				refreshDisplay( );
				refreshData();
				refreshChart( );
			}
		}
		); 

		ll_filter_30day.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
			    yyyy= c.get(Calendar.YEAR);
			    mm= c.get(Calendar.MONTH) + 1;
				dd= c.get(Calendar.DATE) ; 
				
				r_ts_end =MyTimeUtility.getTimestamp( yyyy, mm, dd, 12, 00, 00 ) + 3600000*12;
				// The long literal is needed here: 3,600,000 × 24 × 30 is 2,592,000,000, which is
				// above the int maximum. The 1- and 7-day products still fit in an int.
				r_ts_start =r_ts_end - 3600000L*24*30;
				r_ts_end--;
				
				mAlertDialog.dismiss();
				refreshDisplay( );
				refreshData();
				refreshChart( );
			}

		}
		); 

		ll_date_start.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// Only rewrites the start field; the range itself changes when the dialog is
				// confirmed.
				DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						 
						// The picker's month is 0-based, hence the +1; month and day are written
						// without zero padding.
						String str_date= new StringBuilder().append(year).append("-") . append(monthOfYear+1).append("-").append(dayOfMonth).toString();
						tv_date_start.setText(str_date);
					}
				};

				// The picker opens at the current start bound's date, and its month is converted
				// back to 0-based.
				Date r_date_start = new Date(r_ts_start );
				Calendar cal2 =Calendar.getInstance();
				cal2.setTime( r_date_start);
				int yy_start = cal2.get(Calendar.YEAR);		
				int mm_start = cal2.get(Calendar.MONTH)+1;
				int dd_start = cal2.get(Calendar.DAY_OF_MONTH) ;
				DatePickerDialog datePickerDialog = new DatePickerDialog(context, onDateSetListener, yy_start, (mm_start-1), dd_start); 
				datePickerDialog.show();
			}
		}
		); 

		ll_date_end.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						String str_date= new StringBuilder().append(year).append("-") . append(monthOfYear+1).append("-").append(dayOfMonth).toString();
						tv_date_end.setText(str_date);
					}
				};

				// Unlike the start picker, this one opens at today's date rather than at the
				// current end bound.
				Calendar cal = Calendar.getInstance();
				int yy_end = cal.get(Calendar.YEAR);		
				int mm_end = cal.get(Calendar.MONTH)+1;
				int dd_end = cal.get(Calendar.DAY_OF_MONTH) ;
				DatePickerDialog datePickerDialog = new DatePickerDialog(context, onDateSetListener, yy_end, (mm_end-1), dd_end); 
				datePickerDialog.show();
			}
		}
		); 

		// Shown after every listener is attached; tapping outside the dialog cancels it without
		// changing the range.
		mAlertDialog = builder.show();
		mAlertDialog.setCanceledOnTouchOutside(true);

		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		WindowManager.LayoutParams params = mAlertDialog.getWindow().getAttributes();
		// Keeps the dialog fully opaque and dims the screen behind it to a quarter.
		params.alpha = 1f;
		params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		params.dimAmount = 0.25f;

		mAlertDialog.getWindow().setAttributes(params);
	} 

	public void refreshChart( ){
		Log.d(TAG_BPDisplay_ChartFragment,"----refreshChart");
		
		// With no records or an unset range this clears the layouts and returns, so no earlier
		// charts stay on screen.
		if( mMyDailyRecordsDB == null || mMyDailyRecordsDB.length ==0 || r_ts_start == 0 || r_ts_end == 0 ){
			ll_bp_chart.removeAllViews();
			ll_hb_chart.removeAllViews();
			return ;
		}
		
		// Each database row becomes one record, built from its timestamp and its data string; both
		// charts then draw the same array over the same range.
		MyBPRecord []r_records = new MyBPRecord[ mMyDailyRecordsDB.length ];
		for(int i=0;i< mMyDailyRecordsDB.length;i++){
			r_records[i]=new MyBPRecord();
			String r_data= mMyDailyRecordsDB[i].getData();
			r_records[i].setMyRecord( mMyDailyRecordsDB[i].getTs(), r_data );
		}

		BPChart mBPChart = new BPChart();
		// The chart background comes from the current theme; the two trailing true flags are
		// passed to both charts alike.
		gv_bp_chart = mBPChart.CreateView( context, r_ts_start, r_ts_end, r_records, getResources().getColor( 
				(mLocalUserDataService.mWeCareTheme.mChartBackground)  ), true , true );			

		HBChart mHBChart = new HBChart();
		gv_hb_chart = mHBChart.CreateView( context, r_ts_start, r_ts_end, r_records, getResources().getColor( 
				(mLocalUserDataService.mWeCareTheme.mChartBackground)  ), true , true  );			

		// The old chart views are removed first, so each refresh leaves exactly one chart in each
		// layout.
		ll_bp_chart.removeAllViews();
		ll_hb_chart.removeAllViews();
		ll_bp_chart.addView(gv_bp_chart);
		ll_bp_chart.invalidate();
		
		ll_hb_chart.addView(gv_hb_chart);
		ll_hb_chart.invalidate();
	}

	
	public void refreshDisplay( ){
		// Reapplies the theme's selector and text colour, then shows both bounds in
		// timestampToString's default format.
		ll_chart_filter.setBackground(getResources().getDrawable(						
				mLocalUserDataService.mWeCareTheme.mSelector)  );
		
		tv_chart_date_from.setTextColor(context.getResources().getColor(  mLocalUserDataService.mWeCareTheme.mTextColorNormal) );	 
		tv_chart_date_from.setText(MyTimeUtility.timestampToString(r_ts_start));
		
		tv_chart_date_to.setTextColor(context.getResources().getColor( mLocalUserDataService.mWeCareTheme.mTextColorNormal) );	 
		tv_chart_date_to.setText(MyTimeUtility.timestampToString(r_ts_end ));		
	}
	
	public void refreshData( ){

		// Records are read for the current user and the current range only.
		int my_user_id = mLocalUserDataService.mCurrentUser.getUserid();

		int r_limit = 5;
		// Replaces the previous rows; a limit of 5 is passed along with the range, and
		// refreshChart draws whatever this returns.
		mMyDailyRecordsDB = mMyDailyRecordsDBHelper.readMyDailyRecords( my_user_id,   r_limit, r_ts_start, r_ts_end  );	

	}
	 
}
