/*
 * Hosts two pages in a ViewPager: a drug list and the user's saved drugs, switched by two tab
 * layouts or by swiping. iCurrentFragment is the shared page index. It is restored from a saved
 * key, can be overridden by an intent extra, is saved again in onPause, and decides which tab
 * refreshDisplay highlights. Each onStart rebuilds the fragment list and pager adapter. The
 * adapter's setPrimaryItem passes visibility hints to the fragments, which is what triggers the
 * saved-drugs page to load. Tab clicks and page swipes both update the index, then the highlight,
 * then the pager.
 */
package com.zalrelix.function.drugs;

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
import com.zalrelix.common.baseclass.WeCareBaseFragment;

import java.util.ArrayList;
import java.util.List;

public class DrugMainActivity extends WeCareBaseActivity
{
	private static String TAG_DrugsMgmtActivity="DrugMainActivity";
	
	/**
	 * Page indexes; they must match the order in which initData adds fragments.
	 */
	public static final int INDEX_DRUGS = 0;
	public static final int INDEX_MYDRUGS = 1;

	public static final int FRAGMENT_NUMBER = 2;
	
	/**
	 * Stays 0 in this class, which is the value of RESULT_CANCELED, and is returned to the caller
	 * on back.
	 */
	private int mResultCode = 0;
	
	private LinearLayout ll_11,ll_12;
	private TextView tv_111,tv_121;

	private ViewPager mViewPager;
	private MyAdapter mMyAdapter;

	private List<WeCareBaseFragment> mFragments;	
	
