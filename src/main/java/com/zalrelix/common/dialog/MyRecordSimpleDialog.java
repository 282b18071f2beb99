/*
 * Shows one user's stored records for a single day and time period as a list inside an
 * AlertDialog, and shows nothing when no record matches. show() works out the day's timestamp
 * range, queries MyDailyRecordsDBHelper for the current user, and passes the rows to getData.
 * getData turns each row into a map with keys tv_1, tv_2 and tv_3, which DialogAdapter binds to
 * one row layout each. Only one dialog is held at a time, in mAlertDialog. A repeated show()
 * closes the previous dialog before building a new one.
 */
package com.zalrelix.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrelix.R;
import com.zalrelix.common.dataclass.MyBGRecord;
import com.zalrelix.common.dataclass.MyBPRecord;
import com.zalrelix.common.db.MyDailyRecordsDB;
import com.zalrelix.common.db.MyDailyRecordsDBHelper;
import com.zalrelix.common.util.LocalUserDataService;
import com.zalrelix.common.util.MyTimeUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyRecordSimpleDialog 
{
	private Context context;
	
	private LocalUserDataService mLocalUserDataService;
	private MyDailyRecordsDBHelper mMyDailyRecordsDBHelper;
	
	//日期和时间
    int yyyy;
    int mm;
    int dd;
    int timeperiod;
    int type;/** 记录类型，如血糖、血压 */
	
	/** 对话框 */
    private AlertDialog.Builder mBuilder;
	private AlertDialog mAlertDialog;
	
	/**
	 * Only stores its arguments and creates helpers; nothing is read or shown until show() is
	 * called.
	 */
	public MyRecordSimpleDialog(Context context, int _yyyy, int _mm, int _dd, int _timeperiod, int _type)
	{
		this.context=context;
		
		mBuilder=null;
		mAlertDialog=null;
		
		mLocalUserDataService = new LocalUserDataService(this.context);
		mMyDailyRecordsDBHelper=new MyDailyRecordsDBHelper(context);	
		
		yyyy=_yyyy;
		mm=_mm;
		dd=_dd;
		timeperiod=_timeperiod;
		type=_type;
	}
	
	public void show()
	{
		//从本地数据库获取记录
		long r_ts_day_start = MyTimeUtility.getTimestamp(yyyy, mm, dd, 12, 0, 0) - 43200000L;//当地时间零点的时间戳
		// 86400000 ms is 24 h, so the range spans exactly one calendar day from start.
		long r_ts_day_end = r_ts_day_start + 86400000L;//当日的结束时间戳（下一日的开始时间戳）
		
		// Requires mLocalUserDataService.mCurrentUser to be set; a null user throws here. Records
		// are filtered by user id, record type, the day range and the time period.
		MyDailyRecordsDB r_mydailyrecords[] = mMyDailyRecordsDBHelper.readMyDailyRecords(
				mLocalUserDataService.mCurrentUser.getUserid(),
				type, 
				r_ts_day_start, 
				r_ts_day_end, 
				timeperiod);
		
		// On an empty result nothing happens, and any dialog already showing stays open.
		if(r_mydailyrecords.length>0)//如果有记录，则显示出来
		{
			//关闭以前显示的对话框
			if(mAlertDialog!=null)
			{
				mAlertDialog.dismiss();
				mAlertDialog=null;
			}
			
			mBuilder = new AlertDialog.Builder(context);
	        
			//布局
			View layout = ((FragmentActivity) context).getLayoutInflater().inflate(R.layout.dialog_records, null);
			
			//获取listview的Item数据
			ListView lv_records=(ListView)layout.findViewById(R.id.lv_records);
			// For a type other than the two handled in getData the list is empty, so the dialog
			// opens with no rows.
			List<HashMap<String, Object>> r_data=getData(r_mydailyrecords, type);
			
			//设置ADAPTER
			DialogAdapter r_dialogadapter= new DialogAdapter(context, r_data);
			lv_records.setAdapter(r_dialogadapter);
			
			//设置Dialog
			String str_title=MyTimeUtility.getDateString(context, yyyy, mm, dd)
					+" "+MyTimeUtility.timeperiod2String(context, timeperiod)
		            +" "+mLocalUserDataService.getRecordTypeString(type);
			mBuilder.setTitle(str_title);
			mBuilder.setView(layout);
	        mBuilder.setPositiveButton(R.string.info_confirm, new DialogInterface.OnClickListener() 
	        {
	        	@Override
	        	public void onClick(DialogInterface dialog, int id) 
	        	{
	        		// Uses the field rather than the dialog argument; the field holds the dialog
	        		// assigned when mBuilder.show() returns below.
	        		mAlertDialog.dismiss();
	        	}
	        });
	        
	        // Builder.show() creates and displays the dialog in one call; keeping it lets the next
	        // show() dismiss it.
	        mAlertDialog=mBuilder.show();
	        
	        mAlertDialog.setCanceledOnTouchOutside(true);//设置窗口外部是否可以关闭
		}
	}
	
	//以下为成员函数和类
	private List<HashMap<String, Object>> getData(MyDailyRecordsDB records[], int type)
	{
		// One map is reused per row only as a temporary; each row gets a fresh HashMap, so list
		// entries never share state.
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> map = null;
		
		// Only types 1 and 5 are handled; any other value leaves the list empty.
		switch(type)
		{
		case 1://血糖
			MyBGRecord tmp_bgrecords[]=new MyBGRecord[records.length];
			for(int i=0; i<records.length; i++)
			{
				tmp_bgrecords[i]=new MyBGRecord();
				// Glucose records are parsed from timestamp, time period and the raw data field
				// together.
				tmp_bgrecords[i].setMyRecord(records[i].getTs(), records[i].getTimePeriod(), records[i].getData());
			}
			
			for(int i=0; i<tmp_bgrecords.length; i++)
			{
				map = new HashMap<String, Object>();
				// Rows are numbered from 1: the third record shows "3".
				map.put("tv_1", String.valueOf(i+1));
				map.put("tv_2", MyTimeUtility.timestampToString(tmp_bgrecords[i].ts, "HH:mm"));//"10:38"
				map.put("tv_3", String.valueOf(String.valueOf(tmp_bgrecords[i].bloodglucose))
						+ context.getResources().getString(R.string.info_txt_bgunit));//血糖值+单位
				list.add(map);
			}
			break;
		case 5://血压
			MyBPRecord tmp_bprecords[]=new MyBPRecord[records.length];
			for(int i=0; i<records.length; i++)
			{
				tmp_bprecords[i]=new MyBPRecord();
				// Blood-pressure records take only timestamp and data, not the time period.
				tmp_bprecords[i].setMyRecord(records[i].getTs(), records[i].getData());
			}
			
			for(int i=0; i<tmp_bprecords.length; i++)
			{
				map = new HashMap<String, Object>();
				map.put("tv_1", String.valueOf(i+1));
				map.put("tv_2", MyTimeUtility.timestampToString(tmp_bprecords[i].ts, "HH:mm"));//"10:38"
				// Two lines in one cell: the pressure result, a newline, then the heart-rate
				// result.
				map.put("tv_3", String.valueOf(tmp_bprecords[i].getBloodPressureResultString(context))
						+"\n"+tmp_bprecords[i].getHeartRateResultString(context));//血压结果+"\n"+心率结果
				list.add(map);
			}
			break;
		default:
			break;
		}
		
		return list;
	}
	
	/**
	 * Serves the prepared row maps to the ListView; positions index straight into mData, and item
	 * ids equal positions.
	 */
	private class DialogAdapter extends BaseAdapter 
	{
		private Context mContext;
		private LayoutInflater mInflater = null;
	    private List<HashMap<String, Object>> mData;//存储数据格式等
	    
		/**
		 * Stored and returned through the accessors but never read by getView.
		 */
		private int selectedItem=-1;//被选中的item的id，目前没用到

	    private DialogAdapter(Context context, List<HashMap<String, Object>> data) 
	    {
	    	mContext = context;
	    	mInflater = LayoutInflater.from(context);
	    	mData = data;
	    }
	    
	    public void setSelectedItem(int selectedItem) 
	    {
	        this.selectedItem = selectedItem;
	    }

	    public int getSelectedItem() 
	    {
	        return selectedItem;
	    }

	    public int getCount() 
	    {
	        return mData.size();
	    }

	    public Object getItem(int position) 
	    {
	        return mData.get(position);
	    }

	    public long getItemId(int position) 
	    {
	        return position;
	    }
	    
	    public View getView(int position, View convertView, ViewGroup parent) 
	    {    
	        DialogViewHolder holder = null;
	        View view = convertView;
	        
	        // Rows are recycled: a new row is inflated and its views cached in a holder tag only
	        // when no old view is passed in.
	        if (convertView == null) 
	        {
	        	holder = new DialogViewHolder();
	        	
	        	// Inflates with the outer class's context, not mContext.
	        	view = View.inflate(context, R.layout.dialog_record_row, null);
	        	
	        	//LinearLayout
	        	holder.ll_1=(LinearLayout) view.findViewById(R.id.ll_1);
	        	
	        	//TextView
	        	holder.tv_1 = (TextView)view.findViewById(R.id.tv_1);
	        	holder.tv_2 = (TextView)view.findViewById(R.id.tv_2);
	        	holder.tv_3 = (TextView)view.findViewById(R.id.tv_3);
	        	
	        	view.setTag(holder);
	        } 
	        else 
	        {
	        	holder = (DialogViewHolder)convertView.getTag();
	        }
	        
	        // Text size is reset on every bind, so recycled rows always show 12.
	        holder.tv_3.setTextSize(12);
	        
	        //TextView
	        holder.tv_1.setText(mData.get(position).get("tv_1").toString());
			// Each map must contain all three keys; a missing key makes toString() throw.
			holder.tv_2.setText(mData.get(position).get("tv_2").toString());
			holder.tv_3.setText(mData.get(position).get("tv_3").toString());
	    
	        return view;
	    }
	}

	public final class DialogViewHolder
	{
		public LinearLayout ll_1;
		public TextView tv_1;
		public TextView tv_2;
		public TextView tv_3;
	}
}
