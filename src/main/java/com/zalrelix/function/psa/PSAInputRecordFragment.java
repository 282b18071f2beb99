/*
 * Lets the user enter a PSA result for a chosen date, time and time period, and lists the PSA
 * records already stored for that day, deleting a record on long-press. onCreate fills the
 * inherited yyyy, mm, dd, hh, minute and timeperiod fields from saved state or the launching
 * intent's extras, falling back to the current clock. The picker and list dialogs change those
 * fields or mPSARecord and then call refreshDisplay. The day's rows come from getData through
 * refreshDailyRecords into mData, which the adapter reads directly. setMyDailyRecordsDB fills the
 * record for saving, and showResultActivity2 or onActivityResult merge the saved record back into
 * mData by its _id.
 */
package com.zalrelix.function.psa;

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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.zalrelix.R;
import com.zalrelix.common.baseclass.WeCareAddingRecordBaseFragment;
import com.zalrelix.common.baseclass.WeCareDisplayRecordResultActivity;
import com.zalrelix.common.dataclass.MyPSARecord;
import com.zalrelix.common.db.MyDailyRecordsDB;
import com.zalrelix.common.dialog.MyAlertDialog;
import com.zalrelix.common.util.MyTimeUtility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class PSAInputRecordFragment extends WeCareAddingRecordBaseFragment {
	private static String TAG_PSAInputRecordFragment = "PSAInputRecordFragment";
	private LinearLayout ll_datetime;
	private TextView tv_date;
	private TextView tv_time;
	private LinearLayout ll_add_psarecord;
	private LinearLayout ll_timeperiod;
	private TextView tv_timeperiod;
	private LinearLayout ll_psarecord;
	private TextView tv_psarecord;
	private ListView lv_psarecords;
	/**
	 * The result being edited. Its selected index and label change through the result dialog, and
	 * its JSON becomes the stored record data on save.
	 */
	private MyPSARecord mPSARecord = null;
	/**
	 * Labels from R.array.psa_results, in the order of psa_result_index, so an index chosen in the
	 * result dialog maps straight to its label here.
	 */
	private String[] mPSAResultString;
	/**
	 * One map per list row, with keys "_id" (database id), "tv_0" (time text) and "tv_result"
	 * (record JSON). The adapter, getDataIndex, the delete dialog and the save paths all read or
	 * change this same list.
	 */
	private List<HashMap<String, Object>> mData;
	private MyRecordsAdapter mAdaptor;
	
    /**
     * Arguments go through setArguments so the framework can hand them back if it recreates the
     * fragment.
     */
    public static final PSAInputRecordFragment newInstance(Bundle args) {
    	PSAInputRecordFragment f = new PSAInputRecordFragment();
        f.setArguments(args);
        return f;
    }
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState){
		// Views are looked up later through thisActivity in setContents, not from the view
		// returned here.
		View view = inflater.inflate(R.layout.psa_inputrecord_frame,null);
		Log.d(TAG_PSAInputRecordFragment,"----onCreate");
		return view;
	} 
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// The guard keeps an existing selection if onCreate runs again on this instance; a fresh
		// record starts at index 0 with the first label.
		if(mPSARecord == null) {
			mPSARecord = new MyPSARecord();
			mPSAResultString = getResources().getStringArray(R.array.psa_results);
    		// index_range records how many result labels exist.
    		mPSARecord.index_range = mPSAResultString.length;
    		mPSARecord.psa_result_index = 0;
    		mPSARecord.psa_result_string = mPSAResultString[0];
		}
		Intent data = getActivity().getIntent();
        // Saved state takes precedence over the intent extras, so values the user picked survive
        // recreation instead of reverting to the launch values; mm is 1-based here.
        Bundle bundle=(savedInstanceState != null) ? savedInstanceState : data.getExtras();
        if (bundle != null) {
        	yyyy = bundle.getInt("yyyy", 0);
        	mm = bundle.getInt("mm", 0);
        	dd = bundle.getInt("dd", 0);
        	hh = bundle.getInt("hh", 0);
        	minute = bundle.getInt("minute", 0);
        	timeperiod = bundle.getInt("timeperiod", 0);
        }
    	// yyyy 0 means no date arrived, because there was no bundle or it lacked "yyyy", so every
    	// field is taken from now. Example: Calendar.MONTH 0 (January) gives mm 1.
    	if(yyyy == 0) {
    		Calendar calendar = Calendar.getInstance(); 
    		yyyy = calendar.get(Calendar.YEAR);
    		mm = calendar.get(Calendar.MONTH)+1;
    		dd = calendar.get(Calendar.DAY_OF_MONTH);
    		// HOUR_OF_DAY is already in 24-hour form
    		hh = calendar.get(Calendar.HOUR_OF_DAY);
    		minute = calendar.get(Calendar.MINUTE);
    		// The period is derived from the user's personal config and the full date and time.
    		timeperiod = MyTimeUtility.getTimePeriod(mLocalUserDataService.mPersonalConfig, yyyy, mm, dd, hh, minute);
    	}
	}
	
	public void onStart() {
		super.onStart();
		Log.d(TAG_PSAInputRecordFragment,"----onStart");
		
		// Runs on every start so the fields shown match the current values after returning from
		// another screen.
		refreshDisplay();
	}
	
	public void onResume() {
		super.onResume();
		Log.d(TAG_PSAInputRecordFragment,"----onResume");
	}
	
	public void setContents() {
		super.setContents();
		ll_datetime = (LinearLayout) thisActivity.findViewById(R.id.ll_datetime);
		tv_date = (TextView) thisActivity.findViewById(R.id.tv_date);
		tv_time = (TextView) thisActivity.findViewById(R.id.tv_time);
		ll_add_psarecord = (LinearLayout) thisActivity.findViewById(R.id.ll_add_psarecord);
		ll_timeperiod = (LinearLayout) thisActivity.findViewById(R.id.ll_timeperiod);
		tv_timeperiod = (TextView) thisActivity.findViewById(R.id.tv_timeperiod);
		ll_psarecord = (LinearLayout) thisActivity.findViewById(R.id.ll_psarecord);
		tv_psarecord = (TextView) thisActivity.findViewById(R.id.tv_psarecord);
		lv_psarecords = (ListView) thisActivity.findViewById(R.id.lv_psarecords);
		lv_psarecords.setVerticalScrollBarEnabled(false);
	}
	
	public void setListeners() {
		super.setListeners();
		
		tv_date.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// DatePicker reports a 0-based month, hence the +1. The list is reloaded for the
				// new day, while timeperiod is left as it was.
				DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						yyyy = year;
						mm = monthOfYear+1;
						dd = dayOfMonth;
						refreshDailyRecords(mLocalUserDataService.mCurrentUser.getUserid(), yyyy, mm, dd);
						refreshDisplay();
					}					
				};
				// mm-1 converts back to the picker's 0-based month, e.g. mm 3 opens the picker on
				// month index 2.
				DatePickerDialog datePickerDialog = new DatePickerDialog(context, 
						onDateSetListener, 
						yyyy, 
						mm-1,
						dd);
				datePickerDialog.show();
			}
		});
		
		tv_time.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
					public void onTimeSet(TimePicker view, int hour, int mminute) {
						hh = hour;
						minute = mminute;
						// Changing the time recomputes the period from the config, overriding any
						// period chosen by hand earlier.
						timeperiod = MyTimeUtility.getTimePeriod(mLocalUserDataService.mPersonalConfig, yyyy, mm, dd, hh, minute);
						refreshDisplay();
					}					
				};
				// true selects the 24-hour picker, matching hh stored as 0–23.
				TimePickerDialog timePickerDialog = new TimePickerDialog(context, 
						onTimeSetListener, 
						hh, 
						minute,
						true);
				timePickerDialog.show();
			}
		});
		
		ll_timeperiod.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String[] str_timeperiods =  getResources().getStringArray(R.array.timeperiod_strings);
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(R.string.info_txt_timeperiod);
				builder.setItems(str_timeperiods, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// which is the position in timeperiod_strings and is stored as the period
						// number directly.
						timeperiod = which;
						refreshDisplay();
					}
				});
				AlertDialog alert = builder.show();
				alert.setCanceledOnTouchOutside(true);
			}
		});
		
		ll_add_psarecord.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event){
				// Returning false leaves the touch unconsumed, so other handling of the event
				// still runs.
				return false;
			}
		});
		
		lv_psarecords.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				
				// The position is stored in the adapter because the dialog callback runs later and
				// reads the row to delete from getSelectedItem().
				if(mAdaptor.getSelectedItem() != position) {
					mAdaptor.setSelectedItem(position);
					mAdaptor.notifyDataSetInvalidated();
				}
				
				MyPSARecord r_psarecord = new MyPSARecord();
				// A timestamp of 0 is passed because only the result label parsed from the stored
				// JSON is needed for the prompt.
				r_psarecord.setMyRecord(0, mData.get(position).get("tv_result").toString());
				String str_prompt = MyTimeUtility.dateToDateString(yyyy, mm, dd)+" "+
									mData.get(position).get("tv_0")+"\n"+
									getResources().getString(R.string.info_psa_record)+": "+r_psarecord.psa_result_string;
				MyAlertDialog mMyAlertDialog = new MyAlertDialog (context, R.style.style_dialog, R.string.str_dlg_title_delete_record, str_prompt, new MyAlertDialog.MyAlertDialogListener(){
					public void onClose(int result) {
						switch(result){
						case DialogInterface.BUTTON_POSITIVE:
							// The id is read before the row is removed; the row leaves mData and
							// the list first, then the database row with that _id is deleted.
							int r_id = (int) mData.get(mAdaptor.getSelectedItem()).get("_id");
							mData.remove(mAdaptor.getSelectedItem());
							mAdaptor.notifyDataSetInvalidated();
							lv_psarecords.invalidate();
							mMyDailyRecordsDBHelper.deleteMyDailyRecord(r_id);
						case DialogInterface.BUTTON_NEGATIVE:
						default:
						}
					}
				});
				mMyAlertDialog.show();
				
				return true;
			}
		});
		
		ll_psarecord.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(R.string.info_psa_record);
				// which indexes mPSAResultString in the same order as the dialog items, so index
				// and label stay paired.
				builder.setItems(mPSAResultString, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mPSARecord.psa_result_index = which;
						mPSARecord.psa_result_string = mPSAResultString[which];
						refreshDisplay();
					}
				});
				AlertDialog alert = builder.show();
				alert.setCanceledOnTouchOutside(true);
			}
		});
	}
	
	/**
	 * Linear search comparing "_id" values with equals. It returns the first matching position, or
	 * -1 when none matches or mData is empty.
	 */
	private int getDataIndex(HashMap<String, Object> map) {
		for(int i=0;i<mData.size();i++){
			if (mData.get(i).get("_id").equals(map.get("_id"))){
				return i;
			}
		}
		return -1;
	}
	
    private List<HashMap<String, Object>> getData(int my_userid, int yyyy, int month, int day) {
    	List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
    	
    	// Noon plus or minus 12 hours in milliseconds (12*60*60*1000 = 43,200,000) spans the day's
    	// midnight to the next midnight. Type 15 is the same type setMyDailyRecordsDB writes, so
    	// this reads back this fragment's records.
    	long r_ts = MyTimeUtility.getTimestamp(yyyy, month, day, 12, 0);
    	long r_ts_start = r_ts - 12*60*60*1000;
    	long r_ts_end = r_ts + 12*60*60*1000;
    	MyDailyRecordsDB[] r_mydailyrecords = mMyDailyRecordsDBHelper.readMyDailyRecords(my_userid, 15, r_ts_start, r_ts_end);
    	
    	for(int i=0;i<r_mydailyrecords.length;i++) {
    		HashMap<String, Object> map = new HashMap<String, Object>();
    		
    		map.put("_id", r_mydailyrecords[i].get_id());
    		// The stored time is trimmed to hours and minutes for the row label.
    		map.put("tv_0", MyTimeUtility.hhmmssTohhmm(r_mydailyrecords[i].getTime()));
    		
    		MyPSARecord r_psarecord = new MyPSARecord();
    		// Parsing and re-serialising puts every row's "tv_result" in MyPSARecord's own JSON
    		// form, which getView and the delete prompt parse again.
    		r_psarecord.setMyRecord(r_mydailyrecords[i].getTs(), r_mydailyrecords[i].getData());
    		map.put("tv_result", r_psarecord.getJsonString());
    		
    		list.add(map);
    	}

        return list;
    }
    
	public void refreshDailyRecords(int my_userid, int yyyy, int mm, int dd) {
		// A new adapter is set each time. It holds no copy of the rows and reads mData on every
		// call.
		mData = getData(my_userid, yyyy, mm, dd);
		
        mAdaptor = new MyRecordsAdapter(context);
        lv_psarecords.setAdapter(mAdaptor);
	}

	/**
	 * Fills the inherited record before it is saved. Type 15 matches the query in getData, and the
	 * note is set before serialising so it is part of the stored JSON.
	 */
	public void setMyDailyRecordsDB() {
		super.setMyDailyRecordsDB();
		mMyDailyRecordsDB.setTimePeriod(timeperiod);
		mMyDailyRecordsDB.setType(15);
		mMyDailyRecordsDB.setSource(mLocalUserDataService.deviceid);
		mPSARecord.note = "manual input";
		mMyDailyRecordsDB.setData(mPSARecord.getJsonString());
	}
	
	public void resetContents(){
		
	}
	
	/**
	 * Returns 0 for every input; this fragment adds no checks of its own.
	 */
	public int checkRecord() {
		return 0;
	}

	/**
	 * After the toast, the saved record is upserted into the list by _id. Example: with ids [4, 7]
	 * in mData, a saved id 7 replaces position 1, while id 9 is appended.
	 */
	public void showResultActivity2() {     
		Toast.makeText(context, "PSA record saved", Toast.LENGTH_LONG).show();
		
		// update PSA records
		HashMap<String, Object> map = new HashMap<String, Object>();
		
		map.put("_id", mMyDailyRecordsDB.get_id());
		map.put("tv_0", MyTimeUtility.hhmmToString(hh, minute));
		MyPSARecord r_psarecord = new MyPSARecord();
		r_psarecord.setMyRecord(mMyDailyRecordsDB.getTs(), mMyDailyRecordsDB.getData());
		map.put("tv_result", r_psarecord.getJsonString());
		
		int iPosition = getDataIndex(map);
		if(iPosition != -1) {
			mData.set(iPosition, map);
		} else {
			mData.add(map);
		}
		mAdaptor.notifyDataSetChanged();
		lv_psarecords.invalidate();
	}
	
	/**
	 * Packs the saved record's id, type, data and formatted date and time into a bundle for the
	 * result screen. onActivityResult then merges the record into the list.
	 */
	public void showResultActivity() {
		Log.d(TAG_PSAInputRecordFragment,"----showResultActivity");

		Bundle mBundle = new Bundle();
        mBundle.putInt("image_id", R.drawable.wecare_reference_psa);
        mBundle.putInt("_id", mMyDailyRecordsDB.get_id());
        mBundle.putString("tv_date", MyTimeUtility.dateToString(yyyy, mm, dd));
        mBundle.putString("tv_time", MyTimeUtility.hhmmToString(hh, minute));
        mBundle.putString("tv_timeperiod", MyTimeUtility.timeperiod2String(context, timeperiod));
        mBundle.putInt("type", mMyDailyRecordsDB.getType());
        mBundle.putString("tv_data", mMyDailyRecordsDB.getData());
        
        Intent intent = new Intent();
        intent.putExtras(mBundle);
        intent.setClass(context, WeCareDisplayRecordResultActivity.class);

        startActivityForResult(intent, 1701);
	}
	
	/**
	 * requestCode and resultCode are not checked. Any returning activity causes the same upsert by
	 * _id as in showResultActivity2.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG_PSAInputRecordFragment,"----onActivityResult");    
		
		HashMap<String, Object> map = new HashMap<String, Object>();
		
		map.put("_id", mMyDailyRecordsDB.get_id());
		map.put("tv_0", MyTimeUtility.hhmmToString(hh, minute));
		MyPSARecord r_psarecord = new MyPSARecord();
		r_psarecord.setMyRecord(mMyDailyRecordsDB.getTs(), mMyDailyRecordsDB.getData());
		map.put("tv_result", r_psarecord.getJsonString());
		
		int iPosition = getDataIndex(map);
		if(iPosition != -1) {
			mData.set(iPosition, map);
		} else {
			mData.add(map);
		}
		mAdaptor.notifyDataSetChanged();
		lv_psarecords.invalidate();
		// resetContents is empty in this class, so the entered values stay as they are.
		resetContents();
	}
	
	/**
	 * Reapplies the theme's background and text colour to every field on each call, so a theme
	 * change shows up, then writes the current date, time, period and result label.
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
		ll_psarecord.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mDataAreaSelector));
		tv_psarecord.setTextColor(getResources().getColor(mLocalUserDataService.mWeCareTheme.mDataAreaTextColorNormal));
		tv_psarecord.setText(mPSARecord.psa_result_string);
		
		tv_save.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mDataAreaTextSelectorRound));
		tv_save.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mDataAreaTextColorNormal));
	}
	
	/**
	 * Holds a row's child views in the row's tag so a recycled row skips the findViewById lookups.
	 */
	public final class ViewHolder{
		public LinearLayout ll_1;
		public TextView tv_0;
		public TextView tv_1;
		public TextView tv_2;
	}
	
    private class MyRecordsAdapter extends BaseAdapter {
    	private LayoutInflater mInflater = null;
    	private Context context;
    	/**
    	 * -1 means no row has been long-pressed yet.
    	 */
    	private int selectedItem = -1;

    	private MyRecordsAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            this.context = context;
        }
    	
    	public void setSelectedItem(int selectedItem){
    		this.selectedItem = selectedItem;
    	}

    	public int getSelectedItem(){
    		return selectedItem;
    	}
    	
        public int getCount() {
            return mData.size();
        }
        
        public Object getItem(int position) {
            return mData.get(position);
        }

        public long getItemId(int position) {
            // The id is the list position, not the database _id; the delete path reads "_id" from
            // mData instead.
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
        	ViewHolder holder;
    		// A null convertView means there is no recycled row, so one is inflated and its holder
    		// stored; otherwise the holder is taken from the tag.
    		if (convertView == null) {
    			holder = new ViewHolder();
    			convertView = View.inflate(context, R.layout.psa_inputrecord_row, null);
    			holder.ll_1 = (LinearLayout) convertView.findViewById(R.id.ll_1);
    			holder.tv_0 = (TextView) convertView.findViewById(R.id.tv_0);
    			holder.tv_1 = (TextView) convertView.findViewById(R.id.tv_1);
    			holder.tv_2 = (TextView) convertView.findViewById(R.id.tv_2);
    			convertView.setTag(holder);
    		} else {
    			holder = (ViewHolder) convertView.getTag();
    		}
    		
    		// Set values to views
    		holder.ll_1.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mDataAreaSelector));
    		holder.tv_0.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mDataAreaTextColorNormal));
    		holder.tv_0.setText(mData.get(position).get("tv_0").toString());
    		holder.tv_1.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mDataAreaTextColorNormal));
    		String tmp_str = getResources().getString(R.string.info_psa_record);
    		holder.tv_1.setText(tmp_str);
    		MyPSARecord r_psarecord = new MyPSARecord();
    		// The stored JSON is parsed per row to get both the result label and the colour used
    		// for it.
    		r_psarecord.setMyRecord(0, mData.get(position).get("tv_result").toString());
    		holder.tv_2.setTextColor(context.getResources().getColor(r_psarecord.color));
    		holder.tv_2.setText(r_psarecord.psa_result_string);
    		
    		return convertView;
        }
    }
}
