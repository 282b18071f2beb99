/*
 * Charts LH readings over a date window chosen from the user's menstruation periods. onStart takes
 * an anchor date from the host activity's intent extras, or today, loads the periods sorted newest
 * first, and sets the window to the newest period or, when there is none, to the seven days ending
 * on the anchor date. Each window change, from onStart or from the period dialog, runs the same
 * three steps in order: refreshDisplay shows the bounds, refreshData queries LH records inside
 * them, and refreshChart redraws from that query result. The window bounds, record arrays and
 * chosen period index are fields shared by these steps.
 */
package com.zalrelix.function.lh;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelix.R;
import com.zalrelix.common.baseclass.WeCareBaseFragment;
import com.zalrelix.common.chart.LHChart;
import com.zalrelix.common.dataclass.MyLHRecord;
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

import org.achartengine.GraphicalView;

public class LHDisplayChartFragment extends WeCareBaseFragment 
{
	private static String TAG_LHDisplay_ChartFragment = "LHDisplay_ChartFragment";
	
	// LinearLayout
	private LinearLayout ll_chart_filter;
	private LinearLayout ll_lh_chart;
	
	// TextView
	private TextView tv_chart_date_from;
	private TextView tv_chart_date_to;
		
	/**
	 * Anchor date with mm counted from 1 to 12; it sets the window only when no period exists.
	 */
	protected int yyyy;
	protected int mm;
	protected int dd;
	
	/**
	 * Window bounds in milliseconds, inclusive at both ends; refreshChart draws nothing while
	 * either is 0.
	 */
	public long r_ts_start = 0L;
	public long r_ts_end = 0L;	

	/**
	 * LH records of the current window, loaded by refreshData; null until the first load.
	 */
	public MyDailyRecordsDB[] mMyDailyRecordsDB = null;

	private GraphicalView gv_lh_chart;
	
	/**
	 * Index into mMyMenstruationRecords of the period shown; 0 is the newest after sorting.
	 */
	private int mCurrentMyMenstruationRecord;
	
	/**
	 * Periods sorted newest first; the dialog lists them in this order, so its item index points
	 * straight into this array.
	 */
	private MyMenstruationRecord[] mMyMenstruationRecords;
	
	private ArrayList<MyMenstruationRecord> mArrayList;

