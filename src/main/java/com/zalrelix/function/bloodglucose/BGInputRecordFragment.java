/*
 * Lets the user enter a glucose reading for a chosen date, time, time period and test equipment,
 * and lists the readings already stored for that day. The date, time and period come from saved
 * state or the activity intent, or else from the current clock. Each picker writes the inherited
 * fields and redraws through refreshDisplay. setContents binds the views and loads the equipment
 * names, and setListeners needs those views, so it must run after setContents. checkRecord
 * validates the typed value, setMyDailyRecordsDB packs it into the inherited record, and
 * onActivityResult adds or refreshes its row in mData.
 */
package com.zalrelix.function.bloodglucose;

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
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.zalrelix.R;
import com.zalrelix.common.baseclass.WeCareAddingRecordBaseFragment;
import com.zalrelix.common.baseclass.WeCareDisplayRecordResultActivity;
import com.zalrelix.common.dataclass.MyBGRecord;
import com.zalrelix.common.db.MyDailyRecordsDB;
import com.zalrelix.common.dialog.MyAlertDialog;
import com.zalrelix.common.util.MyTimeUtility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class BGInputRecordFragment extends WeCareAddingRecordBaseFragment {
	private static String TAG_BGInputRecordFragment = "BGInputRecordFragment";

	private LinearLayout ll_datetime;
	private TextView tv_date;
	private TextView tv_time;
	private LinearLayout ll_add_bgrecord;
	private LinearLayout ll_timeperiod;
	private TextView tv_timeperiod;
	private EditText editText_bgvalue;
	private Spinner spinner_testequip;
	private ListView lv_bgrecords;

	private ArrayAdapter<String> tp_Adapter2;
	/**
	 * Equipment names loaded in setContents; getRow and onActivityResult index this array with an
	 * equipment id, so it must be loaded before any row is built.
	 */
	private String[] str_testequip;
	private MyRecordsAdapter mAdaptor;
	/**
	 * One map per listed record, with "_id" (record id), "tv_0" (time text), "tv_1" (period text),
	 * "tv_2" (equipment name) and "tv_3" (glucose value); the adapter reads this list directly, so
	 * each change to it needs a notify call before the list redraws.
	 */
	private List<HashMap<String, Object>> mData;

	/**
	 * Spinner position of the chosen equipment, reset to 0 by setContents and updated on each
	 * selection.
	 */
	private int i_testequip;
	/**
	 * Value left by the last checkRecord call; setMyDailyRecordsDB and onActivityResult read it,
	 * so checkRecord has to run before them.
	 */
	private float r_bgvalue;

	public static final BGInputRecordFragment newInstance(Bundle args) {
		BGInputRecordFragment f = new BGInputRecordFragment();
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent; setContents later looks the views up through the activity
		// rather than through this view.
		View view = inflater.inflate(R.layout.bg_inputrecord_frame, null);
		Log.d(TAG_BGInputRecordFragment, "----onCreateView");
		return view;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = getActivity().getIntent();
		Bundle bundle = (savedInstanceState != null) ? savedInstanceState : data.getExtras();
		// The saved state, if any, comes before the intent extras. Each missing extra defaults to
		// 0, and a yyyy of 0 means no date was passed.
		if (bundle != null) {
			yyyy = bundle.getInt("yyyy", 0);
			mm = bundle.getInt("mm", 0);
			dd = bundle.getInt("dd", 0);
			hh = bundle.getInt("hh", 0);
			minute = bundle.getInt("minute", 0);
			timeperiod = bundle.getInt("timeperiod", 0);
		}

		// With no date supplied, the clock fills every field and the period is derived from the
		// personal config; a supplied date keeps the passed timeperiod unchanged.
		if (yyyy == 0) {
			Calendar calendar = Calendar.getInstance();
			yyyy = calendar.get(Calendar.YEAR);
			// Calendar.MONTH is 0-based, so March arrives as 2 and is stored as 3.
			mm = calendar.get(Calendar.MONTH) + 1;
			dd = calendar.get(Calendar.DAY_OF_MONTH);
			// HOUR_OF_DAY is already in 24-hour form
			hh = calendar.get(Calendar.HOUR_OF_DAY);
			minute = calendar.get(Calendar.MINUTE);
			timeperiod = MyTimeUtility.getTimePeriod(mLocalUserDataService.mPersonalConfig, yyyy, mm, dd, hh, minute);
		}
	}

	public void onStart() {
		super.onStart();
		Log.d(TAG_BGInputRecordFragment, "----onStart");
		// Redraws date, time and period each time the fragment starts, from the values settled in
		// onCreate or by the pickers.
		refreshDisplay();
	}

	public void onResume() {
		super.onResume();
		Log.d(TAG_BGInputRecordFragment, "----onResume");
	}

	@Override
	public void setContents() {
		super.setContents();
		Log.d(TAG_BGInputRecordFragment, "----setContents:yyyy=" + yyyy + ", mm=" + mm + ", dd=" + dd + ", hh=" + hh +
				", minute=" + minute);

		ll_datetime = (LinearLayout) thisActivity.findViewById(R.id.ll_datetime);
		tv_date = (TextView) thisActivity.findViewById(R.id.tv_date);
		tv_time = (TextView) thisActivity.findViewById(R.id.tv_time);
		ll_add_bgrecord = (LinearLayout) thisActivity.findViewById(R.id.ll_add_bgrecord);
		ll_timeperiod = (LinearLayout) thisActivity.findViewById(R.id.ll_timeperiod);
		tv_timeperiod = (TextView) thisActivity.findViewById(R.id.tv_timeperiod);
		editText_bgvalue = (EditText) thisActivity.findViewById(R.id.editText_bgvalue);
		spinner_testequip = (Spinner) thisActivity.findViewById(R.id.spinner_testequip);
		lv_bgrecords = (ListView) thisActivity.findViewById(R.id.lv_bgrecords);
		lv_bgrecords.setVerticalScrollBarEnabled(false);

		// Every setContents call starts the equipment choice back at the first entry.
		i_testequip = 0;
		str_testequip = getResources().getStringArray(R.array.testequip_strings);
		tp_Adapter2 = new ArrayAdapter<String>(thisActivity, android.R.layout.simple_spinner_item, str_testequip);
		tp_Adapter2.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
		spinner_testequip.setAdapter(tp_Adapter2);
		spinner_testequip.setSelection(i_testequip);
	}

	@Override
	public void setListeners() {
		super.setListeners();
		Log.d(TAG_BGInputRecordFragment, "----setListeners");

		tv_date.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DatePickerDialog.OnDateSetListener onDateSetListener =
						new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						yyyy = year;
						mm = monthOfYear + 1;
						dd = dayOfMonth;
						// A new date reloads that day's list before the labels are redrawn;
						// timeperiod is left as it was.
						refreshDailyRecords(mLocalUserDataService.mCurrentUser.getUserid(), yyyy, mm, dd);
						refreshDisplay();
					}
				};
				DatePickerDialog datePickerDialog =
						new DatePickerDialog(context, onDateSetListener, yyyy, mm - 1, dd);
				datePickerDialog.show();
			}
		});
		tv_time.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TimePickerDialog.OnTimeSetListener onTimeSetListener =
						new TimePickerDialog.OnTimeSetListener() {
					public void onTimeSet(TimePicker view, int hour, int mminute) {
						hh = hour;
						minute = mminute;
						// Picking a time recomputes the period from the personal config, replacing
						// any period chosen by hand before.
						timeperiod = MyTimeUtility.getTimePeriod(mLocalUserDataService.mPersonalConfig,
								yyyy, mm, dd, hh, minute);
						refreshDisplay();
					}
				};
				TimePickerDialog timePickerDialog =
						new TimePickerDialog(context, onTimeSetListener, hh, minute, true);
				timePickerDialog.show();
			}
		});
		ll_timeperiod.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String[] str_timeperiods = getResources().getStringArray(R.array.timeperiod_strings);
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(R.string.info_txt_timeperiod);
				builder.setItems(str_timeperiods, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// which is the index into timeperiod_strings and is stored directly as the
						// period code.
						timeperiod = which;
						refreshDisplay();
					}
				});
				builder.show().setCanceledOnTouchOutside(true);
			}
		});
		ll_add_bgrecord.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the form container pulls focus off the value field and hides the soft
				// keyboard; returning false leaves the touch unconsumed so the container's other
				// handling still happens.
				ll_add_bgrecord.setFocusable(true);
				ll_add_bgrecord.setFocusableInTouchMode(true);
				ll_add_bgrecord.requestFocus();
				InputMethodManager imm = (InputMethodManager) getActivity().
						getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editText_bgvalue.getWindowToken(), 0);
				return false;
			}
		});
		spinner_testequip.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id) {
				i_testequip = position;
				parent.setVisibility(View.VISIBLE);
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		lv_bgrecords.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Marks the tapped row, reads its record back by "_id", and opens the result
				// screen only when the database still returns that record.
				mAdaptor.setSelectedItem(position);
				mAdaptor.notifyDataSetInvalidated();
				int r_id = (int) mData.get(mAdaptor.getSelectedItem()).get("_id");
				MyDailyRecordsDB r_mydailyrecord = mMyDailyRecordsDBHelper.readMyDailyRecord(r_id);
				if (r_mydailyrecord != null) {
					showResultActivity2(r_mydailyrecord);
				}
			}
		});
		lv_bgrecords.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Redraws only when the pressed row is not already the selected one.
				if (mAdaptor.getSelectedItem() != position) {
					mAdaptor.setSelectedItem(position);
					mAdaptor.notifyDataSetInvalidated();
				}

				// For example, a row "08:30", period text, equipment name and 5.6 yields the date,
				// then "08:30 <period>", then a second line with the glucose label, the equipment
				// in brackets, 5.6 and the unit.
				String str_prompt = MyTimeUtility.dateToDateString(yyyy, mm, dd) + " " +
						mData.get(position).get("tv_0").toString() + " " +
						mData.get(position).get("tv_1").toString() + "\n" +
						getResources().getString(R.string.info_txt_bg) + " (" +
						mData.get(position).get("tv_2").toString() + "), " +
						mData.get(position).get("tv_3").toString() +
						" " + getResources().getString(R.string.info_txt_bgunit);
				MyAlertDialog mMyAlertDialog = new MyAlertDialog(
						context, R.style.style_dialog,
						R.string.str_dlg_title_delete_bgrecord,
						str_prompt,
							new MyAlertDialog.MyAlertDialogListener() {
								public void onClose(int result) {
									switch (result) {
										case DialogInterface.BUTTON_POSITIVE:
											// On the positive button the currently selected row
											// goes: removed from mData and redrawn first, then its
											// record is deleted by id; any other result leaves
											// list and database untouched.
											int r_id = (int) mData.get(mAdaptor.getSelectedItem()).get("_id");
											mData.remove(mAdaptor.getSelectedItem());
											mAdaptor.notifyDataSetInvalidated();
											lv_bgrecords.invalidate();
											mMyDailyRecordsDBHelper.deleteMyDailyRecord(r_id);
											break;
										default:
											break;
									}
								}
							}
						);
				mMyAlertDialog.show();
				// Returning true consumes the long press, so the item click listener does not also
				// fire.
				return true;
			}
		});
	}

	/**
	 * Linear search comparing the boxed "_id" values with equals; returns the first matching
	 * index, or -1 when nothing matches, including on an empty list.
	 */
	private int getDataIndex(HashMap<String, Object> map) {
		int i;
		for (i=0; i<mData.size(); i++) {
			if (mData.get(i).get("_id").equals(map.get("_id"))) {
				return i;
			}
		}
		return -1;
	}

	private List<HashMap<String, Object>> getData(int my_userid, int yyyy, int month, int day) {
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		// records within 12 hours either side of noon of the given day
		long r_ts = MyTimeUtility.getTimestamp(yyyy, month, day, 12, 0);
		// 1000*60*60*12 is 43,200,000 ms, twelve hours, so the window runs from the midnight
		// before the noon timestamp to the midnight after it; the cast keeps the sum in long
		// arithmetic.
		long r_ts_start = r_ts - (long)1000*60*60*12;
		long r_ts_end = r_ts + (long)1000*60*60*12;
		// Type 1 is the same type setMyDailyRecordsDB writes, so readings saved here show up in
		// this query.
		MyDailyRecordsDB[] r_mydailyrecords = mMyDailyRecordsDBHelper.readMyDailyRecords(my_userid,
				1, r_ts_start, r_ts_end);
		for(int i=0; i< r_mydailyrecords.length; i++) {
			HashMap<String, Object> map = getRow(r_mydailyrecords[i]);
			list.add(map);
			Log.d(TAG_BGInputRecordFragment, "--onActivityCreated, _id=" + map.get("_id") +
					", tv_0=" + map.get("tv_0") +
					", tv_1=" + map.get("tv_1") +
					", tv_2=" + map.get("tv_2") +
					", tv_3=" + map.get("tv_3"));
		}
		return list;
	}

	/**
	 * Builds the row map of one stored record.
	 */
	private HashMap<String, Object> getRow(MyDailyRecordsDB r_record) {
		MyBGRecord r_bgrecord = new MyBGRecord();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("_id", r_record.get_id());
		// MyBGRecord parses the stored data into an equipment id and a glucose value.
		r_bgrecord.setMyRecord(r_record.getTs(), r_record.getTimePeriod(), r_record.getData());
		map.put("tv_0", MyTimeUtility.hhmmssTohhmm(r_record.getTime()));
		map.put("tv_1", MyTimeUtility.timeperiod2String(context, r_record.getTimePeriod()));
		// The stored equipment id indexes str_testequip directly, so an id beyond the array length
		// throws ArrayIndexOutOfBoundsException.
		map.put("tv_2", str_testequip[r_bgrecord.testequip_id]);
		map.put("tv_3", r_bgrecord.bloodglucose);
		return map;
	}

	public void refreshDailyRecords(int my_userid, int yyyy, int mm, int dd) {
		// Replaces the list and creates a fresh adapter, so any row selection goes back to -1.
		mData = getData(my_userid, yyyy, mm, dd);
		mAdaptor = new MyRecordsAdapter(context);
		lv_bgrecords.setAdapter(mAdaptor);
	}

	public int checkRecord() {
		// Reset first, so a failed parse leaves r_bgvalue at 0.0.
		r_bgvalue = (float)0.0;
		try {
			r_bgvalue = Float.parseFloat(editText_bgvalue.getText().toString());
		} catch (NumberFormatException e) {
			// Empty or unparsable text returns -1 with no message and keeps what was typed.
			return -1;
		}
		// Accepts 0.1 to 20.0 inclusive; for example 25 shows the out-of-range toast, clears the
		// field and returns -1, while 5.6 returns 0.
		if (r_bgvalue < 0.1 || r_bgvalue > 20.0f) {
			Toast.makeText(thisActivity, R.string.error_bgvalue_outofrange, Toast.LENGTH_SHORT).show();
			editText_bgvalue.setText("");
			return -1;
		}
		return 0;
	}

	public void setMyDailyRecordsDB() {
		super.setMyDailyRecordsDB();
		// Adds the current period, type 1 and a JSON string of equipment index and value on top of
		// what the superclass sets.
		mMyDailyRecordsDB.setTimePeriod(timeperiod);
		mMyDailyRecordsDB.setType(1);
		mMyDailyRecordsDB.setData(MyBGRecord.getJsonString(i_testequip, r_bgvalue));
	}

	public void showResultActivity() {
		// Shows the record just assembled for saving, the same object setMyDailyRecordsDB filled.
		showResultActivity2(mMyDailyRecordsDB);
	}

	public void showResultActivity2(MyDailyRecordsDB record) {
		// Copies the record's fields into the extras the result activity reads; its answer comes
		// back through onActivityResult.
		Bundle mBundle = new Bundle();
		mBundle.putInt("image_id", R.drawable.wecare_reference_bg);
		mBundle.putInt("_id", record.get_id());
		mBundle.putString("tv_date", record.getDate());
		mBundle.putString("tv_time", record.getTime());
		mBundle.putString("tv_timeperiod", MyTimeUtility.timeperiod2String(context,
				record.getTimePeriod()));
		mBundle.putInt("type", record.getType());
		mBundle.putString("tv_data", record.getData());

		Intent intent = new Intent();
		intent.putExtras(mBundle);
		intent.setClass(getActivity(), WeCareDisplayRecordResultActivity.class);
		startActivityForResult(intent, 1003);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A new row is built from the current form fields (time, timeperiod, equipment, value); an
		// existing row is read back from the stored record.
		int r_id = data.getIntExtra("_id", -1);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("_id", r_id);
		map.put("tv_0", MyTimeUtility.hhmmToString(hh, minute));
		map.put("tv_1", MyTimeUtility.timeperiod2String(context, timeperiod));
		map.put("tv_2", str_testequip[i_testequip]);
		map.put("tv_3", r_bgvalue);

		// An id already in mData means an existing record came back, so its row is rebuilt from
		// the database; an id not found, including the -1 default, appends the row built from the
		// form.
		int iPosition = getDataIndex(map);
		if (iPosition != -1) {
			MyDailyRecordsDB r_record = mMyDailyRecordsDBHelper.readMyDailyRecord(r_id);
			if (r_record != null) {
				mData.set(iPosition, getRow(r_record));
			}
		} else {
			mData.add(map);
		}
		Log.d(TAG_BGInputRecordFragment, "--onActivityResult, _id=" + r_id +
				", tv_0=" + MyTimeUtility.hhmmToString(hh, minute) +
				", tv_1=" + MyTimeUtility.timeperiod2String(context, timeperiod) +
				", tv_2=" + str_testequip[i_testequip] +
				", tv_3=" + r_bgvalue);
		// Notify after changing mData so the adapter's count and rows match the list.
		mAdaptor.notifyDataSetChanged();
		lv_bgrecords.invalidate();

		// Clears the value field ready for the next entry.
		resetContents();
	}

	public void resetContents() {
		editText_bgvalue.setText("");
	}

	/**
	 * Applies the theme's selector background and normal text colour to the date, time, period and
	 * save controls, then writes the current field values into them.
	 */
	public void refreshDisplay() {
		tv_date.setBackground(getResources().
				getDrawable(mLocalUserDataService.mWeCareTheme.mDataAreaSelector));
		tv_date.setTextColor(getResources().
				getColor(mLocalUserDataService.mWeCareTheme.mDataAreaTextColorNormal));
		tv_date.setText(MyTimeUtility.dateToString(yyyy, mm, dd));
		tv_time.setBackground(getResources().
				getDrawable(mLocalUserDataService.mWeCareTheme.mDataAreaSelector));
		tv_time.setTextColor(getResources().
				getColor(mLocalUserDataService.mWeCareTheme.mDataAreaTextColorNormal));
		tv_time.setText(MyTimeUtility.hhmmToString(hh, minute));
		ll_timeperiod.setBackground(getResources().
				getDrawable(mLocalUserDataService.mWeCareTheme.mDataAreaSelector));
		tv_timeperiod.setTextColor(getResources().
				getColor(mLocalUserDataService.mWeCareTheme.mDataAreaTextColorNormal));
		tv_timeperiod.setText(MyTimeUtility.timeperiod2String(context, timeperiod));
		tv_save.setBackground(getResources().
				getDrawable(mLocalUserDataService.mWeCareTheme.mDataAreaTextSelectorRound));
		tv_save.setTextColor(context.getResources().
				getColor(mLocalUserDataService.mWeCareTheme.mDataAreaTextColorNormal));
	}

	/**
	 * Caches a row's child views in the row's tag so a recycled row skips findViewById.
	 */
	public final class ViewHolder{
		public LinearLayout ll_1;
		public TextView tv_0;
		public TextView tv_1;
		public TextView tv_2;
		public TextView tv_3;
	}

	/**
	 * Reads the outer mData directly; getItemId returns the position, and selectedItem stays -1
	 * until a row is tapped or long-pressed.
	 */
	private class MyRecordsAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;
		private int selectedItem = -1;
		private Context mContext;

		private MyRecordsAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			mContext = context;
		}

		public void setSelectedItem(int selectedItem) {
			this.selectedItem = selectedItem;
		}

		public int getSelectedItem() {
			return selectedItem;
		}

		public int getCount() {
			return mData.size();
		}

		public Object getItem(int position) {
			return mData.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates and tags a row only when no recycled view is given; otherwise the holder
			// comes back from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.bg_inputrecord_row, null);
				holder.ll_1 = (LinearLayout) convertView.findViewById(R.id.ll_1);
				holder.tv_0 = (TextView) convertView.findViewById(R.id.tv_0);
				holder.tv_1 = (TextView) convertView.findViewById(R.id.tv_1);
				holder.tv_2 = (TextView) convertView.findViewById(R.id.tv_2);
				holder.tv_3 = (TextView) convertView.findViewById(R.id.tv_3);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Theme and text are set on every call because a recycled row still carries another
			// position's state.
			holder.ll_1.setBackground(getResources().
					getDrawable(mLocalUserDataService.mWeCareTheme.mDataAreaSelector));
			holder.tv_0.setTextColor(mContext.getResources().
					getColor(mLocalUserDataService.mWeCareTheme.mDataAreaTextColorNormal));
			holder.tv_1.setTextColor(mContext.getResources().
					getColor(mLocalUserDataService.mWeCareTheme.mDataAreaTextColorNormal));
			holder.tv_2.setTextColor(mContext.getResources().
					getColor(mLocalUserDataService.mWeCareTheme.mDataAreaTextColorNormal));
			holder.tv_3.setTextColor(mContext.getResources().
					getColor(mLocalUserDataService.mWeCareTheme.mDataAreaTextColorNormal));

			// Each value is shown through toString, so the float in "tv_3" appears as Java prints
			// it, 5.6f as "5.6".
			holder.tv_0.setText(mData.get(position).get("tv_0").toString());
			holder.tv_1.setText(mData.get(position).get("tv_1").toString());
			holder.tv_2.setText(mData.get(position).get("tv_2").toString());
			holder.tv_3.setText(mData.get(position).get("tv_3").toString());
			return convertView;
		}
	}
}
