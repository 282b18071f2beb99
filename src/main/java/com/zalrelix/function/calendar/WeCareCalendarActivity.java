/*
 * Shows a month calendar in a Caldroid fragment and marks each day with flags built from the
 * current user's stored daily records. onStart restores the selected date and shown month from
 * saved context, configures and attaches the fragment, then calls refreshCalendarView, which
 * rebuilds the flag list for three months and hands it to the fragment through its extra data. The
 * fragment's listener and the header buttons change the selected date or month, and each change
 * rebuilds the flags. onPause writes the selected date and shown month back to saved context, and
 * onStart reads them again on the next start. Long-clicking a day, or tapping the ll_11 view,
 * opens DisplayRecordsActivity for the selected day.
 */
package com.zalrelix.function.calendar;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belneza.CaldroidWeCareFragment;
import com.belneza.roomorama.caldroid.CaldroidFragment;
import com.belneza.roomorama.caldroid.CaldroidListener;
import com.belneza.roomorama.caldroid.CalendarHelper;
import com.zalrelix.R;
import com.zalrelix.common.baseclass.WeCareBaseActivity;
import com.zalrelix.common.dataclass.MyDailyRecordFlags;
import com.zalrelix.common.db.MyDailyRecordsDB;
import com.zalrelix.common.db.MyDailyRecordsDBHelper;
import com.zalrelix.common.util.MyTimeUtility;
import com.zalrelix.function.records.DisplayRecordsActivity;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class WeCareCalendarActivity extends WeCareBaseActivity
{
	private static String TAG_WeCareCalendarActivity = "WeCareCalendarActivity";
	
	/**
	 * Created anew in every onStart and queried once per day on each flag rebuild.
	 */
	private MyDailyRecordsDBHelper mMyDailyRecordsDBHelper;

	private LinearLayout ll_today;
	private TextView tv_today;
	private LinearLayout ll_previous;
	private LinearLayout ll_month;
	private TextView tv_month;
	private LinearLayout ll_next;
	private LinearLayout ll_legend;
	private LinearLayout ll_11;
	private TextView tv_11;
	private LinearLayout ll_12;
	private TextView tv_12;

	/**
	 * First day of the month on screen; compared with equals to skip rebuilds when the month has
	 * not changed.
	 */
	private Date mCurrentMonth;
	/**
	 * Day whose flag has is_selected set; highlightSelectedDate and onStart must run the refresh
	 * only after this is assigned, since each rebuild compares every day against it.
	 */
	private Date mSelectedDate;
	private Date mTodayDate;

	/**
	 * Holds the same MyDailyRecordFlags objects, in the same order, as mMyDailyRecordFlags; the
	 * list is what the fragment receives under the "mArrayList" extra-data key, while the array is
	 * used for index lookups.
	 */
	private ArrayList<MyDailyRecordFlags> mArrayList;
	private MyDailyRecordFlags[] mMyDailyRecordFlags;

	private CaldroidFragment mCaldroidFragment = null;
	/**
	 * Callbacks from the Caldroid fragment; registered in onStart after the fragment transaction
	 * is set up.
	 */
	final CaldroidListener mCaldroidListener = new CaldroidListener()
	{
		@Override
		public void onSelectDate(Date date, View view)
		{
			highlightSelectedDate(date);
		}

		@Override
		public void onChangeMonth(int month, int year)
		{
			// month arrives 1-based here: month 3 becomes Calendar month index 2 in the set call
			// below, giving the first day of that month.
			Log.d(TAG_WeCareCalendarActivity, "--onChangeMonth: year=" + year + ", month=" + month);
			Calendar r_cal = Calendar.getInstance();
			r_cal.set(year, month-1, 1);
			final Date r_month = MyTimeUtility.dateToDate(r_cal.getTime());
			// The equality check avoids a full rebuild, with its per-day database reads, when the
			// reported month is the one already shown.
			if(!r_month.equals(mCurrentMonth))
			{
				mCurrentMonth = r_month;
				refreshCalendarView(mCurrentMonth);
				refreshMonthTextView(mCurrentMonth);
			}
		}

		@Override
		public void onLongClickDate(Date date, View view)
		{
			// Updating the selection first makes mSelectedDate equal the long-clicked date, so the
			// extras below describe that day.
			highlightSelectedDate(date);
			
			final Calendar c = Calendar.getInstance();
			c.setTime(mSelectedDate);
			final int yyyy = c.get(Calendar.YEAR);
			// Calendar.MONTH is zero-based, so 1 is added to pass a 1-based month.
			final int mm = c.get(Calendar.MONTH)+1;
			final int dd = c.get(Calendar.DAY_OF_MONTH);
			
			Bundle bundle = new Bundle();
			bundle.putInt("record_type", 0);
			bundle.putInt("yyyy", yyyy);
			bundle.putInt("mm", mm);
			bundle.putInt("dd", dd);
	
			Intent intent = new Intent(mContext, DisplayRecordsActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}

		@Override
		public void onCaldroidViewCreated()
		{
			// Restores the shown month when the fragment view is built: a non-empty saved string
			// is parsed as yyyy-MM-dd, otherwise the first day of the current month is used.
			final String str = mLocalUserDataService.readStringKeyFromSavedContext("WeCareCalendar_mCurrentMonth");
			if(!str.isEmpty())
			{
				mCurrentMonth = MyTimeUtility.stringToDate(str, "yyyy-MM-dd");
			}
			else
			{
				final Calendar r_cal = Calendar.getInstance();
				r_cal.set(Calendar.DATE, 1);
				mCurrentMonth = MyTimeUtility.dateToDate(r_cal.getTime());
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_wecare_frame);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		Log.d(TAG_WeCareCalendarActivity, "---onStart");
		mMyDailyRecordsDBHelper = new MyDailyRecordsDBHelper(mContext);
		
		// The same Calendar is reused: it first yields today, and later, with its day set to 1,
		// the first day of this month when no month was saved.
		final Calendar r_cal = Calendar.getInstance();
		mTodayDate = MyTimeUtility.dateToDate(r_cal.getTime());
		final String str = mLocalUserDataService.readStringKeyFromSavedContext("WeCareCalendar_mSelectedDate");
		if(!str.isEmpty())
		{
			mSelectedDate = MyTimeUtility.stringToDate(str, "yyyy-MM-dd");
		}
		else
		{
			mSelectedDate = mTodayDate;
		}
		final String str2 = mLocalUserDataService.readStringKeyFromSavedContext("WeCareCalendar_mCurrentMonth");
		if(!str2.isEmpty())
		{
			mCurrentMonth = MyTimeUtility.stringToDate(str2, "yyyy-MM-dd");
		}
		else
		{
			r_cal.set(Calendar.DATE, 1);
			mCurrentMonth = MyTimeUtility.dateToDate(r_cal.getTime());
		}

		// The fragment is kept across stop/start cycles, so a new one is created only on the first
		// start.
		if (mCaldroidFragment == null)
		{
			mCaldroidFragment = new CaldroidWeCareFragment();
		}
		Bundle args = new Bundle();
		args.putInt("year", MyTimeUtility.getYear(mCurrentMonth));
		args.putInt("month", MyTimeUtility.getMonth(mCurrentMonth));
		args.putBoolean("enableClickOnDisabledDates", false);
		args.putBoolean("enableSwipe", true);
		args.putBoolean("sixWeeksInCalendar", true);
		args.putBoolean("showNavigationArrows", false);
		// Shifted by one before being passed as the fragment's start day of the week.
		args.putInt("startDayOfWeek", mLocalUserDataService.mPersonalConfig.getStart_weekday()+1);

		// Arguments are only supplied while the fragment is not yet added; an already attached
		// fragment keeps the arguments it was created with.
		if (!mCaldroidFragment.isAdded())
		{
			mCaldroidFragment.setArguments(args);
		}
		setCustomResourceForDates();

		String str_message = "WeCareCalendar::onActivityCreated, ";
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// A fragment not yet attached is placed into fl_calendar and pushed on the back stack; an
		// attached one is only shown, committed while allowing state loss.
		if (!mCaldroidFragment.isAdded())
		{
			ft.replace(R.id.fl_calendar, mCaldroidFragment);
			ft.addToBackStack(null);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.commit();
			str_message += ", fragment replace";
		}
		else
		{
			ft.show(mCaldroidFragment);
			ft.commitAllowingStateLoss();
			str_message += ", fragment show";
		}

		mCaldroidFragment.setCaldroidListener(mCaldroidListener);
		
		setTitle(R.string.info_calendar, false, false);
		
		// Builds the flags for the restored month and sets the month label once the fragment and
		// listener are in place.
		refreshCalendarView(mCurrentMonth);
		refreshMonthTextView(mCurrentMonth);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Log.d(TAG_WeCareCalendarActivity, "--onResume");
	}

	@Override
	public void onPause()
	{
		super.onPause();
		Log.d(TAG_WeCareCalendarActivity, "----onPause");
		if (mCaldroidFragment != null)
		{
			// Stores the latest flag list in the fragment's extra data before the activity is
			// paused.
			HashMap<String, Object> extraData = mCaldroidFragment.getExtraData();
			extraData.put("mArrayList", mArrayList);
		}

		// Persisted so onStart and onCaldroidViewCreated can restore the selection and shown month
		// on the next start.
		mLocalUserDataService.updateStringKeyToSavedContext("WeCareCalendar_mSelectedDate", MyTimeUtility.dateToString(mSelectedDate));
		mLocalUserDataService.updateStringKeyToSavedContext("WeCareCalendar_mCurrentMonth", MyTimeUtility.dateToString(mCurrentMonth));
	}

	@Override
	public void onStop()
	{
		super.onStop();
		Log.d(TAG_WeCareCalendarActivity, "---onStop");
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		Log.d(TAG_WeCareCalendarActivity, "---onDestroy");
	}
	
	@Override
	public void onBackPressed()
	{
	    final Intent intent = getIntent();
	    // Calling finish directly ends the activity with RESULT_CANCELED instead of first popping
	    // the calendar fragment's back-stack entry added in onStart.
	    setResult(RESULT_CANCELED, intent);
	    super.finish();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		String str_toast = "WeCareCalendar::onSaveInstanceState";
		if (mCaldroidFragment != null)
		{
			// Saves the fragment reference and its Caldroid state into the outgoing bundle under
			// fixed keys.
			getSupportFragmentManager().putFragment(outState, "mCaldroidFragment", mCaldroidFragment);
			mCaldroidFragment.saveStatesToKey(outState, "CALDROID_SAVED_STATE");
			str_toast += ", saveStatesToKey";
		}
	}
	
	@Override
	public void setContents()
	{
		super.setContents();
		
		this.ll_today = (LinearLayout) this.findViewById(R.id.ll_today);
		this.tv_today = (TextView) this.findViewById(R.id.tv_today);

		this.ll_previous = (LinearLayout) this.findViewById(R.id.ll_previous);
		this.ll_month = (LinearLayout) this.findViewById(R.id.ll_month);
		this.tv_month = (TextView) this.findViewById(R.id.tv_month);
		this.ll_next = (LinearLayout) this.findViewById(R.id.ll_next);
		
		this.ll_legend = (LinearLayout) this.findViewById(R.id.ll_legend);
		this.ll_11 = (LinearLayout) this.findViewById(R.id.ll_11);
		this.tv_11 = (TextView) this.findViewById(R.id.tv_11);
		this.ll_12 = (LinearLayout) this.findViewById(R.id.ll_12);
		this.tv_12 = (TextView) this.findViewById(R.id.tv_12);

		/*** Initialize related view ***/
		this.ll_12.setVisibility(View.INVISIBLE);

		/*** Set color ***/
		this.ll_today.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));
		this.ll_previous.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));
		this.ll_month.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));
		this.ll_next.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));

		this.tv_today.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
		this.tv_month.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));

		this.ll_legend.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelectorBorder));
		this.ll_11.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelectorRound));
		this.ll_12.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelectorRound));
		this.tv_11.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
		this.tv_12.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
	}
	
	@Override
	public void setListeners()
	{
		super.setListeners();
		
		this.ll_today.setOnClickListener(new LinearLayout.OnClickListener()
		{
			public void onClick(View v)
			{
				Calendar r_cal = Calendar.getInstance();
				r_cal.set(Calendar.DATE, 1);
				final Date r_currentmonth = MyTimeUtility.dateToDate(r_cal.getTime());
				// Acts only when another month is on screen; if the current month is already
				// shown, a tap changes nothing, even when a different day is selected.
				if(!r_currentmonth.equals(mCurrentMonth))
				{
					mCurrentMonth = r_currentmonth;
					// Moves the fragment to today and sets its month, then rebuilds the flags and
					// label and selects today.
					mCaldroidFragment.moveToDate(mTodayDate);
					mCaldroidFragment.setCalendarDate(mCurrentMonth);
					refreshCalendarView(mCurrentMonth);
					refreshMonthTextView(mCurrentMonth);
					highlightSelectedDate(mTodayDate);
				}
			}
		});

		this.ll_previous.setOnClickListener(new LinearLayout.OnClickListener()
		{
			public void onClick(View v)
			{
				// The fragment reports the new month through onChangeMonth, which rebuilds the
				// flags and the label; the same holds for nextMonth below.
				mCaldroidFragment.prevMonth();
			}
		});

		this.ll_next.setOnClickListener(new LinearLayout.OnClickListener()
		{
			public void onClick(View v)
			{
				mCaldroidFragment.nextMonth();
			}
		});

		this.ll_month.setOnClickListener(new LinearLayout.OnClickListener()
		{
			public void onClick(View v)
			{
			}
		});

		this.ll_legend.setOnClickListener(new LinearLayout.OnClickListener()
		{
			public void onClick(View v)
			{
			}
		});

		this.ll_11.setOnClickListener(new LinearLayout.OnClickListener()
		{
			public void onClick(View v)
			{
				// Opens the records screen for the selected day with the same extras as a
				// long-click on a date.
				final Calendar c = Calendar.getInstance();
				c.setTime(mSelectedDate);
				final int yyyy = c.get(Calendar.YEAR);
				final int mm = c.get(Calendar.MONTH)+1;
				final int dd = c.get(Calendar.DAY_OF_MONTH);
				
				Bundle bundle = new Bundle();
				bundle.putInt("record_type", 0);
				bundle.putInt("yyyy", yyyy);
				bundle.putInt("mm", mm);
				bundle.putInt("dd", dd);

				Intent intent = new Intent(mContext, DisplayRecordsActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		super.onTouchEvent(event);
		return false;
	}
	
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		return false;
	}
	
	private void setCustomResourceForDates()
	{
		
	}
	
	public void highlightSelectedDate(Date selectedDate)
	{
		// Re-selecting the current date does nothing. Otherwise both dates are looked up in the
		// flag array; a date not found leaves its index at 0, so entry 0, day 1 of the built
		// month, is changed instead.
		if(!selectedDate.equals(this.mSelectedDate))
		{
			int r_index1 = 0;
			int r_index2 = 0;
			for(int i=0; i<mMyDailyRecordFlags.length; i++)
			{
				if(mSelectedDate.equals(CalendarHelper.convertDateTimeToDate(mMyDailyRecordFlags[i].getDateTime())))
				{
					r_index1 = i;
				}
				if(selectedDate.equals(CalendarHelper.convertDateTimeToDate(mMyDailyRecordFlags[i].getDateTime())))
				{
					r_index2 = i;
				}
			}

			// The entries in the array and the list are the same objects, so the set calls put
			// back the entry already stored at that index.
			mMyDailyRecordFlags[r_index1].setIs_selected(false);
			mArrayList.set(r_index1, mMyDailyRecordFlags[r_index1]);
				
			mSelectedDate = selectedDate;
			
			mMyDailyRecordFlags[r_index2].setIs_selected(true);
			mArrayList.set(r_index2, mMyDailyRecordFlags[r_index2]);
			// The rebuild is centred on the selected date's month and recomputes every is_selected
			// flag from mSelectedDate, so it replaces the flag objects changed above; picking a
			// day from a neighbouring month rebuilds around that month while mCurrentMonth stays
			// as it was.
			refreshCalendarView(selectedDate);
		}
	}

	public void refreshCalendarView(Date date) 
	{
		refreshMyDailyRecordFlagsArrayList(date);
		// The new list replaces the one under "mArrayList" before refreshView, so the fragment
		// draws from the rebuilt flags.
		HashMap<String, Object> extraData = mCaldroidFragment.getExtraData();
		extraData.put("mArrayList", mArrayList);
		mCaldroidFragment.refreshView();
	}

	public void refreshMonthTextView(Date date) 
	{
		final String str = MyTimeUtility.getMonthString(mContext, date);
		tv_month.setText(str); 
	}

	public void refreshMyDailyRecordFlagsArrayList(Date date)
	{
		final Calendar r_cal = Calendar.getInstance();
		r_cal.setTime(date);
		final int yyyy = r_cal.get(Calendar.YEAR);
		final int mm = r_cal.get(Calendar.MONTH) + 1;
		// Number of days in the given month, taken from the Calendar.
		final int dd = r_cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		
		// From the 31st, stepping back one month clamps the day, but year, month and month length
		// are still correct for the previous month, and the later step of +2 reaches the month
		// after the given one.
		r_cal.add(Calendar.MONTH, -1);
		final int yyyy1 = r_cal.get(Calendar.YEAR);
		final int mm1 = r_cal.get(Calendar.MONTH) + 1;
		final int dd1 = r_cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		
		r_cal.add(Calendar.MONTH, 2);
		final int yyyy2 = r_cal.get(Calendar.YEAR);
		final int mm2 = r_cal.get(Calendar.MONTH) + 1;
		final int dd2 = r_cal.getActualMaximum(Calendar.DAY_OF_MONTH);

		// Flags for the given month, followed by the previous and the next month
		mArrayList = new ArrayList<MyDailyRecordFlags>();
		mMyDailyRecordFlags = null;
		// Sized for all three months. Example: a 31-day month after a 28-day month and before a
		// 30-day month gives 89 entries, indexes 0–30 for the given month, 31–58 for the previous
		// and 59–88 for the next.
		mMyDailyRecordFlags = new MyDailyRecordFlags[dd+dd1+dd2];
		int r_index = 0;
		for(int i=0; i<dd; i++)
		{
			DateTime dateTime = DateTime.forDateOnly(yyyy, mm, i+1);
			mMyDailyRecordFlags[r_index] = new MyDailyRecordFlags();
			mMyDailyRecordFlags[r_index].setMyDailyRecord(dateTime, false, false, false, false, false);
			// Every entry starts with its record flags false; is_today and is_selected are set by
			// comparing the day, converted to a Date, with mTodayDate and mSelectedDate.
			if (mTodayDate.equals(CalendarHelper.convertDateTimeToDate(dateTime)))
			{
				mMyDailyRecordFlags[r_index].setIs_today(true);
			}
			else
			{
				mMyDailyRecordFlags[r_index].setIs_today(false);
			}

			if (mSelectedDate.equals(CalendarHelper.convertDateTimeToDate(dateTime)))
			{
				mMyDailyRecordFlags[r_index].setIs_selected(true);
			}
			else
			{
				mMyDailyRecordFlags[r_index].setIs_selected(false);
			}
			// Records are read for a window of one day, DAY_IN_MILLIS wide, centred on the noon
			// timestamp of this day; one database call is made per day, so 89 calls in the example
			// above.
			long r_ts = MyTimeUtility.getTimestamp(yyyy, mm, i+1, 12, 00);
			long r_ts_start = r_ts - DateUtils.DAY_IN_MILLIS/2;
			long r_ts_end = r_ts + DateUtils.DAY_IN_MILLIS/2;
			MyDailyRecordsDB[] r_bgrecords = mMyDailyRecordsDBHelper.readMyDailyRecords(
					mLocalUserDataService.mCurrentUser.getUserid(), r_ts_start, r_ts_end);
			for(int index=0; index<r_bgrecords.length; index++)
			{
				// Each record type sets one flag, and several types share the setb_tv_5 flag;
				// types not listed set nothing, and a flag once set stays true for the day.
				switch(r_bgrecords[index].getType())
				{
					case 1:
						mMyDailyRecordFlags[r_index].setb_tv_3(true);
						break;
					
					case 2:
					case 3:
					case 4:
					case 11:
						mMyDailyRecordFlags[r_index].setb_tv_5(true);
						break;
					
					case 5:
						mMyDailyRecordFlags[r_index].setb_tv_4(true);
						break;
					
					case 14:
						mMyDailyRecordFlags[r_index].setb_tv_6(true);
						break;
	
					default:
						break;
				}
			}
			mArrayList.add(mMyDailyRecordFlags[r_index]);
			r_index++;
		}

		// Same construction for each day of the previous month, appended after the given month.
		for(int i=0; i<dd1; i++)
		{
			DateTime dateTime = DateTime.forDateOnly(yyyy1, mm1, i+1);
			mMyDailyRecordFlags[r_index] = new MyDailyRecordFlags();
			mMyDailyRecordFlags[r_index].setMyDailyRecord(dateTime, false, false, false, false, false);
			if (mTodayDate.equals(CalendarHelper.convertDateTimeToDate(dateTime)))
			{
				mMyDailyRecordFlags[r_index].setIs_today(true);
			}
			else
			{
				mMyDailyRecordFlags[r_index].setIs_today(false);
			}

			if (mSelectedDate.equals(CalendarHelper.convertDateTimeToDate(dateTime)))
			{
				mMyDailyRecordFlags[r_index].setIs_selected(true);
			}
			else
			{
				mMyDailyRecordFlags[r_index].setIs_selected(false);
			}
			long r_ts = MyTimeUtility.getTimestamp(yyyy1, mm1, i+1, 12, 00);
			long r_ts_start = r_ts - DateUtils.DAY_IN_MILLIS/2;

			long r_ts_end = r_ts + DateUtils.DAY_IN_MILLIS/2;
			MyDailyRecordsDB[] r_bgrecords = mMyDailyRecordsDBHelper.readMyDailyRecords(
					mLocalUserDataService.mCurrentUser.getUserid(), r_ts_start, r_ts_end);
			for(int index=0; index<r_bgrecords.length; index++)
			{
				switch(r_bgrecords[index].getType())
				{
					case 1:
						mMyDailyRecordFlags[r_index].setb_tv_3(true);
						break;
					
					case 2:
					case 3:
					case 4:
					case 11:
						mMyDailyRecordFlags[r_index].setb_tv_5(true);
						break;
					
					case 5:
						mMyDailyRecordFlags[r_index].setb_tv_4(true);
						break;
					
					case 14:
						mMyDailyRecordFlags[r_index].setb_tv_6(true);
						break;
	
					default:
						break;
				}
			}
			mArrayList.add(mMyDailyRecordFlags[r_index]);
			r_index++;
		}

		// Same construction for each day of the next month, appended last.
		for(int i=0; i<dd2; i++)
		{
			DateTime dateTime = DateTime.forDateOnly(yyyy2, mm2, i+1);
			mMyDailyRecordFlags[r_index] = new MyDailyRecordFlags();
			mMyDailyRecordFlags[r_index].setMyDailyRecord(dateTime, false, false, false, false, false);
			if (mTodayDate.equals(CalendarHelper.convertDateTimeToDate(dateTime)))
			{
				mMyDailyRecordFlags[r_index].setIs_today(true);
			}
			else
			{
				mMyDailyRecordFlags[r_index].setIs_today(false);
			}

			if (mSelectedDate.equals(CalendarHelper.convertDateTimeToDate(dateTime)))
			{
				mMyDailyRecordFlags[r_index].setIs_selected(true);
			}
			else
			{
				mMyDailyRecordFlags[r_index].setIs_selected(false);
			}
			long r_ts = MyTimeUtility.getTimestamp(yyyy2, mm2, i+1, 12, 00);
			long r_ts_start = r_ts - DateUtils.DAY_IN_MILLIS/2;
			long r_ts_end = r_ts + DateUtils.DAY_IN_MILLIS/2;
			MyDailyRecordsDB[] r_bgrecords = mMyDailyRecordsDBHelper.readMyDailyRecords(
					mLocalUserDataService.mCurrentUser.getUserid(), r_ts_start, r_ts_end);
			for(int index=0; index<r_bgrecords.length; index++)
			{
				switch(r_bgrecords[index].getType())
				{
					case 1:
						mMyDailyRecordFlags[r_index].setb_tv_3(true);
						break;
					
					case 2:
					case 3:
					case 4:
					case 11:
						mMyDailyRecordFlags[r_index].setb_tv_5(true);
						break;
					
					case 5:
						mMyDailyRecordFlags[r_index].setb_tv_4(true);
						break;
					
					case 14:
						mMyDailyRecordFlags[r_index].setb_tv_6(true);
						break;
	
					default:
						break;
				}
			}
			mArrayList.add(mMyDailyRecordFlags[r_index]);
			r_index++;
		}
	}
}
