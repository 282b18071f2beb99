/*
 * Shows a table of PSA records read from the daily-records database for a time window, and lets
 * the user change that window, open a record or delete one. onStart works out the window (a given
 * or current date, or the window saved by onPause), opens the database helper, then runs
 * refreshDisplay, refreshData and refreshTable in that order. The window fields r_ts_start and
 * r_ts_end are shared by the header, the query, the filter dialog and the saved state. mRecords
 * holds the rows built from the query result; the inner adapter reads that list directly, and the
 * click handlers take row values from it. The filter dialog's buttons and confirm action reset the
 * window and re-run the same three refresh steps.
 */
package com.zalrelix.function.psa;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrelix.R;
import com.zalrelix.common.baseclass.WeCareBaseFragment;
import com.zalrelix.common.baseclass.WeCareDisplayRecordResultActivity;
import com.zalrelix.common.dataclass.MyPSARecord;
import com.zalrelix.common.db.MyDailyRecordsDB;
import com.zalrelix.common.db.MyDailyRecordsDBHelper;
import com.zalrelix.common.dialog.MyAlertDialog;
import com.zalrelix.common.dialog.MyMessageDialog;
import com.zalrelix.common.util.MyTimeUtility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class PSADisplayTableFragment extends WeCareBaseFragment {

	private static String TAG_PSADisplayTableFragment = "PSADisplayTableFragment";

	private LinearLayout ll_filter;
	private TextView tv_date_from, tv_date_to;

	// For Table
	private ListView lv_psa_table;
	/**
	 * Row maps built by getData1, one per record, keyed "_id", "tv_date", "tv_time",
	 * "tv_timeperiod", "type", "tv_data" and "tv_result"; the adapter and the click handlers read
	 * this list by position.
	 */
	private List<HashMap<String, Object>> mRecords;
	private MyRecordsAdapter mAdaptor;

	/**
	 * Window bounds in milliseconds, both inclusive; the end is kept at the last millisecond of
	 * its day, and a zero bound makes refreshTable return without rebuilding.
	 */
	public long r_ts_start = 0;
	public long r_ts_end = 0;

	private MyDailyRecordsDBHelper mMyDailyRecordsDBHelper;
	/**
	 * Result of the last refreshData query; refreshTable treats null and an empty array alike and
	 * shows an empty table.
	 */
	public MyDailyRecordsDB[] mMyDailyRecordsDB = null;

	/**
	 * The date filter dialog; onDateTimeFilter dismisses any earlier one before building a new
	 * one, and onDestroy dismisses the current one.
	 */
	private AlertDialog mAlertDialog;

	/**
	 * Date with a 1-based month; a year of 0 means no date came from the intent, so onStart falls
	 * back to today.
	 */
	protected int yyyy;
	protected int mm;
	protected int dd;

	public static final PSADisplayTableFragment newInstance(Bundle args) {
		Log.d(TAG_PSADisplayTableFragment, "----newInstance");
		PSADisplayTableFragment fragment = new PSADisplayTableFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflating with a null root returns the layout without layout params taken from the
		// container.
		View view = inflater.inflate(R.layout.psa_displaytable_frame, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG_PSADisplayTableFragment, "----onActivityCreated");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only logs, so the result of the viewer started with request code 1702 is not used.
		Log.d(TAG_PSADisplayTableFragment, "----onActivityResult");
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d(TAG_PSADisplayTableFragment, "----onStart");

		// 1. get the Date from the Activity's Intent
		// ------------------------------
		Intent i = getActivity().getIntent();
		Bundle b = i.getExtras();

		if (b != null) {
			// Missing keys yield 0; if there are no extras the fields keep what an earlier onStart
			// or a filter button stored, so only a year of 0 switches to today.
			yyyy = b.getInt("yyyy", 0);
			mm = b.getInt("mm", 0);
			dd = b.getInt("dd", 0);
		}

		// get today or (yyyy,mm,dd)
		if (yyyy == 0) {
			Calendar calendar = Calendar.getInstance();
			yyyy = calendar.get(Calendar.YEAR);
			mm = calendar.get(Calendar.MONTH) + 1;
			dd = calendar.get(Calendar.DATE);
		}

		// Noon of the day plus 12 hours gives the following midnight; subtracting 604,800,000 ms
		// (7 days) and then 1 ms from the end makes the window cover day D and the six days before
		// it, ending at D's last millisecond.
		r_ts_end = MyTimeUtility.getTimestamp(yyyy, mm, dd, 12, 0, 0) + 12 * 60 * 60 * 1000;
		r_ts_start = r_ts_end - 7 * 24 * 60 * 60 * 1000;
		r_ts_end = r_ts_end - 1;

		// get last Values
		String s = mLocalUserDataService.readStringKeyFromSavedContext("PSADisplayTableFragment_date_from");
		// A non-empty window saved by onPause overrides the computed one, so the last chosen
		// filter comes back when the screen restarts.
		if (!s.isEmpty()) {
			r_ts_start = MyTimeUtility.stringToTimestamp(s, "yyyy-MM-dd HH:mm:ss");
		}
		s = mLocalUserDataService.readStringKeyFromSavedContext("PSADisplayTableFragment_date_to");
		if (!s.isEmpty()) {
			r_ts_end = MyTimeUtility.stringToTimestamp(s, "yyyy-MM-dd HH:mm:ss");
		}

		// 2. MyDailyRecords DB is opened for reading recorded data
		// --------------------------------------------------------
		mMyDailyRecordsDBHelper = new MyDailyRecordsDBHelper(context);

		// 3. read records and display Table
		// ---------------------------------
		refreshDisplay();
		// refreshData must run before refreshTable, which builds rows from the array this call
		// fills; refreshDisplay only needs the window and the views from setContents.
		refreshData();
		refreshTable();
	}

	@Override
	public void onPause() {
		super.onPause();
		String s;

		// Saved in the same pattern onStart parses; the pattern has no milliseconds, so an end of
		// 23:59:59.999 comes back as 23:59:59.000.
		s = MyTimeUtility.timestampToString(r_ts_start, "yyyy-MM-dd HH:mm:ss");
		mLocalUserDataService.updateStringKeyToSavedContext("PSADisplayTableFragment_date_from", s);

		s = MyTimeUtility.timestampToString(r_ts_end, "yyyy-MM-dd HH:mm:ss");
		mLocalUserDataService.updateStringKeyToSavedContext("PSADisplayTableFragment_date_to", s);
	}

	@Override
	public void onDestroy() {
		// Dismissing here stops the filter dialog from outliving the fragment.
		if (mAlertDialog != null) {
			mAlertDialog.dismiss();
			mAlertDialog = null;
		}
		super.onDestroy();
	}

	@Override
	public void setContents() {
		// Views are looked up through the activity, not the fragment's own view, so these ids must
		// resolve in the activity's hierarchy before refreshDisplay or setListeners runs.
		ll_filter = (LinearLayout) getActivity().findViewById(R.id.ll_filter);
		tv_date_from = (TextView) getActivity().findViewById(R.id.tv_date_from);
		tv_date_to = (TextView) getActivity().findViewById(R.id.tv_date_to);
		lv_psa_table = (ListView) getActivity().findViewById(R.id.lv_psa_table);
	}

	@Override
	public void setListeners() {
		// The Listener for DateFilter
		ll_filter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onDateTimeFilter(v);
			}
		});

		// ======================
		// Table Item Listener
		// ---------------------
		// Short Click = Select this item and start the record result viewer (image_id, record values)
		// ======================
		lv_psa_table.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Set Background on this item
				mAdaptor.setSelectedItem(position);

				// Passes the row's stored values and a reference image to the result viewer; "_id"
				// and "type" go through toString and back to int, so this works for any numeric
				// type the record getters return.
				Bundle mBundle = new Bundle();
				mBundle.putInt("image_id", R.drawable.wecare_reference_psa);

				mBundle.putInt("_id", Integer.valueOf(mRecords.get(position).get("_id").toString()).intValue());
				mBundle.putString("tv_date", mRecords.get(position).get("tv_date").toString());
				mBundle.putString("tv_time", mRecords.get(position).get("tv_time").toString());
				mBundle.putString("tv_timeperiod", mRecords.get(position).get("tv_timeperiod").toString());
				mBundle.putInt("type", Integer.valueOf(mRecords.get(position).get("type").toString()).intValue());
				mBundle.putString("tv_data", mRecords.get(position).get("tv_data").toString());
				Intent intent = new Intent();
				intent.putExtras(mBundle);

				intent.setClass(context, WeCareDisplayRecordResultActivity.class);
				// Request code 1702; onActivityResult ignores the reply.
				startActivityForResult(intent, 1702);
			}
		});

		// Long Click = Delete One Record
		lv_psa_table.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

				// Set Background on this item
				if (mAdaptor.getSelectedItem() != position) {
					mAdaptor.setSelectedItem(position);
					mAdaptor.notifyDataSetInvalidated();
				}

				// 1. Ask Confirmation
				// -------------------
				MyPSARecord r_psarecord = new MyPSARecord();
				// A timestamp of 0 with the row's JSON from "tv_result" is enough to get
				// psa_result_string and note for the prompt.
				r_psarecord.setMyRecord(0, mRecords.get(position).get("tv_result").toString());

				String str_prompt = (String) mRecords.get(position).get("tv_date") + " " + " "
						+ (String) mRecords.get(position).get("tv_time") + "\n" + getResources().getString(R.string.info_psa_record)
						+ ": " + r_psarecord.psa_result_string + "\n" + getResources().getString(R.string.info_note) + ": "
						+ r_psarecord.note;

				MyAlertDialog mMyMessageDialog = new MyAlertDialog(context, R.style.style_dialog,
						R.string.str_dlg_title_delete_record, str_prompt, new MyAlertDialog.MyAlertDialogListener() {
							public void onClose(int result) {
								switch (result) {
								case AlertDialog.BUTTON_POSITIVE:
									// Delete database Record
									int r_id = (int) mRecords.get(mAdaptor.getSelectedItem()).get("_id");
									// The row leaves the list and the view before the database
									// delete, so a failed delete still hides the row until the
									// next refresh.
									mRecords.remove(mAdaptor.getSelectedItem());
									mAdaptor.notifyDataSetInvalidated();
									lv_psa_table.invalidate();
									mMyDailyRecordsDBHelper.deleteMyDailyRecord(r_id);
									break;
								}
							}
						});
				mMyMessageDialog.show();

				// Returning true consumes the long press, so the item click that opens the viewer
				// does not also fire.
				return true;
			}
		});
	}

	/**
	 * Rebuilds the table from mMyDailyRecordsDB; call refreshData first so the array matches the
	 * current window.
	 */
	public void refreshTable() {
		Log.d(TAG_PSADisplayTableFragment, "----displayChart");

		// An empty result replaces mRecords and the adapter with an empty table before returning.
		if (mMyDailyRecordsDB == null) {
			clearTable();
			return;
		}
		if (mMyDailyRecordsDB.length == 0) {
			clearTable();
			return;
		}

		// With an unset window the old list and adapter stay in place.
		if ((r_ts_start == 0) || (r_ts_end == 0)) {
			return;
		}

		mRecords = getData1();
		// A new adapter each time also resets the selection to -1.
		mAdaptor = new MyRecordsAdapter(context);
		lv_psa_table.setAdapter(mAdaptor);
	}

	private void clearTable() {
		mRecords = new ArrayList<HashMap<String, Object>>();
		mAdaptor = new MyRecordsAdapter(context);
		lv_psa_table.setAdapter(mAdaptor);
	}

	/**
	 * Keeps the database order; "tv_result" stores the record re-serialised by MyPSARecord, which
	 * the adapter and dialogs parse again with a timestamp of 0.
	 */
	private List<HashMap<String, Object>> getData1() {
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < mMyDailyRecordsDB.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("_id", mMyDailyRecordsDB[i].get_id());
			map.put("tv_date", mMyDailyRecordsDB[i].getDate());
			map.put("tv_time", mMyDailyRecordsDB[i].getTime());
			map.put("tv_timeperiod", MyTimeUtility.timeperiod2String(context, mMyDailyRecordsDB[i].getTimePeriod()));
			map.put("type", mMyDailyRecordsDB[i].getType());
			map.put("tv_data", mMyDailyRecordsDB[i].getData());

			MyPSARecord r_psarecord = new MyPSARecord();
			r_psarecord.setMyRecord(mMyDailyRecordsDB[i].getTs(), mMyDailyRecordsDB[i].getData());
			map.put("tv_result", r_psarecord.getJsonString());

			list.add(map);
		}
		return list;
	}

	// create a Table
	private class MyRecordsAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;
		/**
		 * -1 means no row is selected.
		 */
		private int selectedItem = -1;
		private Context context;

		private MyRecordsAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			this.context = context;
		}

		// Set SelectItem Position
		public void setSelectedItem(int selectedItem) {
			this.selectedItem = selectedItem;
		}

		public int getSelectedItem() {
			return selectedItem;
		}

		@Override
		public int getCount() {
			// 返回记录的数量
			return mRecords.size();
		}

		@Override
		public Object getItem(int position) {
			return mRecords.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions double as ids, so ids shift when a row is deleted.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			final int r_position = position;
			if (convertView == null) {
				holder = new ViewHolder();
				// Rows are inflated with the application context rather than the adapter's own
				// context.
				convertView = View.inflate(context.getApplicationContext(), R.layout.psa_displaytable_row, null);
				holder.ll_1 = (LinearLayout) convertView.findViewById(R.id.ll_1);
				holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.tv_11 = (TextView) convertView.findViewById(R.id.tv_11);
				holder.tv_12 = (TextView) convertView.findViewById(R.id.tv_12);
				holder.ll_note = (LinearLayout) convertView.findViewById(R.id.ll_note);
				holder.iv_note = (ImageView) convertView.findViewById(R.id.iv_note);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The note listener is set again on every bind so it captures this position rather
			// than the one a recycled view last showed.
			holder.ll_note.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MyPSARecord r_psarecord = new MyPSARecord();
					r_psarecord.setMyRecord(0, mRecords.get(r_position).get("tv_result").toString());

					MyMessageDialog mMyMessageDialog = new MyMessageDialog(context, R.style.style_dialog, R.string.info_note,
							r_psarecord.note);
					mMyMessageDialog.show();
				}
			});

			// set selector (按下显示样式)
			holder.ll_1.setBackground(
					getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mDataAreaTextSelectorRound));

			// DB 解析字串
			MyPSARecord r_psarecord = new MyPSARecord();
			// Parses the row's JSON once to get both the result text and its colour.
			r_psarecord.setMyRecord(0, mRecords.get(position).get("tv_result").toString());

			// set TextColor
			holder.tv_date.setTextColor(
					context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mDataAreaTextColorNormal));
			holder.tv_time.setTextColor(
					context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mDataAreaTextColorNormal));
			holder.tv_11.setTextColor(
					context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mDataAreaTextColorNormal));
			// The result column takes its colour from the parsed record, while the other columns
			// use the theme's normal colour.
			holder.tv_12.setTextColor(context.getResources().getColor(r_psarecord.color));

			// SET Current Row Values
			holder.tv_date.setText((String) mRecords.get(position).get("tv_date"));
			holder.tv_time.setText((String) mRecords.get(position).get("tv_time"));
			holder.tv_12.setText(r_psarecord.psa_result_string);

			return convertView;
		}
	}

	// 每个item中内容(Object)
	public final class ViewHolder {
		public LinearLayout ll_1;
		public TextView tv_date;
		public TextView tv_time;
		public TextView tv_11;
		public TextView tv_12;
		public LinearLayout ll_note;
		public ImageView iv_note;
	}

	// ===============
	// Date filter dialog
	// ---------------
	// Today, 7 days, 1 Month, or a chosen start and end date
	// ===============
	public void onDateTimeFilter(View view) {

		// Only one filter dialog exists at a time, since the handlers below all dismiss
		// mAlertDialog.
		if (mAlertDialog != null) {
			mAlertDialog.dismiss();
			mAlertDialog = null;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View v = inflater.inflate(R.layout.dialog_timefilter, null);

		LinearLayout ll_filter_today = (LinearLayout) v.findViewById(R.id.ll_filter_today);
		LinearLayout ll_filter_7day = (LinearLayout) v.findViewById(R.id.ll_filter_7day);
		LinearLayout ll_filter_30day = (LinearLayout) v.findViewById(R.id.ll_filter_30day);
		LinearLayout ll_date_start = (LinearLayout) v.findViewById(R.id.ll_date_start);
		LinearLayout ll_date_end = (LinearLayout) v.findViewById(R.id.ll_date_end);
		final TextView tv_date_start = (TextView) v.findViewById(R.id.tv_date_start);
		final TextView tv_date_end = (TextView) v.findViewById(R.id.tv_date_end);

		// selector
		ll_filter_today.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));
		ll_filter_7day.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));
		ll_filter_30day.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));
		ll_date_start.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));
		ll_date_end.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));

		// get and show start date,end date
		String str_date_end = MyTimeUtility.timestampToString(r_ts_end);
		tv_date_end.setText(str_date_end);
		String str_date_start = MyTimeUtility.timestampToString(r_ts_start);
		tv_date_start.setText(str_date_start);

		builder.setTitle(R.string.info_txt_timeperiod);
		builder.setView(v);
		builder.setPositiveButton(R.string.info_confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				// mAlertDialog is already assigned by builder.show() below before any button can
				// be pressed.
				mAlertDialog.dismiss();

				// ===========================================
				// Get Input date_start and date_end
				// and set r_ts_start and r_ts_end
				// -------------------------------------------
				String tmp_str_start = tv_date_start.getText().toString();
				String tmp_str_end = tv_date_end.getText().toString();
				// The end is set to 23:59:59 and then moved to the last millisecond of that second.
				r_ts_end = MyTimeUtility.stringToTimestamp(tmp_str_end + " 23:59:59", "yyyy-MM-dd HH:mm:ss");
				// Start is midnight at the beginning of the chosen start day.
				r_ts_start = MyTimeUtility.stringToTimestamp(tmp_str_start + " 00:00:00", "yyyy-MM-dd HH:mm:ss");
				r_ts_end = r_ts_end + 1000 - 1;
				// =============================================================

				refreshDisplay();
				refreshData();
				refreshTable();
			}
		});

		// Today
		ll_filter_today.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Overwrites the stored date with today, so a later onStart without extras keeps
				// today.
				Calendar c = Calendar.getInstance();
				yyyy = c.get(Calendar.YEAR);
				mm = c.get(Calendar.MONTH) + 1;
				dd = c.get(Calendar.DATE);

				r_ts_end = MyTimeUtility.getTimestamp(yyyy, mm, dd, 12, 0, 0) + 12 * 60 * 60 * 1000;
				// Subtracting 86,400,000 ms (one day) from the next midnight gives today's
				// midnight, so the window is today only.
				r_ts_start = r_ts_end - 24 * 60 * 60 * 1000;
				r_ts_end = r_ts_end - 1;

				mAlertDialog.dismiss();
				refreshDisplay();
				refreshData();
				refreshTable();
			}
		});

		// 7 days
		ll_filter_7day.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				yyyy = c.get(Calendar.YEAR);
				mm = c.get(Calendar.MONTH) + 1;
				dd = c.get(Calendar.DATE);

				r_ts_end = MyTimeUtility.getTimestamp(yyyy, mm, dd, 12, 0, 0) + 12 * 60 * 60 * 1000;
				// Same arithmetic as onStart: today plus the six days before it.
				r_ts_start = r_ts_end - 7 * 24 * 60 * 60 * 1000;
				r_ts_end = r_ts_end - 1;

				mAlertDialog.dismiss();
				refreshDisplay();
				refreshData();
				refreshTable();
			}
		});

		// 1 month
		ll_filter_30day.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				yyyy = c.get(Calendar.YEAR);
				mm = c.get(Calendar.MONTH) + 1;
				dd = c.get(Calendar.DATE);

				r_ts_end = MyTimeUtility.getTimestamp(yyyy, mm, dd, 12, 0, 0) + 12 * 60 * 60 * 1000;
				// 30 days is 2,592,000,000 ms, beyond int range, so the long literal keeps the
				// product from wrapping.
				r_ts_start = r_ts_end - 30L * 24 * 60 * 60 * 1000;
				r_ts_end = r_ts_end - 1;

				mAlertDialog.dismiss();
				refreshDisplay();
				refreshData();
				refreshTable();
			}
		});

		// Start date
		ll_date_start.setOnClickListener(new View.OnClickListener() {

			public void onClick(final View v) {
				DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {

					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// The listener gives a 0-based month, hence + 1; parts are not
						// zero-padded.
						String str_date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
						tv_date_start.setText(str_date);
					}
				};

				// The start picker opens at the current window start.
				Date r_date_start = new Date(r_ts_start);

				Calendar cal2 = Calendar.getInstance();
				cal2.setTime(r_date_start);

				int yy_start = cal2.get(Calendar.YEAR);
				// The +1 here and the -1 below cancel, since DatePickerDialog also takes a 0-based
				// month.
				int mm_start = cal2.get(Calendar.MONTH) + 1;
				int dd_start = cal2.get(Calendar.DATE);

				DatePickerDialog datePickerDialog = new DatePickerDialog(context, onDateSetListener, yy_start, mm_start - 1,
						dd_start);

				datePickerDialog.show();
			}
		});

		// Last End
		ll_date_end.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						String str_date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
						tv_date_end.setText(str_date);
					}
				};

				// The end picker opens at today, not at the current window end.
				Calendar cal = Calendar.getInstance();

				int yy_end = cal.get(Calendar.YEAR);
				int mm_end = cal.get(Calendar.MONTH) + 1;
				int dd_end = cal.get(Calendar.DATE);

				DatePickerDialog datePickerDialog = new DatePickerDialog(context, onDateSetListener, yy_end, mm_end - 1,
						dd_end);
				datePickerDialog.show();
			}
		});

		// show
		mAlertDialog = builder.show();
		mAlertDialog.setCanceledOnTouchOutside(true);

		// show a semi-transparent background
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		WindowManager.LayoutParams params = mAlertDialog.getWindow().getAttributes();
		params.alpha = 1.0f;
		// Assigning flags replaces all window flags with dim-behind only; dimAmount 0.25 sets how
		// dark the background gets.
		params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		params.dimAmount = 0.25f;
		mAlertDialog.getWindow().setAttributes(params);
	}

	/**
	 * Fetches the current user's records passed with the fixed code 15 for the window; the result
	 * feeds refreshTable.
	 */
	public void refreshData() {
		mMyDailyRecordsDB = mMyDailyRecordsDBHelper.readMyDailyRecords(mLocalUserDataService.mCurrentUser.getUserid(),
				15, r_ts_start, r_ts_end);
	}

	/**
	 * Shows both window ends in the header and restyles the filter bar from the theme.
	 */
	public void refreshDisplay() {
		ll_filter.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));

		tv_date_from.setTextColor(getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
		tv_date_from.setText(MyTimeUtility.timestampToString(r_ts_start));

		tv_date_to.setTextColor(getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
		tv_date_to.setText(MyTimeUtility.timestampToString(r_ts_end));
	}

}
