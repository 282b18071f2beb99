/*
 * Shows self-check results. On creation it reads a separator-terminated id list from the intent
 * and requests a diagnosis result with it plus the sex, age and job values held in Constant. The
 * handler parses the reply into DiseaseResultList and, when the status is "Ok", passes the
 * returned possible diseases to DisListViewAdapter, while ListViewAdapter gets three fixed service
 * entries. Tapping a disease opens DiseaseDetailActivity; tapping a service entry posts its name
 * on the EventBus and closes this screen.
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lansavo.app.R;
import com.lansavo.app.beans.DiseasePossible;
import com.lansavo.app.beans.DiseaseResultList;
import com.lansavo.app.utools.Constant;
import com.lansavo.app.utools.DiseaseMessageEvent;
import com.lansavo.app.utools.HttpConnectionUtil;
import com.lansavo.app.utools.PublicUtils;
import com.lansavo.app.views.HeadBar;
import com.lansavo.app.views.LoadingLayout;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * 问病
 * 自查疾病结果页
 */
public class DiseaseResultActivity extends AppCompatActivity {

    private static final String TAG ="DiseaseResultActivity" ;
    private Context mContext;
    private HeadBar headBar;
    private ListView labListView;
    private ListView disListView;

    private LoadingLayout  loadingLayout;
    private ListViewAdapter labAdapter;
    private DisListViewAdapter disAdapter;

    private ArrayList<DiseasePossible> disList;
    private ArrayList<String> relatedDept;

