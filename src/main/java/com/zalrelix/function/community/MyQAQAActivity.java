/*
 * Shows forum question categories, fetched from the server, as a row of equal-width tabs above a
 * ViewPager that holds one question-list fragment per category. onCreate checks the network, lifts
 * StrictMode so the blocking category fetch can run on the main thread, and builds one tab per
 * category. It then creates the theme service, highlights the current tab and attaches the pager
 * adapter. Tab clicks and page swipes both update iCurrentFragment and call refreshDisplay, which
 * keeps the tab styling and the shown page in step. Menu action views open the new-question or
 * my-items screens, passing the current page's category where needed.
 */
package com.zalrelix.function.community;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelix.R;
import com.zalrelix.common.baseclass.WeCareBaseActivity;
import com.zalrelix.common.util.LocalUserDataService;
import com.zalrelix.common.util.MyHttpUtility;

import java.util.ArrayList;
import java.util.Vector;

public class MyQAQAActivity extends WeCareBaseActivity{
	
	/**
	 * Looked up twice: the page listener is attached in onCreate and the adapter in initPager.
	 */
	private ViewPager Pager;
	/**
	 * Set once in onCreate and null when the fetch fails; its order defines the tab indices, the
	 * page positions and the adapter items.
	 */
	Vector<MyQACategory> Categories;
	/**
	 * Index of the highlighted tab and the shown page, shared by the tab click handler, the page
	 * listener, refreshDisplay and initPager; starts on the first category.
	 */
	private int iCurrentFragment = 0;
	/**
	 * Parallel to Categories: index i holds tab i's layout here and its label in listItemTexts.
	 */
	ArrayList<LinearLayout> listItems = null;
	ArrayList<TextView> listItemTexts = null;
	/**
	 * Supplies the theme drawable and color ids used for the tabs, the menu action views and the
	 * action bar.
	 */
	protected LocalUserDataService mLocalUserDataService;
	
