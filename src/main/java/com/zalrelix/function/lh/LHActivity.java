/*
 * Hosts three swipeable LH pages (record entry, chart and table) in a ViewPager beneath a row of
 * three tab buttons, and keeps the tab row and pager on the same page through the shared index
 * iCurrentFragment. onStart restores that index from saved user data, highlights the matching tab
 * and builds a fresh adapter, and onPause writes the index back under the same key. Tab clicks and
 * swipes both update the index and then refresh the highlight, so whichever side moves, the other
 * follows. The views looked up in setContents must exist before onStart, since refreshDisplay and
 * initPager use them directly.
 */
package com.zalrelix.function.lh;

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

public class LHActivity extends WeCareBaseActivity
{
	private static String TAG_LHActivity = "LHActivity";
	
    private LinearLayout ll_record;
    private LinearLayout ll_chart;
    private LinearLayout ll_table;

    private TextView tv_record;
    private TextView tv_chart;
    private TextView tv_table;
    
    /**
     * Page count returned by the adapter; pages are addressed by the three INDEX_ constants below,
     * so the count and those indices must stay in step.
     */
    public static final int FRAGMENT_NUMBER = 3;
    public static final int INDEX_RECORD = 0;
    public static final int INDEX_CHART = 1;
    public static final int INDEX_TABLE = 2;
    
    private MyAdapter mMyAdapter;
    private ViewPager mViewPager;
    
