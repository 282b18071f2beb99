/*
 * Hosts a three-page pager (record input, chart, table) and keeps the date, time and time range
 * those pages read. onActivityCreated loads this user's menstruation periods and sets the date and
 * time from the launching intent, or from the clock when none are given. onStart builds a time
 * range from the newest period, or a seven-day window when there are none, then lets saved keys
 * override the page index and range before it reads records for that range and attaches the
 * adapter. onPause writes the page index and range back under the same keys, so the next onStart
 * restores them. Tab clicks, swipes, the pickers and the period dialog change the fields and then
 * call refreshDisplay, refreshData and notifyDataSetChanged; because the adapter always reports
 * POSITION_NONE, the pages are rebuilt and instantiateItem pushes the current fields into them.
 */
package com.zalrelix.function.lh;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.zalrelix.R;
import com.zalrelix.common.baseclass.WeCareBaseFragment;
import com.zalrelix.common.dataclass.MyMenstruationRecord;
import com.zalrelix.common.db.MyDailyRecordsDB;
import com.zalrelix.common.db.MyDailyRecordsDBHelper;
import com.zalrelix.common.util.MyTimeUtility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class LHMainFragment extends WeCareBaseFragment {
	private final static String EXTRA_TITLE = "title";
	private final static String TAG_LHMainFragment = "LHMainFragment";
	
	// UI elements
	private MyAdapter mMyAdapter; 
	private LinearLayout ll_record,ll_chart,ll_table,ll_datetime,ll_filter;
	private TextView tv_record,tv_chart,tv_table,tv_date,tv_time,tv_date_from,tv_date_to;
	private ViewPager mViewPager;
	
	/**
	 * Date and time shown on the record page: mm holds months 1-12, because Calendar months are
	 * converted by adding 1 on the way in and subtracting 1 for the date picker; yyyy == 0 means
	 * no date was supplied yet.
	 */
	protected int mm, yyyy, dd, hh, minute;
	/**
	 * Millisecond bounds of the range read for the chart and table pages; both ends are inclusive,
	 * which is why each end is computed with the "minus 1 ms" adjustment.
	 */
	protected long r_ts_start, r_ts_end;
	private MyDailyRecordsDBHelper mMyDailyRecordDBHelper; 
	/**
	 * Periods sorted newest start date first; mCurrentMyMenstruationRecord indexes this array, and
	 * the filter dialog lists the periods in the same order.
	 */
	private MyMenstruationRecord[] mMyMenstruationRecords; 
	private ArrayList<MyMenstruationRecord> mArrayList;	
	/**
	 * Result of the last refreshData call; instantiateItem hands this same array reference to the
	 * chart and table pages.
	 */
	protected MyDailyRecordsDB[] mMyDailyRecordsDB;
	
	/**
	 * Page positions in the pager; the same numbers select the highlighted tab in refreshDisplay
	 * and the fragment built in getItem.
	 */
	public static final int FRAGMENT_NUMBER=3;
	public static final int INDEX_RECORD=0;
	public static final int INDEX_CHART=1;
	public static final int INDEX_TABLE=2;
	private int iCurrentFragment; // current fragment index
	private int mCurrentMyMenstruationRecord; // menstruation period record

	/**
	 * The title goes into the arguments under EXTRA_TITLE; nothing in this class reads it back.
	 */
	public static final LHMainFragment newInstance(String title) {
		LHMainFragment f = new LHMainFragment();
		Bundle bdl = new Bundle(2);
		bdl.putString(EXTRA_TITLE, title);
		f.setArguments(bdl);
		return f;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {	
        super.onCreate(savedInstanceState);
        Log.d(TAG_LHMainFragment, "----onCreate");
    }
    
	@Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.lh_main_frame, null);
		Log.d(TAG_LHMainFragment, "---onCreateView");
		return view;
	} 

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {	
    	super.onActivityCreated(savedInstanceState);
		Log.d(TAG_LHMainFragment, "----onCreate");

        // daily record DB helper
		mMyDailyRecordDBHelper = new MyDailyRecordsDBHelper(context);
		
		// load menstruation records
		mCurrentMyMenstruationRecord = 0;
		refreshMenstruationRecords();
		// Clears the date, time and range so that only the intent extras or today's clock fill
		// them below.
		dd=0; mm=0; yyyy=0; minute=0; hh=0; r_ts_end=0; r_ts_start=0;
		mMyDailyRecordsDB=null;
	       // get arguments
		Intent data= getActivity().getIntent();
		// Missing extras fall back to 0. onStart later overwrites iCurrentFragment with the saved
		// page or 0, so the value read here does not outlast onStart.
		Bundle bundle=data.getExtras();
     	if(bundle!=null){
     		iCurrentFragment =bundle.getInt("iCurrentFragment",0);
     		yyyy=bundle.getInt("yyyy",0);
     		mm=bundle.getInt("mm",0);
     		dd=bundle.getInt("dd",0);
     		hh=bundle.getInt("hh",0);
     		minute=bundle.getInt("minute",0);
     	}	
     	// set date/time=today when entering
     	if (yyyy==0){
     		Calendar calendar = Calendar.getInstance();
			yyyy= calendar.get(Calendar.YEAR);
			mm=calendar.get(Calendar.MONTH)+1;
		    dd=calendar.get(Calendar.DATE);
		    // HOUR_OF_DAY is already 0-23
		    hh=calendar.get(Calendar.HOUR_OF_DAY);
		    minute=calendar.get(Calendar.MINUTE);
     	}
 		// The adapter is created only once per fragment instance and reused if onActivityCreated
 		// runs again.
 		if(mMyAdapter==null)
			mMyAdapter=new MyAdapter(getChildFragmentManager());
     }
 
	 @Override
	 public void onStart() {	
		 super.onStart();		 
		 Log.d(TAG_LHMainFragment, "----onStart");
		 
		// With no periods, the range ends 12 h minus 1 ms after the chosen day's timestamp T and
		// spans exactly 604,800,000 ms: end = T + 43,199,999, start = end − 604,800,000 + 1 = T −
		// 561,600,000, i.e. 6.5 days before T.
		if (mMyMenstruationRecords.length==0){
			r_ts_end = MyTimeUtility.getTimestamp(yyyy, mm, dd);
			r_ts_end  += 43200000L - 1; // half a day later, minus 1 ms
			r_ts_start = r_ts_end - 604800000L + 1; // 7 days before the end
		}else{
			// Widens the selected period by half a day on each side: for start date S and end date
			// E the range is [S − 43,200,000, E + 43,199,999]. Index 0 is the newest period,
			// because refreshMenstruationRecords sorts and resets the index.
			r_ts_start =  MyTimeUtility.stringToTimestamp(mMyMenstruationRecords[mCurrentMyMenstruationRecord].getStartdate(),"yyyy-MM-dd");
			r_ts_start -= 43200000L; // half a day earlier
			r_ts_end = MyTimeUtility.stringToTimestamp(mMyMenstruationRecords[mCurrentMyMenstruationRecord].getEnddate(),"yyyy-MM-dd");
			r_ts_end  += 43200000L - 1; // half a day later, minus 1 ms
		}
			
		String readString;
	 	// An empty string means the key was never saved, so the record page (0) is used.
	 	readString =mLocalUserDataService.readStringKeyFromSavedContext("LHMainFragment_iCurrentFragment");
		if(readString.isEmpty())
			iCurrentFragment =0;
		else
			iCurrentFragment = Integer.valueOf(readString);
		 
 		// Saved bounds replace the range computed above. They use the same pattern that onPause
 		// writes, which has no milliseconds, so sub-second parts of the bounds are not kept.
 		readString =mLocalUserDataService.readStringKeyFromSavedContext("LHMainFragment_date_from");
		if(!readString.isEmpty())
			r_ts_start = MyTimeUtility.stringToTimestamp(readString,"yyyy-MM-dd HH:mm:ss");

		readString =mLocalUserDataService.readStringKeyFromSavedContext("LHMainFragment_date_to");
		if(!readString.isEmpty())
			r_ts_end = MyTimeUtility.stringToTimestamp(readString,"yyyy-MM-dd HH:mm:ss");

		 // refreshDisplay needs the views looked up in setContents. refreshData runs before
		 // initPager so that pages created by setAdapter receive records for the current range.
		 refreshDisplay();
		 refreshData(); // read data from DB
		 initPager();

	 }
	 
	 @Override
	 public void onResume() {
		 super.onResume();	
		 Log.d(TAG_LHMainFragment, "----onResume");
	 }
	 
	@Override
	 public void onPause() {
		super.onPause();
		// Persists the page and range so that onStart can restore them after the fragment is
		// paused and started again.
		mLocalUserDataService.updateStringKeyToSavedContext("LHMainFragment_iCurrentFragment", String.valueOf(iCurrentFragment));
    	mLocalUserDataService.updateStringKeyToSavedContext("LHMainFragment_date_from", MyTimeUtility.timestampToString(r_ts_start,"yyyy-MM-dd HH:mm:ss"));
    	mLocalUserDataService.updateStringKeyToSavedContext("LHMainFragment_date_to", MyTimeUtility.timestampToString(r_ts_end,"yyyy-MM-dd HH:mm:ss"));
		 Log.d(TAG_LHMainFragment, "----onPause");
	}
	
	@Override
	public void onStop() {  
		super.onStop();
		Log.d(TAG_LHMainFragment, "----onStop");
	}

	@Override
    public void onDestroy() {
	   super.onDestroy();
	   Log.d(TAG_LHMainFragment, "-----onDestroy");
	}

	//set all contents
	@Override
	public void setContents() {
		super.setContents();
		Log.d(TAG_LHMainFragment, "----setContents");
		
		// init views
		ll_record = (LinearLayout)getActivity().findViewById(R.id.ll_record);
		ll_chart = (LinearLayout)getActivity().findViewById(R.id.ll_chart);
		ll_table= (LinearLayout)getActivity().findViewById(R.id.ll_table);
		tv_record = (TextView)getActivity().findViewById(R.id.tv_record);
		tv_chart= (TextView)getActivity().findViewById(R.id.tv_chart);
		tv_table= (TextView)getActivity().findViewById(R.id.tv_table);
		ll_datetime= (LinearLayout)getActivity().findViewById(R.id.ll_datetime);
		ll_filter= (LinearLayout)getActivity().findViewById(R.id.ll_filter);
		tv_date= (TextView)getActivity().findViewById(R.id.tv_date);
		tv_time= (TextView)getActivity().findViewById(R.id.tv_time);
		tv_date_from= (TextView)getActivity().findViewById(R.id.tv_date_from);
		tv_date_to= (TextView)getActivity().findViewById(R.id.tv_date_to);
		mViewPager = (ViewPager) getActivity().findViewById(R.id.pager);
	}

	@Override
	public void setListeners() {
		super.setListeners();
		Log.d(TAG_LHMainFragment, "----setListeners");

		ll_record.setOnTouchListener(new View.OnTouchListener(){
         	@Override
         	public boolean onTouch(View v, MotionEvent event){
         		// Moves focus to the tab and hides the soft keyboard left open by input fields.
         		// Returning false lets the click listener below still handle the tap.
         		ll_record.setFocusable(true);  
            	ll_record.setFocusableInTouchMode(true);
           		ll_record.requestFocus();
              	InputMethodManager imm=(InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
      			imm.hideSoftInputFromWindow(ll_record.getWindowToken(), 0);
      			
      			return false;
			}
		});
		
		ll_record.setOnClickListener(new View.OnClickListener(){
		    public void onClick(View v){
				// Acts only on a real page change. The record page does not need refreshData,
				// since it shows only the date and time.
				if(iCurrentFragment!=0){
					iCurrentFragment =0;
					refreshDisplay();
					mViewPager.setCurrentItem(iCurrentFragment);
				}
			}
		});
		
		ll_chart.setOnClickListener(new View.OnClickListener(){
		    public void onClick(View v){
				if(iCurrentFragment!=1){
					iCurrentFragment =1;
					refreshDisplay();
					// Chart and table pages show records for the range, so they are re-read before
					// the pages are rebuilt by notifyDataSetChanged.
					refreshData();
					mMyAdapter.notifyDataSetChanged();
					mViewPager.setCurrentItem(iCurrentFragment);
				}
			}
		});
		
		ll_table.setOnClickListener(new View.OnClickListener(){
		    public void onClick(View v){
				if(iCurrentFragment!=2){
					iCurrentFragment =2;
					refreshDisplay();
					refreshData();
					mMyAdapter.notifyDataSetChanged();
					mViewPager.setCurrentItem(iCurrentFragment);
				}
			}
		});
		
		ll_filter.setOnClickListener(new View.OnClickListener(){
		    public void onClick(View v){
		    	// Lets the user pick a stored period as the range for the chart and table.
		    	onDateTimeFilter(v);
			}
		});
		
		tv_date.setOnClickListener(new View.OnClickListener(){
		    public void onClick(View v){
			    // DatePickerDialog takes a 0-based month, so the stored 1-12 month is reduced by
			    // 1.
			    DatePickerDialog datePickerDialog = new DatePickerDialog(context,
					new MyDatePickerDialog(),yyyy,mm-1,dd);
			    datePickerDialog.show();
			}
		});
		
		tv_time.setOnClickListener(new View.OnClickListener(){
		    public void onClick(View v){
		    	TimePickerDialog timePickerDialog = new TimePickerDialog(context,
					new MyTimePickerDialog(),hh,minute,true);
		    	timePickerDialog.show();
			}
		});
		
		mViewPager.setOnPageChangeListener(new ViewPagerListener());
	}
	
	//init mPager
	private void initPager() {
		Log.d(TAG_LHMainFragment, "----initPager");
		// setAdapter can instantiate pages at once, so the date, time, range and records must be
		// set before this call.
		mViewPager.setAdapter(mMyAdapter);//may call Adaptar's instantiateItem
		mViewPager.setCurrentItem(iCurrentFragment);
	}

	//update adapter data
	public void refreshData() {
		Log.d(TAG_LHMainFragment, "----refreshData, iCurrentFragment="+iCurrentFragment);
		// Reads records of type 8 for the current user with timestamps in [r_ts_start, r_ts_end];
		// the pages get the result only when they are next instantiated.
		mMyDailyRecordsDB = mMyDailyRecordDBHelper.readMyDailyRecords(
				mLocalUserDataService.mCurrentUser.getUserid(),
				8,r_ts_start,r_ts_end);
	}
	
	public void refreshDisplay() {
    	Log.d(TAG_LHMainFragment, "----refreshDisplay, iCurrentFragment="+iCurrentFragment);
		// Each case highlights and bolds one tab. The record page shows the date/time row; the
		// chart and table pages show the range row instead. Any other index leaves the tabs as
		// they are.
		switch (iCurrentFragment){
		case INDEX_RECORD:
			ll_record.setBackground(getResources().getDrawable(R.drawable.item_highlighted_transparent_lightgrey));
			ll_chart.setBackground(getResources().getDrawable(R.drawable.drawable_item_normal));
			ll_table.setBackground(getResources().getDrawable(R.drawable.drawable_item_normal));	
			tv_record.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			tv_chart.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			tv_table.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			ll_datetime.setVisibility(View.VISIBLE);	
			ll_filter.setVisibility(View.GONE);
			tv_date.setText(MyTimeUtility.dateToString(yyyy,mm,dd));
			tv_time.setText(MyTimeUtility.hhmmToString(hh,minute));
			break;
		case INDEX_CHART:
			ll_record.setBackground(getResources().getDrawable(R.drawable.drawable_item_normal));
			ll_chart.setBackground(getResources().getDrawable(R.drawable.item_highlighted_transparent_lightgrey));
			ll_table.setBackground(getResources().getDrawable(R.drawable.drawable_item_normal));
			tv_record.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			tv_chart.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			tv_table.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			ll_datetime.setVisibility(View.GONE);	
			ll_filter.setVisibility(View.VISIBLE);
			tv_date_from.setText(MyTimeUtility.timestampToString(r_ts_start));
			tv_date_to.setText(MyTimeUtility.timestampToString(r_ts_end));
			break;
		case INDEX_TABLE:
			ll_record.setBackground(getResources().getDrawable(R.drawable.drawable_item_normal));
			ll_chart.setBackground(getResources().getDrawable(R.drawable.drawable_item_normal));
			ll_table.setBackground(getResources().getDrawable(R.drawable.item_highlighted_transparent_lightgrey));
			tv_record.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			tv_chart.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			tv_table.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			ll_datetime.setVisibility(View.GONE);
			ll_filter.setVisibility(View.VISIBLE);	
			tv_date_from.setText(MyTimeUtility.timestampToString(r_ts_start));
			tv_date_to.setText(MyTimeUtility.timestampToString(r_ts_end));
			break;
			default:
				break;
		}
	}

	public void onDateTimeFilter(View view) {
		//show selection options to user
		Log.d(TAG_LHMainFragment, "----onDateTimeFilter, iCurrentFragment="+iCurrentFragment);
		// With no stored periods there is nothing to choose from, so only a toast is shown.
		if (mMyMenstruationRecords.length>0)
		{
			final String[] r_strings = new String[mMyMenstruationRecords.length];
			for (int i=0;i<mMyMenstruationRecords.length; ++i){
				// Labels follow the sorted array order, so the dialog's "which" index maps
				// straight back into mMyMenstruationRecords.
				r_strings[i] = mMyMenstruationRecords[i].getStartdate() + " ~ " + mMyMenstruationRecords[i].getEnddate();
			}
			
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
	    	builder.setTitle(R.string.info_txt_timeperiod);
	        builder.setItems(r_strings, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            	// Same half-day widening as in onStart, then the display, records and pages
	            	// are refreshed for the new range.
	            	mCurrentMyMenstruationRecord = which;
	        			r_ts_start =  MyTimeUtility.stringToTimestamp(mMyMenstruationRecords[which].getStartdate(),"yyyy-MM-dd");
	        			r_ts_start -= 43200000L; // half a day earlier
	        			r_ts_end = MyTimeUtility.stringToTimestamp(mMyMenstruationRecords[which].getEnddate(),"yyyy-MM-dd");
	        			r_ts_end  += 43200000L - 1; // half a day later, minus 1 ms
	        			refreshDisplay();
	        			refreshData();
	        			mMyAdapter.notifyDataSetChanged();
	            }
	        });
	        builder.show();
		}
		else //no menstruation record to choose from
        {
    		Toast.makeText(context, R.string.info_txt_no_menstruation,Toast.LENGTH_SHORT).show();
        }	
	}
	
	public void refreshMenstruationRecords() {
    	Log.d(TAG_LHMainFragment, "----refreshMenstruationRecords");
    	// Loads records of type 7; each one's data is turned into a MyMenstruationRecord through
    	// setMyRecord.
    	MyDailyRecordsDB[] mMyDailyRecords = mMyDailyRecordDBHelper.readMyDailyRecords(mLocalUserDataService.mCurrentUser.getUserid(), 7);
        mMyMenstruationRecords = new MyMenstruationRecord[mMyDailyRecords.length];
        mArrayList = new ArrayList<MyMenstruationRecord>();
        // create and put into a list
        for (int i=0; i<mMyDailyRecords.length; i++) {
        	mMyMenstruationRecords[i] = new MyMenstruationRecord();
        	mMyMenstruationRecords[i].setMyRecord(mMyDailyRecords[i].getData());
        	mArrayList.add(mMyMenstruationRecords[i]);
        }
        // sort according to start date
        ComparatorByDate comp = new ComparatorByDate();
        // Sorted by start date, newest first, using ComparatorByDate.
        Collections.sort(mArrayList, comp);
        // put back to array
        for (int i=0; i<mMyDailyRecords.length; i++) {
        	mMyMenstruationRecords[i] = mArrayList.get(i);
        }
        // After a reload, index 0 (the newest period) becomes the selected one.
        mCurrentMyMenstruationRecord = 0;
        
    }
	
    /**
     * Orders periods by descending start date. Both start dates are parsed as "yyyy-MM-dd"; if
     * either fails to parse, the pair counts as equal and keeps its relative order, since
     * Collections.sort is stable.
     */
    private class ComparatorByDate implements Comparator<MyMenstruationRecord> {
        public int compare(MyMenstruationRecord re1, MyMenstruationRecord re2) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date sd1, ed2;
			try {
				sd1 = sdf.parse(re1.getStartdate());
				ed2 = sdf.parse(re2.getStartdate());
				  // A positive difference means re1 starts later, so it returns -1 and re1 sorts
				  // ahead of re2.
				  long diff = sd1.getTime() - ed2.getTime();
	              //  descending order
	              if(diff > 0)
	                  return -1;              
	              if(diff < 0)
	                  return 1; 
			} catch (ParseException e) {
				e.printStackTrace();
			}

            return 0;
        } 
    }
	
	/**
	 * Stores the picked date; the picker's monthOfYear is 0-based, so it is raised by 1 to keep mm
	 * in 1-12.
	 */
	public class MyDatePickerDialog implements DatePickerDialog.OnDateSetListener{
	    public void onDateSet(DatePicker view, int year, int monthOfYear,
	            int dayOfMonth) {
	    	
	    	yyyy = year;
	    	mm = monthOfYear+1;
	    	dd= dayOfMonth;
	    	
	    	refreshDisplay();
	    	// Rebuilding the pages lets instantiateItem pass the new date to the record page. The
	    	// range and records are not changed here.
	    	mMyAdapter.notifyDataSetChanged();
	    }
	}
	
	public class MyTimePickerDialog implements TimePickerDialog.OnTimeSetListener{
	    public void onTimeSet(TimePicker view, int hourOfDay, int minute2) {
	    	hh = hourOfDay;
	    	minute = minute2;
	    	    	
	    	refreshDisplay();
	    	mMyAdapter.notifyDataSetChanged();
	    }
	}

