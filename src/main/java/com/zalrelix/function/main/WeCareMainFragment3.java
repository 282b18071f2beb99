/*
 * Shows the current user's course as a month table, with one list row per day of the chosen month
 * and seven time-period cells per row. onActivityCreated sets the month to today's, and onStart
 * reads the user's course and then calls refreshDisplay and displayTable. Picking a month in the
 * date dialog, or returning from the course-setup screen, runs that same pair again. getData1
 * turns the course dates and its schema's weekly flag grid into one map per day. MyAdapter binds
 * each map and fills the active cells through refreshCell with the averaged blood-pressure or
 * blood-glucose readings stored for that day and period, while taps, long presses and the course
 * dialog open the screens that view or add those records.
 */
package com.zalrelix.function.main;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelix.R;
import com.zalrelix.common.baseclass.WeCareConstants;
import com.zalrelix.common.baseclass.WeCareMainBaseFragment;
import com.zalrelix.common.dataclass.MyBGRecord;
import com.zalrelix.common.dataclass.MyBPRecord;
import com.zalrelix.common.db.MyDailyRecordsDB;
import com.zalrelix.common.db.MyDailyRecordsDBHelper;
import com.zalrelix.common.db.WeCareCourseDB;
import com.zalrelix.common.db.WeCareSchemaDB;
import com.zalrelix.common.dialog.MyRecordSimpleDialog;
import com.zalrelix.common.util.MyDisplayUtility;
import com.zalrelix.common.util.MyTimeUtility;
import com.zalrelix.function.bloodglucose.BGActivity;
import com.zalrelix.function.bloodpressure.BPActivity;
import com.zalrelix.function.course.SchemaDisplayActivity;
import com.zalrelix.function.course.SchemaMainActivity;
import com.zalrelix.function.records.DisplayRecordsActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Uses mContext, mLocalUserDataService, mMainActivity and ll_frame, which it inherits from
 * WeCareMainBaseFragment and does not declare here.
 */
public class WeCareMainFragment3 extends WeCareMainBaseFragment {	
	private static String TAG_WeCareMainFragment3 = "CourseMainActivity";

	private LinearLayout ll_11;
	private TextView tv_111;
	private TextView tv_112;	
	private LinearLayout ll_12;
	private LinearLayout ll_0;
	private ImageView iv_01;
	private LinearLayout ll_1;
	private TextView tv_11;
	private TextView tv_12;
	private LinearLayout ll_filter;
	private TextView tv_date;
	private ListView lv_schema_table;
	
	/**
	 * Holds the course dialog so displayCourse can dismiss an earlier one and the dialog's own
	 * buttons and rows can close it.
	 */
	private AlertDialog mAlertDialog;
	   
	/**
	 * Selected year and 1-based month (January is 1). getView, getData1 and the started activities
	 * take mm in this form, while Calendar and DatePickerDialog need mm - 1.
	 */
	public int yyyy;
	public int mm;
	public int dd;
	public int hh;
	public int minute;
	
	/**
	 * First and last second of the selected month, set in onActivityCreated and onDateSet. Both
	 * start at 0, so displayTable uses them to tell whether a month has been set yet.
	 */
	public long r_ts_start =0;
	public long r_ts_end =0;
		
	/**
	 * The user's current course, or null when none exists. It is reread in onStart, refreshDisplay
	 * and onActivityResult, and every cell handler reads its ctype.
	 */
	private WeCareCourseDB mCourseData;
	private MyDailyRecordsDBHelper mMyDailyRecordsDBHelper;
	/**
	 * One map per day from getData1: tv_date holds the day number, and tv_timeperiod1 to
	 * tv_timeperiod7 hold "true" for an active cell. The adapter reads the list by position, so
	 * row 0 is day 1.
	 */
	private List<HashMap<String, Object>> mRecords;
	private MyAdapter mMyAdaptor;
	
	/**
	 * Scroll state saved when the list goes idle and restored by displayTable, so rebuilding the
	 * adapter does not jump to the top. mTopOffset is the first visible row's pixel offset below
	 * the list padding, and it is negative when that row is partly scrolled off.
	 */
	private int mPositionInListView = 0;
	private int mTopOffset = 0;
	   
