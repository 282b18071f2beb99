/*
 * Shows the knowledge-base categories as a row of equal-width tabs above a ViewPager that holds
 * one MyQAFragment per category. onCreate checks the network and fetches the category list on the
 * current thread. It then builds one tab per category and attaches the pager. iCurrentFragment is
 * the shared selection: tab clicks and page swipes both update it and move the other control, and
 * refreshDisplay restyles the tabs from it using the user's theme. Categories must be loaded
 * before refreshDisplay or the pager adapter are used.
 */
package com.zalrelix.function.community;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelix.R;
import com.zalrelix.common.baseclass.WeCareBaseActivity;
import com.zalrelix.common.util.MyHttpUtility;

import java.util.ArrayList;
import java.util.Vector;

public class MyQAKnowledgeBaseActivity extends WeCareBaseActivity {

	Vector<MyQACategory> Categories;
	ArrayList<LinearLayout> listItems = null;
	ArrayList<TextView> listItemTexts = null;
	ViewPager Pager;
	private MyQAKnowledgeBaseActivity ThisActivity = null;
	/**
	 * Index of the selected category, updated by both tab clicks and page swipes.
	 */
	private int iCurrentFragment = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (!MyHttpUtility.hasNetwork(mContext)) {
			Toast.makeText(mContext, R.string.error_no_network, Toast.LENGTH_LONG).show();
		} else {
			setContentView(R.layout.myqa_activity_knowledgebase);
			
			ThisActivity = this;
			// Relaxes the thread policy so that the category request below may run on this thread.
			if(Build.VERSION.SDK_INT > 9){
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
				StrictMode.setThreadPolicy(policy);
			}
			
			// Categories are fetched before any tab or pager is built. A null reply shows an error
			// toast and leaves the screen without tabs or pager.
			Categories = RemoteServer.GetCategories();
			if (Categories != null) {
				Pager = (ViewPager) findViewById(R.id.pager);
				Pager.setOnPageChangeListener(new ViewPagerListener());
				
				LinearLayout llContainer = (LinearLayout) findViewById(R.id.ll_container);
				listItems = new ArrayList<LinearLayout>();
				listItemTexts = new ArrayList<TextView>();
				
				for (int i = 0; i < Categories.size(); i++) {
					LinearLayout layout = new LinearLayout(this);
					layout.setOrientation(LinearLayout.VERTICAL);
					// Zero width with weight 1 gives every tab an equal share of the row.
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							0, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
					lp.weight = 1;
					layout.setLayoutParams(lp);
					
					layout.setBackground(getResources().getDrawable(R.drawable.selector_linearlayout_noround_transparent_transparent_lightgrey));
					
					TextView txt = new TextView(this);
					LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
							android.view.ViewGroup.LayoutParams.MATCH_PARENT,
							android.view.ViewGroup.LayoutParams.MATCH_PARENT);
					txt.setLayoutParams(lp2);
					txt.setGravity(Gravity.CENTER);
					txt.setTextColor(getResources().getColor(R.color.lightgray));
					txt.setTextSize(18);	
					txt.setText(Categories.get(i % Categories.size()).Category);
					layout.addView(txt);
					listItemTexts.add(txt);
					
					// The tag holds the tab's index, which the click listener reads back.
					layout.setTag(i);
					
					layout.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							LinearLayout layout = (LinearLayout)v;
							int clickedItem = (Integer) layout.getTag();
							// The index is updated before setCurrentItem, so onPageSelected sees
							// no change and does not restyle the tabs again.
							if (iCurrentFragment != clickedItem){
								iCurrentFragment = clickedItem;
								refreshDisplay();
								Pager.setCurrentItem(iCurrentFragment);
							}
						}
					});
					
					llContainer.addView(layout);
					
					listItems.add(layout);
				}
				
				// Styles tab 0 as selected before the pager is attached.
				refreshDisplay();
				
				initPager();
			} else {
				Toast.makeText(mContext, R.string.myqa_prompt_error_content, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Expects listItems and listItemTexts to hold one entry per category, in category order, as
	 * built in onCreate.
	 */
	public void refreshDisplay() {
		for (int i = 0; i < Categories.size(); i++) {
			LinearLayout layout = listItems.get(i);
			TextView txt = listItemTexts.get(i);
			if (iCurrentFragment == i) {
				layout.setBackground(getResources().getDrawable(
						mLocalUserDataService.mWeCareTheme.mHighlight));
				txt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				txt.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorHighlight));
			} else {
				layout.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));
				txt.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				txt.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
			}
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		setTitle(R.string.info_wecare_knowledgebase, false, false);
	}
	
	private class ViewPagerListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int index) {
			// This guard skips pages that a tab click has already selected.
			if (iCurrentFragment != index) {
				iCurrentFragment = index;
				Pager.setCurrentItem(iCurrentFragment);
				refreshDisplay();
			}
		}
	}
	
	private void initPager() {
		FragmentPagerAdapter adapter = new MyQAFragmentPagerAdapter(getSupportFragmentManager());
		Pager = (ViewPager) findViewById(R.id.pager);
		Pager.setAdapter(adapter);
		// A limit equal to the category count keeps every page's fragment alive, so each page's
		// lazy first load runs once and is not repeated when swiping back.
		Pager.setOffscreenPageLimit(Categories.size());
		Pager.setCurrentItem(iCurrentFragment);
	}
	
	class MyQAFragmentPagerAdapter extends FragmentPagerAdapter {

		public MyQAFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Each page gets a knowledge-base fragment whose category id travels in the arguments
			// that MyQAFragment reads in onCreateView.
			Fragment fragment = new MyQAFragment(ThisActivity, MyQAArrayAdapter.AdapterTye.AdapterForKnowledgeBase);
			Bundle args = new Bundle();
			args.putString("categoryid", Categories.get(position).CategoryId);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return Categories.get(position % Categories.size()).Category;
		}

		@Override
		public int getCount() {
			return Categories.size();
		}
	}
}
