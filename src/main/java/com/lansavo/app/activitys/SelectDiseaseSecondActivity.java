/*
 * Shows the secondary symptoms returned for a chosen main symptom, lets the user tick any of them,
 * and opens DiseaseResultActivity with the ticked IDs. onCreate reads the main symptom from the
 * intent and stores its ID under key -1 in the static selectedDis map, then requests the symptom
 * list. The Handler parses the reply and either fills the adapter or, when the list is empty, goes
 * straight to the results. Checkbox clicks add or remove entries in selectedDis keyed by row
 * position, and sortDis joins the stored IDs into the string that is passed on. Any
 * DiseaseMessageEvent posted on EventBus closes the screen.
 */
package com.lansavo.app.activitys;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lansavo.app.R;
import com.lansavo.app.beans.DiseaseResultList;
import com.lansavo.app.beans.DiseaseSecondItem;
import com.lansavo.app.utools.Constant;
import com.lansavo.app.utools.DiseaseMessageEvent;
import com.lansavo.app.utools.HttpConnectionUtil;
import com.lansavo.app.utools.PublicUtils;
import com.lansavo.app.views.HeadBar;
import com.lansavo.app.views.LoadingLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 次要症状选择
 */
@SuppressLint("InflateParams")
public class SelectDiseaseSecondActivity extends AppCompatActivity {

