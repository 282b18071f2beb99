/*
 * Lets the user enter a height and weight, checks them, packs them into a type 11 daily record,
 * and lists the chosen day's weight records with their BMI. The overridden hooks share state.
 * checkRecord parses both fields into r_height and r_weight, which setMyDailyRecordsDB then
 * serializes and onActivityResult reuses to add a row, so checkRecord must pass before either of
 * those runs. refreshDailyRecords fills mData from the database, and the inner adapter and both
 * click handlers index that same list. Tapping a row opens the result screen, and a long press
 * offers to delete the record from both the list and the database.
 */
package com.zalrelix.function.weight;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelix.R;
import com.zalrelix.common.baseclass.WeCareAddingRecordBaseFragment;
import com.zalrelix.common.baseclass.WeCareDisplayRecordResultActivity;
import com.zalrelix.common.dataclass.MyWeightRecord;
import com.zalrelix.common.db.MyDailyRecordsDB;
import com.zalrelix.common.dialog.MyAlertDialog;
import com.zalrelix.common.util.MyTimeUtility;
import com.zalrelix.common.widgets.ListViewForScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WeightInputRecordFragment extends WeCareAddingRecordBaseFragment{
	private static String TAG_WeightInputRecordFragment = "WeCareAddingRecordBaseFragment";

	private LinearLayout ll_add_record;
    private EditText et_height;
    private EditText et_weight;
    private ListViewForScrollView lv_records;
    
    /**
     * Values last parsed by checkRecord. They are 0 after a check with an empty field, and they
     * keep the rejected number after a range failure.
     */
    private int r_height;
    private int r_weight;
    
    /**
     * One map per listed record. _id holds the Integer database id, and tv_0 to tv_3 hold the
     * time, weight, height and rounded BMI as strings.
     */
    private List<HashMap<String, Object>> mData; 
    private MyRecordsAdapter mAdaptor;
    
    public static final WeightInputRecordFragment newInstance(Bundle args) {
		WeightInputRecordFragment fragment = new WeightInputRecordFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.weight_inputrecord_frame, null);
        return view;
    }

	@Override
	public void setContents(){
		super.setContents();
		
		ll_add_record = (LinearLayout) thisActivity.findViewById(R.id.ll_add_record);
		
		et_height = (EditText) thisActivity.findViewById(R.id.et_height);
		// A patient height of -1 means none is known, so the field stays empty; weight below
		// follows the same rule.
		if (mLocalUserDataService.mCurrentPatient.getHeight() != -1) {
			et_height.setText(String.valueOf(mLocalUserDataService.mCurrentPatient.getHeight()));
		}
		
    	et_weight = (EditText) thisActivity.findViewById(R.id.et_weight);
    	if (mLocalUserDataService.mCurrentPatient.getWeight() != -1) {
        	et_weight.setText(String.valueOf(mLocalUserDataService.mCurrentPatient.getWeight()));
    	}
    	
    	lv_records = (ListViewForScrollView) thisActivity.findViewById(R.id.lv_records);
	}
	
	@Override
	public void setListeners(){
		super.setListeners();
        // Touching the background moves focus off both fields onto this layout and hides the
        // keyboard. Returning false leaves the touch unconsumed.
        ll_add_record.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				ll_add_record.setFocusable(true);
				ll_add_record.setFocusableInTouchMode(true);
				ll_add_record.requestFocus();
				InputMethodManager imm = (InputMethodManager) thisActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et_height.getWindowToken(),0);
				imm.hideSoftInputFromWindow(et_weight.getWindowToken(),0);
            	return false;
			}
		});
		et_height.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable arg0) {
			}
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}
		});
		et_weight.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable arg0) {
			}
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}
		});
		lv_records.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The selection is stored so the id is read from the tapped row. The full record
				// is then reloaded from the database by that id, and nothing opens if the read
				// returns null.
				mAdaptor.setSelectedItem(position);
				mAdaptor.notifyDataSetInvalidated();

				int r_id = (Integer) mData.get(mAdaptor.getSelectedItem()).get("_id");
				MyDailyRecordsDB r_mydailyrecord = mMyDailyRecordsDBHelper.readMyDailyRecord(r_id);
				if (r_mydailyrecord != null) {
					showResultActivity2(r_mydailyrecord);
				}
				
			}
		});
		
		lv_records.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (mAdaptor.getSelectedItem() != position) {
					mAdaptor.setSelectedItem(position);
					mAdaptor.notifyDataSetInvalidated();
				}

				// The prompt combines the base class's yyyy, mm and dd date fields with the row's
				// time, weight and height strings.
				String str_prompt = MyTimeUtility.dateToDateString(yyyy, mm, dd) + " " + mData.get(position).get("tv_0") + "\n"
						+ getResources().getString(R.string.info_txt_weight) + " " + mData.get(position).get("tv_1").toString() + getResources().getString(R.string.info_txt_weight_unit) + ", " + "\n"
						+ getResources().getString(R.string.info_txt_height) + " " + mData.get(position).get("tv_2").toString() + getResources().getString(R.string.info_txt_height_unit);
				MyAlertDialog mMyAlertDialog = new MyAlertDialog(context, R.style.style_dialog, R.string.str_dlg_title_delete_bprecord, 
						str_prompt, new MyAlertDialog.MyAlertDialogListener(){
					public void onClose(int which){
						switch(which){
						case DialogInterface.BUTTON_NEGATIVE:
							break;
						case DialogInterface.BUTTON_POSITIVE:
							// The selected item was set to the long-pressed position above, so
							// this targets that row. Its id is read before the row is removed from
							// mData, and that id is then used for the database delete.
							int r_id = (Integer) mData.get(mAdaptor.getSelectedItem()).get("_id");
							mData.remove(mAdaptor.getSelectedItem());
							mAdaptor.notifyDataSetInvalidated();
							lv_records.invalidate();
							mMyDailyRecordsDBHelper.deleteMyDailyRecord(r_id);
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
	 * Builds rows for one calendar day by querying type 11 records stamped between 00:00 and 23:59
	 * of that day. A single MyWeightRecord is refilled for each record, which works because only
	 * its weight and height are copied out as strings.
	 */
	private List<HashMap<String, Object>> getData(int my_userid, int yyyy, int month, int day){		
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        MyWeightRecord r_mMyDailyWeightRecord = new MyWeightRecord();
        
		long r_ts_start = MyTimeUtility.getTimestamp(yyyy, month, day, 0, 0);
		long r_ts_end = MyTimeUtility.getTimestamp(yyyy, month, day, 23, 59);
		// record type 11: weight
		MyDailyRecordsDB[] r_mydailyrecords = mMyDailyRecordsDBHelper.readMyDailyRecords(my_userid, 11, r_ts_start, r_ts_end);
		
		for (int i=0; i<r_mydailyrecords.length; i++) { 
			HashMap<String, Object> map = new HashMap<String, Object>();
			
			map.put("_id", r_mydailyrecords[i].get_id());
			r_mMyDailyWeightRecord.setMyRecord(r_mydailyrecords[i].getTs(), r_mydailyrecords[i].getData());
			map.put("tv_0", MyTimeUtility.hhmmssTohhmm(r_mydailyrecords[i].getTime()));
			map.put("tv_1", String.valueOf(r_mMyDailyWeightRecord.weight));
			map.put("tv_2", String.valueOf(r_mMyDailyWeightRecord.height));
			// Example: weight 70 and height 175 give 700000 / 30625 ≈ 22.857. Scaling by ten and
			// rounding turns 228.57 into 229, so tv_3 becomes "22.9".
			float r_bmi = (float)(r_mMyDailyWeightRecord.weight*10000.0) / ((float)r_mMyDailyWeightRecord.height * r_mMyDailyWeightRecord.height);
			map.put("tv_3", String.valueOf((float)Math.round(r_bmi*10.0f)/10.0f));
			list.add(map);
		}
		
		return list;
	}
	
	@Override
	public void refreshDailyRecords(int my_userid, int yyyy, int mm, int dd){
		// A new adapter is made on every refresh, which also resets the selected position to -1.
		mData = getData(my_userid, yyyy, mm, dd);  
		mAdaptor = new MyRecordsAdapter(context);
        lv_records.setAdapter(mAdaptor);
	}
	
	@Override
	public int checkRecord(){
		// Both values are cleared first, so a failed empty-field check leaves 0 rather than values
		// from an earlier call.
		r_height = 0;
		r_weight = 0;
        // Both fields must be filled, and if either is empty the method returns -1 with no
        // message. Each value must lie in 1..250, and height is checked first. For example, height
        // 300 shows the toast, clears and focuses only the height field, and returns -1 even if
        // weight is also out of range.
        if ((! et_height.getText().toString().isEmpty()) && (! et_weight.getText().toString().isEmpty())) {
        	r_height = Integer.valueOf(et_height.getText().toString());
        	r_weight = Integer.valueOf(et_weight.getText().toString());
        	if ((r_height <= 0) || (r_height > 250)) {
           	   	Toast.makeText(context, R.string.error_outofrange, Toast.LENGTH_SHORT).show();
           	   	et_height.setText("");
           	   	et_height.requestFocus();
           	   	
           	   	return -1;   
        	}
        	if ((r_weight <= 0) || (r_weight > 250)) {
           	   	Toast.makeText(context, R.string.error_outofrange, Toast.LENGTH_SHORT).show();
           	   	et_weight.setText("");
           	   	et_weight.requestFocus();
           		       	   	
           	   	return -1;
        	}
        } else {
        	return -1;
        }
        return 0;
	}

	@Override
	public void setMyDailyRecordsDB(){
		super.setMyDailyRecordsDB();

		// Relies on checkRecord having just stored r_height and r_weight. Weight entries use time
		// period 0 and type 11, the same type getData queries.
		mMyDailyRecordsDB.setTimePeriod(0);
		mMyDailyRecordsDB.setType(11);
		mMyDailyRecordsDB.setData(MyWeightRecord.getJsonString(r_height,r_weight));
	}
	
	@Override
	public void showResultActivity(){
		Log.d(TAG_WeightInputRecordFragment, "----showResultActivity");
		// Shows the record just built by setMyDailyRecordsDB.
		showResultActivity2(mMyDailyRecordsDB);
	}

	public void showResultActivity2(MyDailyRecordsDB record){
		Bundle mBundle = new Bundle();  
		mBundle.putInt("image_id", R.drawable.wecare_reference_bp);
		mBundle.putInt("_id",record.get_id());
		mBundle.putString("tv_date", record.getDate());  
		mBundle.putString("tv_time", record.getTime());
		mBundle.putString("tv_timeperiod", MyTimeUtility.timeperiod2String(context, record.getTimePeriod()));
		mBundle.putInt("type", record.getType());
		mBundle.putString("tv_data", record.getData());
		// The BMI comes from the height and weight stored in the passed record's own data.
		MyWeightRecord r_weightrecord = new MyWeightRecord();
		r_weightrecord.setMyRecord(record.getTs(), record.getData());
		// Uses the same formula and one-decimal rounding as getData, so the list and the result
		// screen show the same BMI.
		float r_bmi = (float)(r_weightrecord.weight*10000.0) / ((float)r_weightrecord.height * r_weightrecord.height);
		mBundle.putString("tv_bmi", String.valueOf((float)Math.round(r_bmi*10.0f)/10.0f));
		
	    Intent intent = new Intent();  
	    intent.putExtras(mBundle);  
		intent.setClass(context,WeCareDisplayRecordResultActivity.class);
		// When the result screen returns, onActivityResult reads its "_id" extra to decide whether
		// a row must be added.
		startActivityForResult(intent, 1302);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {		
		// requestCode and resultCode are not checked. A row is appended from the values just
		// entered, timestamped with the hh and minute fields, unless onStart's refresh already
		// listed the record.
		int r_id = data.getIntExtra("_id", -1);
		// Becomes true if any listed row already has the returned id. An intent without the extra
		// yields -1.
		boolean r_listed = false;
		for (HashMap<String, Object> row : mData) {
			r_listed |= row.get("_id").equals(r_id);
		}
		
		HashMap<String, Object> map = new HashMap<String, Object>();			
		map.put("_id", r_id);
		map.put("tv_0", MyTimeUtility.hhmmToString(hh, minute));
		map.put("tv_1", String.valueOf(r_weight));
		map.put("tv_2", String.valueOf(r_height));
		// The added row has no BMI, so its cell shows only the label until the next refresh
		// computes it.
		map.put("tv_3", "");
		if (!r_listed) {
			mData.add(map);
		}
		
		mAdaptor.notifyDataSetChanged();
		// Prepares the fields for the next entry.
		resetContents();
	}

	@Override
	public void resetContents(){
		// Height is refilled from the patient profile and weight is always cleared. With no
		// profile height, the last typed height stays.
		if (mLocalUserDataService.mCurrentPatient.getHeight() != -1) {
			et_height.setText(String.valueOf(mLocalUserDataService.mCurrentPatient.getHeight()));
		}
    	et_weight.setText("");
	}
	
	private class MyRecordsAdapter extends BaseAdapter{
		private LayoutInflater mInflater = null;
	    private Context mContext;
	    /**
	     * -1 means no row is chosen. The listeners set this before using it to index mData.
	     */
	    private int selectedItem = -1;

	    public void setSelectedItem(int selectedItem) {
	        this.selectedItem = selectedItem;
	    }
	    public int getSelectedItem() {
	        return selectedItem;
	    }

	    private MyRecordsAdapter(Context context){
	    	this.mInflater = LayoutInflater.from(context);
	    	mContext = context;
		}
	    
		@Override
		public int getCount() {
			// Reads the fragment's mData field on every call, so the count always matches the list
			// currently assigned.
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position also serves as the row id; the database id lives in the row map
			// instead.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
	        // A recycled row keeps its ViewHolder in the tag, so the view lookups run only when a
	        // row is first inflated.
	        if (convertView == null) {
	            holder = new ViewHolder();  
		        convertView = View.inflate(context, R.layout.weight_inputrecord_row, null);   
		        holder.ll_1 = (LinearLayout)convertView.findViewById(R.id.ll_1);
		        holder.tv_0 = (TextView)convertView.findViewById(R.id.tv_0);
		        holder.tv_1 = (TextView)convertView.findViewById(R.id.tv_1);
		        holder.tv_2 = (TextView)convertView.findViewById(R.id.tv_2);
		        holder.tv_3 = (TextView)convertView.findViewById(R.id.tv_3);
		        convertView.setTag(holder);  
		    }else {  
		        holder = (ViewHolder)convertView.getTag();  
		    }
	        
	        holder.tv_0.setTextColor(context.getResources().getColor(R.color.white));
			holder.tv_0.setText((String)mData.get(position).get("tv_0").toString());
			String tmp_str = getResources().getString(R.string.info_txt_weight) + "\n"
					+ mData.get(position).get("tv_1").toString() + getResources().getString(R.string.info_txt_weight_unit);
			holder.tv_1.setText(tmp_str);
			tmp_str = getResources().getString(R.string.info_txt_height) + "\n"
					+ mData.get(position).get("tv_2").toString() + getResources().getString(R.string.info_txt_height_unit);
			holder.tv_2.setText(tmp_str);
			// For rows added by onActivityResult, tv_3 is an empty string, so only the BMI label
			// and a line break show.
			tmp_str = getResources().getString(R.string.info_txt_bmi) + "\n"
					+ mData.get(position).get("tv_3").toString();
			holder.tv_3.setText(tmp_str);
	        
	        return convertView;
	    }
		
	}
	
	public final class ViewHolder{
		public LinearLayout ll_1;
		public TextView tv_0;
	    public TextView tv_1;
	    public TextView tv_2;
	    public TextView tv_3;
	}
		
}
