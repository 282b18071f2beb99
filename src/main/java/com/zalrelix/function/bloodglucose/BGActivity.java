/*
 * Runs a four-tab blood glucose screen: a ViewPager holds record, chart, table and statistics
 * fragments, and a row of four tab views marks the selected one. The index iCurrentFragment is
 * shared by the tab clicks, the page-change listener and refreshDisplay, and each of them updates
 * it, restyles the tabs and moves the pager. The index comes from a saved key in onCreate, intent
 * extras override it, and onPause writes it back. onStart restyles the tabs and builds a new
 * adapter at that index. A child's result code is kept and handed back to the caller when this
 * screen closes.
 */
package com.zalrelix.function.bloodglucose;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrelix.R;
import com.zalrelix.common.baseclass.WeCareBaseActivity;

public class BGActivity extends WeCareBaseActivity {

    private static String TAG_BGActivity = "BGActivity";

    /**
     * These indices are both the pager positions and the tab identities, so they must stay 0 to
     * FRAGMENT_NUMBER - 1 and match the order used in getItem.
     */
    public static final int INDEX_RECORD = 0;
    public static final int INDEX_CHART = 1;
    public static final int INDEX_TABLE = 2;
    public static final int INDEX_STATISTICS = 3;
    public static final int FRAGMENT_NUMBER = 4;

    /**
     * Holds the result code of the most recent child activity result and is passed to setResult on
     * back. It stays 0 (Activity.RESULT_CANCELED) if no child has returned.
     */
    private int mResultCode = 0;

    private int iCurrentFragment;
    /**
     * When 1, a child returning for request 1002 also makes this screen finish. It comes from the
     * launch extras and is otherwise 0.
     */
    protected int mFlagOnBackPressed;
    
    // Components
    private LinearLayout ll_record;
    private LinearLayout ll_chart;
    private LinearLayout ll_table;
    private LinearLayout ll_statistics;
    private TextView tv_record;
    private TextView tv_chart;
    private TextView tv_table;
    private TextView tv_statistics;

