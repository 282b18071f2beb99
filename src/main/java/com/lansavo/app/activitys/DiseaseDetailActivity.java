/*
 * Shows one disease's detail page. On creation it reads a disease id, an optional name and an
 * id-kind flag from the launching intent, builds a signed request from them and sends it through
 * the shared HTTP helper with this activity's handler as receiver. The handler parses the reply
 * into DiseaseMainList and passes its response to updateViewsNew, which fills each section and
 * hides any whose text is empty. The symptom and diagnosis sections each hold the same text in a
 * short and a long view, and onClick swaps which one is visible while keeping a per-section flag
 * in step with the button label.
 */
package com.lansavo.app.activitys;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lansavo.app.R;
import com.lansavo.app.beans.DiseaseMain;
import com.lansavo.app.beans.DiseaseMainList;
import com.lansavo.app.utools.HttpConnectionUtil;
import com.lansavo.app.utools.PublicUtils;
import com.lansavo.app.views.HeadBar;
import com.lansavo.app.views.LoadingLayout;

import java.util.HashMap;

/**
 * 疾病详情
 */
public class DiseaseDetailActivity extends AppCompatActivity implements View.OnClickListener {

    private Context mContext;

    private HeadBar headBar;


    /**
     * Covers the page while the request runs; the handler stops it with true on a 1004 message and
     * with false plus the message text on 1002.
     */
    private LoadingLayout  loadingLayout;

    private TextView nameTv;
    private TextView titleTv;
    private TextView contentTv;

    private LinearLayout introLayout;
    private TextView introTv;

    private LinearLayout zhengZhuangLayout;
    private TextView zhengZhuangShoutTv;
    private TextView zhengZhuangLongTv;
    private TextView zhengZhuangBtn;

    private LinearLayout zhenDuanLayout;
    private TextView zhenDuanShoutTv;
    private TextView zhenDuanLongTv;
    private TextView zhenDuanBtn;


    private LinearLayout aliasLayout;
    private TextView aliasTv;

    private LinearLayout mutipleCrowdLayout;
    private TextView mutipleCrowdTv;

    private LinearLayout ismedicareLayout;
    private TextView ismedicareTv;

    private LinearLayout generallyCostLayout;
    private TextView generallyCostTv;

    private LinearLayout curerateLayout;
    private TextView curerateTv;





    /**
     * Read from the intent extra "jbkDiseaseId" in both cases, but sent as diseaseId or
     * jbkDiseaseId depending on isDieaseId.
     */
    private String jbkDiseaseId;
    private String mDiseaseName;

    private int type = 0;
    /**
     * True while the short symptom view is visible; onClick flips it together with the button
     * label and both views' visibility, so all three must change together.
     */
    private Boolean zhengZhuangIsShout = true;
    private Boolean zhenDuanIsShout = true;
    /**
     * Chooses the request parameter name for the id; it defaults to false, so a launcher that
     * omits the extra gets the jbkDiseaseId parameter.
     */
    private Boolean isDieaseId=false;

