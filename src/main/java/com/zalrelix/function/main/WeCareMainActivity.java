/*
 * Runs the app's main screen: a ViewPager of five fragments, a bottom bar of five tabs that
 * mirrors the pager, a side drawer whose entries open feature activities, an options menu and a
 * double-press back exit. The field iCurrentFragment is the one shared selection index; tab
 * clicks, page swipes and drawer events read or update it, and refreshDisplay restyles the title
 * and tabs from it. setContents must bind the views before onStart runs, because initData and the
 * adapter use mDrawerLayout and mViewPager. onStart rebuilds the fragments and the adapter and
 * restores the saved index, and onPause writes that index back to storage.
 */
package com.zalrelix.function.main;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelix.R;
import com.zalrelix.common.baseclass.WeCareMainBaseActivity;
import com.zalrelix.common.baseclass.WeCareMainBaseFragment;
import com.zalrelix.common.util.MyTimeUtility;
import com.zalrelix.common.util.MyWeCareUtility;
import com.zalrelix.function.bloodglucose.BGActivity;
import com.zalrelix.function.bloodpressure.BPActivity;
import com.zalrelix.function.calendar.MenstruationCalendarActivity;
import com.zalrelix.function.configuration.ConfigurationActivity;
import com.zalrelix.function.daily.DailyActivity;
import com.zalrelix.function.drugs.DrugMainActivity;
import com.zalrelix.function.engineering.EngineeringActivity;
import com.zalrelix.function.managebox.ManageBoxMainActivity;
import com.zalrelix.function.psa.PSAActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class WeCareMainActivity extends WeCareMainBaseActivity {

	/**
	 * Page indexes in the order the fragments are added in initData; index 0 matches ll_main_11
	 * and index 4 matches ll_main_15.
	 */
	public static final int INDEX_WECARE_MAIN1 = 0;
    public static final int INDEX_WECARE_MAIN2 = 1;
    public static final int INDEX_WECARE_MAIN3 = 2;
    public static final int INDEX_WECARE_MAIN4 = 3;
    public static final int INDEX_WECARE_MAIN5 = 4;  
	
	/**
	 * Log tag for the lifecycle and paging traces below.
	 */
	private static String TAG_WeCareMainActivity = "WeCareMainActivity";
	/**
	 * Selected page, 0 to 4; it also picks the title in mFragmentTitles, so a value outside that
	 * range makes the get calls throw IndexOutOfBoundsException.
	 */
	private int iCurrentFragment;
	private ViewPager mViewPager; 
	private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;

    private LinearLayout ll_drawer;
    private LinearLayout ll_drawer_1;
    private LinearLayout ll_drawer_2;  
    private LinearLayout ll_drawer_3;  
    private LinearLayout ll_drawer_4; 
    private LinearLayout ll_drawer_5; 
    private LinearLayout ll_drawer_6;   
    private LinearLayout ll_drawer_20;  
    private TextView tv_drawer_1; 
    private TextView tv_drawer_2; 
    private TextView tv_drawer_3;
    private TextView tv_drawer_4;
    private TextView tv_drawer_5;   
    private TextView tv_drawer_6; 
    private TextView tv_drawer_20; 
    
    /**
     * Rebuilt by initData on every onStart; the adapter's getItem and getCount read this list
     * directly.
     */
    private List<WeCareMainBaseFragment> mFragments = null; 
    /**
     * Titles at the same indexes as mFragments; index 0 doubles as the title shown while the
     * drawer is open.
     */
    private List<String> mFragmentTitles;
    
    private MyAdapter mMyAdapter;

    /**
     * Bottom tab bar; the suffixes 11 to 15 map to page indexes 0 to 4.
     */
    private LinearLayout ll_main_11, ll_main_12, ll_main_13, ll_main_14, ll_main_15; 
    private TextView tv_main_11, tv_main_12, tv_main_13, tv_main_14, tv_main_15; 
    private ImageView iv_main_11, iv_main_12, iv_main_13, iv_main_14, iv_main_15;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wecare_main_frame);
		
		Log.d(TAG_WeCareMainActivity, "----onCreate");    
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d(TAG_WeCareMainActivity, "----onStart"); 

		// Must come before the adapter is built, because getCount and getItem read mFragments, and
		// before prepareDrawer; it also needs mDrawerLayout, which setContents has already bound.
		initData();
		
        //to restore iCurrentFragment
        String sShowPrevious = mLocalUserDataService.readStringKeyFromSavedContext("WeCareMainActivity_iCurrentFragment");      
        // A missing or empty saved value starts on page 0; otherwise the stored text such as "3"
        // selects page 3, and non-numeric text makes Integer.valueOf throw NumberFormatException.
        if(sShowPrevious == null || sShowPrevious.isEmpty()) {
        	iCurrentFragment = 0;
        }else{  
        	iCurrentFragment = Integer.valueOf(sShowPrevious);
        }    
        
		//Establish ViewPager
        mMyAdapter = new MyAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mMyAdapter);
		mViewPager.setCurrentItem(iCurrentFragment);
      
		// Applies the current theme and feature flags to the drawer before it can first be shown.
		prepareDrawer();
	}

	@Override
	protected void onRestart() {
		super.onRestart();    
		Log.d(TAG_WeCareMainActivity, "-----onRestart");
	}

	@Override
	public void onResume() {
		super.onResume();	
		Log.d(TAG_WeCareMainActivity, "----onResume"); 
		  
		// Reselects the stored page and restyles the tabs so the bar and the title agree with
		// iCurrentFragment each time the screen comes back.
		mViewPager.setCurrentItem(iCurrentFragment);
		refreshDisplay();
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG_WeCareMainActivity, "----onPause");
			
		// Saved on every pause so the next onStart restores the same tab.
		mLocalUserDataService.updateStringKeyToSavedContext("WeCareMainActivity_iCurrentFragment", String.valueOf(iCurrentFragment));
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Log.d(TAG_WeCareMainActivity, "----onStop");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();	
		Log.d(TAG_WeCareMainActivity, "-----onDestroy");
	}
	
	/**
	 * Only request code 1601 (ConfigurationActivity, started from menuitem_1) is handled; results
	 * from the drawer's 1101, 1002 and 1701 launches fall through to default and do nothing here.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG_WeCareMainActivity, "--onActivityResult, requestCode=" + requestCode);
		
		super.onActivityResult(requestCode, resultCode, data);		
		switch (requestCode) {
			case 1601: //Configuration
				if(data != null){		
					// A restart request takes priority; the theme flag is only checked when no
					// restart is asked for, and a null data intent skips both.
					boolean flag_restart = data.getBooleanExtra("flag_restart", false) ;  
					if(flag_restart) {
						Log.d(TAG_WeCareMainActivity, "---onActivityResult, flag_restart=" + flag_restart);	
						MyWeCareUtility.restartWeCare(mContext);			
					} else {				
						boolean mThemeChanged = data.getBooleanExtra("mThemeChanged", false);
						if(mThemeChanged) {
							refreshPersonalConfig();
							setBackground();
						}			
					}
				}
				
				break;
				
			default:
				break;
		}
	}

	/**
	 * Exits only on a second press that comes within 1000 timestamp units of the previous one;
	 * e.g. presses at 5000 and 5800 give 800 <= 1000 and finish, while presses at 5000 and 6500
	 * give 1500 and only show the toast and store 6500 as the new reference.
	 */
	public void onBackPressed() {  
		Log.d(TAG_WeCareMainActivity, "----onBackPressed"); 
		   
		// The last press time lives in shared preferences, so an old value from an earlier session
		// just counts as a first press, because the gap is large.
		String ts=mLocalUserDataService.readStringKeyFromSharePreference("MyPreference", "ts_last_backpressed");
		if(ts==null || ts.isEmpty()){
			//Two clicks is required to exit
			Toast.makeText(mContext, R.string.info_one_more_click, Toast.LENGTH_SHORT).show();
			mLocalUserDataService.writeStringKeyToSharePreference("MyPreference", "ts_last_backpressed", String.valueOf(MyTimeUtility.getCurrentTimestamp()));
			
		}else{
			// Long.valueOf throws NumberFormatException if the stored text is not a number.
			long ts_last=Long.valueOf(ts);
	    	long ts_current=MyTimeUtility.getCurrentTimestamp();
	    	if((ts_current-ts_last)<=1000){
	    		//less than 1s，
	    		Intent intent = getIntent();
	    		// Result code 0 is Activity.RESULT_CANCELED, returned with the launching intent.
	    		setResult(0, intent);  
	    		finish();
	    	}else{   		
				//Two clicks is required to exit
				Toast.makeText(mContext, R.string.info_one_more_click, Toast.LENGTH_SHORT).show();
				mLocalUserDataService.writeStringKeyToSharePreference("MyPreference", "ts_last_backpressed", String.valueOf(ts_current));
	    	}
		}	      
	}	

	@Override
	public void setContents() {
		super.setContents();
		
		Log.d(TAG_WeCareMainActivity, "----setContents");	
		
		// Binds every view that later steps dereference; mDrawerLayout and mViewPager must be set
		// before onStart uses them.
		mDrawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
    	
		ll_main_11 = (LinearLayout) findViewById(R.id.ll_main_11); 
		ll_main_12 = (LinearLayout) findViewById(R.id.ll_main_12); 
		ll_main_13 = (LinearLayout) findViewById(R.id.ll_main_13); 
		ll_main_14 = (LinearLayout) findViewById(R.id.ll_main_14); 
		ll_main_15 = (LinearLayout) findViewById(R.id.ll_main_15); 
		
		tv_main_11 = (TextView) findViewById(R.id.tv_main_11);
		tv_main_12 = (TextView) findViewById(R.id.tv_main_12);
		tv_main_13 = (TextView) findViewById(R.id.tv_main_13);
		tv_main_14 = (TextView) findViewById(R.id.tv_main_14);
		tv_main_15 = (TextView) findViewById(R.id.tv_main_15);
		
		iv_main_11 = (ImageView) findViewById(R.id.iv_main_11);
		iv_main_12 = (ImageView) findViewById(R.id.iv_main_12);
		iv_main_13 = (ImageView) findViewById(R.id.iv_main_13);
		iv_main_14 = (ImageView) findViewById(R.id.iv_main_14);
		iv_main_15 = (ImageView) findViewById(R.id.iv_main_15);
		
		//Menu
		View drawerView = getLayoutInflater().inflate(R.layout.wecare_main_drawer, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT); 		
		drawerView.setLayoutParams(params);
		
	    ll_drawer=(LinearLayout) findViewById(R.id.ll_drawer); 
	    // Clearing the container first keeps a repeated setContents call from stacking a second
	    // copy of the menu.
	    ll_drawer.removeAllViews();
	    ll_drawer.addView(drawerView);
	    
	    // Menu entries are looked up inside drawerView, the inflated menu, rather than through the
	    // activity's own findViewById.
	    ll_drawer_1 = (LinearLayout) drawerView.findViewById(R.id.ll_drawer_1); //bp
	    ll_drawer_2 = (LinearLayout) drawerView.findViewById(R.id.ll_drawer_2); //bg	
	    ll_drawer_3 = (LinearLayout) drawerView.findViewById(R.id.ll_drawer_3); //psa 
	    ll_drawer_4 = (LinearLayout) drawerView.findViewById(R.id.ll_drawer_4); //menstruation
	    ll_drawer_5 = (LinearLayout) drawerView.findViewById(R.id.ll_drawer_5); //drugs
	    ll_drawer_6 = (LinearLayout) drawerView.findViewById(R.id.ll_drawer_6); //Daily Report 
	    ll_drawer_20 = (LinearLayout) drawerView.findViewById(R.id.ll_drawer_20); //ManageBox
	    tv_drawer_1 = (TextView) drawerView.findViewById(R.id.tv_drawer_1);	//bp
	    tv_drawer_2 = (TextView) drawerView.findViewById(R.id.tv_drawer_2);	//bg	
	    tv_drawer_3 = (TextView) drawerView.findViewById(R.id.tv_drawer_3); //psa 
	    tv_drawer_4 = (TextView) drawerView.findViewById(R.id.tv_drawer_4); //menstruation
	    tv_drawer_5 = (TextView) drawerView.findViewById(R.id.tv_drawer_5); //drugs
	    tv_drawer_6 = (TextView) drawerView.findViewById(R.id.tv_drawer_6);  //Daily Report  
	    tv_drawer_20 = (TextView) drawerView.findViewById(R.id.tv_drawer_20);  //ManageBox	    
		
        //ViewPager
		mViewPager=(ViewPager) findViewById(R.id.pager);
	}
	
	@Override
	public void setListeners(){
		super.setListeners();
		
		Log.d(TAG_WeCareMainActivity, "----setListeners");	

    	// Each drawer event is passed on to mDrawerToggle, so this relies on initData having
    	// created the toggle before any drawer event arrives.
    	mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) { 
        		// While the drawer is open the up-left icon switches to its highlighted form and
        		// the title falls back to index 0.
        		iv_upleft.setImageDrawable(getResources().getDrawable(R.drawable.ic_wecare_menu32_h));
        		setWeCareTitle(mFragmentTitles.get(0)); 
            	
                mDrawerToggle.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            	iv_upleft.setImageDrawable(getResources().getDrawable(R.drawable.ic_wecare_menu32));
        		// On close the title returns to the selected page's title.
        		setWeCareTitle(mFragmentTitles.get(iCurrentFragment));  

            	mDrawerToggle.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            	// prepareDrawer runs on every slide callback, so the menu re-reads the database
            	// and restyles itself many times during a single drag.
            	prepareDrawer();            	
                mDrawerToggle.onDrawerSlide(drawerView, slideOffset);
            }  

            @Override
            public void onDrawerStateChanged(int newState) {
                mDrawerToggle.onDrawerStateChanged(newState);
            }
        });  

		// The up-left button toggles the drawer, and prepareDrawer runs before opening so the menu
		// shows current flags and theme.
		ll_upleft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mDrawerLayout.isDrawerOpen(ll_drawer)) {
					iv_upleft.setImageDrawable(getResources().getDrawable(R.drawable.ic_wecare_menu32));
					mDrawerLayout.closeDrawer(Gravity.START );
					
				} else {
					iv_upleft.setImageDrawable(getResources().getDrawable(R.drawable.ic_wecare_menu32_h));   							
					prepareDrawer();
					mDrawerLayout.openDrawer(Gravity.START );					
				}
			}

		});
		
		//Setup OnClickListener of ll_main_
		ll_main_11.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				// The guard skips work when the tab is already selected; refreshDisplay restyles
				// first, then setCurrentItem fires onPageSelected, which sees the same index and
				// does nothing more.
				if (iCurrentFragment != 0) {					
					iCurrentFragment = 0;
					refreshDisplay();
					mViewPager.setCurrentItem(iCurrentFragment);
				}
			}
		});		
		ll_main_12.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (iCurrentFragment != 1) {					
					iCurrentFragment = 1;
					refreshDisplay();
					mViewPager.setCurrentItem(iCurrentFragment);
				}
			}
		});		
		ll_main_13.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (iCurrentFragment != 2) {					
					iCurrentFragment = 2;
					refreshDisplay();
					mViewPager.setCurrentItem(iCurrentFragment);
				}
			}
		});		
		ll_main_14.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (iCurrentFragment != 3) {				
					iCurrentFragment = 3;
					refreshDisplay();
					mViewPager.setCurrentItem(iCurrentFragment);
				}
			}
		});		
		ll_main_15.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (iCurrentFragment != 4) {					
					iCurrentFragment = 4;
					refreshDisplay();
					mViewPager.setCurrentItem(iCurrentFragment);
				}
			}
		}); 	
		
		//Consume clicks on ll_drawer itself
		ll_drawer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});			
		// Feature activities get page 0 and mFlagOnBackPressed 1 as extras; the drawer is closed
		// before launching so it is shut when this screen returns.
		ll_drawer_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDrawerLayout.closeDrawer(ll_drawer);
				
				Bundle bundle = new Bundle();
				bundle.putInt("iCurrentFragment", 0);
				bundle.putInt("mFlagOnBackPressed", 1); 
				Intent intent = new Intent(mContext, BPActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, 1101);
			}
		});	
		ll_drawer_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDrawerLayout.closeDrawer(ll_drawer);
				
				Bundle bundle = new Bundle();
				bundle.putInt("iCurrentFragment", 0);
				bundle.putInt("mFlagOnBackPressed", 1);
				Intent intent = new Intent(mContext, BGActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, 1002);
			}
		});	
		ll_drawer_3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDrawerLayout.closeDrawer(ll_drawer);
				
				Bundle bundle = new Bundle();
				bundle.putInt("iCurrentFragment", 0);
				bundle.putInt("mFlagOnBackPressed", 1);
				Intent intent = new Intent(mContext, PSAActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, 1701);
			}
		});		
		// Started without a request code, so no result comes back to onActivityResult.
		ll_drawer_4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDrawerLayout.closeDrawer(ll_drawer);
				
				Intent intent = new Intent(mContext, MenstruationCalendarActivity.class);
				startActivity(intent);
			}
		});	
		ll_drawer_5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDrawerLayout.closeDrawer(ll_drawer);
				
				Intent intent = new Intent(mContext, DrugMainActivity.class);
				startActivity(intent);
			}
		});	
		ll_drawer_6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDrawerLayout.closeDrawer(ll_drawer);
				
				Intent intent = new Intent(mContext, DailyActivity.class);
				startActivity(intent);
			}
		});		
		ll_drawer_20.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDrawerLayout.closeDrawer(ll_drawer);
				
				Intent intent = new Intent(mContext, ManageBoxMainActivity.class);
				startActivity(intent);
			}
		});		    
		
		// Keeps iCurrentFragment and the tab bar in step when the user swipes between pages.
		mViewPager.setOnPageChangeListener(new ViewPagerListener());
	}

	// Relevant data
	private void initData() {  			
		// Initialize fragments mFragments
        mFragments = new ArrayList<WeCareMainBaseFragment>();
        
        // Each fragment receives the app name plus its 1-based position, e.g. ":3" for index 2.
        mFragments.add(WeCareMainFragment1.newInstance(getString(R.string.app_name) + ":1"));
        mFragments.add(WeCareMainFragment2.newInstance(getString(R.string.app_name) + ":2"));
        mFragments.add(WeCareMainFragment3.newInstance(getString(R.string.app_name) + ":3"));
        mFragments.add(WeCareMainFragment4.newInstance(getString(R.string.app_name) + ":4"));
        mFragments.add(WeCareMainFragment5.newInstance(getString(R.string.app_name) + ":5"));

		mFragmentTitles = new ArrayList<String>();
		mFragmentTitles.add(getString(R.string.app_name));
		mFragmentTitles.add(getString(R.string.info_health));
		mFragmentTitles.add(getString(R.string.info_monitor));
		mFragmentTitles.add(getString(R.string.info_community));	
		mFragmentTitles.add(getString(R.string.info_personal));	
		// Setup drawerShadow
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
 
        // Overrides of the toggle callbacks call invalidateOptionsMenu without calling super, so
        // every open or close re-runs onPrepareOptionsMenu and its visibility rules.
        mDrawerToggle = new ActionBarDrawerToggle(
        		this,
        		mDrawerLayout,
        		R.drawable.ic_wecare_drawer,
        		R.string.drawer_open,
        		R.string.drawer_close) {

            @Override
            public void onDrawerClosed(View view) {
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                invalidateOptionsMenu();
            }
        };
	}
	
	/**
	 * Puts all five tabs back to the normal look: theme selector background, plain typeface and
	 * normal text color. refreshDisplay then highlights exactly one of them. The first icon is the
	 * same in both background styles; a style other than 0 or 1 leaves the icons as they were.
	 * Language id 0 gives text size 16, and any other id gives 12.
	 */
	public void resetMainTabs() {  	
		ll_main_11.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));
		ll_main_12.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));
		ll_main_13.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));
		ll_main_14.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));
		ll_main_15.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));   	
	
		tv_main_11.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		tv_main_12.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		tv_main_13.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		tv_main_14.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		tv_main_15.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

		tv_main_11.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
		tv_main_12.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
		tv_main_13.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
		tv_main_14.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
		tv_main_15.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));	
		
		switch(mLocalUserDataService.mWeCareTheme.getBackgroundStyle()) {
			case 0: //normal background
				 iv_main_11.setImageResource(R.drawable.ic_wecare_main_1);
				 iv_main_12.setImageResource(R.drawable.ic_wecare_main_2);
				 iv_main_13.setImageResource(R.drawable.ic_wecare_main_3);
				 iv_main_14.setImageResource(R.drawable.ic_wecare_main_4);
				 iv_main_15.setImageResource(R.drawable.ic_wecare_main_5);
				break;
			case 1: //white background
				 iv_main_11.setImageResource(R.drawable.ic_wecare_main_1);
				 iv_main_12.setImageResource(R.drawable.ic_wecare_main_2_white);
				 iv_main_13.setImageResource(R.drawable.ic_wecare_main_3_white);
				 iv_main_14.setImageResource(R.drawable.ic_wecare_main_4_white);
				 iv_main_15.setImageResource(R.drawable.ic_wecare_main_5_white);
				 break;
			default:
				break;
		}
		
		switch(mLocalUserDataService.mPersonalConfig.getLanguage_id()) {
			case 0:
				tv_main_11.setTextSize(16);
				tv_main_12.setTextSize(16);
				tv_main_13.setTextSize(16);
				tv_main_14.setTextSize(16);
				tv_main_15.setTextSize(16);
				break;
			default:
				tv_main_11.setTextSize(12);
				tv_main_12.setTextSize(12);
				tv_main_13.setTextSize(12);
				tv_main_14.setTextSize(12);
				tv_main_15.setTextSize(12);
				break;
		};
	}
		
	/**
	 * Restyles the title and tab bar for iCurrentFragment. With the drawer open only the title
	 * changes (to index 0); with it closed the page's title is set and setDisplayProfile gets
	 * true. For example, iCurrentFragment 2 with the drawer closed shows mFragmentTitles.get(2)
	 * and highlights ll_main_13 after resetMainTabs clears the others.
	 */
	public void refreshDisplay() {
		Log.d(TAG_WeCareMainActivity, "----refreshDisplay, iCurrentFragment=" + iCurrentFragment);
		
		boolean flag = mDrawerLayout.isDrawerOpen(ll_drawer); 
		if (flag) {  
			setWeCareTitle(mFragmentTitles.get(0));
		} else {
			setWeCareTitle(mFragmentTitles.get(iCurrentFragment));  
			setDisplayProfile(!mDrawerLayout.isDrawerOpen(ll_drawer));
		}
	
		// Resetting first is what clears the previous tab's highlight; without it two tabs could
		// stay bold.
		resetMainTabs(); //Reset mTabs	
		switch(iCurrentFragment) {
			case 0:	
				ll_main_11.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mHighlight));		
				 tv_main_11.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				 tv_main_11.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorHighlight));	
				break;
			case 1:
				ll_main_12.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mHighlight));
				 tv_main_12.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				 tv_main_12.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorHighlight));				
				break;
			case 2:
				ll_main_13.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mHighlight));	
				 tv_main_13.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				 tv_main_13.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorHighlight));				
				break;
			case 3:			
				ll_main_14.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mHighlight));	
				 tv_main_14.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				 tv_main_14.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorHighlight));				
				break;
			case 4:
				ll_main_15.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mHighlight));	
				 tv_main_15.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				 tv_main_15.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorHighlight));				
				break;
			default:
				break;
		}	
	}
	
	/**
	 * refreshDB runs first so the theme and personal config read below are current. Every entry is
	 * then reset to normal size and style before at most one is emphasized. ll_drawer_5 and
	 * ll_drawer_20 have no flag check here, so they keep whatever visibility their layout gives
	 * them.
	 */
	public void prepareDrawer() {  
        mLocalUserDataService.refreshDB();
        
        //Menu
        ll_drawer.setBackgroundResource(mLocalUserDataService.mWeCareTheme.mMenuFrameBackground);   
        
		ll_drawer_1.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));
		ll_drawer_2.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));
		ll_drawer_3.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));
		ll_drawer_4.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));
		ll_drawer_5.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));
		ll_drawer_6.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));
		ll_drawer_20.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));
		                
		tv_drawer_1.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));	
		tv_drawer_2.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));	 	
		tv_drawer_3.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));	
		tv_drawer_4.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));	
		tv_drawer_5.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));	   
		tv_drawer_6.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));	     
		tv_drawer_20.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));	           

		tv_drawer_1.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		tv_drawer_2.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		tv_drawer_3.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		tv_drawer_4.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		tv_drawer_5.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		tv_drawer_6.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		tv_drawer_20.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		
		tv_drawer_1.setTextSize(mLocalUserDataService.mWeCareTheme.mMenuItemTextSizeNormal);
		tv_drawer_2.setTextSize(mLocalUserDataService.mWeCareTheme.mMenuItemTextSizeNormal);
		tv_drawer_3.setTextSize(mLocalUserDataService.mWeCareTheme.mMenuItemTextSizeNormal);
		tv_drawer_4.setTextSize(mLocalUserDataService.mWeCareTheme.mMenuItemTextSizeNormal);
		tv_drawer_5.setTextSize(mLocalUserDataService.mWeCareTheme.mMenuItemTextSizeNormal);
		tv_drawer_6.setTextSize(mLocalUserDataService.mWeCareTheme.mMenuItemTextSizeNormal);
		tv_drawer_20.setTextSize(mLocalUserDataService.mWeCareTheme.mMenuItemTextSizeNormal);
		
		// Each feature entry is shown only when its personal-config flag is set; the flags are
		// read again on every call, so changes show up the next time the drawer is prepared.
		if(!mLocalUserDataService.mPersonalConfig.isFlag_bp()) {	
			ll_drawer_1.setVisibility(View.GONE);
		} else {
			ll_drawer_1.setVisibility(View.VISIBLE);
		}
		if(!mLocalUserDataService.mPersonalConfig.isFlag_bg()) {	
			ll_drawer_2.setVisibility(View.GONE);
		} else {
			ll_drawer_2.setVisibility(View.VISIBLE);
		}
		if(!mLocalUserDataService.mPersonalConfig.isFlag_psa()) {	
			ll_drawer_3.setVisibility(View.GONE);
		} else {
			ll_drawer_3.setVisibility(View.VISIBLE);
		}
		if(!mLocalUserDataService.mPersonalConfig.isFlag_menstruation()) {	
			ll_drawer_4.setVisibility(View.GONE);
		} else {
			ll_drawer_4.setVisibility(View.VISIBLE);
		}
		if(!mLocalUserDataService.mPersonalConfig.isFlag_daily()) {	
			ll_drawer_6.setVisibility(View.GONE);
		} else {
			ll_drawer_6.setVisibility(View.VISIBLE);
		}
				
	    // manual_input_type picks the emphasized entry: 5 bolds and enlarges the bp entry, 1 the
	    // bg entry, 15 the psa entry; any other value emphasizes none.
	    switch (mLocalUserDataService.mPersonalConfig.manual_input_type) {
			case 5: //bp
				tv_drawer_1.setTextSize(mLocalUserDataService.mWeCareTheme.mMenuItemTextSizeHighlighted);
				tv_drawer_1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));		
				break;
			case 1: //bg
				tv_drawer_2.setTextSize(mLocalUserDataService.mWeCareTheme.mMenuItemTextSizeHighlighted);
				tv_drawer_2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));		
				break;
			case 15: //psa
				tv_drawer_3.setTextSize(mLocalUserDataService.mWeCareTheme.mMenuItemTextSizeHighlighted);
				tv_drawer_3.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));		
				break;
			default:	
				break;	
		};			
	} 
 
	/**
	 * Adds the menu_main items; their visibility is decided in onPrepareOptionsMenu.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);		
		
		return super.onCreateOptionsMenu(menu);
	}
	
    /**
     * While the drawer is open all three items are hidden. With it closed, menuitem_1 and
     * menuitem_2 show, and menuitem_3 shows only if the engineering flag is set; with the flag off
     * it is hidden either way.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) { 
    	boolean flag = false; 	
        // If the drawer is open, hide actionbar-specific's
        flag = mDrawerLayout.isDrawerOpen(ll_drawer);	
        menu.findItem(R.id.menuitem_1).setVisible(!flag); //Configuration
        menu.findItem(R.id.menuitem_2).setVisible(!flag); //Exit 

        if(!mLocalUserDataService.mPersonalConfig.isFlag_engineering_menu()) {
        	 menu.findItem(R.id.menuitem_3).setVisible(false); //engineering
        } else {
        	 menu.findItem(R.id.menuitem_3).setVisible(!flag);  //engineering
        }
     
		// Keeps the profile display in step with the drawer state each time the menu is
		// re-prepared.
		setDisplayProfile(!flag);
	    
        return super.onPrepareOptionsMenu(menu);
    }
	
	/**
	 * The toggle gets first claim on the event so a tap on the drawer icon opens or closes the
	 * drawer instead of reaching the switch.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = true;
		
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

		switch (item.getItemId()) {				
			case R.id.menuitem_1: 		
				Intent intent = new Intent(mContext, ConfigurationActivity.class);
				startActivityForResult(intent, 1601);			
				break;
			case R.id.menuitem_2: 	
				// The Exit item finishes at once, without the double-press check that
				// onBackPressed uses.
				Toast.makeText(mContext, "Exit", Toast.LENGTH_SHORT).show();
				finish();
				break;				
			case R.id.menuitem_3: 	
				Intent intent_engineering = new Intent(mContext, EngineeringActivity.class);
				startActivity(intent_engineering);
				break;			
			default:	
				flag = super.onOptionsItemSelected(item);
		}

		return flag;
	}
	
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Syncing after restore makes the toggle's indicator match whether the drawer came back
        // open or closed.
        super.onPostCreate(savedInstanceState);
        //Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets the toggle update its indicator for the new configuration.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }
    
	// Show icons in the overflow menu through the hidden MenuBuilder API
	@Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // Only the action bar's menu whose class simple name is MenuBuilder is changed;
        // setOptionalIconsVisible is called through reflection, and any failure is swallowed so
        // the menu still opens, just without icons.
        if(featureId == Window.FEATURE_ACTION_BAR && menu != null){
            if(menu.getClass().getSimpleName().equals("MenuBuilder")){
                try{
                    Method m = menu.getClass().getDeclaredMethod(
                        "setOptionalIconsVisible", Boolean.TYPE);
                    m.setAccessible(true);
                    m.invoke(menu,true);
                } catch(Exception e){
                    //do nothing
                }
            }
        }
        return super.onMenuOpened(featureId, menu);
    }	

    /**
     * Serves the fragments prebuilt in mFragments. super.instantiateItem first looks in the
     * FragmentManager for a fragment already tagged for this pager and position, and only calls
     * getItem when none is found.
     */
    class MyAdapter extends FragmentPagerAdapter {
		  private Fragment mCurrentPrimaryItem = null;
		  private FragmentManager fm;
		  
	      public MyAdapter(FragmentManager fm) {
	  		  super(fm);
	  		  this.fm = fm;
	      }
	      
	      @Override
	      public void setPrimaryItem(ViewGroup container, int position, Object object) {
	    	  Log.d(TAG_WeCareMainActivity, "----setPrimaryItem, position=" + position);  
	    	  
	          super.setPrimaryItem(container, position, object);
	      }
		  
		  @Override
		  public Fragment getItem(int position) {
			  Log.d(TAG_WeCareMainActivity, "----getItem, position=" + position);
			  
			  // Returns the prebuilt instance from the current list instead of creating one, so
			  // position must be below mFragments.size().
			  return mFragments.get(position);
		  }
		  
		  @Override
		  public Object instantiateItem(ViewGroup container, int position) {
			   Fragment f = (Fragment) super.instantiateItem(container, position);
			   
			   switch(iCurrentFragment) {
				   case 0:
					   break;
				   case 1:
					   break;
				   case 2:
					   break;
				   case 3:
					   break;		
				   case 4:
					   break;					   
				   default:
					   break;
			   }
		     
				return f;			   
		  }
	  
		  @Override
		  public int getCount() {
			  Log.d(TAG_WeCareMainActivity, "----getCount(), FRAGMENT_NUMBER=" + mFragments.size()); 
			  
			  return mFragments.size();
		  }
		  
	      @Override
	      public int getItemPosition(Object object) {
	    	  Log.d(TAG_WeCareMainActivity, "----getItemPosition(), POSITION_NONE=" + POSITION_NONE);
	    	  
	          // POSITION_NONE makes the pager treat every item as gone whenever it rechecks
	          // positions, such as after notifyDataSetChanged, so it destroys and reinstantiates
	          // each page.
	          return POSITION_NONE;
	      }
		  
		  @Override
		  public void destroyItem(ViewGroup container, int position, Object object) {
			  Log.d(TAG_WeCareMainActivity, "----destroyItem, position=" + position);
			  
			  super.destroyItem(container, position, object);
		  }
    }

	/**
	 * Page-change callback; only onPageSelected does anything, while scroll events are ignored.
	 */
	private class ViewPagerListener implements ViewPager.OnPageChangeListener {
		
		@Override
		public void onPageScrollStateChanged(int state) {
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
		}
		
		@Override
		public void onPageSelected(int index) {	
			Log.d(TAG_WeCareMainActivity, "----onPageSelected, index=" + index);
			
			// A tab click has already set iCurrentFragment, so the guard stops that path from
			// restyling twice; a swipe arrives with a new index and updates both the tab bar and
			// the title.
			if (iCurrentFragment != index) {
				iCurrentFragment = index;
				mViewPager.setCurrentItem(iCurrentFragment);
				refreshDisplay();
			}			
		}
	}	
	
	public final class ViewHolder{
		public LinearLayout ll_1;
		public ImageView iv_1;
		public TextView tv_1;
	}
}
