/*
 * Shows a month calendar of menstrual cycle records and lets the user add, reshape or delete them
 * by long-pressing days. Cycle records are type 7 daily records in the local database.
 * refreshCalendarView loads those that touch the shown month and its two neighbours. It then
 * builds one flag object per day of those three months, marking today, the selected day, whether a
 * type 8 record exists that day, and which phase of which record the day falls in. The flag list
 * reaches the Caldroid fragment through its extra data under "mArrayList" before each redraw. The
 * selected date and shown month are saved in onPause and read back in onCreate.
 */
package com.zalrelix.function.calendar;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belneza.CaldroidMenstruationFragment;
import com.belneza.roomorama.caldroid.CaldroidFragment;
import com.belneza.roomorama.caldroid.CaldroidListener;
import com.belneza.roomorama.caldroid.CalendarHelper;
import com.zalrelix.R;
import com.zalrelix.common.baseclass.WeCareBaseActivity;
import com.zalrelix.common.dataclass.MyMenstruationRecord;
import com.zalrelix.common.dataclass.MyMenstruationRecordFlags;
import com.zalrelix.common.db.MyDailyRecordsDB;
import com.zalrelix.common.db.MyDailyRecordsDBHelper;
import com.zalrelix.common.dialog.MyMessageDialog;
import com.zalrelix.common.dialog.SelectMenstruationDialog;
import com.zalrelix.common.util.MyTimeUtility;
import com.zalrelix.function.lh.LHActivity;
import com.zalrelix.function.test.TestMainActivity;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class MenstruationCalendarActivity extends WeCareBaseActivity {
	private static String TAG_MenstruationCalendar = "MenstruationCalendarActivity";

	/**
	 * Legend bar and its two round buttons. setContents themes them, and setListeners wires ll_11
	 * to TestMainActivity and ll_12 to the LH input screen.
	 */
	private LinearLayout ll_legend;
	private LinearLayout ll_11;
	private TextView tv_11;
	private LinearLayout ll_12;
	private TextView tv_12;
	// --------------------------------------------------
	private MyDailyRecordsDBHelper mMyDailyRecordHelper;;
	/**
	 * The record the long-press menus act on. After a long press it is the very object held in
	 * mMenstruationRecordArrayList, so the update methods change that list entry before writing it
	 * back. createMyMenstruationRecord fills and inserts whatever object it holds at that moment.
	 */
	private MyDailyRecordsDB mCurrentMyDailyRecord;
	/**
	 * Type 7 records of the current user whose start or end date lies between day 1 of the month
	 * before mCurrentMonth and the last day of the month after it. Rebuilt on every refresh by
	 * refreshMenstruationRecordArrayList.
	 */
	private ArrayList<MyDailyRecordsDB> mMenstruationRecordArrayList;
	/**
	 * Shared scratch parser for record JSON. Several methods refill it through setMyRecord or its
	 * setters: both refresh methods, both date checks and the three record writers. Its contents
	 * therefore describe only the record loaded most recently, so read it right after filling it.
	 */
	private MyMenstruationRecord mMenstruationRecord;
	/**
	 * One flag per day of the three loaded months. They are ordered current month first, then
	 * previous month, then next month, which is not calendar order. Null until the first
	 * refreshCalendarView. highlightSelectedDate and onLongClickDate index into it.
	 */
	private MyMenstruationRecordFlags[] mMenstruationRecordFlags;
	/**
	 * Holds the same flag objects as mMenstruationRecordFlags in the same order, so an index valid
	 * in one is valid in the other. This list is what the fragment receives.
	 */
	private ArrayList<MyMenstruationRecordFlags> mArrayList;
	// --------------------------------------------------
	private CaldroidFragment mCaldroidFragment = null;
	/**
	 * The day the menus act on. Only highlightSelectedDate changes it after onCreate, which is why
	 * the long-press handler calls that method first.
	 */
	private Date mSelectedDate;
	/**
	 * Today's date, fixed at creation. Used to mark today and to refuse future start dates for new
	 * records.
	 */
	private Date mTodayDate;
	/**
	 * First day of the month the calendar shows, and the centre of the three-month load window.
	 */
	private Date mCurrentMonth;

	/**
	 * Restores the selected day and shown month from the strings onPause stored, falling back to
	 * today and the first of this month when a stored string is empty. The fragment is configured
	 * from arguments only on a fresh start. After recreation, its Caldroid state comes from the
	 * bundle that onSaveInstanceState wrote.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_menstruation_frame);
		// ----------------------------------------------------------
		mMyDailyRecordHelper = new MyDailyRecordsDBHelper(mContext);
		mCurrentMyDailyRecord = new MyDailyRecordsDB();
		mMenstruationRecord = new MyMenstruationRecord();
		// ----------------------------------------------------------
		Calendar r_cal = Calendar.getInstance();
		mTodayDate = MyTimeUtility.dateToDate( r_cal.getTime() );
		String savedValue = mLocalUserDataService.readStringKeyFromSavedContext("MenstruationCalendar_mSelectedDate");
		if (!savedValue.isEmpty()) {
			mSelectedDate = MyTimeUtility.stringToDate(savedValue, "yyyy-MM-dd");
		} else {
			mSelectedDate = mTodayDate;
		}
		savedValue = mLocalUserDataService.readStringKeyFromSavedContext("MenstruationCalendar_mCurrentMonth");
		if (!savedValue.isEmpty()) {
			mCurrentMonth = MyTimeUtility.stringToDate(savedValue, "yyyy-MM-dd");
		} else {
			// Keeps the year and month of now but moves to day 1, so the fallback is the first of
			// the current month.
			r_cal.set(Calendar.DAY_OF_MONTH, 1);
			mCurrentMonth = MyTimeUtility.dateToDate( r_cal.getTime() );
		}
		// ------------------------
		if(mCaldroidFragment==null) {
			mCaldroidFragment = new CaldroidMenstruationFragment();
		}
		if (savedInstanceState != null) {
			// On this path the YEAR, MONTH and option arguments below are not set; the saved
			// Caldroid state supplies them instead.
			mCaldroidFragment.restoreStatesFromKey(savedInstanceState,
					"CALDROID_SAVED_STATE");
			
		} else {
			Bundle args = new Bundle();
			args.putInt(CaldroidFragment.YEAR, MyTimeUtility.getYear(mCurrentMonth));
			args.putInt(CaldroidFragment.MONTH, MyTimeUtility.getMonth(mCurrentMonth));
			args.putBoolean(CaldroidFragment.ENABLE_CLICK_ON_DISABLED_DATES, false);
			args.putBoolean(CaldroidFragment.ENABLE_SWIPE, true);
			args.putBoolean(CaldroidFragment.SIX_WEEKS_IN_CALENDAR, true);
			args.putBoolean(CaldroidFragment.SHOW_NAVIGATION_ARROWS, true);
			// Adds 1 to the stored start weekday, so a stored 0 is passed as 1.
			args.putInt(CaldroidFragment.START_DAY_OF_WEEK, mLocalUserDataService.mPersonalConfig.getStart_weekday()+1);
			mCaldroidFragment.setArguments(args);
		}
		setCustomResourceForDates();
	}

	/**
	 * On the first start the calendar fragment is attached, given the listener, and loaded with
	 * data. When the fragment is already added, it is only shown again and nothing is reloaded.
	 */
	@Override
	public void onStart() {
		super.onStart();
		Log.d(TAG_MenstruationCalendar, "---onStart");
		setTitle(R.string.info_flag_menstruation, true, false);		
		
		String str_message = "MenstruationCalendarActivity::onStart, ";
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (!mCaldroidFragment.isAdded()) {
			ft.replace(R.id.fl_calendar, mCaldroidFragment);
			ft.addToBackStack(null);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.commit();
			mCaldroidFragment.setCaldroidListener(mCaldroidListener);
			// Loads records and flags for mCurrentMonth. This fills mMenstruationRecordFlags,
			// which taps and long presses read.
			refreshCalendarView(mCurrentMonth);
			str_message += "fragment replace";
		}
		else {
			ft.show(mCaldroidFragment);
			ft.commitAllowingStateLoss();
			str_message +="fragment show";
		}
		
			
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG_MenstruationCalendar, "--onResume");
	}

	/**
	 * Gives the fragment the latest flag list, then stores the selected day and shown month as
	 * strings. onCreate and onCaldroidViewCreated read these back, so the calendar reopens where
	 * the user left it.
	 */
	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG_MenstruationCalendar, "----onPause");
		// --------------------------------
		if (mCaldroidFragment != null) {
			HashMap<String, Object> extraData = mCaldroidFragment.getExtraData();
			extraData.put("mArrayList", mArrayList);
		}
		// --------------------------------
		mLocalUserDataService.updateStringKeyToSavedContext("MenstruationCalendar_mSelectedDate", MyTimeUtility.dateToString(mSelectedDate));
		mLocalUserDataService.updateStringKeyToSavedContext("MenstruationCalendar_mCurrentMonth",MyTimeUtility.dateToString(mCurrentMonth));
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d(TAG_MenstruationCalendar, "---onStop");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG_MenstruationCalendar, "---onDestroy");
	}

	/**
	 * Stores the fragment reference and its Caldroid state. onCreate restores the state from the
	 * "CALDROID_SAVED_STATE" key when the bundle comes back.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// --------------------------------------
		String str_toast = "MenstruationCalendarActivity::onSaveInstanceState";
		// --------------------------------------
		if (mCaldroidFragment != null) {
			getSupportFragmentManager().putFragment(outState,
					"mCaldroidFragment", mCaldroidFragment);
			mCaldroidFragment.saveStatesToKey(outState,	"CALDROID_SAVED_STATE");
			str_toast += ", mCaldroidFragment!=null";
		} else {
			str_toast += ", mCaldroidFragment==null";
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Binds the legend views and applies the current theme's selector drawables and normal text
	 * colour, taken from mLocalUserDataService.mWeCareTheme.
	 */
	@Override
	public void setContents() {
		super.setContents();
		ll_legend = (LinearLayout)findViewById(R.id.ll_legend);
		ll_legend.getBackground().setAlpha(250);
		ll_11 = (LinearLayout)findViewById(R.id.ll_11);
		tv_11 = (TextView)findViewById(R.id.tv_11);
		ll_12 = (LinearLayout)findViewById(R.id.ll_12);
		tv_12 = (TextView)findViewById(R.id.tv_12);
		// ------------------------------------------------------------
		ll_legend.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelectorBorder));
		ll_11.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelectorRound));
		ll_12.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelectorRound));
		tv_11.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
		tv_12.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
	}
	
	@Override
	public void setListeners() {
		super.setListeners();
		ll_legend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}			
		});
		ll_11.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the test screen without passing a date.
				Intent intent = new Intent(mContext, TestMainActivity.class);
				startActivity(intent);
			}			
		});
		ll_12.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same LH input action that the cycle menus offer, using mSelectedDate.
				startInputLHActivity();
			}			
		});		
	}
	
	/**
	 * Runs the base handling but returns false regardless, so the activity reports the event as
	 * unconsumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		return false;
	}
	
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return false;
	}
	
	// ---------------------------------------------
	private MyMessageDialog mMyMessageDialog = null;

	private void setCustomResourceForDates() {
		
	}

	// -----------------------------------------------
	final CaldroidListener mCaldroidListener = new CaldroidListener() {
		// Listener that the fragment receives in onStart. A tap only moves the selection: flags
		// and fragment are updated in place, with no database reload.
		@Override
		public void onSelectDate(Date date, View view) {
			highlightSelectedDate(date);
		}

		// The month arrives 1-based, hence month-1 for Calendar. The equality check skips a full
		// reload, with its per-day queries, when the reported month is the one already shown.
		@Override
		public void onChangeMonth(int month, int year) {
			Log.d(TAG_MenstruationCalendar, "--onChangeMonth: year="+year+", month="+month);
			Calendar r_cal = Calendar.getInstance();
			r_cal.set(year, month-1, 1);
			Date r_month = MyTimeUtility.dateToDate( r_cal.getTime() );
			if(!r_month.equals(mCurrentMonth)) {
				mCurrentMonth = r_month;
				// --------------------------------------------------------------------------
				refreshCalendarView(mCurrentMonth);
			}
		}

		// 长按时，按该日所属的经期阶段弹出相应的操作菜单
		@Override
		public void onLongClickDate(Date date, View view) {
			// Selecting first makes mSelectedDate the pressed day, which the create, change and LH
			// actions use. The loop finds the pressed day's flag, points mCurrentMyDailyRecord at
			// that flag's record id, and opens the menu for its type; types 3 and 4 share one
			// menu. A day outside the three loaded months matches no flag, so nothing opens. The
			// first matching flag ends the search.
			highlightSelectedDate(date);
			// --------------------------------------
			int i;
			for (i=0; i<mMenstruationRecordFlags.length; i++) {
				Date r_date = CalendarHelper.convertDateTimeToDate(mMenstruationRecordFlags[i].getDateTime());
				if(r_date.equals(date)) {
					switch(mMenstruationRecordFlags[i].mMenstrucationType) {
					case 0:
						setmCurrentMyDailyRecord(mMenstruationRecordFlags[i].mMenstruationRecordID);
						popupDialog0(date);
						break;
					case 1:
						setmCurrentMyDailyRecord(mMenstruationRecordFlags[i].mMenstruationRecordID);
						popupDialog1(date);
						break;
					case 2:
						setmCurrentMyDailyRecord(mMenstruationRecordFlags[i].mMenstruationRecordID);
						popupDialog2(date);
						break;
					case 3: // 排卵期 edit
					case 4: // 排卵日 edit
						setmCurrentMyDailyRecord(mMenstruationRecordFlags[i].mMenstruationRecordID);
						popupDialog3(date);
						break;
					case 5:
						setmCurrentMyDailyRecord(mMenstruationRecordFlags[i].mMenstruationRecordID);
						popupDialog5(date);
						break;
					}
					break;
				}
			}
		}

		// Rereads the stored month into mCurrentMonth when the fragment's view is created, falling
		// back to the first of the current month. No records are reloaded here.
		@Override
		public void onCaldroidViewCreated() {
			String savedValue;
			savedValue = mLocalUserDataService.readStringKeyFromSavedContext("MenstruationCalendar_mCurrentMonth");
			if (!savedValue.isEmpty()) {
				mCurrentMonth = MyTimeUtility.stringToDate(savedValue, "yyyy-MM-dd");
			} else {
				Calendar r_cal = Calendar.getInstance();
				r_cal.set(Calendar.DAY_OF_MONTH, 1);
				mCurrentMonth = MyTimeUtility.dateToDate( r_cal.getTime() );
			}
		}
	};

	/**
	 * Does nothing when the day is already selected. Otherwise it scans every flag and keeps the
	 * last index matching the old selection and the new one; both indexes start at 0. It clears
	 * is_selected on the first, sets it on the second, and mirrors both into mArrayList at the
	 * same index. The fragment then redraws. Needs an earlier refreshCalendarView, because it
	 * reads mMenstruationRecordFlags and mArrayList.
	 */
	public void highlightSelectedDate(Date selectedDate) {
		if(!selectedDate.equals(mSelectedDate)) {
			int i;
			int r_index1=0;
			int r_index2=0;
			for (i=0; i<mMenstruationRecordFlags.length; i++) {
				if(mSelectedDate.equals(CalendarHelper.convertDateTimeToDate(mMenstruationRecordFlags[i].getDateTime()))) {
					r_index1 = i;
				}
				if(selectedDate.equals(CalendarHelper.convertDateTimeToDate(mMenstruationRecordFlags[i].getDateTime()))) {
					r_index2 = i;
				}
			}
			if(r_index1 < mMenstruationRecordFlags.length) {
				mMenstruationRecordFlags[r_index1].setIs_selected(false);
				mArrayList.set(r_index1, mMenstruationRecordFlags[r_index1]);
			}
			mSelectedDate = selectedDate;
			if(r_index2 < mMenstruationRecordFlags.length) {
				mMenstruationRecordFlags[r_index2].setIs_selected(true);
				mArrayList.set(r_index2, mMenstruationRecordFlags[r_index2]);
			}
			HashMap<String, Object> extraData = mCaldroidFragment.getExtraData();
			extraData.put("mArrayList", mArrayList);
			mCaldroidFragment.refreshView();
		}
	}
	
	///////////////////////////////////////////////////////////////////
	public void popupDialog0(Date date) {
		// Menu for a type 0 day; item 0 creates a new cycle record starting at mSelectedDate.
		// Window attributes change after show(): the dialog is anchored top-left at offset 40,120.
		// Wider than 480 px, the height wraps its content; otherwise the width is 300 px.
		// Assigning flags replaces all window flags with FLAG_DIM_BEHIND, and dimAmount 0 leaves
		// the background undimmed. The other popup methods repeat this layout.
		String r_strings[] = getResources().getStringArray(R.array.menstruation_strings0);
		SelectMenstruationDialog mSelectMenstruationDialog = new SelectMenstruationDialog(mContext,
				R.style.style_dialog,
				new SelectMenstruationDialog.SelectMenstruationDialogListener() {
					@Override
					public void actionOnSelectedItem(int op) {
						switch(op) {
						case 0:
							createMyMenstruationRecord();
							break;
						}
					}
		});
		mSelectMenstruationDialog.setTitle(MyTimeUtility.dateToString(date));
		mSelectMenstruationDialog.setSingleChoiceItems(r_strings);
		mSelectMenstruationDialog.show();
		// --------------------------------------------------
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		android.view.WindowManager.LayoutParams params = mSelectMenstruationDialog.getWindow().getAttributes();
		params.gravity = Gravity.TOP | Gravity.LEFT;
		params.x = 40;
		params.y = 120;
		if (dm.widthPixels > 480) {
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		} else {
			params.width = 300;
		}
		params.alpha = 0.95F;
		params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		params.dimAmount = 0.0f;
		mSelectMenstruationDialog.getWindow().setAttributes(params);
	}

	/**
	 * Menu for a type 1 day. Item 0 resets the menstruation length so it ends on mSelectedDate;
	 * item 1 deletes the current record.
	 */
	public void popupDialog1(Date date) {
		String r_strings[] = getResources().getStringArray(R.array.menstruation_strings1);
		SelectMenstruationDialog mSelectMenstruationDialog = new SelectMenstruationDialog(mContext,
				R.style.style_dialog,
				new SelectMenstruationDialog.SelectMenstruationDialogListener() {
					@Override
					public void actionOnSelectedItem(int op) {
						switch(op) {
						case 0:
							changeMyMenstruationRecord_mduration();
							break;
						case 1:
							deleteMyMenstruationRecord();
							break;
						}
					}
		});
		mSelectMenstruationDialog.setTitle(MyTimeUtility.dateToString(date));
		mSelectMenstruationDialog.setSingleChoiceItems(r_strings);
		mSelectMenstruationDialog.show();
		// --------------------------------------------------
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		android.view.WindowManager.LayoutParams params = mSelectMenstruationDialog.getWindow().getAttributes();
		params.gravity = Gravity.TOP | Gravity.LEFT;
		params.x = 40;
		params.y = 120;
		if (dm.widthPixels > 480) {
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		} else {
			params.width = 300;
		}
		params.alpha = 0.95F;
		params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		params.dimAmount = 0.0f;
		mSelectMenstruationDialog.getWindow().setAttributes(params);
	}

	/**
	 * Menu for a type 2 day: the same first two items as popupDialog1, plus item 2, which opens LH
	 * input for the selected day.
	 */
	public void popupDialog2(Date date) {
		String r_strings[] = getResources().getStringArray(R.array.menstruation_strings2);
		SelectMenstruationDialog mSelectMenstruationDialog = new SelectMenstruationDialog(mContext,
				R.style.style_dialog,
				new SelectMenstruationDialog.SelectMenstruationDialogListener() {
					@Override
					public void actionOnSelectedItem(int op) {
						switch(op) {
						case 0:
							changeMyMenstruationRecord_mduration();
							break;
						case 1:
							deleteMyMenstruationRecord();
							break;
						case 2:
							startInputLHActivity();
							break;
						}
					}
		});
		mSelectMenstruationDialog.setTitle(MyTimeUtility.dateToString(date));
		mSelectMenstruationDialog.setSingleChoiceItems(r_strings);
		mSelectMenstruationDialog.show();
		// --------------------------------------------------
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		android.view.WindowManager.LayoutParams params = mSelectMenstruationDialog.getWindow().getAttributes();
		params.gravity = Gravity.TOP | Gravity.LEFT;
		params.x = 40;
		params.y = 120;
		if (dm.widthPixels > 480) {
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		} else {
			params.width = 300;
		}
		params.alpha = 0.95F;
		params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		params.dimAmount = 0.0f;
		mSelectMenstruationDialog.getWindow().setAttributes(params);
	}

	/**
	 * Menu for type 3 and type 4 days. Item 0 moves the ovulation day to mSelectedDate, item 1
	 * deletes the record, and item 2 opens LH input.
	 */
	public void popupDialog3(Date date) {
		String r_strings[] = getResources().getStringArray(R.array.menstruation_strings3);
		SelectMenstruationDialog mSelectMenstruationDialog = new SelectMenstruationDialog(mContext,
				R.style.style_dialog,
				new SelectMenstruationDialog.SelectMenstruationDialogListener() {
					@Override
					public void actionOnSelectedItem(int op) {
						switch(op) {
						case 0:
							changeMyMenstruationRecord_lhovulation();
							break;
						case 1:
							deleteMyMenstruationRecord();
							break;
						case 2:
							startInputLHActivity();
							break;
						}
					}
		});
		mSelectMenstruationDialog.setTitle(MyTimeUtility.dateToString(date));
		mSelectMenstruationDialog.setSingleChoiceItems(r_strings);
		mSelectMenstruationDialog.show();
		// --------------------------------------------------
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		android.view.WindowManager.LayoutParams params = mSelectMenstruationDialog.getWindow().getAttributes();
		params.gravity = Gravity.TOP | Gravity.LEFT;
		params.x = 40;
		params.y = 120;
		if (dm.widthPixels > 480) {
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		} else {
			params.width = 300;
		}
		params.alpha = 0.95F;
		params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		params.dimAmount = 0.0f;
		mSelectMenstruationDialog.getWindow().setAttributes(params);
	}

	/**
	 * Menu for a type 5 day. Item 0 deletes the current record; item 1 opens LH input.
	 */
	public void popupDialog5(Date date) {
		String r_strings[] = getResources().getStringArray(R.array.menstruation_strings5);
		SelectMenstruationDialog mSelectMenstruationDialog = new SelectMenstruationDialog(mContext,
				R.style.style_dialog,
				new SelectMenstruationDialog.SelectMenstruationDialogListener() {
					@Override
					public void actionOnSelectedItem(int op) {
						switch(op) {
						case 0:
							deleteMyMenstruationRecord();
							break;
						case 1:
							startInputLHActivity();
							break;
						}
					}
		});
		mSelectMenstruationDialog.setTitle(MyTimeUtility.dateToString(date));
		mSelectMenstruationDialog.setSingleChoiceItems(r_strings);
		mSelectMenstruationDialog.show();
		// --------------------------------------------------
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		android.view.WindowManager.LayoutParams params = mSelectMenstruationDialog.getWindow().getAttributes();
		params.gravity = Gravity.TOP | Gravity.LEFT;
		params.x = 40;
		params.y = 120;
		if (dm.widthPixels > 480) {
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		} else {
			params.width = 300;
		}
		params.alpha = 0.95F;
		params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		params.dimAmount = 0.0f;
		mSelectMenstruationDialog.getWindow().setAttributes(params);
	}
	
	////////////////////////////////////////////
	
	public void createMyMenstruationRecord() {
		// Checks mSelectedDate first: -1 shows info_txt_msg1, -2 shows info_txt_msg2, and any
		// other negative value shows info_txt_no_data. On success the record spans one full cycle
		// from mSelectedDate; with a configured cycle of 28, the end is start + 27 days.
		// Menstruation length and ovulation offset are copied from the personal configuration. The
		// record is inserted as a type 7 daily record stamped with the current date and time. The
		// returned row id is kept, and the calendar reloads.
		String str_reminder;
		int r_check = isDateOK4AddingMenstruationRecord();
		if(r_check<0) {
			int r_msgid = R.string.info_txt_no_data;
			switch(r_check) {
			case -2: r_msgid = R.string.info_txt_msg2; break;
			case -1: r_msgid = R.string.info_txt_msg1; break;
			}
			str_reminder = getString(r_msgid);
			this.showReminderDialog(str_reminder);
		}
		else {
			String r_str = MyTimeUtility.dateToString(mSelectedDate, "yyyy-MM-dd");
			mMenstruationRecord.setStartdate(r_str);
			Calendar r_cal = Calendar.getInstance();
			r_cal.setTime(mSelectedDate);
			// cycle - 1, because the start day is itself day 1 of the cycle.
			r_cal.add(Calendar.DAY_OF_MONTH, (mLocalUserDataService.mPersonalConfig.getMenstruation_cycle()-1));
			r_str = MyTimeUtility.dateToString(r_cal.getTime(), "yyyy-MM-dd");
			mMenstruationRecord.setEnddate(r_str);
			mMenstruationRecord.setMduration(mLocalUserDataService.mPersonalConfig.getMenstruation_mduration());
			mMenstruationRecord.setLhovulation(mLocalUserDataService.mPersonalConfig.getMenstruation_lhovulation());
			String r_jsonstr = mMenstruationRecord.getJsonString();
			// ----------------------------------------------------------------------
			long r_ts = MyTimeUtility.getCurrentTimestamp();
			String r_str_date = MyTimeUtility.timestampToString(r_ts, "yyyy-MM-dd");
			String r_str_time = MyTimeUtility.timestampToString(r_ts, "HH:mm:ss");
			// The real _id comes back from insertMyDailyRecord below and is stored after the
			// insert.
			mCurrentMyDailyRecord.set_id(-1); // 先设为无效值
			mCurrentMyDailyRecord.setUserid(mLocalUserDataService.mCurrentUser.getUserid());
			mCurrentMyDailyRecord.setRecordid(-1); // 先设为无效值
			mCurrentMyDailyRecord.setSource(mLocalUserDataService.deviceid);
			// ----------------------------------------------------------------------
			mCurrentMyDailyRecord.setDate(r_str_date);
			mCurrentMyDailyRecord.setTime(r_str_time);
			mCurrentMyDailyRecord.setTs(r_ts);			
			mCurrentMyDailyRecord.setTimePeriod(0);
			// Type 7 is the type that refreshMenstruationRecordArrayList reads back as cycle
			// records.
			mCurrentMyDailyRecord.setType(7);
			mCurrentMyDailyRecord.setData(r_jsonstr);
			// ----------------------------------------------------------------------
			int r_id = mMyDailyRecordHelper.insertMyDailyRecord(mCurrentMyDailyRecord);
			mCurrentMyDailyRecord.set_id(r_id);
			// ----------------------------------------------------------------------------------------------
			refreshCalendarView(mCurrentMonth);
		}
	}

	/**
	 * Finds the loaded record with the given row id and makes it current; the value assigned is
	 * the list entry itself. When no loaded record has that id, mCurrentMyDailyRecord keeps its
	 * previous value.
	 */
	public void setmCurrentMyDailyRecord(int id) {
		int i;
		for(i=0; i<mMenstruationRecordArrayList.size(); i++) {
			if(mMenstruationRecordArrayList.get(i).get_id()==id) {
				mCurrentMyDailyRecord = mMenstruationRecordArrayList.get(i);
				break;
			}
		}
	}
	
	/**
	 * Sets the menstruation length to the inclusive day count from the record's start to
	 * mSelectedDate, keeping the start and end dates. It reparses the current record from the
	 * list, restamps the row with the current time, updates it and reloads. Does nothing when the
	 * current record's id is not in the loaded list.
	 */
	public void changeMyMenstruationRecord_mduration() {
		int i;
		for(i=0; i<mMenstruationRecordArrayList.size(); i++) {
			if(mMenstruationRecordArrayList.get(i).get_id()==mCurrentMyDailyRecord.get_id()) {
				mMenstruationRecord.setMyRecord(mMenstruationRecordArrayList.get(i).getData());
				// 特别地，根据当前的 mSelectedDate 重新计算经期日数
				String r_str = MyTimeUtility.dateToString(mSelectedDate, "yyyy-MM-dd");
				long r_ts0 = MyTimeUtility.stringToTimestamp(mMenstruationRecord.getStartdate(), "yyyy-MM-dd");
				long r_ts1 = MyTimeUtility.stringToTimestamp(r_str, "yyyy-MM-dd");
				// +1 counts both the start day and the selected day. Example: if getDays turns a
				// three-day gap into 3, pressing start + 3 stores a length of 4.
				int r_d = MyTimeUtility.getDays(r_ts1-r_ts0) + 1;
				mMenstruationRecord.setMduration(r_d);				
				String r_jsonstr = mMenstruationRecord.getJsonString();
				// ----------------------------------------------------------------------
				long r_ts = MyTimeUtility.getCurrentTimestamp();
				String r_str_date = MyTimeUtility.timestampToString(r_ts, "yyyy-MM-dd");
				String r_str_time = MyTimeUtility.timestampToString(r_ts, "HH:mm:ss");
				mCurrentMyDailyRecord.setUserid(mLocalUserDataService.mCurrentUser.getUserid());
				mCurrentMyDailyRecord.setRecordid(-1); // 先设为无效值
				mCurrentMyDailyRecord.setSource(mLocalUserDataService.deviceid);
				// ----------------------------------------------------------------------
				mCurrentMyDailyRecord.setDate(r_str_date);
				mCurrentMyDailyRecord.setTime(r_str_time);
				mCurrentMyDailyRecord.setTs(r_ts);			
				mCurrentMyDailyRecord.setTimePeriod(0);
				mCurrentMyDailyRecord.setType(7);
				mCurrentMyDailyRecord.setData(r_jsonstr);
				// ----------------------------------------------------------------------
				mMyDailyRecordHelper.updateMyDailyRecord(mCurrentMyDailyRecord);
				// ----------------------------------------------------------------------------------------------
				refreshCalendarView(mCurrentMonth);
				break;
			}
		}
	}
	
	/**
	 * Deletes the row of mCurrentMyDailyRecord, which the preceding long press set, then reloads
	 * the calendar.
	 */
	public void deleteMyMenstruationRecord() {
		// 删除该经期记录
		mMyDailyRecordHelper.deleteMyDailyRecord(mCurrentMyDailyRecord.get_id());
		// ----------------------------------------------------------------------------------------------
		refreshCalendarView(mCurrentMonth);
	}

	/**
	 * Makes mSelectedDate the ovulation day by moving the end date to mSelectedDate + lhovulation
	 * - 1; the start and menstruation length stay. Example: with lhovulation 14 and a press on day
	 * X, the end becomes X + 13. refreshMenstruationRecordFlagsArrayList then places ovulation at
	 * end - 13 = X. A rejected move shows info_txt_msg3 for -1 and info_txt_msg4 for -2.
	 */
	public void changeMyMenstruationRecord_lhovulation() {
		String str_reminder;
		int r_check = isDateOK4ChangingLhovulationRecord();
		if(r_check<0) {
			int r_msgid = R.string.info_txt_no_data;
			switch(r_check) {
			case -2: r_msgid = R.string.info_txt_msg4; break;
			case -1: r_msgid = R.string.info_txt_msg3; break;
			}
			str_reminder = getString(r_msgid);
			this.showReminderDialog(str_reminder);
		}
		else {
			mMenstruationRecord.setMyRecord(mCurrentMyDailyRecord.getData());
				// 特别地，以当前的 mSelectedDate 为排卵日，根据lhovulation重新计算结束日期
				Calendar r_cal = Calendar.getInstance();
				r_cal.setTime(mSelectedDate);
				r_cal.add(Calendar.DAY_OF_MONTH, (mMenstruationRecord.getLhovulation()-1));
				String r_str = MyTimeUtility.dateToString(r_cal.getTime(), "yyyy-MM-dd");
				mMenstruationRecord.setEnddate(r_str);
			String r_jsonstr = mMenstruationRecord.getJsonString();
			// ----------------------------------------------------------------------
			long r_ts = MyTimeUtility.getCurrentTimestamp();
			String r_str_date = MyTimeUtility.timestampToString(r_ts, "yyyy-MM-dd");
			String r_str_time = MyTimeUtility.timestampToString(r_ts, "HH:mm:ss");
			mCurrentMyDailyRecord.setUserid(mLocalUserDataService.mCurrentUser.getUserid());
			mCurrentMyDailyRecord.setRecordid(-1); // 先设为无效值
			mCurrentMyDailyRecord.setSource(mLocalUserDataService.deviceid);
			// ----------------------------------------------------------------------
			mCurrentMyDailyRecord.setDate(r_str_date);
			mCurrentMyDailyRecord.setTime(r_str_time);
			mCurrentMyDailyRecord.setTs(r_ts);			
			mCurrentMyDailyRecord.setTimePeriod(0);
			mCurrentMyDailyRecord.setType(7);
			mCurrentMyDailyRecord.setData(r_jsonstr);
			// ----------------------------------------------------------------------
			mMyDailyRecordHelper.updateMyDailyRecord(mCurrentMyDailyRecord);
			// ----------------------------------------------------------------------------------------------
			refreshCalendarView(mCurrentMonth);
		}
	}

	/**
	 * Opens LHActivity prefilled with the selected day and the current hour and minute. Calendar
	 * months are 0-based, so mm is shifted to 1-12. The ll_12 button and several menu items use
	 * this.
	 */
	public void startInputLHActivity() {
		// 获取当前时间
		Calendar c = Calendar.getInstance();
		int hh = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		// 获取选中日期
		c.setTime(mSelectedDate);
		int yyyy = c.get(Calendar.YEAR);
		int mm = c.get(Calendar.MONTH) + 1;
		int dd = c.get(Calendar.DAY_OF_MONTH);
		Bundle bundle = new Bundle();
		bundle.putInt("iCurrentFragment", 0);
		bundle.putInt("yyyy", yyyy);
		bundle.putInt("mm", mm);
		bundle.putInt("dd", dd);
		bundle.putInt("hh", hh);
		bundle.putInt("minute", minute);
		Intent intent = new Intent(mContext, LHActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	////////////////////////////////////////////
	// 刷新
	public void refreshCalendarView(Date date) {
		// Order matters: the flag builder classifies days against mMenstruationRecordArrayList, so
		// the record list is reloaded first. The new flag list then replaces the fragment's extra
		// data before the redraw.
		refreshMenstruationRecordArrayList(date);
		// --------------------------------
		refreshMenstruationRecordFlagsArrayList(date);
		// --------------------------------
		HashMap<String, Object> extraData = mCaldroidFragment.getExtraData();
		extraData.put("mArrayList", mArrayList);
		mCaldroidFragment.refreshView();
	}

	/**
	 * Reads the current user's type 7 records through readMyDailyRecords. It keeps those whose
	 * start or end date lies between day 1 of the month before date and the last day of the month
	 * after it, with both bounds inclusive. With date in month 3, that is month 2 day 1 through
	 * month 4 day 30. A record that starts before this window and ends after it matches neither
	 * test and is not kept.
	 */
	public void refreshMenstruationRecordArrayList(Date date) {
		Calendar r_cal = Calendar.getInstance();
		int yyyy1, mm1, yyyy2, mm2, dd3;
		// -------------------------------------------------------
		r_cal.setTime(date);
		r_cal.add(Calendar.MONTH, -1);
		yyyy1 = r_cal.get(Calendar.YEAR);
		mm1 = r_cal.get(Calendar.MONTH) + 1;
		// -------------------------------------------------------
		r_cal.add(Calendar.MONTH, +2);
		yyyy2 = r_cal.get(Calendar.YEAR);
		mm2 = r_cal.get(Calendar.MONTH) + 1;
		dd3 = r_cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		long r_ts1, r_ts2;
		r_ts1 = MyTimeUtility.getTimestamp(yyyy1, mm1, 1);
		r_ts2 = MyTimeUtility.getTimestamp(yyyy2, mm2, dd3);
		// ------------------------------------------------------
		int j;
		mMenstruationRecordArrayList = new ArrayList<MyDailyRecordsDB>();
		MyDailyRecordsDB[] mMyDailyRecords = mMyDailyRecordHelper.readMyDailyRecords(mLocalUserDataService.mCurrentUser.getUserid(), 7);
		for (j=0; j<mMyDailyRecords.length; j++) {
			// 只需要计算在区间内的目标记录号
			mMenstruationRecord.setMyRecord(mMyDailyRecords[j].getData());
			long r_ts3 = MyTimeUtility.stringToTimestamp(mMenstruationRecord.getStartdate(), "yyyy-MM-dd");
			long r_ts4 = MyTimeUtility.stringToTimestamp(mMenstruationRecord.getEnddate(), "yyyy-MM-dd");
			if((r_ts3>=r_ts1 && r_ts3<=r_ts2) || (r_ts4>=r_ts1 && r_ts4<=r_ts2)) {
				mMenstruationRecordArrayList.add(mMyDailyRecords[j]);
			}
		}
	}

	/*
	* 一个月经周期记录进行5段处理，即定义5个不同颜色
	* 1、经期
	* 2、周期内不排卵期
	* 3、周期内排卵期
	* 4、排卵日
	* 5、黄体期
	*/
	public void refreshMenstruationRecordFlagsArrayList(Date date) {
		// Builds flags for dd1 days of date's month, then dd2 days of the previous month, then dd3
		// of the next. The array size is dd1+dd2+dd3, for example 31+30+31 = 92, and index 0 is
		// day 1 of the shown month. Each day gets today and selected marks, plus an LH mark when
		// the type 8 query for that day's window returns a row. The first loaded record whose
		// start-to-end span contains the day supplies its id and a phase type 1-5. Days outside
		// every loaded record get neither a type nor an id here.
		Calendar r_cal = Calendar.getInstance();
		int yyyy1, mm1, dd1, yyyy2, mm2, dd2, yyyy3, mm3, dd3;
		// -------------------------------------------------------
		r_cal.setTime(date);
		yyyy1 = r_cal.get(Calendar.YEAR);
		mm1 = r_cal.get(Calendar.MONTH) + 1;
		dd1 = r_cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		r_cal.add(Calendar.MONTH, -1);
		yyyy2 = r_cal.get(Calendar.YEAR);
		mm2 = r_cal.get(Calendar.MONTH) + 1;
		dd2 = r_cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		r_cal.add(Calendar.MONTH, +2);
		yyyy3 = r_cal.get(Calendar.YEAR);
		mm3 = r_cal.get(Calendar.MONTH) + 1;
		dd3 = r_cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		// ----------------------------------------------
		mArrayList = new ArrayList<MyMenstruationRecordFlags>();
		int i, j;
		int r_index = 0;
		// -----------------------------------------------------
		mMenstruationRecordFlags = null;
		mMenstruationRecordFlags = new MyMenstruationRecordFlags[dd1 + dd2 + dd3];
		// Loop for the shown month. The next two loops are identical apart from year, month and
		// day count.
		for (i = 0; i < dd1; i++) {
			DateTime dateTime = DateTime.forDateOnly(yyyy1, mm1, i + 1);
			// --------------------
			mMenstruationRecordFlags[r_index] = new MyMenstruationRecordFlags();
			mMenstruationRecordFlags[r_index].setMyDailyRecord(dateTime, false, false, false);
			// --------------------------------
			if(mTodayDate.equals(CalendarHelper.convertDateTimeToDate(dateTime))) {
				mMenstruationRecordFlags[r_index].setIs_today(true);
			} else {
				mMenstruationRecordFlags[r_index].setIs_today(false);
			}
			if(mSelectedDate.equals(CalendarHelper.convertDateTimeToDate(dateTime))) {
				mMenstruationRecordFlags[r_index].setIs_selected(true);
			} else {
				mMenstruationRecordFlags[r_index].setIs_selected(false);
			}
			// ----------------------------------------------------
			// LH check
			long r_ts = MyTimeUtility.getTimestamp(yyyy1, mm1, i+1);
			// The LH lookup spans the day from its midnight. The -1 makes the end inclusive
			// without touching the next day's window, so each window covers exactly 24 hours.
			// This costs one database query per day, about 90 per refresh.
			long r_ts_start = r_ts;
			long r_ts_end = r_ts + 86400000L - 1;
			MyDailyRecordsDB[] mMyDailyRecords = mMyDailyRecordHelper.readMyDailyRecords(mLocalUserDataService.mCurrentUser.getUserid(), 8, r_ts_start, r_ts_end);
			// 找到记录了
			if(mMyDailyRecords.length!=0) {
				mMenstruationRecordFlags[r_index].setbLHrecord(true);
			} else {
				mMenstruationRecordFlags[r_index].setbLHrecord(false);
			}
			// --------------------
			for(j=0; j<mMenstruationRecordArrayList.size(); j++) {
				mMenstruationRecord.setMyRecord(mMenstruationRecordArrayList.get(j).getData());
				// ------------------------------------------
				long r_ts1 = MyTimeUtility.stringToTimestamp(mMenstruationRecord.getStartdate(), "yyyy-MM-dd");
				long r_ts4 = MyTimeUtility.stringToTimestamp(mMenstruationRecord.getEnddate(), "yyyy-MM-dd");
				// Phase bounds in milliseconds. r_ts2 is the last menstruation day, and r_ts3 is
				// the ovulation day, counted back lhovulation - 1 days from the end. r_ts31 is
				// five days (432000000 ms) before r_ts3 and r_ts32 four days (345600000 ms) after
				// it. Example: start S, end S+27, mduration 5 and lhovulation 14 give r_ts2 = S+4,
				// r_ts3 = S+14, r_ts31 = S+9 and r_ts32 = S+18.
				long r_ts2 = r_ts1 + 86400000L*(mMenstruationRecord.getMduration()-1);
				long r_ts3 = r_ts4 - 86400000L*(mMenstruationRecord.getLhovulation()-1);
				long r_ts31 = r_ts3 - 432000000L;
				long r_ts32 = r_ts3 + 345600000L;
				// ---------------------------------------
				if (r_ts>=r_ts1 && r_ts<=r_ts4) {
					// 记录该日所属经期记录的id，便于设定 mCurrentMyDailyRecord
					mMenstruationRecordFlags[r_index].mMenstruationRecordID = mMenstruationRecordArrayList.get(j).get_id();
					// For that example, S..S+4 is type 1 and S+5..S+8 is type 2. S+9..S+18 is type
					// 3 except S+14, which is type 4, and S+19..S+27 is type 5. If the
					// menstruation days reach r_ts31, no day takes the type 2 branch.
					if(r_ts>=r_ts1 && r_ts<=r_ts2) { // 经期
						mMenstruationRecordFlags[r_index].setType(1);
					}
					else if(r_ts>r_ts2 && r_ts<r_ts31) { // 不排卵期，从经期结束到排卵日前5天
						mMenstruationRecordFlags[r_index].setType(2);
					}
					else if(r_ts>=r_ts31 && r_ts<=r_ts32) { // 排卵期
						if(r_ts==r_ts3) { // 排卵日
							mMenstruationRecordFlags[r_index].setType(4);
							mMenstruationRecordFlags[r_index].setIs_lhovulation(true);
						} else {
							mMenstruationRecordFlags[r_index].setType(3);
							mMenstruationRecordFlags[r_index].setIs_lhovulation(false);
						}
					}
					else if(r_ts>r_ts32 && r_ts<=r_ts4) { // 黄体期
						mMenstruationRecordFlags[r_index].setType(5);
					}
					break;
				}
			}
			// --------------------------------------------
			mArrayList.add(mMenstruationRecordFlags[r_index]);
			r_index++;
		}
		// Previous month, stored after the shown month's days.
		for (i = 0; i < dd2; i++) {
			DateTime dateTime = DateTime.forDateOnly(yyyy2, mm2, i + 1);
			// --------------------
			mMenstruationRecordFlags[r_index] = new MyMenstruationRecordFlags();
			mMenstruationRecordFlags[r_index].setMyDailyRecord(dateTime, false, false, false);
			// --------------------------------
			if(mTodayDate.equals(CalendarHelper.convertDateTimeToDate(dateTime))) {
				mMenstruationRecordFlags[r_index].setIs_today(true);
			} else {
				mMenstruationRecordFlags[r_index].setIs_today(false);
			}
			if(mSelectedDate.equals(CalendarHelper.convertDateTimeToDate(dateTime))) {
				mMenstruationRecordFlags[r_index].setIs_selected(true);
			} else {
				mMenstruationRecordFlags[r_index].setIs_selected(false);
			}
			// ----------------------------------------------------
			// LH check
			long r_ts = MyTimeUtility.getTimestamp(yyyy2, mm2, i+1);
			long r_ts_start = r_ts;
			long r_ts_end = r_ts + 86400000L - 1;
			MyDailyRecordsDB[] mMyDailyRecords = mMyDailyRecordHelper.readMyDailyRecords(mLocalUserDataService.mCurrentUser.getUserid(), 8, r_ts_start, r_ts_end);
			// 找到记录了
			if(mMyDailyRecords.length!=0) {
				mMenstruationRecordFlags[r_index].setbLHrecord(true);
			} else {
				mMenstruationRecordFlags[r_index].setbLHrecord(false);
			}
			// --------------------
			for(j=0; j<mMenstruationRecordArrayList.size(); j++) {
				mMenstruationRecord.setMyRecord(mMenstruationRecordArrayList.get(j).getData());
				// ------------------------------------------
				long r_ts1 = MyTimeUtility.stringToTimestamp(mMenstruationRecord.getStartdate(), "yyyy-MM-dd");
				long r_ts4 = MyTimeUtility.stringToTimestamp(mMenstruationRecord.getEnddate(), "yyyy-MM-dd");
				long r_ts2 = r_ts1 + 86400000L*(mMenstruationRecord.getMduration()-1);
				long r_ts3 = r_ts4 - 86400000L*(mMenstruationRecord.getLhovulation()-1);
				long r_ts31 = r_ts3 - 432000000L;
				long r_ts32 = r_ts3 + 345600000L;
				// ---------------------------------------
				if (r_ts>=r_ts1 && r_ts<=r_ts4) {
					// 记录该日所属经期记录的id，便于设定 mCurrentMyDailyRecord
					mMenstruationRecordFlags[r_index].mMenstruationRecordID = mMenstruationRecordArrayList.get(j).get_id();
					if(r_ts>=r_ts1 && r_ts<=r_ts2) { // 经期
						mMenstruationRecordFlags[r_index].setType(1);
					}
					else if(r_ts>r_ts2 && r_ts<r_ts31) { // 不排卵期，从经期结束到排卵日前5天
						mMenstruationRecordFlags[r_index].setType(2);
					}
					else if(r_ts>=r_ts31 && r_ts<=r_ts32) { // 排卵期
						if(r_ts==r_ts3) { // 排卵日
							mMenstruationRecordFlags[r_index].setType(4);
							mMenstruationRecordFlags[r_index].setIs_lhovulation(true);
						} else {
							mMenstruationRecordFlags[r_index].setType(3);
							mMenstruationRecordFlags[r_index].setIs_lhovulation(false);
						}
					}
					else if(r_ts>r_ts32 && r_ts<=r_ts4) { // 黄体期
						mMenstruationRecordFlags[r_index].setType(5);
					}
					break;
				}
			}
			// --------------------------------------------
			mArrayList.add(mMenstruationRecordFlags[r_index]);
			r_index++;
		}
		// Next month, stored last. r_index carries on from the earlier loops and finishes at
		// dd1+dd2+dd3.
		for (i = 0; i < dd3; i++) {
			DateTime dateTime = DateTime.forDateOnly(yyyy3, mm3, i + 1);
			// --------------------
			mMenstruationRecordFlags[r_index] = new MyMenstruationRecordFlags();
			mMenstruationRecordFlags[r_index].setMyDailyRecord(dateTime, false, false, false);
			// --------------------------------
			if(mTodayDate.equals(CalendarHelper.convertDateTimeToDate(dateTime))) {
				mMenstruationRecordFlags[r_index].setIs_today(true);
			} else {
				mMenstruationRecordFlags[r_index].setIs_today(false);
			}
			if(mSelectedDate.equals(CalendarHelper.convertDateTimeToDate(dateTime))) {
				mMenstruationRecordFlags[r_index].setIs_selected(true);
			} else {
				mMenstruationRecordFlags[r_index].setIs_selected(false);
			}
			// ----------------------------------------------------
			// LH check
			long r_ts = MyTimeUtility.getTimestamp(yyyy3, mm3, i+1);
			long r_ts_start = r_ts;
			long r_ts_end = r_ts + 86400000L - 1;
			MyDailyRecordsDB[] mMyDailyRecords = mMyDailyRecordHelper.readMyDailyRecords(mLocalUserDataService.mCurrentUser.getUserid(), 8, r_ts_start, r_ts_end);
			// 找到记录了
			if(mMyDailyRecords.length!=0) {
				mMenstruationRecordFlags[r_index].setbLHrecord(true);
			} else {
				mMenstruationRecordFlags[r_index].setbLHrecord(false);
			}
			// --------------------
			for(j=0; j<mMenstruationRecordArrayList.size(); j++) {
				mMenstruationRecord.setMyRecord(mMenstruationRecordArrayList.get(j).getData());
				// ------------------------------------------
				long r_ts1 = MyTimeUtility.stringToTimestamp(mMenstruationRecord.getStartdate(), "yyyy-MM-dd");
				long r_ts4 = MyTimeUtility.stringToTimestamp(mMenstruationRecord.getEnddate(), "yyyy-MM-dd");
				long r_ts2 = r_ts1 + 86400000L*(mMenstruationRecord.getMduration()-1);
				long r_ts3 = r_ts4 - 86400000L*(mMenstruationRecord.getLhovulation()-1);
				long r_ts31 = r_ts3 - 432000000L;
				long r_ts32 = r_ts3 + 345600000L;
				// ---------------------------------------
				if (r_ts>=r_ts1 && r_ts<=r_ts4) {
					// 记录该日所属经期记录的id，便于设定 mCurrentMyDailyRecord
					mMenstruationRecordFlags[r_index].mMenstruationRecordID = mMenstruationRecordArrayList.get(j).get_id();
					if(r_ts>=r_ts1 && r_ts<=r_ts2) { // 经期
						mMenstruationRecordFlags[r_index].setType(1);
					}
					else if(r_ts>r_ts2 && r_ts<r_ts31) { // 不排卵期，从经期结束到排卵日前5天
						mMenstruationRecordFlags[r_index].setType(2);
					}
					else if(r_ts>=r_ts31 && r_ts<=r_ts32) { // 排卵期
						if(r_ts==r_ts3) { // 排卵日
							mMenstruationRecordFlags[r_index].setType(4);
							mMenstruationRecordFlags[r_index].setIs_lhovulation(true);
						} else {
							mMenstruationRecordFlags[r_index].setType(3);
							mMenstruationRecordFlags[r_index].setIs_lhovulation(false);
						}
					}
					else if(r_ts>r_ts32 && r_ts<=r_ts4) { // 黄体期
						mMenstruationRecordFlags[r_index].setType(5);
					}
					break;
				}
			}
			// --------------------------------------------
			mArrayList.add(mMenstruationRecordFlags[r_index]);
			r_index++;
		}
	}
	
	// 判断是否允许新增经期记录
	// 如果允许，返回0
	// 否则返回负数
	public int isDateOK4AddingMenstruationRecord() {
		String r_str = MyTimeUtility.dateToString(mSelectedDate, "yyyy-MM-dd");
		// ---------------------------------------
		if(mSelectedDate.after(mTodayDate)) { // 未来日期，不允许使用
			return -1;
		}
		// ---------------------------------------
		int i;
		// Round-trips mSelectedDate through a yyyy-MM-dd string so its timestamp is computed the
		// same way as the stored record dates it is compared with.
		long r_ts1 = MyTimeUtility.stringToTimestamp(r_str, "yyyy-MM-dd");
		long r_ts2 = r_ts1 + 86400000L*(mLocalUserDataService.mPersonalConfig.getMenstruation_cycle()-1);
		// ---------------------------------------
		// 新增记录的日期区间，与已有任意一条现有记录重叠，直接返回 -2
		for (i=0; i<mMenstruationRecordArrayList.size(); i++) {
			mMenstruationRecord.setMyRecord(mMenstruationRecordArrayList.get(i).getData());
			long r_ts3 = MyTimeUtility.stringToTimestamp(mMenstruationRecord.getStartdate(), "yyyy-MM-dd");
			long r_ts4 = MyTimeUtility.stringToTimestamp(mMenstruationRecord.getEnddate(), "yyyy-MM-dd");
			// 只要有点儿重叠就行
			if( r_ts1<=r_ts4 && r_ts2>=r_ts3 ) {
				return -2;
			}
		}
		// ---------------------------------------
		return 0;
	}
	// 判断是否允许改变黄体排卵日期
	// 如果允许，返回0
	// 否则返回负数
	public int isDateOK4ChangingLhovulationRecord() {
		mMenstruationRecord.setMyRecord(mCurrentMyDailyRecord.getData());
		long r_ts1 = MyTimeUtility.stringToTimestamp(MyTimeUtility.dateToString(mSelectedDate, "yyyy-MM-dd"), "yyyy-MM-dd");
		long r_ts2 = r_ts1 + 86400000L*(mMenstruationRecord.getLhovulation()-1);
		long r_ts3 = r_ts1 - 432000000L;
		MyMenstruationRecord tmpMyMenstruationRecord = new MyMenstruationRecord();
		int i;		
		for(i=0; i<mMenstruationRecordArrayList.size(); i++) {
			if(mMenstruationRecordArrayList.get(i).get_id()!=mCurrentMyDailyRecord.get_id()) {
				tmpMyMenstruationRecord.setMyRecord(mMenstruationRecordArrayList.get(i).getData());
				long r_ts11 = MyTimeUtility.stringToTimestamp(tmpMyMenstruationRecord.getStartdate(), "yyyy-MM-dd");
				long r_ts12 = MyTimeUtility.stringToTimestamp(tmpMyMenstruationRecord.getEnddate(), "yyyy-MM-dd");
				if(r_ts2>=r_ts11 && r_ts2<=r_ts12) {
					return -2;
				}
			} else {
				tmpMyMenstruationRecord.setMyRecord(mMenstruationRecordArrayList.get(i).getData());
				long r_ts11 = MyTimeUtility.stringToTimestamp(tmpMyMenstruationRecord.getStartdate(), "yyyy-MM-dd");
				// Example: with start S and mduration 5, r_ts12 is S+4, so any mSelectedDate up to
				// S+9 returns -1.
				long r_ts12 = r_ts11 + 86400000L*(tmpMyMenstruationRecord.getMduration()-1);
				if(r_ts3<=r_ts12) {
					return -1;
				}
			}
		}
		return 0;
	}

	// ---------------------------------------------
	public void showReminderDialog(String reminder) {
		// Dismisses a reminder that is still open before showing the new one, so this method keeps
		// at most one such dialog on screen.
		if (mMyMessageDialog != null) {
			mMyMessageDialog.dismiss();
			mMyMessageDialog = null;
		}
		mMyMessageDialog = new MyMessageDialog(mContext, R.style.style_dialog, R.string.info_prompt, reminder);
		mMyMessageDialog.show();
	}
	
}
