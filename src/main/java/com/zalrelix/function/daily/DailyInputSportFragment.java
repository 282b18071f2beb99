/*
 * Shows one day's sport entries for the current user in a list, lets the user add entries through
 * a dialog and delete them with a confirmed long press. onStart wires everything in order: it
 * builds the helpers, calls setContents to find views and fill the time-period spinner, calls
 * setListeners to attach handlers, then calls refreshDailyRecords to load the day's rows. mData is
 * the list of row maps that MyRecordsAdapter reads directly, so every add and delete changes both
 * mData and the database and then notifies the adapter. The public fields yyyy, mm, dd, hh and
 * minute are only read in this class, so they must hold the intended date and time before onStart.
 */
package com.zalrelix.function.daily;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalrelix.R;
import com.zalrelix.common.dataclass.MySportRecord;
import com.zalrelix.common.db.MyDailyRecordsDB;
import com.zalrelix.common.db.MyDailyRecordsDBHelper;
import com.zalrelix.common.dialog.AddMyDailyRecordSportDialog;
import com.zalrelix.common.dialog.OKorCancelDialog;
import com.zalrelix.common.util.LocalUserDataService;
import com.zalrelix.common.util.MyTimeUtility;
import com.zalrelix.common.widgets.ListViewForScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DailyInputSportFragment extends Fragment {
	private static String TAG_InputDiary_AddSportFragment = "InputDiary_AddSportFragment";
	private FragmentActivity thisActivity;
	private Context context;
	private MyRecordsAdapter mAdaptor;
	/**
	 * Row maps keyed _id (database row id), tv_0 (time as hh:mm), tv_1 (sport type), sportunit
	 * (index into str_sportunit) and tv_2 (the record's sporttime); refreshDailyRecords replaces
	 * the list, while adds and deletes edit it in place.
	 */
	private List<HashMap<String, Object>> mData;
	private String[] str_sportunit;
	/**
	 * Scratch index into str_sportunit, overwritten by getView for each row drawn and by the
	 * long-click handler, so its value only matters right after it is set.
	 */
	private int r_sportunit;
	private LocalUserDataService mLocalUserDataService;
	private AddMyDailyRecordSportDialog myAddMyDailyRecordSportDialog;
	/**
	 * Working date and time: they select which day is loaded, set the spinner's default period and
	 * are stored with each new record.
	 */
	public int yyyy, mm, dd, hh, minute;
	private ArrayAdapter<String> tp_Adapter;
	private Spinner spinner_sporttime;
	/**
	 * Chosen time-period index, first taken from MyTimeUtility for the working date and time, then
	 * following the spinner; each new record is stored with it.
	 */
	private int i_timeperiod;
	private TextView tv_addsport;
	private ListViewForScrollView lv_sports;
	private MyDailyRecordsDBHelper myMyDailyRecordsDBHelper;
	private MySportRecord myDailySportRecord;

	public static final DailyInputSportFragment newInstance(Bundle args) {
		DailyInputSportFragment f = new DailyInputSportFragment();
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.daily_inputsport_frame, null);
		Log.d(TAG_InputDiary_AddSportFragment, "----onCreateView");
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG_InputDiary_AddSportFragment, "----onActivityCreated");

	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d(TAG_InputDiary_AddSportFragment, "----onStart");
		// Helpers and views are set up on every start rather than in onCreateView; views are found
		// through the activity, so the inflated layout must already be attached by then.
		this.context = this.getActivity();
		this.thisActivity = getActivity();
		this.mLocalUserDataService = new LocalUserDataService(context);
		this.myMyDailyRecordsDBHelper = new MyDailyRecordsDBHelper(
				this.getActivity());
		this.myDailySportRecord = new MySportRecord();

		setContents();
		setListeners();
		refreshDailyRecords(mLocalUserDataService.mCurrentUser.getUserid(),
				this.yyyy, this.mm, this.dd);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG_InputDiary_AddSportFragment, "----onResume");
	}

	public void setContents() {
		this.spinner_sporttime = (Spinner) (this.thisActivity
				.findViewById(R.id.spinner_sporttime));
		this.tv_addsport = (TextView) (this.thisActivity
				.findViewById(R.id.tv_addsport));
		this.lv_sports = (ListViewForScrollView) (this.thisActivity
				.findViewById(R.id.lv_sports));

		this.str_sportunit = this.context.getResources().getStringArray(
				R.array.sportunit_strings);
		this.r_sportunit = 0;
		String[] str_timeperoid = getResources().getStringArray(
				R.array.timeperiod_strings);
		// Derives the default period from the personal config and the working date and time, so
		// the spinner opens on the period that fits them.
		this.i_timeperiod = MyTimeUtility.getTimePeriod(
				this.mLocalUserDataService.mPersonalConfig,
				MyTimeUtility.dateToString(this.yyyy, this.mm, this.dd),
				MyTimeUtility.hhmmToString(this.hh, this.minute));
		this.tp_Adapter = new ArrayAdapter<String>(this.thisActivity,
				android.R.layout.simple_spinner_item, str_timeperoid);
		this.tp_Adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.spinner_sporttime.setAdapter(this.tp_Adapter);
		this.spinner_sporttime.setSelection(this.i_timeperiod);
	}

	public void setListeners() {
		this.spinner_sporttime
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View arg1, int position, long arg3) {
						// Only records added after this point get the new period; rows already in
						// the list keep theirs.
						DailyInputSportFragment.this.i_timeperiod = position;
						parent.setVisibility(View.VISIBLE);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

		this.tv_addsport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { // 启动运动记录输入界面
				addSportRecordDialog(v);
			}
		});

		// ListView事件处理
		this.lv_sports.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// A tap only moves the highlight; notifyDataSetInvalidated makes the list redraw so
			// getView recolors every visible row.
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				DailyInputSportFragment.this.mAdaptor
						.setSelectedItem(position);
				DailyInputSportFragment.this.mAdaptor.notifyDataSetInvalidated();
			}
		});
		this.lv_sports.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Two-step delete: a long press on a row that is not highlighted only highlights
				// it, and a second long press on that same row opens the confirm dialog. For
				// example, long-pressing row 2 with row 0 selected selects row 2; long-pressing
				// row 2 again asks to delete it.
				if (DailyInputSportFragment.this.mAdaptor.getSelectedItem() == position) {
					DailyInputSportFragment.this.r_sportunit = (Integer) DailyInputSportFragment.this.mData
							.get(position).get("sportunit");
					String str_prompt = ((String) DailyInputSportFragment.this.mData
							.get(position).get("tv_0"))
							+ "  "
							+ ((String) DailyInputSportFragment.this.mData
									.get(position).get("tv_1"))
							+ ": "
							+ DailyInputSportFragment.this.mData
									.get(position).get("tv_2").toString()
							+ " "
							+ DailyInputSportFragment.this.str_sportunit[DailyInputSportFragment.this.r_sportunit];
					OKorCancelDialog okorcancelDialog = new OKorCancelDialog(
							DailyInputSportFragment.this.context,
							R.style.style_dialog,
							R.string.str_dlg_title_delete_mysportrecord,
							str_prompt, new OKorCancelDialog.OKorCancelDialogListener() {
								@Override
								public void onClick(View v) {
									switch (v.getId()) {
									case R.id.tv_ok:
										// The database id is read before the map is removed, since
										// the removal drops the map and shifts later rows up one
										// index.
										int r_id = (Integer) DailyInputSportFragment.this.mData
												.get(DailyInputSportFragment.this.mAdaptor
														.getSelectedItem())
												.get("_id");
										// The row leaves the list first, then the database, so the
										// screen updates even before the delete call returns.
										DailyInputSportFragment.this.mData
												.remove(DailyInputSportFragment.this.mAdaptor
														.getSelectedItem());
										DailyInputSportFragment.this.mAdaptor
												.notifyDataSetInvalidated();
										DailyInputSportFragment.this.lv_sports
												.invalidate();
										// 删除数据库该记录
										DailyInputSportFragment.this.myMyDailyRecordsDBHelper
												.deleteMyDailyRecord(r_id);
										break;
									default:
										break;
									}
								}
							});
					okorcancelDialog.show();

				} else {
					DailyInputSportFragment.this.mAdaptor
							.setSelectedItem(position);
					DailyInputSportFragment.this.mAdaptor.notifyDataSetInvalidated();
				}
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}

		});
	}

	/**
	 * A fresh adapter is made on each refresh, which also resets the highlight to none.
	 */
	public void refreshDailyRecords(int my_userid, int yyyy, int mm, int dd) {
		this.mData = getData(my_userid, yyyy, mm, dd);
		this.mAdaptor = new MyRecordsAdapter(this.context);
		this.lv_sports.setAdapter(this.mAdaptor);
	}

	private List<HashMap<String, Object>> getData(int my_userid, int yyyy,
			int month, int day) {
		HashMap<String, Object> map;
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

		/** Noon plus and minus 12 hours covers the whole day */
		long r_ts = MyTimeUtility.getTimestamp(yyyy, month, day, 12, 0);
		// Each side of the window is 12 * 3600 * 1000 = 43,200,000 ms, giving a 24-hour span in
		// milliseconds.
		long r_ts_start = r_ts - 12 * 3600 * 1000;
		long r_ts_end = r_ts + 12 * 3600 * 1000;
		// Passes 4 as the record kind, the same value addSportRecordDialog stores, so records
		// saved there are the ones read back here.
		MyDailyRecordsDB[] r_mydailyrecords = this.myMyDailyRecordsDBHelper
				.readMyDailyRecords(my_userid, 4,
						r_ts_start, r_ts_end);
		// 反序列化
		MySportRecord r_myDailySportRecord = new MySportRecord();
		// One MySportRecord is reused for all rows; this works because its fields are copied into
		// the new map right after each parse.
		for (int i = 0; i < r_mydailyrecords.length; i++) {
			map = new HashMap<String, Object>();
			map.put("_id", r_mydailyrecords[i].get_id());
			r_myDailySportRecord.setMyDailySportRecord(r_mydailyrecords[i]
					.getData());
			// Stored time is hh:mm:ss; trimming to hh:mm matches rows added through the dialog.
			map.put("tv_0",
					MyTimeUtility.hhmmssTohhmm(r_mydailyrecords[i].getTime()));
			map.put("tv_1", r_myDailySportRecord.sporttype);
			map.put("sportunit", r_myDailySportRecord.sportunit);
			map.put("tv_2", r_myDailySportRecord.sporttime);
			list.add(map);
		}
		return list;
	}

	public void addSportRecordDialog(View view) {
		myAddMyDailyRecordSportDialog = new AddMyDailyRecordSportDialog(
				this.getActivity(), R.style.style_dialog,
				new AddMyDailyRecordSportDialog.AddMyDailyRecordSportDialogListener() {
					@Override
					public void addMyDailyRecord(String sporttype,
							int sportunit, int sporttime) {
						// Reuses the MySportRecord made in onStart, refilled for each add and
						// turned into the JSON text stored in the record.
						myDailySportRecord.setMyDailySportRecord(sporttype,
								sportunit, sporttime);
						String r_jsonstr = myDailySportRecord.getJsonString();
						// Stores the working date, hour and minute with seconds at 0, the selected
						// period and kind 4; the returned row id is kept so the new entry can be
						// deleted later.
						long r_id = myMyDailyRecordsDBHelper
								.insertMyDailyRecord(
										mLocalUserDataService.mCurrentUser
												.getUserid(),
										-1,
										mLocalUserDataService.deviceid,
										MyTimeUtility.dateToString(yyyy, mm,
												dd),
										MyTimeUtility.hhmmssToString(hh,
												minute, 0), i_timeperiod,
										4,
										r_jsonstr);

						// 画面显示用数据
						HashMap<String, Object> map = new HashMap<String, Object>();
						// Narrowed to int because the delete path reads _id back as Integer.
						map.put("_id", (int) r_id);
						// 索引列1为时间，仅显示小时、分钟
						map.put("tv_0", MyTimeUtility.hhmmToString(hh, minute));
						map.put("tv_1", sporttype);
						map.put("sportunit", sportunit);
						map.put("tv_2", sporttime);
						// Appended to the shown list without re-reading the database;
						// notifyDataSetChanged redraws it.
						DailyInputSportFragment.this.mData.add(map);
						DailyInputSportFragment.this.mAdaptor.notifyDataSetChanged();
					}
				});
		// 显示对话框
		myAddMyDailyRecordSportDialog.show();

		// 调整对话框大小
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		WindowManager.LayoutParams params = myAddMyDailyRecordSportDialog
				.getWindow().getAttributes();
		// Caps the dialog at 480 pixels wide: a 720-pixel screen gives 480, a 360-pixel screen
		// gives 360.
		if (dm.widthPixels >= 480) {
			params.width = 480;
		} else {
			params.width = dm.widthPixels;
		}
		params.alpha = 1f;
		myAddMyDailyRecordSportDialog.getWindow().setAttributes(params);

	}

	/**
	 * listview 中某项被选中后的逻辑.
	 * 
	 */
	private class MyRecordsAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;
		/**
		 * -1 means no row is highlighted.
		 */
		private int selectedItem = -1;

		private MyRecordsAdapter(Context context) {
			// 根据context上下文加载布局
			this.mInflater = LayoutInflater.from(context);
			this.mContext = context;
		}

		private Context mContext;

		public void setSelectedItem(int pos) {
			selectedItem = pos;
		}

		public int getSelectedItem() {
			return selectedItem;
		}

		@Override
		public int getCount() {
			// Reads the fragment's current mData on each call, so changing mData and then
			// notifying is enough to update the list.
			return DailyInputSportFragment.this.mData.size();
		}

		@Override
		public Object getItem(int position) {
			return DailyInputSportFragment.this.mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are list positions, not database ids; the database id is the map's _id.
			return position;
		}

		/**
		 * @param position
		 *            :索引列内偏移量
		 * @param convertView
		 *            :索引行
		 * @param parent
		 * @return
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int r_position = position;
			ViewHolder holder;
			View view = null;
			// Inflates and caches the row's views only when no recycled view is offered; recycled
			// views reuse the holder stored in their tag.
			if (convertView == null) {
				holder = new ViewHolder();
				view = View.inflate(DailyInputSportFragment.this.context,
						R.layout.daily_inputsport_row, null);
				holder.ll_mydailyrecord_sport_row = (LinearLayout) view
						.findViewById(R.id.ll_mydailyrecord_sport_row);
				holder.tv_0 = (TextView) view.findViewById(R.id.tv_0);
				holder.tv_1 = (TextView) view.findViewById(R.id.tv_1);
				holder.tv_2 = (TextView) view.findViewById(R.id.tv_2);
				// 将holder对象放入到view当中
				view.setTag(holder);
			} else {
				view = convertView;
				// 从view中取得holder
				holder = (ViewHolder) view.getTag();
			}
			int color;
			// The background is set in both branches so a recycled row that was highlighted goes
			// back to white.
			if (position == this.selectedItem) {
				color = DailyInputSportFragment.this.getResources().getColor(
						R.color.lightgreen);
			} else {
				color = DailyInputSportFragment.this.getResources().getColor(
						R.color.white);
			}
			holder.ll_mydailyrecord_sport_row.setBackgroundColor(color);
			DailyInputSportFragment.this.r_sportunit = (Integer) DailyInputSportFragment.this.mData
					.get(r_position).get("sportunit");
			holder.tv_0.setText((String) DailyInputSportFragment.this.mData
					.get(position).get("tv_0"));
			holder.tv_1.setText((String) DailyInputSportFragment.this.mData
					.get(position).get("tv_1"));
			// Amount and unit name are joined with no space between them, unlike the delete
			// prompt, which adds one.
			holder.tv_2.setText(DailyInputSportFragment.this.mData
					.get(position).get("tv_2").toString()
					+ DailyInputSportFragment.this.str_sportunit[DailyInputSportFragment.this.r_sportunit]);
			return view;
		}
	}

	// listview中每行的数据显示类
	public final class ViewHolder {
		/**
		 * Caches a row's views found once at inflation, so recycled rows skip findViewById.
		 */
		public LinearLayout ll_mydailyrecord_sport_row;
		public TextView tv_0;
		public TextView tv_1;
		public TextView tv_2;
		public int sportunit;
	}

}
