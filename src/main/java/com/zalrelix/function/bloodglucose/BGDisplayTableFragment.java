/*
 * Shows one month of blood-glucose readings as a table with one row per day and seven value
 * columns; each cell holds MyBGRecord.calculateBGAverage over that day's type-1 records for slot
 * index 0 to 6. onStart picks the month from the launching intent's extras or today, narrows the
 * range with values saved earlier, restores the scroll state, then calls refreshDisplay,
 * refreshData and refreshTable in that order. The filter bar's date picker changes the month and
 * reruns the same three calls. onPause saves the range and scroll state, and onDestroy drops only
 * the scroll keys, so the range outlives the fragment.
 */
package com.zalrelix.function.bloodglucose;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrelix.R;
import com.zalrelix.common.baseclass.WeCareBaseFragment;
import com.zalrelix.common.dataclass.MyBGRecord;
import com.zalrelix.common.db.MyDailyRecordsDB;
import com.zalrelix.common.db.MyDailyRecordsDBHelper;
import com.zalrelix.common.dialog.MyRecordSimpleDialog;
import com.zalrelix.common.util.MyTimeUtility;
import com.zalrelix.function.records.DisplayRecordsActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class BGDisplayTableFragment extends WeCareBaseFragment {

	/**
	 * Log tag used by every Log.d call in this class.
	 */
	private static String TAG_BGDisplay_TableFragment = "BGDisplay_TableFragment";

	/**
	 * Selected year and 1-based month (1 to 12); dd is read from extras but rows and dialogs take
	 * their day from the row position.
	 */
	protected int yyyy;
	protected int mm;
	protected int dd;

	/**
	 * Bounds of the shown range, from getTimestamp; 0 means unset, and refreshTable draws nothing
	 * while either is 0.
	 */
	public long r_ts_start = 0;
	public long r_ts_end = 0;

	private MyDailyRecordsDBHelper mMyDailyRecordsDBHelper;
	/**
	 * Set by refreshData; refreshTable only checks it for null, while cell values come from
	 * separate per-day queries in getData1.
	 */
	public MyDailyRecordsDB[] mMyDailyRecordsDB = null;

	private ListView lv_bg_table;
	/**
	 * One map per day of the month, keyed by the row layout's view ids; getData1 builds it and the
	 * adapter reads it.
	 */
	private List<HashMap<String, Object>> mRecords;
	private MyBGRecordsAdapter mAdaptor;
	/**
	 * Scroll state kept by the scroll listener, saved in onPause and reapplied by refreshTable.
	 */
	private int mPositionInListView = 0;
	private int mTopOffset = 0;

	private LinearLayout ll_filter;
	private TextView tv_date_from;
	private TextView tv_date_to;

	public static final BGDisplayTableFragment newInstance(Bundle args) {
		Log.d(TAG_BGDisplay_TableFragment,"----newInstance");

		BGDisplayTableFragment f = new BGDisplayTableFragment();

		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.bg_displaytable_frame, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Log.d(TAG_BGDisplay_TableFragment,"----onActivityCreated");
	}

	@Override
	public void onStart() {
		super.onStart();

		Log.d(TAG_BGDisplay_TableFragment,"----onStart");
		// Extras are read on every start; if there are no extras, the year and month keep their
		// earlier values, which may have been set by the date picker.
		Intent data = getActivity().getIntent();
		Bundle bundle = data.getExtras();
		if( bundle != null ) {
			yyyy = bundle.getInt("yyyy", 0);
			mm = bundle.getInt("mm", 0);
			dd = bundle.getInt("dd", 0);
		}
		// getInt returns 0 when the key is missing, so a zero year means nothing usable was passed
		// and today's date is used; Calendar.MONTH is 0-based, hence the +1.
		if( yyyy == 0 ) {
			Calendar calendar = Calendar.getInstance();
			yyyy = calendar.get(Calendar.YEAR);
			mm = calendar.get(Calendar.MONTH) + 1;
			dd = calendar.get(Calendar.DAY_OF_MONTH);
		}

		//set date from to date to
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, yyyy);
		c.set(Calendar.MONTH, mm-1);
		c.set(Calendar.DATE, 1);
		// Day 1 is set before getActualMaximum so the month length comes from the chosen month;
		// for a 30-day month the range ends at day 30, 23:59:59.
		int days=c.getActualMaximum(Calendar.DAY_OF_MONTH);
		r_ts_start = MyTimeUtility.getTimestamp(yyyy, mm, 1, 0,0,0);
		r_ts_end = MyTimeUtility.getTimestamp(yyyy, mm, days, 23,59,59);

		// A range saved by onPause replaces the whole-month default when it lies within that month.
		// The format string must match the one used there.
		String str = mLocalUserDataService.readStringKeyFromSavedContext("BGDisplayTableFragment_date_from");
		if( !str.isEmpty() ) {
			long saved_start = MyTimeUtility.stringToTimestamp(str, "yyyy-MM-dd HH:mm:ss");
			if( saved_start >= r_ts_start && saved_start <= r_ts_end ) {
				r_ts_start = saved_start;
			}
		}
		str = mLocalUserDataService.readStringKeyFromSavedContext("BGDisplayTableFragment_date_to");
		if( !str.isEmpty() ) {
			long saved_end = MyTimeUtility.stringToTimestamp(str, "yyyy-MM-dd HH:mm:ss");
			// This is checked against r_ts_start after the saved start may have replaced it, so a
			// saved end before the saved start is ignored.
			if( saved_end >= r_ts_start && saved_end <= r_ts_end ) {
				r_ts_end = saved_end;
			}
		}

		//read DB
		mMyDailyRecordsDBHelper = new MyDailyRecordsDBHelper(context);

		str = mLocalUserDataService.readStringKeyFromSavedContext("BGDisplayTableFragment_mPositionInListView");
		if( str != null && !str.isEmpty() ) {
			// Integer.valueOf throws NumberFormatException if the saved string is not an integer.
			mPositionInListView = Integer.valueOf(str);
		}
		else {
			mPositionInListView = 0;
		}

		str = mLocalUserDataService.readStringKeyFromSavedContext("BGDisplayTableFragment_mTopOffset");
		if( str != null && !str.isEmpty() ) {
			mTopOffset = Integer.valueOf(str);
		}
		else {
			mTopOffset = 0;
		}

		// The views used here come from setContents, so that must have run before onStart.
		refreshDisplay();
		refreshData();
		refreshTable();
	}
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saved with the same pattern that onStart parses; changing one side alone makes the saved
		// range unreadable.
		mLocalUserDataService.updateStringKeyToSavedContext("BGDisplayTableFragment_date_from", MyTimeUtility.timestampToString(r_ts_start, "yyyy-MM-dd HH:mm:ss"));
		mLocalUserDataService.updateStringKeyToSavedContext("BGDisplayTableFragment_date_to", MyTimeUtility.timestampToString(r_ts_end, "yyyy-MM-dd HH:mm:ss"));
		mLocalUserDataService.updateStringKeyToSavedContext("BGDisplayTableFragment_mPositionInListView", String.valueOf(mPositionInListView));
		mLocalUserDataService.updateStringKeyToSavedContext("BGDisplayTableFragment_mTopOffset", String.valueOf(mTopOffset));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The date range keys are kept, so a new fragment reopens on the same range but scrolled
		// to the top.
		mLocalUserDataService.removeStringKeyFromSavedContext("BGDisplayTableFragment_mPositionInListView");
		mLocalUserDataService.removeStringKeyFromSavedContext("BGDisplayTableFragment_mTopOffset");
	}


	@Override
	public void setContents() {
		super.setContents();

		// The views are looked up in the activity's layout rather than in this fragment's view.
		ll_filter=(LinearLayout)getActivity().findViewById(R.id.ll_filter);
		tv_date_from=(TextView)getActivity().findViewById(R.id.tv_date_from);
		tv_date_to=(TextView)getActivity().findViewById(R.id.tv_date_to);
		lv_bg_table=(ListView)getActivity().findViewById(R.id.lv_bg_table);
	}

	@Override
	public void setListeners() {
		super.setListeners();

		ll_filter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClick_DisplayTable_Filter(v);
			}
		});
		// A tap only changes the selection; notifyDataSetInvalidated makes the list redraw its
		// rows.
		lv_bg_table.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				mAdaptor.setSelectedItem(arg2);
				mAdaptor.notifyDataSetInvalidated();
			}
		});
		lv_bg_table.setOnItemLongClickListener( new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The selection is updated before the records screen opens, and the list redraws
				// only if it actually changed.
				if( mAdaptor.getSelectedItem() != arg2 ) {
					mAdaptor.setSelectedItem(arg2);
					mAdaptor.notifyDataSetInvalidated();
				}

				Intent intent=new Intent(context, DisplayRecordsActivity.class);
				Bundle bundle = new Bundle();
				// Type 1 is the same record type that every readMyDailyRecords call in this class
				// uses.
				bundle.putInt("record_type", 1); //record_type: 1--bg
				bundle.putInt("yyyy", yyyy);
				bundle.putInt("mm", mm);
				// Row positions start at 0 and getData1 starts days at 1, so row 0 is day 1.
				bundle.putInt("dd", arg2+1);
				intent.putExtras(bundle);

				startActivity(intent);

				return true;
			}
		});
		lv_bg_table.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view,int scrollState) {
				// Position is stored only when scrolling stops. If child 0's top is at -40 with
				// padding 0, mTopOffset becomes -40, and setSelectionFromTop later shows that row
				// 40 pixels above the top.
				if( scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					mPositionInListView = lv_bg_table.getFirstVisiblePosition();
					View v =  lv_bg_table.getChildAt(0);
					mTopOffset = (v == null) ? 0 : (v.getTop() - lv_bg_table.getPaddingTop());
				}
			}
			@Override
			public void onScroll(AbsListView view,
								 int firstVisibleItem,
								 int visibleItemCount,
								 int totalItemCount) {
			}
		});
	}

	public void refreshTable() {
		Log.d(TAG_BGDisplay_TableFragment,"----refreshTable");

		// mRecords must be set before the adapter is attached, because getCount and getView read
		// it directly.
		if( mMyDailyRecordsDB != null && r_ts_start != 0 && r_ts_end != 0 ) {
			mRecords = getData1();

			//Set Adatper
			mAdaptor = new MyBGRecordsAdapter(context);
			lv_bg_table.setAdapter(mAdaptor);

			// Scroll is restored only when the saved position or offset is nonzero.
			if( mTopOffset !=0 || mPositionInListView != 0 ) {
				lv_bg_table.setSelectionFromTop(mPositionInListView, mTopOffset);
			}
		}
	}

	/**
	 * Builds one row per day of the selected month, so it makes seven database reads per day, for
	 * example 210 in a 30-day month. Each read uses the same day window and a slot index from 0 to
	 * 6 as its last argument.
	 */
	private List<HashMap<String, Object>> getData1() {
		List<HashMap<String, Object>> data = new ArrayList<>();

		//get days of month
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, yyyy);
		calendar.set(Calendar.MONTH, mm-1);
		calendar.set(Calendar.DATE, 1);//set date to the first day of this month
		int days=calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		for( int i=1 ; i<=days ; i++ ) {
			HashMap<String, Object> map= new HashMap<String, Object>();
			map.put("tv_bg_table_date",String.valueOf(i));

			// The window runs from 00:00:00 of day i to one second after 23:59:59 of day i, so it
			// spans local midnight to midnight even on a day whose clock shifts.
			long r_ts_day_start = MyTimeUtility.getTimestamp(yyyy, mm, i, 0,0,0);
			long r_ts_day_end = MyTimeUtility.getTimestamp(yyyy, mm, i, 23,59,59) + 1000L;
			MyDailyRecordsDB[] r_mydailyrecords = mMyDailyRecordsDBHelper.readMyDailyRecords(mLocalUserDataService.mCurrentUser.getUserid(), 1, r_ts_day_start, r_ts_day_end, 0);
			MyBGRecord tmp_bgrecord = MyBGRecord.calculateBGAverage(r_mydailyrecords);
			map.put("tv_bgvalue1", tmp_bgrecord.bloodglucose);
			r_mydailyrecords = mMyDailyRecordsDBHelper.readMyDailyRecords(mLocalUserDataService.mCurrentUser.getUserid(), 1, r_ts_day_start, r_ts_day_end, 1);
			tmp_bgrecord = MyBGRecord.calculateBGAverage(r_mydailyrecords);
			map.put("tv_bgvalue2",tmp_bgrecord.bloodglucose);
			r_mydailyrecords = mMyDailyRecordsDBHelper.readMyDailyRecords(mLocalUserDataService.mCurrentUser.getUserid(), 1, r_ts_day_start, r_ts_day_end, 2);
			tmp_bgrecord = MyBGRecord.calculateBGAverage(r_mydailyrecords);
			map.put("tv_bgvalue3",tmp_bgrecord.bloodglucose);
			r_mydailyrecords = mMyDailyRecordsDBHelper.readMyDailyRecords(mLocalUserDataService.mCurrentUser.getUserid(), 1, r_ts_day_start, r_ts_day_end, 3);
			tmp_bgrecord = MyBGRecord.calculateBGAverage(r_mydailyrecords);
			map.put("tv_bgvalue4",tmp_bgrecord.bloodglucose);
			r_mydailyrecords = mMyDailyRecordsDBHelper.readMyDailyRecords(mLocalUserDataService.mCurrentUser.getUserid(), 1, r_ts_day_start, r_ts_day_end, 4);
			tmp_bgrecord = MyBGRecord.calculateBGAverage(r_mydailyrecords);
			map.put("tv_bgvalue5",tmp_bgrecord.bloodglucose);
			r_mydailyrecords = mMyDailyRecordsDBHelper.readMyDailyRecords(mLocalUserDataService.mCurrentUser.getUserid(), 1, r_ts_day_start, r_ts_day_end, 5);
			tmp_bgrecord = MyBGRecord.calculateBGAverage(r_mydailyrecords);
			map.put("tv_bgvalue6",tmp_bgrecord.bloodglucose);
			r_mydailyrecords = mMyDailyRecordsDBHelper.readMyDailyRecords(mLocalUserDataService.mCurrentUser.getUserid(), 1, r_ts_day_start, r_ts_day_end, 6);
			tmp_bgrecord = MyBGRecord.calculateBGAverage(r_mydailyrecords);
			map.put("tv_bgvalue7",tmp_bgrecord.bloodglucose);
			data.add(map);
		}

		return data;
	}

	public void refreshCell(TextView tv_cell, float bgvalue) {
		// A value of zero or less is treated as having no reading, so the cell is left blank and
		// white.
		if( bgvalue <= 0 ) {
			tv_cell.setBackgroundColor(getResources().getColor(R.color.white));
			tv_cell.setText("");
		}
		else {
			// The background and text colors are both chosen from the value by MyBGRecord.
			tv_cell.setBackgroundColor(context.getResources().getColor(MyBGRecord.getBGBackgroundColor(bgvalue)));
			tv_cell.setTextColor(context.getResources().getColor(MyBGRecord.getBGTextColor(bgvalue)));
			tv_cell.setTextSize(16);
			tv_cell.setText(String.valueOf(bgvalue));
		}
	}

	public void showRecordsDialog(final int year, final int mm, final int dd, final int timeperiod) {
		// The trailing 1 is the same record type that the table queries use.
		MyRecordSimpleDialog mMyRecordSimpleDialog = new MyRecordSimpleDialog(context, year, mm, dd, timeperiod,1);
		mMyRecordSimpleDialog.show();
	}

	public void onClick_DisplayTable_Filter(View view) {
		// The picker opens on day 1 of the current month; only the year and month chosen are used.
		DatePickerDialog datePickerDialog = new DatePickerDialog(
				context,
				new MyStartDatePickerDialog(),
				yyyy, mm-1, 1);
		datePickerDialog.show();
	}
	public class MyStartDatePickerDialog implements DatePickerDialog.OnDateSetListener {
		@Override
		public void onDateSet(DatePicker view,int year, int monthOfYear, int dayOfMonth) {
			// DatePicker months are 0-based, so month index 0 becomes mm 1.
			yyyy = year;
			mm = monthOfYear+1;

			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.YEAR, yyyy);
			calendar.set(Calendar.MONTH, mm-1);
			calendar.set(Calendar.DATE, 1);//set date to the first day of this month
			int days=calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
			// This always resets to the whole chosen month and drops any narrower range restored
			// in onStart.
			r_ts_end = MyTimeUtility.getTimestamp(yyyy, mm, days, 23,59,59);
			r_ts_start = MyTimeUtility.getTimestamp(yyyy, mm, 1, 0,0,0);

			refreshDisplay();
			refreshData();
			refreshTable();
		}
	};

	public void refreshDisplay() {
		// Colors and the filter selector come from the current theme each time this is called, so
		// a later refresh picks up theme changes.
		ll_filter.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));
		tv_date_from.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
		tv_date_from.setText(MyTimeUtility.timestampToString(r_ts_start));
		tv_date_to.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
		tv_date_to.setText(MyTimeUtility.timestampToString(r_ts_end));
	}

	public void refreshData() {
		// This reads the whole range with a four-argument query, unlike the per-slot queries in
		// getData1.
		mMyDailyRecordsDB = mMyDailyRecordsDBHelper.readMyDailyRecords(mLocalUserDataService.mCurrentUser.getUserid(), 1, r_ts_start, r_ts_end);
	}


	/**
	 * Row adapter over the outer mRecords list; it is rebuilt on every refreshTable call, so the
	 * selection starts again at -1.
	 */
	private class MyBGRecordsAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;
		private Context context = null;
		/**
		 * -1 means no row is selected; row clicks set it to the tapped position.
		 */
		private int selectedItem = -1;
		private MyBGRecordsAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
			this.context = context;
		}
		public void setSelectedItem(int pos) {
			this.selectedItem = pos;
		}
		public int getSelectedItem() {
			return this.selectedItem;
		}

		@Override
		public int getCount() {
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			final int r_position = position;

			// Row views are inflated only when the list has none to reuse, and the holder stored
			// in the tag saves repeated view lookups.
			if (convertView == null) {
				holder=new ViewHolder();

				convertView = View.inflate(context.getApplicationContext(), R.layout.bg_displaytable_row, null);
				holder.tv_bg_table_date = (TextView)convertView.findViewById(R.id.tv_bg_table_date);
				holder.tv_bgvalue1 = (TextView)convertView.findViewById(R.id.tv_bgvalue1);
				holder.tv_bgvalue2 = (TextView)convertView.findViewById(R.id.tv_bgvalue2);
				holder.tv_bgvalue3 = (TextView)convertView.findViewById(R.id.tv_bgvalue3);
				holder.tv_bgvalue4 = (TextView)convertView.findViewById(R.id.tv_bgvalue4);
				holder.tv_bgvalue5 = (TextView)convertView.findViewById(R.id.tv_bgvalue5);
				holder.tv_bgvalue6 = (TextView)convertView.findViewById(R.id.tv_bgvalue6);
				holder.tv_bgvalue7 = (TextView)convertView.findViewById(R.id.tv_bgvalue7);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder)convertView.getTag();
			}

			holder.tv_bg_table_date.setBackgroundColor(getResources().getColor(R.color.lightgrey));
			holder.tv_bg_table_date.setText((String)mRecords.get(position).get("tv_bg_table_date"));
			// The cast expects each stored value to unbox as a float; refreshCell then draws it.
			float tmp_bgvalue = (float)mRecords.get(position).get("tv_bgvalue1");
			refreshCell(holder.tv_bgvalue1, tmp_bgvalue);
			tmp_bgvalue = (float)mRecords.get(position).get("tv_bgvalue2");
			refreshCell(holder.tv_bgvalue2, tmp_bgvalue);
			tmp_bgvalue = (float)mRecords.get(position).get("tv_bgvalue3");
			refreshCell(holder.tv_bgvalue3, tmp_bgvalue);
			tmp_bgvalue = (float)mRecords.get(position).get("tv_bgvalue4");
			refreshCell(holder.tv_bgvalue4, tmp_bgvalue);
			tmp_bgvalue = (float)mRecords.get(position).get("tv_bgvalue5");
			refreshCell(holder.tv_bgvalue5, tmp_bgvalue);
			tmp_bgvalue = (float)mRecords.get(position).get("tv_bgvalue6");
			refreshCell(holder.tv_bgvalue6, tmp_bgvalue);
			tmp_bgvalue = (float)mRecords.get(position).get("tv_bgvalue7");
			refreshCell(holder.tv_bgvalue7, tmp_bgvalue);

			//Set Listeners
			holder.tv_bgvalue1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showRecordsDialog(yyyy, mm, r_position+1, 0);
				}
			});
			holder.tv_bgvalue2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showRecordsDialog(yyyy, mm, r_position+1, 1);
				}
			});
			holder.tv_bgvalue3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showRecordsDialog(yyyy, mm, r_position+1, 2);
				}
			});
			holder.tv_bgvalue4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showRecordsDialog(yyyy, mm, r_position+1, 3);
				}
			});
			holder.tv_bgvalue5.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showRecordsDialog(yyyy, mm, r_position+1, 4);
				}
			});
			holder.tv_bgvalue6.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showRecordsDialog(yyyy, mm, r_position+1, 5);
				}
			});
			holder.tv_bgvalue7.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showRecordsDialog(yyyy, mm, r_position+1, 6);
				}
			});

			return convertView;
		}

	}

	/**
	 * Holds a row's eight cell views and is kept in the row view's tag.
	 */
	public final class ViewHolder {
		public TextView tv_bg_table_date;
		public TextView tv_bgvalue1;
		public TextView tv_bgvalue2;
		public TextView tv_bgvalue3;
		public TextView tv_bgvalue4;
		public TextView tv_bgvalue5;
		public TextView tv_bgvalue6;
		public TextView tv_bgvalue7;
	}

}
