/*
 * Computes average height, average weight and a BMI for one user over all time, today, the last
 * seven days and the last thirty days. The BMI is derived from the two averages. Each window
 * method builds a time range from the current date and calls refresh. Refresh reads the stored
 * records, parses them into MyWeightRecord objects and returns a new _statistics. The constructor
 * fills all four windows before it returns.
 */
package com.zalrelix.common.dataclass;

import android.content.Context;

import com.zalrelix.common.db.MyDailyRecordsDB;
import com.zalrelix.common.db.MyDailyRecordsDBHelper;
import com.zalrelix.common.util.MyTimeUtility;

import java.util.Calendar;

public class StatisticsMyWeight {
	
	private MyDailyRecordsDB[] mMyDailyRecordsDB;
	private MyDailyRecordsDBHelper mMyDailyRecordsDBHelper;
	public MyWeightRecord[] mMyWeightRecords;
	public _statistics s_total;
	public _statistics s_today;
	public _statistics s_7days;
	public _statistics s_30days;
	
	public StatisticsMyWeight(Context context, int userid) {
		mMyDailyRecordsDBHelper = new MyDailyRecordsDBHelper(context);
		s_total = new _statistics();
		s_today = new _statistics();
		s_7days = new _statistics();
		s_30days = new _statistics();
		
		refreshAll(userid);
	}
	
	public void refreshAll(int userid) {
		refreshTotal(userid);
		refreshToday(userid);
		refresh7days(userid);
		refresh30days(userid);
	}
	
	/**
	 * Passing 0 for both bounds reads every weight record for the user. An empty read returns
	 * zeros, skips the BMI step and keeps the previous mMyWeightRecords array.
	 */
	public _statistics refresh(int userid, long ts_start, long ts_end) {
		int r_sum_height;
		int r_sum_weight;
		int i;

		float r_bmi;
		
		_statistics m_statistics = new _statistics();
		
		// record type 11: weight; a zero range reads all records
		if (ts_start == 0 && ts_end == 0) {
			mMyDailyRecordsDB = mMyDailyRecordsDBHelper.readMyDailyRecords(userid, 11);
		} else {
			mMyDailyRecordsDB = mMyDailyRecordsDBHelper.readMyDailyRecords(userid, 11, ts_start, ts_end);
		}

		if (mMyDailyRecordsDB.length == 0) {
			return (m_statistics);
		}

		mMyWeightRecords = new MyWeightRecord[mMyDailyRecordsDB.length];
		for (i = 0; i < mMyDailyRecordsDB.length; i++) 
		{
			mMyWeightRecords[i] = new MyWeightRecord();
			mMyWeightRecords[i].setMyRecord(mMyDailyRecordsDB[i].getTs(), mMyDailyRecordsDB[i].getData());
	    }				
		
        r_sum_height = 0;
        r_sum_weight = 0;
        
		m_statistics._s_counts = mMyWeightRecords.length;
	 	if (m_statistics._s_counts == 0) {
	 		m_statistics._s_avg_height = 0;
	 		m_statistics._s_avg_weight = 0;
	 		return (m_statistics);
	 	}

	 	for(i=0;i<m_statistics._s_counts;i++)
	 	{
	 		r_sum_height += mMyWeightRecords[i].height;
	 		r_sum_weight += mMyWeightRecords[i].weight;
	 	}
	 	
        // Both averages use integer division and truncate, so weights of 70 and 71 give 70. The
        // BMI below is computed from these truncated values.
        m_statistics._s_avg_height = r_sum_height/m_statistics._s_counts;        
        m_statistics._s_avg_weight = r_sum_weight/m_statistics._s_counts;        
        
        // BMI from weight and height in centimetres
        r_bmi = (float)(m_statistics._s_avg_weight*10000.0)/((float)m_statistics._s_avg_height*m_statistics._s_avg_height);
        // Rounds BMI to one decimal. Weight 70 and height 175 give 700000 / 30625 = 22.857; times
        // 10 that is 228.57, which rounds to 229 and yields 22.9.
        m_statistics._s_bmi = (Math.round(r_bmi*10.0f))/10.0f;
        
		return m_statistics;	
	}
	
	public void refreshTotal(int userid) {
		s_total = refresh(userid, 0, 0);
	}

	public void refreshToday(int userid) {
	    long r_ts_start, r_ts_end;
	    int yyyy, mm, dd;
		
	    Calendar cal = Calendar.getInstance();
	    yyyy = cal.get(Calendar.YEAR);
	    mm = cal.get(Calendar.MONTH)+1;
	    dd = cal.get(Calendar.DAY_OF_MONTH);

	    // Today spans 00:00:00 to 23:59:59 of the current local date.
	    r_ts_start = MyTimeUtility.getTimestamp(yyyy, mm, dd, 0, 0, 0);
	    r_ts_end = MyTimeUtility.getTimestamp(yyyy, mm, dd, 23, 59, 59);

	    s_today = refresh(userid, r_ts_start, r_ts_end);
	}
	
	public void refresh7days(int userid) {
	    long r_ts_start, r_ts_end;
	    int yyyy, mm, dd;
		
	    Calendar cal = Calendar.getInstance();
	    yyyy = cal.get(Calendar.YEAR);
	    mm = cal.get(Calendar.MONTH)+1;
	    dd = cal.get(Calendar.DAY_OF_MONTH);

	    r_ts_end = MyTimeUtility.getTimestamp(yyyy, mm, dd, 23, 59, 59);
	    // The window starts seven days of milliseconds before today's 23:59:59.
	    r_ts_start = r_ts_end - (1000L*60*60*24*7);

	    s_7days = refresh(userid, r_ts_start, r_ts_end);
	}
	
	public void refresh30days(int userid) {
	    long r_ts_start, r_ts_end;
	    int yyyy, mm, dd;
		
	    Calendar cal = Calendar.getInstance();
	    yyyy = cal.get(Calendar.YEAR);
	    mm = cal.get(Calendar.MONTH)+1;
	    dd = cal.get(Calendar.DAY_OF_MONTH);

	    r_ts_end = MyTimeUtility.getTimestamp(yyyy, mm, dd, 23, 59, 59);
	    // The window starts thirty days of milliseconds before today's 23:59:59.
	    r_ts_start = r_ts_end - (1000L*60*60*24*30);

	    s_30days = refresh(userid, r_ts_start, r_ts_end);
	}
	
    /**
     * Holds one window's results: record count, truncated average height and weight, and BMI to
     * one decimal, all of which stay 0 when no records match.
     */
    public class _statistics
    {
    	public int _s_counts = 0;
    	public int _s_avg_height = 0;
    	public int _s_avg_weight = 0;
    	public float _s_bmi = 0.0f;
    }
    
}
