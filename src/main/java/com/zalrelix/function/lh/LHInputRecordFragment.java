/*
 * Lets the user enter an LH test for a chosen date and time, as either a typed number or a
 * negative/positive choice in a spinner, and keeps the day's type 8 daily records in a list.
 * onCreate takes the date and time from saved state, the host intent or the clock. setContents
 * binds the views and setListeners wires the pickers, the list and the spinner. checkRecord
 * validates the input and builds mLHRecord, setMyDailyRecordsDB copies it into the record to save,
 * and showResultActivity opens a result screen. When that screen returns, onActivityResult updates
 * or appends the matching row in mData, the list that MyRecordsAdapter renders.
 */
package com.zalrelix.function.lh;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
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
import com.zalrelix.common.dataclass.MyLHRecord;
import com.zalrelix.common.db.MyDailyRecordsDB;
import com.zalrelix.common.dialog.MyAlertDialog;
import com.zalrelix.common.util.MyTimeUtility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class LHInputRecordFragment extends WeCareAddingRecordBaseFragment{
	/**
	 * Used only as the log tag.
	 */
	private static String TAG_InputLH_AddLHRecordFragment = "InputLH_AddLHRecordFragment";

	private EditText et_lhvalue ;
	private Spinner sp_lh_record;
	private ListView lv_lhrecords;
	/**
	 * Each row map holds "_id" (the database record id as an Integer), "tv_0" (the hh:mm text
	 * shown in the row) and "tv_result" (the record's JSON string). The adapter, the long-click
	 * delete and getDataIndex all read these keys.
	 */
	private List<HashMap<String,Object>> mData;
	private MyRecordsAdapter mAdaptor;
	
	private LinearLayout ll_add_lhrecord;
	private LinearLayout ll_datetime;
	
	private TextView tv_date;
	private TextView tv_time;

	/**
	 * The record for the entry in progress. checkRecord replaces it for each new entry, and the
	 * long-click handler reuses it only to format the delete prompt.
	 */
	private MyLHRecord mLHRecord;
	
	/**
	 * The bundle becomes the fragment arguments, but onCreate reads the date from the host
	 * activity's intent, not from these arguments.
	 */
	public static final LHInputRecordFragment newInstance(Bundle bundle)  
    {  
		LHInputRecordFragment f = new LHInputRecordFragment();    
        f.setArguments(bundle);
        return f;  
    } 

	@Override  
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  
            Bundle savedInstanceState) { 
		// Inflated with no parent. The child views are later found through thisActivity in
		// setContents, not through this returned view.
		View view = inflater.inflate(R.layout.lh_inputrecord_frame, null);
		Log.d(TAG_InputLH_AddLHRecordFragment, "----onCreate");
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	    // Date and time come from the saved state if there is one, else from the host activity's
	    // intent extras; a missing bundle or a year of 0 means none was given.
	    Intent data = getActivity().getIntent();
	    Bundle bundle = (savedInstanceState != null) ? savedInstanceState : data.getExtras();
        if(bundle != null){
        	yyyy = bundle.getInt("yyyy", 0);
        	mm = bundle.getInt("mm",0);
        	dd = bundle.getInt("dd", 0);
        	hh = bundle.getInt("hh",0);
        	minute = bundle.getInt("minute",0);
        	timeperiod = bundle.getInt("timeperiod", 0);
		}

		// A year of 0 means no date was supplied, so the current clock is used. Calendar.MONTH
		// counts from 0, so January gives 0 + 1 = 1.
		if ( yyyy == 0){
			Calendar calendar = Calendar.getInstance();
			yyyy = calendar.get(Calendar.YEAR);
			mm = calendar.get(Calendar.MONTH) + 1;
			dd = calendar.get(Calendar.DAY_OF_MONTH);
			// HOUR_OF_DAY is already in 24-hour form
			hh = calendar.get(Calendar.HOUR_OF_DAY);
			minute = calendar.get(Calendar.MINUTE);
			
	 		// The time period is derived from the user's personal config together with the date
	 		// and time just set.
	 		timeperiod = MyTimeUtility.getTimePeriod(mLocalUserDataService.mPersonalConfig, yyyy, mm, dd, hh, minute);
		}
		mLHRecord = new MyLHRecord();
	}

	@Override
	public void onStart(){
		super.onStart();
		refreshDisplay();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The keys match those read back in onCreate.
		outState.putInt("yyyy", yyyy);
		outState.putInt("mm",mm);
		outState.putInt("dd", dd);
		outState.putInt("hh",hh);
		outState.putInt("minute",minute);
	}

	@Override
	public void setContents(){
		super.setContents();	

		ll_datetime = (LinearLayout)thisActivity.findViewById(R.id.ll_datetime);
		tv_date = (TextView)thisActivity.findViewById(R.id.tv_date);
		tv_time = (TextView)thisActivity.findViewById(R.id.tv_time);
		ll_add_lhrecord = (LinearLayout)thisActivity.findViewById(R.id.ll_add_lhrecord);
		et_lhvalue = (EditText)thisActivity.findViewById(R.id.et_lhvalue);
		sp_lh_record = (Spinner)thisActivity.findViewById(R.id.sp_lh_record);
		lv_lhrecords = (ListView)thisActivity.findViewById(R.id.lv_lhrecords);

        // Position 0 is a placeholder meaning no qualitative result, 1 is negative and 2 is
        // positive. checkRecord, setMyDailyRecordsDB and the spinner listener all depend on these
        // positions.
        String[] str_results = {"(empty)", context.getResources().getString(R.string.info_negative), context.getResources().getString(R.string.info_positive)};
		ArrayAdapter<String> tp_Adapter1 = new ArrayAdapter<String>(thisActivity,
				android.R.layout.simple_spinner_item, str_results);

		tp_Adapter1.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
		sp_lh_record.setAdapter(tp_Adapter1);
		sp_lh_record.setSelection(0);

		tv_save.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelectorRound));
		tv_save.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));

	}


	@Override
	public void setListeners(){
		super.setListeners();	
		tv_date.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
		        DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {

		            @Override
		            public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
		            	yyyy = year;
		            	// DatePicker months count from 0, so picking March gives 2 and stores mm
		            	// 3. The dialog below is opened with mm-1 for the same reason.
		            	mm = monthOfYear +1;
		            	dd = dayOfMonth;
		            	// A new day reloads the list from the database, which also builds a fresh
		            	// adapter.
		            	refreshDailyRecords(mLocalUserDataService.mCurrentUser.getUserid(), yyyy, mm, dd);
		            	refreshDisplay();
		            }
		        };
		        
		        DatePickerDialog dateDialog = new DatePickerDialog(
		        		context, onDateSetListener, yyyy, mm-1, dd);
		        dateDialog.show();

			}

		});

		tv_time.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
		        TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {

					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
		            	hh = hourOfDay;
		            	minute = minuteOfHour;
		            	
		            	// A time change recomputes the time period. The list is not reloaded
		            	// because the day stays the same.
		            	timeperiod = MyTimeUtility.getTimePeriod(mLocalUserDataService.mPersonalConfig, yyyy, mm, dd, hh, minute);
		            	refreshDisplay();
					}  
		        };  

		        // The last argument true shows a 24-hour picker, matching hh, which holds
		        // HOUR_OF_DAY.
		        TimePickerDialog timeDialog = new TimePickerDialog(
		        		context, onTimeSetListener, hh, minute, true);  

		        timeDialog.show();  

			}

		});


		

		ll_add_lhrecord.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event){
				// 过去屏幕内的焦点应该在管理恢复到让编辑框失去焦点
				ll_add_lhrecord.setFocusable(true);
				ll_add_lhrecord.setFocusableInTouchMode(true);
				ll_add_lhrecord.requestFocus();

				//隐藏软键盘
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et_lhvalue.getWindowToken(), 0);
				return false;
			}
		});
		
		lv_lhrecords.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// A single tap only marks the row as selected, and notifyDataSetInvalidated
				// redraws the list.
				mAdaptor.setSelectedItem(position);	
				mAdaptor.notifyDataSetInvalidated(); //fresh UI
			}
		});


		lv_lhrecords.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The pressed row is selected first because the delete callback reads the index
				// from getSelectedItem.
				if ( mAdaptor.getSelectedItem()!= position){
					mAdaptor.setSelectedItem(position);
					mAdaptor.notifyDataSetInvalidated(); //fresh UI
				}

				// The row's JSON is parsed with a timestamp of 0 only to get the result text for
				// the prompt.
				mLHRecord.setMyRecord(0L, mData.get(position).get("tv_result").toString());
				String str_prompt = MyTimeUtility.dateToDateString(yyyy, mm, dd) + " " + mData.get(position).get("tv_0") + "\n" 
						+ 	getResources().getString(R.string.info_txt_lhrecord) + ": " 
						+ mLHRecord.lh_result_string;
				final MyAlertDialog mMyAlertDialog = new MyAlertDialog(context,R.style.style_dialog, R.string.str_dlg_title_delete_bprecord,str_prompt, new MyAlertDialog.MyAlertDialogListener(){
					@Override
					public void onClose(int result) {
						switch(result) {
							case Dialog.BUTTON_POSITIVE:
							{
								// On confirmation, the selected row is removed from mData and its
								// database record is deleted by "_id". The cast unboxes the
								// Integer stored in the map.
								int r_id = (Integer)mData.get(mAdaptor.getSelectedItem()).get("_id");
								mData.remove(mAdaptor.getSelectedItem());
								mAdaptor.notifyDataSetInvalidated(); //fresh UI
								lv_lhrecords.invalidate();
								mMyDailyRecordsDBHelper.deleteMyDailyRecord(r_id);
								break;
							}
							default:break;

						}
					}
				});
				mMyAlertDialog.show();

				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
			
		});


		sp_lh_record.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event){
				//隐藏软键盘
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et_lhvalue.getWindowToken(), 0);
				return false;
			}
		});

		sp_lh_record.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// Choosing negative or positive clears the number box, so checkRecord sees empty
				// text and accepts the spinner choice.
				if ( (position == 1) || (position == 2)){
					et_lhvalue.setText("");
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
			
		});


	}

	
	/**
	 * Searches linearly for the row whose "_id" equals the map's, using Integer.equals, and
	 * returns its index or -1 when there is none. For example, a map with _id 5 matches the row
	 * holding Integer 5.
	 */
	private int getDataIndex(HashMap<String, Object> map){
		int i;
		for( i = 0; i < mData.size(); i++){
			if ( mData.get(i).get("_id").equals(map.get("_id"))){
				return i;
			}
		}
		
		return -1;
	}

	private List<HashMap<String,Object>> getData(int my_userid, int yyyy, int month, int day) {
		List<HashMap<String,Object>> list = new ArrayList<HashMap<String,Object>>();
		
		// The range runs from 00:00 to 23:59 of the given day. Records are read as type 8 and keep
		// the order the helper returns them in.
		long r_ts_start = MyTimeUtility.getTimestamp(yyyy,month,day,0,0);
		long r_ts_end = MyTimeUtility.getTimestamp(yyyy,month,day,23,59);

		MyDailyRecordsDB[] r_mydailyrecords = mMyDailyRecordsDBHelper.readMyDailyRecords(my_userid, 8, r_ts_start, r_ts_end);

		for (int i=0; i < r_mydailyrecords.length; i++){
			HashMap<String,Object> map = new HashMap<String,Object>();

				map.put("_id", r_mydailyrecords[i].get_id());
				map.put("tv_0", MyTimeUtility.hhmmssTohhmm(r_mydailyrecords[i].getTime()));

				MyLHRecord r_lhrecord = new MyLHRecord();
				r_lhrecord.setMyRecord(r_mydailyrecords[i].getTs(), r_mydailyrecords[i].getData());
				map.put("tv_result", r_lhrecord.getJsonString());
			
				list.add(map);
			}

		return list;
	}
	
	
	/**
	 * Replaces both the data and the adapter, so any earlier row selection is dropped, because a
	 * new adapter starts at -1.
	 */
	public void refreshDailyRecords(int my_userid, int yyyy, int mm, int dd){
		mData = getData(my_userid,yyyy,mm,dd);
		mAdaptor = new MyRecordsAdapter( context );
		lv_lhrecords.setAdapter(mAdaptor);
		
	}

	/**
	 * Returns 0 when the input can be saved and -1 otherwise. Empty text with spinner position 0
	 * gives -1, and empty text with position 1 or 2 gives 0. "150" gives 0. "0", "-5" or "250"
	 * shows a toast, clears the box and gives -1. "abc" or a number too large for int clears the
	 * box and gives -1 with no toast.
	 */
	public int checkRecord(){
		int result = -1;
		mLHRecord = new MyLHRecord(); // a fresh record for each entry
		String s_value = et_lhvalue.getText().toString();
		if ( s_value.isEmpty() ){
			if ( sp_lh_record.getSelectedItemPosition() == 0 ){
				result = -1;
			}else{
				result = 0;
			}
		}else{
			try {
				mLHRecord.lhvalue  = Integer.valueOf(et_lhvalue.getText().toString()); 
			} catch (NumberFormatException e) { 
				et_lhvalue.setText("");
				et_lhvalue.requestFocus();
				return result;
			}
			
			// Only whole numbers from 1 to 200 inclusive are accepted.
			if ( (mLHRecord.lhvalue > 0 ) && ( mLHRecord.lhvalue <= 200 )){
				result = 0;
			}else{
				Toast.makeText(context, R.string.error_outofrange, Toast.LENGTH_SHORT).show();
				et_lhvalue.setText("");
				et_lhvalue.requestFocus();
			}
		}
		
		return result;
	}
	
	
	/**
	 * Fills the base record with time period 0 and type 8. Its data comes from the mLHRecord that
	 * checkRecord last built. With spinner position 0 that record carries the typed lhvalue.
	 * Position 1 maps to index -1 (negative) and position 2 to index 0 (positive). Any other
	 * position gets index -3 and a placeholder string.
	 */
	public void setMyDailyRecordsDB(){
		super.setMyDailyRecordsDB();
		mMyDailyRecordsDB.setTimePeriod(0);
		mMyDailyRecordsDB.setType(8);
		if ( sp_lh_record.getSelectedItemPosition() == 0 ){
			mMyDailyRecordsDB.setData( mLHRecord.getJsonString());
		}else{
			switch( sp_lh_record.getSelectedItemPosition()){
			case 1:
				mLHRecord.lh_result_index = -1;
				mLHRecord.lh_result_string = context.getResources().getString(R.string.info_negative);
			  break;
			case 2:
				mLHRecord.lh_result_index = 0;
				mLHRecord.lh_result_string = context.getResources().getString(R.string.info_positive);
			  break;
			default:
				mLHRecord.lh_result_index = -3;
				mLHRecord.lh_result_string = "TEST_RESULT_NOT_SURE";
			  break;
		}
		mMyDailyRecordsDB.setData( mLHRecord.getJsonString());
		}
	}
	
	
	public void showResultActivity(){
		showResultActivity2(mMyDailyRecordsDB);
	}

	/**
	 * Every field except "_id" comes from record. "_id" is taken from mMyDailyRecordsDB, and the
	 * image shown is the LH reference drawable.
	 */
	public void showResultActivity2(MyDailyRecordsDB record){
		Bundle mBundle = new Bundle();  
        mBundle.putInt("image_id", R.drawable.wecare_reference_lh);
        mBundle.putInt("_id", mMyDailyRecordsDB.get_id());
		mBundle.putString("tv_date", record.getDate());
		mBundle.putString("tv_time", record.getTime());
		mBundle.putString("tv_timeperiod", MyTimeUtility.timeperiod2String(context, record.getTimePeriod()));
		mBundle.putInt("type", record.getType());
		mBundle.putString("tv_data", record.getData());
		
		
        Intent intent = new Intent();  
        intent.putExtras(mBundle);  
        intent.setClass(getActivity(), WeCareDisplayRecordResultActivity.class);   
        // Request code 1003. onActivityResult does not check the request code or the result code.
        startActivityForResult(intent, 1003);   
	}

	
    /**
     * The record id comes from the returned "_id" extra. It is -1 when the extra is absent and 0
     * when no intent comes back. The row is rebuilt from the current hh:minute and the saved
     * record. A row with the same id is replaced, otherwise the row is appended: a new id of 12
     * not yet in mData is added at the end. The input fields are then reset.
     */
    public void onActivityResult(int requestCode,int resultCode,Intent data){  

    	int r_id = 0;
        if(data != null)
        {
    		r_id = data.getIntExtra("_id", -1);
        }

		HashMap<String,Object> map = new HashMap<String,Object>();
		map.put("_id", r_id);
		map.put("tv_0", MyTimeUtility.hhmmToString(hh, minute));

		MyLHRecord r_lhrecord = new MyLHRecord();
		r_lhrecord.setMyRecord(mMyDailyRecordsDB.getTs(),mMyDailyRecordsDB.getData());
		map.put("tv_result", r_lhrecord.getJsonString());
	

		int iPosition = getDataIndex(map);
		if ( iPosition != -1){
			mData.set(iPosition, map);
		}else{
			mData.add(map);
		}

		mAdaptor.notifyDataSetChanged(); //fresh UI
		lv_lhrecords.invalidate();
    
    	resetContents();

    }
	
	/**
	 * Resetting the spinner to position 0 does not clear the box again, because the spinner
	 * listener acts only on positions 1 and 2.
	 */
	public void resetContents(){
		et_lhvalue.setText("");
		et_lhvalue.requestFocus();
		sp_lh_record.setSelection(0);

	}

	/**
	 * Reapplies the theme and shows the current date and time. It is called from onStart and after
	 * either picker changes a value.
	 */
	public void refreshDisplay(){

		tv_date.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));
		tv_date.setTextColor(getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
		tv_date.setText(MyTimeUtility.dateToString(yyyy, mm, dd));

		tv_time.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));
		tv_time.setTextColor(getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
		tv_time.setText(MyTimeUtility.hhmmToString(hh, minute));

	
	}

	/**
	 * Caches a row's views in its tag so that recycled rows skip findViewById.
	 */
	public final class ViewHolder{
		public  LinearLayout ll_1;
		public TextView tv_0;
		public TextView tv_1;
		public TextView tv_2;
	}


	private class MyRecordsAdapter extends BaseAdapter {
		private LayoutInflater mInflater=null;
		/**
		 * -1 means no row is selected.
		 */
		private int selectedItem = -1;
		private Context mContext = null;
		
		private MyRecordsAdapter(Context context){
			this.mInflater=LayoutInflater.from(context);
			mContext = context;
		}
		public void setSelectedItem(int selectedItem) {
		        this.selectedItem = selectedItem;
		}
		public int getSelectedItem(){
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
			// The item id is just the position. The database id lives under the "_id" key.
			return position;
		}
			
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated only when the list has no view to recycle.
			if (convertView == null){
				holder=new ViewHolder();
				convertView = View.inflate(context, R.layout.lh_inputrecord_row, null);
				
				holder.ll_1 = (LinearLayout)convertView.findViewById(R.id.ll_1);
				holder.tv_0=(TextView)convertView.findViewById(R.id.tv_0);
				holder.tv_1=(TextView)convertView.findViewById(R.id.tv_1);
				holder.tv_2=(TextView)convertView.findViewById(R.id.tv_2);
					
				convertView.setTag(holder);
				}else{
					holder=(ViewHolder)convertView.getTag();
				}

				// Theme colours and the label are applied on every bind, since a recycled view may
				// hold another row's content.
				holder.ll_1.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));
				holder.tv_0.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
				holder.tv_0.setText(mData.get(position).get("tv_0").toString());

				holder.tv_1.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
				String tmp_str = getResources().getString(R.string.info_txt_lhrecord);
				holder.tv_1.setText(tmp_str);


				// The text and colour of the result are taken by parsing the row's "tv_result"
				// JSON.
				MyLHRecord r_lhrecord = new MyLHRecord();
				r_lhrecord.setMyRecord(0L, mData.get(position).get("tv_result").toString());

				holder.tv_2.setTextColor(mContext.getResources().getColor(r_lhrecord.color));
				holder.tv_2.setText(r_lhrecord.lh_result_string);

				return convertView;
		}

	}



}
