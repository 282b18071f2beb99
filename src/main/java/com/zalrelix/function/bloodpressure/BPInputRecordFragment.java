/*
 * Lets the user pick a date, time and time period, enter systolic, diastolic and heart-rate
 * values, and see that day's blood pressure records (daily records of type 5) in a list. onCreate
 * fixes the date and time from saved state, the activity's intent extras or the clock, and
 * setContents binds the views that setListeners then wires to pickers, row taps and long-press
 * delete. checkRecord parses and range-checks the three fields into bphighvalue, bplowvalue and
 * hbvalue, which setMyDailyRecordsDB packs as JSON into the shared record. mData holds the list
 * rows; it is rebuilt by refreshDailyRecords and patched by onActivityResult and the delete
 * dialog, all using the keys "_id" and "tv_0" to "tv_3".
 */
package com.zalrelix.function.bloodpressure;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.zalrelix.R;
import com.zalrelix.common.baseclass.WeCareAddingRecordBaseFragment;
import com.zalrelix.common.baseclass.WeCareDisplayRecordResultActivity;
import com.zalrelix.common.dataclass.MyBPRecord;
import com.zalrelix.common.db.MyDailyRecordsDB;
import com.zalrelix.common.dialog.MyAlertDialog;
import com.zalrelix.common.util.MyTimeUtility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class BPInputRecordFragment extends WeCareAddingRecordBaseFragment {
	/**
	 * Tag for the lifecycle and navigation debug logs in this class.
	 */
	private static String TAG_InputBP_AddBPRecordFragment = "InputBP_AddBPRecordFragment";


	private LinearLayout ll_datetime;
	private TextView tv_date;
	private TextView tv_time;

	private LinearLayout ll_add_bprecord;
	private LinearLayout ll_timeperiod;
	private TextView tv_timeperiod;

	private EditText et_bphighvalue;
	private EditText et_bplowvalue;
	private EditText et_hbvalue;

	private ListView lv_bprecords;


	/**
	 * One map per list row: "_id" is the record id, "tv_0" the time as hh:mm, "tv_1" the period
	 * name, "tv_2" "systolic/diastolic" and "tv_3" the heart rate, all held as display strings
	 * except the id.
	 */
	private List<HashMap<String, Object>> mData;
	/**
	 * Replaced together with mData in refreshDailyRecords, so any row selection resets to -1 when
	 * the day changes.
	 */
	private MyRecordsAdapter mAdaptor;

	/* data records */
	private int bphighvalue;
	private int bplowvalue;
	private int hbvalue;

	/**
	 * Create a new instance of BPInputRecordFragment with the given arguments.
	 */
	public static final BPInputRecordFragment newInstance(Bundle args) {
		BPInputRecordFragment f = new BPInputRecordFragment();
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; the child views are later looked up through thisActivity in
		// setContents, not through this returned view.
		View view = inflater.inflate(R.layout.bp_inputrecord_frame, null);
		Log.d(TAG_InputBP_AddBPRecordFragment, "----onCreateView");
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
	     super.onCreate(savedInstanceState);
	     
		Log.d(TAG_InputBP_AddBPRecordFragment, "----onCreate");
		// get bundle from saved state, else from original activity
		Intent data = getActivity().getIntent();
		// Saved state takes priority over the intent extras; any key missing from the chosen
		// bundle reads as 0.
		Bundle bundle = (savedInstanceState != null) ? savedInstanceState : data.getExtras();
		if (bundle != null) {
			yyyy = bundle.getInt("yyyy", 0);
			mm = bundle.getInt("mm", 0);
			dd = bundle.getInt("dd", 0);
			hh = bundle.getInt("hh", 0);
			minute = bundle.getInt("minute", 0);
			timeperiod = bundle.getInt("timeperiod", 0);
		}
		// get current date and time as a default date
		if (yyyy == 0) {
			Calendar calendar = Calendar.getInstance();
			yyyy = calendar.get(Calendar.YEAR);
			mm = calendar.get(Calendar.MONTH) + 1;
			dd = calendar.get(Calendar.DAY_OF_MONTH);
			hh = calendar.get(Calendar.HOUR_OF_DAY);
			minute = calendar.get(Calendar.MINUTE);
			// get time period according to time and personal threshold
			timeperiod = MyTimeUtility.getTimePeriod(
					this.mLocalUserDataService.mPersonalConfig, yyyy, mm, dd,
					hh, minute);
		}


	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d(TAG_InputBP_AddBPRecordFragment, "----onStart");
		// Repaints the date, time and period labels on each start, so values restored in onCreate
		// appear on screen.
		refreshDisplay();

	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG_InputBP_AddBPRecordFragment, "----onResume");
	
	}

	@Override
	public void setContents() {
		super.setContents();
		Log.d(TAG_InputBP_AddBPRecordFragment, "----setContents");
		
		// Views are found through the hosting activity, so this must run after the fragment's
		// layout is attached to it.
		ll_datetime = (LinearLayout) thisActivity
				.findViewById(R.id.ll_datetime);
		tv_date = (TextView) thisActivity.findViewById(R.id.tv_date);
		tv_time = (TextView) thisActivity.findViewById(R.id.tv_time);

		ll_add_bprecord = (LinearLayout) thisActivity
				.findViewById(R.id.ll_add_bprecord);

		ll_timeperiod = (LinearLayout) thisActivity
				.findViewById(R.id.ll_timeperiod);
		tv_timeperiod = (TextView) thisActivity
				.findViewById(R.id.tv_timeperiod);

		et_bphighvalue = (EditText) thisActivity
				.findViewById(R.id.et_bphighvalue);
		et_bplowvalue = (EditText) thisActivity
				.findViewById(R.id.et_bplowvalue);
		et_hbvalue = (EditText) thisActivity.findViewById(R.id.et_hbvalue);

		lv_bprecords = (ListView) thisActivity.findViewById(R.id.lv_bprecords);
		lv_bprecords.setVerticalScrollBarEnabled(false);



	}

	@Override
	public void setListeners() {
		super.setListeners();
		Log.d(TAG_InputBP_AddBPRecordFragment, "----setListeners");
	
		
		tv_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker reports a zero-based month, converted back to 1-based mm; the list is
				// reloaded for the new day before the labels are repainted.
				DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						yyyy = year;
						mm = monthOfYear + 1;
						dd = dayOfMonth;
						refreshDailyRecords(mLocalUserDataService.mCurrentUser.getUserid(), yyyy, mm, dd);
						refreshDisplay();
					}
				};
				// mm - 1 turns the stored 1-based month back into the picker's zero-based month.
				DatePickerDialog datePickerDialog = new DatePickerDialog(
						context, mDateSetListener, yyyy, mm - 1, dd);
				datePickerDialog.show();
			}

		});

		tv_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
					
					@Override
					public void onTimeSet(TimePicker view, int hour, int mminute) {
						hh = hour;
						minute = mminute;
						// A new time recomputes the period from the personal thresholds, replacing
						// any period the user picked by hand.
						timeperiod = MyTimeUtility.getTimePeriod(
								mLocalUserDataService.mPersonalConfig, yyyy, mm, dd, hh, minute);
						refreshDisplay();
						
					}
				};
				// The final true asks for the 24-hour view.
				TimePickerDialog timePickerDialog = new TimePickerDialog(
						context, mTimeSetListener, hh, minute, true);
				timePickerDialog.show();
			}

		});

		ll_timeperiod.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Get names of time periods
				String[] str_timeperiods = getResources().getStringArray(
						R.array.timeperiod_strings);

				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(R.string.info_txt_timeperiod);
				builder.setItems(str_timeperiods,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The tapped index is stored directly as the period code, so the
								// order of timeperiod_strings defines which code each name maps
								// to.
								timeperiod = which;
								refreshDisplay();
							}
						});

				AlertDialog alertDialog = builder.show();
				alertDialog.setCanceledOnTouchOutside(true);

			}
		});

		// Touching the form pulls focus off the three edit fields and hides the keyboard;
		// returning false leaves the event unconsumed so other handlers still see it.
		ll_add_bprecord.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ll_add_bprecord.setFocusable(true);
				ll_add_bprecord.setFocusableInTouchMode(true);
				ll_add_bprecord.requestFocus();
				
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				  imm.hideSoftInputFromWindow(et_bphighvalue.getWindowToken(), 0);
				  imm.hideSoftInputFromWindow(et_bplowvalue.getWindowToken(), 0);
				  imm.hideSoftInputFromWindow(et_hbvalue.getWindowToken(), 0);
				return false;
			}
		});

		lv_bprecords.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped row becomes the selection and the list redraws; its "_id" is used to
				// reread the full record, and the result screen opens only if the record still
				// exists.
				mAdaptor.setSelectedItem(position);
				mAdaptor.notifyDataSetInvalidated();
				int r_id = (Integer) mData.get(mAdaptor.getSelectedItem())
						.get("_id");
				MyDailyRecordsDB r_mydailyrecord = mMyDailyRecordsDBHelper.readMyDailyRecord(r_id);
				if (r_mydailyrecord != null) {
					showResultActivity2(r_mydailyrecord);
				}
			}
		});

		lv_bprecords.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Long press also moves the selection, so the delete callback below, which reads
				// getSelectedItem(), acts on the pressed row.
				if (mAdaptor.getSelectedItem() != position) {
					mAdaptor.setSelectedItem(position);
					mAdaptor.notifyDataSetInvalidated();
				}
				// Prompt dialog to delete
				String str_prompt = MyTimeUtility
						.dateToDateString(yyyy, mm, dd)
						+ " "
						+ (String) mData.get(position).get("tv_0")
						+ " "
						+ mData.get(position).get("tv_1").toString()
						+ "\n"
						+ getResources()
								.getString(R.string.info_bloodpressure)
						+ " "
						+ mData.get(position).get("tv_2").toString()
						+ ", " + "\n"
						+ getResources().getString(R.string.bp_txt_hbvalue)
						+ " " + mData.get(position).get("tv_3").toString();
				MyAlertDialog mMyAlertDialog = new MyAlertDialog(context,
						R.style.style_dialog,
						R.string.str_dlg_title_delete_bprecord, str_prompt,
						new MyAlertDialog.MyAlertDialogListener() {
							@Override
							public void onClose(int result) {
								// Only the positive button deletes: the id is read before the row
								// is removed from mData, then the list redraws and the database
								// row is deleted by that id.
								switch (result) {
								case DialogInterface.BUTTON_POSITIVE:
									int r_id = (Integer) mData.get( mAdaptor.getSelectedItem()).get("_id");
									mData.remove(mAdaptor.getSelectedItem());
									mAdaptor.notifyDataSetInvalidated();
									lv_bprecords.invalidate();
									mMyDailyRecordsDBHelper.deleteMyDailyRecord(r_id);
									break;
								default:
									break;
								}
							}
						});
				mMyAlertDialog.show();
				return true;
			}
		});


	}

	/**
	 * Linear search by "_id"; ids are boxed Integers, so equals compares values. Returns -1 when
	 * no row matches, which onActivityResult treats as a new record.
	 */
	private int getDataIndex(HashMap<String, Object> map) {
		for (int i = 0; i < mData.size(); i++) {
			if (mData.get(i).get("_id").equals(map.get("_id"))) {
				return i;
			}
		}
		return -1;
	}

	private List<HashMap<String, Object>> getData(int my_userid, int yyyy,
			int month, int day) {
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		MyBPRecord r_MyDailyBPRecord = new MyBPRecord();
		// Noon of the chosen day plus and minus 12 hours (43,200,000 ms) spans midnight to the
		// next midnight, so every record of that day falls in the window.
		long r_ts = MyTimeUtility.getTimestamp(yyyy, month, day, 12, 0);
		long r_ts_start = r_ts-12*60*60*1000;
		long r_ts_end = r_ts+12*60*60*1000;
		// get all blood pressure records (type 5) in this day for this user.
		MyDailyRecordsDB r_mydailyrecords[] = this.mMyDailyRecordsDBHelper.readMyDailyRecords(
				my_userid,	
				5,
				r_ts_start, r_ts_end);
		for (int i = 0; i < r_mydailyrecords.length; ++i) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("_id", r_mydailyrecords[i].get_id());
			// One MyBPRecord is reused for every row; its values are turned into strings at once,
			// so the next setMyRecord cannot change rows already built.
			r_MyDailyBPRecord.setMyRecord(r_mydailyrecords[i].getTs(),
					r_mydailyrecords[i].getData());
			map.put("tv_0",
					MyTimeUtility
							.hhmmssTohhmm(r_mydailyrecords[i].getTime()));
			map.put("tv_1", MyTimeUtility.timeperiod2String(context,
					r_mydailyrecords[i].getTimePeriod()));
			// Concatenating onto "" turns the ints into text such as "120/80".
			map.put("tv_2", ""
					+ r_MyDailyBPRecord.systolicpressure
					+ "/" + r_MyDailyBPRecord.diastolicpressure);
			map.put("tv_3", "" + r_MyDailyBPRecord.heartrate);
			list.add(map);
		}

		return list;
	}

	@Override
	public void refreshDailyRecords(int my_userid, int yyyy, int mm, int dd) {
		// A fresh adapter is built on every reload instead of notifying the old one.
		this.mData = getData(my_userid, yyyy, mm, dd);
		this.mAdaptor = new MyRecordsAdapter(context);
		this.lv_bprecords.setAdapter(mAdaptor);
		
	}

	@Override
	public int checkRecord() {
		// check if each field is valid
		int result = 0;
		// Fields are zeroed first so a failed parse leaves no values from an earlier check. An
		// empty or non-numeric field throws NumberFormatException and returns -1 without any
		// toast.
		bphighvalue = 0;
		bplowvalue = 0;
		hbvalue = 0;
		try {
			bphighvalue = Integer.valueOf(et_bphighvalue.getText().toString());
			bplowvalue = Integer.valueOf(et_bplowvalue.getText().toString());
			hbvalue = Integer.valueOf(et_hbvalue.getText().toString());
		} catch (NumberFormatException e) {
			return -1;
		}
		// check if each field is within valid range
		if ((bphighvalue < 30) || (bphighvalue > 300)) {
			Toast.makeText(context, R.string.error_outofrange,
					Toast.LENGTH_SHORT).show();
			et_bphighvalue.setText("");
			et_bphighvalue.requestFocus();
			result = -1;
		} else if ((bplowvalue < 30) || (bplowvalue > 300)) {
			Toast.makeText(context, R.string.error_outofrange,
					Toast.LENGTH_SHORT).show();
			et_bplowvalue.setText("");
			et_bplowvalue.requestFocus();
			result = -1;
		} else if ((hbvalue < 30) || (hbvalue > 200)) {
			Toast.makeText(context, R.string.error_outofrange,
					Toast.LENGTH_SHORT).show();
			et_hbvalue.setText("");
			et_hbvalue.requestFocus();
			result = -1;
		}
		return result;
	}

	@Override
	public void setMyDailyRecordsDB() {
		super.setMyDailyRecordsDB();
		mMyDailyRecordsDB.setTimePeriod(timeperiod);
		// Type 5 is the same type getData queries, so saved records show up in the day's list.
		mMyDailyRecordsDB.setType(5);
		// Uses the values checkRecord last parsed, so checkRecord must have returned 0 before this
		// runs.
		mMyDailyRecordsDB.setData(MyBPRecord.getJsonString(bphighvalue,
				bplowvalue, hbvalue));
	}

	@Override
	public void showResultActivity() {
		Log.d(TAG_InputBP_AddBPRecordFragment, "----showResultActivity");
		/* show new BPData */
		showResultActivity2(this.mMyDailyRecordsDB);
	}

	/**
	 * Hands one record's fields to the result screen under request code 1102; its reply comes back
	 * through onActivityResult.
	 */
	public void showResultActivity2(MyDailyRecordsDB record) {
		Log.d(TAG_InputBP_AddBPRecordFragment, "----showResultActivity2");
		Bundle mBundle = new Bundle();
		mBundle.putInt("image_id", R.drawable.wecare_reference_bp);
		mBundle.putInt("_id", record.get_id());
		mBundle.putString("tv_date", record.getDate());
		mBundle.putString("tv_time", record.getTime());
		mBundle.putString("tv_timeperiod",
				MyTimeUtility.timeperiod2String(context,
						record.getTimePeriod()));
		mBundle.putInt("type", record.getType());
		mBundle.putString("tv_data", record.getData());
		Intent intent = new Intent();
		intent.putExtras(mBundle);
		intent.setClass(getActivity(),
				WeCareDisplayRecordResultActivity.class);
		startActivityForResult(intent, 1102);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG_InputBP_AddBPRecordFragment, "----onActivityResult");
		// The row is built, with getData's keys, from the record the result screen hands back.
		// Without an "_id" extra the id is -1.
		int r_id = data.getIntExtra("_id", -1);
		// A zero timestamp is passed because only the parsed pressure and heart-rate values are
		// read from this object.
		MyBPRecord r_bprecord = new MyBPRecord();
		r_bprecord.setMyRecord(0L, data.getStringExtra("tv_data"));
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("_id", r_id);
		map.put("tv_0", MyTimeUtility.hhmmssTohhmm(data.getStringExtra("tv_time")));
		map.put("tv_1", data.getStringExtra("tv_timeperiod"));
		map.put("tv_2", "" + r_bprecord.systolicpressure + "/" + r_bprecord.diastolicpressure);
		map.put("tv_3", "" + r_bprecord.heartrate);
		// A row with the same id is replaced in place; an unknown id is appended at the end of the
		// list, then the input fields are cleared.
		int iPosition = this.getDataIndex(map);
		if (iPosition != -1) {
			this.mData.set(iPosition, map);
		} else {
			// add new adapter item
			this.mData.add(map);
		}
		mAdaptor.notifyDataSetChanged();
		lv_bprecords.invalidate();
		resetContents();
	}

	@Override
	public void resetContents() {
		et_bphighvalue.setText("");
		et_bplowvalue.setText("");
		et_hbvalue.setText("");
		et_bphighvalue.requestFocus();
	}

	public void refreshDisplay() {

		// Theme drawables and colours are reapplied on every refresh, so the labels follow
		// mLocalUserDataService.mWeCareTheme; tv_save is a field not declared in this class.
		tv_date.setBackground(getResources().getDrawable(
				mLocalUserDataService.mWeCareTheme.mDataAreaSelector));
		tv_date.setTextColor(getResources().getColor(
				mLocalUserDataService.mWeCareTheme.mDataAreaTextColorNormal));
		tv_date.setText(MyTimeUtility.dateToString(yyyy, mm, dd));

		tv_time.setBackground(getResources().getDrawable(
				mLocalUserDataService.mWeCareTheme.mDataAreaSelector));
		tv_time.setTextColor(getResources().getColor(
				mLocalUserDataService.mWeCareTheme.mDataAreaTextColorNormal));
		tv_time.setText(MyTimeUtility.hhmmToString(hh, minute));

		ll_timeperiod.setBackground(getResources().getDrawable(
				mLocalUserDataService.mWeCareTheme.mDataAreaSelector));
		tv_timeperiod.setTextColor(getResources().getColor(
				mLocalUserDataService.mWeCareTheme.mDataAreaTextColorNormal));
		tv_timeperiod.setText(MyTimeUtility.timeperiod2String(context,
				timeperiod));

		tv_save.setBackground(getResources().getDrawable(
				mLocalUserDataService.mWeCareTheme.mDataAreaTextSelectorRound));
		tv_save.setTextColor(context.getResources().getColor(
				mLocalUserDataService.mWeCareTheme.mDataAreaTextColorNormal));

	}

	/**
	 * Adapter of the day's blood pressure records
	 */
	private class MyRecordsAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;
		/**
		 * -1 means no row is selected; this adapter itself does not read the value when drawing
		 * rows.
		 */
		private int selectedItem = -1;
		private Context context;

		private MyRecordsAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			this.context = context;
		}

		public void setSelectedItem(int selectedItem) {
			this.selectedItem = selectedItem;
		}

		public int getSelectedItem() {
			return selectedItem;
		}

		@Override
		public int getCount() {
			// How many records are available, i.e. 'rows' in the ListView
			return mData.size();
		}

		@Override
		public Object getItem(int position) {

			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {

			// The row position doubles as the id, so the id passed to the item listeners is not
			// the record's "_id".
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// For the first row inflate the xml layout otherwise use the row
			// that is passed to the method
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context,
						R.layout.bp_inputrecord_row, null);

				holder.ll_1 = (LinearLayout) convertView
						.findViewById(R.id.ll_1);
				holder.tv_0 = (TextView) convertView.findViewById(R.id.tv_0);
				holder.tv_1 = (TextView) convertView.findViewById(R.id.tv_1);
				holder.tv_2 = (TextView) convertView.findViewById(R.id.tv_2);
				holder.tv_3 = (TextView) convertView.findViewById(R.id.tv_3);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Colours are set on every call because a recycled row may carry settings from another
			// position.
			holder.ll_1.setBackground(getResources().getDrawable(
					mLocalUserDataService.mWeCareTheme.mDataAreaSelector));
			holder.tv_0.setTextColor(context.getResources().getColor(
					mLocalUserDataService.mWeCareTheme.mDataAreaTextColorNormal));
			holder.tv_1.setTextColor(context.getResources().getColor(
					mLocalUserDataService.mWeCareTheme.mDataAreaTextColorNormal));
			holder.tv_2.setTextColor(context.getResources().getColor(
					R.color.blue));
			holder.tv_3.setTextColor(context.getResources().getColor(
					R.color.red));

			holder.tv_0.setText((String) mData.get(position).get("tv_0")
					.toString());
			holder.tv_1.setText((String) mData.get(position).get("tv_1")
					.toString());

			String tmp_str = getResources().getString(
					R.string.info_bloodpressure);
			// Each value sits on its own line under its label, for example the blood pressure
			// label, a newline, then "120/80".
			tmp_str = tmp_str + "\n"
					+ mData.get(position).get("tv_2").toString();
			holder.tv_2.setText(tmp_str);
			tmp_str = getResources().getString(R.string.bp_txt_hbvalue);
			tmp_str = tmp_str + "\n" + mData.get(position).get("tv_3").toString();
			holder.tv_3.setText(tmp_str);
			return convertView;
		}
	}

	/**
	 * Caches the five child views of one list row; it is stored in and read back from the row
	 * view's tag.
	 */
	public final class ViewHolder {
		public LinearLayout ll_1;
		public TextView tv_0;
		public TextView tv_1;
		public TextView tv_2;
		public TextView tv_3;
	}
}