/**
 * Builds the three pages and, on every instantiation, copies the host's current fields into the
 * page fragment.
 */
class MyAdapter extends FragmentPagerAdapter {		
		private Fragment mCurrentPrimaryItem = null;

		public MyAdapter(FragmentManager fm) {
			super(fm);
		}
				
	    @Override
	    public void setPrimaryItem(ViewGroup container, int position, Object object) {
	    	Log.d(TAG_LHMainFragment, "----setPrimaryItem, position="+position);
	    	super.setPrimaryItem(container, position, object);
	        Fragment fragment = (Fragment) object;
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
		public Fragment getItem(int position) {// 生成Fragment
			Log.d(TAG_LHMainFragment, "----getItem, position="+position);
			Bundle args = new Bundle();	        
			args.putInt("yyyy", yyyy );
			args.putInt("mm", mm);
			args.putInt("dd", dd);
			args.putInt("hh", hh);
			args.putInt("minute", minute);
			
			return (position==INDEX_RECORD)?LHInputRecordFragment.newInstance(args)
					:(position==INDEX_CHART)?LHDisplayChartFragment.newInstance(args)
					:(position==INDEX_TABLE)?LHDisplayTableFragment.newInstance(args):null;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Log.d(TAG_LHMainFragment, "----instantiateItem, position="+position);
			// super may return a fragment already held by the fragment manager instead of calling
			// getItem, so current values are assigned to its fields directly rather than relying
			// on its arguments.
			Fragment f = (Fragment) super.instantiateItem(container, position);
			
			// pass current values to the fragment
			if (position==INDEX_RECORD){// Fragment_Input_Record
	  				LHInputRecordFragment inputRecordFragement = (LHInputRecordFragment)f;
					inputRecordFragement.yyyy = yyyy;
					inputRecordFragement.mm = mm;
					inputRecordFragement.dd = dd;
	  				inputRecordFragement.hh = hh;
	  				inputRecordFragement.minute = minute;
		 	 }
			else if (position==INDEX_CHART){//Fragment_Display_Chart
				LHDisplayChartFragment DisplaySummaryChartFragment = (LHDisplayChartFragment)f;
				DisplaySummaryChartFragment.r_ts_end = r_ts_end;
				DisplaySummaryChartFragment.r_ts_start = r_ts_start;
				// Chart and table pages share the host's array, not a copy of the records.
				DisplaySummaryChartFragment.mMyDailyRecordsDB = mMyDailyRecordsDB;
			} else if (position==INDEX_TABLE){//Fragment_Display_Table
				LHDisplayTableFragment DisplayTableFragment = (LHDisplayTableFragment)f;
				DisplayTableFragment.r_ts_end = r_ts_end;
				DisplayTableFragment.r_ts_start = r_ts_start;
				DisplayTableFragment.mMyDailyRecordsDB = mMyDailyRecordsDB;
			}
			return f;
		}
		
	    @Override
	    public int getCount() {
	    	Log.d(TAG_LHMainFragment, "----getCount(), FRAGMENT_NUMBER="+FRAGMENT_NUMBER);
			return FRAGMENT_NUMBER;
	    }
	    
	    // always POSITION_NONE, so pages are refreshed on notifyDataSetChanged
	    @Override
	    public int getItemPosition(Object object) {
	    	Log.d(TAG_LHMainFragment, "----getItemPosition(), POSITION_NONE="+POSITION_NONE);
	        // POSITION_NONE makes the pager treat every page as stale after notifyDataSetChanged,
	        // so instantiateItem runs again and pushes fresh values into each page.
	        return POSITION_NONE;
	    }
	    
        @Override
		public void destroyItem(ViewGroup container, int position, Object object) {
        	Log.d(TAG_LHMainFragment, "----destroyItem, position="+position);
        	super.destroyItem(container, position, object);	            
	    }
}

	    private class ViewPagerListener implements ViewPager.OnPageChangeListener {
			@Override
			public void onPageScrollStateChanged(int state) {}
			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {}
			@Override
			public void onPageSelected(int index) {
		    	Log.d(TAG_LHMainFragment, "----onPageSelected, index="+index);
				if(iCurrentFragment !=index){
					iCurrentFragment = index;
					mViewPager.setCurrentItem(iCurrentFragment);
					refreshDisplay();
				}
			}	
			}
}