    /**
     * Index of the page shown, from 0 to 2; it decides which tab is highlighted and which page the
     * pager opens on, and it is the value onPause saves.
     */
    private int iCurrentFragment;
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lh_main_frame);
        
        Log.d(TAG_LHActivity, "----onCreate");
    }

    @Override
    protected void onStart() {
        super.onStart();
        
        Log.d(TAG_LHActivity, "----onStart");
        
        setTitle(R.string.info_txt_lh, true, false);
        
        // The key matches the one onPause writes, so the page left last time is reopened; a stored
        // value that is not a whole number makes Integer.valueOf throw NumberFormatException.
        String r_string = mLocalUserDataService.readStringKeyFromSavedContext("LHActivity" + "_"
				+ "iCurrentFragment");		
        // An empty saved value falls back to the record page.
        if (r_string.isEmpty() == true) {
        	iCurrentFragment = INDEX_RECORD;
		}
		else {
			iCurrentFragment = Integer.valueOf(r_string);
		}
		
        // The highlight is applied before the pager has an adapter; initPager then opens the pager
        // on the same index.
        refreshDisplay();
        
        initPager();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        Log.d(TAG_LHActivity, "----onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        
		// Saved on every pause so the next onStart can restore the same page.
		mLocalUserDataService.updateStringKeyToSavedContext("LHActivity" + "_" + "iCurrentFragment", 
				String.valueOf(iCurrentFragment));
        
        Log.d(TAG_LHActivity, "----onPause");
    }
    
    @Override
    public void onStop() {
        super.onStop();
        
        Log.d(TAG_LHActivity, "----onStop");
    }    
    
    @Override
    public void onBackPressed() {
        
        // Hands the launching intent back with RESULT_CANCELED and finishes directly, without
        // calling the superclass.
        Intent r_intent = getIntent();
		setResult(RESULT_CANCELED, r_intent);
        
		finish();		
    }
	
    public void setContents() {
    	super.setContents();
    	
        Log.d(TAG_LHActivity, "----setContents");

        ll_record = (LinearLayout)findViewById(R.id.ll_record);
        ll_chart = (LinearLayout)findViewById(R.id.ll_chart);
        ll_table = (LinearLayout)findViewById(R.id.ll_table);

        tv_record = (TextView)findViewById(R.id.tv_record);
        tv_chart = (TextView)findViewById(R.id.tv_chart);
        tv_table = (TextView)findViewById(R.id.tv_table);
        
		mViewPager = (ViewPager)findViewById(R.id.pager);

    }
    
    public void setListeners() {
    	super.setListeners();
    	
        Log.d(TAG_LHActivity, "----setListeners");

		// Each tab click acts only when it selects a different page: it updates the index and
		// highlight first, then moves the pager, whose onPageSelected then sees a position equal
		// to the index and returns without refreshing again.
		ll_record.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (iCurrentFragment != INDEX_RECORD) {
					iCurrentFragment = INDEX_RECORD;
					refreshDisplay();
					mViewPager.setCurrentItem(iCurrentFragment);
				}
			}
		});
        
		ll_chart.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (iCurrentFragment != INDEX_CHART) {
					iCurrentFragment = INDEX_CHART;
					refreshDisplay();
					mViewPager.setCurrentItem(iCurrentFragment);				
				}
			}
		});
        
		ll_table.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (iCurrentFragment != INDEX_TABLE) {
					iCurrentFragment = INDEX_TABLE;
					refreshDisplay();
					mViewPager.setCurrentItem(iCurrentFragment);					
				}
			}
		});
		
		// Swipes reach the activity through this listener, which keeps the tab highlight in step
		// with the pager.
		mViewPager.setOnPageChangeListener(new ViewPagerListener());
    }
    
	private void initPager() {
		Log.d(TAG_LHActivity, "----initPager");
		
		// A new adapter is built on every onStart; fragments the fragment manager already holds
		// are found again by tag, so getItem runs only for pages it lacks.
		mMyAdapter = new MyAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mMyAdapter);
		mViewPager.setCurrentItem(iCurrentFragment);
	}
	
	public void refreshDisplay() {
		Log.d(TAG_LHActivity, "----refreshDisplay, iCurrentFragment=" + iCurrentFragment);
		
		// Every tab is first reset to the normal background, typeface and text colour, so only one
		// tab stays highlighted after the switch below.
		ll_record.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));
		ll_chart.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));
		ll_table.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));

		tv_record.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		tv_chart.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		tv_table.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		
		tv_record.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
		tv_chart.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
		tv_table.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
		
	    // Only the tab at iCurrentFragment is highlighted; an index outside 0 to 2 leaves all
	    // three in the normal style.
	    switch(iCurrentFragment) {
        case INDEX_RECORD:
        	ll_record.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mHighlight));
    		tv_record.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    		tv_record.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorHighlight));
            break;
        case INDEX_CHART:
        	ll_chart.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mHighlight));
    		tv_chart.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    		tv_chart.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorHighlight));
            break;
        case INDEX_TABLE:
        	ll_table.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mHighlight));
    		tv_table.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    		tv_table.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorHighlight));
            break;
	    }
	}
	
	/**
     * adapter inner class
     */
	class MyAdapter extends FragmentPagerAdapter {
        /**
         * Fragment last made primary; it lets setPrimaryItem switch off the old page's menu and
         * visibility hint before switching them on for the new one.
         */
        private Fragment mCurrentPrimaryItem = null;

		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
        	Log.d(TAG_LHActivity, "----setPrimaryItem, position=" + position);
        	
            super.setPrimaryItem(container, position, object);
            Fragment fragment = (Fragment) object;
            // The toggling happens only when the primary page changes; repeated calls for the same
            // page do nothing beyond the superclass call.
            if (fragment != mCurrentPrimaryItem) {
                if (mCurrentPrimaryItem != null) {
                    mCurrentPrimaryItem.setMenuVisibility(false);
                    mCurrentPrimaryItem.setUserVisibleHint(false);
                }
                if (fragment != null ) {
                    fragment.setMenuVisibility(true);
                    fragment.setUserVisibleHint(true);
                }
                mCurrentPrimaryItem = fragment;
            }
        }

		public Fragment getItem(int position) {
			Log.d(TAG_LHActivity, "----getItem, position=" + position);
			
            Bundle args = new Bundle();

			if (position == INDEX_RECORD) {
                return LHInputRecordFragment.newInstance(args);
			}
			else if (position == INDEX_CHART) {
                return LHDisplayChartFragment.newInstance(args);
			}
			else if (position == INDEX_TABLE) {
                return LHDisplayTableFragment.newInstance(args);
			}
					
			// Positions beyond the three known pages yield no fragment.
			return null;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Log.d(TAG_LHActivity, "----instantiateItem, position=" + position);
			
			// The superclass either reattaches the fragment the manager already holds for this
			// position or adds the one from getItem.
			Fragment f = (Fragment) super.instantiateItem(container, position);
			
			// Each cast ties a position to its fragment class; a fragment of another class at that
			// position would throw ClassCastException.
			if (position == INDEX_RECORD) {
				LHInputRecordFragment EmojiFragmentRecord = (LHInputRecordFragment) f;
	        }
			
			if (position == INDEX_CHART) {
				LHDisplayChartFragment EmojiFragmentChart = (LHDisplayChartFragment) f;
	        }
			
			if (position == INDEX_TABLE) {
				LHDisplayTableFragment EmojiFragmentTable = (LHDisplayTableFragment) f;
	        }
			
			return f;
		}

        public int getCount() {
        	Log.d(TAG_LHActivity, "----getCount(), FRAGMENT_NUMBER=" + FRAGMENT_NUMBER);
        	
            return FRAGMENT_NUMBER;
        }
		
		@Override
        public int getItemPosition(Object object) {
			Log.d(TAG_LHActivity, "----getItemPosition(), POSITION_NONE=" + POSITION_NONE);
			
            // Reporting POSITION_NONE for every page means that after notifyDataSetChanged the
            // pager removes and re-instantiates all pages instead of keeping them in place.
            return POSITION_NONE;
        }
		
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        	Log.d(TAG_LHActivity, "----destroyItem, position=" + position);
        	
            super.destroyItem(container, position, object);
        }
	}
	
	private class ViewPagerListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			Log.d(TAG_LHActivity, "----onPageSelected, index=" + position);
			
			// A swipe to a new page updates the index, syncs the pager and redraws the tabs; a
			// position equal to the recorded index returns at once, which is what happens after a
			// tab click has already set it.
			if (iCurrentFragment != position) {
				iCurrentFragment = position;
				mViewPager.setCurrentItem(iCurrentFragment);					
				refreshDisplay();
			}
			else {
				return;
			}
		}
	}
	
	
}
