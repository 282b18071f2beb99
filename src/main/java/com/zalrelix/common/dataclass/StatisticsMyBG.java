/*
 * Computes blood glucose summaries for one user over four windows: all time, today, the last seven
 * days and the last thirty days. Each window method builds a time range from the current calendar
 * date and passes it to refresh. Refresh reads the stored daily records, parses them into
 * MyBGRecord objects and folds them into a new _statistics. That result holds counts, extremes and
 * averages, both overall and per meal period. The four public fields keep the latest result for
 * each window, and the constructor fills all of them before it returns.
 */
package com.zalrelix.common.dataclass;

import android.content.Context;

import com.zalrelix.common.db.MyDailyRecordsDB;
import com.zalrelix.common.db.MyDailyRecordsDBHelper;
import com.zalrelix.common.util.MyTimeUtility;

import java.util.Calendar;

public class StatisticsMyBG {
	
	/**
	 * Holds the rows from the most recent database read; every call to refresh overwrites it, so
	 * it reflects only the last window queried.
	 */
	private MyDailyRecordsDB[] mMyDailyRecordsDB;
	private MyDailyRecordsDBHelper mMyDailyRecordsDBHelper;
	/**
	 * Holds the parsed readings from the last refresh whose query returned rows. A query with no
	 * rows returns early and leaves the previous array in place, so after refreshAll this holds
	 * the thirty-day window whenever that window has rows.
	 */
	public MyBGRecord[] mMyBGRecords;
	public _statistics s_total;
	public _statistics s_today;
	public _statistics s_7days;
	public _statistics s_30days;
	
