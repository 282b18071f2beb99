/*
 * Shows one month of the current user's course as a list with one row per day and seven
 * time-period cells per row. The cells are filled from the course's weekly schema and from the
 * user's daily records. onCreate picks the current month and loads the course. onStart, a month
 * chosen in the date picker and a return from the schema screen each run refreshDisplay and then
 * displayTable, which rebuild the header and a fresh MyAdapter over mRecords. yyyy and mm are
 * shared by the picker, getData1, the adapter and the screens it launches. Clicking an active cell
 * opens the blood pressure or blood glucose screen for the course type, and long-clicking any cell
 * opens a quick-record dialog.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelix.R;
import com.zalrelix.common.baseclass.WeCareBaseActivity;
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
import com.zalrelix.function.records.DisplayRecordsActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class CourseMainActivity extends WeCareBaseActivity {
    private static String TAG_CourseMainActivity = "CourseMainActivity";

    /**
     * Request code used when launching the schema screen; onActivityResult reloads the course only
     * when this code comes back.
     */
    private final int mRequestForSchemaCode = 1801;

    /**
     * Month shown by the table. mm is 1-based (January is 1), so it is reduced by one wherever a
     * Calendar or DatePickerDialog needs a 0-based month.
     */
    public int yyyy, mm, dd;
    public int hh, minute;

    /**
     * Bounds of the shown month, from its first second to its last; in this class their only
     * reader is the non-zero guard in displayTable.
     */
    public long r_ts_start = 0, r_ts_end = 0;

    private LinearLayout ll_1, ll_11, ll_12, ll_filter;
    private TextView tv_11, tv_12, tv_111, tv_112, tv_date;

    private ListView lv_schema_table;

    /**
     * One map per day of the shown month, with index 0 for day 1. The keys are tv_date and
     * tv_timeperiod1 to tv_timeperiod7, and the adapter compares the period values with "true".
     */
    private List<HashMap<String, Object>> mRecords;
    private MyAdapter mMyAdaptor;

    private MyDailyRecordsDBHelper mMyDailyRecordsDBHelper;

    private AlertDialog mAlertDialog;
    private WeCareCourseDB mCourseData;

    /**
     * List scroll position, saved when scrolling stops and restored after the adapter is rebuilt;
     * both go back to 0 when a new month is picked.
     */
    private int mPositionInListView = 0, mTopOffset = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.course_main_frame);
        Log.d(TAG_CourseMainActivity, "----onCreate");

        mMyDailyRecordsDBHelper = new MyDailyRecordsDBHelper(this);

        Calendar calendar = Calendar.getInstance();

        yyyy = calendar.get(Calendar.YEAR);
        mm = calendar.get(Calendar.MONTH)+1;
        dd = calendar.get(Calendar.DAY_OF_MONTH);
        // Number of days in the current month, e.g. 30 for a 30-day month, used as the last day of
        // the range below.
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        r_ts_start = MyTimeUtility.getTimestamp(yyyy, mm, 1, 0, 0 , 0);
        r_ts_end = MyTimeUtility.getTimestamp(yyyy, mm, days, 23, 59 , 59);

        // There may be no course; refreshDisplay then shows the prompt to choose one, and
        // displayTable draws nothing.
        mCourseData = mLocalUserDataService.mWeCareCourseDBHelper.readWeCareCourse(mLocalUserDataService.mCurrentUser.getUserid());
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG_CourseMainActivity, "----onStart");
        setTitle(R.string.info_my_course, true, false);
        // refreshDisplay runs first so the header matches mCourseData before the list is rebuilt.
        refreshDisplay();
        displayTable();
    }

    @Override
    public void setContents() {
        super.setContents();

        ll_11 = (LinearLayout) this.findViewById(R.id.ll_11);
        tv_111 = (TextView) this.findViewById(R.id.tv_111);
        tv_112 = (TextView) this.findViewById(R.id.tv_112);

        ll_12 = (LinearLayout) this.findViewById(R.id.ll_12);
        ll_1 = (LinearLayout) this.findViewById(R.id.ll_1);
        tv_11 = (TextView) this.findViewById(R.id.tv_11);
        tv_12 = (TextView) this.findViewById(R.id.tv_12);

        ll_filter = (LinearLayout) this.findViewById(R.id.ll_filter);
        tv_date = (TextView) this.findViewById(R.id.tv_date);

        lv_schema_table = (ListView) this.findViewById(R.id.lv_schema_table);

        // Selectors and text colours come from the shared user data service, so the header follows
        // the user's theme.
        ll_1.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));
        ll_filter.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));

        tv_11.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
        tv_12.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
        tv_date.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
    }

    /**
     * Wires the back button, the course summary, the month picker and the list's click, long-click
     * and scroll handlers.
     */
    @Override
    public void setListeners() {
        super.setListeners();

        ll_upleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        ll_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayCourse();
            }
        });

        ll_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DatePickerDialog takes a 0-based month, hence mm-1. The day is fixed at 1
                // because onDateSet keeps only the year and month.
                DatePickerDialog datePickerDialog = new DatePickerDialog(mContext, new CourseMainActivity.MyStartDatePickerDialog(), yyyy, mm-1, 1);
                datePickerDialog.show();
            }
        });

        lv_schema_table.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // notifyDataSetInvalidated redraws the rows so getView moves the bold date to the
                // newly selected row.
                mMyAdaptor.setSelectedItem(position);
                mMyAdaptor.notifyDataSetInvalidated();
            }
        });

        lv_schema_table.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The highlight is only redrawn when the pressed row is not already the selected
                // one.
                if (mMyAdaptor.getSelectedItem() != position) {
                    mMyAdaptor.setSelectedItem(position);
                    mMyAdaptor.notifyDataSetInvalidated();
                }

                Intent mIntent = new Intent(mContext, DisplayRecordsActivity.class);
                Bundle mBundle = new Bundle();
                // Opens the record list for the pressed day with record type 1; the type is fixed
                // here whatever the course type is.
                mBundle.putInt("record_type", 1);
                mBundle.putInt("yyyy", yyyy);
                mBundle.putInt("mm", mm);
                mBundle.putInt("dd", position+1); //row index to day of month

                mIntent.putExtras(mBundle);
                startActivity(mIntent);
                return true;
            }
        });

        lv_schema_table.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Position is read only once scrolling stops, so the saved values reflect where
                // the user left the list.
                if ( scrollState == SCROLL_STATE_IDLE ) {
                    mPositionInListView = lv_schema_table.getFirstVisiblePosition();
                    View v = lv_schema_table.getChildAt(0);
                    // The offset is the first visible row's top minus the list's top padding. For
                    // example, a row top at -15 with 10px padding gives -25.
                    mTopOffset = (v == null) ? 0 : v.getTop()-lv_schema_table.getPaddingTop();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    public void displayTable(){
        Log.d(TAG_CourseMainActivity, "----displayTable");
        // Without a course or a month range nothing is rebuilt, so the previous adapter, if any,
        // stays in place.
        if(mCourseData == null || r_ts_start == 0 || r_ts_end == 0)
            return;

        // mRecords must be filled before the adapter is set, because MyAdapter reads the outer
        // mRecords for both its count and its rows.
        mRecords = getData1();
        mMyAdaptor = new CourseMainActivity.MyAdapter(mContext);
        lv_schema_table.setAdapter(mMyAdaptor);
        // A new adapter starts with selectedItem 0, so after each rebuild the first row's date is
        // the bold one.
        mMyAdaptor.setSelectedItem(mMyAdaptor.getSelectedItem());

        // The saved scroll position is restored whenever it is not the top of the list. Without
        // this step, rebuilding the adapter would jump the list back to the top.
        if (mPositionInListView != 0 || mTopOffset != 0)
            lv_schema_table.setSelectionFromTop(mPositionInListView,mTopOffset);
    }

    /**
     * Builds one map per day of month yyyy/mm. A day between the course's start and end dates
     * takes its seven flags from the schema row for its offset in the course. Any other day gets a
     * string that never equals "true".
     */
    private List<HashMap<String, Object>>  getData1(){
        List<HashMap<String, Object>> list = new ArrayList<HashMap<String,Object>>();

        Calendar calendar = Calendar.getInstance();

        // Day 1 is set before the month length is read, so the current day of month cannot roll
        // the calendar into the next month, e.g. day 31 applied to a 30-day month.
        calendar.set(Calendar.YEAR, yyyy);
        calendar.set(Calendar.MONTH, mm-1);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        // The course bounds are parsed from strings in yyyy-MM-dd form.
        long tmp_ts_start = MyTimeUtility.stringToTimestamp(mCourseData.startdate,"yyyy-MM-dd");
        long tmp_ts_end = MyTimeUtility.stringToTimestamp(mCourseData.enddate,"yyyy-MM-dd");

        for(int i=1;i<=days;i++){
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("tv_date", String.valueOf(i));

            long tmp_ts_i = MyTimeUtility.getTimestamp(yyyy, mm, i);
            long delta1 = tmp_ts_i - tmp_ts_start;
            long delta2 = tmp_ts_end - tmp_ts_i;

            // Both differences are zero or positive only when the day is neither before the start
            // nor after the end, so both end dates count as course days.
            if(delta1>=0 && delta2>=0){
                int tmp_days = MyTimeUtility.getDays(delta1);
                // The schema repeats weekly, with its 7 rows indexed by days since the course
                // start modulo 7. For example, a day 10 days after the start gives 10 % 7 = 3, so
                // row 3 of flag_timeperiods supplies the seven cells.
                tmp_days = tmp_days%7;
                // The schema is read for each day in range, and its row supplies columns 0 to 6
                // for cells 1 to 7.
                WeCareSchemaDB r_wecareschema = mLocalUserDataService.mWeCareSchemaDBHelper.readWeCareSchema(mCourseData.schemedataid);
                map.put("tv_timeperiod1", String.valueOf(r_wecareschema.schema.flag_timeperiods[tmp_days][0]));
                map.put("tv_timeperiod2", String.valueOf(r_wecareschema.schema.flag_timeperiods[tmp_days][1]));
                map.put("tv_timeperiod3", String.valueOf(r_wecareschema.schema.flag_timeperiods[tmp_days][2]));
                map.put("tv_timeperiod4", String.valueOf(r_wecareschema.schema.flag_timeperiods[tmp_days][3]));
                map.put("tv_timeperiod5", String.valueOf(r_wecareschema.schema.flag_timeperiods[tmp_days][4]));
                map.put("tv_timeperiod6", String.valueOf(r_wecareschema.schema.flag_timeperiods[tmp_days][5]));
                map.put("tv_timeperiod7", String.valueOf(r_wecareschema.schema.flag_timeperiods[tmp_days][6]));
            }else{
                // Days outside the course get the same non-"true" string in every cell, which
                // getView shows as empty cells with no click action.
                map.put("tv_timeperiod1", String.valueOf("fasle"));
                map.put("tv_timeperiod2", String.valueOf("fasle"));
                map.put("tv_timeperiod3", String.valueOf("fasle"));
                map.put("tv_timeperiod4", String.valueOf("fasle"));
                map.put("tv_timeperiod5", String.valueOf("fasle"));
                map.put("tv_timeperiod6", String.valueOf("fasle"));
                map.put("tv_timeperiod7", String.valueOf("fasle"));
            }

            list.add(map);
        }

        return list;
    }

    /**
     * Switches the header between the no-course prompt and the course summary. It reads the views
     * found in setContents, so those must be assigned first.
     */
    public void refreshDisplay() {
        Log.d(TAG_CourseMainActivity, "----refreshDisplay");
        setTitle(R.string.info_monitor, true, false);

        if (mCourseData == null) {
            // With no course, the frame centres the prompt and the month header and list area are
            // hidden.
            ll_frame.setGravity(Gravity.CENTER);

            ll_11.setVisibility(View.VISIBLE);
            ll_12.setVisibility(View.GONE);

            tv_111.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
            tv_111.setText(R.string.info_no_course);

            tv_112.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
            tv_112.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelectorRound));
            // Starts the schema screen for a result; onActivityResult then reloads the course and
            // redraws.
            tv_112.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, SchemaMainActivity.class);
                    startActivityForResult(intent, mRequestForSchemaCode);
                }
            });
        } else {
            ll_frame.setGravity(Gravity.TOP);

            ll_11.setVisibility(View.GONE);
            ll_12.setVisibility(View.VISIBLE);

            tv_date.setTextSize(20);
            // The header shows the chosen month and is updated after each picker choice.
            tv_date.setText(MyTimeUtility.getMonthString(mContext, yyyy, mm));

            if(mCourseData != null){
                WeCareSchemaDB r_wecareschema = mLocalUserDataService.mWeCareSchemaDBHelper.readWeCareSchema(mCourseData.schemedataid);

                tv_12.setTextSize(14);
                tv_12.setText(r_wecareschema.name);

                String[] r_schemaNames = getResources().getStringArray(R.array.schematype_strings);
                tv_11.setTextSize(14);
                // ctype indexes the schematype_strings array, so each course type needs an entry
                // there.
                tv_11.setText(r_schemaNames[r_wecareschema.ctype]);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG_CourseMainActivity, "---onActivityResult, requestCode=" + requestCode);

        // Only the schema request triggers a reload. resultCode is not checked, so the course is
        // re-read however that screen was left.
        switch(requestCode) {
            case mRequestForSchemaCode:
                // Re-reading can turn no course into a course, which is why both the header and
                // the table are rebuilt.
                mCourseData = mLocalUserDataService.mWeCareCourseDBHelper.readWeCareCourse(mLocalUserDataService.mCurrentUser.getUserid());
                refreshDisplay();
                displayTable();
                break;
        }
    }

    /**
     * Shows the course summary dialog with type, schema name and date range. A tappable area opens
     * the schema display, and the confirm button closes the dialog.
     */
    public void displayCourse() {
        if(mCourseData == null)
            return;

        // Any earlier dialog is closed first so only one summary is open at a time.
        if (mAlertDialog!= null) {
            mAlertDialog.dismiss();
            mAlertDialog= null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View layout = getLayoutInflater().inflate(R.layout.dialog_confirm_schema, null);

        // These local ll_1 and tv_ views belong to the dialog layout and shadow the activity
        // fields of the same names.
        LinearLayout ll_1 = (LinearLayout) layout.findViewById(R.id.ll_1);
        LinearLayout ll_2 = (LinearLayout) layout.findViewById(R.id.ll_2);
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

        builder.setPositiveButton(R.string.info_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // mAlertDialog is assigned from builder.show() below, before any button can be
                // pressed.
                mAlertDialog.dismiss();
            }
        });

        ll_2.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mDataAreaSelector));
        ll_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes before the schema display starts, passing it the course's type
                // and subtype.
                mAlertDialog.dismiss();

                Bundle mBundle = new Bundle();
                mBundle.putInt("schema_type", mCourseData.ctype);
                mBundle.putInt("schema_subtype", mCourseData.subtype);

                Intent mIntent = new Intent();
                mIntent.putExtras(mBundle);
                mIntent.setClass(mContext, SchemaDisplayActivity.class);
                startActivity(mIntent);
            }
        });

        // builder.show() creates and shows the dialog; the window attributes below are applied
        // only after this.
        mAlertDialog= builder.show();
        mAlertDialog.setCanceledOnTouchOutside(true);

        DisplayMetrics dm= new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // The dialog window keeps full opacity and dims what lies behind it to a quarter.
        WindowManager.LayoutParams params= mAlertDialog.getWindow().getAttributes();
        params.alpha= 1.0f;
        params.flags= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount= 0.25f;
        mAlertDialog.getWindow().setAttributes(params);
    }

    /**
     * Receives the picked date, keeps only its year and month, sets the new month's range, resets
     * the scroll position and redraws.
     */
    public class MyStartDatePickerDialog implements DatePickerDialog.OnDateSetListener {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {

            yyyy = year;
            // The picker's monthOfYear is 0-based, so 1 is added to keep mm 1-based.
            mm = monthOfYear+1;

            Calendar calendar = Calendar.getInstance();

            calendar.set(Calendar.YEAR, yyyy);
            calendar.set(Calendar.MONTH, mm-1);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

            // The whole chosen month is covered, from 00:00:00 on day 1 to 23:59:59 on its last
            // day. dd is not updated; the picker reopens on day 1 of the chosen month.
            r_ts_start = MyTimeUtility.getTimestamp(yyyy, mm, 1, 0, 0, 0);
            r_ts_end = MyTimeUtility.getTimestamp(yyyy, mm, days, 23, 59, 59);

            // Scrolling returns to the top because the saved row offsets belong to the previous
            // month.
            mPositionInListView = 0;
            mTopOffset = 0;

            refreshDisplay();
            displayTable();
        }
    }

    /**
     * Opens the entry screen for one day and time period: course type 0 goes to the blood pressure
     * screen, 1 to blood glucose, and any other type shows a toast. month is 1-based like mm, and
     * timeperiod is the cell index 0 to 6.
     */
    public void startCourseActivity(int year, int month, int day, int timeperiod){
        Bundle bundle = new Bundle();
        bundle.putInt("iCurrentFragment",0);
        bundle.putInt("yyyy", year);
        bundle.putInt("mm", month);
        bundle.putInt("dd", day);
        bundle.putInt("timeperiod", timeperiod);
        bundle.putInt("mFlagOnBackPressed", 1);

        switch(mCourseData.ctype){
            case 0:
                Intent intent1 = new Intent(this, BPActivity.class);
                intent1.putExtras(bundle);
                startActivity(intent1);
                break;
            case 1:
                Intent intent2 = new Intent(this, BGActivity.class);
                intent2.putExtras(bundle);
                startActivity(intent2);
                break;
            default:
                Toast.makeText(mContext,"No Action Defined",Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Draws one active cell from the user's records between start and end for the given period.
     * With no records the cell shows "+"; otherwise it shows the average, coloured by its range.
     */
    public void refreshCell(TextView tv_cell, long start, long end, int timeperiod){
        // The selector is applied first, so an active cell with no records keeps this look; a cell
        // with records replaces it with a flat colour.
        tv_cell.setBackgroundResource(R.drawable.selector_linearlayout_noround_verylightgreen_lightgrey);

        int r_type;
        // Course type maps to the stored record type: 0 reads type 5, 1 reads type 1, and any
        // other reads -1. showSimpleRecordDialog uses the same mapping.
        switch(mCourseData.ctype){
            case 0:
                r_type = 5;
                break;
            case 1:
                r_type = 1;
                break;
            default:
                r_type = -1;
                break;
        }

        MyDailyRecordsDB[] r_mydailyrecords = mMyDailyRecordsDBHelper.readMyDailyRecords(mLocalUserDataService.mCurrentUser.getUserid(), r_type, start, end, timeperiod);

        // Both null and an empty array count as no records.
        if (r_mydailyrecords ==null || r_mydailyrecords.length == 0) {
            tv_cell.setTextColor(getResources().getColor(R.color.black));
            tv_cell.setTextSize(16);
            tv_cell.setText("+");
        }else{
            switch(mCourseData.ctype){
                case 0:
                    MyBPRecord tmp_bprecord = MyBPRecord.calculateBPAverage(r_mydailyrecords);
                    tv_cell.setBackgroundColor(mContext.getResources().getColor(MyBPRecord.getBPBackgroundColor(tmp_bprecord.systolicpressure, tmp_bprecord.diastolicpressure)));
                    tv_cell.setTextColor(mContext.getResources().getColor(MyBPRecord.getBPTextColor(tmp_bprecord.systolicpressure, tmp_bprecord.diastolicpressure)));

                    // A blood pressure cell shows systolic/diastolic on the first line and heart
                    // rate on the second, at a smaller size so both lines fit.
                    tv_cell.setTextSize(12);
                    tv_cell.setText(tmp_bprecord.systolicpressure+"/"+tmp_bprecord.diastolicpressure+"\n"+tmp_bprecord.heartrate);
                    break;
                case 1:
                    MyBGRecord tmp_bgrecord = MyBGRecord.calculateBGAverage(r_mydailyrecords);
                    tv_cell.setBackgroundColor(mContext.getResources().getColor(MyBGRecord.getBGBackgroundColor(tmp_bgrecord.bloodglucose)));
                    tv_cell.setTextColor(mContext.getResources().getColor(MyBGRecord.getBGTextColor(tmp_bgrecord.bloodglucose)));

                    tv_cell.setTextSize(16);
                    tv_cell.setText(String.valueOf(tmp_bgrecord.bloodglucose));
                    break;
                default:
                    Toast.makeText(mContext,"No Action Defined",Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * Long-click handler that opens the quick-record dialog for the day and period, choosing the
     * record type as refreshCell does. It does nothing for other course types, and its mm
     * parameter shadows the field mm.
     */
    public void showSimpleRecordDialog(int year, int mm, int dd, int timeperiod){
        switch(mCourseData.ctype){
            case 0:
                MyRecordSimpleDialog mMyRecordSimpleDialog = new MyRecordSimpleDialog(mContext, year, mm, dd, timeperiod, 5);
                mMyRecordSimpleDialog.show();
                break;
            case 1:
                MyRecordSimpleDialog mMyRecordSimpleDialog1 = new MyRecordSimpleDialog(mContext, year, mm, dd, timeperiod, 1);
                mMyRecordSimpleDialog1.show();
                break;
            default:
                break;
        }
    }

    /**
     * Adapter over the outer mRecords list; it holds the highlighted row and binds each row's
     * seven cells to their day and period.
     */
    private class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;
        /**
         * Index of the highlighted row; it starts at 0 for every new adapter.
         */
        private int selectedItem = 0;
        private Context mContext;

        private MyAdapter(Context context){
            this.mInflater = LayoutInflater.from(context);
            this.mContext = context;
        }

        public void setSelectedItem(int selectedItem){
            this.selectedItem = selectedItem;
        }
        public int getSelectedItem(){
            return selectedItem;
        }

        @Override
        public int getCount() {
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
            final int r_position = position;

            ViewHolder holder = null;
            // Rows are inflated once and their views cached in a ViewHolder on the tag. Recycled
            // rows reuse it, so every cell's text, colour and listeners are set again below.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(mContext.getApplicationContext(), R.layout.course_main_row, null);

                holder.ll_row =(LinearLayout)convertView.findViewById(R.id.ll_row);
                holder.tv_date = (TextView)convertView.findViewById(R.id.tv_date);
                holder.tv_timeperiod1 = (TextView)convertView.findViewById(R.id.tv_timeperiod1);
                holder.tv_timeperiod2 = (TextView)convertView.findViewById(R.id.tv_timeperiod2);
                holder.tv_timeperiod3 = (TextView)convertView.findViewById(R.id.tv_timeperiod3);
                holder.tv_timeperiod4 = (TextView)convertView.findViewById(R.id.tv_timeperiod4);
                holder.tv_timeperiod5 = (TextView)convertView.findViewById(R.id.tv_timeperiod5);
                holder.tv_timeperiod6 = (TextView)convertView.findViewById(R.id.tv_timeperiod6);
                holder.tv_timeperiod7 = (TextView)convertView.findViewById(R.id.tv_timeperiod7);

                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Every row is fixed at 40dp, converted to pixels for the screen's density.
            holder.ll_row.setLayoutParams(new ListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MyDisplayUtility.dip2px(mContext, 40f)));

            //recycled rows keep their old colours, so reset every cell's background first
            holder.tv_date.setBackgroundColor(getResources().getColor(R.color.white));
            holder.tv_timeperiod1.setBackgroundColor(getResources().getColor(R.color.white));
            holder.tv_timeperiod2.setBackgroundColor(getResources().getColor(R.color.white));
            holder.tv_timeperiod3.setBackgroundColor(getResources().getColor(R.color.white));
            holder.tv_timeperiod4.setBackgroundColor(getResources().getColor(R.color.white));
            holder.tv_timeperiod5.setBackgroundColor(getResources().getColor(R.color.white));
            holder.tv_timeperiod6.setBackgroundColor(getResources().getColor(R.color.white));
            holder.tv_timeperiod7.setBackgroundColor(getResources().getColor(R.color.white));

            // The query window is one day long and ends at the midnight after the row's day: noon
            // of day position+1 plus half a day, with 86400000 being one day in milliseconds. For
            // row 0 this gives 00:00 of day 2 as the end and 1 ms before 00:00 of day 1 as the
            // start.
            long tmp_end = MyTimeUtility.getTimestamp(yyyy, mm, r_position+1, 12, 0, 0)+86400000/2;
            long tmp_start = tmp_end - 86400000L - 1L;

            // Only cells whose flag is "true" query the records; the others lose their text and
            // keep the white background set above.
            if(mRecords.get(position).get("tv_timeperiod1").equals("true")){
                refreshCell(holder.tv_timeperiod1, tmp_start, tmp_end, 0);
            }else{
                holder.tv_timeperiod1.setText("");
            }

            if(mRecords.get(position).get("tv_timeperiod2").equals("true")){
                refreshCell(holder.tv_timeperiod2, tmp_start, tmp_end, 1);
            }else{
                holder.tv_timeperiod2.setText("");
            }

            if(mRecords.get(position).get("tv_timeperiod3").equals("true")){
                refreshCell(holder.tv_timeperiod3, tmp_start, tmp_end, 2);
            }else{
                holder.tv_timeperiod3.setText("");
            }

            if(mRecords.get(position).get("tv_timeperiod4").equals("true")){
                refreshCell(holder.tv_timeperiod4, tmp_start, tmp_end, 3);
            }else{
                holder.tv_timeperiod4.setText("");
            }

            if(mRecords.get(position).get("tv_timeperiod5").equals("true")){
                refreshCell(holder.tv_timeperiod5, tmp_start, tmp_end, 4);
            }else{
                holder.tv_timeperiod5.setText("");
            }

            if(mRecords.get(position).get("tv_timeperiod6").equals("true")){
                refreshCell(holder.tv_timeperiod6, tmp_start, tmp_end, 5);
            }else{
                holder.tv_timeperiod6.setText("");
            }

            if(mRecords.get(position).get("tv_timeperiod7").equals("true")){
                refreshCell(holder.tv_timeperiod7, tmp_start, tmp_end, 6);
            }else{
                holder.tv_timeperiod7.setText("");
            }

            // Both branches use black text, so only the typeface marks the selected row.
            if (position == selectedItem) {
                holder.tv_date.setTypeface(Typeface.DEFAULT_BOLD);
                holder.tv_date.setTextColor(getResources().getColor(R.color.black));
            }
            else {
                holder.tv_date.setTypeface(Typeface.DEFAULT);
                holder.tv_date.setTextColor(getResources().getColor(R.color.black));
            }

            holder.tv_date.setText((String)mRecords.get(position).get("tv_date"));

            // Listeners are re-created on each bind and capture r_position, so a recycled row acts
            // on the day it now shows. A click does nothing on a cell whose flag is not "true".
            holder.tv_timeperiod1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                if(mRecords.get(r_position).get("tv_timeperiod1").equals("true")){
                    startCourseActivity(yyyy, mm, r_position+1, 0);
                }
                }
            });

            // Long-click opens the quick-record dialog for every cell, including cells that are
            // not active in the course.
            holder.tv_timeperiod1.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showSimpleRecordDialog(yyyy, mm, r_position+1, 0);
                    return true;
                }
            });

            holder.tv_timeperiod2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mRecords.get(r_position).get("tv_timeperiod2").equals("true")){
                        startCourseActivity(yyyy, mm, r_position+1, 1);
                    }
                }
            });

            holder.tv_timeperiod2.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                showSimpleRecordDialog(yyyy, mm, r_position+1, 1);
                return true;
                }
            });

            holder.tv_timeperiod3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mRecords.get(r_position).get("tv_timeperiod3").equals("true")){
                        startCourseActivity(yyyy, mm, r_position+1, 2);
                    }
                }
            });

            holder.tv_timeperiod3.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showSimpleRecordDialog(yyyy, mm, r_position+1, 2);
                    return true;
                }
            });

            holder.tv_timeperiod4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mRecords.get(r_position).get("tv_timeperiod4").equals("true")){
                        startCourseActivity(yyyy, mm, r_position+1, 3);
                    }
                }
            });

            holder.tv_timeperiod4.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showSimpleRecordDialog(yyyy, mm, r_position+1, 3);
                    return true;
                }
            });

            holder.tv_timeperiod5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mRecords.get(r_position).get("tv_timeperiod5").equals("true")){
                        startCourseActivity(yyyy, mm, r_position+1, 4);
                    }
                }
            });

            holder.tv_timeperiod5.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showSimpleRecordDialog(yyyy, mm, r_position+1, 4);
                    return true;
                }
            });

            holder.tv_timeperiod6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mRecords.get(r_position).get("tv_timeperiod6").equals("true")){
                        startCourseActivity(yyyy, mm, r_position+1, 5);
                    }
                }
            });

            holder.tv_timeperiod6.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showSimpleRecordDialog(yyyy, mm, r_position+1, 5);
                    return true;
                }
            });

            holder.tv_timeperiod7.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mRecords.get(r_position).get("tv_timeperiod7").equals("true")){
                        startCourseActivity(yyyy, mm, r_position+1, 6);
                    }
                }
            });

            holder.tv_timeperiod7.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showSimpleRecordDialog(yyyy, mm, r_position+1, 6);
                    return true;
                }
            });

            return convertView;
        }
    }

    /**
     * Holds one row's date cell and seven period cells, so getView skips repeated findViewById
     * calls on recycled rows.
     */
    public final class ViewHolder {
        public LinearLayout ll_row;
        public TextView tv_date,tv_timeperiod1,tv_timeperiod2,tv_timeperiod3,tv_timeperiod4,tv_timeperiod5,tv_timeperiod6,tv_timeperiod7;
    }
}