    /**
     * Intent extra key read in initDatas; a launcher sets it to true to have the id sent as
     * diseaseId.
     */
    public static String  IS_DIEASE_ID="is_diease_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disease_detail);
        // Order matters: findViews fills the view fields the next two calls use, and initDatas
        // must read the extras before setListener sends the request built from them.
        findViews();
        initDatas();
        setListener();
    }


    private void findViews() {
        headBar = (HeadBar) findViewById(R.id.headBar);
        loadingLayout = (LoadingLayout)findViewById(R.id.loadingLayout);
        nameTv = (TextView) findViewById(R.id.disease_detail_name_tv);
        titleTv = (TextView) findViewById(R.id.disease_detail_title_tv);
        contentTv = (TextView) findViewById(R.id.disease_detail_content_tv);

        introLayout = (LinearLayout) findViewById(R.id.layout_intro);
        introTv = (TextView) findViewById(R.id.tv_intro);

        zhengZhuangLayout = (LinearLayout) findViewById(R.id.layout_zhengzhuang);
        zhengZhuangShoutTv = (TextView) findViewById(R.id.tv_zhengzhuang_shout);
        zhengZhuangLongTv = (TextView) findViewById(R.id.tv_zhengzhuang_long);
        zhengZhuangBtn = (TextView) findViewById(R.id.tv_zhengzhuang_change);

        zhenDuanLayout = (LinearLayout) findViewById(R.id.layout_zhenduan);
        zhenDuanShoutTv = (TextView) findViewById(R.id.tv_zhenduan_shout);
        zhenDuanLongTv = (TextView) findViewById(R.id.tv_zhenduan_long);
        zhenDuanBtn = (TextView) findViewById(R.id.tv_zhenduan_change);



        //别名
        aliasLayout=(LinearLayout)findViewById(R.id.disease_main_alias_layout);
        aliasTv=(TextView)findViewById(R.id.disease_main_alias_tv);

        //多发人群
        mutipleCrowdLayout=(LinearLayout)findViewById(R.id.disease_main_mutiple_crowd_layout);
        mutipleCrowdTv=(TextView)findViewById(R.id.disease_main_mutiple_crowd_tv);

        //是否医保
        ismedicareLayout=(LinearLayout)findViewById(R.id.disease_main_ismedicare__layout);
        ismedicareTv=(TextView)findViewById(R.id.disease_main_ismedicare__tv);

        //治疗费用
        generallyCostLayout=(LinearLayout)findViewById(R.id.disease_main_generally_cost_layout);
        generallyCostTv=(TextView)findViewById(R.id.disease_main_generally_cost_tv);

        //治愈率
        curerateLayout=(LinearLayout)findViewById(R.id.disease_main_curerate_layout);
        curerateTv=(TextView)findViewById(R.id.disease_main_curerate_tv);

    }

    private void initDatas() {
        mContext = this;
        // Either extra may be null if the launcher omits it; a null id still goes into the
        // parameter map, while a null or empty name is left out.
        jbkDiseaseId = getIntent().getStringExtra("jbkDiseaseId");
        mDiseaseName = getIntent().getStringExtra("diseaseName");
        isDieaseId=getIntent().getBooleanExtra(IS_DIEASE_ID,false);
        type = getIntent().getIntExtra("type",0);


        // Generic title until the reply arrives; updateViewsNew replaces it when the disease name
        // is not empty.
        headBar.setTitleTvString("疾病详情");
        headBar.setBackBtnAction(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void setListener() {
        //get疾病详情
        setDiseaseDetailListenerNew();
        // Both toggle buttons share this activity's onClick, which tells them apart by reference.
        zhengZhuangBtn.setOnClickListener(this);
        zhenDuanBtn.setOnClickListener(this);

    }



    /**
     * Does nothing on a null response. Each of the five detail fields shows its row only when its
     * text is non-empty (TextUtils.isEmpty is true for null and ""); otherwise the whole row is
     * GONE. Intro, symptom and diagnosis come from the response itself, so they are still filled
     * when getDiseaseDetail() is null.
     */
    private void updateViewsNew(DiseaseMainList.ResponseBean diseaseMainList) {
        if(diseaseMainList!=null)
        {
            if(diseaseMainList.getDiseaseDetail()!=null)
            {
                DiseaseMain disease=diseaseMainList.getDiseaseDetail();
                if(disease!=null)
                {
                    // A name of "Flu" gives the title "Flu" plus the detail suffix; an empty name
                    // keeps the generic title.
                    if(!TextUtils.isEmpty(disease.getName()))
                        headBar.setTitleTvString(disease.getName()+"详情");
                    if (TextUtils.isEmpty(disease.getAlias_cn())) {
                        aliasLayout.setVisibility(View.GONE);
                    } else {
                        aliasLayout.setVisibility(View.VISIBLE);
                        aliasTv.setText(disease.getAlias_cn());
                    }
                    if (TextUtils.isEmpty(disease.getMutiple_crowd())) {
                        mutipleCrowdLayout.setVisibility(View.GONE);
                    } else {
                        mutipleCrowdLayout.setVisibility(View.VISIBLE);
                        mutipleCrowdTv.setText(disease.getMutiple_crowd());
                    }
                    if (TextUtils.isEmpty(disease.getIs_medicare())) {
                        ismedicareLayout.setVisibility(View.GONE);
                    } else {
                        ismedicareLayout.setVisibility(View.VISIBLE);
                        ismedicareTv.setText(disease.getIs_medicare());
                    }
                    if (TextUtils.isEmpty(disease.getGenerally_cost())) {
                        generallyCostLayout.setVisibility(View.GONE);
                    } else {
                        generallyCostLayout.setVisibility(View.VISIBLE);
                        generallyCostTv.setText(disease.getGenerally_cost());
                    }
                    if (TextUtils.isEmpty(disease.getCurerate())) {
                        curerateLayout.setVisibility(View.GONE);
                    } else {
                        curerateLayout.setVisibility(View.VISIBLE);
                        curerateTv.setText(disease.getCurerate());
                    }
                }
            }
            if (TextUtils.isEmpty(diseaseMainList.getDiseaseIntro())) {
                introLayout.setVisibility(View.GONE);
            } else {
                introLayout.setVisibility(View.VISIBLE);
                introTv.setText(diseaseMainList.getDiseaseIntro());
            }
            if (TextUtils.isEmpty(diseaseMainList.getDiseaseSymptom())) {
                zhengZhuangLayout.setVisibility(View.GONE);
            } else {
                zhengZhuangLayout.setVisibility(View.VISIBLE);
                // Both views get the full text and only their visibility differs; that visibility
                // is not reset here, so the current expand state survives a refresh. Diagnosis
                // below follows the same pattern.
                zhengZhuangShoutTv.setText(diseaseMainList.getDiseaseSymptom());
                zhengZhuangLongTv.setText( diseaseMainList.getDiseaseSymptom());
            }

            if (TextUtils.isEmpty(diseaseMainList.getDiseaseDiagnosis())) {
                zhenDuanLayout.setVisibility(View.GONE);
            } else {
                zhenDuanLayout.setVisibility(View.VISIBLE);
                zhenDuanShoutTv.setText(diseaseMainList.getDiseaseDiagnosis());

                zhenDuanLongTv.setText( diseaseMainList.getDiseaseDiagnosis());
            }
        }

    }


    /**
     * 请求疾病详情
     * 参数：
     * diseaseId 或 jbkDiseaseId:疾病id
     * diseaseName:疾病名称(可选)
     */
    private void setDiseaseDetailListenerNew()
    {
        // The id goes under one of two names chosen by isDieaseId, and diseaseName is added only
        // when it has at least one character.
        HashMap<String, String> map = new HashMap<>();
        if(isDieaseId)
            map.put("diseaseId", jbkDiseaseId);
        else
            map.put("jbkDiseaseId", jbkDiseaseId);
        if(mDiseaseName!=null&&mDiseaseName.length()>0)
            map.put("diseaseName", mDiseaseName);
        // Turns the base address and map into the final request string; the reply is delivered to
        // handler as a Message.
        String sign = PublicUtils.getJbkRequestUrlOther("https://interface.health-api.example/apiyyk/v1/app/disease/detail.jsonp?", map);
        HttpConnectionUtil.getHttp().getRequset(sign, handler);
    }


    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String json;
            switch (msg.what) {
                case 1004:
                    // Any 1004 message stops the loader before parsing; only arg1 2 is parsed, and
                    // other arg1 values leave the page unchanged.
                    loadingLayout.setLoadStop(true, null, null);
                    json = (String) msg.obj;

                    switch (msg.arg1) {
                        case 2:
                            DiseaseMainList diseaseNew= JSON.parseObject(json, DiseaseMainList.class);
                            updateViewsNew(diseaseNew.getResponse());
                            break;
                    }
                    break;
                case 1002:

                    loadingLayout.setLoadStop(false, null, (String) msg.obj);
                    break;
            }
        }
    };

    @Override
    public void onClick(View view) {
        // When the short view is showing, a tap hides it, shows the long view and relabels the
        // button "收起"; the next tap restores the short view and "展开". For example, a symptom flag
        // of true becomes false, the short view goes GONE and the long view VISIBLE.
        if (view == zhengZhuangBtn) {
            if (zhengZhuangIsShout) {
                zhengZhuangIsShout = false;
                zhengZhuangBtn.setText("收起");
                zhengZhuangShoutTv.setVisibility(View.GONE);
                zhengZhuangLongTv.setVisibility(View.VISIBLE);
            } else {
                zhengZhuangIsShout = true;
                zhengZhuangBtn.setText("展开");
                zhengZhuangShoutTv.setVisibility(View.VISIBLE);
                zhengZhuangLongTv.setVisibility(View.GONE);
            }
        } else if (view == zhenDuanBtn) {
            if (zhenDuanIsShout) {
                zhenDuanIsShout = false;
                zhenDuanBtn.setText("收起");
                zhenDuanShoutTv.setVisibility(View.GONE);
                zhenDuanLongTv.setVisibility(View.VISIBLE);
            } else {
                zhenDuanIsShout = true;
                zhenDuanBtn.setText("展开");
                zhenDuanShoutTv.setVisibility(View.VISIBLE);
                zhenDuanLongTv.setVisibility(View.GONE);
            }
        }
    }
}
