/*
 * Hosts a two-page ViewPager with a record-entry page and a records-table page, plus a tab bar, a
 * date/time header for the record page and a date-range filter for the table page. The date fields
 * yyyy/mm/dd/hh/minute and the range r_ts_start/r_ts_end are shared state: every handler changes
 * them, then calls refreshDisplay to redraw the tab bar and header and refreshData to reload
 * records and notify the adapter. Because getItemPosition returns POSITION_NONE, each notification
 * makes instantiateItem run again, which pushes the current values into the child fragments.
 * onActivityCreated seeds the state, and onStart builds the range, applies values saved by onPause
 * and attaches the pager.
 */
package com.zalrelix.function.psa;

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
import com.zalrelix.common.baseclass.WeCareBaseFragment;
import com.zalrelix.common.db.MyDailyRecordsDB;
import com.zalrelix.common.db.MyDailyRecordsDBHelper;
import com.zalrelix.common.util.MyTimeUtility;

import java.util.Calendar;
import java.util.Date;

public class PSAMainFragment extends WeCareBaseFragment {
	private final static String			TAG_PSAMainFragment			= "PSAMainFragment";
	
	private static String				EXTRA_TITLE					= "title";
	
	// Fragment, 0=PSAInputRecordFragment, 1=PSADisplayTableFragment
	public static final int				INDEX_RECORD				= 0;
	public static final int				INDEX_TABLE					= 1;
	/**
	 * Page count returned by getCount; positions 0 and 1 match INDEX_RECORD and INDEX_TABLE.
	 */
	public static final int				FRAGMENT_NUMBER				= 2;
	/**
	 * Selected page, either INDEX_RECORD or INDEX_TABLE; onPause persists it and onStart restores
	 * it.
	 */
	private int							iCurrentFragment;
	
	private LinearLayout				ll_record, ll_table;
	private TextView					tv_record, tv_table;
	private LinearLayout				ll_datetime, ll_filter;
	private TextView					tv_date, tv_time, tv_date_from, tv_date_to;
	/**
	 * Holds at most one filter dialog; onDateTimeFilter dismisses any earlier one before building
	 * a new one.
	 */
	private AlertDialog					mAlertDialog;
	private ViewPager					mViewPager;
	private MyAdapter					mMyAdapter;
	
	/**
	 * Millisecond bounds of the range loaded by refreshData and shown on the table page.
	 */
	protected long						r_ts_start, r_ts_end;
	/**
	 * mm is 1-based (1 to 12), unlike Calendar.MONTH and DatePicker months, which are 0-based.
	 */
	protected int						yyyy, mm, dd, hh, minute;
	
	/**
	 * Records for the current range; instantiateItem hands this same array reference to the table
	 * page.
	 */
	protected MyDailyRecordsDB []		mMyDailyRecordsDB;
	private MyDailyRecordsDBHelper		mMyDailyRecordDBHelper;
	
