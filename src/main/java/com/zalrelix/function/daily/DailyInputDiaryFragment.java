/*
 * Edits one diary entry per day for the current user. It loads the text stored as record type 14
 * for the chosen date into an edit field, and writes it back when the save header is tapped. On
 * each start, onStart recreates the data service and database helpers, takes the date from the
 * host intent (or today), wires the listeners and loads that day's entry. The flag isNeedSave is
 * set by typing and cleared after every load or save. The date-picker listener reads it to decide
 * whether to ask before leaving a day with unsaved edits.
 */
package com.zalrelix.function.daily;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelix.R;
import com.zalrelix.common.dataclass.MyDiaryRecord;
import com.zalrelix.common.db.MyDailyRecordsDB;
import com.zalrelix.common.db.MyDailyRecordsDBHelper;
import com.zalrelix.common.dialog.OKorCancelDialog;
import com.zalrelix.common.util.LocalUserDataService;
import com.zalrelix.common.util.MyTimeUtility;

import java.util.Calendar;

public class DailyInputDiaryFragment extends Fragment {
	private static String TAG_DiaryInputDiaryFragment = "DailyInputDiaryFragment"; // for debug

		// db
		private MyDailyRecordsDBHelper mMyDailyRecordsDBHelper;
		protected MyDailyRecordsDB mMyDailyRecordsDB;

		// args
		private boolean isNeedSave; // whether is need to save current diary

		// context
		private Activity thisActivity;
		private Context context;

		// UI
		private TextView ll_upright;
		private EditText et_1;

		// local user
		private LocalUserDataService mLocalUserDataService;

		// text watcher on et_1, kept so it is added only once
		private TextWatcher mTextWatcher;

		/**
		 * Month is 1-based. setContents overwrites these on every start, from intent extras or
		 * today's date.
		 */
		public int yyyy, mm, dd; // 记录当前日期

		// 当Fragment被加载的时候会调用newInstance()
		public static final DailyInputDiaryFragment newInstance(Bundle bundle) {
			DailyInputDiaryFragment f = new DailyInputDiaryFragment();
			f.setArguments(bundle);
			return f;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.daily_inputdiary_frame, null);

			Log.d(TAG_DiaryInputDiaryFragment, "----onCreateView");