	private MyDailyRecordsDBHelper mMyDailyRecordDBHelper;
	
	
    public static final LHDisplayChartFragment newInstance(Bundle args)
    {
    	Log.d(TAG_LHDisplay_ChartFragment, "----newInstance");
    	
    	LHDisplayChartFragment f = new LHDisplayChartFragment();
        f.setArguments(args);
        return f;
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {	
		View view = inflater.inflate(R.layout.lh_displaychart_frame, null);
		
        Log.d(TAG_LHDisplay_ChartFragment, "----onCreateView");
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	   
        Log.d(TAG_LHDisplay_ChartFragment, "----onActivityCreated");
	}
	
    public void onStart() {
    	super.onStart();
    	
        Log.d(TAG_LHDisplay_ChartFragment, "----onStart");

        Intent r_intent = getActivity().getIntent();
        Bundle r_bundle = r_intent.getExtras();

        if (r_bundle != null) {
            // Missing keys read as 0, so extras without a year fall through to today's date.
            yyyy = r_bundle.getInt("yyyy", 0);
            mm = r_bundle.getInt("mm", 0);
            dd = r_bundle.getInt("dd", 0);
        }
            
        // Calendar.MONTH counts from 0, hence the plus one; the fields keep their values between
        // starts, so a later start without extras reuses the date set before.
        if (yyyy == 0) {
            Calendar c = Calendar.getInstance();
            yyyy = c.get(Calendar.YEAR);
            mm = c.get(Calendar.MONTH) + 1;
            dd = c.get(Calendar.DAY_OF_MONTH);
        }
        
        mMyDailyRecordDBHelper = new MyDailyRecordsDBHelper(context);
        // Each start goes back to the newest period, dropping any choice made earlier in the
        // dialog.
        mCurrentMyMenstruationRecord = 0;
        refreshMenstruationRecords();
        
        // The length check relies on refreshMenstruationRecords having just rebuilt the array.
        if (mMyMenstruationRecords.length == 0) {
    		// No menstruation records: show the 7 days ending with the selected date
	        r_ts_end = MyTimeUtility.getTimestamp(yyyy, mm, dd) + 86400000L - 1L;
	        // If getTimestamp returns T, the window is [T - 6 d, T + 1 d - 1 ms], which is
	        // exactly 604800000 ms long.
	        r_ts_start = r_ts_end - 604800000L + 1L;
        }
        else {
    		// Covers the newest period's whole days. With start S and end E the window is [S,
    		// E + 1 d - 1 ms].
    		r_ts_start = MyTimeUtility.stringToTimestamp(mMyMenstruationRecords[mCurrentMyMenstruationRecord].getStartdate(), "yyyy-MM-dd");
    		r_ts_end = MyTimeUtility.stringToTimestamp(mMyMenstruationRecords[mCurrentMyMenstruationRecord].getEnddate(), "yyyy-MM-dd");
    		r_ts_end += 86400000L - 1L;
        }

    	// refreshData must run before refreshChart, which draws from the array it fills.
    	refreshDisplay();
    	
    	refreshData();
    	
    	refreshChart();
    }
    
    public void setContents() {
    	super.setContents();
    	
    	// LinearLayout
    	ll_chart_filter = (LinearLayout)getActivity().findViewById(R.id.ll_chart_filter);
    	
    	// TextView
    	tv_chart_date_from = (TextView)getActivity().findViewById(R.id.tv_chart_date_from);
    	tv_chart_date_to = (TextView)getActivity().findViewById(R.id.tv_chart_date_to);
    	
    	// LinearLayout
    	ll_lh_chart = (LinearLayout)getActivity().findViewById(R.id.ll_lh_chart);
    }
    
    public void setListeners(){
    	super.setListeners();
    	
    	ll_chart_filter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onDateTimeFilter(v);
			}
		});
    }
    
    public void onDateTimeFilter(View view) {
        
    	// With no periods there is nothing to pick, so a toast is shown instead of the dialog.
    	if (mMyMenstruationRecords.length > 0) {
	
	    	// Dialog window to set date range you looking for
	    	String[] r_strings = new String[mMyMenstruationRecords.length];
	    	for(int i = 0; i < mMyMenstruationRecords.length; i++) {
	    		// Each item shows a period as its start and end dates joined by a tilde.
	    		r_strings[i] = mMyMenstruationRecords[i].getStartdate() + " ~ " + mMyMenstruationRecords[i].getEnddate();
	    	}
	    	
	    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
	    	builder.setTitle(R.string.info_txt_timeperiod);
	    	builder.setItems(r_strings, new DialogInterface.OnClickListener() {
	    	   public void onClick(DialogInterface dialog, int which) {
	    	       // The 'which' argument contains the index position
	    	       // of the selected item
	    		   
	    		    mCurrentMyMenstruationRecord = which;
	    	
	        		// Uses the same whole days as onStart, so both paths produce identical
	        		// windows for the same period.
	        		r_ts_start = MyTimeUtility.stringToTimestamp(mMyMenstruationRecords[which].getStartdate(), "yyyy-MM-dd");
	        		r_ts_end = MyTimeUtility.stringToTimestamp(mMyMenstruationRecords[which].getEnddate(), "yyyy-MM-dd");
	        		r_ts_end += 86400000L - 1L;
	        		
	    	    	// Same refresh order as onStart, so the labels, data and chart all match the
	    	    	// chosen period.
	    	    	refreshDisplay();
	    	    	
	    	    	refreshData();
	    	    	
	    	    	refreshChart();
	    	   }
	    	});
	    	builder.show();
    	}
    	else {
    		Toast.makeText(context, R.string.info_txt_no_menstruation, Toast.LENGTH_SHORT).show();
    	}    	
    }
    
    /**
     * With null data this returns early; with empty data it clears any previously drawn chart.
     */
    public void refreshChart() {
    	Log.d(TAG_LHDisplay_ChartFragment, "----refreshChart");
    	
    	// Null means refreshData has not yet run, and the container is left as it is.
    	if (mMyDailyRecordsDB == null) {
    		return;
    	}
    	
    	if (mMyDailyRecordsDB.length == 0) {
    		ll_lh_chart.removeAllViews();
    		return;
    	}
    	
        // Records whose parsed lhvalue is -1 are left out, and the rest are copied into an array
        // in query order for LHChart.
        if (r_ts_start != 0L && r_ts_end != 0L) {
        	
        	ArrayList<MyLHRecord> r_arraylist_lhrecord = new ArrayList<MyLHRecord>();
        	
        	for (int i = 0; i < mMyDailyRecordsDB.length; i++) {
        		MyLHRecord r_record = new MyLHRecord();
        		r_record.setMyRecord(mMyDailyRecordsDB[i].getTs(), mMyDailyRecordsDB[i].getData());
        		
        		if (r_record.lhvalue != -1) {
        			r_arraylist_lhrecord.add(r_record);
        		}
        	}
        	
        	MyLHRecord[] r_records = new MyLHRecord[r_arraylist_lhrecord.size()];
        	for (int i = 0; i < r_records.length; i++) {
        		r_records[i] = r_arraylist_lhrecord.get(i);
        	}
        	
    		LHChart chartDrawing = new LHChart();
    		gv_lh_chart = chartDrawing.CreateView(context, r_ts_start, r_ts_end, r_records);
			
			// Removing old views first keeps only one chart in the container.
			ll_lh_chart.removeAllViews();
			ll_lh_chart.addView(gv_lh_chart);
			ll_lh_chart.invalidate();
        }
    }

    public void refreshChart2() {
    	Log.d(TAG_LHDisplay_ChartFragment, "----refreshChart");
    	
    	if (mMyDailyRecordsDB == null) {
    		return;
    	}
    	
    	if (mMyDailyRecordsDB.length == 0) {
    		ll_lh_chart.removeAllViews();
    		return;
    	}

        if (r_ts_start != 0L && r_ts_end != 0L) {
        	
        	// Unlike refreshChart, every record is passed to LHChart, including those whose
        	// lhvalue is -1.
        	MyLHRecord[] r_records = new MyLHRecord[mMyDailyRecordsDB.length];
        	
        	for (int i = 0; i < mMyDailyRecordsDB.length; i++) {
        		r_records[i] = new MyLHRecord();
        		r_records[i].setMyRecord(mMyDailyRecordsDB[i].getTs(), mMyDailyRecordsDB[i].getData());
        	}
        	
    		LHChart chartDrawing = new LHChart();
    		gv_lh_chart = chartDrawing.CreateView(context, r_ts_start, r_ts_end, r_records);
			
			ll_lh_chart.removeAllViews();
			ll_lh_chart.addView(gv_lh_chart);
			ll_lh_chart.invalidate();
        }
    }
	
    public void refreshMenstruationRecords() {
    	
        // category 7: menstruation records
        MyDailyRecordsDB[] mMyDailyRecords = mMyDailyRecordDBHelper.readMyDailyRecords(mLocalUserDataService.mCurrentUser.getUserid(), 
        		7);

        mMyMenstruationRecords = new MyMenstruationRecord[mMyDailyRecords.length];
        mArrayList = new ArrayList<MyMenstruationRecord>();
        for (int i = 0; i < mMyDailyRecords.length; i++) {
        	mMyMenstruationRecords[i] = new MyMenstruationRecord();
        	mMyMenstruationRecords[i].setMyRecord(mMyDailyRecords[i].getData());
        	mArrayList.add(mMyMenstruationRecords[i]);
        }
        
    	// Sorting works on the list, and the sorted order is then copied back into the array at
    	// the same indices.
    	ComparatorByDate comp = new ComparatorByDate();
    	Collections.sort(mArrayList, comp);

    	for (int i = 0; i < mMyDailyRecords.length; i++) {
        	mMyMenstruationRecords[i] = mArrayList.get(i);
        }
        
        // Resets the choice to the newest period after every reload.
        mCurrentMyMenstruationRecord = 0;
    }
    
    public void refreshDisplay() {
    	
    	ll_chart_filter.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));
    	tv_chart_date_from.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
		// Both labels use the theme's normal text colour and show the window bounds as formatted
		// by timestampToString.
		tv_chart_date_from.setText(MyTimeUtility.timestampToString(r_ts_start));
    	tv_chart_date_to.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
		tv_chart_date_to.setText(MyTimeUtility.timestampToString(r_ts_end));
    }
    
    public void refreshData() {
        
        // category 8: LH values
        mMyDailyRecordsDB = mMyDailyRecordDBHelper.readMyDailyRecords(mLocalUserDataService.mCurrentUser.getUserid(), 8, r_ts_start, r_ts_end);
	}
    
    // Orders records by start date, newest first
    private class ComparatorByDate implements Comparator<MyMenstruationRecord> {

		/**
		 * Returning -1 when arg0 starts later puts later periods first: if arg0 starts one day
		 * after arg1, diff is 86400000 and arg0 sorts ahead.
		 */
		public int compare(MyMenstruationRecord arg0, MyMenstruationRecord arg1) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date sDate;

			// A new SimpleDateFormat is built for each comparison; a start date that fails to
			// parse prints the stack trace and makes the pair compare as equal.
			try {
				sDate = sdf.parse(arg0.getStartdate());
				Date rDate = sdf.parse(arg1.getStartdate());
				
				long diff = sDate.getTime() - rDate.getTime(); 
				
				if (diff > 0) {
				    return -1;
				}
				else if (diff < 0) {
				    return 1;
				}
				else {
				    return 0;
				}				 			
			} catch (ParseException e) {
				e.printStackTrace();
			}	 
			 
			return 0;
		}
    }

}