	/**
	 * Stores the title in the arguments Bundle under EXTRA_TITLE; 2 is only the Bundle's initial
	 * capacity.
	 */
	public static final PSAMainFragment newInstance(String title) {
		PSAMainFragment f = new PSAMainFragment();
		Bundle bdl = new Bundle(2);
		bdl.putString(EXTRA_TITLE, title);
		f.setArguments(bdl);
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	Log.d(TAG_PSAMainFragment, "----onCreate");
	}
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.psa_main_frame, null);
    	Log.d(TAG_PSAMainFragment, "---onCreateView");
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
    	Log.d(TAG_PSAMainFragment, "----onCreate");
    	
    	// The database helper is built from the base class's context before refreshData can use it
    	// in onStart.
    	mMyDailyRecordDBHelper = new MyDailyRecordsDBHelper(context);
    	dd = 0;
    	mm = 0;
    	yyyy = 0;
    	minute = 0;
    	hh = 0;
    	r_ts_end = 0;
		r_ts_start = 0;
		mMyDailyRecordsDB = null;
		// With no intent extras the table page is shown by default.
		iCurrentFragment = INDEX_TABLE;
    	
        Intent data = getActivity().getIntent();
		Bundle bundle = data.getExtras();
		if (bundle != null) {
			// If extras exist but lack this key, the record page is chosen instead of the table
			// default set above.
			iCurrentFragment = bundle.getInt("iCurrentFragment", INDEX_RECORD);
			yyyy = bundle.getInt("yyyy", 0);
			mm = bundle.getInt("mm", 0);
			dd = bundle.getInt("dd", 0);
			hh = bundle.getInt("hh", 0);
			minute = bundle.getInt("minute", 0);
		}
		// yyyy of 0 means no date came with the intent, so the current clock is used; adding 1
		// converts Calendar's 0-based month to the 1-based mm.
		if (yyyy == 0) {
			Calendar c = Calendar.getInstance();
			yyyy = c.get(Calendar.YEAR);
			mm = c.get(Calendar.MONTH) + 1;
			dd = c.get(Calendar.DAY_OF_MONTH);
			// HOUR_OF_DAY is already in 24-hour form
			hh = c.get(Calendar.HOUR_OF_DAY);
			minute = c.get(Calendar.MINUTE);
		}
		// Created only once and bound to the child fragment manager, so both pages are children of
		// this fragment.
		if (mMyAdapter == null) {
			mMyAdapter = new MyAdapter(getChildFragmentManager());
		}
	}
	
	@Override
	public void onStart() {
    	super.onStart();
    	Log.d(TAG_PSAMainFragment, "----onStart");
    	// Adding 12 hours to noon of the chosen day gives the midnight that ends it; subtracting
    	// 604800000 ms (7 × 86400000) covers that day and the six before it, e.g. day 10 gives
    	// 00:00 on day 4 to 00:00 on day 11.
    	r_ts_end = MyTimeUtility.getTimestamp(yyyy, mm, dd, 12, 0, 0)+43200000L;
    	r_ts_start = r_ts_end-604800000L;

    	// Saved values from onPause override both the intent's page index and the default range.
    	// An empty saved page index keeps the page index chosen in onActivityCreated.
    	String str = mLocalUserDataService.readStringKeyFromSavedContext("PSAMainFragment_iCurrentFragment");
    	// onPause writes this key with String.valueOf of an int, so it parses back with
    	// Integer.valueOf.
    	if (!str.isEmpty()) {
            iCurrentFragment = Integer.valueOf(str);
    	}
    	str = mLocalUserDataService.readStringKeyFromSavedContext("PSAMainFragment_date_from");
    	if (!str.isEmpty()) {
    		// The pattern must match the one onPause uses to write these keys.
    		r_ts_start = MyTimeUtility.stringToTimestamp(str, "yyyy-MM-dd HH:mm:ss");
    	}
    	str = mLocalUserDataService.readStringKeyFromSavedContext("PSAMainFragment_date_to");
    	if (!str.isEmpty()) {
    		r_ts_end = MyTimeUtility.stringToTimestamp(str, "yyyy-MM-dd HH:mm:ss");
    	}
    	// refreshDisplay uses the views found by setContents, so those must be bound before
    	// onStart. Data is loaded before initPager so the first instantiateItem passes the fresh
    	// array to the table page.
    	refreshDisplay();
		refreshData();
		initPager();
    }

    @Override
    public void onResume() {
    	super.onResume();
    	Log.d(TAG_PSAMainFragment, "----onResume");
    }

    @Override
    public void onPause() {
    	super.onPause();
    	// These three values are read back in onStart and take priority over the intent and the
    	// default range.
    	mLocalUserDataService.updateStringKeyToSavedContext("PSAMainFragment_iCurrentFragment", String.valueOf(iCurrentFragment));
    	mLocalUserDataService.updateStringKeyToSavedContext("PSAMainFragment_date_from", MyTimeUtility.timestampToString(r_ts_start, "yyyy-MM-dd HH:mm:ss"));
    	mLocalUserDataService.updateStringKeyToSavedContext("PSAMainFragment_date_to", MyTimeUtility.timestampToString(r_ts_end, "yyyy-MM-dd HH:mm:ss"));
    	Log.d(TAG_PSAMainFragment, "----onPause");
    }

    @Override
    public void onStop() {
    	super.onStop();
    	Log.d(TAG_PSAMainFragment, "----onStop");
    }

    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// Closes an open filter dialog so its window does not outlive the fragment.
    	if (mAlertDialog != null) {
    		mAlertDialog.dismiss();
    		mAlertDialog = null;
    	}
    	Log.d(TAG_PSAMainFragment, "-----onDestroy");
    }
	
	@Override
	public void setContents() {
		super.setContents();
    	Log.d(TAG_PSAMainFragment, "----setContents");

		// Views are looked up through the activity rather than this fragment's root view, so these
		// ids must be findable in the activity's hierarchy.
		ll_record = (LinearLayout) getActivity().findViewById(R.id.ll_record);
		ll_table = (LinearLayout) getActivity().findViewById(R.id.ll_table);
		tv_record = (TextView) getActivity().findViewById(R.id.tv_record);
		tv_table = (TextView) getActivity().findViewById(R.id.tv_table);
		ll_datetime = (LinearLayout) getActivity().findViewById(R.id.ll_datetime);
		ll_filter = (LinearLayout) getActivity().findViewById(R.id.ll_filter);
		tv_date = (TextView) getActivity().findViewById(R.id.tv_date);
		tv_time = (TextView) getActivity().findViewById(R.id.tv_time);
		tv_date_from = (TextView) getActivity().findViewById(R.id.tv_date_from);
		tv_date_to = (TextView) getActivity().findViewById(R.id.tv_date_to);
		mViewPager = (ViewPager) getActivity().findViewById(R.id.pager);
	}
	
	@Override
	public void setListeners() {
		super.setListeners();
    	Log.d(TAG_PSAMainFragment, "----setListeners");

    	ll_record.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// iCurrentFragment is set before setCurrentItem, so onPageSelected then sees an
				// equal index and skips a second refresh.
				if (iCurrentFragment != INDEX_RECORD) {
					iCurrentFragment = INDEX_RECORD;
					refreshDisplay();
					refreshData();
					mViewPager.setCurrentItem(iCurrentFragment);
				}
			}
		});
    	ll_table.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (iCurrentFragment != INDEX_TABLE) {
					iCurrentFragment = INDEX_TABLE;
					refreshDisplay();
					refreshData();
					mViewPager.setCurrentItem(iCurrentFragment);
				}
			}
		});
    	ll_filter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDateTimeFilter(v);
			}
		});
    	// Choosing a date changes only yyyy/mm/dd, not the range; the refresh re-instantiates
    	// pages so the record page receives the new date.
    	tv_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						yyyy = year;
						mm = monthOfYear + 1;
						dd = dayOfMonth;
						refreshDisplay();
						refreshData();
					}
				};
				// DatePickerDialog takes a 0-based month, hence mm-1 here and monthOfYear+1 in the
				// callback.
				DatePickerDialog datePickerDialog = new DatePickerDialog(context, onDateSetListener, yyyy, mm-1, dd);
				datePickerDialog.show();
			}
		});
    	tv_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hour, int mminute) {
						hh = hour;
						minute = mminute;
						refreshDisplay();
						refreshData();
					}
				};
				// true shows the picker in 24-hour mode, matching hh from HOUR_OF_DAY.
				TimePickerDialog timePickerDialog = new TimePickerDialog(context, onTimeSetListener, hh, minute, true);
				timePickerDialog.show();
			}
		});
    	// Swipes reach ViewPagerListener, which keeps iCurrentFragment and the header in step with
    	// the pager.
    	mViewPager.setOnPageChangeListener(new ViewPagerListener());
	}
	
	private void initPager() {
    	Log.d(TAG_PSAMainFragment, "----initPager");
		// The adapter must be set before setCurrentItem, or there is no page to select.
		mViewPager.setAdapter(mMyAdapter);
		mViewPager.setCurrentItem(iCurrentFragment);
	}
	
	public void refreshData() {
    	Log.d(TAG_PSAMainFragment, "----refreshData, iCurrentFragment="+iCurrentFragment);
    	// Reads the current user's records between r_ts_start and r_ts_end; notifyDataSetChanged
    	// then forces every page to be re-instantiated because getItemPosition returns
    	// POSITION_NONE.
    	mMyDailyRecordsDB = mMyDailyRecordDBHelper.readMyDailyRecords(mLocalUserDataService.mCurrentUser.getUserid(), 15, r_ts_start, r_ts_end);
		mMyAdapter.notifyDataSetChanged();
	}
	
	public void refreshDisplay() {
    	Log.d(TAG_PSAMainFragment, "----refreshDisplay, iCurrentFragment="+iCurrentFragment);
		// The record page shows the date/time header and hides the range filter; the table page
		// does the reverse. Any other index leaves the screen unchanged.
		switch (iCurrentFragment) {
		case INDEX_RECORD:
			ll_record.setBackground(getResources().getDrawable(R.drawable.item_highlighted_transparent_lightgrey));
			ll_table.setBackground(getResources().getDrawable(R.drawable.drawable_item_normal));
			tv_record.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			tv_table.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			
			ll_datetime.setVisibility(View.VISIBLE);
			ll_filter.setVisibility(View.GONE);
			tv_date.setText(MyTimeUtility.dateToString(yyyy, mm, dd));
			tv_time.setText(MyTimeUtility.hhmmToString(hh, minute));
			break;
		case INDEX_TABLE:
			ll_record.setBackground(getResources().getDrawable(R.drawable.drawable_item_normal));
			ll_table.setBackground(getResources().getDrawable(R.drawable.item_highlighted_transparent_lightgrey));
			tv_record.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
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
		// Only one filter dialog is kept; its click handlers dismiss it through the mAlertDialog
		// field.
		if (mAlertDialog != null) {
			mAlertDialog.dismiss();
			mAlertDialog = null;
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
		// The dialog opens with the current range; the pickers below overwrite these labels, and
		// only the confirm button applies them.
		String str_date_end = MyTimeUtility.timestampToString(r_ts_end);
		tv_date_end.setText(str_date_end);
		String str_date_start = MyTimeUtility.timestampToString(r_ts_start);
		tv_date_start.setText(str_date_start);
		builder.setTitle(R.string.info_txt_timeperiod);
		builder.setView(layout);
		builder.setPositiveButton(R.string.info_confirm, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which){
				mAlertDialog.dismiss();
				String tmp_str_start = tv_date_start.getText().toString();
				String tmp_str_end = tv_date_end.getText().toString();
				// The end date is taken at 23:59:59 and then extended to 23:59:59.999. The start
				// date is taken at 00:00:00.
				r_ts_end = MyTimeUtility.stringToTimestamp(tmp_str_end +" 23:59:59", "yyyy-MM-dd HH:mm:ss");
				r_ts_start = MyTimeUtility.stringToTimestamp(tmp_str_start +" 00:00:00", "yyyy-MM-dd HH:mm:ss");
				r_ts_end = r_ts_end+999;
				refreshDisplay();
				refreshData();
			}
		});

		// Each preset also resets yyyy/mm/dd to today. For today, end is the next midnight and
		// start is 86400000 ms earlier; taking 1 ms off the end gives 00:00:00.000 to 23:59:59.999
		// today.
		ll_filter_today.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				yyyy = c.get(Calendar.YEAR);
				mm = c.get(Calendar.MONTH) + 1;
				dd = c.get(Calendar.DAY_OF_MONTH);
				r_ts_end = MyTimeUtility.getTimestamp(yyyy, mm, dd, 12, 0, 0)+43200000L;
				r_ts_start = r_ts_end-86400000L;
		    	r_ts_end = r_ts_end-1;
		    	mAlertDialog.dismiss();
				refreshDisplay();
				refreshData();
			}
		});
		// 604800000 ms is 7 days, so the range covers today and the six days before it, ending at
		// 23:59:59.999 today.
		ll_filter_7day.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				yyyy = c.get(Calendar.YEAR);
				mm = c.get(Calendar.MONTH) + 1;
				dd = c.get(Calendar.DAY_OF_MONTH);
				r_ts_end = MyTimeUtility.getTimestamp(yyyy, mm, dd, 12, 0, 0)+43200000L;
				r_ts_start = r_ts_end-604800000L;
		    	r_ts_end = r_ts_end-1;
		    	mAlertDialog.dismiss();
				refreshDisplay();
				refreshData();
			}
		});
		// 2592000000 ms is 30 × 86400000, so the range covers today and the 29 days before it.
		ll_filter_30day.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				yyyy = c.get(Calendar.YEAR);
				mm = c.get(Calendar.MONTH) + 1;
				dd = c.get(Calendar.DAY_OF_MONTH);
				r_ts_end = MyTimeUtility.getTimestamp(yyyy, mm, dd, 12, 0, 0)+43200000L;
				r_ts_start = r_ts_end-2592000000L;
		    	r_ts_end = r_ts_end-1;
		    	mAlertDialog.dismiss();
				refreshDisplay();
				refreshData();
			}
		});

		ll_date_start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// The label is written without zero padding, e.g. month 3 and day 5 give
						// "-3-5"; the confirm handler parses this text.
						String str_date = year + "-"+ (monthOfYear+1) +"-" +dayOfMonth;
						tv_date_start.setText(str_date);
					}
				};
				
				// The start picker opens on the date of the current range start.
				Date r_date_start = new Date(r_ts_start);
		        Calendar cal2 = Calendar.getInstance();
		        cal2.setTime(r_date_start);
		        int yy_start = cal2.get(Calendar.YEAR);
		        int mm_start = cal2.get(Calendar.MONTH)+1;
		        int dd_start = cal2.get(Calendar.DAY_OF_MONTH);
				
		        DatePickerDialog datePickerDialog = new DatePickerDialog(context, onDateSetListener, yy_start, mm_start-1, dd_start);
		        datePickerDialog.show();
			}
		});
		
		ll_date_end.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						String str_date = year + "-"+ (monthOfYear+1) +"-" +dayOfMonth;
						tv_date_end.setText(str_date);
					}
				};
		        // The end picker opens on today's date, not on the current range end.
		        Calendar cal = Calendar.getInstance();
		        int yy_end = cal.get(Calendar.YEAR);
		        int mm_end = cal.get(Calendar.MONTH)+1;
		        int dd_end = cal.get(Calendar.DAY_OF_MONTH);
		        DatePickerDialog datePickerDialog = new DatePickerDialog(context, onDateSetListener, yy_end, mm_end-1, dd_end);
		        datePickerDialog.show();
			}
		});
		
		// The field is assigned here, before any button can be pressed, so the handlers above can
		// dismiss it.
		mAlertDialog = builder.show();
		mAlertDialog.setCanceledOnTouchOutside(true);
		
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// Keeps the dialog fully opaque and replaces its window flags with only FLAG_DIM_BEHIND,
		// dimming the screen behind it by 25%.
		WindowManager.LayoutParams params = mAlertDialog.getWindow().getAttributes();
		params.alpha=1.0f;
		params.flags=WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		params.dimAmount=0.25f;
		mAlertDialog.getWindow().setAttributes(params);
	}

	
	//
	//------------------------------------------ class MyAdapter ------------------------------------------
	//
	class MyAdapter extends FragmentPagerAdapter {
		/**
		 * The page last made primary; used to switch the menu and the visible hint only when the
		 * page changes.
		 */
		private Fragment				mCurrentPrimaryItem	= null;

		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            Log.d(TAG_PSAMainFragment, "----setPrimaryItem, position="+position);
            super.setPrimaryItem(container, position, object);
            final Fragment fragment = (Fragment) object;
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
            Log.d(TAG_PSAMainFragment, "----getItem, position="+position);
			Bundle args = new Bundle();
			args.putInt("yyyy", yyyy);
			args.putInt("mm", mm);
			args.putInt("dd", dd);
			args.putInt("hh", hh);
			args.putInt("minute", minute);
			return (position == INDEX_RECORD)  ? PSAInputRecordFragment.newInstance(args) :
						(position == INDEX_TABLE ) ? PSADisplayTableFragment.newInstance(args) : null;
		}

		@Override
        public Object instantiateItem(ViewGroup container, int position) {
            Log.d(TAG_PSAMainFragment, "----instantiateItem, position="+position);
            Fragment f = (Fragment) super.instantiateItem(container, position);
            if (position == INDEX_RECORD) {
                PSAInputRecordFragment p = (PSAInputRecordFragment) f;
                p.yyyy = yyyy;
                p.mm = mm;
                p.dd = dd;
                p.hh = hh;
                p.minute = minute;
            }
            if (position == INDEX_TABLE) {
            	PSADisplayTableFragment p = (PSADisplayTableFragment) f;
            	p.r_ts_end = r_ts_end;
            	p.r_ts_start = r_ts_start;
                p.mMyDailyRecordsDB = mMyDailyRecordsDB;
            }
            return f;
        }

		@Override
		public int getCount() {
            Log.d(TAG_PSAMainFragment, "----getCount(), FRAGMENT_NUMBER="+FRAGMENT_NUMBER);
			return FRAGMENT_NUMBER;
		}

		@Override
		public int getItemPosition(Object object) {
            Log.d(TAG_PSAMainFragment, "----getItemPosition(), POSITION_NONE="+POSITION_NONE);
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
            Log.d(TAG_PSAMainFragment, "----destroyItem, position="+position);
			super.destroyItem(container, position, object);
		}
	}
	
	
	//
	//------------------------------------------ class ViewPagerListener ------------------------------------------
	//
	private class ViewPagerListener implements ViewPager.OnPageChangeListener {
		public ViewPagerListener() {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int index) {
            Log.d(TAG_PSAMainFragment, "----onPageSelected, index="+index);
            if (iCurrentFragment != index) {
            	iCurrentFragment = index;
				mViewPager.setCurrentItem(iCurrentFragment);
            	refreshDisplay();
    			refreshData();
            }
		}
	}

}