    private String diseases;
    /**
     * Set in onCreate and cleared in onDestroy only if it still refers to this activity, so an
     * older instance's teardown does not wipe a newer one.
     */
    public static DiseaseResultActivity instance;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        instance=this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disease_result);
        findViews();
        initDatas();
        setListener();
    }

    @Override
    protected void onDestroy() {
        if (instance == this)
            instance = null;
        super.onDestroy();
    }


    private void findViews() {
        loadingLayout = (LoadingLayout)findViewById(R.id.loadingLayout);
        headBar = (HeadBar) findViewById(R.id.disease_result_heardBar);
        labListView = (ListView) findViewById(R.id.disease_result_lab_listview);
        disListView = (ListView) findViewById(R.id.disease_result_disease_listview);
    }

    private void initDatas() {
        mContext = this;
        disList = new ArrayList<>();
        relatedDept = new ArrayList<>();
        // Expected to end with one separator character, which getDisResult strips; null or empty
        // means idarr is not sent.
        diseases=getIntent().getStringExtra("diseases");




        headBar.setTitleTvString("自查结果");

        //初始化 相关科室adapter
        labAdapter = new ListViewAdapter(mContext, relatedDept);
        labListView.setAdapter(labAdapter);

        //初始化 可能疾病adapter
        disAdapter = new DisListViewAdapter(mContext, disList);
        disListView.setAdapter(disAdapter);


        // The redo button finishes any of the three earlier self-check screens that are still
        // alive, starts a fresh DiseaseCheckActivity and closes this page, so the user restarts
        // from the first step.
        headBar.setOtherBtnBg(R.color.color_transparent, "重查");
        headBar.setOtherBtnAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(DiseaseCheckActivity.instance!=null)
                    DiseaseCheckActivity.instance.finish();
                if(DiseaseSelectPartActivity.instance!=null)
                    DiseaseSelectPartActivity.instance.finish();
                if(SelectDiseaseSecondActivity.instance!=null)
                    SelectDiseaseSecondActivity.instance.finish();
                Intent intent=new Intent(mContext,DiseaseCheckActivity.class);
                startActivity(intent);
                finish();
            }
        });

        // Retry restarts the loader and sends the request again, rereading the Constant values at
        // that moment.
        loadingLayout.setBtnRetry(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingLayout.setLoadStrat();
                getDisResult();
            }
        });


    }

    private void setListener() {


        getDisResult();

    }


    //get疾病list信息
    private void getDisResult() {
        HashMap<String, String> map = new HashMap<>();

        map.put("app_key", "yyk");
        map.put("sex", Constant.sex_select);
        if(!TextUtils.isEmpty(diseases))
            map.put("idarr", diseases.substring(0, diseases.length() - 1));   //去掉末尾的分隔符
        map.put("age", Constant.age);
        map.put("jobid", Constant.pro);
        // Builds the final request string from the base address and map; the reply is delivered to
        // handler.
        String sign = PublicUtils.getJbkRequestUrl("https://interface.health-api.example/openapi/getdiagnosisresult?", map);

        HttpConnectionUtil.getHttp().getRequset(sign, handler);
    }

    /**
     * Both adapters take the new list references and redraw; the department list is always these
     * three service names, while the disease list comes from the last "Ok" reply.
     */
    private void updateDiseaseData() {
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add("健康咨询");
        arrayList.add("绿色通道");
        arrayList.add("健康小屋");

        labAdapter.updateData(arrayList);
        disAdapter.updateData(disList);

    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String json;
            DiseaseResultList list;
            switch (msg.what) {
                case 1004:
                    // The loader stops before parsing, so it is cleared even when parsing fails; a
                    // failed parse leaves list null, and only a toast is shown.
                    loadingLayout.setLoadStop(true, null, null);
                    json = (String) msg.obj;
                    list = null;
                    try {
                        list = JSON.parseObject(json, DiseaseResultList.class);
                    } catch (Exception e) {
                        Log.e("TEST", "json 解析错误");
                    }
                    if (list == null) {
                        Toast.makeText(mContext, "系统开小差了，请联系客服人员。", Toast.LENGTH_SHORT).show();
                    } else {
                        switch (msg.arg1) {
                            case 2:
                                // Only a status of exactly "Ok" updates the lists; any other
                                // status leaves them as they were, with no message.
                                if (list.getStatus().equals("Ok")) {
                                    relatedDept = list.getResults().getRelatedDept();
                                    disList = list.getResults().getdList();
                                    Log.e(TAG,"relatedDept："+relatedDept.toString());
                                    Log.e(TAG,"disList："+disList.toString());
                                    updateDiseaseData();
                                }
                                break;
                        }
                    }
                    break;
                case 1002:
                    // Unlike the detail page, this stops the loader with a fixed string resource
                    // instead of the text in obj.
                    loadingLayout.setLoadStop(false, null, R.string.un_known);
                    break;
            }
        }
    };


    // 可能疾病list adapter
    public class DisListViewAdapter extends BaseAdapter {
        private ArrayList<DiseasePossible> disList;

        public void updateData(ArrayList<DiseasePossible> diList) {
            disList = diList;
            notifyDataSetChanged();
        }

        public DisListViewAdapter(Context context, ArrayList<DiseasePossible> list) {
            disList = list;
        }

        @Override
        public int getCount() {
            return disList.size();
        }

        @Override
        public Object getItem(int position) {
            return disList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class ViewHolder {
            TextView tvName;
            ProgressBar bar;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            LayoutInflater inflater = LayoutInflater.from(mContext);
            if (convertView == null) {
                // Inflates a row only when no recycled view is given; a recycled row takes its
                // ViewHolder back from the tag, avoiding repeated findViewById calls.
                convertView = inflater.inflate(R.layout.disease_second_dis_listview_item, null);
                holder = new ViewHolder();
                holder.tvName = (TextView) convertView.findViewById(R.id.item_dis);
                holder.bar = (ProgressBar) convertView.findViewById(R.id.item_progressbar);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tvName.setText(disList.get(position).getName());
            holder.bar.setMax(100);
            // The score is scaled onto a 0–100 bar: 0.37 gives 37, and the cast truncates, so
            // 0.999 gives 99.
            holder.bar.setProgress((int) (disList.get(position).getScore() * 100.0));

            // A fresh listener is set on every bind so that it captures the current position, and
            // a recycled row never keeps its old one.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, DiseaseDetailActivity.class);
                    // The IS_DIEASE_ID extra is not set, so the detail page sends this id under
                    // jbkDiseaseId.
                    intent.putExtra("jbkDiseaseId",disList.get(position).getId()); //疾病id
                    intent.putExtra("type",0);
                    intent.putExtra("diseaseName",disList.get(position).getName());
                    startActivityForResult(intent, 0);

                }
            });

            return convertView;
        }
    }


    // 相关科室 adapter
    public class ListViewAdapter extends BaseAdapter {

        private String[] beans;
        private ArrayList<String> relatedDept;

        public ListViewAdapter(Context context, ArrayList<String> list) {
            relatedDept = list;
        }

        @Override
        public int getCount() {
            return relatedDept.size();
        }

        @Override
        public Object getItem(int position) {
            return relatedDept.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void updateData(ArrayList<String> list) {
            relatedDept = list;
            notifyDataSetChanged();
        }

        class ViewHolder {
            TextView tvName;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            LayoutInflater inflater = LayoutInflater.from(mContext);
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.disease_second_lab_listview_text_item, null);
                holder = new ViewHolder();
                holder.tvName = (TextView) convertView.findViewById(R.id.item_lab_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Reads the name back from the tapped row's text view, posts it as a
            // DiseaseMessageEvent on the default EventBus for any subscriber, and closes this
            // screen.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewHolder holder = new ViewHolder();
                    holder.tvName = (TextView) v.findViewById(R.id.item_lab_name);
                    String s=(String)holder.tvName.getText();
                    EventBus.getDefault().post(new DiseaseMessageEvent(s));
                    finish();
                }
            });

            holder.tvName.setText(relatedDept.get(position));
            // The caption under the name depends on which of the two compared service names the
            // row shows, and any other name gets the third caption.
            TextView x=(TextView)convertView.findViewById(R.id.item_lab); //描述
            if(holder.tvName.getText()=="健康咨询")
                x.setText("查看推荐的医生");
            else if(holder.tvName.getText()=="绿色通道")
                x.setText("就医协助服务");
            else
                x.setText("小屋健康助理");
            return convertView;
        }
    }


}
