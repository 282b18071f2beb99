/*
 * Shows a user's LH test records as a list for a time window and lets the user open or delete a
 * row. onStart works out the window: from the most recent menstruation period when there is one,
 * or otherwise from the seven days ending on a date passed in the intent. It then runs
 * refreshDisplay, refreshData and refreshTable in that order. Tapping the filter bar picks another
 * period and runs the same three steps again. Both the list listeners and the adapter read the
 * shared mRecords list, which is rebuilt by each refreshTable call.
 */
package com.zalrelix.function.lh;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelix.R;
import com.zalrelix.common.baseclass.WeCareBaseFragment;
import com.zalrelix.common.baseclass.WeCareDisplayRecordResultActivity;
import com.zalrelix.common.dataclass.MyLHRecord;
import com.zalrelix.common.dataclass.MyMenstruationRecord;
import com.zalrelix.common.db.MyDailyRecordsDB;
import com.zalrelix.common.db.MyDailyRecordsDBHelper;
import com.zalrelix.common.dialog.MyAlertDialog;
import com.zalrelix.common.util.MyTimeUtility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class LHDisplayTableFragment extends WeCareBaseFragment {
	private static String TAG_LHDisplay_TableFragment = "LHDisplay_TableFragment";
	private MyDailyRecordsDBHelper mMyDailyRecordDBHelper;
	/**
	 * Sorted by start date, newest first; the filter dialog lists periods in this order, and its
	 * indexes are also the indexes into this array.
	 */
	private MyMenstruationRecord[] mMyMenstruationRecords;
	private ArrayList<MyMenstruationRecord> mArrayList;
	/**
	 * Index into mMyMenstruationRecords of the period whose window is shown; 0 is the one with the
	 * latest start date.
	 */
	private int mCurrentMyMenstruationRecord;
	//Display filter
	private LinearLayout ll_table_filter;
	private TextView tv_table_date_from;
	private TextView tv_table_date_to;
	
	/**
	 * Inclusive window bounds in milliseconds. A value of zero makes refreshTable show an empty
	 * list.
	 */
	public long r_ts_start=0;
	public long r_ts_end=0;
	/**
	 * LH records (type 8) read for the current window by refreshData; refreshTable reads them.
	 */
	public MyDailyRecordsDB[] mMyDailyRecordsDB=null;
	
	protected int yyyy;
	protected int mm;
	protected int dd;
	
	public static final LHDisplayTableFragment newInstance(Bundle args){
		Log.d(TAG_LHDisplay_TableFragment, "----newInstance");

		LHDisplayTableFragment f = new LHDisplayTableFragment();
		f.setArguments(args);
		
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.lh_displaytable_frame, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG_LHDisplay_TableFragment, "----onActivityCreated");
		
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d(TAG_LHDisplay_TableFragment, "----onStart");
		
		// When there are no extras, these fields keep any values from an earlier onStart. Only a
		// zero year falls back to today's date.
		Intent data=getActivity().getIntent();
		Bundle bundle = data.getExtras();
		if (bundle != null) {
			yyyy = bundle.getInt("yyyy",0);
			mm = bundle.getInt("mm",0);
			dd = bundle.getInt("dd",0);
		}
		
		if (yyyy==0) {
			//today's date
			Calendar calendar=Calendar.getInstance();
			yyyy = calendar.get(Calendar.YEAR);  
			// Calendar months are zero-based, so 1 is added to match the 1 to 12 month used for
			// the intent values.
			mm = calendar.get(Calendar.MONTH)+1;  
			dd = calendar.get(Calendar.DAY_OF_MONTH);  
		}
		
		// A new helper is created on each onStart, before the reads below, which all go through
		// it.
		mMyDailyRecordDBHelper= new MyDailyRecordsDBHelper(context);
		//Read Menstruation DB
		mCurrentMyMenstruationRecord=0;
		// This also resets the period index to 0, so each onStart shows the most recent period
		// again.
		refreshMenstruationRecords();
		//Init Time
		if (mMyMenstruationRecords.length==0) { 
			//Set time: the last 7 days up to the given date
			r_ts_end = MyTimeUtility.getTimestamp(yyyy, mm, dd)+86400000L-1;
			// The window is the 7 days (604800000 ms) ending with the given date's last
			// millisecond. With that end time as E, the start is E -
			// 604800000 + 1, so both ends are inclusive and the span is exactly 7 days.
			r_ts_start = r_ts_end-604800000L+1;
		}
		else {
			//Read start time and read end time
			r_ts_start=MyTimeUtility.stringToTimestamp(
					mMyMenstruationRecords[mCurrentMyMenstruationRecord].getStartdate(),"yyyy-MM-dd");
			// The window covers the period's whole days: to the end of its last day, less 1 ms
			// so that it stays inclusive. This arithmetic must match onDateTimeFilter.
			r_ts_end=MyTimeUtility.stringToTimestamp(
					mMyMenstruationRecords[mCurrentMyMenstruationRecord].getEnddate(),"yyyy-MM-dd");
			r_ts_end=r_ts_end+86400000L-1;
		}
		
		//Display filter
		refreshDisplay();		
		//ReadDatabase
		refreshData();
		//Table
		refreshTable();
	}
	
	@Override
	public void setContents() {
		super.setContents();
		
		//Display filter
		ll_table_filter=(LinearLayout)getActivity().findViewById(R.id.ll_table_filter);
		tv_table_date_from=(TextView)getActivity().findViewById(R.id.tv_table_date_from);
		tv_table_date_to=(TextView)getActivity().findViewById(R.id.tv_table_date_to);
		
		//LV
		lv_lh_table=(ListView)getActivity().findViewById(R.id.lv_lh_table);
	}

	@Override
	public void setListeners() {
		super.setListeners();
		
		//Display filter
		ll_table_filter.setOnClickListener(
			new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					onDateTimeFilter(v);
				}
		});
		
		//Listview
		lv_lh_table.setOnItemClickListener(
			new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The selected index is stored in the adapter because the delete dialog later
					// reads it to find the row.
					if (mAdaptor.getSelectedItem()!=position) {
						mAdaptor.setSelectedItem(position);
						mAdaptor.notifyDataSetInvalidated();
					}
					Bundle mBundle = new Bundle();
					mBundle.putInt("image_id", R.drawable.wecare_reference_lh);
					// Integer.valueOf on the string form converts the stored id to an int,
					// whatever boxed type it has.
					mBundle.putInt("_id", Integer.valueOf(mRecords.get(position).get("_id").toString()));
					mBundle.putString("tv_date", mRecords.get(position).get("tv_date").toString());
					mBundle.putString("tv_time", mRecords.get(position).get("tv_time").toString());
					mBundle.putString("tv_timeperiod", mRecords.get(position).get("tv_timeperiod").toString());
					mBundle.putInt("type", Integer.valueOf(mRecords.get(position).get("type").toString()));
					mBundle.putString("tv_data", mRecords.get(position).get("tv_data").toString());
					
					//Go to display activity
					Intent intent=new Intent();
					intent.putExtras(mBundle);
					intent.setClass(getActivity(), WeCareDisplayRecordResultActivity.class);
					// Every field needed to show the record is passed in the extras, so the result
					// activity does not have to query the database.
					startActivityForResult(intent,1502);
				}
			}
		);
		
		//LV
		lv_lh_table.setOnItemLongClickListener(		
			new AdapterView.OnItemLongClickListener(){
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (mAdaptor.getSelectedItem()!=position) {
						mAdaptor.setSelectedItem(position);
						mAdaptor.notifyDataSetInvalidated();
					}
					MyLHRecord r_lhrecord = new MyLHRecord();
					// The timestamp is set to 0 because only the decoded result text is used here.
					r_lhrecord.setMyRecord(0L,mRecords.get(position).get("tv_result").toString());
					
					String str_prompt=mRecords.get(position).get("tv_date")+" "+" "
										+mRecords.get(position).get("tv_time")+"\n"
										+getResources().getString(R.string.info_txt_lhrecord)+" "
										+r_lhrecord.lh_result_string;
					MyAlertDialog mMyAlertDialog=new MyAlertDialog(context,R.style.style_dialog,
												R.string.str_dlg_title_delete_bprecord,
												str_prompt,
												new MyAlertDialog.MyAlertDialogListener(){
													@Override
													public void onClose(int result) {
														switch (result) {
															case DialogInterface.BUTTON_POSITIVE:
																// The row is found by the adapter's selected index
																// at the moment the dialog closes, not by the
																// position that was captured. It is removed from the
																// in-memory list before the database row is deleted,
																// so the list updates without another read.
																int r_id=(Integer) mRecords.get(mAdaptor.getSelectedItem()).get("_id");
																mRecords.remove(mAdaptor.getSelectedItem());
																mAdaptor.notifyDataSetInvalidated();
																lv_lh_table.invalidate();
																mMyDailyRecordDBHelper.deleteMyDailyRecord(r_id);
																break;
															default:
																break;
														}
													}
								
					});
					mMyAlertDialog.show();
					
					return true;
				}
			}
		);
	}	
	
	public void onDateTimeFilter(View view) {
		// Without any period there is nothing to offer, so only a toast is shown.
		if (mMyMenstruationRecords.length>0) {
			String[] r_strings=new String[mMyMenstruationRecords.length];
			for (int i=0;i<mMyMenstruationRecords.length;i++) {
				r_strings[i]=mMyMenstruationRecords[i].getStartdate()+" ~ "+mMyMenstruationRecords[i].getEnddate();
			}
			AlertDialog.Builder builder=new AlertDialog.Builder(context);
			builder.setTitle(R.string.info_txt_timeperiod);
			builder.setItems(r_strings,
				new DialogInterface.OnClickListener() {	
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The chosen dialog row maps directly to the array index, because the list
						// labels were built from the same sorted array.
						mCurrentMyMenstruationRecord=which;
						//Set time
						r_ts_start=MyTimeUtility.stringToTimestamp(
								mMyMenstruationRecords[which].getStartdate(),"yyyy-MM-dd");
						// This is the same window as in onStart: from the start date's midnight to the
						// end of the end date, less 1 ms.
						r_ts_end=MyTimeUtility.stringToTimestamp(
								mMyMenstruationRecords[which].getEnddate(),"yyyy-MM-dd");
						r_ts_end=r_ts_end+86400000L-1;
						
						//Display filter
						refreshDisplay();
						//Read Database
						refreshData();
						//Table
						refreshTable();
					}
				}
			);
			builder.show();
		}
		else {
			Toast.makeText(context, R.string.info_txt_no_menstruation, 
							Toast.LENGTH_SHORT).show();
		}
	}
	
	public void refreshTable() {
		Log.d(TAG_LHDisplay_TableFragment, "----displayChart");
		
		// The list is shown empty when there is no LH record or either window end is zero.
		if (mMyDailyRecordsDB==null||mMyDailyRecordsDB.length==0 || r_ts_start == 0 || r_ts_end == 0)
			mRecords=new ArrayList<HashMap<String,Object>>();
		else
			mRecords=getData1();
		// A new adapter is made every time, so the selected index goes back to -1 after each
		// refresh.
		mAdaptor = new MyLHRecordsAdapter(context);
		lv_lh_table.setAdapter(mAdaptor);
	}
	
	/**
	 * Turns each LH record into a row map. The keys are read back by the adapter and by both click
	 * listeners, so renaming one means changing every reader.
	 */
	private List<HashMap<String,Object>> getData1(){
		ArrayList<HashMap<String,Object>> list = new ArrayList<HashMap<String,Object>>();
		for (int i=0;i<mMyDailyRecordsDB.length;i++){
			HashMap<String,Object> map = new HashMap<String,Object>();
			map.put("_id",mMyDailyRecordsDB[i].get_id());
			map.put("tv_date",mMyDailyRecordsDB[i].getDate());
			map.put("tv_time",mMyDailyRecordsDB[i].getTime());
			map.put("tv_timeperiod",
					MyTimeUtility.timeperiod2String(context, mMyDailyRecordsDB[i].getTimePeriod()));
			map.put("type",mMyDailyRecordsDB[i].getType());
			map.put("tv_data",mMyDailyRecordsDB[i].getData());
			//LH Sub
			MyLHRecord r_lhrecord = new MyLHRecord();
			r_lhrecord.setMyRecord(mMyDailyRecordsDB[i].getTs(),mMyDailyRecordsDB[i].getData());
			// The LH result is stored as a JSON string, so getView and the delete prompt can
			// decode it without going back to the database.
			map.put("tv_result",r_lhrecord.getJsonString());
			list.add(map);
		}
		return list;
	}
	
	public void refreshMenstruationRecords() {
		//record type 7: menstruation
		MyDailyRecordsDB[] mMyDailyRecords=mMyDailyRecordDBHelper.
				readMyDailyRecords(mLocalUserDataService.mCurrentUser.getUserid(),7);
		// The array is filled in database order first, then overwritten in sorted order by the
		// loop below.
		mMyMenstruationRecords=new MyMenstruationRecord[mMyDailyRecords.length];
		mArrayList=new ArrayList<MyMenstruationRecord>();
		
		for (int i=0;i<mMyDailyRecords.length;i++) {
			mMyMenstruationRecords[i]=new MyMenstruationRecord();
			mMyMenstruationRecords[i].setMyRecord(mMyDailyRecords[i].getData());
			mArrayList.add(mMyMenstruationRecords[i]);
		}
		ComparatorByDate comp=new ComparatorByDate();
		// ComparatorByDate sorts newest first, so after the copy-back index 0 is the period with
		// the latest start date.
		Collections.sort(mArrayList, comp);
		
		for (int i=0;i<mMyDailyRecords.length;i++) {
			mMyMenstruationRecords[i]=mArrayList.get(i);
		}
		mCurrentMyMenstruationRecord=0;
	}
	
	public void refreshData() {
		//record type 8: LH
		mMyDailyRecordsDB=mMyDailyRecordDBHelper.readMyDailyRecords(
				mLocalUserDataService.mCurrentUser.getUserid(), 8,
				r_ts_start, r_ts_end);
	}
	
	public void refreshDisplay() {
		//Display filter
		ll_table_filter.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));
		tv_table_date_from.setTextColor(getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
		tv_table_date_from.setText(MyTimeUtility.timestampToString(r_ts_start));
		tv_table_date_to.setTextColor(getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
		// The end bound is the last millisecond of its day, so it should show the same calendar
		// day as the chosen end date.
		tv_table_date_to.setText(MyTimeUtility.timestampToString(r_ts_end));
	}
	
    /**
     * Orders periods by start date in descending order. If s starts on a later day than r, diff is
     * positive and -1 puts s first. Equal days, or a start date that cannot be parsed, give 0 and
     * leave the order to the sort.
     */
    private class ComparatorByDate implements Comparator<MyMenstruationRecord> { 
    	@Override
    	public int compare(MyMenstruationRecord s, MyMenstruationRecord r) { 
    		// A new formatter is made on each comparison, so no formatter state is shared between
    		// calls.
    		SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd");
    		Date sDate=null,rDate=null;
    		try {
				sDate=sdf.parse(s.getStartdate());
				rDate=sdf.parse(r.getStartdate());
				long diff=sDate.getTime()-rDate.getTime();
				if (diff>0) {
					return (-1);
				}
				else if (diff<0) {
					return (1);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return (0); 
		} 
	} 
	
	/**
	 * Holds the row's child views so that a recycled row can skip the findViewById lookups; it is
	 * stored with setTag.
	 */
	public final class ViewHolder {
		public LinearLayout ll_lh_display_rable_row;
		public TextView tv_1_date;
		public TextView tv_1_time;
		public TextView tv_21;
		public TextView tv_22;
	}
	
	private class MyLHRecordsAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mInflater=null;
		/**
		 * -1 means no row is selected. Clicks set it, and the delete dialog reads it.
		 */
		private int selectedItem=-1;
		
		private MyLHRecordsAdapter(Context context) {
			mInflater=LayoutInflater.from(context);
			mContext=context;
		}
		
		public void setSelectedItem(int sI) {
			selectedItem=sI;
		}
		public int getSelectedItem() {
			return selectedItem;
		}
		@Override
		public int getCount() {
			// Reads the fragment's current mRecords, so deleting from that list shrinks the count
			// once the adapter is invalidated.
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder=null;
			// A row view is inflated only when there is none to recycle; otherwise the holder is
			// taken back from the tag.
			if (convertView==null) {
				holder=new ViewHolder();
				convertView = View.inflate(context.getApplicationContext(),
						R.layout.lh_displaytable_row, null);
				
				holder.ll_lh_display_rable_row=(LinearLayout)convertView.findViewById(R.id.ll_lh_display_rable_row);
				holder.tv_1_date=(TextView)convertView.findViewById(R.id.tv_1_date);
				holder.tv_1_time=(TextView)convertView.findViewById(R.id.tv_1_time);
				
				holder.tv_21=(TextView)convertView.findViewById(R.id.tv_21);
				holder.tv_22=(TextView)convertView.findViewById(R.id.tv_22);
				
				convertView.setTag(holder);
			}
			else {
				holder=(ViewHolder)convertView.getTag();
			}

			// The theme background and text colors are set again on every bind, because a recycled
			// view keeps the colors of the row it last showed.
			holder.ll_lh_display_rable_row.setBackground(
					getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelectorRound));
			
			holder.tv_1_date.setTextColor(mContext.getResources().
					getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
			holder.tv_1_time.setTextColor(mContext.getResources().
					getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
			holder.tv_1_date.setText((String)mRecords.get(position).get("tv_date"));
			holder.tv_1_time.setText((String)mRecords.get(position).get("tv_time"));
			
			//LH
			holder.tv_21.setTextColor(mContext.getResources().
					getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
			//LH Result string
			MyLHRecord r_lhrecord = new MyLHRecord();
			// The result color changes from row to row, so it has to be set on each bind along
			// with the result text.
			r_lhrecord.setMyRecord(0L,mRecords.get(position).get("tv_result").toString());
			holder.tv_22.setTextColor(mContext.getResources().getColor(r_lhrecord.color));
			holder.tv_22.setText(r_lhrecord.lh_result_string);

			return convertView;
		}
	}
	private MyLHRecordsAdapter mAdaptor;
	/**
	 * Rebuilt by refreshTable and changed in place by the delete dialog. Positions in the ListView
	 * index straight into it.
	 */
	private List<HashMap<String,Object>> mRecords;
	private ListView lv_lh_table;
}