    private static final String TAG = "SelectDiseaseSecondActivity";
    private HeadBar headBar;
    private TextView diseaseTv;
    private ListView listView;
    private Context mContext;
    private ListViewAdapter adapter;
    private String diseaseId = "";
    private String disease = "";
    /**
     * Keys are row positions, plus -1 for the main symptom, and values are symptom IDs. Being
     * static, it is shared by every instance, and initViews replaces it with a fresh map on each
     * onCreate.
     */
    private static HashMap<Integer, String> selectedDis;// 存放选中的次要症状ID
    private ArrayList<DiseaseSecondItem> diseaseList;
    private LoadingLayout loadingLayout;
    /**
     * Set in onCreate before anything else and cleared in onDestroy while it still points at
     * this instance.
     */
    public static SelectDiseaseSecondActivity instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        instance = this;
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_disease_second);
        // Order matters: initViews needs the views found here, initDatas writes into the map
        // initViews creates, and setListener's request reports to an adapter that must already
        // exist.
        findViews();
        initViews();
        initDatas();
        setListener();
        EventBus.getDefault().register(this);
    }

    private void findViews() {
        headBar = (HeadBar) findViewById(R.id.disease_second_heardBar);
        loadingLayout = (LoadingLayout) findViewById(R.id.loadingLayout);
        diseaseTv = (TextView) findViewById(R.id.disease_second_disease_tv);
        listView = (ListView) findViewById(R.id.disease_second_disease_listview);
    }

    private void initViews() {
        mContext = this;
        headBar.setTitleTvString("选择次要症状");
        headBar.setOtherBtnBg(R.color.color_transparent, "提交");
        selectedDis = new HashMap<>();
        diseaseList = new ArrayList<DiseaseSecondItem>();
        adapter = new ListViewAdapter(mContext, diseaseList);
        listView.setAdapter(adapter);
        // The IDs that get submitted come from selectedDis, which the checkbox listeners fill, not
        // from the ListView's own checked-item state.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE); //设置listview为单选
        headBar.setOtherBtnAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mContext, DiseaseResultActivity.class);
                // The ID string is rebuilt on every click, so it reflects the ticks at that
                // moment.
                String sorted = sortDis();
                intent.putExtra("diseases", sorted);
                startActivity(intent);
            }
        });
        loadingLayout.setBtnRetry(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry shows the loading state again and repeats the same request with the same
                // parameters.
                loadingLayout.setLoadStrat();
                getDisData();

            }
        });
    }

    //获取有效的症状ID
    private String sortDis() {

        // Entries are ordered by the text form of their keys, so -1 sorts before any row index
        // ("-" comes before digits). For example, keys -1, 0, 2 and 10 give the order -1, 0, 10, 2
        // and the result "main,id0,id10,id2,".
        StringBuilder idarrsBuider = new StringBuilder();
        List<Map.Entry<Integer, String>> aList = new ArrayList<Map.Entry<Integer, String>>(
                selectedDis.entrySet());
        Collections.sort(aList, new Comparator<Map.Entry<Integer, String>>() {
            @Override
            public int compare(Map.Entry<Integer, String> o1,
                               Map.Entry<Integer, String> o2) {
                return ((o1.getKey()).toString().compareTo(
                        (o2.getKey()).toString()));
            }
        });

        // A comma follows every value, including the last, so with only the main symptom the
        // result is that ID followed by a comma.
        for (int i = 0; i < aList.size(); i++) {
            idarrsBuider.append(aList.get(i).getValue() + ",");
        }
        return idarrsBuider.toString();
    }


    @SuppressLint("HandlerLeak")
    private void initDatas() {
        // The "disease" name is shown only when it is not empty, but "diseaseId" is always stored
        // under -1 so that it leads the submitted string.
        Intent intent = getIntent();
        disease = intent.getStringExtra("disease");
        diseaseId = intent.getStringExtra("diseaseId");
        if (!TextUtils.isEmpty(disease)) {
            diseaseTv.setText(disease);
        }
        selectedDis.put(-1, diseaseId);
    }

    private void setListener() {
        getDisData();
    }

    /**
     * 获取次要症状
     */
    private void getDisData() {
        // The main symptom ID goes in as idarr, and sex, age and job come from the Constant
        // fields. The reply arrives later through handler.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("app_key", "yyk");
        map.put("sex", Constant.sex_select);
        map.put("idarr", diseaseId);
        map.put("age", Constant.age);
        String pro = Constant.pro;
        map.put("jobid", pro);
        final String reqUrl = PublicUtils.getJbkRequestUrl(
                "https://interface.39.net/openapi/getdiagnosisresult?", map);
        HttpConnectionUtil.getHttp().getRequset(reqUrl, handler);
    }

    /**
     * 更新次要症状数据
     *
     * @param diseaseList
     */
    private void updateDiseaseData(ArrayList<DiseaseSecondItem> diseaseList) {
        // With a non-empty list, the adapter resets every row to unticked before redrawing.
        this.diseaseList = diseaseList;
        // With no secondary symptoms to offer, this goes straight to the result screen and closes
        // this one, with the main symptom under "diseases" as on submit.
        if (diseaseList == null || diseaseList.size() == 0) {
            Intent intent = new Intent(mContext, DiseaseResultActivity.class);
            intent.putExtra("diseases", sortDis());
            startActivity(intent);
            finish();
            return;
        }
        adapter.updateData(diseaseList);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            DiseaseResultList data = null;

            switch (msg.what) {
                case 1004:
                    // Loading is stopped before parsing, so the spinner ends even when the body
                    // cannot be parsed.
                    loadingLayout.setLoadStop(true, null, null);
                    String jsonStr = (String) msg.obj;
                    try {
                        // A parse failure is only logged, which leaves data null and leads to the
                        // toast below.
                        data = JSON.parseObject(jsonStr, DiseaseResultList.class);
                    } catch (Exception e) {
                        Log.e("TEST", "json 解析错误");
                    }
                    if (data != null) {
                        // The list is applied only when arg1 is 2 and the status is "Ok". Any
                        // other successful reply leaves the list as it was.
                        if (msg.arg1 == 2
                                && data.getStatus().equals("Ok")) {
                            updateDiseaseData(data.getResults().getsList());
                        }
                    } else {
                        Toast.makeText(mContext, "系统开小差了，请联系客服人员。", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 1002:
                    loadingLayout.setLoadStop(false, null, R.string.un_known);
                    break;
            }
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This balances the registration made at the end of onCreate.
        EventBus.getDefault().unregister(this);
        if (instance == this) {
            instance = null;
        }
    }


    /**
     * Events are delivered on the main thread. Any DiseaseMessageEvent, whatever its message,
     * finishes this screen after logging the text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DiseaseMessageEvent messageEvent) {
        Log.d("Debug", messageEvent.getMessage());
        finish();
    }

    /**
     * ListView 适配器
     */
    public class ListViewAdapter extends BaseAdapter {
        private ArrayList<DiseaseSecondItem> list;
        /**
         * Maps each position to its tick flag. getView unboxes these values, so every position
         * needs an entry before a row is drawn, and updateData provides them through initDate.
         */
        private HashMap<Integer, Boolean> isSelected;

        public ListViewAdapter(Context context, ArrayList<DiseaseSecondItem> list) {
            this.list = list;
            isSelected = new HashMap<Integer, Boolean>();
        }

        /**
         * Marks each position of the current list as unticked.
         */
        private void initDate() {
            for (int i = 0; i < list.size(); i++) {
                getIsSelected().put(i, false);
            }
        }

        public void updateData(ArrayList<DiseaseSecondItem> list) {
            this.list = list;
            initDate();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            LayoutInflater inflater = LayoutInflater.from(mContext);
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.disease_second_listview_item, null);
                holder = new ViewHolder();
                holder.cb = (CheckBox) convertView.findViewById(R.id.checkBox1);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_device_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tvName.setText(list.get(position).getName());
            // A new listener is attached on every bind so that it captures this row's current
            // position rather than the one the recycled view last showed.
            holder.cb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unticking removes this position's entry from selectedDis. Ticking stores the
                    // item's ID under the position, so ticking row 2 puts (2, ID of item 2).
                    if (isSelected.get(position)) {
                        isSelected.put(position, false);
                        setIsSelected(isSelected);
                        selectedDis.remove(position); // 移除出相应的ID
                    } else {
                        selectedDis.put(position, list.get(position).getId()); // value为次要症状ID
                        isSelected.put(position, true);
                        setIsSelected(isSelected);
                    }
                }
            });
            // setChecked does not fire the click listener, so a recycled row shows the state for
            // its new position without changing the selection.
            holder.cb.setChecked(getIsSelected().get(position));
            return convertView;
        }

        public HashMap<Integer, Boolean> getIsSelected() {
            return isSelected;
        }

        /**
         * The click handler passes the same map back in, so the field stays unchanged.
         */
        public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
            this.isSelected = isSelected;
        }

        class ViewHolder {
            CheckBox cb;
            TextView tvName;
        }
    }


    /**
     * Sorts entries by value in descending order: values 3 and 5 give 5 - 3 > 0, which places 5
     * first.
     */
    private static class ValueComparator implements Comparator<Map.Entry<String, Integer>> {
        @Override
        public int compare(Map.Entry<String, Integer> m, Map.Entry<String, Integer> n) {
            return n.getValue() - m.getValue();
        }
    }


}
