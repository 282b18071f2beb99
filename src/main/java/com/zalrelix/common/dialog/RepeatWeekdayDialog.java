/*
 * Shows a dialog listing weekday labels, each with a checkbox, and reports the chosen flags
 * through RepeatWeekdayDialogListener when the confirm button is pressed. The constructor inflates
 * the layout, builds the list rows from the label and flag arrays, and sets the confirm button.
 * show() must then be called to create and display the window. Row taps write straight into the
 * boolean array passed in, which is the same array the listener receives, so the caller's array
 * changes as the user taps, even before confirming.
 */
package com.zalrelix.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrelix.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RepeatWeekdayDialog implements View.OnClickListener {
    private final RepeatWeekdayDialogListener mListener;
    private final Context mContext;

    private AlertDialog.Builder mBuilder;
    private AlertDialog mAlertDialog = null;

    private ListView lv_1 = null;

    private MyAdaptor mAdaptor;
    private List<HashMap<String,Object>> mData;

    private String[] mStrings = null;
    private boolean[] mBooleans = null;

    public interface RepeatWeekdayDialogListener{
        void selectedRepeatWeekday(boolean[] weekdays);
    }

    /**
     * Context must be a FragmentActivity, since its inflater is reached by casting. repeat_wdays
     * needs at least as many entries as rns, because getData and getView index it by each label
     * position.
     */
    public RepeatWeekdayDialog(Context context, int theme, int id,
                               String[] rns, boolean[] repeat_wdays,
                               RepeatWeekdayDialogListener listener){
        mContext = context;
        mListener = listener;

        mStrings = rns;
        // The array reference is kept, not copied, so the caller sees every checkbox change.
        mBooleans = repeat_wdays;

        View layout;

        layout = ((FragmentActivity) mContext).getLayoutInflater().inflate(R.layout.dialog_repeat_weekday,null);

        mBuilder = new AlertDialog.Builder(mContext);
        mBuilder.setTitle(id);
        mBuilder.setView(layout);

        lv_1 = (ListView) layout.findViewById(R.id.lv_1);

        displayContents();

        // The button is set on the builder here because show() builds the dialog from the
        // builder's state. mAlertDialog is only assigned in show(), which runs before any click
        // can happen.
        mBuilder.setPositiveButton(R.string.info_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mAlertDialog.dismiss();
                mListener.selectedRepeatWeekday(mBooleans);
            }
        });

    }

    public void show() {
        mAlertDialog = mBuilder.show();
        mAlertDialog.setCanceledOnTouchOutside(true);

        DisplayMetrics dm = new DisplayMetrics();
        ((FragmentActivity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);

        android.view.WindowManager.LayoutParams params = mAlertDialog.getWindow().getAttributes();
        params.alpha = 1.0f;
        // Assigning replaces every existing window flag with the dim flag alone; dimAmount then
        // sets how dark the screen behind the dialog becomes.
        params.flags =  WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.25f;

        mAlertDialog.getWindow().setAttributes(params);
    }

    @Override
    public void onClick(View view) {
    }

    public void displayContents(){
        mData = getData();

        mAdaptor = new MyAdaptor(mContext);
        lv_1.setAdapter(mAdaptor);

        setListViewHeightBasedOnChildren(lv_1);
    }

    /**
     * Builds one map per label with its text and starting flag. The flag stored here is a
     * snapshot; getView reads checkbox state from mBooleans instead, so it stays current after
     * taps.
     */
    private List<HashMap<String,Object>> getData(){
        List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

        for (int i=0; i<mStrings.length; i++){
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("tv_1", mStrings[i]);
            map.put("cb_1", mBooleans[i]);
            list.add(map);
        }
        return list;
    }

    public void setListViewHeightBasedOnChildren(ListView listView)
    {
        // 获取ListView对应的Adapter
        Adapter listAdapter = listView.getAdapter();

        if (listAdapter != null)
        {
            int totalHeight = 0;
            // Only the first seven rows count toward the height, so longer lists scroll inside the
            // view. Example: ten rows of 48 px with a 1 px divider give 7*48 + 1*6 + 10 = 352 px.
            int directionLimit = 7;
            int adaptorCount = listAdapter.getCount();
            if (adaptorCount >= directionLimit){
                adaptorCount = directionLimit;
            }
            for (int i = 0, len = adaptorCount; i < len; i++)
            {
                // Each row is built fresh and measured with unspecified size (0, 0) to get its
                // natural height.
                View listItem = listAdapter.getView(i, null, listView);
                listItem.measure(0, 0); // 计算子项View 的宽高
                totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
            }

            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight + (listView.getDividerHeight() * (adaptorCount - 1)) + 10;
            listView.setLayoutParams(params);
        }
        else return;
    }

    private class MyAdaptor extends BaseAdapter {
        private LayoutInflater mInflater = null;
        private Context mContext;
        /**
         * -1 means no row is selected; getSelectedItem returns null in that case.
         */
        private int selectedItem = -1;

        private MyAdaptor(Context context){
            this.mInflater = LayoutInflater.from(context);
            mContext = context;
        }

        public void setSelectedItem( int selectedItem ){
            this.selectedItem = selectedItem;
        }

        public Object getSelectedItem(){
            return selectedItem<0 ? null : mData.get(selectedItem);
        }

        public int getSelectedItemId(){
            return selectedItem;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int i) {
            return mData.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            final int r_position;

            r_position = position;

            // The first use of a row view inflates it and caches its child views in a ViewHolder
            // tag. Recycled views reuse the cached holder.
            if(convertView== null){
                holder=new ViewHolder();
                convertView= View.inflate(mContext, R.layout.dialog_repeat_weekday_row, null);
                holder.ll_row=(LinearLayout) convertView.findViewById(R.id.ll_row);
                holder.tv_1=(TextView) convertView.findViewById(R.id.tv_1);
                holder.cb_1=(CheckBox) convertView.findViewById(R.id.cb_1);
                convertView.setTag(holder);
            }else{
                holder=(ViewHolder) convertView.getTag();
            }

            // The listener is attached on every bind, not only on inflation. This way a recycled
            // row writes to the position it now shows, not the one it was first built for.
            holder.ll_row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    holder.cb_1.setChecked(!holder.cb_1.isChecked());
                    mBooleans[r_position] = holder.cb_1.isChecked();
                }
            });

            holder.ll_row.setBackground(mContext.getResources().getDrawable(R.drawable.selector_linearlayout_noround_transparent_gainsboro));

            holder.tv_1.setText((String)mData.get(position).get("tv_1"));
            holder.cb_1.setChecked(mBooleans[position]);

            return convertView;
        }

    }

    /**
     * Holds a row's child views so findViewById runs once per inflated row.
     */
    public final class ViewHolder{
        public LinearLayout ll_row;
        public TextView tv_1;
        public CheckBox cb_1;
    }
}
