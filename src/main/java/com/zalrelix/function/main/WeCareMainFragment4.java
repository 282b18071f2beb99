/*
 * Shows a community screen with three tappable panels on top and a scrolling area below, all
 * colored from the user's current theme. Views are looked up in setContents and wired in
 * setListeners, both overrides from the base fragment. The first two panels open the
 * knowledge-base and Q&A activities. refreshDisplay re-applies the theme's drawables and colors
 * every time the fragment resumes, and the other lifecycle callbacks only log under one tag.
 */
package com.zalrelix.function.main;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelix.R;
import com.zalrelix.common.baseclass.WeCareMainBaseFragment;
import com.zalrelix.function.community.MyQAKnowledgeBaseActivity;
import com.zalrelix.function.community.MyQAQAActivity;

public class WeCareMainFragment4 extends WeCareMainBaseFragment {
    private static String TAG_WeCareCommunityFragment = "WeCareMainFragment4";

    private static String EXTRA_TITLE = "title";
    /**
     * Named after the layout ids they are looked up by in setContents, and null until that method
     * has run.
     */
    private LinearLayout ll_1, ll_11, ll_12, ll_13;
    private TextView tv_111, tv_121, tv_131;
    private ScrollView sv_2;
    private LinearLayout ll_21, ll_211, ll_212;
    private TextView tv_2111, tv_2112, tv_2121, tv_2122;


    /**
     * Stores the title in the arguments bundle under "title" rather than passing it to a
     * constructor, because the framework keeps the arguments when it recreates the fragment.
     */
    public static final WeCareMainFragment4 newInstance(String title) {
        WeCareMainFragment4 f = new WeCareMainFragment4();
        Bundle bdl = new Bundle(2);
        bdl.putString(EXTRA_TITLE, title);
        f.setArguments(bdl);
        return f;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Log.d(TAG_WeCareCommunityFragment, "---onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so nothing is attached here; the fragment host adds the
        // returned view to the container itself.
        View view = inflater.inflate(R.layout.wecare_4_frame, null);
        Log.d(TAG_WeCareCommunityFragment, "---onCreateView");
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG_WeCareCommunityFragment, "---onActivityCreated");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG_WeCareCommunityFragment, "---onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG_WeCareCommunityFragment, "---onResume");

        // Runs on every resume, not only the first, so a theme changed while another screen was in
        // front is shown when the user comes back. It reads the view fields, so setContents must
        // already have filled them.
        refreshDisplay();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG_WeCareCommunityFragment, "---onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG_WeCareCommunityFragment, "---onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG_WeCareCommunityFragment, "---onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG_WeCareCommunityFragment, "---onDestroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG_WeCareCommunityFragment, "---onDetach");
    }

    @Override
    public void setContents() {
        super.setContents();

        // getView() returns the view built in onCreateView, so this must run after that. Each
        // lookup depends on the id existing in wecare_4_frame, and a missing id leaves its field
        // null for refreshDisplay.
        ll_1 = (LinearLayout) getView().findViewById(R.id.ll_1);

        ll_11 = (LinearLayout) getView().findViewById(R.id.ll_11);
        ll_12 = (LinearLayout) getView().findViewById(R.id.ll_12);
        ll_13 = (LinearLayout) getView().findViewById(R.id.ll_13);

        tv_111 = (TextView) getView().findViewById(R.id.tv_111);
        tv_121 = (TextView) getView().findViewById(R.id.tv_121);
        tv_131 = (TextView) getView().findViewById(R.id.tv_131);

        sv_2 = (ScrollView) getView().findViewById(R.id.sv_2);
        // Only the scroll bar is hidden; the content still scrolls.
        sv_2.setVerticalScrollBarEnabled(false);

        ll_21 = (LinearLayout) getView().findViewById(R.id.ll_21);

        ll_211 = (LinearLayout) getView().findViewById(R.id.ll_211);
        ll_212 = (LinearLayout) getView().findViewById(R.id.ll_212);
        tv_2111 = (TextView) getView().findViewById(R.id.tv_2111);
        tv_2112 = (TextView) getView().findViewById(R.id.tv_2112);
        tv_2121 = (TextView) getView().findViewById(R.id.tv_2121);
        tv_2122 = (TextView) getView().findViewById(R.id.tv_2122);

    }

    @Override
    public void setListeners() {
        super.setListeners();

        // Both activities start with no extras and through startActivity rather than a request
        // code, so neither sends anything back to onActivityResult.
        ll_11.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), MyQAKnowledgeBaseActivity.class);
                startActivity(intent);
            }
        });
        ll_12.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), MyQAQAActivity.class);
                startActivity(intent);
            }
        });
        ll_13.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(mContext, "TBD", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Only logs the request code; no request code is acted on here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG_WeCareCommunityFragment, "---onActivityResult, requestCode=" + requestCode);

    }


    public void refreshDisplay() {
        // The three top panels share the theme's selector-border drawable and data-area text
        // color, while the lower area uses the theme's general background and text color. Each
        // value is a resource id taken from mLocalUserDataService's theme and resolved here on
        // every refresh.
        ll_11.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mDataAreaSelectorBorder));
        ll_12.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mDataAreaSelectorBorder));
        ll_13.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mDataAreaSelectorBorder));
        tv_111.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mDataAreaTextColorNormal));
        tv_121.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mDataAreaTextColorNormal));
        tv_131.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mDataAreaTextColorNormal));

        sv_2.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mBackground));
        ll_21.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mBackground));
        // Set again on each refresh along with the background, so the children of ll_21 stay
        // vertically centered.
        ll_21.setGravity(Gravity.CENTER_VERTICAL);
        tv_2111.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
        tv_2112.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
        tv_2121.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
        tv_2122.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
    }

}