	private int iCurrentFragment;
	
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.drug_main_frame);
		
		String str;
		
		// An empty saved value means no page was stored yet, so the first page is used. Otherwise
		// the text is parsed as a number.
		str = mLocalUserDataService.readStringKeyFromSavedContext("DrugMainActivity_iCurrentFragment");
		if(str.isEmpty())
		{
		    iCurrentFragment=INDEX_DRUGS;
		}
		else
		{
		    iCurrentFragment = Integer.valueOf(str);			
		}	

		Intent data = getIntent();
		Bundle bundle = data.getExtras();
		if (bundle != null)
		{
			// Any extras bundle overrides the saved page, even one without this key. For example,
			// a saved "1" with extras lacking iCurrentFragment yields INDEX_DRUGS.
			iCurrentFragment=bundle.getInt("iCurrentFragment", INDEX_DRUGS);
		}
	}
	
	protected void onStart() 
	{
		super.onStart();
		Log.d(TAG_DrugsMgmtActivity, "-----onStart");		

		// Top Bar setting
		setTitle(R.string.info_drugs_mgmt,false,false);
		// Highlights the tab for the restored index before the pager is built.
		refreshDisplay();
		
		initData();
		// Runs after initData because the adapter's getItem and getCount read mFragments.
		initPager();
	}
	
	public void onResume() 
	{
		super.onResume();
		Log.d(TAG_DrugsMgmtActivity, "--onResume");
	}
	
	public void onPause() 
	{
		super.onPause();
		// Saves the page as text so the next onCreate can reopen it.
		mLocalUserDataService.updateStringKeyToSavedContext("DrugMainActivity_iCurrentFragment",String.valueOf(iCurrentFragment));
		Log.d(TAG_DrugsMgmtActivity, "----onPause");
	}

	public void onBackPressed() 
	{ 
		Log.d(TAG_DrugsMgmtActivity, "----onBackPressed");
		
	    Intent intent = getIntent();
	    setResult(mResultCode , intent);	    
		
	    finish();
	} 

	public void setContents()
	{
		super.setContents();
		
		ll_11 = (LinearLayout)findViewById(R.id.ll_11);
	    ll_12 = (LinearLayout)findViewById(R.id.ll_12);
		
	    tv_111 = (TextView)findViewById(R.id.tv_111);
	    tv_121 = (TextView)findViewById(R.id.tv_121);
	    mViewPager = (ViewPager)findViewById(R.id.pager);
	}
	
	public void setListeners()
	{
		super.setListeners();
	    ll_11.setOnClickListener(new View.OnClickListener() 
	    {
            @Override
            public void onClick(View v) 
            {
            	// Clicking the tab that is already current does nothing. Otherwise the index is
            	// set before setCurrentItem, so onPageSelected then sees no change and skips a
            	// second refresh.
            	if (iCurrentFragment != INDEX_DRUGS) 
          		{
                    iCurrentFragment = INDEX_DRUGS;
                    refreshDisplay();
          	        mViewPager.setCurrentItem(iCurrentFragment);
          		}            
            }
	    });
	    
	    ll_12.setOnClickListener(new View.OnClickListener() 
	    {
            @Override
            public void onClick(View v) 
            {
          	    if (iCurrentFragment != INDEX_MYDRUGS) 
          	    {
                    iCurrentFragment = INDEX_MYDRUGS;
                    refreshDisplay();
      	            mViewPager.setCurrentItem(iCurrentFragment);
          	    }
            }
	    });       	
		
		mViewPager.setOnPageChangeListener(new ViewPagerListener());
	}


	private void initData() 
	{
		Bundle args = new Bundle();

		mFragments = new ArrayList<WeCareBaseFragment>();
		
		mFragments.add(DisplayDrugsFragment.newInstance(args));
		mFragments.add(DisplayMyDrugsFragment.newInstance(args));
	}

	private void initPager() 
	{
		Log.d(TAG_DrugsMgmtActivity, "----initPager");

		mMyAdapter = new MyAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mMyAdapter);        
		mViewPager.setCurrentItem(iCurrentFragment);
	}
	
	/**
	 * Resets both tabs to the normal background and typeface, then highlights and bolds the
	 * current one. The title is set with a different second flag on the saved-drugs tab.
	 */
	public void refreshDisplay()
	{
		ll_11.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));
		ll_12.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));
	
        tv_111.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL)); 
        tv_121.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL)); 
		
	    tv_111.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
	    tv_121.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
	    
		switch(iCurrentFragment)
		{
			case INDEX_DRUGS:
		        // Top Bar setting
                setTitle(R.string.info_drugs_mgmt,false,false);

                ll_11.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mHighlight));
                tv_111.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				break;

			case INDEX_MYDRUGS:
		        // Top Bar setting
                setTitle(R.string.info_drugs_mgmt,true,false);

				ll_12.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mHighlight));
                tv_121.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				break;
			default:
				break;
		}
	}

    class MyAdapter extends FragmentPagerAdapter 
	{
		/**
		 * Tracks the page last made primary so the previous one can be told it is hidden.
		 */
		private Fragment mCurrentPrimaryItem = null;		
		private FragmentManager fm;


		public MyAdapter(FragmentManager fm) 
		{
			super(fm);
			this.fm = fm;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) 	
		{
			Log.d(TAG_DrugsMgmtActivity, "----setPrimaryItem, position="+position);
			
			super.setPrimaryItem(container, position, object);
			Fragment fragment = (Fragment) object;
			
			// Visibility hints change only when the primary page changes. Setting true on the new
			// page starts DisplayMyDrugsFragment's refresh.
			if (fragment != mCurrentPrimaryItem) 
			{
				if (mCurrentPrimaryItem != null) 
				{
					mCurrentPrimaryItem.setMenuVisibility(false);
					mCurrentPrimaryItem.setUserVisibleHint(false);
				}
				if (fragment != null) 
				{
					fragment.setMenuVisibility(true);
					fragment.setUserVisibleHint(true);
				}
				mCurrentPrimaryItem = fragment;
			}
		}

		@Override
		public Fragment getItem(int position) 
		{
			Log.d(TAG_DrugsMgmtActivity, "----getItem, position="+position);
			
			// Returns the fragments built in initData rather than creating new ones.
			return mFragments.get(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) 
		{
			Log.d(TAG_DrugsMgmtActivity, "----instantiateItem, position="+position);
			
			Fragment f = (Fragment) super.instantiateItem(container, position);
			return f;
		}

		@Override
		public int getCount() 
		{
			Log.d(TAG_DrugsMgmtActivity, "----getCount(), FRAGMENT_NUMBER="+FRAGMENT_NUMBER);			
			// Returns the list size, which is 2 after initData, rather than FRAGMENT_NUMBER.
			return mFragments.size();
		}

		@Override
		public int getItemPosition(Object object) 
		{
			Log.d(TAG_DrugsMgmtActivity, "----getItemPosition(), POSITION_NONE="+POSITION_NONE);			
			
		    // Forces the pager to recreate pages so fragment contents refresh
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) 
		{
			Log.d(TAG_DrugsMgmtActivity, "----destroyItem, position="+position);			

			super.destroyItem(container, position, object);	
		}
		
		/**
		 * Creates a fresh fragment on each call, with empty arguments. It returns null for any
		 * position other than the two indexes.
		 */
		public Fragment getPagerFragmentByPosition(int position) 
		{
			WeCareBaseFragment RetFragment = null;
				    		
			Bundle args=new Bundle();
		    
		    if (position == INDEX_DRUGS)
		    {
		    	RetFragment=DisplayDrugsFragment.newInstance(args);		    	
		    }
		    else if (position == INDEX_MYDRUGS)
		    {
	    	    RetFragment=DisplayMyDrugsFragment.newInstance(args);
		    }

		    return RetFragment;
		}
	}
    
    private class ViewPagerListener implements ViewPager.OnPageChangeListener 
    {
        
        @Override
        public void onPageScrollStateChanged(int state) 
        {
            // Do nothing
        }
  
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) 
        {
            // Do nothing
        }
  
        @Override
        public void onPageSelected(int index) 
        {
        	Log.d(TAG_DrugsMgmtActivity, "----onPageSelected, index="+index);
        	
	        // A swipe updates the index and tab highlight. The check skips this work when a tab
	        // click has already set the index.
	        if(iCurrentFragment != index) 
	        {
	            iCurrentFragment = index;
	            refreshDisplay();
	            mViewPager.setCurrentItem(iCurrentFragment);
	        }
        }
    }  	
}
