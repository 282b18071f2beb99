/*
 * Lists one user's blood-pressure readings for a chosen time range, and lets the user change the
 * range, open a reading's detail screen or delete a reading with a long press. onStart sets the
 * range from the activity's intent date, or from today, then lets bounds saved in onPause override
 * it. It then runs refreshDisplay, refreshData and refreshTable in that order: the header labels
 * show the bounds, the database is queried into mMyDailyRecordsDB, and that array is turned into
 * the mRecords row maps that a new adapter draws. The range fields r_ts_start and r_ts_end, the
 * query result, mRecords and the adapter are shared by the lifecycle methods, the filter dialog
 * and the list listeners. The views found in setContents must be set before setListeners or
 * refreshDisplay use them.
 */
package com.zalrelix.function.bloodpressure;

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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrelix.R;
import com.zalrelix.common.baseclass.WeCareBaseFragment;
import com.zalrelix.common.baseclass.WeCareDisplayRecordResultActivity;
import com.zalrelix.common.dataclass.MyBPRecord;
import com.zalrelix.common.db.MyDailyRecordsDB;
import com.zalrelix.common.db.MyDailyRecordsDBHelper;
import com.zalrelix.common.dialog.MyAlertDialog;
import com.zalrelix.common.util.MyTimeUtility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class BPDisplayTableFragment extends WeCareBaseFragment {
	private static String TAG_BPDisplay_TableFragment = "BPDisplay_TableFragment";
	private LinearLayout ll_table_filter;
	private TextView tv_table_date_from;
	private TextView tv_table_date_to;
	private ListView lv_bp_table;
	private List<HashMap<String, Object>> mRecords;
	private MyBPRecordsAdapter mAdaptor;
	private AlertDialog mAlertDialog;
	/**
	 * Date that anchors the default range; mm is a 1-based month, and yyyy of 0 after reading the
	 * intent means no date was supplied.
	 */
	protected int yyyy;
	protected int mm;
	protected int dd;
	/**
	 * Range bounds in epoch milliseconds, both inclusive; a value of 0 means unset, and
	 * refreshTable then builds no rows.
	 */
	public long r_ts_start = 0;
	public long r_ts_end = 0;
	/**
	 * Result of the last refreshData query; it is not updated when a row is deleted, so it still
	 * holds that record until the next query.
	 */
	public MyDailyRecordsDB[] mMyDailyRecordsDB = null;
	private MyDailyRecordsDBHelper mMyDailyRecordsDBHelper;
	public BPDisplayTableFragment() {
		Log.d(TAG_BPDisplay_TableFragment,"----BPDisplay_TableFragment()");
	}
	/**
	 * The fragment takes its date from the hosting activity's intent in onStart, not from these
	 * arguments.
	 */
	public static final BPDisplayTableFragment newInstance(Bundle args) {
		Log.d(TAG_BPDisplay_TableFragment,"----newInstance");
		BPDisplayTableFragment f = new BPDisplayTableFragment();
		f.setArguments(args);
		return f;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.bp_displaytable_frame, null);
		Log.d(TAG_BPDisplay_TableFragment,"----onCreateView");
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG_BPDisplay_TableFragment,"----onActivityCreated");
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG_BPDisplay_TableFragment,"----onActivityResult");
	}
	@Override
	public void onStart() {
		super.onStart();
		Log.d(TAG_BPDisplay_TableFragment,"----onStart");
		Intent data = getActivity().getIntent();
		Bundle bundle = data.getExtras();
		if (bundle != null) {
			this.yyyy = bundle.getInt("yyyy", 0);
			this.mm = bundle.getInt("mm", 0);
			this.dd = bundle.getInt("dd", 0);
		}
		if (this.yyyy == 0) {
			Calendar calendar = Calendar.getInstance();
			this.yyyy = calendar.get(Calendar.YEAR);
			this.mm = calendar.get(Calendar.MONTH) + 1;
			this.dd = calendar.get(Calendar.DAY_OF_MONTH);
		}
		// Adding 12 hours (43,200,000 ms) to the 12:00:00 timestamp of day D gives the first
		// millisecond of D+1. Subtracting 7 days (604,800,000 ms) gives the start of D-6, and the
		// decrement makes the end the last millisecond of D, so the range holds seven whole days.
		r_ts_end = MyTimeUtility.getTimestamp(yyyy, mm, dd, 12, 0, 0) + 1 * 43200000L;
		r_ts_start = r_ts_end - 7 * 86400000L;
		r_ts_end--;
		// A non-empty string saved by onPause replaces the bound computed above, so the last range
		// chosen outlasts the intent's date.
		String str= mLocalUserDataService.readStringKeyFromSavedContext("BPDisplayTableFragment_date_from");
		if(!str.isEmpty()){
			r_ts_start = MyTimeUtility.stringToTimestamp(str, "yyyy-MM-dd HH:mm:ss");
		}
		str= mLocalUserDataService.readStringKeyFromSavedContext("BPDisplayTableFragment_date_to");
		if(!str.isEmpty()){
			r_ts_end = MyTimeUtility.stringToTimestamp(str, "yyyy-MM-dd HH:mm:ss");
		}
		// The helper is created again on every onStart, before refreshData needs it.
		mMyDailyRecordsDBHelper = new MyDailyRecordsDBHelper(context);
		refreshDisplay();
    	refreshData();
    	refreshTable();
	}
	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG_BPDisplay_TableFragment,"----onResume");
	}
	@Override
	public void onPause() {
		super.onPause();
		// Both bounds are stored as full date-time strings, in the format that onStart parses
		// back.
		mLocalUserDataService.updateStringKeyToSavedContext("BPDisplayTableFragment_date_from", MyTimeUtility.timestampToString(r_ts_start,"yyyy-MM-dd HH:mm:ss")); 
		mLocalUserDataService.updateStringKeyToSavedContext("BPDisplayTableFragment_date_to", MyTimeUtility.timestampToString(r_ts_end,"yyyy-MM-dd HH:mm:ss")); 
	}

	@Override
	public void onDestroy() {
		// Closes the filter dialog if it is still open, so it is not left showing after the
		// fragment is gone.
		if (mAlertDialog != null) {
			mAlertDialog.dismiss();
			mAlertDialog = null;
		}
		super.onDestroy();
	}
	public void setContents(){
    	super.setContents();
    	// Views are looked up in the activity, not the fragment's own view, so the fragment's
    	// layout must already be attached when this runs.
    	ll_table_filter=(LinearLayout)getActivity().findViewById(R.id.ll_table_filter);
    	tv_table_date_from=(TextView)getActivity().findViewById(R.id.tv_table_date_from);
    	tv_table_date_to=(TextView)getActivity().findViewById(R.id.tv_table_date_to);
    	lv_bp_table=(ListView)getActivity().findViewById(R.id.lv_bp_table);
    }
    public void setListeners(){
		super.setListeners();
		ll_table_filter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDateTimeFilter(v);
			}
		});
		// A tap copies the row's fields into extras for the detail screen. _id and type are stored
		// as Objects, so they are turned into ints through their text form.
		lv_bp_table.setOnItemClickListener(new ListView.OnItemClickListener(){
    		   @Override
    		   public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
    		     long arg3) {
    			mAdaptor.setSelectedItem(arg2);
    			Bundle mBundle = new Bundle();
    			mBundle.putInt("image_id", R.drawable.wecare_reference_bp);
    			mBundle.putInt("_id", Integer.valueOf(mRecords.get(arg2).get("_id").toString()));
    			mBundle.putString("tv_date", mRecords.get(arg2).get("tv_date").toString());
    			mBundle.putString("tv_time", mRecords.get(arg2).get("tv_time").toString());
    			mBundle.putString("tv_timeperiod", mRecords.get(arg2).get("tv_timeperiod").toString());
    			mBundle.putInt("type",Integer.valueOf(mRecords.get(arg2).get("type").toString())); 
    			mBundle.putString("tv_data", mRecords.get(arg2).get("tv_data").toString());
    			Intent intent = new Intent();  
    			intent.putExtras(mBundle);
    			intent.setClass(getActivity(),WeCareDisplayRecordResultActivity.class);
    			startActivityForResult(intent, 1102);
    		   }
		});
		lv_bp_table.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
                // The row is marked selected first because the delete callback reads the index
                // back from the adapter, not from arg2.
                if(mAdaptor.getSelectedItem()!=arg2){
                	mAdaptor.setSelectedItem(arg2); 
                	mAdaptor.notifyDataSetInvalidated();
                }
                // The prompt shows the date and time, then the three values from getData1's tv_1,
                // tv_2 and tv_3 keys.
                String str_prompt = mRecords.get(arg2).get("tv_date")+" "+" "+mRecords.get(arg2).get("tv_time")+"\n"+
                		getResources().getString(R.string.bp_txt_highvalue)+" "+mRecords.get(arg2).get("tv_1").toString()+", "+ 
                		getResources().getString(R.string.bp_txt_lowvalue)+" "+mRecords.get(arg2).get("tv_2").toString()+", "+
                		"\n"+getResources().getString(R.string.bp_txt_hbvalue) + " "+mRecords.get(arg2).get("tv_3").toString();
        		MyAlertDialog mMyAlertDialog = new MyAlertDialog(context, R.style.style_dialog, R.string.str_dlg_title_delete_bprecord, str_prompt, new MyAlertDialog.MyAlertDialogListener() {
					
					@Override
					public void onClose(int result) {
						switch(result){
						case DialogInterface.BUTTON_POSITIVE:
							// The row leaves mRecords and the screen before the database delete
							// runs. The cast needs the stored _id to be an Integer.
							int r_id= (Integer) mRecords.get(mAdaptor.getSelectedItem()).get("_id");
							mRecords.remove(mAdaptor.getSelectedItem());    		               
		 	                mAdaptor.notifyDataSetInvalidated();
		 	                lv_bp_table.invalidate();
		 	               mMyDailyRecordsDBHelper.deleteMyDailyRecord(r_id);
						break;
						default:
							break;
						}
					}
				});  
        		mMyAlertDialog.show();
                // Returning true consumes the long press, so the item click listener does not also
                // fire.
                return true;
            }
        });

    }
	
	public void refreshTable(){
		Log.d(TAG_BPDisplay_TableFragment,"----refreshTable");    	
    	// With no records, any rows shown for an earlier range are cleared. With an unset bound,
    	// the method returns before building rows, so the current list and adapter stay as they are.
    	if(mMyDailyRecordsDB == null||mMyDailyRecordsDB.length==0) {
    		if(mRecords!=null){
    			mRecords.clear();
    			// mAdaptor is non-null whenever mRecords is, because refreshTable assigns both
    			// together.
    			mAdaptor.notifyDataSetChanged();
    		}
    		return;
    	}
    	if(r_ts_start==0||r_ts_end==0) return;
    	// Each call builds a new list and a new adapter, so any row selection goes back to -1.
    	mRecords = getData1();
    	mAdaptor = new MyBPRecordsAdapter(context);
        lv_bp_table.setAdapter(mAdaptor);
	}
	/**
	 * Builds one map per queried record, in the array's order. The row views and listeners read
	 * these keys.
	 */
	private List<HashMap<String, Object>> getData1() {
	   List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	   for(int i = 0;i<mMyDailyRecordsDB.length;i++) {
		  HashMap<String, Object> map = new HashMap<String, Object>();
		  map.put("_id", mMyDailyRecordsDB[i].get_id());
  		  map.put("tv_date", mMyDailyRecordsDB[i].getDate());
  		  map.put("tv_time", mMyDailyRecordsDB[i].getTime());  
  		  map.put("tv_timeperiod", MyTimeUtility.timeperiod2String(context,mMyDailyRecordsDB[i].getTimePeriod()));
  		  map.put("type", mMyDailyRecordsDB[i].getType());
  		  map.put("tv_data", mMyDailyRecordsDB[i].getData());
		  // The record's timestamp and data are parsed into a MyBPRecord. Its systolicpressure,
		  // diastolicpressure and heartrate fields become tv_1, tv_2 and tv_3.
		  MyBPRecord r_bprecord = new MyBPRecord();
		  r_bprecord.setMyRecord(mMyDailyRecordsDB[i].getTs(),mMyDailyRecordsDB[i].getData());
		  map.put("tv_1", r_bprecord.systolicpressure);
		  map.put("tv_2", r_bprecord.diastolicpressure);
		  map.put("tv_3", r_bprecord.heartrate);
		  list.add(map);
	   }
	   return list;
	}
	@Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint( isVisibleToUser );
	}
	public void onDateTimeFilter(View view) {
		// Any earlier filter dialog is closed first, so only one is open and mAlertDialog refers
		// to the one built here.
		if(mAlertDialog!=null){
      		mAlertDialog.dismiss();
      		mAlertDialog = null;
      	}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);  
		LayoutInflater inflater = getActivity().getLayoutInflater();
    	View layout = inflater.inflate(R.layout.dialog_timefilter, null);
    	LinearLayout ll_filter_today = (LinearLayout) layout.findViewById(R.id.ll_filter_today);  
    	LinearLayout ll_filter_7day = (LinearLayout) layout.findViewById(R.id.ll_filter_7day); 
    	LinearLayout ll_filter_30day = (LinearLayout) layout.findViewById(R.id.ll_filter_30day); 
    	LinearLayout ll_date_start = (LinearLayout) layout.findViewById(R.id.ll_date_start); 
    	LinearLayout ll_date_end = (LinearLayout) layout.findViewById(R.id.ll_date_end); 
    	final TextView tv_date_start = (TextView) layout.findViewById(R.id.tv_date_start);  
    	final TextView tv_date_end = (TextView) layout.findViewById(R.id.tv_date_end);  
    	
    	ll_filter_today.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));
    	ll_filter_7day.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));
    	ll_filter_30day.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));
    	ll_date_start.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));
    	ll_date_end.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));
    	
    	// The fields start with the current bounds. The confirm handler later adds a time to this
    	// text, so it must hold only a date that parses as yyyy-MM-dd.
    	String str_date_end = MyTimeUtility.timestampToString(r_ts_end);
    	tv_date_end.setText(str_date_end);
    	
    	String str_date_start = MyTimeUtility.timestampToString(r_ts_start);
    	tv_date_start.setText(str_date_start);
		
    	builder.setTitle(R.string.info_txt_timeperiod);
        builder.setView(layout);  
        builder.setPositiveButton(R.string.info_confirm, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface arg0, int arg1) {
	            	 mAlertDialog.dismiss();
	            	 String tmp_str_start= tv_date_start.getText().toString();
	            	 String tmp_str_end= tv_date_end.getText().toString();
	            	 // Parses the end text at 23:59:59 and the start text at 00:00:00. Adding 999
	            	 // ms turns end E 23:59:59.000 into E 23:59:59.999, the same inclusive last
	            	 // millisecond the preset filters produce.
	            	 r_ts_end = MyTimeUtility.stringToTimestamp(tmp_str_end+" 23:59:59", "yyyy-MM-dd HH:mm:ss");
	            	 r_ts_start = MyTimeUtility.stringToTimestamp(tmp_str_start+" 00:00:00", "yyyy-MM-dd HH:mm:ss");
	            	 r_ts_end += 999;
	            	 refreshDisplay();
	            	 refreshData();
	            	 refreshTable();
	             }  
	    });  
        
		// Each preset resets the anchor date to today and applies its range at once, with no
		// confirm step. This one covers a single day: the start of today to its last millisecond.
		ll_filter_today.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
            	yyyy = c.get(Calendar.YEAR);
            	mm = c.get(Calendar.MONTH) + 1;
	   		    dd = c.get(Calendar.DAY_OF_MONTH);
	   		    r_ts_end = MyTimeUtility.getTimestamp(yyyy, mm, dd, 12, 0, 0) + 1 * 43200000L;
	            r_ts_start = r_ts_end - 1 * 86400000L;
	            r_ts_end--;
	            mAlertDialog.dismiss();
	   		    refreshDisplay();
	   	     	refreshData();
	   	     	refreshTable();
			}
		}); 
		ll_filter_7day.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
            	yyyy = c.get(Calendar.YEAR);
            	mm = c.get(Calendar.MONTH) + 1;
            	dd = c.get(Calendar.DAY_OF_MONTH);
            	r_ts_end = MyTimeUtility.getTimestamp(yyyy, mm, dd, 12, 0, 0) + 1 * 43200000L;
            	// Same shape as onStart's default: today and the six days before it.
            	r_ts_start = r_ts_end - 7 * 86400000L;
            	r_ts_end--;
            	mAlertDialog.dismiss();
            	refreshDisplay();
            	refreshData();
            	refreshTable();
			}
		}); 
		ll_filter_30day.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
            	yyyy = c.get(Calendar.YEAR);
            	mm = c.get(Calendar.MONTH) + 1;
            	dd = c.get(Calendar.DAY_OF_MONTH);
            	r_ts_end = MyTimeUtility.getTimestamp(yyyy, mm, dd, 12, 0, 0) + 1 * 43200000L;
            	// The L suffix keeps the product in long. 30 × 86,400,000 = 2,592,000,000, which
            	// is larger than int's maximum of 2,147,483,647.
            	r_ts_start = r_ts_end - 30 * 86400000L;
            	r_ts_end--;
            	mAlertDialog.dismiss();
            	refreshDisplay();
            	refreshData();
            	refreshTable();
			}
		}); 
		ll_date_start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A picked date only rewrites the dialog's text. The range changes only when the
				// positive button parses it. The month is stored 1-based and without zero padding,
				// so the first month becomes "1".
				final DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {  
		            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {  
		            	String str_date = year + "-" + (monthOfYear+1) + "-" + dayOfMonth;
		            	tv_date_start.setText(str_date);
		            }    
		        }; 
		        // The picker opens on the current start bound. Calendar months are 0-based, so one
		        // is added here and taken away again for the dialog.
		        Date r_date_start = new Date(r_ts_start);
		        Calendar cal2;
				cal2 = Calendar.getInstance();
				cal2.setTime(r_date_start);
        	    int yy_start = cal2.get(Calendar.YEAR);
        	    int mm_start = cal2.get(Calendar.MONTH) + 1;
        	    int dd_start = cal2.get(Calendar.DAY_OF_MONTH);
		        DatePickerDialog datePickerDialog = new DatePickerDialog(context, onDateSetListener, yy_start, mm_start-1, dd_start);  
		        datePickerDialog.show();
			}
		}); 
		ll_date_end.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {  
		            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {  
		            	String str_date = year + "-" + (monthOfYear+1) + "-" + dayOfMonth;
		            	tv_date_end.setText(str_date);
		            }    
		        };
		        // Unlike the start picker, the end picker opens on today's date, not on r_ts_end.
		        Calendar cal;
				cal = Calendar.getInstance();
        	    int yy_end = cal.get(Calendar.YEAR);
        	    int mm_end = cal.get(Calendar.MONTH) + 1;
        	    int dd_end = cal.get(Calendar.DAY_OF_MONTH);
        	    DatePickerDialog datePickerDialog = new DatePickerDialog(context, onDateSetListener, yy_end, mm_end-1, dd_end);  
        	    datePickerDialog.show();
			}
		}); 
        // The handlers above use mAlertDialog, and they can run only after it is assigned here
        // from the shown dialog.
        mAlertDialog = builder.show(); 
      	mAlertDialog.setCanceledOnTouchOutside(true);
      	DisplayMetrics dm = new DisplayMetrics();  
      	getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
      	WindowManager.LayoutParams params = mAlertDialog.getWindow().getAttributes();  
      	params.alpha = 1.0f; 
      	// Assigning flags replaces every flag already set on the window with FLAG_DIM_BEHIND
      	// alone. dimAmount 0.25 sets how dark the screen behind gets.
      	params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;  
      	params.dimAmount = 0.25f; 
      	mAlertDialog.getWindow().setAttributes(params);
	}
	public void refreshData(){
    	// Queries the current user's records between the two bounds, passing the literal 5. The
    	// new array shows on screen only after refreshTable runs.
    	mMyDailyRecordsDB=mMyDailyRecordsDBHelper.readMyDailyRecords(mLocalUserDataService.mCurrentUser.getUserid(), 5,r_ts_start, r_ts_end);
    }
	public void refreshDisplay(){
    	// Applies the current theme's selector and text color, then shows both bounds in the
    	// header.
    	ll_table_filter.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));
    	tv_table_date_from.setTextColor(getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
    	tv_table_date_from.setText(MyTimeUtility.timestampToString(r_ts_start));
    	tv_table_date_to.setTextColor(getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
    	tv_table_date_to.setText(MyTimeUtility.timestampToString(r_ts_end));
    }
	/**
	 * Draws the rows straight from the fragment's mRecords field, so whichever list that field
	 * holds is what appears.
	 */
	private class MyBPRecordsAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;
		/**
		 * Index of the marked row, or -1 when none is marked. It is set by the click listeners and
		 * read by the delete callback.
		 */
		private int selectedItem=-1;
		private Context mContext;
		private MyBPRecordsAdapter(Context context) {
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
			// mRecords is assigned just before this adapter is attached, so it is not null here.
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
        	ViewHolder holder=null;
        	// A recycled row already carries its ViewHolder as a tag, so findViewById runs only
        	// when a row is first inflated.
        	if (convertView == null) {
        		holder = new ViewHolder();  
        		convertView =View.inflate(BPDisplayTableFragment.this.getActivity().getApplicationContext(),R.layout.bp_displaytable_row, null);
			    holder.ll_bp_display_rable_row = (LinearLayout)convertView.findViewById(R.id.ll_bp_display_rable_row);
			    holder.tv_1_date = (TextView)convertView.findViewById(R.id.tv_1_date);
			    holder.tv_1_time = (TextView)convertView.findViewById(R.id.tv_1_time);
			    holder.tv_11 = (TextView)convertView.findViewById(R.id.tv_11);
			    holder.tv_12 = (TextView)convertView.findViewById(R.id.tv_12);
			    holder.tv_21 = (TextView)convertView.findViewById(R.id.tv_21);
			    holder.tv_22 = (TextView)convertView.findViewById(R.id.tv_22);
			    holder.tv_31 = (TextView)convertView.findViewById(R.id.tv_31);
			    holder.tv_32 = (TextView)convertView.findViewById(R.id.tv_32);
			    convertView.setTag(holder); 
        	}  else {  
               holder = (ViewHolder) convertView.getTag();  
            }
            // Theme colors are set again on every bind, because a recycled row may have been drawn
            // under different settings. Only tv_11, tv_21 and tv_31 get the color, and their text
            // is never set here.
            holder.ll_bp_display_rable_row.setBackground((getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mDataAreaTextSelectorRound)));
    		holder.tv_1_date.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mDataAreaTextColorNormal));
    		holder.tv_1_time.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mDataAreaTextColorNormal));
    		holder.tv_11.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mDataAreaTextColorNormal));
    		holder.tv_21.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mDataAreaTextColorNormal));
    		holder.tv_31.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mDataAreaTextColorNormal));
    		holder.tv_1_date.setText((String)mRecords.get(position).get("tv_date"));
		    holder.tv_1_time.setText((String)mRecords.get(position).get("tv_time"));
		    // The three reading values are stored as Objects, so they are shown through toString.
		    holder.tv_12.setText(mRecords.get(position).get("tv_1").toString());
		    holder.tv_22.setText(mRecords.get(position).get("tv_2").toString());
		    holder.tv_32.setText(mRecords.get(position).get("tv_3").toString());
     		return convertView;
		}
    }
    /**
     * Holds one row's looked-up views so getView can reuse them through the row's tag.
     */
    public final class ViewHolder{
		public LinearLayout ll_bp_display_rable_row;
		public TextView tv_1_date;
	    public TextView tv_1_time;
		public TextView tv_11;
		public TextView tv_12;
		public TextView tv_21;
		public TextView tv_22;
		public TextView tv_31;
		public TextView tv_32;
	}  
}
