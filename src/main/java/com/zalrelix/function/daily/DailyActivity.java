/*
 * Shows four input pages (drug, meal, sport, diary) in a ViewPager under a row of four tabs, and
 * keeps the tab highlight and the visible page in step through the single index iCurrentFragment.
 * onCreate takes that index from the saved user context, and an intent extra overrides it. onStart
 * redraws the tabs and builds a fresh adapter positioned on that index. Tab clicks and page swipes
 * both update the index and call refreshDisplay. onPause writes the index back for the next visit.
 * refreshDisplay, initPager and setListeners use the views bound in setContents, so that must run
 * before any of them.
 */
package com.zalrelix.function.daily;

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

import java.util.Calendar;

/**
 * 日常管理 主类
 * 包含，输入用药、饮食、运动，记事档案等几项内容
 */
public class DailyActivity extends WeCareBaseActivity {
		// 记录ViewPager的当前选择 Fragment
		private int iCurrentFragment = 0;

		/*
		 * Daily activity 分4个fragment
		 */
		public final static int FRAGMENT_NUMBER = 4;

		/**
		 * Page positions in the adapter and tab order; ll_1/tv_1 through ll_4/tv_4 map to 0
		 * through 3.
		 */
		public final static int INDEX_ADD_DRUG = 0;
		public final static int INDEX_ADD_MEAL = 1;
		public final static int INDEX_ADD_SPORT = 2;
		public final static int INDEX_ADD_DIARY = 3;

		// 菜单
		private LinearLayout ll_1, ll_2, ll_3, ll_4;
		protected TextView tv_1, tv_2, tv_3, tv_4;

		// 定义ViewPager对象
		private ViewPager mViewPager;

		// 定义ViewPager适配器
		private MyAdapter mMyAdapter;

		private static String TAG_InputActivityDiary = "InputActivityDiary"; // for debug

