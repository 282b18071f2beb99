/*
 * Hosts three blood-pressure pages (a record form, a chart and a table) in a ViewPager, with three
 * tab-like LinearLayouts above it. Tab clicks and page swipes both update the shared index
 * iCurrentFragment, and refreshDisplay reads that index to highlight one tab. The index is loaded
 * from a saved string key in onCreate, replaced by intent extras when any are present, and written
 * back in onPause, so the page last shown is restored on the next launch. onStart styles the tabs
 * and then builds a new pager adapter. A child activity's result code is stored and handed back to
 * this activity's caller on back press.
 */
package com.zalrelix.function.bloodpressure;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrelix.R;
import com.zalrelix.common.baseclass.WeCareBaseActivity;

public class BPActivity extends WeCareBaseActivity {

    private static String TAG_BPActivity = "BPActivity";

    /**
     * Pager positions. They are also the values held in iCurrentFragment, the saved key and the
     * intent extra. FRAGMENT_NUMBER must equal the number of positions that
     * getPagerFragmentByPosition handles.
     */
    public static final int INDEX_RECORD = 0; 
    public static final int INDEX_CHART = 1;
    public static final int INDEX_TABLE = 2;
    public static final int FRAGMENT_NUMBER = 3;

    /**
     * Fragment tags that getFragmentTag returns for each pager position.
     */
    private static String TAG_FRAG_BP_RECORD = "TAG_FRAG_BP_RECORD";
    private static String TAG_FRAG_BP_CHART = "TAG_FRAG_BP_CHART";
    private static String TAG_FRAG_BP_TABLE = "TAG_FRAG_BP_TABLE";

    /**
     * When this is 1, a result for request 1101 also closes this activity. It comes from the
     * "mFlagOnBackPressed" extra and is otherwise 0.
     */
    protected int mFlagOnBackPressed;
    /**
     * Result that onBackPressed passes back. It stays RESULT_CANCELED until a child result
     * arrives, then holds the latest child result code.
     */
    private int mResultCode = RESULT_CANCELED;

    /**
     * Selected page index, shared by the tab listeners, the page listener and refreshDisplay.
     */
    private int iCurrentFragment;

    private LinearLayout ll_record, ll_chart, ll_table;
    private TextView tv_record, tv_chart, tv_table;
    private ViewPager mViewPager;

