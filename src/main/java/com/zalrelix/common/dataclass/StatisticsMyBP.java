/*
 * Computes blood pressure and heart rate summaries for one user over all time, today, the last
 * seven days and the last thirty days. Each window method derives a time range from the current
 * date and calls refresh. Refresh reads the stored records, parses them into MyBPRecord objects
 * and returns a new _statistics. That result holds counts of readings inside fixed limits and
 * integer averages. The constructor fills all four windows at once, and later calls to refreshAll
 * or to a single window method replace the stored results.
 */
package com.zalrelix.common.dataclass;

import android.content.Context;

import com.zalrelix.common.db.MyDailyRecordsDB;
import com.zalrelix.common.db.MyDailyRecordsDBHelper;
import com.zalrelix.common.util.MyTimeUtility;

import java.util.Calendar;

public class StatisticsMyBP {
	
	private MyDailyRecordsDB[] mMyDailyRecordsDB;
	private MyDailyRecordsDBHelper mMyDailyRecordsDBHelper;
	public MyBPRecord[] mMyBPRecords;
	public _statistics s_total;
	public _statistics s_today;
	public _statistics s_7days;
	public _statistics s_30days;
	
	public StatisticsMyBP(Context context, int userid) {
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
	 * Passing 0 for both bounds reads every record for the user. An empty read returns a result
	 * with all fields 0 and leaves mMyBPRecords from the previous call untouched.
	 */
	public _statistics refresh(int userid, long ts_start, long ts_end) {
		String r_data;
		int r_sum_bphighvalue;
		int r_sum_bplowvalue;
		int r_sum_hbvalue;
		int i;
		
		_statistics m_statistics = new _statistics();
		
		// record type 5: blood pressure; a zero range reads all records
		if (ts_start == 0 && ts_end == 0) {
			mMyDailyRecordsDB = mMyDailyRecordsDBHelper.readMyDailyRecords(userid, 5);
		} else {
			mMyDailyRecordsDB = mMyDailyRecordsDBHelper.readMyDailyRecords(userid, 5, ts_start, ts_end);
		}

		if (mMyDailyRecordsDB.length == 0) {
			return (m_statistics);
		}

		mMyBPRecords = new MyBPRecord[mMyDailyRecordsDB.length];
		for (i = 0; i < mMyDailyRecordsDB.length; i++) 
		{
			mMyBPRecords[i] = new MyBPRecord();
			r_data = mMyDailyRecordsDB[i].getData();
			mMyBPRecords[i].setMyRecord(mMyDailyRecordsDB[i].getTs(), r_data);
	    }				
		
        r_sum_bphighvalue = 0;
        r_sum_bplowvalue = 0;
        r_sum_hbvalue = 0;
        
		m_statistics._s_counts = mMyBPRecords.length;
	 	if (m_statistics._s_counts == 0) {
	 		m_statistics._s_cnt_bpvalue_normal = 0;
	 		m_statistics._s_cnt_hbvalue_normal = 0;
	 		m_statistics._s_avg_bphighvalue = 0;
	 		m_statistics._s_avg_bplowvalue = 0;
	 		m_statistics._s_avg_hbvalue = 0;
	 		return (m_statistics);
	 	}

	 	for(i=0;i<m_statistics._s_counts;i++)
	 	{
	 		r_sum_bphighvalue += mMyBPRecords[i].systolicpressure;
	 		r_sum_bplowvalue += mMyBPRecords[i].diastolicpressure;

	 		// A reading counts as normal only when systolic is below 140 and diastolic is below
	 		// 90, so 139/89 qualifies and 140/80 does not.
	 		if (mMyBPRecords[i].systolicpressure < 140 && mMyBPRecords[i].diastolicpressure < 90) {
	 			m_statistics._s_cnt_bpvalue_normal ++;
	 		}

	 		r_sum_hbvalue += mMyBPRecords[i].heartrate;
	 		// Heart rate counts as normal only when it lies strictly between 40 and 150, so
	 		// readings of exactly 40 or 150 are excluded.
	 		if (mMyBPRecords[i].heartrate > 40 && mMyBPRecords[i].heartrate < 150) {
	 			m_statistics._s_cnt_hbvalue_normal ++;
	 		}
	 	}
	 	
        // Integer division truncates: systolic readings of 120 and 131 sum to 251 and give an
        // average of 125.
        m_statistics._s_avg_bphighvalue = r_sum_bphighvalue/m_statistics._s_counts;        
        m_statistics._s_avg_bplowvalue = r_sum_bplowvalue/m_statistics._s_counts;        
        m_statistics._s_avg_hbvalue = r_sum_hbvalue/m_statistics._s_counts;        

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

	    // Today runs from 00:00:00 to 23:59:59 of the current local date.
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
	    // The window ends at today's 23:59:59 and starts seven days of milliseconds earlier, which
	    // is 23:59:59 a week ago.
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
     * Holds one window's results: the total reading count, the numbers of normal pressure and
     * normal heart rate readings, and truncated integer averages.
     */
    public class _statistics
    {
    	public int _s_counts = 0;
    	public int _s_cnt_bpvalue_normal = 0;
    	public int _s_cnt_hbvalue_normal = 0;
    	public int _s_avg_bphighvalue = 0;
    	public int _s_avg_bplowvalue = 0;
    	public int _s_avg_hbvalue = 0;
    }
    
}
