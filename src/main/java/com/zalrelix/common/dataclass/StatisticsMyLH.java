/*
 * Computes the number of LH records and their integer average value for one user over all time,
 * today, the last seven days and the last thirty days. Each window method turns the current date
 * into a time range and calls refresh. Refresh reads the stored records, parses them into
 * MyLHRecord objects and returns a new _statistics. The constructor fills all four windows
 * straight away, and any later refresh call replaces the matching field.
 */
package com.zalrelix.common.dataclass;

import android.content.Context;

import com.zalrelix.common.db.MyDailyRecordsDB;
import com.zalrelix.common.db.MyDailyRecordsDBHelper;
import com.zalrelix.common.util.MyTimeUtility;

import java.util.Calendar;

public class StatisticsMyLH {
	
	private MyDailyRecordsDB[] mMyDailyRecordsDB;
	private MyDailyRecordsDBHelper mMyDailyRecordsDBHelper;
	public MyLHRecord[] mMyLHRecords;
	public _statistics s_total;
	public _statistics s_today;
	public _statistics s_7days;
	public _statistics s_30days;
	
	public StatisticsMyLH(Context context, int userid) {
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
	 * Passing 0 for both bounds reads every LH record for the user. An empty read returns a result
	 * of zeros and keeps the previous mMyLHRecords array.
	 */
	public _statistics refresh(int userid, long ts_start, long ts_end) {
		String r_data;
		int r_sum_lhvalue;
		int i;
		
		_statistics m_statistics = new _statistics();
		
		// record type 8: LH; a zero range reads all records
		if (ts_start == 0 && ts_end == 0) {
			mMyDailyRecordsDB = mMyDailyRecordsDBHelper.readMyDailyRecords(userid, 8);
		} else {
			mMyDailyRecordsDB = mMyDailyRecordsDBHelper.readMyDailyRecords(userid, 8, ts_start, ts_end);
		}

		if (mMyDailyRecordsDB.length == 0) {
			return (m_statistics);
		}

		mMyLHRecords = new MyLHRecord[mMyDailyRecordsDB.length];
		for (i = 0; i < mMyDailyRecordsDB.length; i++) 
		{
			mMyLHRecords[i] = new MyLHRecord();
			r_data = mMyDailyRecordsDB[i].getData();
			// MyLHRecord parses the data string into the lhvalue that is summed below.
			mMyLHRecords[i].setMyRecord(mMyDailyRecordsDB[i].getTs(), r_data);
	    }				
		
        r_sum_lhvalue = 0;
        
		m_statistics._s_counts = mMyLHRecords.length;
	 	if (m_statistics._s_counts == 0) {
	 		m_statistics._s_avg_lhvalue = 0;
	 		return (m_statistics);
	 	}

	 	for(i=0;i<m_statistics._s_counts;i++)
	 	{
	 		r_sum_lhvalue += mMyLHRecords[i].lhvalue;
	 	}
	 	
        // Integer division truncates the average: values 3, 4 and 4 sum to 11 and give 3.
        m_statistics._s_avg_lhvalue = r_sum_lhvalue/m_statistics._s_counts;        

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
	    // The window starts seven days of milliseconds before today's 23:59:59. The thirty-day
	    // window below uses thirty days the same way.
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
	    r_ts_start = r_ts_end - (1000L*60*60*24*30);

	    s_30days = refresh(userid, r_ts_start, r_ts_end);
	}
	
    /**
     * Holds one window's record count and truncated average, both of which stay 0 when no records
     * match.
     */
    public class _statistics
    {
    	public int _s_counts = 0;
    	public int _s_avg_lhvalue = 0;
    }
    
}
