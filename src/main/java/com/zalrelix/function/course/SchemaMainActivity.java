/*
 * Shows treatment schemas as a two-level expandable list: group names and per-group child names
 * come from string-array resources, and the child whose type and subtype match the current user's
 * saved course shows a marker. Tapping a child opens SchemaDisplayActivity with the group and
 * child indexes. Long-pressing a child opens a dialog that loads that schema, preselects the
 * current month as the date range, and on confirm writes a course record and redraws the list.
 * onStart calls refreshDisplay, which rebuilds the lists, reattaches the adapter, expands every
 * group and restores the scroll position saved when scrolling last stopped.
 */
package com.zalrelix.function.course;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelix.R;
import com.zalrelix.common.baseclass.WeCareBaseActivity;
import com.zalrelix.common.db.WeCareCourseDB;
import com.zalrelix.common.db.WeCareSchemaDB;
import com.zalrelix.common.util.MyTimeUtility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class SchemaMainActivity extends WeCareBaseActivity {

	private static String TAG_SchemaMainActivity = "SchemaMainActivity";
	private ExpandableListView elv_1; // 定义ExpandableListView
	/**
	 * Parallel to mFatherList: entry i holds the child rows of group i, each row a map with the
	 * key "schema_name".
	 */
	private List<List<HashMap<String, Object>>> mChildList; // ArrayList的...ArrayList用来装子项的数据
	/**
	 * One map per group, holding its index under "schematype_id" and its display text under
	 * "schematype_name".
	 */
	private ArrayList<HashMap<String, Object>> mFatherList; // ArrayList用来装父项的数据
	private String[] mSchemaTypes;
	/**
	 * Jagged array with one row per schema type; row i holds the child names shown under group i.
	 */
	private String[][] mSchemaNames;
	/**
	 * Schema loaded by onConfirmSchema; the dialog's confirm handler reads it later to fill the
	 * course record.
	 */
	private WeCareSchemaDB mWeCareSchema;
	/**
	 * The user's current course, reread on every initData; it may be null, and getChildView checks
	 * for that before marking a row.
	 */
	private WeCareCourseDB mWeCareCourseInUse;
	
	/**
	 * Today's date when the dialog last opened; mm is 1-based because Calendar.MONTH is zero-based
	 * and gets +1.
	 */
	public int yyyy;
	public int mm;
	public int dd;
	/**
	 * Bounds of the current month, set in onConfirmSchema; the date pickers read them as epoch
	 * milliseconds to choose their initial day.
	 */
	public long r_ts_start = 0;
	public long r_ts_end = 0;	
	/**
	 * At most one confirm dialog is kept; it is dismissed before a new one opens and in onDestroy,
	 * so its window does not outlive the activity.
	 */
	private AlertDialog mAlertDialog;

	/**
	 * Created on the first setAdapter call and reused on later ones.
	 */
	private AllAdpter mAdapter; // 自定义的分组列表控件的适配器

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schema_main_frame);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d(TAG_SchemaMainActivity, "-----onStart");
		
		setTitle(R.string.info_schema, true, false);
		
		// Runs on every start, so the list and the in-use marker are rebuilt from the database
		// each time the activity becomes visible.
		refreshDisplay();
	}
	
	public void onResume()
	{
		super.onResume();
		Log.d(TAG_SchemaMainActivity, "----onResume");
	}
	
	@Override
	public void onDestroy()
	{
		if(mAlertDialog != null){
			mAlertDialog.dismiss();
			mAlertDialog = null;
		}
		super.onDestroy();
	}
	
	public void refreshDisplay(){
		// initData must run first, because setAdapter hands the freshly built lists to the adapter
		// when it creates it.
		initData();
		setAdapter();
	}
	
	@Override
	public void onBackPressed() {
		finish();	
	}

	
	public void setContents() {
		super.setContents();
	
		// setListeners dereferences elv_1, so it depends on this lookup having already run.
		elv_1 = (ExpandableListView) findViewById(R.id.elv_1);
	}
	
	public void setListeners() {
		super.setListeners();

		elv_1.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			public void onGroupExpand(int groupPosition) {
			}
		});
		
		elv_1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
			}
		});
		
		/**
		 * 设置二级项目的单击事件
		 */
		elv_1.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {

				Bundle mBundle = new Bundle();
				// The group and child indexes are passed directly as the schema type and subtype.
				mBundle.putInt("schema_type", groupPosition);
				mBundle.putInt("schema_subtype", childPosition);
				Intent intent = new Intent();
				intent.putExtras(mBundle);
				intent.setClass(mContext, SchemaDisplayActivity.class);
				
				startActivity(intent);
				
				// Returning true marks the click as handled.
				return true;
			}
		});
		

        elv_1.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()  
        {  
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)  
            {  
                boolean result = false;  
  
                // The code treats id as a packed position; only child rows open the dialog, and a
                // long press on a group header returns false so default handling still applies.
                if (ExpandableListView.getPackedPositionType(id) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {  
                	
                	
    				int groupPosition = ExpandableListView.getPackedPositionGroup(id);
    				int childPosition = ExpandableListView.getPackedPositionChild(id);
    				
                	onConfirmSchema(groupPosition, childPosition);
    				
    				result = true;
                }  
                		
                return result;  
            }  
        });
        
        // 滑动监听
        elv_1.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                switch(scrollState){
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    // When scrolling stops, the first visible position and its top offset are
                    // saved for setAdapter to restore; for example, a first row whose top is at
                    // -30 px in a list with 10 px top padding gives an offset of -40.
                    mPositionInListView = elv_1.getFirstVisiblePosition();
                    View v = elv_1.getChildAt(0);
                    mTopOffset = (v == null) ? 0 : v.getTop() - elv_1.getPaddingTop();
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    break;
                }
            }
 
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount)
            {
            }
        });

        
	}
	
	/**
	 * Together with mTopOffset, this is read by setAdapter to restore the scroll position after
	 * the adapter is reattached.
	 */
	private int mPositionInListView = 0;  //列表停止滑动时首个可见项的位置
    /**
     * Pixel offset of that item's top from the list's top padding; negative when the item is
     * partly scrolled off.
     */
    private int mTopOffset = 0;

	/**
	 * 定义适配器
	 */
	private class AllAdpter extends BaseExpandableListAdapter {

		private Context context; // 上下文对象
		private int selectedChildPosition;
		private int selectedGroupPosition;
		public List<HashMap<String, Object>> mFatherList; // 父项的数据，用于绑定父项数据的源
		public List<List<HashMap<String, Object>>> mChildList; // 子项的数据，用于绑定子项数据的源

		/**
		 * 构造方法
		 * 
		 * @param context
		 *            上下文对象
		 * @param faList
		 *            父项的数据，用于绑定父项数据的源
		 * @param chList
		 *            子项的数据，用于绑定子项数据的源
		 */
		public AllAdpter(List<HashMap<String, Object>> faList,
				List<List<HashMap<String, Object>>> chList, Context context) {
			this.context = context;
			this.mFatherList = faList;
			this.mChildList = chList;
		}

		public void setAllAdpter(List<HashMap<String, Object>> faList,
				List<List<HashMap<String, Object>>> chList) {
			// Swaps the backing lists without itself notifying the list view.
			this.mFatherList = faList;
			this.mChildList = chList;
		}


		public int getGroupCount() {
			return mFatherList.size();
		}

		/**
		 * 取得指定分组的子元素数
		 * 
		 * @param groupPosition
		 *            父项的序号
		 */
		public int getChildrenCount(int groupPosition) {
			// Throws if groupPosition has no entry in mChildList, so both lists must have the same
			// length.
			return mChildList.get(groupPosition).size();
		}

		/**
		 * 取得指定分组的数据对象
		 * 
		 * @param groupPosition
		 *            父项的序号
		 */
		public Object getGroup(int groupPosition) {
			return mFatherList.get(groupPosition); // 返回父项的数据对象
		}

		/**
		 * 取得指定分组中指定位置的子元素数据对象
		 * 
		 * @param childPosition
		 *            子项在它父项中的位置
		 */
		public Object getChild(int groupPosition, int childPosition) {
			return mChildList.get(groupPosition).get(childPosition); // 返回子项的数据对象
		}

		/**
		 * 取得指定分组的ID,这个ID必须是唯一的
		 * 
		 * @param groupPosition
		 *            父项的序号
		 */
		public long getGroupId(int groupPosition) {
			// Group ids are plain indexes, which hasStableIds declares stable.
			return groupPosition; // 返回父项的ID
		}

		/**
		 * 取得子项的ID,这个ID必须是唯一的
		 * 
		 * @param groupPosition
		 *            父项的序号
		 */
		public long getChildId(int groupPosition, int childPosition) {
			// Child ids are the child's index within its group.
			return childPosition; // 返回子项的ID
		}

		/**
		 * 分组和子选项是否持有稳定的ID,就是说底层数据的改变会不会影响到它们
		 */
		public boolean hasStableIds() {
			return true;
		}

		/**
		 * 取得显示给定分组给定子位置的数据用的视图
		 * 
		 * @param groupPosition
		 *            父项的序号
		 */
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) { // 获取子项中的组件
			// 加载子项的布局
			View view = LayoutInflater.from(context).inflate(
					R.layout.schema_expand_list_item, null);

			// A new layout is inflated on every call and convertView is not reused, so each row
			// starts from its default state.
			LinearLayout ll_1 = (LinearLayout) view
					.findViewById(R.id.ll_1);
			TextView tv_1 = (TextView) view.findViewById(R.id.tv_1);
			TextView tv_2 = (TextView) view.findViewById(R.id.tv_2);
			
			// Row background is the theme's selector drawable, so pressed and normal states follow
			// the current theme.
			ll_1.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mDataAreaSelector));
						
			// 绑定子项中组件对应的数据
				tv_1.setText(mChildList.get(groupPosition).get(childPosition).get("schema_name").toString());
				// The marker is shown only when both the course type equals the group index and
				// the subtype equals the child index; for example, ctype 1 with subtype 2 marks
				// the third child of the second group. Every other case uses INVISIBLE, which
				// keeps the row layout the same size.
				if(mWeCareCourseInUse != null){
					if(mWeCareCourseInUse.ctype == groupPosition){
						if(mWeCareCourseInUse.subtype == childPosition){
							tv_2.setVisibility(View.VISIBLE);
						}
						else{
							tv_2.setVisibility(View.INVISIBLE);
						}
					}
					else{
						tv_2.setVisibility(View.INVISIBLE);
					}
					
				}
				else{
					tv_2.setVisibility(View.INVISIBLE);
				}

				
			return view; // 返回组件的容器布局，也就是返回子项布局
		}

		/**
		 * 取得显示给定分组的视图
		 */
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) { // 获取父项中的组件
			View view = LayoutInflater.from(context).inflate(
					R.layout.schema_expand_list, null);

			LinearLayout ll_1 = (LinearLayout) view
					.findViewById(R.id.ll_1);

			TextView tv_1 = (TextView) view.findViewById(R.id.tv_1);
			ImageView iv_1 = (ImageView) view.findViewById(R.id.iv_1);
			
			ll_1.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mDataAreaSelector));
					
			// 绑定父项组件对应的数据
			tv_1.setText(mFatherList.get(groupPosition).get("schematype_name").toString());


			// The arrow icon reflects the current expansion state of the group.
			if (isExpanded) { // 判断是否展开
				iv_1.setImageResource(R.drawable.ic_action_collapse);
			} else {
				iv_1.setImageResource(R.drawable.ic_action_expand);
			}

			return view; // 返回组件的容器布局，也就是返回父项布局

		}

		/**
		 * 子节点是否可以被选择
		 */
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Returning true lets the list deliver child taps to the OnChildClickListener.
			return true;
		}

	}
	
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		

		Log.d(TAG_SchemaMainActivity, "-----initData");
		
		// The course is looked up by the current user's id; a null result simply means no row is
		// marked.
		mWeCareCourseInUse = mLocalUserDataService.mWeCareCourseDBHelper.readWeCareCourse(mLocalUserDataService.mCurrentUser.getUserid());
		
		mFatherList = new ArrayList<HashMap<String, Object>>();
		mChildList = new ArrayList<List<HashMap<String, Object>>>();

		mSchemaTypes = getResources().getStringArray(R.array.schematype_strings);
		// One row per schema type; rows 0 and 1 are loaded from their own resource arrays below.
		mSchemaNames = new String[mSchemaTypes.length][];
		
		mSchemaNames[0] = getResources().getStringArray(R.array.schematype1name_strings);
		mSchemaNames[1] = getResources().getStringArray(R.array.schematype2name_strings);
		
		for (int i = 0; i < mSchemaTypes.length; i++) {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			// The group's index doubles as its id.
			hashMap.put("schematype_id", i);
			hashMap.put("schematype_name", mSchemaTypes[i]);
			mFatherList.add(hashMap);
		}
		
		// Builds one child list per group in the same order, so mChildList.get(i) lines up with
		// mFatherList.get(i).
		for (int i = 0; i < mSchemaTypes.length; i++) {
			ArrayList<HashMap<String, Object>> ItemList = new ArrayList<HashMap<String, Object>>();

			for (int j = 0; j < mSchemaNames[i].length; j++) {
				HashMap<String, Object> hashMap = new HashMap<String, Object>();
				hashMap.put("schema_name", mSchemaNames[i][j]);
				ItemList.add(hashMap);
			}
			mChildList.add(ItemList);
		}
		
		
	}

	/**
	 * 设置节点的Adapter
	 */
	private void setAdapter() {
		// Only the first call creates the adapter; later calls reattach the same instance.
		if (mAdapter == null) {
			mAdapter = new AllAdpter(mFatherList, mChildList, this);
		}
		elv_1.setAdapter(mAdapter); // 为ExpandableListView设置适配器

		int i;
		// 展开所有分组
		int groupCount = elv_1.getExpandableListAdapter().getGroupCount();
		// Every group is expanded after each attach, so the user always sees every schema name.
		for (i = 0; i < groupCount; i++) {
			elv_1.expandGroup(i);
		}
		
	    // When both the saved position and offset are 0, the restore is skipped, so the list stays
	    // at the position setAdapter leaves it in.
	    if(mPositionInListView != 0 || mTopOffset != 0) {
	    	// Restores the position saved by the scroll listener; setSelectionFromTop takes the
	    	// pixel offset of that item from the top.
	    	elv_1.setSelectionFromTop(
	    			mPositionInListView, mTopOffset);
	    }

	}

	public void onConfirmSchema(int schematype, int subtype){
		// Closes any dialog still open so only one is shown and the field always refers to the
		// visible one.
		if(mAlertDialog != null){
			mAlertDialog.dismiss();
			mAlertDialog = null;
		}
				
		// The database is queried with the list indexes from the long press, so schema records
		// must be keyed by those same positions.
		mWeCareSchema = mLocalUserDataService.mWeCareSchemaDBHelper.readWeCareSchema(schematype, subtype);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);	
		
		View layout = getLayoutInflater().inflate(R.layout.dialog_confirm_schema, null);
		
		LinearLayout ll_date_start = layout.findViewById(R.id.ll_date_start);
		LinearLayout ll_date_end = layout.findViewById(R.id.ll_date_end);
		TextView tv_1 = layout.findViewById(R.id.tv_1);
		TextView tv_2 = layout.findViewById(R.id.tv_2);
		
		final TextView tv_date_start = layout.findViewById(R.id.tv_date_start);
		final TextView tv_date_end = layout.findViewById(R.id.tv_date_end);
		
		ll_date_start.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mDataAreaSelector));
		ll_date_end.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mDataAreaSelector));

		mSchemaTypes = getResources().getStringArray(R.array.schematype_strings);
		
		// The group label is chosen by the ctype stored in the loaded schema, used as an index
		// into the resource array.
		tv_1.setText(mSchemaTypes[mWeCareSchema.ctype]);
		
		tv_2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD)); 
		tv_2.setText(mWeCareSchema.name);
		
	    // 初始化时间 
		final Calendar c = Calendar.getInstance(); 
		// Calendar.MONTH is zero-based; for example, if it returns 1, mm becomes 2.
		yyyy = c.get(Calendar.YEAR); 
		mm = c.get(Calendar.MONTH) + 1; 
		dd = c.get(Calendar.DAY_OF_MONTH);

		// Number of days in the current month; it sets the end of the default range.
		int max_day = c.getActualMaximum(Calendar.DAY_OF_MONTH);

		// The default range runs from day 1 at 00:00:00 to the last day at 23:59:59 of the current
		// month.
		r_ts_start = MyTimeUtility.getTimestamp(yyyy, mm, 1, 0, 0, 0);
		r_ts_end = MyTimeUtility.getTimestamp(yyyy, mm, max_day, 23, 59, 59);
		
		tv_date_start.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mDataAreaSelector));
		// The two text fields hold the dates that confirm saves; they start at the month's first
		// and last days, and the pickers overwrite them.
		tv_date_start.setText(MyTimeUtility.dateToString(yyyy, mm, 1));
		
		tv_date_end.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mDataAreaSelector));
		tv_date_end.setText(MyTimeUtility.dateToString(yyyy, mm, max_day));
		
		builder.setTitle(R.string.info_define_course);
		builder.setView(layout);

		builder.setPositiveButton(R.string.info_confirm,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface arg0, int arg1) {
						// Dismisses through the stored field, which is set by builder.show before
						// any click can arrive.
						mAlertDialog.dismiss();

						// Dates come from the text fields, so any date the user picked is what
						// gets saved.
						String tmp_str_start = tv_date_start.getText().toString();
						String tmp_str_end = tv_date_end.getText().toString();
						WeCareCourseDB r_wecarecourse = new WeCareCourseDB();
						r_wecarecourse.patientuserid = mLocalUserDataService.mCurrentUser.getUserid();
						r_wecarecourse.schemedataid = mWeCareSchema.courseschemaid;
						r_wecarecourse.ctype = mWeCareSchema.ctype;
						r_wecarecourse.subtype = mWeCareSchema.subtype;
						r_wecarecourse.startdate = tmp_str_start;
						r_wecarecourse.enddate = tmp_str_end;
						// A zero creation time is written; the database helper is responsible for
						// how it is treated.
						r_wecarecourse.crttime = 0;
						
						// Writes the course built from the confirmed schema and the chosen dates.
						mLocalUserDataService.mWeCareCourseDBHelper.updateWeCareCourse(r_wecarecourse);
						
						// Rebuilds the list so the in-use marker moves to the newly chosen schema.
						refreshDisplay();
						
						Toast.makeText(mContext, "My Course Defined",
								Toast.LENGTH_LONG).show();

					}
				});


		ll_date_start.setOnClickListener(new View.OnClickListener() { 
		     @Override 
		     public void onClick(View v) { 
		          // 创建一个DatePickerDialog对话框，并显示它
		          DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() { 
		                    public void onDateSet(DatePicker view, int year, 
		                             int monthOfYear, int dayOfMonth) 
		                    { 

		                        // DatePicker months are zero-based, so +1 converts to the 1-based
		                        // month used by dateToString.
		                        String str_date = MyTimeUtility.dateToString(year, monthOfYear + 1, dayOfMonth);
		                        
		                        tv_date_start.setText(str_date);
		                    } 
		               }; 

                    // 获得日历实例 
                    Calendar cal2 = Calendar.getInstance(); 
                    // The picker always opens at the month's first day from r_ts_start, not at the
                    // date currently shown in the field.
                    cal2.setTime(new Date(r_ts_start));
                    
                    int yy_start = cal2.get(Calendar.YEAR); 
                    int mm_start = cal2.get(Calendar.MONTH) + 1; 
                    int dd_start = cal2.get(Calendar.DAY_OF_MONTH); 		        				         				        		          
		          // mm_start - 1 converts the month back to the zero-based form DatePickerDialog
		          // expects.
		          DatePickerDialog datePickerDialog = new DatePickerDialog(mContext, 
		                    onDateSetListener, yy_start, mm_start - 1, dd_start);
		          datePickerDialog.show();              
		      } 
		  }); 
		
		// Works like the start picker but writes to the end field and opens at the month's last
		// day from r_ts_end.
		ll_date_end.setOnClickListener(new View.OnClickListener() { 
		     @Override 
		     public void onClick(View v) { 
		          // 创建一个DatePickerDialog对话框，并显示它
		          DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() { 
		                    public void onDateSet(DatePicker view, int year, 
		                             int monthOfYear, int dayOfMonth) 
		                    { 

		                        String str_date = MyTimeUtility.dateToString(year, monthOfYear + 1, dayOfMonth);
		                        
		                        tv_date_end.setText(str_date);
		                    } 
		               }; 

                   // 获得日历实例 
                   Calendar cal = Calendar.getInstance(); 
                   // r_ts_end is treated as epoch milliseconds, the same way the start picker uses
                   // new Date(r_ts_start).
                   cal.setTimeInMillis(r_ts_end);
                   
                   int yy_end = cal.get(Calendar.YEAR); 
                   int mm_end = cal.get(Calendar.MONTH) + 1; 
                   int dd_end = cal.get(Calendar.DAY_OF_MONTH); 		        				         				        		      
                    
                    DatePickerDialog datePickerDialog = new DatePickerDialog(mContext, 
		                    onDateSetListener, yy_end, mm_end - 1, dd_end);
		          datePickerDialog.show();              
		      } 
		  }); 
				
		// show returns the live dialog, which is stored so the confirm handler and later calls can
		// dismiss it.
		mAlertDialog = builder.show();

		// Tapping outside the dialog cancels it without saving.
		mAlertDialog.setCanceledOnTouchOutside(true);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		WindowManager.LayoutParams params = mAlertDialog.getWindow().getAttributes();
		params.alpha = 1.0f;
		// flags is assigned outright, so FLAG_DIM_BEHIND is the only flag left; it dims the
		// activity behind to 25 percent while the dialog stays fully opaque.
		params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		params.dimAmount = 0.25f;
		mAlertDialog.getWindow().setAttributes(params);
	}
	
}
