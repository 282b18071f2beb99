/*
 * Shows the current user's health records for one chosen day as a list, with buttons to jump to
 * today or step a day back or forward, a date picker, a record-type filter and an Excel export.
 * onStart takes the type and date from the launching Intent and then overrides them with values
 * saved in onPause; onDestroy removes those saved values, so the choice survives pause and resume
 * but not a new launch. displayDailyRecords calls getData1, which turns each database row into a
 * map of three display strings that MyDailyRecordAdaptor binds to a row. Export runs from
 * exportRecords through startThreadExport to a worker thread, which reports back through
 * mHandlerExport on the UI thread, which can then offer to email the file.
 */
package com.zalrelix.function.records;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelix.R;
import com.zalrelix.common.baseclass.WeCareBaseActivity;
import com.zalrelix.common.baseclass.WeCareConstants;
import com.zalrelix.common.dataclass.MyBGRecord;
import com.zalrelix.common.dataclass.MyBPRecord;
import com.zalrelix.common.dataclass.MyDailyRecord4Display;
import com.zalrelix.common.dataclass.MyDrugRecord;
import com.zalrelix.common.dataclass.MyLHRecord;
import com.zalrelix.common.dataclass.MyMealRecord;
import com.zalrelix.common.dataclass.MyPSARecord;
import com.zalrelix.common.dataclass.MySportRecord;
import com.zalrelix.common.dataclass.MyWeightRecord;
import com.zalrelix.common.db.MyDailyRecordsDB;
import com.zalrelix.common.db.MyDailyRecordsDBHelper;
import com.zalrelix.common.dialog.ExportFileDialog;
import com.zalrelix.common.dialog.MyAlertDialog;
import com.zalrelix.common.dialog.MyProgressingDialog;
import com.zalrelix.common.dialog.UprightMenuDialog;
import com.zalrelix.common.util.MyFileUtility;
import com.zalrelix.common.util.MyHttpUtility;
import com.zalrelix.common.util.MyTimeUtility;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class DisplayRecordsActivity extends WeCareBaseActivity {
	/**
	 * Log tag used by the lifecycle methods.
	 */
	private static String TAG_DisplayDailyRecordsActivity = "DisplayRecordsActivity";

	private TextView tv_11, tv_12, tv_13;
	private LinearLayout ll_today, ll_previous, ll_next;
	private TextView tv_today;
	private TextView tv_date;
	private ListView lv_dailyrecords;

	private MyDailyRecordsDBHelper mMyDailyRecordsDBHelper;

	private MyDailyRecordAdaptor mAdaptor;
	/**
	 * Rebuilt by every displayDailyRecords call; the adaptor reads this field directly, so it must
	 * be assigned before a new adaptor is attached.
	 */
	private List<HashMap<String, Object>> mRecords;
	/**
	 * 0 shows every type; 1, 5, 8, 11 and 15 filter the query to that stored type code, as set by
	 * selectRecordType.
	 */
	private int mRecordType;

	// picker
	int yyyy, mm, dd;

	// export related
	private ExportFileDialog mExportFileDialog;
	/**
	 * The directory and the full export path; the full path is rebuilt when the user confirms a
	 * file name in the export dialog.
	 */
	private String r_export_fullfilename, r_export_filepath;

	private MyProgressingDialog mMyProgressingDialog;
	/**
	 * The running export worker, or null when none has been started or the chosen type has no
	 * worker.
	 */
	private Thread mThreadExport;

	/**
	 * Localized label arrays; str_recordtype is indexed by the stored record type code, and the
	 * unit arrays by unit codes stored in each record.
	 */
	private String[] str_recordtype;
	private String[] str_mealtime;
	private String[] str_drugunit;
	private String[] str_mealunit;
	private String[] str_sportunit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// load main contents
		setContentView(R.layout.mydailyrecord_display_frame);

		// The helper for the daily-records database, created once and used both for display
		// queries and by the export thread.
		mMyDailyRecordsDBHelper = new MyDailyRecordsDBHelper(this);

		mRecordType = 0;
		mThreadExport = null;

		// The label arrays are loaded once here because getData1 indexes them for every row on
		// every refresh.
		str_recordtype = mContext.getResources().getStringArray(R.array.recordtype_strings);
		str_mealtime = mContext.getResources().getStringArray(R.array.mealtime_strings);
		str_drugunit = mContext.getResources().getStringArray(R.array.drugunit_strings);
		str_mealunit = mContext.getResources().getStringArray(R.array.mealunit_strings);
		str_sportunit = mContext.getResources().getStringArray(R.array.sportunit_strings);

		Log.d(TAG_DisplayDailyRecordsActivity, "-----onCreate");
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Any missing extra defaults to 0 for the type and for each date part.
		Intent data = getIntent();
		mRecordType = data.getIntExtra("record_type", 0);
		yyyy = data.getIntExtra("yyyy", 0);
		mm = data.getIntExtra("mm", 0);
		dd = data.getIntExtra("dd", 0);
		String savedValue;
		// A non-empty saved value wins over the Intent extra; Integer.valueOf throws
		// NumberFormatException if a saved value is not a number.
		savedValue = mLocalUserDataService.readStringKeyFromSavedContext("DisplayDailyRecordsActivity_mRecordType");
		if (!savedValue.isEmpty()) {
			mRecordType = Integer.valueOf(savedValue);
		}
		savedValue = mLocalUserDataService.readStringKeyFromSavedContext("DisplayDailyRecordsActivity_yyyy");
		if (!savedValue.isEmpty()) {
			yyyy = Integer.valueOf(savedValue);
		}
		savedValue = mLocalUserDataService.readStringKeyFromSavedContext("DisplayDailyRecordsActivity_mm");
		if (!savedValue.isEmpty()) {
			mm = Integer.valueOf(savedValue);
		}
		savedValue = mLocalUserDataService.readStringKeyFromSavedContext("DisplayDailyRecordsActivity_dd");
		if (!savedValue.isEmpty()) {
			dd = Integer.valueOf(savedValue);
		}

		setTitle(R.string.info_health_record, true, true);

		iv_upright.setImageResource(R.drawable.ic_wecare_dataseetings);
		
		// The list is filled here rather than in onCreate, so it reflects the type and date
		// restored just above each time the activity starts.
		displayDailyRecords(yyyy, mm, dd);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stored as strings because the saved-context store is keyed by string; onStart parses
		// them back.
		mLocalUserDataService.updateStringKeyToSavedContext("DisplayDailyRecordsActivity_mRecordType", String.valueOf(mRecordType));
		mLocalUserDataService.updateStringKeyToSavedContext("DisplayDailyRecordsActivity_yyyy", String.valueOf(yyyy));
		mLocalUserDataService.updateStringKeyToSavedContext("DisplayDailyRecordsActivity_mm", String.valueOf(mm));
		mLocalUserDataService.updateStringKeyToSavedContext("DisplayDailyRecordsActivity_dd", String.valueOf(dd));
		Log.d(TAG_DisplayDailyRecordsActivity, "----onPause");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the keys means the next launch starts from the Intent extras instead of the
		// last viewed day.
		mLocalUserDataService.removeStringKeyFromSavedContext("DisplayDailyRecordsActivity_mRecordType");
		mLocalUserDataService.removeStringKeyFromSavedContext("DisplayDailyRecordsActivity_yyyy");
		mLocalUserDataService.removeStringKeyFromSavedContext("DisplayDailyRecordsActivity_mm");
		mLocalUserDataService.removeStringKeyFromSavedContext("DisplayDailyRecordsActivity_dd");
		Log.d(TAG_DisplayDailyRecordsActivity, "-----onDestroy");
	}

	@Override
	public void onBackPressed() {
		// Returns the launching Intent unchanged with RESULT_CANCELED before closing.
		Intent intent = getIntent();
		setResult(Activity.RESULT_CANCELED, intent);
		finish();
	}

	@Override
	public void setContents() {
		super.setContents();

		// localized contents
		tv_11 = (TextView) findViewById(R.id.tv_11);
		tv_12 = (TextView) findViewById(R.id.tv_12);
		tv_13 = (TextView) findViewById(R.id.tv_13);
		ll_today = (LinearLayout) findViewById(R.id.ll_today);
		tv_today = (TextView) findViewById(R.id.tv_today);
		ll_previous = (LinearLayout) findViewById(R.id.ll_previous);
		ll_next = (LinearLayout) findViewById(R.id.ll_next);
		tv_date = (TextView) findViewById(R.id.tv_date);
		lv_dailyrecords = (ListView) findViewById(R.id.lv_dailyrecords);

		// Backgrounds and text colors come from the current theme's resource ids, not from the
		// layout.
		ll_today.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelectorRound));
		ll_previous.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelectorRound));
		ll_next.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelectorRound));
		tv_date.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelectorRound));

		tv_11.setTextColor(getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
		tv_12.setTextColor(getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
		tv_13.setTextColor(getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
		tv_today.setTextColor(getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
		tv_date.setTextColor(getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
	}

	@Override
	public void setListeners() {
		super.setListeners();

		// ListView Item selected
		lv_dailyrecords.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Remembers the tapped row in the adaptor, then invalidates the data set so the
				// list rebuilds its rows.
				mAdaptor.setSelectedItem(position);
				mAdaptor.notifyDataSetInvalidated();
			}
		});

		ll_upright.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// 1. init customized dialog
				UprightMenuDialog mUprightMenuDialog = new UprightMenuDialog(thisActivity, R.style.style_dialog,
						new UprightMenuDialog.UprightMenuDialogListener() {
							@Override
							public void OnSelectedItem(int position) {
								// Menu positions map to: 0 opens the type filter, 1 starts the
								// export, 2 shows a placeholder toast.
								switch (position) {
									case 0:
										selectRecordType();
										break;
									case 1:
										exportRecords();
										break;
									case 2:
										Toast.makeText(mContext, "TBD: import", Toast.LENGTH_LONG).show();
										break;
									default:
										break;
								}
							}
						});

				// 2. display alert customized dialog
				int[] r_images = new int[] {
						R.drawable.ic_wecare_datafilter,
						R.drawable.ic_wecare_dataexport,
						R.drawable.ic_wecare_dataimport
				};
				// The icon order above must match the order of this string array, since both are
				// passed to the menu together.
				String r_strings[] = getResources().getStringArray(R.array.upright_strings_data);
				mUprightMenuDialog.setSingleChoiceItems(r_images, r_strings, 0);
				mUprightMenuDialog.show();
			}
		});

		ll_today.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sets the fields to the device's current date before reloading, so onPause saves
				// today.
				Calendar cal1 = Calendar.getInstance();
				yyyy = cal1.get(Calendar.YEAR);
				mm = (cal1.get(Calendar.MONTH) + 1); // Calendar months are zero-based
				dd = cal1.get(Calendar.DATE);
				displayDailyRecords(yyyy, mm, dd);
			}
		});

		ll_previous.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 1. get current Date
				Date r_date = MyTimeUtility.stringToDate(String.valueOf(yyyy) + "-" + mm + "-" + dd, "yyyy-MM-dd");
				// 2. calculate previous day
				Calendar cal1 = Calendar.getInstance();
				cal1.setTime(r_date);
				cal1.add(Calendar.DAY_OF_MONTH, -1);
				yyyy = cal1.get(Calendar.YEAR);
				mm = (cal1.get(Calendar.MONTH) + 1); // Calendar months are zero-based
				dd = cal1.get(Calendar.DATE);

				displayDailyRecords(yyyy, mm, dd);
			}
		});

		ll_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 1. get current Date
				Date r_date = MyTimeUtility.stringToDate(String.valueOf(yyyy) + "-" + mm + "-" + dd, "yyyy-MM-dd");
				// 2. calculate next day
				Calendar cal1 = Calendar.getInstance();
				cal1.setTime(r_date);
				// Same approach as the previous-day button; the last day of a month steps to day 1
				// of the next month.
				cal1.add(Calendar.DAY_OF_MONTH, 1);
				yyyy = cal1.get(Calendar.YEAR);
				mm = (cal1.get(Calendar.MONTH) + 1); // Calendar months are zero-based
				dd = cal1.get(Calendar.DATE);

				displayDailyRecords(yyyy, mm, dd);
			}
		});

		tv_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// DatePickerDialog expects a zero-based month, hence mm - 1; the chosen date
				// returns through MyStartDatePickerDialog.
				DatePickerDialog datePickerDialog = new DatePickerDialog(mContext, new MyStartDatePickerDialog(), yyyy, mm - 1, dd);
				datePickerDialog.show();
			}
		});
	}

	/**********************************************************************/
	public void displayDailyRecords(int yyyy, int mm, int dd) {
		// 1.
		mRecords = getData1(yyyy, mm, dd);
		// 2. mAdaptor
		mAdaptor = new MyDailyRecordAdaptor(mContext);
		// A new adaptor is attached on each refresh instead of notifying the old one, so the row
		// selection is reset to -1.
		lv_dailyrecords.setAdapter(mAdaptor);
		// 3.
		String r_s = MyTimeUtility.dateToString(yyyy, mm, dd);
		tv_date.setText(r_s);
	}

	private List<HashMap<String, Object>> getData1(int year, int month, int day) {
		// 1.
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		MyBGRecord r_bgrecord = new MyBGRecord();
		MyBPRecord r_bprecord = new MyBPRecord();
		MyWeightRecord r_weightrecord = new MyWeightRecord();
		MyLHRecord r_lhrecord = new MyLHRecord();
		MyPSARecord r_psarecord = new MyPSARecord();

		// The query range runs from 00:00 to 23:59 of the requested day, built from the same year,
		// month and day.
		long r_ts_start = MyTimeUtility.getTimestamp(year, month, day, 0, 0);
		long r_ts_end = MyTimeUtility.getTimestamp(year, month, day, 23, 59);
		// 2. query
		MyDailyRecordsDB[] r_MyDailyRecords;
		// Case 0 and every code not listed read all types; the listed codes read only rows of that
		// type.
		switch (mRecordType) {
			case 0:
				r_MyDailyRecords = mMyDailyRecordsDBHelper.readMyDailyRecords(mLocalUserDataService.mCurrentUser.getUserid(), r_ts_start, r_ts_end);
				break;
			case 1:
			case 5:
			case 8:
			case 11:
			case 15:
				r_MyDailyRecords = mMyDailyRecordsDBHelper.readMyDailyRecords(mLocalUserDataService.mCurrentUser.getUserid(), mRecordType, r_ts_start, r_ts_end);
				break;
			default:
				r_MyDailyRecords = mMyDailyRecordsDBHelper.readMyDailyRecords(mLocalUserDataService.mCurrentUser.getUserid(), r_ts_start, r_ts_end);
				break;
		}
		// 3. data explaining
		int r_length = r_MyDailyRecords.length;
		// Display entries line up one-to-one with the query results, so both loops below index the
		// same positions.
		MyDailyRecord4Display[] r_MyDailyRecords4Display = new MyDailyRecord4Display[r_MyDailyRecords.length];
		for (int i = 0; i < r_length; i++) {
			int type = r_MyDailyRecords[i].getType();
			r_MyDailyRecords4Display[i] = new MyDailyRecord4Display();
			// Parses the stored time as HH:mm:ss and reformats it as HH:mm, so a row stored at
			// 07:30:15 shows as 07:30.
			long r_tmp_ts = MyTimeUtility.stringToTimestamp(r_MyDailyRecords[i].getTime(), "HH:mm:ss");
			r_MyDailyRecords4Display[i].time = MyTimeUtility.timestampToString(r_tmp_ts, "HH:mm");
			switch (type) {
				case 1:
					// The label is the time-period text followed by str_recordtype[type], so that
					// array must hold at least type + 1 entries.
					r_MyDailyRecords4Display[i].item1 = MyTimeUtility.timeperiod2String(mContext, r_MyDailyRecords[i].getTimePeriod()) + str_recordtype[type];
					// The one MyBGRecord made before the loop is refilled for each blood-glucose
					// row; only its value is read, before the next row overwrites it.
					r_bgrecord.setMyRecord(r_MyDailyRecords[i].getTs(), r_MyDailyRecords[i].getTimePeriod(), r_MyDailyRecords[i].getData());
					r_MyDailyRecords4Display[i].item2 = String.valueOf(r_bgrecord.bloodglucose);
					break;
				case 5:
					r_MyDailyRecords4Display[i].item1 = getResources().getString(R.string.bp_test);
					r_bprecord.setMyRecord(r_MyDailyRecords[i].getTs(), r_MyDailyRecords[i].getData());
					// Builds a line of the form "label value, label value, label value" for
					// systolic pressure, diastolic pressure and heart rate.
					String tmp_str = new StringBuilder()
							.append(getResources().getString(R.string.bp_txt_highvalue)).append(" ").append(r_bprecord.systolicpressure).append(", ")
							.append(getResources().getString(R.string.bp_txt_lowvalue)).append(" ").append(r_bprecord.diastolicpressure).append(", ")
							.append(getResources().getString(R.string.bp_txt_hbvalue)).append(" ").append(r_bprecord.heartrate).toString();
					r_MyDailyRecords4Display[i].item2 = tmp_str;
					break;
				case 8:
					r_MyDailyRecords4Display[i].item1 = getResources().getString(R.string.info_txt_lh);
					r_lhrecord.setMyRecord(r_MyDailyRecords[i].getTs(), r_MyDailyRecords[i].getData());
					r_MyDailyRecords4Display[i].item2 = r_lhrecord.lh_result_string;
					break;
				case 15:
					r_MyDailyRecords4Display[i].item1 = getResources().getString(R.string.info_psa_record);
					r_psarecord.setMyRecord(r_MyDailyRecords[i].getTs(), r_MyDailyRecords[i].getData());
					r_MyDailyRecords4Display[i].item2 = r_psarecord.psa_result_string;
					break;
				case 11:
					r_MyDailyRecords4Display[i].item1 = getResources().getString(R.string.info_txt_weight);
					r_weightrecord.setMyRecord(r_MyDailyRecords[i].getTs(), r_MyDailyRecords[i].getData());
					// Joins height with its unit and weight with its unit, separated by a comma.
					tmp_str = new StringBuilder()
							.append(getResources().getString(R.string.info_txt_height)).append(" ").append(r_weightrecord.height).append(getResources().getString(R.string.info_txt_height_unit)).append(", ")
							.append(getResources().getString(R.string.info_txt_weight)).append(" ").append(r_weightrecord.weight).append(getResources().getString(R.string.info_txt_weight_unit)).toString();
					r_MyDailyRecords4Display[i].item2 = tmp_str;
					break;
				// Diary entries show only a fixed label and "..." as their detail.
				case 14:
					r_MyDailyRecords4Display[i].item1 = getResources().getString(R.string.info_txt_daily_diary);
					r_MyDailyRecords4Display[i].item2 = "...";
					break;
				case 2:
					r_MyDailyRecords4Display[i].item1 = MyTimeUtility.timeperiod2String(mContext, r_MyDailyRecords[i].getTimePeriod()) + str_recordtype[type];
					// Drug, meal and sport records get a new parser object for each row, while the
					// record types above reuse one object.
					MyDrugRecord r_MyDailyDrugRecord = new MyDrugRecord();
					r_MyDailyDrugRecord.setMyDailyDrugRecord(r_MyDailyRecords[i].getData());
					// Drug rows always use the first drug unit label, whatever the stored data
					// holds.
					r_MyDailyRecords4Display[i].item2 = r_MyDailyDrugRecord.drugtype + " " +
							r_MyDailyDrugRecord.drugname + " " + r_MyDailyDrugRecord.drugvolume + str_drugunit[0];
					break;
				case 3:
					// The meal unit indexes straight into its string array. A value outside its
					// range throws ArrayIndexOutOfBoundsException and stops the whole list from
					// loading; the meal time (-1 after the dinner/sleep midpoint) is looked up safely.
					r_MyDailyRecords4Display[i].item1 = MyTimeUtility.mealtime2String(mContext, r_MyDailyRecords[i].getTimePeriod());
					MyMealRecord r_MyDailyMealRecord = new MyMealRecord();
					r_MyDailyMealRecord.setMyDailyMealRecord(r_MyDailyRecords[i].getData());
					r_MyDailyRecords4Display[i].item2 = r_MyDailyMealRecord.mealname + " " +
							r_MyDailyMealRecord.mealvolume + str_mealunit[r_MyDailyMealRecord.mealunit];
					break;
				case 4:
					// The sport unit code is used directly as an index into str_sportunit, in the
					// same way as the meal unit above.
					r_MyDailyRecords4Display[i].item1 = MyTimeUtility.timeperiod2String(mContext, r_MyDailyRecords[i].getTimePeriod()) + str_recordtype[type];
					MySportRecord r_MyDailySportRecord = new MySportRecord();
					r_MyDailySportRecord.setMyDailySportRecord(r_MyDailyRecords[i].getData());
					r_MyDailyRecords4Display[i].item2 = r_MyDailySportRecord.sporttype + " " +
							r_MyDailySportRecord.sporttime + str_sportunit[r_MyDailySportRecord.sportunit];
					break;
				default:
					// Any type without a case shows its numeric code as the label and "..." as the
					// detail.
					r_MyDailyRecords4Display[i].item1 = String.valueOf(type);
					r_MyDailyRecords4Display[i].item2 = "...";
					break;
			}
		}

		for (int i = 0; i < r_length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// The map keys match the row's TextView names and are read back by the same keys in
			// getView.
			map.put("tv_dailyrecord_1", r_MyDailyRecords4Display[i].time);
			map.put("tv_dailyrecord_2", r_MyDailyRecords4Display[i].item1);
			map.put("tv_dailyrecord_3", r_MyDailyRecords4Display[i].item2);
			list.add(map);
		}

		return list;
	}

	public class MyStartDatePickerDialog implements DatePickerDialog.OnDateSetListener {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			yyyy = year;
			mm = monthOfYear + 1; // picker months are zero-based
			dd = dayOfMonth;
			displayDailyRecords(yyyy, mm, dd);
		}
	}


	/**********************************************************************/
	private class MyDailyRecordAdaptor extends BaseAdapter {
		private LayoutInflater mInflater = null;
		private Context mContext;
		private int selectedItem = -1;

		private MyDailyRecordAdaptor(Context context) {
			mInflater = LayoutInflater.from(context);
			mContext = context;
		}

		public void setSelectedItem(int selectedItem) {
			this.selectedItem = selectedItem;
		}

		public int getSelectedItem() {
			return selectedItem;
		}

		@Override
		public int getCount() {
			// The count comes from the activity's mRecords, not from a copy, so it changes
			// whenever that field is reassigned.
			return mRecords.size();
		}

		@Override
		public Object getItem(int position) {
			return mRecords.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// The holder pattern: a new row is inflated once and its views are cached in its tag,
			// so recycled rows skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getApplicationContext(), R.layout.mydailyrecord_display_row, null);

				holder.ll_dailyrecord_row = (LinearLayout) convertView.findViewById(R.id.ll_dailyrecord_row);
				holder.tv_dailyrecord_1 = (TextView) convertView.findViewById(R.id.tv_dailyrecord_1);
				holder.tv_dailyrecord_2 = (TextView) convertView.findViewById(R.id.tv_dailyrecord_2);
				holder.tv_dailyrecord_3 = (TextView) convertView.findViewById(R.id.tv_dailyrecord_3);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Theme colors are set on every bind, not only at inflation, because a recycled row
			// keeps whatever was last set on it.
			holder.ll_dailyrecord_row.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));

			holder.tv_dailyrecord_1.setTextColor(getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
			holder.tv_dailyrecord_2.setTextColor(getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
			holder.tv_dailyrecord_3.setTextColor(getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));

			holder.tv_dailyrecord_1.setText((String) mRecords.get(position).get("tv_dailyrecord_1"));
			holder.tv_dailyrecord_2.setText((String) mRecords.get(position).get("tv_dailyrecord_2"));

			// roughly 8 characters per line; taller rows from 3 lines on
			String r_string = (String) mRecords.get(position).get("tv_dailyrecord_3");
			// This is the ceiling of length / 8, so 16 characters give 2 lines and 17 give 2 + 1 =
			// 3 lines.
			int r_lines = r_string.length() / 8 + ((r_string.length() % 8 == 0) ? 0 : 1);
			holder.tv_dailyrecord_3.setMaxLines(r_lines);
			// With 3 or more lines the row is given a height of 20 pixels per line, so 3 lines
			// give 60 pixels.
			if (r_lines >= 3) {
				holder.tv_dailyrecord_3.setHeight(r_lines * 20);
			} else {
				holder.tv_dailyrecord_3.setMinLines(0);
			}
			holder.tv_dailyrecord_3.setText((String) mRecords.get(position).get("tv_dailyrecord_3"));
			return convertView;
		}
	}

	public final class ViewHolder {
		public LinearLayout ll_dailyrecord_row;
		public TextView tv_dailyrecord_1;
		public TextView tv_dailyrecord_2;
		public TextView tv_dailyrecord_3;
	}

	public void selectRecordType() {
		final String[] str_record_types = getResources().getStringArray(R.array.record_types);

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.info_record_type);
		builder.setItems(str_record_types, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Maps the dialog position to a stored type code, so position 2 selects 5 and
				// position 5 selects 15; any other position leaves the filter unchanged.
				switch (which) {
					case 0:
						mRecordType = 0;
						break;
					case 1:
						mRecordType = 1;
						break;
					case 2:
						mRecordType = 5;
						break;
					case 3:
						mRecordType = 8;
						break;
					case 4:
						mRecordType = 11;
						break;
					case 5:
						mRecordType = 15;
						break;
					default:
						break;
				}
				// Reloads the day that is already shown, now filtered by the new type.
				displayDailyRecords(yyyy, mm, dd);
			}
		});
		// show() returns the created dialog, which is then set to close when the user taps outside
		// it.
		builder.show().setCanceledOnTouchOutside(true);
	}

	public void exportRecords() {
		// 1.
		DateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		String time = formatter.format(new Date());
		String r_filename = new StringBuilder()
				.append(time).append("_")
				.append(mLocalUserDataService.mCurrentUser.getUsername())
				.append(mContext.getString(R.string.info_records))
				.append(".xls").toString();
		// 2.
		r_export_filepath = MyFileUtility.getFilePath(mContext, WeCareConstants.MY_SDCARD_FILEPATH_EXPORT);
		// The directory is kept apart from the full path because the dialog may return a different
		// file name, which is appended to this directory.
		r_export_fullfilename = MyFileUtility.getFullFileName(mContext, WeCareConstants.MY_SDCARD_FILEPATH_EXPORT, r_filename);
		// 3.
		mExportFileDialog = new ExportFileDialog(mContext, R.string.info_dataexport, r_export_fullfilename, new ExportFileDialog.ExportFileDialogListener() {
			@Override
			public void exportFile(int record_type, String export_filename) {
				// The full path is rebuilt from the stored directory and the name the user
				// confirmed, and then the export starts for the chosen record type.
				r_export_fullfilename = new StringBuilder().append(r_export_filepath).append(export_filename).toString();
				startThreadExport(record_type);
			}
		});
		mExportFileDialog.show();
	}

	private void startThreadExport(int export_type) {
		// The progress dialog is shown first, so every branch below must either start the worker
		// or dismiss it.
		showProgressingDialog();
		// 1.
		if (mThreadExport != null) {
			// Any earlier export thread is interrupted and dropped before a new one is chosen.
			mThreadExport.interrupt();
			mThreadExport = null;
		}
		// 2.
		switch (export_type) {
			// Only type 0 has a worker, which exports every record; every other type shows a
			// placeholder toast and closes the progress dialog.
			case 0:
				mThreadExport = new Thread(runnableExportDailyRecord);
				break;
			case 1:
				mThreadExport = null;
				break;
			case 5:
				mThreadExport = null;
				break;
			default:
				mThreadExport = null;
				break;
		}
		// 3.
		if (mThreadExport != null) {
			mThreadExport.start();
		} else {
			Toast.makeText(mContext, "TBD: export_type=" + export_type, Toast.LENGTH_LONG).show();
			dismissProgressingDialog();
		}
	}

	/**
	 * Runs on the worker thread: it reads all of the user's records with no date range, writes
	 * them to the Excel file and reports the outcome as what 1 for success or 0 for failure.
	 */
	private Runnable runnableExportDailyRecord = new Runnable() {
		public void run() {
			// 1.
			MyDailyRecordsDB[] r_mydailyrecords = mMyDailyRecordsDBHelper.readMyDailyRecords(mLocalUserDataService.mCurrentUser.getUserid());
			boolean r_result = MyFileUtility.WriteMyDailyRecords2Excel(mContext, r_mydailyrecords, r_export_fullfilename);
			// 2.
			Message r_msg = new Message();
			if (r_result == true) {
				r_msg.what = 1;
			} else {
				r_msg.what = 0;
			}
			// The result goes through the handler because the dialogs and toasts it leads to must
			// be shown on the UI thread.
			mHandlerExport.sendMessage(r_msg);
		}
	};

	/**
	 * Created with no Looper argument during activity construction, so it handles messages on the
	 * main thread.
	 */
	private Handler mHandlerExport = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String str_msg;

			// The progress dialog is closed on both success and failure, and the export dialog is
			// closed after either outcome.
			dismissProgressingDialog();
			// 1.
			switch (msg.what) {
				// Codes 1, 3 and 5 count as success; every other code, including the 0 the worker
				// sends on failure, shows the failure toast.
				case 1:
				case 3:
				case 5:
					str_msg = new StringBuilder()
							.append(getString(R.string.config_export)).append(getString(R.string.info_success)).append(", ")
							.append(r_export_fullfilename)
							.toString();
					// Asks whether to email the exported file; only the positive button calls
					// sendEmail.
					MyAlertDialog mMyAlertDialog = new MyAlertDialog(mContext, R.style.style_dialog, R.string.info_send_email,
							"Sending " + r_export_fullfilename + " in Email?",
							new MyAlertDialog.MyAlertDialogListener() {
								@Override
								public void onClose(int result) {
									switch (result) {
										case DialogInterface.BUTTON_POSITIVE:
											sendEmail(r_export_fullfilename);
											break;
										default:
											break;
									}
								}
							});
					mMyAlertDialog.show();
					break;

				default:
					str_msg = new StringBuilder()
							.append(getString(R.string.config_export)).append(getString(R.string.info_failure)).toString();
					Toast.makeText(mContext, str_msg, Toast.LENGTH_LONG).show();
					break;
			}
			// 2.
			mExportFileDialog.dismiss();
		}
	};

	/**********************************************************************/
	private void showProgressingDialog() {
		// A new progress dialog is made for each export; setCancelable(false) means the back key
		// does not close it.
		mMyProgressingDialog = new MyProgressingDialog(mContext);
		mMyProgressingDialog.setCancelable(false);
		mMyProgressingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (MyHttpUtility.httpClient != null) {
					MyHttpUtility.httpClient.getConnectionManager().shutdown();
					MyHttpUtility.httpClient = null;
				}
				Toast.makeText(mContext, new StringBuilder().append(getString(R.string.info_sync)).append(getString(R.string.info_cancel)).toString(), Toast.LENGTH_LONG).show();
			}
		});
		mMyProgressingDialog.show();
		// The message is set after show(), on the dialog that is now on screen.
		mMyProgressingDialog.showMessage(R.string.info_inprogress);
	}

	private void dismissProgressingDialog() {
		// Safe to call twice: the field is cleared, so a second call finds null and does nothing.
		if (mMyProgressingDialog != null) {
			mMyProgressingDialog.dismiss();
		}
		mMyProgressingDialog = null;
	}

	public void sendEmail(String str_file) {
		final File file = new File(str_file);
		// Builds an ACTION_SEND intent with the file attached as a file Uri and a subject holding
		// today's date.
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_SUBJECT, "WeCare Report, " + MyTimeUtility.getCurrentTime("yyyy-MM-dd"));
		intent.putExtra(Intent.EXTRA_TEXT, "");

		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		// Set the MIME type
		if (file.getName().endsWith(".gz")) {
			intent.setType("application/x-gzip");
		} else if (file.getName().endsWith(".txt")) {
			intent.setType("text/plain");
		} else {
			intent.setType("application/octet-stream");
		}

		// If no installed app can handle ACTION_SEND, startActivity throws
		// ActivityNotFoundException, and a short toast is shown instead.
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(this, "There is no email client installed.", Toast.LENGTH_SHORT).show();
		}
	}

}
