/*
 * Hosts the blood glucose section: a four-page ViewPager for record entry, chart, table and
 * statistics, with a tab strip and either a date/time bar or a range filter bar. Start-up takes
 * the record date from the launching intent or the clock, derives a chart range and a
 * calendar-month table range, then lets saved preferences override the tab and chart range. Each
 * tab click, swipe, picker or filter choice updates the shared fields, calls refreshDisplay for
 * styling and labels and refreshData to requery both ranges. Because the adapter reports every
 * page as changed, the pager rebuilds its pages and instantiateItem copies the new fields into
 * each child. onPause saves the tab and chart range.
 */
package com.zalrelix.function.bloodglucose;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zalrelix.R;
import com.zalrelix.common.baseclass.WeCareBaseFragment;
import com.zalrelix.common.db.MyDailyRecordsDB;
import com.zalrelix.common.db.MyDailyRecordsDBHelper;
import com.zalrelix.common.util.MyTimeUtility;

import java.util.Calendar;
import java.util.Date;

public class BGMainFragment extends WeCareBaseFragment {
	
	/**
	 * Argument key under which newInstance stores the title; nothing in this class reads it back.
	 */
	private static String EXTRA_TITLE = "title";
	private static String TAG_BGMainFragment = "BGMainFragment";
	
	/**
	 * Index of the page being shown, kept equal to the pager position; it picks the tab styling in
	 * refreshDisplay and the dialog opened from the filter bar, and onPause saves it.
	 */
	public int iCurrentFragment;
	/**
	 * These indexes double as ViewPager positions, so getItem and instantiateItem must build and
	 * cast the same fragment type for each one; FRAGMENT_NUMBER is the page count that getCount
	 * returns.
	 */
	public final static int INDEX_RECORD = 0;
	public final static int INDEX_CHART = 1;
	public final static int INDEX_TABLE = 2;
	public final static int INDEX_STATISTICS = 3;
	public final static int FRAGMENT_NUMBER = 4;
	/**
	 * Date and time for the record page, with mm in 1..12; DatePickerDialog works in 0..11, so
	 * each picker call subtracts one and each callback adds it back.
	 */
	protected int yyyy;
	protected int mm;
	protected int dd;
	protected int hh;
	protected int minute;
	
	/**
	 * Chart range in epoch milliseconds (it is passed to new Date), inclusive at both ends; set in
	 * onStart, by the chart filter dialog, or from saved preferences.
	 */
	protected long r_ts_start;
	protected long r_ts_end;
	/**
	 * Table month and its bounds: r_ts_start2 is day 1 at 00:00:00 and r_ts_end2 the month's last
	 * day at 23:59:59.
	 */
	protected int mm2; //month = 1, 2, ... ,12
	protected int yyyy2;
	protected long r_ts_start2;
	protected long r_ts_end2;
	
	/**
	 * Records for the chart range, and in mMyDailyRecordsDB2 for the table month; refreshData
	 * replaces both arrays on every call and instantiateItem hands them to the child pages.
	 */
	protected MyDailyRecordsDB mMyDailyRecordsDB[];
	protected MyDailyRecordsDB mMyDailyRecordsDB2[];

	/**
	 * The chart filter dialog now on screen, kept so that a new dialog can dismiss the old one and
	 * the dialog's own listeners can close it.
	 */
	private AlertDialog mAlertDialog;
	private MyAdapter mMyAdapter = null;
	private MyDailyRecordsDBHelper mMyDailyRecordsDBHelper;
	
	private LinearLayout ll_record;
	private LinearLayout ll_chart;
	private LinearLayout ll_table;
	private LinearLayout ll_statistics;
	
	private TextView tv_record;
	private TextView tv_chart;
	private TextView tv_table;
	private TextView tv_statistics;
	
	private LinearLayout ll_datetime;
	private LinearLayout ll_filter;
	
	private TextView tv_date;
	private TextView tv_time;
	
	private TextView tv_date_from;
	private TextView tv_date_to;
	
	private ViewPager mViewPager;

