/*
 * Shows stored weight records as a list with weight, height and BMI per row, and lets the user
 * open or delete one. onStart creates the database helper, finds the ListView and attaches the
 * click listeners. Once the caller has set mMyDailyRecordsDB and the time window, it also builds
 * mRecords and the adapter. mRecords is shared state: getData1 fills it, the adapter reads rows
 * from it, and both listeners index into it by list position. A tap opens a detail screen with the
 * row's fields. A long press asks for confirmation, then removes the row from mRecords and the
 * database and asks the host activity to reload.
 */
package com.zalrelix.function.weight;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrelix.R;
import com.zalrelix.common.baseclass.WeCareDisplayRecordResultActivity;
import com.zalrelix.common.dataclass.MyWeightRecord;
import com.zalrelix.common.db.MyDailyRecordsDB;
import com.zalrelix.common.db.MyDailyRecordsDBHelper;
import com.zalrelix.common.dialog.MyAlertDialog;
import com.zalrelix.common.util.MyTimeUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WeightDisplayTableFragment extends Fragment{
	private static String TAG_WeightDisplay_TableFragment = "WeightDisplay_TableFragment";
	private Context context;
	
    public long r_ts_start 					= 0;
    public long r_ts_end 					= 0;	
    public MyDailyRecordsDB[] mMyDailyRecordsDB	= null;	
    
	private MyDailyRecordsDBHelper mMyDailyRecordsDBHelper;
    /**
     * One map per record, keyed tv_date, tv_time, tv_timeperiod, type, tv_data and _id, plus tv_1,
     * tv_2 and tv_3 for weight, height and BMI; list position equals row position.
     */
    private List<HashMap<String, Object>> mRecords;
    private MyRecordsAdapter mAdaptor;
    private ListView lv_table;

    public static final WeightDisplayTableFragment newInstance(Bundle bundle)
    {
		Log.d(TAG_WeightDisplay_TableFragment,"----newInstance");
    	WeightDisplayTableFragment f = new WeightDisplayTableFragment();
		f.setArguments(bundle);	
		return f;
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View view = inflater.inflate(R.layout.weight_displaytable_frame, null);
		Log.d(TAG_WeightDisplay_TableFragment,"----onCreateView");
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
    {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG_WeightDisplay_TableFragment,"----onActivityCreated");		
	}
	
    @Override
    public void onStart()
	{
		super.onStart();	
		Log.d(TAG_WeightDisplay_TableFragment,"----onStart");	
		context=getActivity();
		mMyDailyRecordsDBHelper = new MyDailyRecordsDBHelper(context);
		setContents();
		// Listeners are attached before displayTable creates mAdaptor; they only use it once a row
		// is clicked, which needs an adapter to exist anyway.
		setListeners();
		displayTable();
	}
    
    public void setContents()
	{
    	lv_table = (ListView)getActivity().findViewById(R.id.lv_table);
	}
    
    public void setListeners()
	{
    	lv_table.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		@Override
    		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    		{
    			mAdaptor.setSelectedItem(position);
    			Bundle mBundle = new Bundle();
    			mBundle.putInt( 	"image_id",  R.drawable.wecare_reference_bp);
    			// Each map value goes through toString, so _id and type are parsed back to int
    			// whatever numeric type was stored.
    			mBundle.putInt( 	"_id",  	Integer.valueOf(mRecords.get(position).get("_id").toString()));
    			mBundle.putString( 	"tv_date",  mRecords.get(position).get("tv_date").toString());
    			mBundle.putString( 	"tv_time",  mRecords.get(position).get("tv_time").toString());
    			mBundle.putString( 	"tv_timeperiod",  mRecords.get(position).get("tv_timeperiod").toString());
    			// The detail bundle renames tv_1, tv_2 and tv_3 to tv_weight, tv_height and
    			// tv_bmi.
    			mBundle.putString( 	"tv_weight",mRecords.get(position).get("tv_1").toString());
    			mBundle.putString(  "tv_height",mRecords.get(position).get("tv_2").toString());
    			mBundle.putString(  "tv_bmi", 	mRecords.get(position).get("tv_3").toString());
    			mBundle.putInt( 	"type", Integer.valueOf(mRecords.get(position).get("type").toString()));
    			mBundle.putString( 	"tv_data", mRecords.get(position).get("tv_data").toString());

    			Intent intent = new Intent();
    			intent.putExtras(mBundle);
    			intent.setClass(context, WeCareDisplayRecordResultActivity.class);
    			startActivity(intent);
    		} 
    	});
    	
    	lv_table.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
    		@Override
    		public boolean onItemLongClick(AdapterView<?> adapterView, View arg1, int position, long arg3) 
    		{
    			// The list is invalidated only when the long-pressed row is not already the
    			// selected one.
    			if(mAdaptor.getSelectedItem()!=position) 
    			{
					mAdaptor.setSelectedItem(position);
					mAdaptor.notifyDataSetInvalidated();
				}
    			
    			// The prompt puts date and time on its first line, then weight and height, each
    			// followed by its unit string.
    			String str_prompt = (String) mRecords.get(position).get("tv_date")+" "+" "+ 
						(String) mRecords.get(position).get("tv_time")+"\n"+ 
						getResources().getString(R.string.info_txt_weight) +" "+ 
						mRecords.get(position).get("tv_1").toString() +
						getResources().getString(R.string.info_txt_weight_unit)+", "+"\n"+ 
						getResources().getString(R.string.info_txt_height) +" "+ 
						mRecords.get(position).get("tv_2").toString() +
						getResources().getString(R.string.info_txt_height_unit);
    				    			
				MyAlertDialog mMyAlertDialog = new MyAlertDialog(context,
						R.style.style_dialog,
						R.string.str_dlg_title_delete_bprecord,
						str_prompt,
						new MyAlertDialog.MyAlertDialogListener(){
				    		@Override
							public void onClose(int result)
							{
				    			switch(result)
			    				{
							    	 case Dialog.BUTTON_POSITIVE:
							    		 // The id is read before the row is removed, since removal
							    		 // shifts later rows into that index.
							    		 int r_id = (Integer) mRecords.get(mAdaptor.getSelectedItem()).get("_id");
							    		 mRecords.remove(mAdaptor.getSelectedItem());
							    		 mAdaptor.notifyDataSetInvalidated();							    		 
							         	 lv_table.invalidate();
							         	 // The row leaves the in-memory list before the database
							         	 // delete, and refreshData then has the host reload; the
							         	 // host must be a WeightActivity or the cast fails.
							         	 mMyDailyRecordsDBHelper.deleteMyDailyRecord(r_id);
							         	 ((WeightActivity) getActivity()).refreshData();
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
    
    public void displayTable()
    {
		Log.d(TAG_WeightDisplay_TableFragment,"----displayTable");
		// Records are loaded only when the caller has set both the array and a non-zero window;
		// otherwise the list gets no adapter.
		if(( mMyDailyRecordsDB != null) && (r_ts_start !=0) && (r_ts_end !=0))
		{
			mRecords = getData1();	
			mAdaptor = new MyRecordsAdapter(context);
			lv_table.setAdapter(mAdaptor);		
		}
	}
    
	private List<HashMap<String, Object>> getData1() 
    {
        List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        // A null array is already excluded by displayTable's check, and an empty array yields an
        // empty list.
        for(int i =0; i < mMyDailyRecordsDB.length; i++) 
        {	                
        	HashMap<String, Object> map = new HashMap<String, Object>();	
        	map.put("_id", 			mMyDailyRecordsDB[i].get_id());	
        	map.put("tv_date", 		mMyDailyRecordsDB[i].getDate());			
        	map.put("tv_time", 		mMyDailyRecordsDB[i].getTime());	                	
        	map.put("tv_timeperiod", MyTimeUtility.timeperiod2String(context, mMyDailyRecordsDB[i].getTimePeriod()));
        	map.put("type", 		mMyDailyRecordsDB[i].getType());
        	map.put("tv_data", 		mMyDailyRecordsDB[i].getData());
        	MyWeightRecord r_weightrecord = new MyWeightRecord();
        	r_weightrecord.setMyRecord(mMyDailyRecordsDB[i].getTs(), mMyDailyRecordsDB[i].getData());	 
			map.put("tv_1", 		r_weightrecord.weight);	 
			map.put("tv_2", 		r_weightrecord.height);
			// BMI is weight times 10000 divided by height squared, for example weight 70 and
			// height 175 give 700000 / 30625 = 22.857.
			float r_bmi = (float) (r_weightrecord.weight*10000.0)/((float) r_weightrecord.height*r_weightrecord.height);
			// Rounds to one decimal: 22.857 * 10 = 228.57, rounded to 229, then divided by 10
			// gives 22.9.
			map.put("tv_3", 		Math.round(r_bmi*10.0F)/10.0F); // BMI

        	list.add(map);
        }	           
        return list;
    }
	
	/**
	 * The adapter reads the outer mRecords list rather than a copy, so removing from mRecords and
	 * notifying is enough to update the view.
	 */
	private class MyRecordsAdapter extends BaseAdapter
    { 
		private LayoutInflater mInflater=null;
		private Context mContext;
		/**
		 * Position of the last clicked or long-pressed row; -1 means none yet.
		 */
		private int selectedItem=-1;
		
        private MyRecordsAdapter(Context context)
        {
            this.mInflater = LayoutInflater.from(context); 
            mContext = context;
        }
        
        public void setSelectedItem(int selectedItem)
        {
        	this.selectedItem=selectedItem;
        }
        
        public int getSelectedItem()
        {
        	return this.selectedItem;
        }
        
        @Override
        public int getCount()
        {
            return mRecords.size();
        }
        
        @Override
        public Object getItem(int position)
        {
            return mRecords.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // Ids are positions, so they shift when a row above is deleted.
            return position;
        }
        
        @Override
        public View getView(int position, View convertView,ViewGroup parent)
        {
            ViewHolder holder=null;
            // A fresh row is inflated once and its TextViews are cached in a ViewHolder set as the
            // tag; a recycled row reuses the cached views.
            if(convertView==null)
            {
                holder=new ViewHolder();  
                
                convertView = View.inflate(WeightDisplayTableFragment.this.context.getApplicationContext(), R.layout.weight_displaytable_row, null);
                holder.ll_bp_display_rable_row=(LinearLayout)convertView.findViewById(R.id.ll_bp_display_rable_row);
                holder.tv_date=(TextView)convertView.findViewById(R.id.tv_date);
                holder.tv_time=(TextView)convertView.findViewById(R.id.tv_time);
                holder.tv_1=(TextView)convertView.findViewById(R.id.tv_1);
                holder.tv_2=(TextView)convertView.findViewById(R.id.tv_2);
                holder.tv_3=(TextView)convertView.findViewById(R.id.tv_3);
                
                convertView.setTag(holder);
            }
            else
            {
                holder=(ViewHolder)convertView.getTag();
            }
            
                            
            holder.tv_date.setText((String)mRecords.get(position).get("tv_date"));
            holder.tv_time.setText((String)mRecords.get(position).get("tv_time"));
            // Numeric columns go through toString, so BMI shows the single decimal produced in
            // getData1.
            holder.tv_1.setText(mRecords.get(position).get("tv_1").toString());
            holder.tv_2.setText(mRecords.get(position).get("tv_2").toString());
            holder.tv_3.setText(mRecords.get(position).get("tv_3").toString());
        
    		return convertView;
        }
    }
    
    /**
     * Caches a row's child views so getView skips repeated findViewById calls.
     */
    public final class ViewHolder
    {
		public LinearLayout ll_bp_display_rable_row;
        public TextView tv_date;
		public TextView tv_time;
		public TextView tv_1;
        public TextView tv_2;
        public TextView tv_3;
    }
    
}