		/**
		 * Called when the activity is first created.
		 */
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.daily_main_frame);

			Log.d(TAG_InputActivityDiary, "-----onCreate");

			// 取上次显示的 fragment序号
			String r_s_display_number = mLocalUserDataService.readStringKeyFromSavedContext("DailyActivity_iCurrentFragment");
			// An empty string means nothing was saved yet; any other text must be numeric, since
			// Integer.valueOf throws on anything else.
			if (r_s_display_number.isEmpty()) {
				iCurrentFragment = 0;
			} else {
				iCurrentFragment = Integer.valueOf(r_s_display_number);
			}

			// get bundle, default iCurrentFragment = 0
			Intent i = getIntent();
			Bundle r_bundle = i.getExtras();
			// Any extras bundle replaces the saved index, and a bundle without the key resets it
			// to 0. For example, with a saved "2" and extras lacking "iCurrentFragment", the index
			// becomes 0.
			if (r_bundle != null) {
				iCurrentFragment = r_bundle.getInt("iCurrentFragment", 0);
			}

		}

		@Override
		protected void onStart() {
			super.onStart();
			Log.d(TAG_InputActivityDiary, "-----onStart");

			setTitle(R.string.info_drawer_daily, true, false);

			// Highlight first, then build the pager. The onPageSelected that setCurrentItem may
			// trigger then finds the index already equal and does nothing.
			refreshDisplay();
			// A new adapter is attached on every onStart, so each return to the screen reattaches
			// the pages at the remembered index.
			initPager();

		}

		@Override
		protected void onRestart() {
			super.onRestart();
			Log.d(TAG_InputActivityDiary, "-----onRestart");
		}

		@Override
		public void onResume() {
			Log.d(TAG_InputActivityDiary, "-----onResume");

			super.onResume();

		}

		@Override
		public void onPause() {
			Log.d(TAG_InputActivityDiary, "-----onPause");

			super.onPause();

			// save the current fragment index
			mLocalUserDataService.updateStringKeyToSavedContext("DailyActivity_iCurrentFragment", String.valueOf(iCurrentFragment));

		}

		@Override
		public void onStop() {
			super.onStop();
			Log.d(TAG_InputActivityDiary, "-----onStop");
		}

		@Override
		public void onBackPressed() {
			Intent data = getIntent();
			// Hands the launching intent back unchanged with RESULT_CANCELED, whichever page was
			// shown.
			setResult(RESULT_CANCELED, data);
			finish();
		}

		@Override
		public void setContents() {
			super.setContents();
			Log.d(TAG_InputActivityDiary, "----setContents");

			ll_1 = (LinearLayout) findViewById(R.id.ll_1);
			ll_2 = (LinearLayout) findViewById(R.id.ll_2);
			ll_3 = (LinearLayout) findViewById(R.id.ll_3);
			ll_4 = (LinearLayout) findViewById(R.id.ll_4);

			tv_1 = (TextView) findViewById(R.id.tv_1);
			tv_2 = (TextView) findViewById(R.id.tv_2);
			tv_3 = (TextView) findViewById(R.id.tv_3);
			tv_4 = (TextView) findViewById(R.id.tv_4);

			// 获取ViewPager对象
			mViewPager = (ViewPager) findViewById(R.id.pager);
		}

		@Override
		public void setListeners() {
			super.setListeners();
			Log.d(TAG_InputActivityDiary, "----setListeners");

			// 设置每一个button的点击事件处理操作
			ll_1.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// Tapping the tab already shown does nothing, which avoids a redundant redraw
					// and page switch.
					if (iCurrentFragment != INDEX_ADD_DRUG) {
						iCurrentFragment = INDEX_ADD_DRUG;
						refreshDisplay();
						// The index is set before switching, so the onPageSelected this causes
						// sees no change and skips a second refresh.
						mViewPager.setCurrentItem(iCurrentFragment);
					}
				}
			});
			ll_2.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					if (iCurrentFragment != INDEX_ADD_MEAL) {
						iCurrentFragment = INDEX_ADD_MEAL;
						refreshDisplay();
						mViewPager.setCurrentItem(iCurrentFragment);
					}
				}
			});
			ll_3.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					if (iCurrentFragment != INDEX_ADD_SPORT) {
						iCurrentFragment = INDEX_ADD_SPORT;
						refreshDisplay();
						mViewPager.setCurrentItem(iCurrentFragment);
					}
				}
			});
			ll_4.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					if (iCurrentFragment != INDEX_ADD_DIARY) {
						iCurrentFragment = INDEX_ADD_DIARY;
						refreshDisplay();
						mViewPager.setCurrentItem(iCurrentFragment);
					}
				}
			});

			// 设置ViewPager选择页面监听
			mViewPager.setOnPageChangeListener(new ViewPagerListener());

		}

		private void initPager() {
			Log.d(TAG_InputActivityDiary, "----initPager");
			mMyAdapter = new MyAdapter(getSupportFragmentManager());

			mViewPager.setAdapter(mMyAdapter);
			// Starts the pager on the restored or intent-given page; values outside 0..3 are left
			// to ViewPager to handle.
			mViewPager.setCurrentItem(iCurrentFragment);

		}

		// 定义ViewPager的选择页面监听类
		private class ViewPagerListener implements ViewPager.OnPageChangeListener {
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			public void onPageSelected(int index) {
				// The comparison filters out selections caused by tab clicks, which already
				// updated the index and display.
				if (iCurrentFragment != index) {
					iCurrentFragment = index;
					mViewPager.setCurrentItem(iCurrentFragment);
					refreshDisplay();
				}
			}

			public void onPageScrollStateChanged(int arg0) {
			}
		}

		class MyAdapter extends FragmentPagerAdapter {
			public MyAdapter(FragmentManager fm) {
				super(fm);
			}

			@Override
			public Fragment getItem(int position) {
				Log.d(TAG_InputActivityDiary, "----getItem, position=" + position);
				// Every page gets a new empty Bundle, so no arguments reach the fragments.
				Bundle r_bundle = new Bundle();

				if (position == INDEX_ADD_DRUG)
					return DailyInputDrugFragment.newInstance(r_bundle);
				if (position == INDEX_ADD_MEAL)
					return DailyInputMealFragment.newInstance(r_bundle);
				if (position == INDEX_ADD_SPORT)
					return DailyInputSportFragment.newInstance(r_bundle);
				if (position == INDEX_ADD_DIARY)
					return DailyInputDiaryFragment.newInstance(r_bundle);

				// Reached only for positions outside 0..3, which getCount keeps ViewPager from
				// asking for.
				return null;
			}

			@Override
			public int getCount() {
				Log.d(TAG_InputActivityDiary, "----getCount(), FRAGMENT_NUMBER=" + FRAGMENT_NUMBER);

				return FRAGMENT_NUMBER;
			}

			/*
			 * 每次都重新加载 Fragment
			 */
			@Override
			public int getItemPosition(Object object) {
				Log.d(TAG_InputActivityDiary, "----getItemPosition(), POSITION_NONE=" + POSITION_NONE);

				// POSITION_NONE tells ViewPager, on a data-set change, to treat every page as gone
				// and rebuild it instead of keeping the old one.
				return POSITION_NONE;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				Log.d(TAG_InputActivityDiary, "----instantiateItem, position=" + position);

				// FragmentPagerAdapter returns the fragment already held by the FragmentManager
				// for this position, and calls getItem only when there is none. The casts below
				// therefore rely on getItem's position-to-class mapping.
				Fragment f_fragment = (Fragment) super.instantiateItem(container, position);
				if (position == INDEX_ADD_DRUG) {
					DailyInputDrugFragment f = (DailyInputDrugFragment) f_fragment;
				}

				if (position == INDEX_ADD_MEAL) {
					DailyInputMealFragment f = (DailyInputMealFragment) f_fragment;
				}

				if (position == INDEX_ADD_SPORT) {
					DailyInputSportFragment f = (DailyInputSportFragment) f_fragment;
					// 运动页的日期时间由宿主给出：当前时刻
					Calendar c = Calendar.getInstance();
					f.yyyy = c.get(Calendar.YEAR);
					f.mm = c.get(Calendar.MONTH) + 1;
					f.dd = c.get(Calendar.DAY_OF_MONTH);
					f.hh = c.get(Calendar.HOUR_OF_DAY);
					f.minute = c.get(Calendar.MINUTE);
				}

				if (position == INDEX_ADD_DIARY) {
					DailyInputDiaryFragment f = (DailyInputDiaryFragment) f_fragment;
				}

				return f_fragment;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				Log.d(TAG_InputActivityDiary, "----destroyItem, position=" + position);

				super.destroyItem(container, position, object);
			}
		}

		/*
		 * 显示当前按下的Tab
		 */
		public void refreshDisplay() {
			// Resets all four tabs to the theme's normal look, then highlights only the one
			// matching iCurrentFragment. An index outside 0..3 leaves no tab highlighted. Every
			// case sets the same title.
			Log.d(TAG_InputActivityDiary, "----refreshDisplay, iCurrentFragment=" + iCurrentFragment);

			// all change back to normal
			ll_1.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));
			ll_2.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));
			ll_3.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));
			ll_4.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));

			tv_1.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			tv_2.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			tv_3.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			tv_4.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

			tv_1.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
			tv_2.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
			tv_3.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
			tv_4.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));

			// then just light one
			switch (iCurrentFragment) {
			case INDEX_ADD_DRUG:
				setTitle(R.string.info_drawer_daily, true, false);
				ll_1.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mHighlight));
				tv_1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				tv_1.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorHighlight));
				break;
			case INDEX_ADD_MEAL:
				setTitle(R.string.info_drawer_daily, true, false);
				ll_2.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mHighlight));
				tv_2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				tv_2.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorHighlight));
				break;
			case INDEX_ADD_SPORT:
				setTitle(R.string.info_drawer_daily, true, false);
				ll_3.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mHighlight));
				tv_3.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				tv_3.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorHighlight));
				break;
			case INDEX_ADD_DIARY:
				setTitle(R.string.info_drawer_daily, true, false);
				ll_4.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mHighlight));
				tv_4.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				tv_4.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorHighlight));
				break;

			}
		}
	}