    private ViewPager mViewPager;
    private MyAdapter mMyAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.bg_main_frame);

        Log.d(TAG_BGActivity, "----onCreate");

        //========================================================
        // Get saved information from previous exit, such as iCurrentFragment
        //========================================================
        String strMemo = mLocalUserDataService.readStringKeyFromSavedContext("BGActivity_iCurrentFragment");
        // An empty saved value means no index was stored yet, so the record tab is used. onPause
        // stores String.valueOf of an int, so a stored value parses back to the same index.
        if(strMemo.isEmpty()){
            iCurrentFragment = INDEX_RECORD;
        } else {
            iCurrentFragment = Integer.valueOf(strMemo);
        }

        mFlagOnBackPressed = 0;
        
        //==========================================================
        //Get the Intent and intent data and set to Activity Flag
        //==========================================================
        Intent intent = getIntent();
        // Extras take precedence over the saved index. If extras exist but lack
        // "iCurrentFragment", getInt returns INDEX_RECORD. For example, launching with only
        // mFlagOnBackPressed=1 opens the record tab even if 2 was saved.
        Bundle bd = intent.getExtras();
        if (bd != null) {
            iCurrentFragment = bd.getInt("iCurrentFragment", INDEX_RECORD);
            mFlagOnBackPressed = bd.getInt("mFlagOnBackPressed", 0);
        }

    }

    @Override
    protected void onStart() {

        super.onStart();

        Log.d(TAG_BGActivity, "----onStart");

        // refreshDisplay runs before initPager so the tab styling matches iCurrentFragment before
        // the pager is positioned. Both dereference the views found in setContents, so those must
        // already be set.
        setTitle(R.string.info_txt_bg, true, false);
        refreshDisplay();
        initPager();

    }

    @Override
    public void onResume() {

        super.onResume();
        Log.d(TAG_BGActivity, "----onResume");

    }

    @Override
    public void onPause() {

        super.onPause();

        //========================================================
        // Remember the information when exit, such as iCurrentFragment
        //========================================================
        mLocalUserDataService.updateStringKeyToSavedContext("BGActivity_iCurrentFragment",
                String.valueOf(iCurrentFragment));

        Log.d(TAG_BGActivity, "----onPause");

    }

    @Override
    public void onBackPressed(){
        // Return to the up caller
        Intent lIntent = getIntent();
        // Hands the launching intent back with the last child result code, which forwards a
        // child's result one level up.
        setResult(mResultCode, lIntent);
        finish();
    }

    //==============================================================
    // onActivityResult
    // This call back function is used to receive the result from the 2nd level Activity
    //==============================================================
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){

        super.onActivityResult(requestCode, resultCode, data);
        mResultCode = resultCode;

        Log.d(TAG_BGActivity, "----onActivityResult");

        //==============================================================
        // Handle the result returned from the 2nd level Activity
        //==============================================================
        switch(requestCode % 65536){

            case 1002:
                // Leave this screen too when it was opened to go back after the child finishes
                switch(mFlagOnBackPressed){
                    case 1:
                        // mResultCode was just set to this child's resultCode, so the back
                        // handling returns that code to this screen's caller.
                        onBackPressed();
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    @Override
    public void setContents() {

        super.setContents();

        // setListeners and refreshDisplay use every view looked up here, so this lookup has to
        // happen before either of them.
        ll_record = (LinearLayout)findViewById(R.id.ll_record);
        ll_chart = (LinearLayout)findViewById(R.id.ll_chart);
        ll_table = (LinearLayout)findViewById(R.id.ll_table);
        ll_statistics = (LinearLayout)findViewById(R.id.ll_statistics);
        tv_record = (TextView)findViewById(R.id.tv_record);
        tv_chart = (TextView)findViewById(R.id.tv_chart);
        tv_table = (TextView)findViewById(R.id.tv_table);
        tv_statistics = (TextView)findViewById(R.id.tv_statistics);
        mViewPager = (ViewPager)findViewById(R.id.pager);
    }

    @Override
    public void setListeners() {

        super.setListeners();

        // Each tab listener acts only when a different tab is chosen. It updates the index,
        // restyles the tabs, then moves the pager. The onPageSelected that setCurrentItem triggers
        // then finds the index already equal and does nothing, so the tabs are not restyled twice.
        ll_record.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if(iCurrentFragment != INDEX_RECORD){
                    iCurrentFragment = INDEX_RECORD;
                    refreshDisplay();
                    mViewPager.setCurrentItem(iCurrentFragment);
                }
            }
        });

        ll_chart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if(iCurrentFragment != INDEX_CHART){
                    iCurrentFragment = INDEX_CHART;
                    refreshDisplay();
                    mViewPager.setCurrentItem(iCurrentFragment);
                }
            }
        });

        ll_table.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if(iCurrentFragment != INDEX_TABLE){
                    iCurrentFragment = INDEX_TABLE;
                    refreshDisplay();
                    mViewPager.setCurrentItem(iCurrentFragment);
                }
            }
        });

        ll_statistics.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if(iCurrentFragment != INDEX_STATISTICS){
                    iCurrentFragment = INDEX_STATISTICS;
                    refreshDisplay();
                    mViewPager.setCurrentItem(iCurrentFragment);
                }
            }
        });

        mViewPager.setOnPageChangeListener(new ViewPagerListener());
    }

    private void initPager() {

        Log.d(TAG_BGActivity, "----initPager");

        // A new adapter is made on every onStart. FragmentPagerAdapter looks up fragments already
        // held by the fragment manager by tag, so getItem only creates pages that the manager does
        // not already hold.
        mMyAdapter = new MyAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mMyAdapter);
        // Opens the pager on the restored or requested tab rather than page 0.
        mViewPager.setCurrentItem(iCurrentFragment);
    }

    private class ViewPagerListener implements ViewPager.OnPageChangeListener{

        @Override
        public void onPageSelected(int position) {

            Log.d(TAG_BGActivity, "----onPageSelected, index=" + position);

            // Swipes arrive here. Positions that a tab click already set are skipped by this
            // check. Otherwise the index and the tab styling follow the swiped page.
            if(iCurrentFragment != position){

                iCurrentFragment = position;
                refreshDisplay();
                mViewPager.setCurrentItem(iCurrentFragment);
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {


        }

    }

    class MyAdapter extends FragmentPagerAdapter{

        /**
         * The fragment currently shown as primary. It is remembered so that its visibility can be
         * cleared when another page becomes primary.
         */
        private Fragment mCurrentPrimaryItem = null;

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position,
                                   Object object) {

            Log.d(TAG_BGActivity, "----setPrimaryItem, position=" + position);
            super.setPrimaryItem(container, position, object);

            Fragment fragment = (Fragment) object;
            // On a change of primary page, the old fragment loses its menu and user-visible hint
            // and the new one gains them. Swiping from record to chart, for example, sets record
            // to false and chart to true. Repeated calls for the same fragment do nothing.
            if (fragment != mCurrentPrimaryItem) {
                if (mCurrentPrimaryItem != null) {
                    mCurrentPrimaryItem.setMenuVisibility(false);
                    mCurrentPrimaryItem.setUserVisibleHint(false);
                }
                if (fragment != null) {
                    fragment.setMenuVisibility(true);
                    fragment.setUserVisibleHint(true);
                }
                mCurrentPrimaryItem = fragment;
            }
        	
        }

        @Override
        public Fragment getItem(int i) {

            Log.d(TAG_BGActivity, "----getItem, position=" + i);

            // Each created fragment gets its own empty argument bundle.
            final Bundle bundle = new Bundle();

            // Maps a position to a new fragment of the matching type. Any position outside 0..3
            // yields null, but getCount keeps the pager's positions within that range.
            return i == INDEX_RECORD ? BGInputRecordFragment.newInstance(bundle) :
                   i == INDEX_CHART  ? BGDisplayChartFragment.newInstance(bundle) :
                   i == INDEX_TABLE ? BGDisplayTableFragment.newInstance(bundle) :
                   i == INDEX_STATISTICS ? BGDisplayStatisticsFragment.newInstance(bundle) :
                   null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            Log.d(TAG_BGActivity, "----instantiateItem, position=" + position);

            // The superclass either reattaches a fragment already in the manager or calls getItem.
            // Each cast below checks that the fragment at a position has the class getItem gives
            // it and throws ClassCastException if not.
            Fragment fragment = (Fragment)super.instantiateItem(container, position);

            if (position == INDEX_RECORD) {
                BGInputRecordFragment bvInputRecordFragment = (BGInputRecordFragment)fragment;
            }
            if (position == INDEX_CHART) {
                BGDisplayChartFragment bvDisplayChartFragment = (BGDisplayChartFragment)fragment;
            }
            if (position == INDEX_TABLE) {
                BGDisplayTableFragment bvDisplayTableFragment = (BGDisplayTableFragment)fragment;
            }
            if (position == INDEX_STATISTICS) {
                BGDisplayStatisticsFragment bvDisplayStatisticsFragment = (BGDisplayStatisticsFragment)fragment;
            }

            return fragment;
        }

        @Override
        public int getCount(){

            Log.d(TAG_BGActivity, "----getCount(), FRAGMENT_NUMBER=" + FRAGMENT_NUMBER);
            // Fixes the page count at the four tab indices, so pager positions always match the
            // tabs.
            return FRAGMENT_NUMBER;
        }

        @Override
        public int getItemPosition(Object object){

            Log.d(TAG_BGActivity, "----getItemPosition(), POSITION_NONE=" + POSITION_NONE);
            // Returning POSITION_NONE for every object makes the pager drop and re-instantiate all
            // pages whenever the adapter reports a data change, instead of keeping them in place.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            Log.d(TAG_BGActivity, "----destroyItem, position=" + position);
            super.destroyItem(container, position, object);
        }
    }

    /**
     * First resets all four tabs to the theme's normal selector, normal typeface and normal text
     * color, then highlights only the tab for iCurrentFragment. The reset is what clears the
     * previously highlighted tab. An index outside 0..3 leaves every tab in the normal style.
     */
    public void refreshDisplay(){

        Log.d(TAG_BGActivity, "----refreshDisplay, iCurrentFragment=" + iCurrentFragment);

        // Re-config the layout
        ll_record.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));
        ll_chart.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));
        ll_table.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));
        ll_statistics.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));

        tv_record.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        tv_chart.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        tv_table.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        tv_statistics.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

        tv_record.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
        tv_chart.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
        tv_table.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
        tv_statistics.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));

        switch (iCurrentFragment){
            // Every case sets the same title. Only the highlighted tab's background, bold typeface
            // and highlight color differ between cases.
            case INDEX_RECORD:
                setTitle(R.string.info_txt_bg, true, false);
                ll_record.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mHighlight));
                tv_record.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tv_record.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorHighlight));
                break;
            case INDEX_CHART:
                setTitle(R.string.info_txt_bg, true, false);
                ll_chart.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mHighlight));
                tv_chart.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tv_chart.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorHighlight));
                break;
            case INDEX_TABLE:
                setTitle(R.string.info_txt_bg, true, false);
                ll_table.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mHighlight));
                tv_table.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tv_table.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorHighlight));
                break;
            case INDEX_STATISTICS:
                setTitle(R.string.info_txt_bg, true, false);
                ll_statistics.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mHighlight));
                tv_statistics.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tv_statistics.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorHighlight));
                break;
            default:break;
        }
    }
}