	/**
	 * Creates the database helper and runs all four queries straight away, so every window field
	 * is filled by the time the constructor returns.
	 */
	public StatisticsMyBG(Context context, int userid) {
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
	 * Passing 0 for both bounds selects every record of the user, and any other pair goes to the
	 * ranged read. Each call returns a new object, and every field stays 0 when nothing is found.
	 */
	public _statistics refresh(int userid, long ts_start, long ts_end) {
		String r_data;
		float r_sum;
		float r_sum_before_meal, r_sum_after_meal, r_sum_before_sleep;
		int i;
		
		_statistics m_statistics = new _statistics();
		
		// record type 1: blood glucose; a zero range reads all records
		if (ts_start == 0 && ts_end == 0) {
			mMyDailyRecordsDB = mMyDailyRecordsDBHelper.readMyDailyRecords(userid, 1);
		} else {
			mMyDailyRecordsDB = mMyDailyRecordsDBHelper.readMyDailyRecords(userid, 1, ts_start, ts_end);
		}

		if (mMyDailyRecordsDB.length == 0) {
			return (m_statistics);
		}

		// Each row's timestamp, time period and data string go to MyBGRecord, which supplies the
		// bloodglucose and timeperiod values used below.
		mMyBGRecords = new MyBGRecord[mMyDailyRecordsDB.length];
		for (i = 0; i < mMyDailyRecordsDB.length; i++) 
		{
			mMyBGRecords[i] = new MyBGRecord();
			r_data = mMyDailyRecordsDB[i].getData();
			mMyBGRecords[i].setMyRecord(mMyDailyRecordsDB[i].getTs(), mMyDailyRecordsDB[i].getTimePeriod(), r_data);
	    }				
		
		r_sum = 0.0f;
		r_sum_before_meal = 0.0f;
		r_sum_after_meal = 0.0f;
		r_sum_before_sleep = 0.0f;

		m_statistics._s_counts = mMyBGRecords.length;

	 	if (m_statistics._s_counts == 0) {
	 		m_statistics._s_min = 0.0f;
	 		m_statistics._s_before_meal_min = 0.0f;
	 		m_statistics._s_after_meal_min = 0.0f;
	 		m_statistics._s_before_sleep_min = 0.0f;
	 		return (m_statistics);
	 	}

	 	for(i=0;i<m_statistics._s_counts;i++)
	 	{
	 		r_sum += mMyBGRecords[i].bloodglucose;
	 		// Max starts at 0, so the first positive reading replaces it. Min uses 0 to mean not
	 		// yet set: the first reading seeds it, and later readings can only lower it.
	 		if (m_statistics._s_max < mMyBGRecords[i].bloodglucose) {
	 			m_statistics._s_max = mMyBGRecords[i].bloodglucose;
	 		}
	 		if (m_statistics._s_min == 0.0f) {
	 			m_statistics._s_min = mMyBGRecords[i].bloodglucose;
	 		} else {
	 			if (m_statistics._s_min > mMyBGRecords[i].bloodglucose)
	 				m_statistics._s_min = mMyBGRecords[i].bloodglucose;
	 		}
	 		
	 		// Periods 0, 2 and 4 feed the before-meal group, 1, 3 and 5 feed the after-meal group,
	 		// and 6 feeds the before-sleep group. Any other period is counted only in the overall
	 		// figures.
	 		switch ( mMyBGRecords[i].timeperiod ) {
	 		// before-meal periods
	 		case 0:
	 		case 2:
	 		case 4:
	 			r_sum_before_meal += mMyBGRecords[i].bloodglucose;
	 			m_statistics._s_before_meal_count++;
	 			if (m_statistics._s_before_meal_max < mMyBGRecords[i].bloodglucose) {
	 				m_statistics._s_before_meal_max = mMyBGRecords[i].bloodglucose;
	 			}
	 			if (m_statistics._s_before_meal_min == 0.0f) {
	 				m_statistics._s_before_meal_min = mMyBGRecords[i].bloodglucose;
	 			} else {
	 				if (m_statistics._s_before_meal_min > mMyBGRecords[i].bloodglucose)
	 					m_statistics._s_before_meal_min = mMyBGRecords[i].bloodglucose;
	 			}
	 			break;
	 		// after-meal periods
	 		case 1:
	 		case 3:
	 		case 5:
	 			r_sum_after_meal += mMyBGRecords[i].bloodglucose;
	 			m_statistics._s_after_meal_count++;
	 			if (m_statistics._s_after_meal_max < mMyBGRecords[i].bloodglucose) {
	 				m_statistics._s_after_meal_max = mMyBGRecords[i].bloodglucose;
	 			}
	 			if (m_statistics._s_after_meal_min == 0.0f) {
	 				m_statistics._s_after_meal_min = mMyBGRecords[i].bloodglucose;
	 			} else {
	 				if (m_statistics._s_after_meal_min > mMyBGRecords[i].bloodglucose)
	 					m_statistics._s_after_meal_min = mMyBGRecords[i].bloodglucose;
	 			}
	 			break;
	 		// before sleep
	 		case 6:
	 			r_sum_before_sleep += mMyBGRecords[i].bloodglucose;
	 			m_statistics._s_before_sleep_count++;
	 			if (m_statistics._s_before_sleep_max < mMyBGRecords[i].bloodglucose) {
	 				m_statistics._s_before_sleep_max = mMyBGRecords[i].bloodglucose;
	 			}
	 			if (m_statistics._s_before_sleep_min == 0.0f) {
	 				m_statistics._s_before_sleep_min = mMyBGRecords[i].bloodglucose;
	 			} else {
	 				if (m_statistics._s_before_sleep_min > mMyBGRecords[i].bloodglucose)
	 					m_statistics._s_before_sleep_min = mMyBGRecords[i].bloodglucose;
	 			}
	 			break;
	 		default:
	 			break;
			}
	 	}
	 	
       	if (m_statistics._s_counts != 0) {
    		m_statistics._s_avg = r_sum / m_statistics._s_counts;
    		// Rounds to two decimals: an average of 6.4567 becomes 645.67, rounds to 646 and
    		// divides back to 6.46.
    		m_statistics._s_avg = (Math.round(m_statistics._s_avg*100.0f))/100.0f;
        } else {
    		m_statistics._s_min = 0.0f;
        }
        
       	// A group with no readings skips the division, keeps an average of 0 and has its min set
       	// to 0, so callers see zeros for that group.
       	if (m_statistics._s_before_meal_count != 0) {
       		m_statistics._s_before_meal_avg = r_sum_before_meal / m_statistics._s_before_meal_count;
       		m_statistics._s_before_meal_avg = (Math.round(m_statistics._s_before_meal_avg*100.0f))/100.0f;
        } else {
        	m_statistics._s_before_meal_min = 0.0f;
        }
        
       	if (m_statistics._s_after_meal_count != 0) {
       		m_statistics._s_after_meal_avg = r_sum_after_meal / m_statistics._s_after_meal_count;
       		m_statistics._s_after_meal_avg = (Math.round(m_statistics._s_after_meal_avg*100.0f))/100.0f;
        } else {
        	m_statistics._s_after_meal_min = 0.0f;
        }
        
       	if (m_statistics._s_before_sleep_count != 0) {
       		m_statistics._s_before_sleep_avg = r_sum_before_sleep / m_statistics._s_before_sleep_count;
       		m_statistics._s_before_sleep_avg = (Math.round(m_statistics._s_before_sleep_avg*100.0f))/100.0f;
        } else {
        	m_statistics._s_before_sleep_min = 0.0f;
        }

		return m_statistics;	
	}
	
	public void refreshTotal(int userid) {
		s_total = refresh(userid, 0, 0);
	}

	/**
	 * Today spans midnight to 23:59 of the current local date, at minute precision.
	 */
	public void refreshToday(int userid) {
	    long r_ts_start, r_ts_end;
	    int yyyy, mm, dd;
		
	    Calendar cal = Calendar.getInstance();
	    yyyy = cal.get(Calendar.YEAR);
	    mm = cal.get(Calendar.MONTH)+1;
	    dd = cal.get(Calendar.DAY_OF_MONTH);

	    r_ts_end = MyTimeUtility.getTimestamp(yyyy, mm, dd, 23, 59);
	    r_ts_start = MyTimeUtility.getTimestamp(yyyy, mm, dd, 0, 0);

	    s_today = refresh(userid, r_ts_start, r_ts_end);
	}
	
	public void refresh7days(int userid) {
	    long r_ts_start, r_ts_end;
	    int yyyy, mm, dd;
		
	    Calendar cal = Calendar.getInstance();
	    yyyy = cal.get(Calendar.YEAR);
	    mm = cal.get(Calendar.MONTH)+1;
	    dd = cal.get(Calendar.DAY_OF_MONTH);

	    r_ts_end = MyTimeUtility.getTimestamp(yyyy, mm, dd, 23, 59);
	    // Subtracts seven days, counted in milliseconds, from today's 23:59. If today is the 10th,
	    // the range runs from the 3rd at 23:59 to the 10th at 23:59.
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

	    r_ts_end = MyTimeUtility.getTimestamp(yyyy, mm, dd, 23, 59);
	    // Builds the range the same way as the seven-day window but subtracts thirty days, so it
	    // also ends at today's 23:59.
	    r_ts_start = r_ts_end - (1000L*60*60*24*30);

	    s_30days = refresh(userid, r_ts_start, r_ts_end);
	}
	
    /**
     * Holds one window's results, with counts, maxima, minima and averages grouped overall and by
     * meal period, all starting at 0. As a non-static inner class, each instance belongs to an
     * enclosing StatisticsMyBG.
     */
    public class _statistics
    {
    	public int _s_counts = 0;
    	public float _s_max = 0.0f;
    	public float _s_min = 0.0f;
    	public float _s_avg = 0.0f;
    	
        public int _s_before_meal_count = 0;
        public float _s_before_meal_max = 0.0f;
        public float _s_before_meal_min = 0.0f;
        public float _s_before_meal_avg = 0.0f;

        public int _s_after_meal_count = 0;
        public float _s_after_meal_max = 0.0f;
        public float _s_after_meal_min = 0.0f;
        public float _s_after_meal_avg = 0.0f;

        public int _s_before_sleep_count = 0;
        public float _s_before_sleep_max = 0.0f;
        public float _s_before_sleep_min = 0.0f;
        public float _s_before_sleep_avg = 0.0f;
    }
}
