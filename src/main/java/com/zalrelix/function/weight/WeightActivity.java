/*
 * Hosts a three-page ViewPager for weight data: a record-entry page, a chart page and a table
 * page, with a tab strip above it. onCreate sets the entry date and time to now. onStart builds a
 * default seven-day range, restores the saved tab and range, loads records and creates the pager,
 * and onPause saves the tab and range again. Tab clicks, swipes, date and time pickers and the
 * period-filter dialog change the shared fields, then call refreshDisplay, refreshData and
 * notifyDataSetChanged. The adapter copies those fields into each page fragment whenever the page
 * is instantiated.
 */
package com.zalrelix.function.weight;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zalrelix.R;
import com.zalrelix.common.baseclass.WeCareBaseActivity;
import com.zalrelix.common.db.MyDailyRecordsDB;
import com.zalrelix.common.db.MyDailyRecordsDBHelper;
import com.zalrelix.common.util.LocalUserDataService;
import com.zalrelix.common.util.MyTimeUtility;

import java.util.Calendar;
import java.util.Date;

public class WeightActivity extends WeCareBaseActivity {
	/**
	 * Used as the log tag and as the prefix of every saved-preference key, such as
	 * "WeightDisplayActivity_date_from", so renaming it drops previously saved state.
	 */
	private static String TAG_WeightDisplayActivity = "WeightDisplayActivity";

	/**
	 * Tab and panel views looked up in setContents; refreshDisplay and setListeners dereference
	 * them, so setContents must already have run.
	 */
	private LinearLayout ll_record, ll_chart, ll_table, ll_datetime, ll_filter;
	private TextView tv_record, tv_chart, tv_table, tv_date, tv_time, tv_date_from,tv_date_to;

	private ViewPager mViewPager;

	/**
	 * Page count and page indexes; getItem, instantiateItem, refreshDisplay and the tab listeners
	 * all assume these three indexes map to the record, chart and table fragments in this order.
	 */
	public static final int FRAGMENT_NUMBER = 3;
	public static final int INDEX_RECORD = 0;
	public static final int INDEX_CHART = 1;
	public static final int INDEX_TABLE = 2;

	/**
	 * Index of the selected page, persisted in onPause and restored in onStart; it drives which
	 * tab refreshDisplay highlights.
	 */
	private int iCurrentFragment;

	/* date and time used for user input record */
	protected int yyyy, mm, dd, hh, minute;

	/* date from and date end used for chart and table data display */
	protected long r_ts_end, r_ts_start;

	/* user data input persistence */
	private MyDailyRecordsDBHelper mMyDailyRecordsDBHelper;
	/**
	 * Records for the current range, replaced by refreshData and handed by reference to the chart
	 * and table fragments in instantiateItem.
	 */
	protected MyDailyRecordsDB[] mMyDailyRecordsDB;

	private MyAdapter mMyAdapter;
	/**
	 * The open period-filter dialog, or null; kept so a new dialog or onDestroy can dismiss the
	 * old one.
	 */
	private AlertDialog mAlertDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The entry fields are seeded from the device clock. The range fields stay 0 until onStart
		// computes them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weight_main_frame);

		/* initial database for persisting users' data */
		mLocalUserDataService = new LocalUserDataService(this);		
		// Opened before any refreshData call, which reads through it.
		mMyDailyRecordsDBHelper = new MyDailyRecordsDBHelper(this);

		/* initialize the date and time to current datetime */
		dd = mm = yyyy = minute = hh = 0;
		r_ts_end = r_ts_start = 0;
		mMyDailyRecordsDB = null;

		// get current date time with Calendar()
		Calendar c = Calendar.getInstance();
		yyyy = c.get(Calendar.YEAR);
		// Calendar months are 0-based, so one is added to store a 1-based month; pickers later
		// subtract it back.
		mm = c.get(Calendar.MONTH) + 1;
		dd = c.get(Calendar.DATE);
		hh = c.get(Calendar.HOUR_OF_DAY);
		minute = c.get(Calendar.MINUTE);

		Log.d(TAG_WeightDisplayActivity, "----onCreate");
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d(TAG_WeightDisplayActivity, "----onStart");
		// Runs on every start, so the range and tab are rebuilt from saved preferences each time
		// the activity becomes visible, not only on first creation.
		setTitle(R.string.info_txt_weight, true, false);