    private MyAdapter mMyAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bp_main_frame);

        Log.d(TAG_BPActivity, "----onCreate");

        // The index is saved as text. An empty string means nothing was saved, so the record page
        // is shown. Non-numeric text makes Integer.valueOf throw NumberFormatException.
        String sTemp = mLocalUserDataService.readStringKeyFromSavedContext(
                "BPActivity_iCurrentFragment");
        if (sTemp.isEmpty()) {
            iCurrentFragment = INDEX_RECORD;
        } else {
            iCurrentFragment = Integer.valueOf(sTemp).intValue();
        }

        mFlagOnBackPressed = 0;

        // Extras override the saved index. Once any bundle exists, missing keys fall back to
        // INDEX_RECORD and 0, so a caller passing unrelated extras also resets the page to the
        // record page.
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            iCurrentFragment = bundle.getInt("iCurrentFragment", INDEX_RECORD);
            mFlagOnBackPressed = bundle.getInt("mFlagOnBackPressed", 0);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        Log.d(TAG_BPActivity, "----onStart");

        setTitle(R.string.info_txt_bp, true, false);

        // refreshDisplay reads the views found in setContents, so they must already be set here. A
        // new adapter is built on every onStart, including when the activity returns to the
        // foreground.
        refreshDisplay();

        initPager();
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d(TAG_BPActivity, "----onResume");
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stores the index so the next onCreate can restore it; for example, the chart page is
        // saved as "1".
        mLocalUserDataService.updateStringKeyToSavedContext(
                "BPActivity_iCurrentFragment", String.valueOf(iCurrentFragment));

        Log.d(TAG_BPActivity, "----onPause");
    }

    @Override
    public void onStop() {
        super.onStop();

        Log.d(TAG_BPActivity, "----onStop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.d(TAG_BPActivity, "-----onDestroy");
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG_BPActivity, "----onBackPressed");

        Intent intent = getIntent();
        // Returns the launching intent with the last child result code, so the caller sees
        // RESULT_CANCELED unless a child activity reported a result first.
        setResult(mResultCode, intent);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        mResultCode = resultCode;

        Log.d(TAG_BPActivity, "----onActivityResult");

        // Keeps the low 16 bits of the request code. The support library puts a fragment's index
        // in the upper bits of requests started from fragments, so a fragment's request 1101
        // arrives as, for example, 0x10000 + 1101 and still matches here.
        switch (requestCode % 0x10000) {
        case 1101:
            // Only flag value 1 closes this activity, and onBackPressed then forwards the result
            // code just stored.
            switch (mFlagOnBackPressed) {
            case 1:
                onBackPressed();
                break;
            }
            break;
        }
        return;
    }

    @Override
    public void setContents() {
        super.setContents();

        Log.d(TAG_BPActivity, "----setContents");

        ll_record = (LinearLayout) findViewById(R.id.ll_record);
        ll_chart = (LinearLayout) findViewById(R.id.ll_chart);
        ll_table = (LinearLayout) findViewById(R.id.ll_table);

        tv_record = (TextView) findViewById(R.id.tv_record);
        tv_chart = (TextView) findViewById(R.id.tv_chart);
        tv_table = (TextView) findViewById(R.id.tv_table);

        mViewPager = (ViewPager) findViewById(R.id.pager);
    }

    @Override
    public void setListeners() {
        super.setListeners();

        Log.d(TAG_BPActivity, "----setListeners");

        ll_record.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clicking the tab that is already selected does nothing. The index is set before
                // refreshDisplay so the right tab is highlighted. Moving the pager then fires
                // onPageSelected, which sees a matching index and does not refresh a second time.
                if (iCurrentFragment != INDEX_RECORD) {
                    iCurrentFragment = INDEX_RECORD;
                    refreshDisplay();

                    mViewPager.setCurrentItem(iCurrentFragment);
                }
            }
        });

        ll_chart.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (iCurrentFragment != INDEX_CHART) {
                    iCurrentFragment = INDEX_CHART;
                    refreshDisplay();

                    mViewPager.setCurrentItem(iCurrentFragment);
                }
            }
        });

        ll_table.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (iCurrentFragment != INDEX_TABLE) {
                    iCurrentFragment = INDEX_TABLE;
                    refreshDisplay();

                    mViewPager.setCurrentItem(iCurrentFragment);
                }
            }
        });

        mViewPager.setOnPageChangeListener(new ViewPagerListener());
    }

    private void initPager() {

        Log.d(TAG_BPActivity, "----initPager");

        // set view pager
        mMyAdapter = new MyAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mMyAdapter);
        // Called after setAdapter so the pager opens on the restored page. ViewPager clamps an
        // out-of-range index to 0..2, but iCurrentFragment keeps the raw value.
        mViewPager.setCurrentItem(iCurrentFragment);
    }

    private class ViewPagerListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int index) {
            Log.d(TAG_BPActivity, "----onPageSelected, index=" + index);

            // Swipe path: the index is updated first, then the pager is set to the page it already
            // shows, then the tabs are restyled.
            if (iCurrentFragment != index) {
                iCurrentFragment = index;

                mViewPager.setCurrentItem(iCurrentFragment);

                refreshDisplay();
            }
        }
    }

    /**
     * Resets all three tabs to the theme's normal background, regular typeface (style 0) and
     * normal text color. It then marks the tab at iCurrentFragment with the highlight background,
     * bold typeface (style 1) and highlight color. An index outside 0..2 hits the default case and
     * leaves every tab unhighlighted.
     */
    public void refreshDisplay() {

        Log.d(TAG_BPActivity, "----refreshDisplay, iCurrentFragment="
                + iCurrentFragment);

        ll_record.setBackground(getResources().getDrawable(
                mLocalUserDataService.mWeCareTheme.mSelector));
        ll_chart.setBackground(getResources().getDrawable(
                mLocalUserDataService.mWeCareTheme.mSelector));
        ll_table.setBackground(getResources().getDrawable(
                mLocalUserDataService.mWeCareTheme.mSelector));

        tv_record.setTypeface(Typeface.defaultFromStyle(0));
        tv_chart.setTypeface(Typeface.defaultFromStyle(0));
        tv_table.setTypeface(Typeface.defaultFromStyle(0));

        tv_record.setTextColor(mContext.getResources().getColor(
                mLocalUserDataService.mWeCareTheme.mTextColorNormal));
        tv_chart.setTextColor(mContext.getResources().getColor(
                mLocalUserDataService.mWeCareTheme.mTextColorNormal));
        tv_table.setTextColor(mContext.getResources().getColor(
                mLocalUserDataService.mWeCareTheme.mTextColorNormal));

        switch (iCurrentFragment) {
        case INDEX_RECORD:
            setTitle(R.string.info_txt_bp, true, false);

            ll_record.setBackground(getResources().getDrawable(
                    mLocalUserDataService.mWeCareTheme.mHighlight));
            tv_record.setTypeface(Typeface.defaultFromStyle(1));
            tv_record.setTextColor(mContext.getResources().getColor(
                    mLocalUserDataService.mWeCareTheme.mTextColorHighlight));
            break;
        case INDEX_CHART:
            setTitle(R.string.info_txt_bp, true, false);

            ll_chart.setBackground(getResources().getDrawable(
                    mLocalUserDataService.mWeCareTheme.mHighlight));
            tv_chart.setTypeface(Typeface.defaultFromStyle(1));
            tv_chart.setTextColor(mContext.getResources().getColor(
                    mLocalUserDataService.mWeCareTheme.mTextColorHighlight));          
            break;
        case INDEX_TABLE:
            setTitle(R.string.info_txt_bp, true, false);

            ll_table.setBackground(getResources().getDrawable(
                    mLocalUserDataService.mWeCareTheme.mHighlight));
            tv_table.setTypeface(Typeface.defaultFromStyle(1));
            tv_table.setTextColor(mContext.getResources().getColor(
                    mLocalUserDataService.mWeCareTheme.mTextColorHighlight));
            break;
        default:
            break;
        }
    }

    class MyAdapter extends FragmentPagerAdapter {

        private FragmentManager fm;
        /**
         * Fragment last made primary, tracked so its menu and visibility hint can be turned off
         * when another page takes over.
         */
        private Fragment mCurrentPrimaryItem = null;

        public MyAdapter(FragmentManager fm) {
            super(fm);
            this.fm = fm;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position,
                Object object) {
            Log.d(TAG_BPActivity, "----setPrimaryItem, position=" + position);

            super.setPrimaryItem(container, position, object);
            Fragment fragment = (Fragment)object;
            // Acts only when the primary page changes. It hides the previous fragment's menu and
            // user-visible hint and shows the new one's; the null checks cover the first call and
            // a null object.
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

        /**
         * FragmentPagerAdapter calls this only when no fragment for the position is already held
         * by the fragment manager, so a new page fragment is created only in that case.
         */
        @Override
        public Fragment getItem(int position) {
            Log.d(TAG_BPActivity, "----getItem, position=" + position);

            return getPagerFragmentByPosition(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Log.d(TAG_BPActivity, "----instantiateItem, position=" + position);

            Fragment fragment = null;
            Object object = null;
            // The superclass either reattaches an existing fragment or calls getItem. The casts
            // that follow throw ClassCastException if a position holds a fragment of an unexpected
            // class.
            object = super.instantiateItem(container, position);
            fragment = (Fragment) object;
            if (position == INDEX_RECORD) {
                BPInputRecordFragment bpFragmentRecord = (BPInputRecordFragment) object;
            }
            if (position == INDEX_CHART) {
                BPDisplayChartFragment bpFragmentChart = (BPDisplayChartFragment) object;
            }
            if (position == INDEX_TABLE) {
                BPDisplayTableFragment bpFragmentTable = (BPDisplayTableFragment) object;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            Log.d(TAG_BPActivity, "----getCount(), FRAGMENT_NUMBER="
                    + FRAGMENT_NUMBER);

            return FRAGMENT_NUMBER;
        }

       /**
        * Reports every item as no longer present, so a data-set change makes the pager remove and
        * re-instantiate each page instead of keeping its current position.
        */
       @Override
       public int getItemPosition(Object object) {
           Log.d(TAG_BPActivity, "----getItemPosition(), POSITION_NONE="
                   + POSITION_NONE);

           return POSITION_NONE;
       }

       @Override
       public void destroyItem(ViewGroup container, int position, Object object) {
            Log.d(TAG_BPActivity, "----destroyItem, position=" + position);

            super.destroyItem(container, position, object);
       }

       /**
        * Maps a pager position to its tag; any other position yields the literal text "null".
        */
       public String getFragmentTag(int position) {
           String sTag = "null";
           if (position == INDEX_RECORD) {
               sTag = TAG_FRAG_BP_RECORD;
           }
           if (position == INDEX_CHART) {
               sTag = TAG_FRAG_BP_CHART;
           }
           if (position == INDEX_TABLE) {
               sTag = TAG_FRAG_BP_TABLE;
           }
           return sTag;
       }
    }

    /**
     * Creates a new fragment with an empty bundle on each call. Positions outside 0..2 return
     * null.
     */
    public Fragment getPagerFragmentByPosition(int position) {

        Fragment fragment = null;
        Bundle bundle = new Bundle();
        if (position == INDEX_RECORD) {
            fragment = BPInputRecordFragment.newInstance(bundle);
        }
        if (position == INDEX_CHART) {
            fragment = BPDisplayChartFragment.newInstance(bundle);
        }
        if (position == INDEX_TABLE) {
            fragment = BPDisplayTableFragment.newInstance(bundle);
        }

        return fragment;
    }

    /**
     * Adds no items but returns true, so the menu is still shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No item IDs are handled; every selection falls to default and is reported as consumed by
        // returning true.
        switch (item.getItemId()) {
        default:
            break;
        }
        return true;
    }
}
