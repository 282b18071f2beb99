/*
 * Screen for creating or editing one medicine reminder record. onCreate loads the record named by
 * the "_id" extra, or starts a blank one, and copies its four time slots and seven weekday flags
 * into arrays. setContents fills the rows from that state, and setListeners opens dialogs that
 * update both mAlarm and those arrays and mark changed rows in blue. Because the listeners use
 * views found in setContents, setContents must run first. Save writes the record, reads it back,
 * schedules or cancels its alarm and finishes with result -1; back finishes with 0.
 */
package com.zalrelix.function.reminder;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrelix.R;
import com.zalrelix.common.baseclass.WeCareBaseActivity;
import com.zalrelix.common.db.MedicineAlarmDB;
import com.zalrelix.common.db.MedicineAlarmDBHelper;
import com.zalrelix.common.db.MembersDB;
import com.zalrelix.common.db.MembersDBHelper;
import com.zalrelix.common.dialog.RepeatWeekdayDialog;
import com.zalrelix.common.dialog.SelectAlarmTimesDialog;
import com.zalrelix.common.dialog.SelectMemberDialog;
import com.zalrelix.common.util.MyAlarmUtility;
import com.zalrelix.common.util.MyDisplayUtility;
import com.zalrelix.common.util.MyTimeUtility;

import java.util.Calendar;
import java.util.Date;

public class AddReminderActivity extends WeCareBaseActivity {
	private static String TAG_MedicineAlarmAddActivity = "MedicineAlarmAddActivity";

	private LinearLayout ll_all_alarm;
	private LinearLayout ll_1, ll_2, ll_3, ll_4, ll_5, ll_6;
	private EditText et_1, et_2;
	private ImageView iv_1, iv_2;
	private TextView tv_3, tv_4, tv_5, tv_6;
	private TextView tv_save;

	private ColorStateList csl_darkgrey, csl_black, csl_blue;
	private Resources resource;