		/* get timestamp of current date */
		r_ts_end = MyTimeUtility.getTimestamp(yyyy, mm, dd, 23, 59, 59);
		// The default range ends at 23:59:59 of the entry date and starts 604,800,000 ms (7 × 24 ×
		// 3600 × 1000, which still fits in an int) earlier.
		r_ts_start = r_ts_end - 7 * 24 * 3600 * 1000;
		String strtmp;

		/* read para from saved context */
		strtmp = mLocalUserDataService.readStringKeyFromSavedContext(TAG_WeightDisplayActivity
				+ "_iCurrentFragment");
		// An empty saved value means nothing was stored yet, so the record page is used; a stored
		// non-numeric string would make Integer.valueOf throw NumberFormatException.
		if (strtmp.isEmpty()) {
			iCurrentFragment = INDEX_RECORD;
		} else {
			iCurrentFragment = Integer.valueOf(strtmp).intValue();
		}
		strtmp = mLocalUserDataService.readStringKeyFromSavedContext(TAG_WeightDisplayActivity
				+ "_date_from");
		// A saved start overrides the seven-day default; the format must match the one onPause
		// writes.
		if (!strtmp.isEmpty()) {
			r_ts_start = MyTimeUtility.stringToTimestamp(strtmp, "yyyy-MM-dd HH:mm:ss");
		}
		strtmp = mLocalUserDataService.readStringKeyFromSavedContext(TAG_WeightDisplayActivity
				+ "_date_to");
		if (!strtmp.isEmpty()) {
			r_ts_end = MyTimeUtility.stringToTimestamp(strtmp, "yyyy-MM-dd HH:mm:ss");
		}

		// refresh display and data
		refreshDisplay();
		// Data is loaded before initPager so the adapter's first instantiateItem calls hand the
		// chart and table fragments a filled array.
		refreshData();

		// initial pager (fragment)
		initPager();

