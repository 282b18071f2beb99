/*
 * Shows a two-page ViewPager that switches between PSAInputRecordFragment and
 * PSADisplayTableFragment, with two tab layouts above it kept in step with the pager. The selected
 * page index iCurrentFragment is read from a saved string in onCreate, can be overridden by intent
 * extras, and is written back in onPause. onStart restyles the tabs and builds a fresh adapter
 * each time, so the page shown matches the stored index. Tab clicks and swipes both go through
 * iCurrentFragment and refreshDisplay. A result for request 1701 can also close this activity when
 * the launching intent asked for it.
 */
package com.zalrelix.function.psa;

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

public class PSAActivity extends WeCareBaseActivity {
	
	private static String TAG_PSAActivity = "PSAActivity";
	
	private LinearLayout ll_record, ll_table;
	private TextView tv_record, tv_table;
	   
	private ViewPager mViewPager;
	public static final int INDEX_RECORD = 0;
	public static final int INDEX_TABLE = 1;
	public final static int FRAGMENT_NUMBER = 2;
	private MyAdapter mMyAdapter;
	private int iCurrentFragment;
	
	/**
	 * Last result code received in onActivityResult, which onBackPressed hands back to the caller;
	 * it stays 0 until a child activity returns.
	 */
	private int mResultCode = 0;
	/**
	 * When this is 1, a result for request 1701 finishes this activity as well; it comes only from
	 * the launching intent's extras.
	 */
	protected int mFlagOnBackPressed;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.psa_main_frame);
		Log.d(TAG_PSAActivity, "----onCreate");
		
		// onPause writes this value, so an empty string means nothing has been stored yet and the
		// first page is used.
		String ss = mLocalUserDataService.readStringKeyFromSavedContext("PSAActivity_iCurrentFragment");
		if (ss.isEmpty() == true) {
			iCurrentFragment = 0;
		} else {
			iCurrentFragment = Integer.valueOf(ss);
		}
		mFlagOnBackPressed = 0;
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Extras take priority over the saved index: if a bundle exists but has no
		// "iCurrentFragment" key, the index falls back to 0 even when a saved value was read.
		if (bundle != null) {
			iCurrentFragment = bundle.getInt("iCurrentFragment", 0);
			mFlagOnBackPressed = bundle.getInt("mFlagOnBackPressed", 0); 
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Log.d(TAG_PSAActivity, "----onStart");
		this.setTitle(R.string.info_psa_record, true, false);
		this.refreshDisplay();
		// A new adapter is built on every start, after refreshDisplay has styled the tabs for the
		// same index the pager then opens.
		this.initPager();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG_PSAActivity, "----onResume");;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		mLocalUserDataService.updateStringKeyToSavedContext("PSAActivity_iCurrentFragment", String.valueOf(iCurrentFragment));
		Log.d(TAG_PSAActivity, "----onPause");
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Log.d(TAG_PSAActivity, "----onStop");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG_PSAActivity, "-----onDestroy");
	}
	
	@Override
	public void onBackPressed() {
		Intent intent = getIntent();
		// The caller gets back its own launching intent as data, together with the most recent
		// child result code.
		setResult(mResultCode, intent);
		finish();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mResultCode = resultCode;
		Log.d(TAG_PSAActivity, "----onActivityResult");
		// Taking the value modulo 65536 drops the upper bits that the support library adds to
		// requests started from fragments, so 67237 (65536 + 1701) still matches 1701.
		switch(requestCode % 65536) {
			case 1701:
				switch (mFlagOnBackPressed) {
					case 1:
						this.onBackPressed(); break;
					default: break;
				}
				break;
			default:
				break;
		}
	}
	
	@Override
	public void setContents() {
		super.setContents();
		Log.d(TAG_PSAActivity, "----setContents");
		ll_record = (LinearLayout) this.findViewById(R.id.ll_record);
		ll_table = (LinearLayout) this.findViewById(R.id.ll_table);
		tv_record = (TextView) this.findViewById(R.id.tv_record);
		tv_table = (TextView) this.findViewById(R.id.tv_table);
		mViewPager = (ViewPager) this.findViewById(R.id.pager);
	}
	
	@Override
	public void setListeners() {
       	super.setListeners();
		Log.d(TAG_PSAActivity, "----setListeners");
		ll_record.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		   		// The index is set before setCurrentItem, so the onPageSelected that follows sees
		   		// no change and does not restyle a second time.
		   		if (iCurrentFragment != INDEX_RECORD) {
		   			iCurrentFragment = INDEX_RECORD;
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
		mViewPager.setOnPageChangeListener(new ViewPagerListener());

	}
	
	private void initPager() {
		Log.d(TAG_PSAActivity, "----initPager");
		mMyAdapter = new MyAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mMyAdapter);
		// ViewPager clamps this index to the adapter's range, so a stored value outside 0..1 still
		// opens a valid page.
		mViewPager.setCurrentItem(iCurrentFragment);
	}
	   
	/**
	 * Both tabs are first reset to the normal selector, typeface and colour, and then only the
	 * selected one is highlighted and made bold; an index other than 0 or 1 leaves both tabs in
	 * the normal style.
	 */
	public void refreshDisplay() {	
		Log.d(TAG_PSAActivity, "----refreshDisplay, iCurrentFragment=" +iCurrentFragment);
		
		ll_record.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));
		ll_table.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));
		
		tv_record.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		tv_table.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		
		tv_record.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
		tv_table.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
		
		
		switch (iCurrentFragment) {
	   		case INDEX_RECORD:
	   			ll_record.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mHighlight));
		   		tv_record.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

		   		break;
	   		case INDEX_TABLE:
	   			ll_table.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mHighlight));
		   		tv_table.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

		   		break;
	   		default:
	   			break;
		}
	}
    
    private class ViewPagerListener implements ViewPager.OnPageChangeListener {   
    	@Override   
        public void onPageScrollStateChanged(int index) {   
    	}   
    	@Override   
        public void onPageScrolled(int arg0, float arg1, int arg2) {   
    	}
        @Override
        public void onPageSelected(int index) {  
           	Log.d(TAG_PSAActivity, "----onPageSelected, index=" +index);
           	// This is the swipe path: the index and tab styling change only when the page really
           	// differs, which also filters out the calls caused by tab clicks.
           	if (iCurrentFragment != index) {
           		iCurrentFragment = index;
           		mViewPager.setCurrentItem(iCurrentFragment);
           		refreshDisplay();
           	}
        }   
    }
    
    /**
     * Supplies the two pages to the pager and tracks which fragment is currently primary.
     */
    class MyAdapter extends FragmentPagerAdapter {  
    	private Fragment mCurrentPrimaryItem = null;
    	   
        public MyAdapter(FragmentManager fm) {  
        super(fm);   
        }  
        
        
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {  
           	Log.d(TAG_PSAActivity, "----setPrimaryItem, position=" +position);
           	super.setPrimaryItem(container, position, object);
        	Fragment fragment = (Fragment)object;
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
        public Fragment getItem(int position) {
           	Log.d(TAG_PSAActivity, "----getItem, position=" +position);
           	Fragment ff = null;
           	Bundle args = null;
           	args = new Bundle();
           	if (position == INDEX_RECORD) { 
           		ff = PSAInputRecordFragment.newInstance(args);
           	} 
           	if (position == INDEX_TABLE) {
           		ff = PSADisplayTableFragment.newInstance(args);
           	}
           	return ff;
        }   
        @Override  
        public Object instantiateItem(ViewGroup container, int position) {  
           	Log.d(TAG_PSAActivity, "----instantiateItem, position=" +position);
        	// The superclass either reuses the fragment the FragmentManager already holds for this
        	// position or creates one through getItem; the casts throw ClassCastException if the
        	// fragment at a position has a different class.
        	Fragment ff = (Fragment) super.instantiateItem(container, position);
           	if (position == INDEX_RECORD) { 
           		PSAInputRecordFragment psaInputRecordFragment = (PSAInputRecordFragment) ff;
           	} 
           	if (position == INDEX_TABLE) {
           		PSADisplayTableFragment psaDisplayTableFragment = (PSADisplayTableFragment) ff;
           	}
        	return ff;
        }   


        @Override
        public int getCount() {  
           	Log.d(TAG_PSAActivity, "----getCount(), FRAGMENT_NUMBER=" +FRAGMENT_NUMBER);
           	return FRAGMENT_NUMBER;
        }   
        @Override
        public int getItemPosition(Object object) {
           	Log.d(TAG_PSAActivity, "----getItemPosition(), POSITION_NONE=" +POSITION_NONE);        	
            // Returning POSITION_NONE makes the pager treat every page as gone on
            // notifyDataSetChanged and build it again.
            return POSITION_NONE;
        }   
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
           	Log.d(TAG_PSAActivity, "----destroyItem, position=" +position);        	
        	// FragmentPagerAdapter detaches the fragment here instead of removing it, so its
        	// instance stays in the FragmentManager for instantiateItem to reuse.
        	super.destroyItem(container, position, object);
        }  
    }  
}