	private MedicineAlarmDBHelper mMedicineAlarmDBHelper;
	private MembersDBHelper mMembersDBHelper;
	/**
	 * mDayStrings holds the weekday names given to the weekday dialog, and mDayStrings2 holds the
	 * labels used in the repeat summary, both indexed like mRepeat; mStringWhen holds the four
	 * time slots in the order when1 to when4.
	 */
	private String[] mDayStrings, mDayStrings2, mStringWhen;
	/**
	 * Index 0 is Sunday through index 6 Saturday, matching the getter and setter order used below.
	 */
	private boolean[] mRepeat;
	/**
	 * Record being edited; edits go into it directly, and after saving it is replaced by the copy
	 * read back from the database.
	 */
	private MedicineAlarmDB mAlarm;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_alarm_frame);

		resource = getBaseContext().getResources();
		csl_darkgrey = resource.getColorStateList(R.color.darkgrey);
		csl_black = resource.getColorStateList(R.color.black);
		csl_blue = resource.getColorStateList(R.color.blue);

		mDayStrings = getResources().getStringArray(R.array.day_strings);
		mDayStrings2 = getResources().getStringArray(R.array.day_strings2);
		mMembersDBHelper = new MembersDBHelper(mContext);
		mMedicineAlarmDBHelper = new MedicineAlarmDBHelper(this);

		// -1 when the extra is absent; if readAlarm yields null, a blank record is used and the
		// screen acts as an add form.
		int r_id = getIntent().getIntExtra("_id", -1);

		mAlarm = mMedicineAlarmDBHelper.readAlarm(r_id);
		if (mAlarm == null)
			mAlarm = new MedicineAlarmDB();

		// Slot and weekday mirrors are kept so the dialogs can be pre-filled and their results
		// rebuilt into the summary text.
		mStringWhen = new String[4];
		mStringWhen[0] = mAlarm.getWhen1();
		mStringWhen[1] = mAlarm.getWhen2();
		mStringWhen[2] = mAlarm.getWhen3();
		mStringWhen[3] = mAlarm.getWhen4();

		mRepeat = new boolean[7];
		mRepeat[0] = mAlarm.isRepeatSunday();
		mRepeat[1] = mAlarm.isRepeatMonday();
		mRepeat[2] = mAlarm.isRepeatTuesday();
		mRepeat[3] = mAlarm.isRepeatWednesday();
		mRepeat[4] = mAlarm.isRepeatThursday();
		mRepeat[5] = mAlarm.isRepeatFriday();
		mRepeat[6] = mAlarm.isRepeatSaturday();

	}

	@Override
	protected void onStart() {
		super.onStart();
		
		setTitle(R.string.info_medicine_alarm_add, true, false);
	}

	// onBackPressed : use back key to set_result and finish
	@Override
	public void onBackPressed() {
		// 0 is Activity.RESULT_CANCELED, so the caller can tell that nothing was saved.
		setResult(0,
				getIntent());
		finish();
	}

	@Override
	public void setContents() {
		super.setContents();

		ll_all_alarm = (LinearLayout) findViewById(R.id.ll_all_alarm);
		// Parks focus on the container so neither text field takes focus or raises the keyboard
		// when the screen opens.
		ll_all_alarm.requestFocus();
		
		ll_1 = (LinearLayout) findViewById(R.id.ll_1);
		ll_2 = (LinearLayout) findViewById(R.id.ll_2);
		ll_3 = (LinearLayout) findViewById(R.id.ll_3);
		ll_4 = (LinearLayout) findViewById(R.id.ll_4);
		ll_5 = (LinearLayout) findViewById(R.id.ll_5);
		ll_6 = (LinearLayout) findViewById(R.id.ll_6);

		et_1 = (EditText) findViewById(R.id.et_1);
		iv_1 = (ImageView) findViewById(R.id.iv_1);
		et_1.setText(mAlarm.getWho());

		et_2 = (EditText) findViewById(R.id.et_2);
		iv_2 = (ImageView) findViewById(R.id.iv_2);
		et_2.setText(mAlarm.getWhat());

		tv_3 = (TextView) findViewById(R.id.tv_3);
		String text3;
		// Example: a count of 3 gives the everyday string, then "3", then the count string, in
		// black; a count of 0 shows the not-set text in dark grey.
		if (mAlarm.getNosperday() != 0) {
			text3 = getString(R.string.info_medicine_alarm_everyday)
					+ mAlarm.getNosperday()
					+ getString(R.string.info_medicine_alarm_count);
			tv_3.setTextColor(csl_black);
		} else {
			text3 = getString(R.string.info_medicine_alarm_notset);
			tv_3.setTextColor(csl_darkgrey);
		}
		tv_3.setText(text3);

		tv_4 = (TextView) findViewById(R.id.tv_4);
		String text4 = "";
		// Empty slots are skipped and each kept slot gets a trailing comma, so slots "08:00", "",
		// "20:00", "" give "08:00,20:00,". Every slot must be non-null, because isEmpty is called
		// on each one.
		if (mAlarm.getNosperday() > 0) {
			for (int i = 0; i < mStringWhen.length; i++) {
				if (!mStringWhen[i].isEmpty()) {
					text4 += mStringWhen[i] + ",";
				}
			}
			tv_4.setTextColor(csl_black);
		} else {
			text4 = getString(R.string.info_medicine_alarm_notset);
			tv_4.setTextColor(csl_darkgrey);
		}
		tv_4.setText(text4);

		tv_5 = (TextView) findViewById(R.id.tv_5);
		if (mAlarm.getStartfrom().isEmpty()) {
			tv_5.setTextColor(csl_darkgrey);
			tv_5.setText(getString(R.string.info_medicine_alarm_notset));
		} else {
			tv_5.setTextColor(csl_black);
			tv_5.setText(mAlarm.getStartfrom());
		}

		tv_6 = (TextView) findViewById(R.id.tv_6);
		String text6 = "";
		// Example: if only mRepeat[1] and mRepeat[3] are true, the text is the weekday prefix
		// followed by mDayStrings2[1] + "," + mDayStrings2[3] + ",". If no day is set, the text
		// stays empty and the not-set branch runs.
		for (int i = 0; i < mRepeat.length; i++) {
			if (mRepeat[i])
				text6 += mDayStrings2[i] + ",";
		}
		if (!text6.isEmpty()) {
			text6 = getString(R.string.info_weekday) + text6;
			tv_6.setTextColor(csl_black);
			tv_6.setText(text6);
		} else {
			tv_6.setTextColor(csl_darkgrey);
			tv_6.setText(getString(R.string.info_medicine_alarm_notset));
		}

		tv_save = (TextView) findViewById(R.id.tv_save);

		// Each row gets a drawable from the current theme's selector resource, so tapped rows show
		// the theme's pressed state.
		ll_1.setBackground(getResources().getDrawable(
				mLocalUserDataService.mWeCareTheme.mDataAreaSelector));

		ll_2.setBackground(getResources().getDrawable(
				mLocalUserDataService.mWeCareTheme.mDataAreaSelector));

		ll_3.setBackground(getResources().getDrawable(
				mLocalUserDataService.mWeCareTheme.mDataAreaSelector));

		ll_4.setBackground(getResources().getDrawable(
				mLocalUserDataService.mWeCareTheme.mDataAreaSelector));

		ll_5.setBackground(getResources().getDrawable(
				mLocalUserDataService.mWeCareTheme.mDataAreaSelector));

		ll_6.setBackground(getResources().getDrawable(
				mLocalUserDataService.mWeCareTheme.mDataAreaSelector));

		tv_save.setBackground(getResources().getDrawable(
				mLocalUserDataService.mWeCareTheme.mSelectorRound));
		tv_save.setTextColor(mContext.getResources().getColor(
				mLocalUserDataService.mWeCareTheme.mTextColorNormal));
	}

	@Override
	public void setListeners() {
		super.setListeners();

		tv_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both who and what are required; if either is empty the click has no effect and
				// the screen stays open.
				if(et_1.getText().toString().isEmpty() || et_2.getText().toString().isEmpty()){
					
				}else{
					// Stamps the record with the current user's id before it is written.
					mAlarm.setUserid(mLocalUserDataService.mCurrentUser.getUserid());
					
					mAlarm.setWho(et_1.getText().toString());
					mAlarm.setWhat(et_2.getText().toString());
					
					// updateAlarm returns a long id, cast to int here. Reading the record back
					// gives mAlarm its stored state, including the id of a newly added record,
					// before the alarm is scheduled from it.
					int r_id = (int) mMedicineAlarmDBHelper
							.updateAlarm(mAlarm);
					mAlarm = mMedicineAlarmDBHelper.readAlarm(r_id);
					// schedule the next alarm, or cancel it when disabled
					if (mAlarm.isEnabled()) {
						MyAlarmUtility.setNextAlarm(mContext, mAlarm);
					} else {
						MyAlarmUtility.cancelAlarm(mContext, mAlarm);
					}
	
					// -1 is Activity.RESULT_OK, telling the caller that a record was saved.
					setResult(-1, getIntent());
	
					finish();
				}
			}
		});
		
		// A touch on the blank area moves focus off the text fields and hides the keyboard for
		// both of them. Returning false leaves the event unconsumed, so it still reaches any other
		// handlers.
		ll_all_alarm.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 获取焦点
				ll_all_alarm.setFocusable(true);
				ll_all_alarm.setFocusableInTouchMode(true);
				ll_all_alarm.requestFocus();
				
				InputMethodManager imm = (InputMethodManager) mContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et_1.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(et_2.getWindowToken(), 0);
				
				return false;
			}
		});
		
		iv_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectMember();
			}
		});
		
		iv_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});

		// Rows 1 to 3 repeat the same focus-and-hide step. Row 3 has no click listener, so tapping
		// it only dismisses the keyboard; its count is changed through the times dialog on row 4.
		ll_1.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 获取焦点
				ll_1.setFocusable(true);
				ll_1.setFocusableInTouchMode(true);
				ll_1.requestFocus();
				
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et_1.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(et_2.getWindowToken(), 0);
	
				return false;
			}
		});

		ll_2.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 获取焦点
				ll_2.setFocusable(true);
				ll_2.setFocusableInTouchMode(true);
				ll_2.requestFocus();
			
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et_1.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(et_2.getWindowToken(), 0);
				return false;
			}
		});

		ll_3.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 获取焦点
				ll_3.setFocusable(true);
				ll_3.setFocusableInTouchMode(true);
				ll_3.requestFocus();
			
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et_1.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(et_2.getWindowToken(), 0);
	
				return false;
			}
		});

		// The times dialog sets both the time slots and the per-day count, which updates rows 3
		// and 4 together.
		ll_4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectAlarmTimes();
			}
		});

		ll_5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// get_now_time
				Calendar c = Calendar.getInstance();

				int year, month, day;

				// no start date set yet: use today
				if (mAlarm.getStartfrom().isEmpty()) {
					year = c.get(Calendar.YEAR);
					month = c.get(Calendar.MONTH) + 1;
					day = c.get(Calendar.DATE);

				} else {
					// The stored start date is parsed with the yyyy-MM-dd pattern, so onDateSet
					// must store it in that form.
					Date setdate = MyTimeUtility.stringToDate(
									mAlarm.getStartfrom(), "yyyy-MM-dd");

					c.setTime(setdate);

					year = c.get(Calendar.YEAR);
					month = c.get(Calendar.MONTH) + 1;
					day = c.get(Calendar.DATE);
				}

				DatePickerDialog datePickerDialog = new DatePickerDialog(
						mContext, new MyDatePickerDialog(), year, month - 1,
						day);
				datePickerDialog.show();
			}
		});

		ll_6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectRepeatWeekDays();
			}
		});
	}

	/**
	 * Only passes through to the base class; this screen reads no results from other activities.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	// selectmember
	private void selectMember() {
		// The dialog's onClick sets the current user as "who" when its own ll_1 row is tapped.
		// selectMember looks up the chosen member under the current user's id and uses that
		// member's username; returning true reports that the selection was handled.
		SelectMemberDialog mSelectMemberDialog = new SelectMemberDialog(
				AddReminderActivity.this, R.style.style_dialog,
				new SelectMemberDialog.SelectMemberDialogListener() {

					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.ll_1:
							mAlarm.setWho(mLocalUserDataService.mCurrentUser.getUsername());
							et_1.setText(mLocalUserDataService.mCurrentUser.getUsername());
							break;
						default:
							break;
						}
					}

					@Override
					public boolean selectMember(int userid) {
						MembersDB member = mMembersDBHelper.readMember(mLocalUserDataService.mCurrentUser.getUserid(), userid);
						mAlarm.setWho(member.getMember_username());
						et_1.setText(member.getMember_username());
						return true;
					}
				});

		// The dialog's add option is turned off, so only existing members can be picked.
		mSelectMemberDialog.setEnable_tv_add(false);

		mSelectMemberDialog.show();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		WindowManager.LayoutParams params = mSelectMemberDialog
				.getWindow().getAttributes();

		// Shifts the dialog window 40dp along x, converted to pixels for this display, and applies
		// the change by writing the attributes back.
		params.x = MyDisplayUtility.dip2px(mContext, 40.0F);

		mSelectMemberDialog.getWindow().setAttributes(params);
	}

	// select weekday
	private void selectRepeatWeekDays() {
		// The dialog receives mRepeat to show the current flags, and its listener copies the
		// chosen flags back into that same array.
		RepeatWeekdayDialog mRepeatWeekdayDialog = new RepeatWeekdayDialog(mContext,
				R.style.style_dialog, R.string.info_medicine_alarm_selectday,
				mDayStrings, mRepeat,
				new RepeatWeekdayDialog.RepeatWeekdayDialogListener() {

					@Override
					public void selectedRepeatWeekday(boolean[] weekday) {
						String text6 = "";
						for (int i = 0; i < weekday.length; i++) {
							// Copies by index, so the returned array must have no more than seven
							// entries, in Sunday-first order.
							mRepeat[i] = weekday[i];

							if (mRepeat[i])
								text6 += mDayStrings2[i] + ",";
						}

						if (!text6.isEmpty()) {
							text6 = getString(R.string.info_weekday) + text6;
						} else {
							text6 = getString(R.string.info_medicine_alarm_notset);
						}
						// Writes the flags into mAlarm so they are saved; blue marks a value
						// changed in this session, unlike the black used for loaded values.
						mAlarm.setRepeatSunday(mRepeat[0]);
						mAlarm.setRepeatMonday(mRepeat[1]);
						mAlarm.setRepeatTuesday(mRepeat[2]);
						mAlarm.setRepeatWednesday(mRepeat[3]);
						mAlarm.setRepeatThursday(mRepeat[4]);
						mAlarm.setRepeatFriday(mRepeat[5]);
						mAlarm.setRepeatSaturday(mRepeat[6]);

						tv_6.setTextColor(csl_blue);
						tv_6.setText(text6);
					}
				});

		mRepeatWeekdayDialog.show();
	}

	public void selectAlarmTimes() {
		SelectAlarmTimesDialog mSelectAlarmTimesDialog = new SelectAlarmTimesDialog(AddReminderActivity.this,
				new SelectAlarmTimesDialog.SelectAlarmTimesDialogListener() {
					@Override
					public boolean selectedAlarmTimes(String[] alarmtimes) {
						// mStringWhen now points at the dialog's array, which must hold at least
						// four non-null entries, because each of indexes 0 to 3 is read below.
						mStringWhen = alarmtimes;

						mAlarm.setWhen1(mStringWhen[0]);
						mAlarm.setWhen2(mStringWhen[1]);
						mAlarm.setWhen3(mStringWhen[2]);
						mAlarm.setWhen4(mStringWhen[3]);
						
						// The per-day count is the number of non-empty slots, so "07:00", "",
						// "19:00", "" gives 2.
						int mNosperday = 0;
						
						if (!mStringWhen[0].isEmpty()) {
							mNosperday++;
						}
						if (!mStringWhen[1].isEmpty()) {
							mNosperday++;
						}
						if (!mStringWhen[2].isEmpty()) {
							mNosperday++;
						}
						if (!mStringWhen[3].isEmpty()) {
							mNosperday++;
						}
						
						mAlarm.setNosperday(mNosperday);
						
						String text3 = "";
						if (mAlarm.getNosperday() != 0) {
							// text order depends on the configured language
							switch (mLocalUserDataService.mPersonalConfig.getLanguage_id()) {
							case 0:
								text3 = getString(R.string.info_medicine_alarm_everyday)
										+ mAlarm.getNosperday()
										+ getString(R.string.info_medicine_alarm_count);
								break;
							case 1:
								text3 = mAlarm.getNosperday()
										+ getString(R.string.info_medicine_alarm_count)
										+ getString(R.string.info_txt_dayunit);
								break;
							}
						} else {
							text3 = getString(R.string.info_medicine_alarm_notset);
						}
						tv_3.setTextColor(csl_blue);
						tv_3.setText(text3);
						
						String text4 = "";
						if (mAlarm.getNosperday() == 0) {
							text4 = getString(R.string.info_medicine_alarm_notset);
						} else {
							for (int i = 0; i < mStringWhen.length; i++) {
								if (!mStringWhen[i].isEmpty()) {
									text4 += mStringWhen[i] + ",";
								}
							}
						}
						tv_4.setTextColor(csl_blue);
						tv_4.setText(text4);
						
						return true;
					}
				});

		// Pre-fills the dialog with the current slots so existing times can be edited rather than
		// re-entered.
		mSelectAlarmTimesDialog.setAlarmTimes(mStringWhen);
		mSelectAlarmTimesDialog.show();
	}

	// date set
	public class MyDatePickerDialog implements
			android.app.DatePickerDialog.OnDateSetListener {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			String startDate;
			// monthOfYear is zero-based, so one is added before formatting; the result becomes the
			// record's start date and the row text, shown in blue as a changed value.
			startDate = MyTimeUtility.dateToString(year, monthOfYear+1, dayOfMonth);
			mAlarm.setStartfrom(startDate);
			tv_5.setTextColor(csl_blue);
			tv_5.setText(startDate);
		}
	}

}