		return;
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG_WeightDisplayActivity, "----onResume");
	}

	/**
	 * onPause
	 */
	@Override
	public void onPause() {
		// Saves the tab and both range ends as strings; onStart reads them back with the same keys
		// and format.
		super.onPause();

		/* save user data to shared preference */
		mLocalUserDataService.updateStringKeyToSavedContext(TAG_WeightDisplayActivity
				+ "_iCurrentFragment", String.valueOf(iCurrentFragment));
		mLocalUserDataService.updateStringKeyToSavedContext(TAG_WeightDisplayActivity + "_date_from",
				MyTimeUtility.timestampToString(r_ts_start, "yyyy-MM-dd HH:mm:ss"));
		mLocalUserDataService.updateStringKeyToSavedContext(TAG_WeightDisplayActivity + "_date_to",
				MyTimeUtility.timestampToString(r_ts_end, "yyyy-MM-dd HH:mm:ss"));

		Log.d(TAG_WeightDisplayActivity, "----onPause");
	}

	/**
	 * onStop
	 */
	@Override
	public void onStop() {
		super.onStop();

		Log.d(TAG_WeightDisplayActivity, "----onStop");
	}

	@Override
	public void onDestroy() {
		// Dismissing the filter dialog before the activity is destroyed keeps it from outliving
		// the activity window.
		if (mAlertDialog != null) {
			mAlertDialog.dismiss();
			mAlertDialog = null;
		}
		super.onDestroy();
	}

	/**
	 * onBackPressed
	 */
	@Override
	public void onBackPressed() {
		/* set the returned value */
		Intent intent = getIntent();
		// Back always reports RESULT_CANCELED to the caller, returning the intent this activity
		// was started with.
		setResult(RESULT_CANCELED, intent);
		finish();
	}

	@Override
	public void setContents() {
		super.setContents();

		Log.d(TAG_WeightDisplayActivity, "----setContents");

		// Binds every view field used elsewhere; if a layout ID is missing, findViewById returns
		// null and the later use of that field throws.
		ll_record = (LinearLayout) findViewById(R.id.ll_record);
		ll_chart = (LinearLayout) findViewById(R.id.ll_chart);
		ll_table = (LinearLayout) findViewById(R.id.ll_table);
		tv_record = (TextView) findViewById(R.id.tv_record);
		tv_chart = (TextView) findViewById(R.id.tv_chart);
		tv_table = (TextView) findViewById(R.id.tv_table);
		ll_datetime = (LinearLayout) findViewById(R.id.ll_datetime);
		ll_filter = (LinearLayout) findViewById(R.id.ll_filter);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_date_from = (TextView) findViewById(R.id.tv_date_from);
		tv_date_to = (TextView) findViewById(R.id.tv_date_to);
		mViewPager = (ViewPager) findViewById(R.id.pager);

		return;
	}

	@Override
	public void setListeners() {
		super.setListeners();

		Log.d(TAG_WeightDisplayActivity, "----setListeners");

		/* listener for ll_record */
		ll_record.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Re-clicking the active tab does nothing. The record tab does not reload data
				// because the record page takes only the entry date and time.
				if (iCurrentFragment != INDEX_RECORD) {
					iCurrentFragment = INDEX_RECORD;
					refreshDisplay();
					mViewPager.setCurrentItem(iCurrentFragment);
				}
				return;
			}
		});

		/* listener for ll_chart */
		ll_chart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switching to chart or table reloads records before moving the pager, so the
				// fragment instantiated for that page receives the fresh array.
				if (iCurrentFragment != INDEX_CHART) {
					iCurrentFragment = INDEX_CHART;
					refreshDisplay();
					refreshData();
					mViewPager.setCurrentItem(iCurrentFragment);
				}
				return;
			}
		});

		/* listener for ll_table */
		ll_table.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (iCurrentFragment != INDEX_TABLE) {
					iCurrentFragment = INDEX_TABLE;
					refreshDisplay();
					refreshData();
					mViewPager.setCurrentItem(iCurrentFragment);
				}
				return;
			}
		});

		/* listener for "Time Period" filter option */
		ll_filter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// you have to make sure that only one alertdialog came out
				onDateTimeFilter(v);
			}
		});

		/* set listener for date */
		tv_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker reports a 0-based month, stored here as 1-based; any change
				// re-queries and forces the pager to rebuild its pages.
				DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						yyyy = year;
						mm = monthOfYear + 1;
						dd = dayOfMonth;
						refreshDisplay();
						refreshData();
						mMyAdapter.notifyDataSetChanged();
					}
				};

				// The picker opens on the current entry date; mm - 1 converts the stored month
				// back to 0-based.
				DatePickerDialog datePickerDialog = new DatePickerDialog(mContext, onDateSetListener,
						yyyy, mm - 1, dd);
				datePickerDialog.show();
				return;
			}
		});

		/* set listener for time */
		tv_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
					public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
						hh = hourOfDay;
						minute = minuteOfHour;
						refreshDisplay();
						refreshData();
						mMyAdapter.notifyDataSetChanged();
					}
				};

				// The final true selects a 24-hour picker, matching hh, which holds HOUR_OF_DAY.
				TimePickerDialog timePickerDialog = new TimePickerDialog(mContext, onTimeSetListener,
						hh, minute, true);
				timePickerDialog.show();
				return;
			}
		});

		// Swipes are routed through ViewPagerListener so iCurrentFragment and the tab styling
		// follow the visible page.
		mViewPager.setOnPageChangeListener(new ViewPagerListener());

		return;
	}

	/**
	 * to initialize pager
	 */
	private void initPager() {
		Log.d(TAG_WeightDisplayActivity, "----initPager");
		// A new adapter is created on every onStart; it is built on the support FragmentManager,
		// which keeps fragments across detach and attach.
		mMyAdapter = new MyAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mMyAdapter);
		mViewPager.setCurrentItem(iCurrentFragment);
		return;
	}

	/**
	 * refreshData
	 */
	public void refreshData() {
		// Queries the current user's records with the fixed argument 11 between r_ts_start and
		// r_ts_end; mCurrentUser must already be loaded or getUserid fails.
		Log.d(TAG_WeightDisplayActivity, "----refreshData, iCurrentFragment=" + iCurrentFragment);

		mMyDailyRecordsDB = mMyDailyRecordsDBHelper.readMyDailyRecords(
				mLocalUserDataService.mCurrentUser.getUserid(), 11,
				r_ts_start, r_ts_end);
	}

	/**
	 * refreshDisplay
	 */
	public void refreshDisplay() {
		Log.d(TAG_WeightDisplayActivity, "----refreshDisplay, iCurrentFragment=" + iCurrentFragment);

		// Both range labels are set before the switch, so they are current even on the record
		// page, where they are hidden.
		tv_date_from.setText(MyTimeUtility.timestampToString(r_ts_start));
		tv_date_to.setText(MyTimeUtility.timestampToString(r_ts_end));

		// Each case bolds and highlights its own tab and shows either the date-time entry row
		// (record) or the period filter row (chart and table). Any other index leaves the styling
		// unchanged.
		switch (iCurrentFragment) {
		case INDEX_RECORD:
			setTitle(R.string.info_txt_weight, true, false);
			ll_record.setBackground(getResources().getDrawable(
					R.drawable.item_highlighted_transparent_lightgrey));
			ll_chart.setBackground(getResources().getDrawable(R.drawable.drawable_item_normal));
			ll_table.setBackground(getResources().getDrawable(R.drawable.drawable_item_normal));
			tv_record.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			tv_chart.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			tv_table.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			ll_datetime.setVisibility(View.VISIBLE);
			ll_filter.setVisibility(View.GONE);
			tv_date.setText(MyTimeUtility.dateToString(yyyy, mm, dd));
			tv_time.setText(MyTimeUtility.hhmmToString(hh, minute));
			break;
		case INDEX_CHART:
			setTitle(R.string.info_txt_weight, true, false);
			ll_record.setBackground(getResources().getDrawable(R.drawable.drawable_item_normal));
			ll_chart.setBackground(getResources().getDrawable(
					R.drawable.item_highlighted_transparent_lightgrey));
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
			setTitle(R.string.info_txt_weight, true, false);
			ll_record.setBackground(getResources().getDrawable(R.drawable.drawable_item_normal));
			ll_chart.setBackground(getResources().getDrawable(R.drawable.drawable_item_normal));
			ll_table.setBackground(getResources().getDrawable(
					R.drawable.item_highlighted_transparent_lightgrey));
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
		return;
	}

	/**
	 * trigger filter menu via pop up dialog
	 */
	public void onDateTimeFilter(View view) {

		// Dismissing any previous dialog first keeps only one filter dialog open, even when the
		// filter row is tapped repeatedly.
		if (mAlertDialog != null) {
			mAlertDialog.dismiss();
			mAlertDialog = null;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.dialog_timefilter, null);
		LinearLayout ll_filter_today = (LinearLayout) layout.findViewById(R.id.ll_filter_today);
		LinearLayout ll_filter_7day = (LinearLayout) layout.findViewById(R.id.ll_filter_7day);
		LinearLayout ll_filter_30day = (LinearLayout) layout.findViewById(R.id.ll_filter_30day);
		LinearLayout ll_date_start = (LinearLayout) layout.findViewById(R.id.ll_date_start);
		LinearLayout ll_date_end = (LinearLayout) layout.findViewById(R.id.ll_date_end);
		TextView tv_date_start = (TextView) layout.findViewById(R.id.tv_date_start);
		TextView tv_date_end = (TextView) layout.findViewById(R.id.tv_date_end);

		// The dialog opens showing the active range as the default start and end text the confirm
		// button will parse.
		String str_date_end = MyTimeUtility.timestampToString(r_ts_end);
		tv_date_end.setText(str_date_end);
		String str_date_start = MyTimeUtility.timestampToString(r_ts_start);
		tv_date_start.setText(str_date_start);

		builder.setTitle(R.string.info_txt_timeperiod);
		builder.setView(layout);

		// set the positive button to the AlertDialog
		builder.setPositiveButton(R.string.info_confirm, new DialogInterface.OnClickListener() {
			// The start and end text views must hold a date only, because a time of day is
			// appended before parsing. The range becomes 00:00:00 of the start day to
			// 23:59:59.999 of the end day.
			public void onClick(DialogInterface dialog, int id) {
				// Uses the text views as possibly edited by the start and end pickers below; if
				// either string does not parse, the result depends on stringToTimestamp.
				mAlertDialog.dismiss();
				String tmp_str_start = tv_date_start.getText().toString();
				String tmp_str_end = tv_date_end.getText().toString();
				// until the end of the day
				r_ts_end = MyTimeUtility.stringToTimestamp(tmp_str_end + " 23:59:59",
						"yyyy-MM-dd HH:mm:ss");
				// from the beginning of the day
				r_ts_start = MyTimeUtility.stringToTimestamp(tmp_str_start + " 00:00:00",
						"yyyy-MM-dd HH:mm:ss");
				// extend to the last millisecond of the end day
				r_ts_end = r_ts_end + 999;
				refreshDisplay();
				refreshData();
				mMyAdapter.notifyDataSetChanged();
			}
		});

		// set the today option to the AlertDialog
		ll_filter_today.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Resets the entry date to today as well, so the record page also moves to today;
				// hh and minute keep their values.
				Calendar c = Calendar.getInstance();
				yyyy = c.get(Calendar.YEAR);
				mm = c.get(Calendar.MONTH) + 1;
				dd = c.get(Calendar.DATE);

				// Noon of today plus 43,200,000 ms (12 h) gives the next midnight. Subtracting
				// 86,400,000 ms (24 h) gives today's midnight, and ending 1 ms early makes the
				// range today 00:00:00.000 to 23:59:59.999.
				r_ts_end = MyTimeUtility.getTimestamp(yyyy, mm, dd, 12, 0, 0)
						+ 43200000L;
				r_ts_start = r_ts_end - 86400000L;
				// avoid overlapped midnight
				r_ts_end = r_ts_end - 1;
				mAlertDialog.dismiss();
				refreshDisplay();
				refreshData();
				mMyAdapter.notifyDataSetChanged();
			}
		});

		// set the last seven days option to the AlertDialog
		ll_filter_7day.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				yyyy = c.get(Calendar.YEAR);
				mm = c.get(Calendar.MONTH) + 1;
				dd = c.get(Calendar.DATE);

				// Same anchor as the today option; 604,800,000 ms is 7 days, so the range covers
				// the seven days ending tonight at 23:59:59.999.
				r_ts_end = MyTimeUtility.getTimestamp(yyyy, mm, dd, 12, 0, 0)
						+ 43200000L;
				r_ts_start = r_ts_end - 604800000L;
				// avoid overlapped midnight
				r_ts_end = r_ts_end - 1;
				mAlertDialog.dismiss();
				refreshDisplay();
				refreshData();
				mMyAdapter.notifyDataSetChanged();
			}
		});

		// set the last 30 days option to the AlertDialog
		ll_filter_30day.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				yyyy = c.get(Calendar.YEAR);
				mm = c.get(Calendar.MONTH) + 1;
				dd = c.get(Calendar.DATE);

				// 2,592,000,000 ms is 30 days; the L suffix is needed because this exceeds the int
				// maximum of 2,147,483,647.
				r_ts_end = MyTimeUtility.getTimestamp(yyyy, mm, dd, 12, 0, 0)
						+ 43200000L;
				r_ts_start = r_ts_end - 2592000000L;
				// avoid overlapped midnight
				r_ts_end = r_ts_end - 1;
				mAlertDialog.dismiss();
				refreshDisplay();
				refreshData();
				mMyAdapter.notifyDataSetChanged();
			}
		});

		// set the specific start date option for alertdialog
		ll_date_start.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// Writes year-month-day with no zero padding, for example a single-digit
						// month stays one digit; confirm then parses it with the yyyy-MM-dd
						// pattern.
						String str_date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
						tv_date_start.setText(str_date);
					}
				};
				// The start picker opens on the day of the current range start.
				Date r_date_start = new Date(r_ts_start);
				Calendar cal2 = Calendar.getInstance();
				cal2.setTime(r_date_start);
				int yy_start = cal2.get(Calendar.YEAR);
				int mm_start = cal2.get(Calendar.MONTH) + 1;
				int dd_start = cal2.get(Calendar.DATE);
				DatePickerDialog datePickerDialog = new DatePickerDialog(mContext, onDateSetListener,
						yy_start, mm_start - 1, dd_start);
				datePickerDialog.show();
			}
		});

		// set the specific end date option for alertdialog
		ll_date_end.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						String str_date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
						tv_date_end.setText(str_date);
					}
				};
				// The end picker opens on today's date, not on the current range end.
				Calendar cal = Calendar.getInstance();
				int yy_end = cal.get(Calendar.YEAR);
				int mm_end = cal.get(Calendar.MONTH) + 1;
				int dd_end = cal.get(Calendar.DATE);
				DatePickerDialog datePickerDialog = new DatePickerDialog(mContext, onDateSetListener,
						yy_end, mm_end - 1, dd_end);
				datePickerDialog.show();
			}
		});

		// show() builds and displays the dialog; the window attributes below can only be changed
		// once the window exists.
		mAlertDialog = builder.show();
		mAlertDialog.setCanceledOnTouchOutside(true);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		/* set the transparency and style of alert dialog background */
		WindowManager.LayoutParams params = mAlertDialog.getWindow().getAttributes();
		/* transparency of foreground */
		params.alpha = 1.0f;
		/* style of background mask */
		params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		/* transparency of background */
		params.dimAmount = 0.25f;
		// The dialog stays fully opaque (alpha 1.0) while the activity behind is dimmed by a
		// factor of 0.25. Assigning flags replaces the window's flags with only FLAG_DIM_BEHIND.
		mAlertDialog.getWindow().setAttributes(params);

		return;
	}

	/**
	 * PagerTab Adapter for managing fragment via PagerTab
	 */
	class MyAdapter extends FragmentPagerAdapter {

		/**
		 * The fragment last made primary, used to switch menu visibility and the user-visible hint
		 * from the old page to the new one.
		 */
		private Fragment mCurrentPrimaryItem = null;

		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			Log.d(TAG_WeightDisplayActivity, "----setPrimaryItem, position=" + position);
			super.setPrimaryItem(container, position, object);

			Fragment fragment = ((Fragment) object);
			// Acts only when the primary page changes, clearing the old fragment's flags before
			// setting the new one's.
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

		/**
		 * getItem
		 */
		@Override
		public Fragment getItem(int index) {
			Log.d(TAG_WeightDisplayActivity, "----getItem, position=" + index);
			// The bundle carries only the entry date and time, and only when a fragment is first
			// created; later range and data changes reach fragments through instantiateItem.
			Bundle args = new Bundle();
			args.putInt("yyyy", yyyy);
			args.putInt("mm", mm);
			args.putInt("dd", dd);
			args.putInt("hh", hh);
			args.putInt("minute", minute);
			// Maps each page index to its fragment; an index outside 0 to 2 yields null.
			return (index == INDEX_RECORD) ? WeightInputRecordFragment.newInstance(args)
					: (index == INDEX_CHART) ? WeightDisplayChartFragment.newInstance(args)
							: (index == INDEX_TABLE) ? WeightDisplayTableFragment
									.newInstance(args) : null;
		}

		/**
		 * instantiateItem
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Log.d(TAG_WeightDisplayActivity, "----instantiateItem, position=" + position);
			// The superclass either creates the fragment through getItem or reattaches the one the
			// FragmentManager already holds; either way the fields are then overwritten with the
			// activity's current values.
			Fragment createdFragment = (Fragment) super.instantiateItem(container, position);
			/* save the appropriate reference depending on position */
			if (position == INDEX_RECORD) {
				WeightInputRecordFragment inputRecordFragment = (WeightInputRecordFragment) createdFragment;
				inputRecordFragment.yyyy = yyyy;
				inputRecordFragment.mm = mm;
				inputRecordFragment.dd = dd;
				inputRecordFragment.hh = hh;
				inputRecordFragment.minute = minute;
			}
			if (position == INDEX_CHART) {
				// The chart and table fragments share the activity's current array and range, so
				// refreshData must run before the pager rebuilds these pages.
				WeightDisplayChartFragment chartFragment = (WeightDisplayChartFragment) createdFragment;
				chartFragment.r_ts_end = r_ts_end;
				chartFragment.r_ts_start = r_ts_start;
				chartFragment.mMyDailyRecordsDB = mMyDailyRecordsDB;
			}
			if (position == INDEX_TABLE) {
				WeightDisplayTableFragment tableFragment = (WeightDisplayTableFragment) createdFragment;
				tableFragment.r_ts_end = r_ts_end;
				tableFragment.r_ts_start = r_ts_start;
				tableFragment.mMyDailyRecordsDB = mMyDailyRecordsDB;
			}
			return createdFragment;
		}

		@Override
		public int getCount() {
			Log.d(TAG_WeightDisplayActivity, "----getCount(), FRAGMENT_NUMBER=" + FRAGMENT_NUMBER);
			return FRAGMENT_NUMBER;
		}

		@Override
		public int getItemPosition(Object object) {
			Log.d(TAG_WeightDisplayActivity, "----getItemPosition(), POSITION_NONE="
					+ POSITION_NONE);
			// Treating every page as changed makes notifyDataSetChanged detach and re-instantiate
			// each page, which is how instantiateItem pushes new ranges and records into existing
			// fragments.
			return POSITION_NONE; // force refresh data
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			Log.d(TAG_WeightDisplayActivity, "----destroyItem, position=" + position);
			super.destroyItem(container, position, object);
		}
	}

	/**
	 * PageListener
	 */
	private class ViewPagerListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int index) {
			Log.d(TAG_WeightDisplayActivity, "----onPageSelected, index=" + index);
			if (iCurrentFragment != index) {
				iCurrentFragment = index;
				mViewPager.setCurrentItem(iCurrentFragment);
				refreshDisplay();
			}
			return;
		}
	}
	
}