	public void onResume(){
		super.onResume();		
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Without a network the layout is never set and nothing else is built, so the screen shows
        // only the toast.
        if (!MyHttpUtility.hasNetwork(this)) {
            Toast.makeText(this, R.string.error_no_network, Toast.LENGTH_LONG).show();
        } else {	        
            setContentView(R.layout.myqa_activity_community);
	        
			//This is used to avoid network on main thread exception
			if (Build.VERSION.SDK_INT > 9) {
	            // permitAll lifts every thread-policy check, so the blocking GetCategories request
	            // below runs on the main thread without being rejected.
	            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	            StrictMode.setThreadPolicy(policy);
	        }
			
			// Blocks until the server replies or fails; null means the request or the parse
			// failed, and an empty vector gives no tabs and no pages.
			Categories = RemoteServer.GetCategories();
			if (Categories == null) {
				Toast.makeText(this, R.string.myqa_prompt_error_content, Toast.LENGTH_LONG).show();
				return;
			}
			Pager = (ViewPager)findViewById(R.id.pager);
			Pager.setOnPageChangeListener(new ViewPagerListener());
			
			LinearLayout llContainer = (LinearLayout)findViewById(R.id.ll_container);
			
			listItems = new ArrayList<LinearLayout>();
			listItemTexts = new ArrayList<TextView>();
			
			
			for(int i=0; i <Categories.size(); ++i){
				LinearLayout ll_top_layout = new LinearLayout(this);
		    	ll_top_layout.setOrientation(LinearLayout.VERTICAL);
				// Width 0 with weight 1 splits the container evenly, so with 4 categories each tab
				// gets a quarter of the width.
				LinearLayout.LayoutParams ll_top_layout_Params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);	
				ll_top_layout_Params.weight = 1;
				ll_top_layout.setLayoutParams(ll_top_layout_Params);
				ll_top_layout.setBackground(getResources().getDrawable(R.drawable.selector_linearlayout_noround_transparent_transparent_lightgrey));
				TextView txt = new TextView(this);
				LinearLayout.LayoutParams txtParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				txt.setLayoutParams(txtParam);
				txt.setGravity(Gravity.CENTER);
				txt.setTextColor(getResources().getColor(R.color.lightgray));
				txt.setTextSize(18);
				txt.setText(Categories.get(i % Categories.size()).Category);
				ll_top_layout.addView(txt);
				listItemTexts.add(txt);
				// The tag stores the tab index so that the shared click handler can recover which
				// tab was pressed.
				ll_top_layout.setTag(i);
				ll_top_layout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						LinearLayout ll_top_layout_clicked = (LinearLayout)v;
						int clickedItem = (Integer)ll_top_layout_clicked.getTag();
						// Tapping the already selected tab does nothing. Otherwise the index is
						// updated before setCurrentItem, so the onPageSelected call that follows
						// sees an equal index and skips a second refresh.
						if(iCurrentFragment != clickedItem){
							iCurrentFragment = clickedItem;
							refreshDisplay();
							Pager.setCurrentItem(iCurrentFragment);
						}
					}
				});
				llContainer.addView(ll_top_layout);
				listItems.add(ll_top_layout);
			}
			
            // Must be created before refreshDisplay on the next step, which reads the theme from
            // it.
            mLocalUserDataService = new LocalUserDataService(this);
			
			refreshDisplay();
			
			// Runs last because it reads Categories.size() and iCurrentFragment.
			initPager();
        }
        
    }
    
    /**
     * Restyles every tab: the one at iCurrentFragment gets the highlight background, bold text and
     * highlight color, and all others get the selector, normal text and normal color. It needs
     * listItems, listItemTexts and mLocalUserDataService filled in first.
     */
    public void refreshDisplay(){
		for(int i=0;i<Categories.size(); ++i){
			LinearLayout ll_top_layout = listItems.get(i);
			TextView txt = listItemTexts.get(i);
			
			if(iCurrentFragment == i){
				ll_top_layout.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mHighlight));
				txt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				txt.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorHighlight));
			}
			else{
				ll_top_layout.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));
				txt.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				txt.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
			}
		}
	}
    
    public void onStart(){
    	super.onStart();
    	setTitle(R.string.info_wecare_forum, false, false);
    }
    
    private void initPager(){
		FragmentPagerAdapter adapter = new MyQAFragmentPagerAdapter(getSupportFragmentManager());		
		Pager = (ViewPager) findViewById(R.id.pager);
		Pager.setAdapter(adapter);
		// An offscreen limit equal to the category count keeps each category's page alive once it
		// is created, so swiping back does not rebuild it.
		Pager.setOffscreenPageLimit(Categories.size());
		Pager.setCurrentItem(iCurrentFragment);		
	}

	
	
	/**
	 * Handles clicks on the action views wired up in onCreateOptionsMenu, dispatching on the
	 * clicked view's id.
	 */
	class MenuItemOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
                case R.id.menuItemActionLayoutNewQuestion:
					{
                        Intent intent = new Intent(MyQAQAActivity.this, MyQANewQuestionActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        Bundle bundle = new Bundle();
                        // For example, if the current page holds a category whose CategoryId is
                        // "7", the new-question screen receives 7. parseInt throws
                        // NumberFormatException if the id is not numeric.
                        bundle.putInt("ActivityType", 1);
                        bundle.putInt("CategoryId", Integer.parseInt(Categories.get(Pager.getCurrentItem()).CategoryId));
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
					break;
				case R.id.menuItemActionLayoutAllMyQuestions:
					{
                        Intent intentAllMyQuestions = new Intent(MyQAQAActivity.this, MyQAAllMine.class);
                        intentAllMyQuestions.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        Bundle bundleAllMyQuestions = new Bundle();
                        // Both entries open MyQAAllMine; ActivityType 1 marks the questions entry
                        // and 2 the answers entry.
                        bundleAllMyQuestions.putInt("ActivityType", 1);
                        intentAllMyQuestions.putExtras(bundleAllMyQuestions);
                        startActivity(intentAllMyQuestions);
                    }
					break;
				case R.id.menuItemActionLayoutAllMyAnswers:
					{
                        Intent intentAllMyAnswers = new Intent(MyQAQAActivity.this, MyQAAllMine.class);
                        intentAllMyAnswers.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        Bundle bundleAllMyAnswers = new Bundle();
                        bundleAllMyAnswers.putInt("ActivityType", 2);
                        intentAllMyAnswers.putExtras(bundleAllMyAnswers);
                        startActivity(intentAllMyAnswers);
                    }
					break;
				default:
					break;
			}
		}	

	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        this.getMenuInflater().inflate(R.menu.menu_myqa_qaactivity, menu);
        // without network or categories onCreate returns before the theme service is created
        if (mLocalUserDataService != null) {
            this.mActionBar.setBackgroundDrawable(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mActionbarBackground));   
            
            for(int i=0; i<menu.size(); ++i){
			    MenuItem item = menu.getItem(i);
			    // The cast assumes every action view in this menu is a LinearLayout; items without
			    // an action view are skipped.
			    LinearLayout itemLayout = (LinearLayout)item.getActionView();
			    if(itemLayout != null){
				    itemLayout.setBackgroundResource(mLocalUserDataService.mWeCareTheme.mSelector);
				    itemLayout.setOnClickListener(new MenuItemOnClickListener());
			    }
		    }
        }
        
        // The network is checked again when the menu is built; without it every item is disabled.
        if (!MyHttpUtility.hasNetwork(this)) {
            for(int i=0; i<menu.size(); ++i){
                MenuItem item = menu.getItem(i);
                item.setEnabled(false);
            }
        }
        
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // These three ids return false without reaching super, because their navigation runs
        // through MenuItemOnClickListener on the action views.
        switch (item.getItemId()) {
	        case R.id.menuNewQuestion:
	        	return false;
	        case R.id.menuAllMyQuestions:
	        	return false;
	        case R.id.menuAllMyAnswers:
	        	return false;
        }
        
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Maps each page position one-to-one to the same index in Categories.
     */
    class MyQAFragmentPagerAdapter extends FragmentPagerAdapter{
		
		public MyQAFragmentPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls getItem only when its FragmentManager holds no fragment
			// for that position, so each category's fragment is normally built once, with its id
			// under "categoryid".
			Fragment fragment = new MyQAFragment(MyQAQAActivity.this, MyQAArrayAdapter.AdapterTye.AdapterForQA);
			Bundle args = new Bundle();
			args.putString("categoryid", Categories.get(position).CategoryId);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return Categories.get(position).Category;
		}

		@Override
		public int getCount() {
			return Categories.size();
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
        public void onPageSelected(int index) {
        	 // A tab click has already set iCurrentFragment before paging, so this branch runs
        	 // only for swipes.
        	 if(iCurrentFragment != index){
        		 iCurrentFragment = index;
        		 Pager.setCurrentItem(iCurrentFragment);
        		 refreshDisplay();
        	 }
        }
    }
}
