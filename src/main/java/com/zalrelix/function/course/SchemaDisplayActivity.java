/*
 * Shows one treatment schema, looked up by the type and subtype passed in the launching intent,
 * with its name, description and a seven-row grid of marked time slots, and lets the current user
 * apply it as a course or withdraw it. onStart loads the schema and calls displaySchema, which
 * sets the apply or cancel label from the user's stored course and then rebuilds the grid through
 * displaySchemaTable, getData1 and the inner adapter. Applying goes through onConfirmSchema, whose
 * dialog collects a start and end date, writes a course record and then redraws. The year and
 * month fields are shared: onConfirmSchema fills them from today's date, and the grid reads them
 * to place its rows.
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
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelix.R;
import com.zalrelix.common.baseclass.WeCareBaseActivity;
import com.zalrelix.common.db.WeCareCourseDB;
import com.zalrelix.common.db.WeCareSchemaDB;
import com.zalrelix.common.util.MyDisplayUtility;
import com.zalrelix.common.util.MyTimeUtility;
import com.zalrelix.common.widgets.ListViewForScrollView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class SchemaDisplayActivity extends WeCareBaseActivity {
    private static String TAG_SchemaDisplayActivity = "SchemaDisplayActivity";

    /* UI control */
    public TextView tv_111;
    public TextView tv_112;
    public TextView tv_121;
    public TextView tv_122;
    private ListViewForScrollView lv_1;
    public TextView tv_21;
    public TextView tv_22;

    private MyAdapter mMyAdaptor;
    /**
     * Rows for the grid, one map per day, built by getData1 and read directly by MyAdapter, so a
     * new list must be paired with a new adapter or the list view keeps showing the old rows.
     */
    private List<HashMap<String, Object>> mRecords;

    private AlertDialog mAlertDialog;

    /**
     * Today's date, set in onConfirmSchema; mm is 1-based (January is 1), unlike Calendar.MONTH,
     * and getData1 and the adapter build their day timestamps from yyyy and mm.
     */
    public int dd;
    public int mm;
    public int yyyy;
    /**
     * Bounds of the current month computed in onConfirmSchema; the date pickers open at these
     * values, and choosing a date changes only the dialog labels, not these fields.
     */
    public long r_ts_start = 0;
    public long r_ts_end = 0;

    /**
     * Schema shown on screen, reloaded on every onStart; its id is compared with the user's course
     * to pick the button label, and its flag_timeperiods rows fill the grid.
     */
    private WeCareSchemaDB mWeCareSchema;
    protected int mSchemaType;
    protected int mSchemaSubtype;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schema_display_frame);
    }

    protected void onStart() {
        super.onStart();
        Log.d(TAG_SchemaDisplayActivity, "-----onStart");
        Bundle mBundle = getIntent().getExtras();
        // The keys are read on every start, so coming back to this screen reloads the schema from
        // the database rather than reusing the earlier copy.
        mSchemaType = mBundle.getInt("schema_type");
        mSchemaSubtype = mBundle.getInt("schema_subtype");
        mWeCareSchema = mLocalUserDataService.mWeCareSchemaDBHelper.readWeCareSchema(mSchemaType, mSchemaSubtype);

        setTitle(R.string.info_schema, true, false);
        displaySchema();
    }

    public void onPause() {
        super.onPause();
    }

    public void setContents() {
        super.setContents();
        tv_111 = (TextView) findViewById(R.id.tv_111);
        tv_112 = (TextView) findViewById(R.id.tv_112);
        tv_121 = (TextView) findViewById(R.id.tv_121);
        tv_122 = (TextView) findViewById(R.id.tv_122);
        lv_1 = (ListViewForScrollView) findViewById(R.id.lv_1);

        tv_21 = (TextView) findViewById(R.id.tv_21);
        tv_22 = (TextView) findViewById(R.id.tv_22);
        // Both buttons take the rounded selector drawable from the active theme, and all six text
        // views take its normal text color below.
        tv_21.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelectorRound));
        tv_22.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelectorRound));

        tv_111.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
        tv_112.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
        tv_121.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
        tv_122.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
        tv_21.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
        tv_22.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
    }

    public void setListeners() {
        super.setListeners();
        tv_21.setOnClickListener(new TextView.OnClickListener() {
            public void onClick(View v) {
                Toast.makeText(mContext, "TBD, setOnClickListener", Toast.LENGTH_LONG).show();
            }
        });
        tv_22.setOnClickListener(new TextView.OnClickListener() {
            public void onClick(View v) {
                // The button label doubles as state: while it reads the apply string, a click
                // opens the date dialog; any other label means a course is already applied, so the
                // click removes it.
                if (tv_22.getText().equals(mContext.getResources().getString(R.string.info_apply))) {
                    onConfirmSchema();
                } else {
                    // Deletion is keyed only by the current user's id, not by this schema's id.
                    mLocalUserDataService.mWeCareCourseDBHelper.deleteWeCareCourse
                            (mLocalUserDataService.mCurrentUser.getUserid());
                    // Only the label is reset here; the grid and typeface are left as they were
                    // until displaySchema runs again.
                    tv_22.setText(R.string.info_apply);
                }
            }
        });
    }

    public void displaySchema() {
        tv_112.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tv_112.setText(mWeCareSchema.name);

        tv_122.setText(mWeCareSchema.description);

        WeCareCourseDB r_wecarescourse = mLocalUserDataService.mWeCareCourseDBHelper
                .readWeCareCourse(mLocalUserDataService.mCurrentUser.getUserid());
        // The schema counts as applied only when the user has a stored course whose schemedataid
        // equals this schema's courseschemaid; a null course or another schema falls through to
        // the apply label.
        if (r_wecarescourse != null && mWeCareSchema.courseschemaid == r_wecarescourse.schemedataid) {
            tv_22.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            tv_22.setText(R.string.info_cancel_apply);
        } else {
            tv_22.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            tv_22.setText(R.string.info_apply);
        }

        // The grid is rebuilt on every call, including after a course is saved in onConfirmSchema.
        displaySchemaTable();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /* Click handler */
    public void onConfirmSchema() {
        // Any dialog still open from an earlier click is dismissed first so two confirm dialogs
        // never stack.
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_confirm_schema, null);

        LinearLayout ll_date_start = (LinearLayout) layout.findViewById(R.id.ll_date_start);
        LinearLayout ll_date_end = (LinearLayout) layout.findViewById(R.id.ll_date_end);
        final TextView tv_1 = (TextView) layout.findViewById(R.id.tv_1);
        final TextView tv_2 = (TextView) layout.findViewById(R.id.tv_2);
        final TextView tv_date_start = (TextView) layout.findViewById(R.id.tv_date_start);
        final TextView tv_date_end = (TextView) layout.findViewById(R.id.tv_date_end);

        String[] r_schemaTypes = getResources().getStringArray(R.array.schematype_strings);
        // ctype is used as an index into the schema type string array, so it must lie within that
        // array's bounds or this line throws.
        tv_1.setText(r_schemaTypes[mWeCareSchema.ctype]);
        tv_2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tv_2.setText(mWeCareSchema.name);

        Calendar calendar = Calendar.getInstance();
        yyyy = calendar.get(Calendar.YEAR);
        // Calendar months are 0-based, so one is added to keep mm 1-based for MyTimeUtility.
        mm = calendar.get(Calendar.MONTH) + 1;
        dd = calendar.get(Calendar.DAY_OF_MONTH);
        // getActualMaximum gives the last day of this month, for example 30 in April or 29 in
        // February of a leap year, so the default range is day 1 to that day.
        int days = calendar.getActualMaximum(Calendar.DATE);
        r_ts_start = MyTimeUtility.getTimestamp(yyyy, mm, 1, 0, 0, 0);
        r_ts_end = MyTimeUtility.getTimestamp(yyyy, mm, days, 23, 59, 59);
        tv_date_start.setText(MyTimeUtility.dateToString(yyyy, mm, 1));
        tv_date_end.setText(MyTimeUtility.dateToString(yyyy, mm, days));

        builder.setTitle(R.string.info_define_course);
        builder.setView(layout);
        builder.setPositiveButton(R.string.info_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // mAlertDialog is assigned by builder.show() further down, so it already holds
                // this dialog when the button can be pressed.
                mAlertDialog.dismiss();
                // The saved dates come from the dialog labels, so the default month range is used
                // unless the user picked other dates.
                String tmp_str_start = tv_date_start.getText().toString();
                String tmp_str_end = tv_date_end.getText().toString();

                WeCareCourseDB r_wecarecourse = new WeCareCourseDB();
                r_wecarecourse.patientuserid = mLocalUserDataService.mCurrentUser.getUserid();
                // The course links to the schema by courseschemaid and copies its type and
                // subtype, which is what displaySchema later compares to choose the label.
                r_wecarecourse.schemedataid = mWeCareSchema.courseschemaid;
                r_wecarecourse.ctype = mWeCareSchema.ctype;
                r_wecarecourse.subtype = mWeCareSchema.subtype;
                r_wecarecourse.startdate = tmp_str_start;
                r_wecarecourse.enddate = tmp_str_end;
                r_wecarecourse.crttime = 0;
                // After the record is saved, displaySchema re-reads the user's course, so the
                // button should switch to the cancel label.
                mLocalUserDataService.mWeCareCourseDBHelper.updateWeCareCourse(r_wecarecourse);

                displaySchema();
                Toast.makeText(SchemaDisplayActivity.this.mContext, "Schema Applied", Toast.LENGTH_LONG).show();
            }
        });

        ll_date_start.setOnClickListener(new LinearLayout.OnClickListener() {
            public void onClick(View v) {
                DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // DatePicker reports a 0-based month, so one is added before formatting to
                        // match the 1-based labels.
                        String str_date = MyTimeUtility.dateToString(year, monthOfYear + 1, dayOfMonth);
                        tv_date_start.setText(str_date);
                    }
                };

                Calendar cal2 = Calendar.getInstance();
                // The picker opens at the start of the month held in r_ts_start, whatever date the
                // label currently shows.
                cal2.setTime(new Date(r_ts_start));

                int yy_start = cal2.get(Calendar.YEAR);
                int mm_start = cal2.get(Calendar.MONTH) + 1;
                int dd_start = cal2.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog datePickerDialog = new DatePickerDialog(mContext,
                        onDateSetListener, yy_start, mm_start - 1, dd_start);
                datePickerDialog.show();
            }
        });

        ll_date_end.setOnClickListener(new LinearLayout.OnClickListener() {
            public void onClick(View v) {
                DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        String str_date = MyTimeUtility.dateToString(year, monthOfYear + 1, dayOfMonth);
                        tv_date_end.setText(str_date);
                    }
                };

                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(r_ts_end);
                int yy_end = cal.get(Calendar.YEAR);
                int mm_end = cal.get(Calendar.MONTH) + 1;
                int dd_end = cal.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog datePickerDialog = new DatePickerDialog(mContext,
                        onDateSetListener, yy_end, mm_end - 1, dd_end);
                datePickerDialog.show();
            }
        });

        mAlertDialog = builder.show();
        mAlertDialog.setCanceledOnTouchOutside(true);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The dialog window is made fully opaque and dims the screen behind it to a quarter,
        // replacing any other window flags with FLAG_DIM_BEHIND.
        WindowManager.LayoutParams params = mAlertDialog.getWindow().getAttributes();
        params.alpha = 1f;
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.25f;
        mAlertDialog.getWindow().setAttributes(params);
    }

    public void displaySchemaTable() {
        Log.d(TAG_SchemaDisplayActivity, "----displayTable");

        // The grid always covers days 1 to 7 of the month in yyyy and mm, not the dates stored in
        // the user's course.
        WeCareCourseDB r_wecarecourse = new WeCareCourseDB();
        r_wecarecourse.schemedataid = mWeCareSchema.courseschemaid;
        r_wecarecourse.startdate = MyTimeUtility.dateToDateString(yyyy, mm, 1);
        r_wecarecourse.enddate = MyTimeUtility.dateToDateString(yyyy, mm, 7);

        mRecords = getData1(r_wecarecourse);
        // A fresh adapter is set each time because the adapter reads mRecords directly and the
        // list has just been replaced.
        mMyAdaptor = new MyAdapter(mContext);
        lv_1.setAdapter(mMyAdaptor);
        lv_1.setFocusable(false);
    }

    private List<HashMap<String, Object>> getData1(WeCareCourseDB wecarecourse) {
        List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, yyyy);
        calendar.set(Calendar.MONTH, mm - 1);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // The window bounds are parsed back from the date strings so each day's timestamp can be
        // compared with them.
        long tmp_ts_start = MyTimeUtility.stringToTimestamp(wecarecourse.startdate, "yyyy-MM-dd");
        long tmp_ts_end = MyTimeUtility.stringToTimestamp(wecarecourse.enddate, "yyyy-MM-dd");

        // Exactly seven rows are built, one for each day 1 to 7, and tv_date holds the day number
        // as text.
        for (int i = 1; i <= 7; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();

            map.put("tv_date", String.valueOf(i));
            long tmp_ts_i = MyTimeUtility.getTimestamp(yyyy, mm, i);
            long delta1 = tmp_ts_i - tmp_ts_start;
            long delta2 = tmp_ts_end - tmp_ts_i;
            // A day gets schema flags only if it lies on or between the window's start and end;
            // both differences must be non-negative.
            if (delta1 >= 0 && delta2 >= 0) {
                int tmp_days = MyTimeUtility.getDays(delta1);
                // The day offset from the window start picks the schema row; the modulo keeps the
                // index in 0..6 for any non-negative count, so a longer window would repeat the
                // weekly pattern.
                tmp_days = tmp_days % 7;
                map.put("tv_timeperiod1", String.valueOf(mWeCareSchema.schema.flag_timeperiods[tmp_days][0]));
                map.put("tv_timeperiod2", String.valueOf(mWeCareSchema.schema.flag_timeperiods[tmp_days][1]));
                map.put("tv_timeperiod3", String.valueOf(mWeCareSchema.schema.flag_timeperiods[tmp_days][2]));
                map.put("tv_timeperiod4", String.valueOf(mWeCareSchema.schema.flag_timeperiods[tmp_days][3]));
                map.put("tv_timeperiod5", String.valueOf(mWeCareSchema.schema.flag_timeperiods[tmp_days][4]));
                map.put("tv_timeperiod6", String.valueOf(mWeCareSchema.schema.flag_timeperiods[tmp_days][5]));
                map.put("tv_timeperiod7", String.valueOf(mWeCareSchema.schema.flag_timeperiods[tmp_days][6]));
            } else {
                // Days outside the window get a value other than "true", which the adapter shows
                // as an empty cell.
                map.put("tv_timeperiod1", "fasle");
                map.put("tv_timeperiod2", "fasle");
                map.put("tv_timeperiod3", "fasle");
                map.put("tv_timeperiod4", "fasle");
                map.put("tv_timeperiod5", "fasle");
                map.put("tv_timeperiod6", "fasle");
                map.put("tv_timeperiod7", "fasle");
            }
            list.add(map);
        }
        return list;
    }

    /* define row */
    public final class ViewHolder {
        /**
         * Caches the row's views in the row's tag so recycled rows skip the findViewById lookups.
         */
        public TextView tv_date;
        public TextView tv_timeperiod1;
        public TextView tv_timeperiod2;
        public TextView tv_timeperiod3;
        public TextView tv_timeperiod4;
        public TextView tv_timeperiod5;
        public TextView tv_timeperiod6;
        public TextView tv_timeperiod7;
        public LinearLayout ll_row;
    }

    /* define Adaptor */
    private class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;
        /**
         * Index of the selected row; -1 means no row is selected, and the value is only stored and
         * returned.
         */
        private int selectedItem = -1;
        private Context mContext;

        private MyAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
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
            // The count comes from the activity's mRecords field, not from a copy held by the
            // adapter.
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
            ViewHolder holder = null;
            final int r_position = position;

            // A new row is inflated only when the list offers no recycled view; otherwise the
            // cached holder is taken from its tag.
            if (convertView == null) {
                /* define row */
                holder = new ViewHolder();
                convertView = View.inflate(mContext.getApplicationContext(), R.layout.course_main_row, null);

                holder.ll_row = (LinearLayout) convertView.findViewById(R.id.ll_row);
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

            // Each row is forced to 40 dp high, converted to pixels for the current screen
            // density.
            holder.ll_row.setLayoutParams(new AbsListView.LayoutParams
                    (AbsListView.LayoutParams.MATCH_PARENT, MyDisplayUtility.dip2px(mContext, 40)));
            // Every cell is reset to white before binding because a recycled row may still carry
            // the marked background refreshCell set for an earlier position.
            holder.tv_date.setBackgroundColor(getResources().getColor(R.color.white));
            holder.tv_timeperiod1.setBackgroundColor(getResources().getColor(R.color.white));
            holder.tv_timeperiod2.setBackgroundColor(getResources().getColor(R.color.white));
            holder.tv_timeperiod3.setBackgroundColor(getResources().getColor(R.color.white));
            holder.tv_timeperiod4.setBackgroundColor(getResources().getColor(R.color.white));
            holder.tv_timeperiod5.setBackgroundColor(getResources().getColor(R.color.white));
            holder.tv_timeperiod6.setBackgroundColor(getResources().getColor(R.color.white));
            holder.tv_timeperiod7.setBackgroundColor(getResources().getColor(R.color.white));

            long r_ts = MyTimeUtility.getTimestamp(yyyy, mm, r_position + 1, 12, 0, 0);
            r_ts = r_ts + 12 * 3600 * 1000 - 24 * 3600 * 1000 - 1;

            // Only the exact text "true" marks a slot; any other value, including the
            // out-of-window filler, clears the cell so recycled text does not remain.
            if (((String) mRecords.get(position).get("tv_timeperiod1")).equals("true")) {
                refreshCell(holder.tv_timeperiod1);
            } else {
                holder.tv_timeperiod1.setText("");
            }

            if (((String) mRecords.get(position).get("tv_timeperiod2")).equals("true")) {
                refreshCell(holder.tv_timeperiod2);
            } else {
                holder.tv_timeperiod2.setText("");
            }

            if (((String) mRecords.get(position).get("tv_timeperiod3")).equals("true")) {
                refreshCell(holder.tv_timeperiod3);
            } else {
                holder.tv_timeperiod3.setText("");
            }

            if (((String) mRecords.get(position).get("tv_timeperiod4")).equals("true")) {
                refreshCell(holder.tv_timeperiod4);
            } else {
                holder.tv_timeperiod4.setText("");
            }

            if (((String) mRecords.get(position).get("tv_timeperiod5")).equals("true")) {
                refreshCell(holder.tv_timeperiod5);
            } else {
                holder.tv_timeperiod5.setText("");
            }

            if (((String) mRecords.get(position).get("tv_timeperiod6")).equals("true")) {
                refreshCell(holder.tv_timeperiod6);
            } else {
                holder.tv_timeperiod6.setText("");
            }

            if (((String) mRecords.get(position).get("tv_timeperiod7")).equals("true")) {
                refreshCell(holder.tv_timeperiod7);
            } else {
                holder.tv_timeperiod7.setText("");
            }

            holder.tv_date.setTextColor(getResources().getColor(R.color.black));
            // The date cell shows the day number stored by getData1 for this position, in black.
            holder.tv_date.setText((String) mRecords.get(position).get("tv_date"));
            return convertView;
        }
    }

    /**
     * Marks a slot cell with the light green selector background, black 16 sp text and a plus
     * sign; getView resets the background of cells that are not marked.
     */
    public void refreshCell(TextView tv_cell) {
        tv_cell.setBackgroundResource(R.drawable.selector_linearlayout_noround_verylightgreen_lightgrey);
        tv_cell.setTextColor(getResources().getColor(R.color.black));
        tv_cell.setTextSize(16f);
        tv_cell.setText("+");
    }
}