	public static final BGMainFragment newInstance(String title)
    {
		BGMainFragment f = new BGMainFragment();
        // Only the title is stored; the capacity of 2 is just a sizing hint for the Bundle.
        Bundle bundle = new Bundle(2);
        bundle.putString(EXTRA_TITLE, title);
        f.setArguments(bundle);
      
        return f;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
        Log.d(TAG_BGMainFragment,"----onCreate");
   
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// Inflated without a parent; setContents looks the views up through the activity, not
    	// through this view, so they are found only once this layout is attached to the activity.
    	View myFragmentView = inflater.inflate(R.layout.bg_main_frame, null);
    	Log.d(TAG_BGMainFragment,"---onCreateView");
    	
    	return myFragmentView;
    }        
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG_BGMainFragment,"---onActivityCreated");
        
        mMyDailyRecordsDBHelper = new MyDailyRecordsDBHelper(context);
    		
    	// Zero marks "not set": everything is cleared first so that yyyy stays 0 when the intent
    	// carries no date, which selects the clock default below.
    	dd = 0;
    	mm = 0;
    	yyyy = 0;
    	minute = 0;
    	hh = 0;
    	r_ts_end = 0;
    	r_ts_start = 0;
    	mMyDailyRecordsDB = null;
    	mm2 = 0;
    	yyyy2 = 0;
    	r_ts_end2 = 0;
    	r_ts_start2 = 0;
    	mMyDailyRecordsDB2 = null;
    	    	
    	//from previous main page
    	Intent intent = getActivity().getIntent();
    	// Extras from the launching activity may choose the starting page and a record date and
    	// time; any missing key falls back to 0.
    	Bundle bundle = intent.getExtras();
    	if(bundle != null) {
			iCurrentFragment = bundle.getInt("iCurrentFragment", 0);
			yyyy = bundle.getInt("yyyy", 0);
			mm = bundle.getInt("mm", 0);
			dd = bundle.getInt("dd", 0);
			hh = bundle.getInt("hh", 0);
			minute = bundle.getInt("minute", 0);
    	}
		
    	//use current date as default if not defined
    	if(yyyy == 0) {
			// Only yyyy is tested, so the whole date and time come from the clock when no year was
			// passed; Calendar.MONTH runs 0..11, hence the +1.
			Calendar c = Calendar.getInstance();
			yyyy = c.get(Calendar.YEAR);
			mm = c.get(Calendar.MONTH) + 1;
			dd = c.get(Calendar.DATE);
			//HOUR_OF_DAY is already 0..23
			hh = c.get(Calendar.HOUR_OF_DAY);
			minute = c.get(Calendar.MINUTE);
    	}
    	
    	//for table, default = current month
    	yyyy2 = yyyy;
    	mm2 = mm;
    	    	
    	// The adapter is built once and kept; using the child fragment manager makes the four
    	// pages belong to this fragment.
    	if(mMyAdapter == null)
			mMyAdapter = new MyAdapter(getChildFragmentManager());
    }
    
    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG_BGMainFragment,"----onStart");
        
        //default: the 7 days up to the end of the selected day
        r_ts_end = MyTimeUtility.getTimestamp(yyyy, mm, dd, 12, 0, 0);
        // Noon of the selected day plus 12 hours lands on the following midnight; the start is 7
        // days earlier (604,800,000 ms, small enough for int arithmetic), and taking 1 ms off the
        // end makes the range stop at the last millisecond of the selected day.
        r_ts_end += 12*3600*1000;
        r_ts_start = r_ts_end - 7*24*3600*1000;
		r_ts_end = r_ts_end - 1;
		
		Calendar calendar = Calendar.getInstance();
		// This local dd shadows the field and holds the day count of the table month
		// yyyy2/mm2; the field dd is untouched.
		calendar.set(yyyy2, mm2 - 1, 1);
		// Day 1 of the table month was set first so getActualMaximum returns that month's length,
		// e.g. 29 for February 2024, used as the last day of the table range.
		int dd = calendar.getActualMaximum(Calendar.DATE);
		
		//for table
		r_ts_end2 = MyTimeUtility.getTimestamp(yyyy2, mm2, dd, 23, 59, 59);
		r_ts_start2 = MyTimeUtility.getTimestamp(yyyy2, mm2, 1, 0, 0, 0);
		
		//read last saved state
		String strValue = mLocalUserDataService.readStringKeyFromSavedContext(
				"BGMainFragment_iCurrentFragment");
    	// A saved tab overrides the one from the intent; an empty string means nothing has been
    	// saved yet.
    	if(strValue.isEmpty()) {
    		//keep the tab from the intent extras, record by default
    	} else {
    		iCurrentFragment = Integer.valueOf(strValue);
    	}
		
    	//last saved time period for charts display
        strValue = mLocalUserDataService.readStringKeyFromSavedContext(
				"BGMainFragment_date_from");
        // Saved chart bounds use the same pattern onPause writes and, when present, replace the
        // 7-day default computed above.
        if(!strValue.isEmpty()) {
        	r_ts_start = MyTimeUtility.stringToTimestamp(strValue, "yyyy-MM-dd HH:mm:ss");
        }
        strValue = mLocalUserDataService.readStringKeyFromSavedContext(
				"BGMainFragment_date_to");
        if(!strValue.isEmpty()) {
            r_ts_end = MyTimeUtility.stringToTimestamp(strValue, "yyyy-MM-dd HH:mm:ss");
        }
        
        // Order matters: refreshDisplay uses the views bound in setContents, refreshData needs the
        // helper and adapter from onActivityCreated, and initPager attaches the adapter and
        // selects iCurrentFragment only after the records are loaded.
        refreshDisplay(); //update tabs and date labels
        refreshData(); //query DB and notify the adapter
		initPager();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG_BGMainFragment,"----onResume");
    } 
    
    @Override
    public void onPause() {
    	Log.d(TAG_BGMainFragment,"----onPause");

    	super.onPause();
    	
    	// Only the tab and the chart range are persisted; the table range is rebuilt from the
    	// table month yyyy2/mm2 on each onStart().
    	mLocalUserDataService.updateStringKeyToSavedContext("BGMainFragment_iCurrentFragment", 
    			String.valueOf(iCurrentFragment));
    	
    	
    	String strValue;
    	//update user preference for charts time period
    	strValue = MyTimeUtility.timestampToString(r_ts_start, "yyyy-MM-dd HH:mm:ss");
    	mLocalUserDataService.updateStringKeyToSavedContext("BGMainFragment_date_from", strValue);
    	strValue = MyTimeUtility.timestampToString(r_ts_end, "yyyy-MM-dd HH:mm:ss");
    	mLocalUserDataService.updateStringKeyToSavedContext("BGMainFragment_date_to", strValue);
    	
    	Log.d(TAG_BGMainFragment,"----onPause");
	}

	@Override
    public void setContents(){
		Log.d(TAG_BGMainFragment,"----setContents");
    	super.setContents();
    	
    	// Every view is found through the activity, so these ids must be unique in the activity's
    	// layout; all later methods assume this binding has already run.
    	ll_record = (LinearLayout)getActivity().findViewById(R.id.ll_record);
    	ll_chart = (LinearLayout)getActivity().findViewById(R.id.ll_chart);
    	ll_table = (LinearLayout)getActivity().findViewById(R.id.ll_table);
    	ll_statistics = (LinearLayout)getActivity().findViewById(R.id.ll_statistics);
    	
    	tv_record = (TextView)getActivity().findViewById(R.id.tv_record);
    	tv_chart = (TextView)getActivity().findViewById(R.id.tv_chart);
    	tv_table = (TextView)getActivity().findViewById(R.id.tv_table);
    	tv_statistics = (TextView)getActivity().findViewById(R.id.tv_statistics);
    	
    	ll_datetime = (LinearLayout)getActivity().findViewById(R.id.ll_datetime);
    	ll_filter = (LinearLayout)getActivity().findViewById(R.id.ll_filter);
    	
    	tv_date = (TextView)getActivity().findViewById(R.id.tv_date);
		tv_time = (TextView)getActivity().findViewById(R.id.tv_time);
		
		tv_date_from = (TextView)getActivity().findViewById(R.id.tv_date_from);
        tv_date_to = (TextView)getActivity().findViewById(R.id.tv_date_to);
    	
    	mViewPager = (ViewPager)getActivity().findViewById(R.id.pager);
    }
    
    @Override
    public void setListeners(){
    	Log.d(TAG_BGMainFragment,"----setListeners");
    	super.setListeners();
    	
    	// Re-tapping the current tab does nothing. Otherwise the index is set before
    	// setCurrentItem, so the onPageSelected that follows sees an equal index and skips a
    	// second refresh.
    	ll_record.setOnClickListener(new OnClickListener() {
    		@Override
	        public void onClick(View v) {
    			if(iCurrentFragment != INDEX_RECORD) {
    				iCurrentFragment = INDEX_RECORD;
    				refreshDisplay(); //will display ll_datetime, hide ll_filter
    				refreshData(); //query DB and notify the adapter
    				mViewPager.setCurrentItem(iCurrentFragment);
    			}  			
    		}
    	});    	
		
		ll_chart.setOnClickListener(new OnClickListener() {
    		@Override
	        public void onClick(View v) {
    			if(iCurrentFragment != INDEX_CHART) {
    				iCurrentFragment = INDEX_CHART;
    				refreshDisplay(); //will display ll_filter, hide ll_datetime
    				refreshData();
    				mViewPager.setCurrentItem(iCurrentFragment);
    			}   			
    		}
    	});
		
		ll_table.setOnClickListener(new OnClickListener() {
    		@Override
	        public void onClick(View v) {
    			if(iCurrentFragment != INDEX_TABLE) {
    				iCurrentFragment = INDEX_TABLE;
    				refreshDisplay(); //will display ll_filter, hide ll_datetime
    				refreshData();
    				mViewPager.setCurrentItem(iCurrentFragment);
    			}   			
    		}
    	});
		
		ll_statistics.setOnClickListener(new OnClickListener() {
    		@Override
	        public void onClick(View v) {
    			if(iCurrentFragment != INDEX_STATISTICS){
    				iCurrentFragment = INDEX_STATISTICS;
    				refreshDisplay();
    				refreshData(); 
    				mViewPager.setCurrentItem(iCurrentFragment);
    			}    			
    		}
    	});
		
		// Only chart and table show the filter bar, each opening its own dialog; any other index
		// is ignored.
		ll_filter.setOnClickListener(new OnClickListener() {
    		@Override
	        public void onClick(View v) {
    			switch(iCurrentFragment){   					
    				case INDEX_CHART:
    					onClick_DisplayChart_Filter(v);
    					break;
    				case INDEX_TABLE:
    					onClick_DisplayTable_Filter(v);
    					break;
   					default:
   						break;
    			}
    		}
    	});
    	
    	// Changes only the record date; the chart range and table month stay as they are. The
    	// refresh makes the pager rebuild its pages, which is how the record page receives the new
    	// date through instantiateItem.
    	tv_date.setOnClickListener(new OnClickListener() {
    		@Override
	        public void onClick(View v) {		
    			DatePickerDialog.OnDateSetListener callback = new DatePickerDialog.OnDateSetListener() {
    				@Override
		            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		    			yyyy = year;
		    			mm = monthOfYear + 1;
		    			dd = dayOfMonth;
		    			
		    			refreshDisplay();
		    			refreshData();
		    		}
    			};
    			DatePickerDialog d = new DatePickerDialog(
    	        			context,
    	        			callback,
    	        			yyyy,
    	        			mm - 1,
    	        			dd);
    			d.show();
    		}
    	});
		
		// Opens in 24-hour mode at the current hh and minute; the chosen time reaches the record
		// page the same way as the date.
		tv_time.setOnClickListener(new OnClickListener() {
    		@Override
	        public void onClick(View v) {		
    			TimePickerDialog.OnTimeSetListener callback = new TimePickerDialog.OnTimeSetListener() {
    				@Override
		            public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {		    			
		    			hh = hourOfDay;
		    			minute = minuteOfHour;
		    			
		    			refreshDisplay();
		    			refreshData();
		    		}
    			};
    			TimePickerDialog t = new TimePickerDialog(
    	        			context,
    	        			callback,
    	        			hh,
    	        			minute,
    	        			true);
    			t.show();
    		}
    	});
    	
    	// Swipes reach ViewPagerListener, which keeps iCurrentFragment in step with the page
    	// shown.
    	mViewPager.setOnPageChangeListener(new ViewPagerListener()); //listener to ViewPager
    }
    
    /**
     * Setting the adapter makes the pager create its pages; setCurrentItem then shows the saved or
     * requested page.
     */
    private void initPager(){
    	Log.d(TAG_BGMainFragment,"----initPager");
    	mViewPager.setAdapter(mMyAdapter);
    	mViewPager.setCurrentItem(iCurrentFragment);
    }

    /**
     * Both ranges are queried on every call, whichever page is showing, with test id 1 for the
     * current user. The final notifyDataSetChanged, together with getItemPosition answering
     * POSITION_NONE, makes the pager re-instantiate its pages and push the new arrays into them.
     */
    public void refreshData(){
    	Log.d(TAG_BGMainFragment,"----refreshData, iCurrentFragment="+iCurrentFragment);
    	
    	//query DB to get table records
    	int testid = 1; //Blood Glucose
	    
    	//records selected in chart section
    	mMyDailyRecordsDB = mMyDailyRecordsDBHelper.readMyDailyRecords(
				mLocalUserDataService.mCurrentUser.getUserid(), testid, r_ts_start, r_ts_end);
    	
    	//records selected in table section
    	mMyDailyRecordsDB2 = mMyDailyRecordsDBHelper.readMyDailyRecords(
				mLocalUserDataService.mCurrentUser.getUserid(), testid, r_ts_start2, r_ts_end2);
    	
    	//notify view pager to update the fragments
    	mMyAdapter.notifyDataSetChanged();
    }
    
    /**
     * Gives the current tab a grey background and a bold label and resets the other three. The
     * record page shows the date/time bar, chart and table show the filter bar with their own
     * range, and statistics shows neither; an index outside 0..3 matches no case and changes
     * nothing.
     */
    public void refreshDisplay() {
    	Log.d(TAG_BGMainFragment,"----refreshDisplay, iCurrentFragment="+iCurrentFragment);
    	
    	switch (iCurrentFragment) {
    	case INDEX_RECORD:
    		
			ll_record.setBackground(getResources().getDrawable(R.drawable.item_highlighted_transparent_lightgrey));
			ll_chart.setBackground(getResources().getDrawable(R.drawable.drawable_item_normal));
    		ll_table.setBackground(getResources().getDrawable(R.drawable.drawable_item_normal));
			ll_statistics.setBackground(getResources().getDrawable(R.drawable.drawable_item_normal));
			
			tv_record.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    		tv_chart.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
    		tv_table.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
    		tv_statistics.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			
			ll_datetime.setVisibility(View.VISIBLE);
			ll_filter.setVisibility(View.GONE);
			
			tv_date.setText(MyTimeUtility.dateToString(yyyy, mm, dd));
			tv_time.setText(MyTimeUtility.hhmmToString(hh, minute));
			
			break;
			
		case INDEX_CHART:
			
			ll_record.setBackground(getResources().getDrawable(R.drawable.drawable_item_normal));
			ll_chart.setBackground(getResources().getDrawable(R.drawable.item_highlighted_transparent_lightgrey));
    		ll_table.setBackground(getResources().getDrawable(R.drawable.drawable_item_normal));
			ll_statistics.setBackground(getResources().getDrawable(R.drawable.drawable_item_normal));

			tv_record.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
    		tv_chart.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    		tv_table.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
    		tv_statistics.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			
			ll_datetime.setVisibility(View.GONE);
			ll_filter.setVisibility(View.VISIBLE);
			
			tv_date_from.setText(MyTimeUtility.timestampToString(r_ts_start));
			tv_date_to.setText(MyTimeUtility.timestampToString(r_ts_end));
			
			break;
			
		case INDEX_TABLE:
			
			ll_record.setBackground(getResources().getDrawable(R.drawable.drawable_item_normal));
			ll_chart.setBackground(getResources().getDrawable(R.drawable.drawable_item_normal));
    		ll_table.setBackground(getResources().getDrawable(R.drawable.item_highlighted_transparent_lightgrey));
			ll_statistics.setBackground(getResources().getDrawable(R.drawable.drawable_item_normal));
			
			tv_record.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
    		tv_chart.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
    		tv_table.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    		tv_statistics.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			
			ll_datetime.setVisibility(View.GONE);
			ll_filter.setVisibility(View.VISIBLE);
			
			// The table labels show the month bounds, not the chart range.
			tv_date_from.setText(MyTimeUtility.timestampToString(r_ts_start2));
			tv_date_to.setText(MyTimeUtility.timestampToString(r_ts_end2));
			
			break;
			
		case INDEX_STATISTICS:
			
			ll_record.setBackground(getResources().getDrawable(R.drawable.drawable_item_normal));
			ll_chart.setBackground(getResources().getDrawable(R.drawable.drawable_item_normal));
    		ll_table.setBackground(getResources().getDrawable(R.drawable.drawable_item_normal));
			ll_statistics.setBackground(getResources().getDrawable(R.drawable.item_highlighted_transparent_lightgrey));

			tv_record.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
    		tv_chart.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
    		tv_table.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
    		tv_statistics.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    		
			ll_datetime.setVisibility(View.GONE);
			ll_filter.setVisibility(View.GONE);

			break;
    	}
    	
    	return;
    }
    
	/**
	 * The two date fields start from the current chart range. Picking a date only changes a label,
	 * and the confirm button is what applies the range; each quick filter instead applies its
	 * range at once and closes the dialog.
	 */
	public void onClick_DisplayChart_Filter(View view) {
		
		// Dismissing any earlier dialog keeps a single one open, so mAlertDialog always names the
		// visible dialog.
		if(mAlertDialog != null) {
			mAlertDialog.dismiss(); 
			mAlertDialog = null;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		LayoutInflater inflater = getActivity().getLayoutInflater();

		// Inflate and set the layout for the dialog
		// Pass null as the parent view because its going in the dialog layout
		View layout = inflater.inflate(R.layout.dialog_timefilter, null);
		
		final LinearLayout ll_filter_today = (LinearLayout) layout.findViewById(R.id.ll_filter_today);
		final LinearLayout ll_filter_7day = (LinearLayout) layout.findViewById(R.id.ll_filter_7day);
		final LinearLayout ll_filter_30day = (LinearLayout) layout.findViewById(R.id.ll_filter_30day);
		
		final LinearLayout ll_date_start = (LinearLayout) layout.findViewById(R.id.ll_date_start);
		final LinearLayout ll_date_end = (LinearLayout) layout.findViewById(R.id.ll_date_end);
		final TextView tv_date_start = (TextView) layout.findViewById(R.id.tv_date_start);
		final TextView tv_date_end = (TextView) layout.findViewById(R.id.tv_date_end);
		
		String str_date_end = MyTimeUtility.timestampToString(r_ts_end);
		tv_date_end.setText(str_date_end);
		
		String str_date_start = MyTimeUtility.timestampToString(r_ts_start);
		tv_date_start.setText(str_date_start);
		
		builder.setTitle(R.string.info_txt_timeperiod);
		builder.setView(layout);			
		
		// The start label gets 00:00:00 and the end label 23:59:59 appended before parsing, so the
		// range covers whole days from the start date through the end date.
		builder.setPositiveButton(R.string.info_confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				mAlertDialog.dismiss();
				
				String tmp_str_start = tv_date_start.getText().toString();
			    String tmp_str_end = tv_date_end.getText().toString();
			    
			    r_ts_end = MyTimeUtility.stringToTimestamp(tmp_str_end + " 23:59:59",
						"yyyy-MM-dd HH:mm:ss");
		    	r_ts_start = MyTimeUtility.stringToTimestamp(tmp_str_start + " 00:00:00",
						"yyyy-MM-dd HH:mm:ss");
				
				refreshDisplay();
				refreshData();
				
				mMyAdapter.notifyDataSetChanged();
			}
		});
		

		// set today, last 7 days, last 30 days filter
		ll_filter_today.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The quick filters also move the record date yyyy/mm/dd to today, leaving hh and
				// minute as they were.
				Calendar c = Calendar.getInstance();
				yyyy = c.get(Calendar.YEAR);
				mm = c.get(Calendar.MONTH) + 1;
				dd = c.get(Calendar.DAY_OF_MONTH);
				
				//use 12:00am as the start of everyday for charts
				//a full day range for the current day
				r_ts_end = MyTimeUtility.getTimestamp(yyyy, mm, dd, 12, 0, 0);
				r_ts_end += 12*3600*1000;
				// The end is tonight's midnight and the start 24 hours earlier, so the range is
				// the current day; unlike onStart, the end is not reduced by 1 ms.
				r_ts_start = r_ts_end - 24*3600*1000;
				
				// mAlertDialog is assigned by builder.show() at the end of this method; these
				// listeners run only while that dialog is showing, so the field is set by then.
				mAlertDialog.dismiss(); // close the time period dialog
				
				refreshDisplay(); //display re-generated date/time labels
				refreshData();
				
				mMyAdapter.notifyDataSetChanged(); // update content for all yyyy,mm,dd
			}
		});
		
		ll_filter_7day.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				yyyy = c.get(Calendar.YEAR);
				mm = c.get(Calendar.MONTH) + 1;
				dd = c.get(Calendar.DAY_OF_MONTH);
				
				//use 12:00am as the start of everyday for charts
				r_ts_end = MyTimeUtility.getTimestamp(yyyy, mm, dd, 12, 0, 0);
				r_ts_end += 12*3600*1000;
				r_ts_start = r_ts_end - 7*24*3600*1000;
				
				mAlertDialog.dismiss(); // close the time period dialog
				
				refreshDisplay(); //display re-generated date/time labels
				refreshData();
				
				mMyAdapter.notifyDataSetChanged(); // update content for all yyyy,mm,dd
			}
		});
		
		ll_filter_30day.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				yyyy = c.get(Calendar.YEAR);
				mm = c.get(Calendar.MONTH) + 1;
				dd = c.get(Calendar.DAY_OF_MONTH);
				
				//use 12:00am as the start of everyday for charts
				r_ts_end = MyTimeUtility.getTimestamp(yyyy, mm, dd, 12, 0, 0);
				r_ts_end += 12*3600*1000;
				// 30L forces long arithmetic: 30 days is 2,592,000,000 ms, above the int maximum
				// of 2,147,483,647, whereas the 7-day product of 604,800,000 fits in an int.
				r_ts_start = r_ts_end - 30L*24*3600*1000;
				
				mAlertDialog.dismiss(); // close the time period dialog
				
				refreshDisplay(); //display re-generated date/time labels
				refreshData();
				
				mMyAdapter.notifyDataSetChanged(); // update content for all yyyy,mm,dd
			}
		});
		
		ll_date_start.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				OnDateSetListener callback =  new DatePickerDialog.OnDateSetListener() {
					@Override
		            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// The label is built as year-month-day without zero padding, e.g.
						// 2024-3-5; the confirm button later parses this text with a time of day
						// appended.
						String str_date = year+"-"+(monthOfYear+1)+"-"+dayOfMonth;
						tv_date_start.setText(str_date);
	        		}
				};
				
				// read currently saved / selected start date
				Date r_date_start = new Date(r_ts_start);
				// The start picker opens at the current range start, converted from milliseconds
				// through a Calendar.
				Calendar cal2 = Calendar.getInstance();
				cal2.setTime(r_date_start);
				int yy_start = cal2.get(Calendar.YEAR);
				int mm_start = cal2.get(Calendar.MONTH) + 1;
				int dd_start = cal2.get(Calendar.DATE);
	        	
				DatePickerDialog d = new DatePickerDialog(
		        			context,
		        			callback,
		        			yy_start,
		        			mm_start - 1,
		        			dd_start);
	        	
	        	d.show();
			}
		});

		ll_date_end.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				OnDateSetListener callback =  new DatePickerDialog.OnDateSetListener() {
					@Override
		            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						String str_date = year+"-"+(monthOfYear+1)+"-"+dayOfMonth;
						tv_date_end.setText(str_date);
	        		}
				};
				
				// default to today
				Calendar cal = Calendar.getInstance();
				// The end picker opens at today rather than at the current range end.
				int yy_end = cal.get(Calendar.YEAR);
				int mm_end = cal.get(Calendar.MONTH) + 1;
				int dd_end = cal.get(Calendar.DATE);
				
				DatePickerDialog d = new DatePickerDialog(
		        			context,
		        			callback,
		        			yy_end,
		        			mm_end - 1,
		        			dd_end);
	        	
	        	d.show();
			}
		});
		
		// builder.show() both creates and shows the dialog, so its window exists and its
		// attributes can be changed only from here on.
		mAlertDialog = builder.show();
		
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

		final WindowManager.LayoutParams params = mAlertDialog.getWindow().getAttributes();
	    // The dialog itself stays fully opaque while the activity behind it is dimmed by a
	    // quarter.
	    params.alpha = 1.0f;
	    params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
	    params.dimAmount = 0.25f;
	    mAlertDialog.getWindow().setAttributes(params);
	}
	
	/**
	 * A date picker doubles as a month picker: it opens at day 1 of the table month, and
	 * MyMonthPickerDialog uses only the year and month chosen.
	 */
	public void onClick_DisplayTable_Filter(View view) {
		DatePickerDialog datePickerDialog = new DatePickerDialog(
        			context,
        			new MyMonthPickerDialog(), 
        			yyyy2, mm2 - 1, 1
        			);
		datePickerDialog.show();
	}
    
    public int getCurrentFragment(){
    	return iCurrentFragment;
    }
    
    /**
     * Logs the key and reports every key release as handled.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event){
    	Log.d(TAG_BGMainFragment,"----onKeyUp, keyCode="+keyCode);
    	
		return true;
    }
	
	/**
	 * getItem builds a page only the first time; after that FragmentPagerAdapter reattaches the
	 * fragment it finds by tag, so instantiateItem, not getItem's arguments, is what keeps the
	 * pages current.
	 */
	class MyAdapter extends FragmentPagerAdapter {
		/**
		 * The page whose menu and user-visible hint are currently switched on.
		 */
		private Fragment mCurrentPrimaryItem = null;
		
        public MyAdapter(FragmentManager fm) {
            super(fm);
        }
        
        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
        	//ignore null observers
            if (observer != null) {
                super.unregisterDataSetObserver(observer);
            }
        }
        
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            Log.d(TAG_BGMainFragment,"----setPrimaryItem, position="+position);
            super.setPrimaryItem(container, position, object);
            
            // The hint and menu move from the previous page to the new one only when the primary
            // page changes, so repeated calls for the same page leave them alone.
            Fragment fragment = (Fragment)object;
            if (fragment != mCurrentPrimaryItem) {
                if (mCurrentPrimaryItem != null) {
                    mCurrentPrimaryItem.setMenuVisibility(false);
                    mCurrentPrimaryItem.setUserVisibleHint(false);
                }
                if (fragment != null) {
                    fragment.setMenuVisibility(true);
                    fragment.setUserVisibleHint(true);
                }
                mCurrentPrimaryItem = fragment;
            }
        }
        
        @Override
        public Fragment getItem(int position) {
    		
    		Log.d(TAG_BGMainFragment,"----getItem, position="+position); 
    		
    		// The arguments carry only the record date and time; the chart and table data arrive
    		// through instantiateItem.
    		Bundle args = new Bundle();
    		args.putInt("yyyy", yyyy);
    		args.putInt("mm", mm);
    		args.putInt("dd", dd);
    		args.putInt("hh", hh);
    		args.putInt("minute", minute);
    		
    		// Any position outside 0..3 yields null; getCount keeps the pager's positions inside
    		// that range.
    		return (position == INDEX_RECORD) 
    				? BGInputRecordFragment.newInstance(args)
    				: (position == INDEX_CHART) 
	    				? BGDisplayChartFragment.newInstance(args)
	    				: (position == INDEX_TABLE) 
		    				? BGDisplayTableFragment.newInstance(args)
		    				: (position == INDEX_STATISTICS) 
		    					? BGDisplayStatisticsFragment.newInstance(args)
		    					: null;
        }
        
        //position = 0, 1, 2, ..., FRAGMENT_NUMBER-1
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
        	Log.d(TAG_BGMainFragment,"----instantiateItem, position="+position);
        	
        	// The fragment from super may be an existing one or a fresh one from getItem; either
        	// way the fields below are copied on every call, so each rebuild after
        	// notifyDataSetChanged delivers the latest values.
        	Fragment item = (Fragment)super.instantiateItem(container, position);
        	      	
        	//same type of fragment as getItem()
        	if(position == INDEX_RECORD) {
        		// Each cast relies on getItem having built this exact type for this position.
        		BGInputRecordFragment f = (BGInputRecordFragment)item;
        		f.yyyy = yyyy;
        		f.mm = mm;
        		f.dd = dd;
        		f.hh = hh;
        		f.minute = minute;
        	}
        	if(position == INDEX_CHART) {
        		BGDisplayChartFragment f = (BGDisplayChartFragment)item;
        		f.r_ts_end = r_ts_end;
        		f.r_ts_start = r_ts_start;
        		f.mMyDailyRecordsDB = mMyDailyRecordsDB;
        	}
        	if(position == INDEX_TABLE) {
        		BGDisplayTableFragment f = (BGDisplayTableFragment)item;
        		// The table page gets the table month yyyy2/mm2, not the record date.
        		f.yyyy = yyyy2;
        		f.mm = mm2;
        		f.r_ts_end = r_ts_end2;
        		f.r_ts_start = r_ts_start2;
        		f.mMyDailyRecordsDB = mMyDailyRecordsDB2;
        	}
        	if(position == INDEX_STATISTICS) {
        		// Only the cast runs here; the statistics page receives nothing from this adapter.
        		BGDisplayStatisticsFragment f = (BGDisplayStatisticsFragment)item;
        		//nothing passed
        	}
        	
            return item;
        }
        
        @Override
        public int getCount() {
        	Log.d(TAG_BGMainFragment,"----getCount(), FRAGMENT_NUMBER="+FRAGMENT_NUMBER);
            return FRAGMENT_NUMBER;
        }
        
        @Override
        public int getItemPosition(Object object) 
        { 
        	// Answering POSITION_NONE for every page tells the pager all pages changed, so each
        	// notifyDataSetChanged destroys and re-instantiates them, and that is what carries
        	// fresh data through instantiateItem.
        	int ret = POSITION_NONE;
        	Log.d(TAG_BGMainFragment,"----getItemPosition(), ret="+ret);
            return ret;
        } 
        
        @Override 
        public void destroyItem(ViewGroup container, int position, Object object) 
        { 
        	Log.d(TAG_BGMainFragment,"----destroyItem, position="+position);
            // FragmentPagerAdapter detaches the fragment rather than removing it, so
            // instantiateItem can find and reattach it later.
            super.destroyItem(container, position, object); 
        }
	}
	
	/**
	 * The day chosen is ignored. For April 2023 the month has 30 days, so the table range becomes
	 * 2023-04-01 00:00:00 through 2023-04-30 23:59:59, shown in the labels when the table page is
	 * current.
	 */
	public class MyMonthPickerDialog implements OnDateSetListener {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			
			yyyy2 = year;
			mm2 = monthOfYear+1;
			
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.YEAR, yyyy2); 
			calendar.set(Calendar.MONTH, mm2 - 1); // Month 0..11
			// Setting the day to 1 keeps a current day such as the 31st from spilling a 30-day
			// month into the next when the fields are recomputed, so the length comes from the
			// chosen month.
			calendar.set(Calendar.DATE, 1);
			
			// This local dd holds the month length; the record date field dd is not touched.
			int dd = calendar.getActualMaximum(Calendar.DATE);
			
			r_ts_end2 = MyTimeUtility.getTimestamp(yyyy2, mm2, dd, 23, 59, 59);
			r_ts_start2 = MyTimeUtility.getTimestamp(yyyy2, mm2, 1, 0, 0, 0);
			
			refreshDisplay();
			refreshData();
		}
	}
	
	public class ViewPagerListener implements ViewPager.OnPageChangeListener {
		
		@Override 
		public void onPageScrollStateChanged(int arg0) 
		{ 
			Log.d(TAG_BGMainFragment,"----onPageScrolled, arg0="+arg0);
			return;
		} 

		@Override 
		public void onPageScrolled(int arg0, float arg1, int arg2) 
		{
			Log.d(TAG_BGMainFragment,"----onPageScrolled, arg1="+arg1+", arg2="+arg2);
			return;
		} 

		@Override
		public void onPageSelected(int index){
			// After a swipe the index differs, so the tabs and data refresh and setCurrentItem
			// targets the page already shown; after a tab click the index already matches and
			// nothing repeats.
			Log.d(TAG_BGMainFragment,"----onPageSelected, index="+index);
		    
			if(iCurrentFragment != index) {
				iCurrentFragment = index;
				refreshDisplay(); //update tabs and date labels
    			refreshData(); //query DB and notify the adapter
    			mViewPager.setCurrentItem(iCurrentFragment);
			}
		} 
	}
	
	/**
	 * Returns the pager bound in setContents; it is null before that runs.
	 */
	public ViewPager getViewPager(){
		return mViewPager;
	}
    
}
