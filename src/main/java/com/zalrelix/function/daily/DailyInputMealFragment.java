/*
 * A meal-logging screen for one day: it keeps a date, time and time period in the inherited yyyy,
 * mm, dd, hh, minute and timeperiod fields, and loads that day's type-3 records from
 * mMyDailyRecordsDBHelper into mData. An inner adapter shows mData in lv_meals. The add dialog
 * inserts a record into the database and appends it to mData, and a confirmed long-press on the
 * selected row removes it from both. onStart reloads the list and redraws the header, and both
 * steps use views found in setContents, so setContents must have run before onStart.
 */
package com.zalrelix.function.daily;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zalrelix.R;
import com.zalrelix.common.baseclass.WeCareAddingRecordBaseFragment;
import com.zalrelix.common.baseclass.WeCareDisplayRecordResultActivity;
import com.zalrelix.common.dataclass.MyMealRecord;
import com.zalrelix.common.db.MyDailyRecordsDB;
import com.zalrelix.common.dialog.AddMyDailyRecordMealDialog;
import com.zalrelix.common.dialog.OKorCancelDialog;
import com.zalrelix.common.util.MyTimeUtility;
import com.zalrelix.common.widgets.ListViewForScrollView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class DailyInputMealFragment extends WeCareAddingRecordBaseFragment {

	/**
	 * Stores args as the fragment's arguments and returns the new instance.
	 */
	public static final DailyInputMealFragment newInstance(Bundle args)
	{
		DailyInputMealFragment f = new DailyInputMealFragment();
		f.setArguments(args);
		return f;
	}

	private static String TAG_InputDiary_AddMealFragment = "InputDiary_AddMealFragment";

	private ScrollView sv_1;

	private LinearLayout ll_1;

	private LinearLayout ll_datetime;
	private TextView tv_date;
	private TextView tv_time;

	private LinearLayout ll_timeperiod;
	private TextView tv_timeperiod;

	private LinearLayout ll_11;
	private TextView tv_111;
	private TextView tv_112;

	private LinearLayout ll_12;
	private TextView tv_121;
	private EditText et_121;

	/**
	 * One map per shown row, at the same index as its adapter position: "_id" is the record id,
	 * "tv_0" is an hh:mm string, "tv_1" is the meal name, "mealunit" is an index into
	 * str_mealunit, and "tv_2" is the volume.
	 */
	private List<HashMap<String, Object>> mData;
	private ListViewForScrollView lv_meals;
	private MyRecordsAdapter mAdaptor;

	private AddMyDailyRecordMealDialog mAddMyDailyRecordMealDialog;
	
	private MyMealRecord myDailyMealRecord;
	/**
	 * Loaded in setContents, and indexed by each row's "mealunit" value to get the unit label.
	 */
	private String[] str_mealunit;
	/**
	 * Scratch slot written by both the adapter's getView and the long-click handler, each just
	 * before reading it.
	 */
	private int r_mealunit;
	private int i_mealtime;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.daily_inputmeal_frame, null);

		Log.d(TAG_InputDiary_AddMealFragment, "----onCreateView");

		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Log.d(TAG_InputDiary_AddMealFragment, "----onActivityCreated");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The date, time and period come from the saved state if there is one, else from the host
		// activity's intent extras, not from the fragment arguments set in newInstance. A missing
		// key reads as 0.
		Intent data = getActivity().getIntent();
		Bundle bundle = (savedInstanceState != null) ? savedInstanceState : data.getExtras();
		if (bundle != null) {
			yyyy = bundle.getInt("yyyy", 0);
			mm = bundle.getInt("mm", 0);
			dd = bundle.getInt("dd", 0);
			hh = bundle.getInt("hh", 0);
			minute = bundle.getInt("minute", 0);
			timeperiod = bundle.getInt("timeperiod", 0);
		}

		// A year of 0 means neither the saved state nor the intent gave a date, so the current
		// moment is used. Calendar.MONTH counts from zero, so March gives 2 and is stored as mm =
		// 3.
		if (yyyy == 0) {
			Calendar calendar = Calendar.getInstance();
			yyyy = calendar.get(Calendar.YEAR);
			mm = calendar.get(Calendar.MONTH) + 1;
			dd = calendar.get(Calendar.DAY_OF_MONTH);

			hh = calendar.get(Calendar.HOUR_OF_DAY);
			minute = calendar.get(Calendar.MINUTE);
			timeperiod = MyTimeUtility.getTimePeriod(mLocalUserDataService.mPersonalConfig, yyyy, mm, dd, hh, minute);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		
		Log.d(TAG_InputDiary_AddMealFragment, "----onStart");
		
		// A fresh record on each start; the add dialog's callback and setMyDailyRecordsDB both
		// fill this same object.
		myDailyMealRecord = new MyMealRecord();
		refreshDailyRecords(mLocalUserDataService.mCurrentUser.getUserid(), yyyy, mm, dd);
		refreshDisplay();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		Log.d(TAG_InputDiary_AddMealFragment, "----onResume");
	}
	
	@Override
	public void setContents() {
		Log.d(TAG_InputDiary_AddMealFragment, "----setContents");

		super.setContents();

		sv_1 = (ScrollView) getView().findViewById(R.id.sv_1);
		// Puts the form back at its top each time the views are set up.
		sv_1.smoothScrollTo(0, 0);

		ll_1 = (LinearLayout) getView().findViewById(R.id.ll_1);

		ll_datetime = (LinearLayout) getView().findViewById(R.id.ll_datetime);
		tv_date = (TextView) getView().findViewById(R.id.tv_date);
		tv_time = (TextView) getView().findViewById(R.id.tv_time);

		ll_timeperiod = (LinearLayout) getView().findViewById(R.id.ll_timeperiod);
		tv_timeperiod = (TextView) getView().findViewById(R.id.tv_timeperiod);

		ll_11 = (LinearLayout) getView().findViewById(R.id.ll_11);
		tv_111 = (TextView) getView().findViewById(R.id.tv_111);
		tv_112 = (TextView) getView().findViewById(R.id.tv_112);

		ll_12 = (LinearLayout) getView().findViewById(R.id.ll_12);
		tv_121 = (TextView) getView().findViewById(R.id.tv_121);
		et_121 = (EditText) getView().findViewById(R.id.et_121);
		
		lv_meals = (ListViewForScrollView) getView().findViewById(R.id.lv_meals);
		str_mealunit = context.getResources().getStringArray(R.array.mealunit_strings);

		// The meal time is worked out here from the date and time at setup, and again before each
		// insertMyDailyRecord call so later picks in the date or time dialogs are used.
		i_mealtime = MyTimeUtility.getMealTime(mLocalUserDataService.mPersonalConfig, MyTimeUtility.dateToString(yyyy, mm, dd), MyTimeUtility.hhmmToString(hh, minute));
	}

	@Override
	public void setListeners() {
		Log.d(TAG_InputDiary_AddMealFragment, "----setListeners");

		super.setListeners();

		tv_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						yyyy = year;
						mm = monthOfYear + 1;
						dd = dayOfMonth;
						
						// Changing the date leaves timeperiod as it is, and it reloads the meal
						// list for the new date.
						refreshDailyRecords(mLocalUserDataService.mCurrentUser.getUserid(), yyyy, mm, dd);
						refreshDisplay();
					}
				};
				DatePickerDialog datePickerDialog = new DatePickerDialog(context, onDateSetListener, yyyy, mm - 1, dd);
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
						// A new time recomputes the period from the personal config, so it
						// replaces any period picked earlier from the list.
						timeperiod = MyTimeUtility.getTimePeriod(mLocalUserDataService.mPersonalConfig, yyyy, mm, dd, hh, minute);

						refreshDisplay();
					}
				};
				// The final true makes the picker show a 24-hour clock.
				TimePickerDialog timePickerDialog = new TimePickerDialog(context, onTimeSetListener, hh, minute, true);
				timePickerDialog.show();
			}
		});

		ll_timeperiod.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String[] str_timeperiods = getResources().getStringArray(R.array.timeperiod_strings);
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(R.string.info_txt_timeperiod);
				builder.setItems(str_timeperiods, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the position in timeperiod_strings, and it is stored directly
						// as the period code.
						timeperiod = which;
						refreshDisplay();
					}
				});
				AlertDialog dialog = builder.show();
				dialog.setCanceledOnTouchOutside(true); // true 就是点击模态框之外的区域就关闭对话框，false就是点击模态框之外的区域不能关闭对话框
			}
		});

		// 点饮食一行打开添加对话框
		ll_11.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addMealRecordDialog(v);
			}
		});

		lv_meals.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// A tap only moves the highlight; notifyDataSetInvalidated makes every row redraw
				// against the new selection.
				mAdaptor.setSelectedItem(arg2);
				mAdaptor.notifyDataSetInvalidated();
			}
		});

		lv_meals.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Deletion takes two steps. A long-press on a row that is not selected only
				// selects it, and a long-press on the selected row asks for confirmation. Example:
				// tap row 2, then long-press row 2 to get the dialog; long-pressing row 1 instead
				// just selects row 1.
				if (mAdaptor.getSelectedItem() == arg2) {
					r_mealunit = (int) mData.get(arg2).get("mealunit");
					// Builds a prompt such as time, two spaces, name, ": ", volume, a space, then
					// the unit label.
					String str_prompt = new StringBuilder(String.valueOf((String) mData.get(arg2).get("tv_0"))).append("  ")
																								.append((String) mData.get(arg2).get("tv_1"))
																								.append(": ")
																								.append(mData.get(arg2).get("tv_2").toString()).append(" ")
																								.append(str_mealunit[r_mealunit]).toString();
					OKorCancelDialog okorcancelDialog = new OKorCancelDialog(context, R.style.style_dialog, R.string.str_dlg_title_delete_mymealrecord, str_prompt,
							new OKorCancelDialog.OKorCancelDialogListener() {

								@Override
								public void onClick(View v) {
									switch (v.getId()) {
									case R.id.tv_ok:
										// The index is read again when OK is pressed, so the row
										// removed is whichever one is selected at that moment.
										int r_id = (int) mData.get(mAdaptor.getSelectedItem()).get("_id");
										mData.remove(mAdaptor.getSelectedItem());
										mAdaptor.notifyDataSetInvalidated(); // UI 刷一下
										lv_meals.invalidate(); // 立即刷
										// The database row goes by its stored "_id", after the
										// list entry is gone; Cancel or any other view id does
										// nothing.
										mMyDailyRecordsDBHelper.deleteMyDailyRecord(r_id);
										break;

									default:
										break;
									}
								}
							});
					okorcancelDialog.show();

				} else {
					mAdaptor.setSelectedItem(arg2);
					mAdaptor.notifyDataSetInvalidated();
				}

				// Returning true consumes the long-press, so no item click follows it.
				return true;
			}
		});
	}

	@Override
	public void refreshDailyRecords(int my_userid, int yyyy, int mm, int dd) {
		// A new adapter is built on every reload, so selectedItem falls back to -1 and nothing is
		// highlighted after a date change.
		mData = getData(my_userid, yyyy, mm, dd);
		mAdaptor = new MyRecordsAdapter(context);
		lv_meals.setAdapter(mAdaptor);
	}
	
	private List<HashMap<String, Object>> getData(int my_userid, int yyyy, int month, int day) {

		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

		long r_ts = MyTimeUtility.getTimestamp(yyyy, month, day, 12, 00);
		long r_ts_start = r_ts - 12 * 60 * 60 * 1000; // 当天中午的12小时前，日期是根据该日期的中午12点确定的
		long r_ts_end = r_ts + 12 * 60 * 60 * 1000; // 当天中午的12小时后，日期是根据该日期的中午12点确定的
		// Reads only records of type 3, the same type code that the insert and setMyDailyRecordsDB
		// use, whose timestamps fall in the window around the day's noon.
		final MyDailyRecordsDB[] r_mydailyrecords = mMyDailyRecordsDBHelper.readMyDailyRecords(my_userid, 3, r_ts_start, r_ts_end);
		
		// One parser object is reused for every record; its fields are copied into the map before
		// the next record overwrites them.
		MyMealRecord r_myDailyMealRecord = new MyMealRecord();
		
		for (int i = 0; i < r_mydailyrecords.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("_id", r_mydailyrecords[i].get_id());
			r_myDailyMealRecord.setMyDailyMealRecord(r_mydailyrecords[i].getData());

			// Stored times carry seconds; the list shows only hours and minutes.
			map.put("tv_0", MyTimeUtility.hhmmssTohhmm(r_mydailyrecords[i].getTime()));
			map.put("tv_1", r_myDailyMealRecord.mealname);
			map.put("mealunit", r_myDailyMealRecord.mealunit);
			map.put("tv_2", r_myDailyMealRecord.mealvolume);
			list.add(map);
		}

		return list;
	}

	/**
	 * Cached in each row view's tag, so a recycled row skips the findViewById lookups.
	 */
	public final class ViewHolder {
		public LinearLayout ll_mydailyrecord_meal_row;
		public TextView tv_0;
		public TextView tv_1;
		public TextView tv_2;
	}

	private class MyRecordsAdapter extends BaseAdapter {

		private LayoutInflater mInflater = null;
		/**
		 * -1 means no row is selected; it holds a list position otherwise.
		 */
		private int selectedItem = -1;

		private MyRecordsAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
			this.mContext = context;
		}

		private Context mContext;

		public void setSelectedItem(int selectedItem) {
			this.selectedItem = selectedItem;
		}

		public int getSelectedItem() {
			return selectedItem;
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);

		}

		@Override
		public long getItemId(int position) {
			// Ids are just positions, so they shift when a row is removed.
			return position;
		}

		/**
		 * 组装每一行
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			final int r_position = position;
			// A null convertView means a new row must be inflated; otherwise the holder is taken
			// from the recycled view's tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.daily_inputmeal_row, null);
				holder.ll_mydailyrecord_meal_row = (LinearLayout) convertView.findViewById(R.id.ll_mydailyrecord_meal_row);
				holder.tv_0 = (TextView) convertView.findViewById(R.id.tv_0);
				holder.tv_1 = (TextView) convertView.findViewById(R.id.tv_1);
				holder.tv_2 = (TextView) convertView.findViewById(R.id.tv_2);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Colours are set again on every bind because a recycled view may be reused for any
			// position.
			holder.ll_mydailyrecord_meal_row.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mDataAreaSelector));
			holder.tv_0.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mDataAreaTextColorNormal));
			holder.tv_1.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mDataAreaTextColorNormal));
			holder.tv_2.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mDataAreaTextColorNormal));
			
			r_mealunit = (int) mData.get(r_position).get("mealunit");
			holder.tv_0.setText((String) mData.get(position).get("tv_0"));
			holder.tv_1.setText((String) mData.get(position).get("tv_1"));
			// Volume and unit label are joined with no space, for example volume 2 with label L
			// shows "2L".
			holder.tv_2.setText(new StringBuilder(mData.get(position).get("tv_2").toString()).append(str_mealunit[r_mealunit]).toString());

			return convertView;
		}
	}
	
	public void addMealRecordDialog(View view) {
		// The callback runs when the user confirms a meal in the dialog; it saves the record and
		// shows it at once without reloading the day.
		mAddMyDailyRecordMealDialog = new AddMyDailyRecordMealDialog(getActivity(), R.style.style_dialog, new AddMyDailyRecordMealDialog.AddMyDailyRecordMealDialogListener() {

			@Override
			public void addMyDailyRecord(String mealname, int mealunit, int mealvolume) {
				myDailyMealRecord.setMyDailyMealRecord(mealname, mealunit, mealvolume);
				final String r_jsonstr = myDailyMealRecord.getJsonString();
				// The meal time is recomputed from the current fields so that date or time picks
				// made after setContents are used.
				i_mealtime = MyTimeUtility.getMealTime(mLocalUserDataService.mPersonalConfig, MyTimeUtility.dateToString(yyyy, mm, dd), MyTimeUtility.hhmmToString(hh, minute));
				// Inserts with -1 in the second argument, type 3 and the record's JSON; the
				// returned long id is cast to int so it matches the "_id" values of rows loaded
				// from the database.
				final long r_id = mMyDailyRecordsDBHelper.insertMyDailyRecord(mLocalUserDataService.mCurrentUser.getUserid(), -1, mLocalUserDataService.deviceid,
										MyTimeUtility.dateToString(yyyy, mm, dd), MyTimeUtility.hhmmssToString(hh, minute, 0), i_mealtime, 3, r_jsonstr);

				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("_id", (int) r_id);
				map.put("tv_0", MyTimeUtility.hhmmToString(hh, minute));
				map.put("tv_1", mealname);
				map.put("mealunit", mealunit);
				map.put("tv_2", mealvolume);
				// New rows go at the end of the list whatever their time, until the next reload
				// orders them as the database returns them.
				mData.add(map);
				mAdaptor.notifyDataSetChanged();
			}
		});

		mAddMyDailyRecordMealDialog.show();

		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		WindowManager.LayoutParams params = mAddMyDailyRecordMealDialog.getWindow().getAttributes();
		// The window width is capped at 480 pixels: a 1080-pixel-wide screen gives 480, a
		// 360-pixel one gives 360.
		if (dm.widthPixels >= 480) {
			params.width = 480;
		} else {
			params.width = dm.widthPixels;
		}
		params.alpha = 1.0f; // 设置本身透明度
		mAddMyDailyRecordMealDialog.getWindow().setAttributes(params);
	}

	@Override
	public int checkRecord() {
		// 保存键也打开添加对话框，由对话框记入饮食(带餐次)
		addMealRecordDialog(tv_save);
		// Returns -1 without writing a record itself; only the dialog's callback inserts.
		return -1;
	}
	
	@Override
	public void setMyDailyRecordsDB() {
		super.setMyDailyRecordsDB();

		mMyDailyRecordsDB.setTimePeriod(timeperiod);
		mMyDailyRecordsDB.setType(3);
		mMyDailyRecordsDB.setSource(mLocalUserDataService.deviceid);

		// 数据
		myDailyMealRecord.mealvolume = Integer.valueOf(et_121.getText().toString());
		mMyDailyRecordsDB.setData(myDailyMealRecord.getJsonString());
	}
	
	@Override
	public void showResultActivity() {
		// Packs the saved record's fields under the keys the result screen reads.
		Bundle mBundle = new Bundle();
		mBundle.putInt("image_id", R.drawable.wecare_coverpage);
		mBundle.putInt("_id", mMyDailyRecordsDB.get_id());
		mBundle.putString("tv_date", mMyDailyRecordsDB.getDate());
		mBundle.putString("tv_time", mMyDailyRecordsDB.getTime());

		mBundle.putString("tv_timeperiod", MyTimeUtility.timeperiod2String(context, mMyDailyRecordsDB.getTimePeriod()));
		mBundle.putInt("type", mMyDailyRecordsDB.getType());
		mBundle.putString("tv_data", mMyDailyRecordsDB.getData());

		Intent intent = new Intent();
		intent.putExtras(mBundle);
		intent.setClass(getActivity(), WeCareDisplayRecordResultActivity.class);
		startActivityForResult(intent, 1003);
	}
	
	/**
	 * Any result from the 1003 request is ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	@Override
	public void resetContents() {
		// Greys the selection hint again and clears the volume entry.
		tv_112.setTextColor(context.getResources().getColor(R.color.grey));
		et_121.setText("");
	}

	/**
	 * Redraws the header from the current fields and theme. It can run only after setContents,
	 * since it uses the views found there and the inherited tv_save.
	 */
	public void refreshDisplay() {
		tv_date.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mDataAreaSelector));
		tv_date.setTextColor(getResources().getColor(mLocalUserDataService.mWeCareTheme.mDataAreaTextColorNormal));
		tv_date.setText(MyTimeUtility.dateToString(yyyy, mm, dd));

		tv_time.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mDataAreaSelector));
		tv_time.setTextColor(getResources().getColor(mLocalUserDataService.mWeCareTheme.mDataAreaTextColorNormal));
		tv_time.setText(MyTimeUtility.hhmmToString(hh, minute));

		ll_timeperiod.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mDataAreaSelector));
		tv_timeperiod.setTextColor(getResources().getColor(mLocalUserDataService.mWeCareTheme.mDataAreaTextColorNormal));
		tv_timeperiod.setText(MyTimeUtility.timeperiod2String(context, timeperiod));

		tv_save.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mDataAreaTextSelectorRound));
		tv_save.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mDataAreaTextColorNormal));

		ll_11.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mDataAreaSelector));
		tv_112.setTextColor(context.getResources().getColor(R.color.grey));
		tv_112.setText(R.string.info_select_from_mydrugs);
	}
	

}