	/**
	 * Stores the title in the arguments under the base class's EXTRA_TITLE key, so it survives
	 * when the system recreates the fragment.
	 */
	public static final WeCareMainFragment3 newInstance(String title) {
		WeCareMainFragment3 f = new WeCareMainFragment3();
		Bundle bdl = new Bundle(2);
		bdl.putString(EXTRA_TITLE, title);
		f.setArguments(bdl);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.d(TAG_WeCareMainFragment3, "---onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.course_main_frame, null);
		Log.d(TAG_WeCareMainFragment3, "---onCreateView");
		
		return view;

	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG_WeCareMainFragment3, "---onActivityCreated");
	
		// refreshCell queries records through this helper on every cell bind, so the helper must
		// exist before onStart builds the table.
		mMyDailyRecordsDBHelper = new MyDailyRecordsDBHelper(mContext);
		
		// get current date
		Calendar calendar = Calendar.getInstance();
		yyyy = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is 0-based, hence the +1 that keeps mm 1-based.
		mm = calendar.get(Calendar.MONTH) + 1;
		dd = calendar.get(Calendar.DAY_OF_MONTH);
		// getActualMaximum gives the real length of this month, so for a 30-day month r_ts_end
		// falls on day 30 at 23:59:59.
		int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		r_ts_start = MyTimeUtility.getTimestamp(yyyy, mm, 1, 0, 0, 0);
		r_ts_end = MyTimeUtility.getTimestamp(yyyy, mm, days, 23, 59, 59);	
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		Log.d(TAG_WeCareMainFragment3, "----onStart");
		
		// The course must be read before displayTable, which returns without building anything
		// while mCourseData is null.
		mCourseData = mLocalUserDataService.mWeCareCourseDBHelper.readWeCareCourse(mLocalUserDataService.mCurrentUser.getUserid());
		
		refreshDisplay();
		
		displayTable();
	}	
	
	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG_WeCareMainFragment3, "---onResume");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG_WeCareMainFragment3, "---onPause");
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Log.d(TAG_WeCareMainFragment3, "---onStop");
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.d(TAG_WeCareMainFragment3, "---onDestroyView");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG_WeCareMainFragment3, "---onDestroy");
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		Log.d(TAG_WeCareMainFragment3, "---onDetach");
	}

	@Override
	public void setContents() {
		super.setContents();
		
		// Looks up every view of the course layout and tints the clickable areas and their text
		// from the user's theme. The listeners below and refreshDisplay dereference these fields,
		// so this lookup must run before them.
		ll_11 =  (LinearLayout)getView().findViewById(R.id.ll_11);
		tv_111 =  (TextView) getView().findViewById(R.id.tv_111);
		tv_112 =  (TextView) getView().findViewById(R.id.tv_112);
		ll_12 =  (LinearLayout) getView().findViewById(R.id.ll_12);
		
		ll_0 =  (LinearLayout) getView().findViewById(R.id.ll_0);	
		iv_01 =  (ImageView) getView().findViewById(R.id.iv_01);
        ll_1 =  (LinearLayout) getView().findViewById(R.id.ll_1);
        tv_11 =  (TextView) getView().findViewById(R.id.tv_11);
        tv_12 =  (TextView) getView().findViewById(R.id.tv_12);
        ll_filter =  (LinearLayout) getView().findViewById(R.id.ll_filter);
        tv_date =  (TextView) getView().findViewById(R.id.tv_date);
        lv_schema_table =  (ListView) getView().findViewById(R.id.lv_schema_table);
        
        ll_0.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));	
        ll_1.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));
        ll_filter.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));
        tv_11.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
        tv_12.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
        tv_date.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
	}
	 	  
	@Override
	public void setListeners() {
		super.setListeners();
		
		// Opens the schema chooser with plain startActivity, so no result comes back here; the
		// course is read again in onStart when the fragment starts again.
		ll_0.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SchemaMainActivity.class);
		        startActivity(intent);
			}
		});	
		  
		ll_1.setOnClickListener(new View.OnClickListener() {		
			public void onClick(View v) {	
				displayCourse();
			}		
		});
		  
		ll_filter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker opens on the 1st of the shown month, with mm - 1 converting to the
				// 0-based month the dialog expects. MyStartDatePickerDialog keeps only the year
				// and month.
				DatePickerDialog datePickerDialog = 
						new DatePickerDialog(mContext, new MyStartDatePickerDialog(), yyyy, mm-1, 1);
				datePickerDialog.show();
			}		  
		});
		  
		lv_schema_table.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {  
			   // A short tap only moves the highlight; notifyDataSetInvalidated makes the list
			   // rebind its rows so getView bolds the newly selected date.
			   mMyAdaptor.setSelectedItem(position); 					   
			   mMyAdaptor.notifyDataSetInvalidated();
			}	
		});
		    
		lv_schema_table.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {  
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {  
				// A long press highlights the row if it is not already selected and then opens the
				// record list for that day. The row position is the day minus one, so position 4
				// sends dd = 5.
				if(mMyAdaptor.getSelectedItem() != position){
					mMyAdaptor.setSelectedItem(position); 					   
				    mMyAdaptor.notifyDataSetInvalidated();
				}		      
 			    
		        // send message to other Activity
		        Intent intent = new Intent(mContext, DisplayRecordsActivity.class);
				Bundle bundle = new Bundle();
				// The course's record type, as refreshCell maps it: 5 for course type 0, 1 for course type 1.
				bundle.putInt("record_type", mCourseData.ctype == 0 ? 5 : 1);
				bundle.putInt("yyyy", yyyy);
				bundle.putInt("mm", mm);
				bundle.putInt("dd", position+1);
				intent.putExtras(bundle);
				
				startActivity(intent); 
				   
				return true;  
			}
		}); 
		
		lv_schema_table.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {		
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The position is saved only when scrolling stops. Child 0 is the first visible
				// row, and with no child (an empty list) the offset falls back to 0.
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					mPositionInListView = lv_schema_table.getFirstVisiblePosition();
					View v = lv_schema_table.getChildAt(0);
					mTopOffset = (v == null) ? 0 : v.getTop() - lv_schema_table.getPaddingTop();
				}
			}
		});  
	}

	/**
	 * Binds mRecords to the list and remembers one selected row. The selection starts at 0 (day 1)
	 * each time displayTable creates a new adapter.
	 */
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;
		
		private int selectedItem = 0; 
		private Context mContext;
		
		private MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
			mContext = context;
		}
		
		public void setSelectedItem(int selectedItem) {
			this.selectedItem=selectedItem;
		}
		
		public int getSelectedItem() {
			return selectedItem;
		}

		@Override
		public int getCount() {
			// Reads the outer mRecords, which displayTable assigns before it creates the adapter.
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
			ViewHolder holder = null;
			final int r_position = position;
			// Rows are recycled. A new row inflates the layout and caches its cells in a
			// ViewHolder stored as the view's tag, while a reused row gets its holder back from
			// that tag.
			if (convertView == null) {
				holder = new ViewHolder();    
				convertView = View.inflate(mContext.getApplicationContext(), R.layout.course_main_row, null);
				
				holder.ll_row = (LinearLayout)convertView.findViewById(R.id.ll_row);
				holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
				holder.tv_timeperiod1 = (TextView) convertView.findViewById(R.id.tv_timeperiod1);
				holder.tv_timeperiod2 = (TextView) convertView.findViewById(R.id.tv_timeperiod2);
				holder.tv_timeperiod3 = (TextView) convertView.findViewById(R.id.tv_timeperiod3);
				holder.tv_timeperiod4 = (TextView) convertView.findViewById(R.id.tv_timeperiod4);
				holder.tv_timeperiod5 = (TextView) convertView.findViewById(R.id.tv_timeperiod5);
				holder.tv_timeperiod6 = (TextView) convertView.findViewById(R.id.tv_timeperiod6);
				holder.tv_timeperiod7 = (TextView) convertView.findViewById(R.id.tv_timeperiod7);

				convertView.setTag(holder);        
			} else {
				holder = (ViewHolder) convertView.getTag();    
			}  
			
			// Each bind resets the row height to 40 dp and every background to white, because a
			// recycled row still carries the colors refreshCell gave its previous day.
			holder.ll_row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, MyDisplayUtility.dip2px(mContext, 40)));
			holder.tv_date.setBackgroundColor(getResources().getColor(R.color.white));
			holder.tv_timeperiod1.setBackgroundColor(getResources().getColor(R.color.white));
			holder.tv_timeperiod2.setBackgroundColor(getResources().getColor(R.color.white));
			holder.tv_timeperiod3.setBackgroundColor(getResources().getColor(R.color.white));
			holder.tv_timeperiod4.setBackgroundColor(getResources().getColor(R.color.white));
			holder.tv_timeperiod5.setBackgroundColor(getResources().getColor(R.color.white));
			holder.tv_timeperiod6.setBackgroundColor(getResources().getColor(R.color.white));
			holder.tv_timeperiod7.setBackgroundColor(getResources().getColor(R.color.white));
			
			// Day window for the record query in milliseconds, matching the 12 h and 24 h
			// constants. Noon of day position+1 plus 12 hours gives the midnight that ends the
			// day, and going back 24 hours and 1 ms gives the start. For position 4 the window
			// runs from 1 ms before 00:00 on the 5th to 00:00 on the 6th.
			long tmp_end = MyTimeUtility.getTimestamp(yyyy, mm, r_position+1, 12, 0, 0) + 43200000;
			long tmp_start = tmp_end - 86400000 - 1;
			
			// Only a value equal to "true" makes a cell active and passes it to refreshCell with
			// its column index. Any other value clears the text and leaves the white background,
			// and that includes the value getData1 stores for days outside the course.
			if((((HashMap)mRecords.get(position)).get("tv_timeperiod1")).equals("true")) {
				refreshCell(holder.tv_timeperiod1, tmp_start, tmp_end, 0);
			} else {
				holder.tv_timeperiod1.setText("");
			}
			
			if((((HashMap)mRecords.get(position)).get("tv_timeperiod2")).equals("true")) {
				refreshCell(holder.tv_timeperiod2, tmp_start, tmp_end, 1);
			} else {
				holder.tv_timeperiod2.setText("");
			}
			
			if((((HashMap)mRecords.get(position)).get("tv_timeperiod3")).equals("true")) {
				refreshCell(holder.tv_timeperiod3, tmp_start, tmp_end, 2);
			} else {
				holder.tv_timeperiod3.setText("");
			}
			
			if((((HashMap)mRecords.get(position)).get("tv_timeperiod4")).equals("true")) {
				refreshCell(holder.tv_timeperiod4, tmp_start, tmp_end, 3);
			} else {
				holder.tv_timeperiod4.setText("");
			}
			
			if((((HashMap)mRecords.get(position)).get("tv_timeperiod5")).equals("true")) {
				refreshCell(holder.tv_timeperiod5, tmp_start, tmp_end, 4);
			} else {
				holder.tv_timeperiod5.setText("");
			}
			
			if((((HashMap)mRecords.get(position)).get("tv_timeperiod6")).equals("true")) {
				refreshCell(holder.tv_timeperiod6, tmp_start, tmp_end, 5);
			} else {
				holder.tv_timeperiod6.setText("");
			}
			
			if((((HashMap)mRecords.get(position)).get("tv_timeperiod7")).equals("true")) {
				refreshCell(holder.tv_timeperiod7, tmp_start, tmp_end, 6);
			} else {
				holder.tv_timeperiod7.setText("");
			}
			
			// The selected row's date is drawn bold; the text color is black either way.
			if (position == selectedItem) {   
				holder.tv_date.setTypeface(Typeface.DEFAULT_BOLD); 
				holder.tv_date.setTextColor(getResources().getColor(R.color.black));
			} else {
				holder.tv_date.setTypeface(Typeface.DEFAULT);
				holder.tv_date.setTextColor(getResources().getColor(R.color.black));
			}
			
			holder.tv_date.setText((String)((HashMap)mRecords.get(position)).get("tv_date"));
			
			// Listeners are set again on every bind using the captured r_position, so a recycled
			// cell always acts for the day it now shows. A tap opens the measuring screen only
			// when the cell is still active, passing day r_position + 1 and the column index as
			// the time period.
			holder.tv_timeperiod1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if((((HashMap)mRecords.get(r_position)).get("tv_timeperiod1")).equals("true")) {
						startCourseActivity(yyyy, mm, r_position+1, 0);
					}
				}
			});
			
			// A long press opens the quick-record dialog for this day and column whether or not
			// the cell is active.
			holder.tv_timeperiod1.setOnLongClickListener(new View.OnLongClickListener() {              
				@Override  
				public boolean onLongClick(View view) {      
                    showSimpleRecordDialog(yyyy, mm, r_position+1, 0);
                    return true;
				}  
            });  
			
			// Same pattern as the first column with time period 1; the following columns use 2 to
			// 6 in order.
			holder.tv_timeperiod2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if((((HashMap)mRecords.get(r_position)).get("tv_timeperiod2")).equals("true")) {
						startCourseActivity(yyyy, mm, r_position+1, 1);
					}	
				}
			});
			
			holder.tv_timeperiod2.setOnLongClickListener(new View.OnLongClickListener() {              
				@Override  
				public boolean onLongClick(View view) {      
                   showSimpleRecordDialog(yyyy, mm, r_position+1, 1);
                   return true;
				}  
            });  
			
			holder.tv_timeperiod3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if((((HashMap)mRecords.get(r_position)).get("tv_timeperiod3")).equals("true")) {
					    startCourseActivity(yyyy, mm, r_position+1, 2);
					}	
				}
			});
			
			holder.tv_timeperiod3.setOnLongClickListener(new View.OnLongClickListener() {              
				@Override  
				public boolean onLongClick(View view) {      
                    showSimpleRecordDialog(yyyy, mm, r_position+1, 2);
                    return true;
				}  
            });  
			
			holder.tv_timeperiod4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if((((HashMap)mRecords.get(r_position)).get("tv_timeperiod4")).equals("true")) {
					    startCourseActivity(yyyy, mm, r_position+1, 3);
					}	
				}
			});
			
			holder.tv_timeperiod4.setOnLongClickListener(new View.OnLongClickListener() {              
				@Override  
				public boolean onLongClick(View view) {      
                    showSimpleRecordDialog(yyyy, mm, r_position+1, 3);
                    return true;
				}  
            });  
			
			holder.tv_timeperiod5.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if((((HashMap)mRecords.get(r_position)).get("tv_timeperiod5")).equals("true")) {
					    startCourseActivity(yyyy, mm, r_position+1, 4);
					}	
				}
			});
			holder.tv_timeperiod5.setOnLongClickListener(new View.OnLongClickListener() {              
				@Override  
				public boolean onLongClick(View view) {      
                    showSimpleRecordDialog(yyyy, mm, r_position+1, 4);
                    return true;
				}  
            });  
			
			holder.tv_timeperiod6.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if((((HashMap)mRecords.get(r_position)).get("tv_timeperiod6")).equals("true")) {
					    startCourseActivity(yyyy, mm, r_position+1, 5);
					}	
				}
			});
			
			holder.tv_timeperiod6.setOnLongClickListener(new View.OnLongClickListener() {              
				@Override  
				public boolean onLongClick(View view) {      
                    showSimpleRecordDialog(yyyy, mm, r_position+1, 5);
                    return true;
				}  
            });  
			
			holder.tv_timeperiod7.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if((((HashMap)mRecords.get(r_position)).get("tv_timeperiod7")).equals("true")) {
					    startCourseActivity(yyyy, mm, r_position+1, 6);
					}	
				}
			});
			
			holder.tv_timeperiod7.setOnLongClickListener(new View.OnLongClickListener() {              
				@Override  
				public boolean onLongClick(View view) {      
                    showSimpleRecordDialog(yyyy, mm, r_position+1, 6);
                    return true;
				}  
            }); 
			
			return convertView;
		}
	}
	
	/**
	 * Caches a row's views so a recycled row skips findViewById. tv_timeperiod1 to tv_timeperiod7
	 * map to time periods 0 to 6.
	 */
	public final class ViewHolder {
		public LinearLayout ll_row;
		public TextView tv_date;
		public TextView tv_timeperiod1;
		public TextView tv_timeperiod2;
		public TextView tv_timeperiod3;
		public TextView tv_timeperiod4;
		public TextView tv_timeperiod5;
		public TextView tv_timeperiod6;
		public TextView tv_timeperiod7;
	}
	
	/**
	 * Rebuilds the day list and a fresh adapter from the current course and month. Until a course
	 * exists and a month range has been set it returns at once, and the list keeps whatever
	 * adapter it had.
	 */
	public void displayTable() {
		Log.d(TAG_WeCareMainFragment3, "----displayTable");
		if(mCourseData == null || r_ts_start == 0 || r_ts_end == 0){
			return;
		}
		mRecords = getData1();
		mMyAdaptor = new MyAdapter(mContext);
		lv_schema_table.setAdapter(mMyAdaptor);	
		mMyAdaptor.setSelectedItem(mMyAdaptor.getSelectedItem());
		// The saved scroll position is restored whenever it is not the top of the list.
		if(mPositionInListView != 0 || mTopOffset != 0){
			lv_schema_table.setSelectionFromTop(mPositionInListView, mTopOffset);
		}
	}
	
	/**
	 * Builds one map per day of the selected month. For a day inside the course, the day offset
	 * from the course start, taken modulo 7, picks a row of the schema's flag_timeperiods grid,
	 * and that row's seven entries, converted to strings, become the cell flags.
	 */
	private List<HashMap<String, Object>> getData1() {
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		
		// first day of the selected month
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, yyyy);
		calendar.set(Calendar.MONTH, mm - 1);  
		// Setting day 1 keeps a current date such as the 31st from rolling the calendar into the
		// next month before getActualMaximum reads the month's length.
		calendar.set(Calendar.DATE, 1);
		int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH); // get day total days in this month
		
		long tmp_ts_start = MyTimeUtility.stringToTimestamp(mCourseData.startdate, "yyyy-MM-dd"); // get start date from course
		long tmp_ts_end = MyTimeUtility.stringToTimestamp(mCourseData.enddate, "yyyy-MM-dd");
		long tmp_ts_i;
		long delta1;
		long delta2;
		
		for (int i = 1; i <= days; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			
			map.put("tv_date", String.valueOf(i));
			
			tmp_ts_i = MyTimeUtility.getTimestamp(yyyy, mm, i);
			delta1 = tmp_ts_i - tmp_ts_start;
			delta2 = tmp_ts_end - tmp_ts_i;
			// A day counts only when it is neither before the course start nor after its end.
			// Otherwise every column gets a value other than "true", which getView treats as
			// inactive.
			if(delta1 < 0 || delta2 < 0) {
				map.put("tv_timeperiod1", "fasle");
				map.put("tv_timeperiod2", "fasle");
				map.put("tv_timeperiod3", "fasle");
				map.put("tv_timeperiod4", "fasle");
				map.put("tv_timeperiod5", "fasle");
				map.put("tv_timeperiod6", "fasle");
				map.put("tv_timeperiod7", "fasle");
			} else {
				// If getDays gives 9 for the 12th of a course that starts on the 3rd, row 9 % 7 =
				// 2 is used, so the weekly pattern repeats every 7 days from the start.
				int tmp_days = MyTimeUtility.getDays(delta1);
				tmp_days = tmp_days % 7;
				
				// The schema is read for each in-course day, and its grid needs at least 7 rows of
				// 7 entries for these indexes.
				WeCareSchemaDB r_wecareschema = mLocalUserDataService.mWeCareSchemaDBHelper.readWeCareSchema(mCourseData.schemedataid); 
				map.put("tv_timeperiod1", String.valueOf(r_wecareschema.schema.flag_timeperiods[tmp_days][0]));
				map.put("tv_timeperiod2", String.valueOf(r_wecareschema.schema.flag_timeperiods[tmp_days][1]));
				map.put("tv_timeperiod3", String.valueOf(r_wecareschema.schema.flag_timeperiods[tmp_days][2]));
				map.put("tv_timeperiod4", String.valueOf(r_wecareschema.schema.flag_timeperiods[tmp_days][3]));
				map.put("tv_timeperiod5", String.valueOf(r_wecareschema.schema.flag_timeperiods[tmp_days][4]));
				map.put("tv_timeperiod6", String.valueOf(r_wecareschema.schema.flag_timeperiods[tmp_days][5]));
				map.put("tv_timeperiod7", String.valueOf(r_wecareschema.schema.flag_timeperiods[tmp_days][6]));
			}	
	   
			list.add(map);
		}	
		return list;
	}
	
	/**
	 * Rereads the course and switches between two panels. With no course it centers a message and
	 * a button that opens the schema chooser for a result. With a course it shows the month title
	 * and the schema's type and name above the table.
	 */
	public void refreshDisplay() {
		Log.d(TAG_WeCareMainFragment3, "----refreshDisplay");
		
		mCourseData = mLocalUserDataService.mWeCareCourseDBHelper.readWeCareCourse(mLocalUserDataService.mCurrentUser.getUserid());		
		if(mCourseData == null){
			ll_frame.setGravity(Gravity.CENTER);
			ll_11.setVisibility(View.VISIBLE);
			tv_111.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
			tv_111.setText(R.string.info_no_course); 
			tv_112.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
			tv_112.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelectorRound));		
			tv_112.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) {
				        // send message to other Activity
			    	Intent intent = new Intent(mContext, SchemaMainActivity.class);
				    // The request code lets onActivityResult reread the course and rebuild the
				    // table when the chooser returns.
				    startActivityForResult(intent, WeCareConstants.SCHEME_MAIN_ACTIVITY_REQUEST_CODE);
			    }
		    });
			ll_12.setVisibility(View.GONE);
		} else {
			ll_frame.setGravity(Gravity.TOP);
			ll_11.setVisibility(View.GONE);
			ll_12.setVisibility(View.VISIBLE);
			
			tv_date.setTextSize(20);
			// The header shows the selected month as formatted by MyTimeUtility.
			tv_date.setText(MyTimeUtility.getMonthString(mContext, yyyy, mm));
			
			if(mCourseData != null){
				WeCareSchemaDB r_wecareschema = mLocalUserDataService.mWeCareSchemaDBHelper.readWeCareSchema(mCourseData.schemedataid); 
				tv_12.setTextSize(14);
				tv_12.setText(r_wecareschema.name);
				
				String[] r_schemaNames = getResources().getStringArray(R.array.schematype_strings);
				tv_11.setTextSize(14);
				// The schema's ctype indexes the schematype_strings array, so it must lie within
				// that array's length.
				tv_11.setText(r_schemaNames[r_wecareschema.ctype]); 		
			}
		}
	}
	
	/**
	 * Applies a picked month. The picked day is ignored, mm is turned back into a 1-based month,
	 * and the month range is recomputed with the last day from getActualMaximum before the panel
	 * and table are redrawn.
	 */
	public class MyStartDatePickerDialog implements DatePickerDialog.OnDateSetListener{
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			yyyy = year;			
			mm = monthOfYear + 1;
			
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.YEAR, yyyy);
			calendar.set(Calendar.MONTH, mm - 1);  
			calendar.set(Calendar.DATE, 1);
			int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
			r_ts_start = MyTimeUtility.getTimestamp(yyyy, mm, 1, 0, 0, 0);
			r_ts_end = MyTimeUtility.getTimestamp(yyyy, mm, days, 23, 59, 59);	
			
			// The saved row position and scroll offset both start over at the top for the new
			// month.
			mPositionInListView = 0; // update mPositionInListView
			mTopOffset = 0;
			
			refreshDisplay();
			displayTable();
	    }
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG_WeCareMainFragment3, "---onActivityResult, requestCode=" + requestCode);
	
		// Only the schema chooser's request is handled, and the result code is not checked, so the
		// course is reread even when the chooser returns without a choice.
		switch (requestCode) {
			case WeCareConstants.SCHEME_MAIN_ACTIVITY_REQUEST_CODE:
				mCourseData =  mLocalUserDataService.mWeCareCourseDBHelper.readWeCareCourse(mLocalUserDataService.mCurrentUser.getUserid());
				
				refreshDisplay();
				displayTable();
				
				break;
			default:
				break;
		} 
	}
    
	public void displayCourse() {
		// Shows the course's dates, schema type and schema name, and does nothing without a
		// course. Any earlier dialog is dismissed first, so mAlertDialog refers to a single
		// dialog.
		if(mCourseData != null){
			if (mAlertDialog != null) {
				mAlertDialog.dismiss();
				mAlertDialog = null;
			}
			
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			
			View layout = mMainActivity.getLayoutInflater().inflate(R.layout.dialog_confirm_schema, null);
			
			LinearLayout ll_1 = (LinearLayout)layout.findViewById(R.id.ll_1);
			LinearLayout ll_2 = (LinearLayout)layout.findViewById(R.id.ll_2);
		    TextView tv_1 = (TextView) layout.findViewById(R.id.tv_1);
		    TextView tv_2 = (TextView) layout.findViewById(R.id.tv_2);
		    TextView tv_date_start = (TextView) layout.findViewById(R.id.tv_date_start);
		    TextView tv_date_end = (TextView) layout.findViewById(R.id.tv_date_end);
		    
		    WeCareSchemaDB r_wecareschema = mLocalUserDataService.mWeCareSchemaDBHelper.readWeCareSchema(mCourseData.schemedataid); 
			tv_date_start.setText(mCourseData.startdate);
			tv_date_end.setText(mCourseData.enddate);
			String[] r_schemaNames = getResources().getStringArray(R.array.schematype_strings);
			tv_1.setText(r_schemaNames[r_wecareschema.ctype]);
			tv_2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			tv_2.setText(r_wecareschema.name);		    
			    
			builder.setTitle(R.string.info_my_course);
			builder.setView(layout);
			// The button and row listeners dismiss through mAlertDialog, which builder.show()
			// assigns below before any of them can be clicked.
			builder.setPositiveButton(R.string.info_confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mAlertDialog.dismiss();
				}
			});
			
			ll_1.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mDataAreaSelector));
			// Closes the dialog and opens the schema chooser so the user can pick another course.
			ll_1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mAlertDialog.dismiss();
					
					Intent intent = new Intent(getActivity(), SchemaMainActivity.class);
			        startActivity(intent);
				}		
			});
			
			ll_2.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mDataAreaSelector));
			// Closes the dialog and opens the schema detail screen for the course's type and
			// subtype.
			ll_2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mAlertDialog.dismiss();
					
					Bundle mBundle = new Bundle();
					mBundle.putInt("schema_type", mCourseData.ctype);
					mBundle.putInt("schema_subtype", mCourseData.subtype);
					Intent intent = new Intent();			
					intent.putExtras(mBundle);
					intent.setClass(mContext, SchemaDisplayActivity.class);
					startActivity(intent);
				}		
			});
			
			mAlertDialog = builder.show();
			mAlertDialog.setCanceledOnTouchOutside(true);
			
			DisplayMetrics dm = new DisplayMetrics(); 
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm); 
			WindowManager.LayoutParams params = mAlertDialog.getWindow().getAttributes(); 
			// Keeps the dialog fully opaque while dimming the screen behind it to a quarter.
			params.alpha =1f;
			params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND; 
	        params.dimAmount = 0.25f; 
			mAlertDialog.getWindow().setAttributes(params);  
		}
	}
	
	/**
	 * Opens the measuring screen for one day and time period. Course type 0 goes to BPActivity and
	 * type 1 to BGActivity with the same extras; any other type only shows a toast. The month is
	 * 1-based, and timeperiod is the column index 0 to 6.
	 */
	public void startCourseActivity(int year, int month, int day, int timeperiod) {
			Bundle bundle = new Bundle();
			bundle.putInt("iCurrentFragment", 0);
			bundle.putInt("yyyy", year);
			bundle.putInt("mm", month);
			bundle.putInt("dd", day);
			bundle.putInt("timeperiod", timeperiod);			 
			bundle.putInt("mFlagOnBackPressed", 1);

			switch (mCourseData.ctype) {
				case 0: {		
					Intent intent = new Intent(mContext, BPActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
					
					break;
				}
				case 1:
				{		
					Intent intent = new Intent(mContext, BGActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
					
					break;
				}		
				default:
					Toast.makeText(mContext, "No Action Defined", Toast.LENGTH_SHORT).show();
			}	
	}
  
	/**
	 * Fills one active cell from the records stored for its day window and time period. Course
	 * type 0 reads record type 5 and shows averaged systolic/diastolic pressure above heart rate,
	 * colored by pressure. Type 1 reads record type 1 and shows averaged glucose, colored by that
	 * value.
	 */
	public void refreshCell(TextView tv_cell, long start, long end, int timeperiod) {
		tv_cell.setBackgroundResource(R.drawable.selector_linearlayout_noround_verylightgreen_lightgrey);
		// Any other course type leaves -1 and queries with it.
		int r_type = -1; 
		
		// map the course type to the record type
		switch (mCourseData.ctype) {
			case 0: {
				r_type = 5;
				break;
			}
			case 1: {
				r_type = 1;
				break;
			}
			default:
		}	
		
		MyDailyRecordsDB[] r_mydailyrecords = mMyDailyRecordsDBHelper.readMyDailyRecords(
                       			                                        mLocalUserDataService.mCurrentUser.getUserid(),
                                           			                    r_type,
                                           			                    start,
                                           			                    end,
                                           			                    timeperiod);
		
		// A null or empty result both fall to the else branch, which shows a black "+" on the
		// selector background set at the start.
		if((r_mydailyrecords != null) && !(r_mydailyrecords.length == 0)) {
			switch (mCourseData.ctype) {
				case 0: {
					MyBPRecord tmp_bprecord = MyBPRecord.calculateBPAverage(r_mydailyrecords);
					
					tv_cell.setBackgroundColor(mContext.getResources().getColor(MyBPRecord.getBPBackgroundColor(tmp_bprecord.systolicpressure, tmp_bprecord.diastolicpressure)));
					tv_cell.setTextColor(mContext.getResources().getColor(MyBPRecord.getBPTextColor(tmp_bprecord.systolicpressure, tmp_bprecord.diastolicpressure)));
					tv_cell.setTextSize(12);
					// Two lines of text, for example 120/80 above 72, which is why this text is
					// smaller than the single glucose value.
					tv_cell.setText(new StringBuilder(String.valueOf(tmp_bprecord.systolicpressure)).append("/").append(tmp_bprecord.diastolicpressure).append("\n").append(tmp_bprecord.heartrate).toString());	
					
					break;
				}
				case 1:
				{		
					MyBGRecord tmp_bgrecord = MyBGRecord.calculateBGAverage(r_mydailyrecords);
					
					tv_cell.setBackgroundColor(mContext.getResources().getColor(MyBGRecord.getBGBackgroundColor(tmp_bgrecord.bloodglucose)));
				    tv_cell.setTextColor(mContext.getResources().getColor(MyBGRecord.getBGTextColor(tmp_bgrecord.bloodglucose)));
				    tv_cell.setTextSize(16);
				    tv_cell.setText(String.valueOf(tmp_bgrecord.bloodglucose));
					
					break;		
				}		
				default:
					Toast.makeText(mContext, "No Action Defined", Toast.LENGTH_SHORT).show();
			}	
		} else {
			tv_cell.setTextColor(getResources().getColor(R.color.black));
			tv_cell.setTextSize(16);
			tv_cell.setText("+");
		}
	}
	
	/**
	 * Opens the quick-record dialog using the same course-to-record-type mapping as refreshCell (0
	 * to 5, 1 to 1); for other course types nothing opens. The parameter mm shadows the field and
	 * carries the 1-based month passed in by getView.
	 */
	public void showSimpleRecordDialog(int year, int mm, int dd, int timeperiod) {
		   switch (mCourseData.ctype) {
				case 0: {	    
					
					MyRecordSimpleDialog mMyRecordSimpleDialog = new MyRecordSimpleDialog(mContext, year, mm, dd, timeperiod, 5);
					mMyRecordSimpleDialog.show();

					break;
				}
				case 1:
				{		
                    MyRecordSimpleDialog mMyRecordSimpleDialog = new MyRecordSimpleDialog(mContext, year, mm, dd, timeperiod, 1);
					mMyRecordSimpleDialog.show();
					
					break;		
				}		
				default:
			}	   
	}
}