			return view;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			Log.d(TAG_DiaryInputDiaryFragment, "----onActivityCreated");
		}

		@Override
		public void onStart() {
			super.onStart();
			Log.d(TAG_DiaryInputDiaryFragment, "-----onStart");

			context = this.getActivity();
			thisActivity = this.getActivity();
			// Recreated on every onStart, along with the database helper and the record object.
			mLocalUserDataService = new LocalUserDataService(context);

			// db
			mMyDailyRecordsDBHelper = new MyDailyRecordsDBHelper(context);
			mMyDailyRecordsDB = new MyDailyRecordsDB();

			// init
			isNeedSave = false;

			setContents();
			setListeners();

			// Loads the entry for the date setContents just settled on, which replaces whatever
			// the field showed.
			displayDiary(yyyy, mm, dd);

		}

		@Override
		public void onResume() {
			Log.d(TAG_DiaryInputDiaryFragment, "-----onResume");
			super.onResume();
		}

		@Override
		public void onPause() {
			Log.d(TAG_DiaryInputDiaryFragment, "-----onPause");
			super.onPause();

		}

		@Override
		public void onStop() {
			super.onStop();
			Log.d(TAG_DiaryInputDiaryFragment, "-----onStop");

		}

		public void setContents() {
			// init UI
			et_1 = (EditText) thisActivity.findViewById(R.id.et_1);
			ll_upright = (TextView) getView().findViewById(R.id.ll_upright);

			// get bundle, default yyyy, mm, dd
			Intent i = thisActivity.getIntent();
			yyyy = i.getIntExtra("yyyy", 0);
			mm = i.getIntExtra("mm", 0);
			dd = i.getIntExtra("dd", 0);

			// get system date
			Calendar c = Calendar.getInstance();
			// Only the year is tested: a year of 0 means the intent carried no date, so all three
			// fields come from today.
			if (yyyy == 0) {
				yyyy = c.get(Calendar.YEAR);
				mm = ( c.get(Calendar.MONTH) + 1 );
				dd = c.get(Calendar.DATE);
			}

		}

		public void setListeners() {
			ll_upright.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// Saves the current text under the date being shown, whether or not it was
					// edited.
					saveDiary(yyyy, mm, dd);
					Toast.makeText(context, R.string.info_diary_saved, Toast.LENGTH_SHORT).show();
				}
			});

			// onStart calls this on every return to the fragment. Removing the previous watcher
			// keeps et_1 from gathering one extra watcher per start.
			if (mTextWatcher != null) {
				et_1.removeTextChangedListener(mTextWatcher);
			}
			mTextWatcher = new TextWatcher() {

				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// setText inside displayDiary also fires this, which is why displayDiary
					// clears the flag after loading.
					isNeedSave = true;
				}

				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				public void afterTextChanged(Editable s) {

				}
			};
			et_1.addTextChangedListener(mTextWatcher);

		}

		public class MyDatePickerDialog implements DatePickerDialog.OnDateSetListener {
			@Override
			public void onDateSet(DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
				// Acts only when the picked date differs from the shown one. DatePicker months are
				// zero-based, hence the +1.
				if ( yyyy != year || mm != (monthOfYear + 1)| dd != dayOfMonth) {
					if(isNeedSave == false) {
						// 不需要保存当前日记，直接更新日期并刷新
						yyyy = year;
						mm = monthOfYear + 1;
						dd = dayOfMonth;
						
						displayDiary(yyyy, mm, dd);

					} else {
						// Need Save dialog
						OKorCancelDialog okorcancelDialog = new OKorCancelDialog(context, R.style.style_dialog, R.string.str_dlg_title_add_diaryrecord, getString(R.string.info_save),
								new OKorCancelDialog.OKorCancelDialogListener() {
									@Override
									public void onClick(View v) {
										switch (v.getId()) {
										case R.id.tv_ok: {
											// click OK, save record then show the new date
											saveDiary(yyyy, mm, dd);

											// re-get bundle, default yyyy, mm, dd
											Intent i = thisActivity.getIntent();
											// The new date is written into the host intent so that
											// the next onStart's setContents reopens this day
											// rather than the old one.
											i.putExtra("yyyy", year);
											i.putExtra("mm", monthOfYear + 1);
											i.putExtra("dd", dayOfMonth);
											yyyy = i.getIntExtra("yyyy", 0);
											mm = i.getIntExtra("mm", 0);
											dd = i.getIntExtra("dd", 0);

											// 日期有变化，执行刷新动作
											displayDiary(yyyy, mm, dd);
										}break;

										// Any other button, such as cancel, keeps the old date and
										// its unsaved text.
										default:
											break;
										}
									}
								});

						okorcancelDialog.show();
					}
				}

			}
		}

		private void displayDiary(int yyyy, int mm, int dd) {
			long r_ts_start = MyTimeUtility.getTimestamp(yyyy, mm, dd, 0, 0);
			// Covers the whole day from 00:00 to 23:59; when several records fall in it, only the
			// first returned one is shown.
			long r_ts_end = MyTimeUtility.getTimestamp(yyyy, mm, dd, 23, 59);
			// read diary records from db (type 14: diary)
			MyDailyRecordsDB r_mydailyrecords[] = mMyDailyRecordsDBHelper.readMyDailyRecords(mLocalUserDataService.mCurrentUser.getUserid(), 14, r_ts_start, r_ts_end);
			if (r_mydailyrecords.length != 0) {
				MyDiaryRecord r_myDiaryRecord = new MyDiaryRecord();
				r_myDiaryRecord.setMyRecord(r_mydailyrecords[0].getTs(), r_mydailyrecords[0].getData());
				et_1.setText(r_myDiaryRecord.r_diary);
			} else {
				// A day with no record shows an empty field.
				et_1.setText("");
			}
			
			isNeedSave = false;

		}

		public int saveDiary(int yyyy, int mm, int dd) {
			int r_id = 0;
			// Month and day are not zero-padded, so month 3 and day 5 give "yyyy-3-5"; this string
			// and midnight form the stored date and timestamp.
			String r_date = new StringBuilder().append(yyyy).append("-").append(mm).append("-").append(dd).toString();
			String r_usertime = r_date + " " + "00:00:00";
			long r_ts = MyTimeUtility.stringToTimestamp(r_usertime);
			
			String r_diary = et_1.getText().toString();

			// Ids of -1 and the fixed midnight time are passed on as they are; updateMyDiary's
			// return value is what the caller gets back.
			mMyDailyRecordsDB.set_id(-1);
			mMyDailyRecordsDB.setUserid(mLocalUserDataService.mCurrentUser.getUserid());
			mMyDailyRecordsDB.setRecordid(-1);
			mMyDailyRecordsDB.setSource(mLocalUserDataService.deviceid);
			mMyDailyRecordsDB.setDate(r_date);
			mMyDailyRecordsDB.setTime("00:00:00");
			mMyDailyRecordsDB.setTs(r_ts);
			mMyDailyRecordsDB.setTimePeriod(0);
			// Type 14 must match the type displayDiary reads, or saved entries would not load.
			mMyDailyRecordsDB.setType(14);
			mMyDailyRecordsDB.setData(MyDiaryRecord.getJsonString(r_diary));

			r_id = mMyDailyRecordsDBHelper.updateMyDiary(mMyDailyRecordsDB);

			isNeedSave = false;

			return r_id;

		}
	}
