/*
 * Main-screen fragment with five entry rows. Tapping a row marks it as the current item, restyles
 * all rows from the theme, and starts the activity for that row. mCurrentItem is the only state
 * shared between the click handlers and refreshDisplay, and onStart redraws from it each time the
 * fragment starts. refreshDisplay needs the views bound by setContents and the theme held by
 * mLocalUserDataService, so it must not run before setContents. Apart from their super calls, the
 * remaining lifecycle overrides only log.
 */
package com.zalrelix.function.main;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalrelix.R;
import com.zalrelix.common.baseclass.WeCareMainBaseFragment;
import com.zalrelix.function.calendar.MenstruationCalendarActivity;
import com.zalrelix.function.daily.DailyActivity;
import com.zalrelix.function.drugs.DrugMainActivity;
import com.zalrelix.function.records.DisplayRecordsActivity;
import com.zalrelix.function.test.TestMainActivity;

import java.util.Calendar;

public class WeCareMainFragment2 extends WeCareMainBaseFragment {
	private static String TAG_WeCareHealthFragment = "WeCareMainFragment2";
	/**
	 * Bundle key under which newInstance stores the title argument.
	 */
	private static String EXTRA_TITLE = "title";

	// 滚动区域
	private ScrollView sv_1;
	// 主背景区域
	private LinearLayout ll_1;

	// 数据选择区域（跟随主题样式变化）
	private LinearLayout ll_2;

	// 数据录入项区域
	private LinearLayout ll_11, ll_12, ll_13, ll_14, ll_15;

	// 数据录入项文本
	private TextView tv_111, tv_121, tv_131, tv_141, tv_151;

	// 当前选项
	private int	mCurrentItem = 0;
	
	/**
	 * Stores the title in the arguments bundle, which the system keeps with the fragment when it
	 * is recreated; the capacity of 2 is only an initial size hint.
	 */
	public static final WeCareMainFragment2 newInstance(String title) {
		WeCareMainFragment2 f = new WeCareMainFragment2();
		Bundle bdl = new Bundle(2);
		bdl.putString(EXTRA_TITLE, title);
		f.setArguments(bdl);
		return f;
	}

	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		
		Log.d(TAG_WeCareHealthFragment, "---onCreate");
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating with a null parent means the root's XML layout params have no container to
		// apply to; the fragment manager attaches the returned view.
		View view = inflater.inflate(R.layout.wecare_2_frame, null);
		
		Log.d(TAG_WeCareHealthFragment, "---onCreateView");
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		Log.d(TAG_WeCareHealthFragment, "---onActivityCreated");
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		Log.d(TAG_WeCareHealthFragment, "---onStart");
		
		// Reapplies the theme currently held by mLocalUserDataService and the selection highlight
		// every time the fragment is started.
		refreshDisplay();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		Log.d(TAG_WeCareHealthFragment, "---onResume");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		Log.d(TAG_WeCareHealthFragment, "---onPause");
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		Log.d(TAG_WeCareHealthFragment, "---onStop");
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		Log.d(TAG_WeCareHealthFragment, "---onDestroyView");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		Log.d(TAG_WeCareHealthFragment, "---onDestroy");
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		
		Log.d(TAG_WeCareHealthFragment, "---onDetach");
	}
	
	@Override
	public void setContents() {
		super.setContents();
		
		// All lookups go through getView, so this works only after onCreateView has returned the
		// inflated layout.
		sv_1 = (ScrollView) getView().findViewById(R.id.sv_1);
		// Hides only the scroll bar of the outer scroll area; scrolling itself still works.
		sv_1.setVerticalScrollBarEnabled(false);
		
		ll_1 = (LinearLayout) getView().findViewById(R.id.ll_1);
		ll_2 = (LinearLayout) getView().findViewById(R.id.ll_2);
		ll_11 = (LinearLayout) getView().findViewById(R.id.ll_11);
		ll_12 = (LinearLayout) getView().findViewById(R.id.ll_12);
		ll_13 = (LinearLayout) getView().findViewById(R.id.ll_13);
		ll_14 = (LinearLayout) getView().findViewById(R.id.ll_14);
		ll_15 = (LinearLayout) getView().findViewById(R.id.ll_15);
		
		tv_111 = (TextView) getView().findViewById(R.id.tv_111);
		tv_121 = (TextView) getView().findViewById(R.id.tv_121);
		tv_131 = (TextView) getView().findViewById(R.id.tv_131);
		tv_141 = (TextView) getView().findViewById(R.id.tv_141);
		tv_151 = (TextView) getView().findViewById(R.id.tv_151);
	}

	@Override
	public void setListeners() {
		super.setListeners();
		
		// ll_11 to ll_15 stand for items 0 to 4 and open TestMainActivity, DisplayRecordsActivity,
		// MenstruationCalendarActivity, DrugMainActivity and DailyActivity in that order.
		ll_11.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each row handler follows the same pattern: restyle only if the selection
				// changed, then launch anyway, so tapping the row that is already selected still
				// opens its screen.
				if (mCurrentItem != 0) {
					mCurrentItem = 0;
					refreshDisplay();
				}

				Intent intent;
				// 跳转到测试选择界面
				intent = new Intent(getActivity(), TestMainActivity.class);
				startActivity(intent);

			}

		});

		ll_12.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mCurrentItem != 1) {
					mCurrentItem = 1;
					refreshDisplay();
				}

				Intent intent;
				// 跳转到记录显示界面，显示今天的记录
				intent = new Intent(getActivity(), DisplayRecordsActivity.class);
				// Calendar.MONTH is zero-based, hence the +1; on 5 March the extras carry that
				// year as yyyy, mm 3 and dd 5, with record_type 0.
				Calendar c = Calendar.getInstance();
				int yyyy = c.get(Calendar.YEAR);
				int mm = c.get(Calendar.MONTH) + 1;
				int dd = c.get(Calendar.DAY_OF_MONTH);
				Bundle bundle = new Bundle();
				bundle.putInt("record_type", 0);
				bundle.putInt("yyyy", yyyy);
				bundle.putInt("mm", mm);
				bundle.putInt("dd", dd);
				intent.putExtras(bundle);
				startActivity(intent);
			}

		});

		ll_13.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mCurrentItem != 2) {
					mCurrentItem = 2;
					refreshDisplay();
				}

				Intent intent;
				// 跳转到月经日历界面
				intent = new Intent(getActivity(), MenstruationCalendarActivity.class);
				startActivity(intent);
			}

		});

		ll_14.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mCurrentItem != 3) {
					mCurrentItem = 3;
					refreshDisplay();
				}

				Intent intent;
				// 跳转到药品管理界面
				intent = new Intent(getActivity(), DrugMainActivity.class);
				startActivity(intent);

			}

		});

		ll_15.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mCurrentItem != 4) {
					mCurrentItem = 4;
					refreshDisplay();
				}

				// This row builds its intent from mContext, while the other rows use getActivity.
				Intent intent = new Intent(mContext,
						DailyActivity.class);
				startActivity(intent);
			}

		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG_WeCareHealthFragment, "---onActivityResult, requestCode="
				+ requestCode);
	}

	public void refreshDisplay() {
		// Every row is first reset to the unselected border, normal typeface and normal text
		// colour, so only the row chosen below ends up highlighted. ll_2 also gets the theme
		// background on each refresh, so it follows the theme as the rows do.
		ll_11.setBackground(getResources().getDrawable(
				mLocalUserDataService.mWeCareTheme.mDataAreaSelectorBorder));
		ll_12.setBackground(getResources().getDrawable(
				mLocalUserDataService.mWeCareTheme.mDataAreaSelectorBorder));
		ll_13.setBackground(getResources().getDrawable(
				mLocalUserDataService.mWeCareTheme.mDataAreaSelectorBorder));
		ll_14.setBackground(getResources().getDrawable(
				mLocalUserDataService.mWeCareTheme.mDataAreaSelectorBorder));
		ll_15.setBackground(getResources().getDrawable(
				mLocalUserDataService.mWeCareTheme.mDataAreaSelectorBorder));
		
		tv_111.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		tv_121.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		tv_131.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		tv_141.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		tv_151.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		
		// Set default text color
		tv_111.setTextColor(mContext.getResources().getColor(
				mLocalUserDataService.mWeCareTheme.mDataAreaTextColorNormal));
		tv_121.setTextColor(mContext.getResources().getColor(
				mLocalUserDataService.mWeCareTheme.mDataAreaTextColorNormal));
		tv_131.setTextColor(mContext.getResources().getColor(
				mLocalUserDataService.mWeCareTheme.mDataAreaTextColorNormal));
		tv_141.setTextColor(mContext.getResources().getColor(
				mLocalUserDataService.mWeCareTheme.mDataAreaTextColorNormal));
		tv_151.setTextColor(mContext.getResources().getColor(
				mLocalUserDataService.mWeCareTheme.mDataAreaTextColorNormal));

		// 整体背景
		ll_2.setBackground(getResources().getDrawable(
				mLocalUserDataService.mWeCareTheme.mBackground));

		// Set seleted item
		switch (mCurrentItem) {
		// Values 0 to 4 map to ll_11 to ll_15 and their texts tv_111 to tv_151; any other value
		// leaves every row in the reset style. For example, after the records row is tapped
		// mCurrentItem is 1, so ll_12 gets mBackgroundHighlight and tv_121 turns bold in
		// mTextColorHighlight.
		case 0:
			ll_11.setBackground(getResources().getDrawable(
					mLocalUserDataService.mWeCareTheme.mBackgroundHighlight));
			tv_111.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			tv_111.setTextColor(mContext.getResources().getColor(
					mLocalUserDataService.mWeCareTheme.mTextColorHighlight));
			break;
		case 1:
			ll_12.setBackground(getResources().getDrawable(
					mLocalUserDataService.mWeCareTheme.mBackgroundHighlight));
			tv_121.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			tv_121.setTextColor(mContext.getResources().getColor(
					mLocalUserDataService.mWeCareTheme.mTextColorHighlight));
			break;
		case 2:
			ll_13.setBackground(getResources().getDrawable(
					mLocalUserDataService.mWeCareTheme.mBackgroundHighlight));
			tv_131.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			tv_131.setTextColor(mContext.getResources().getColor(
					mLocalUserDataService.mWeCareTheme.mTextColorHighlight));
			break;
		case 3:
			ll_14.setBackground(getResources().getDrawable(
					mLocalUserDataService.mWeCareTheme.mBackgroundHighlight));
			tv_141.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			tv_141.setTextColor(mContext.getResources().getColor(
					mLocalUserDataService.mWeCareTheme.mTextColorHighlight));
			break;
		case 4:
			ll_15.setBackground(getResources().getDrawable(
					mLocalUserDataService.mWeCareTheme.mBackgroundHighlight));
			tv_151.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			tv_151.setTextColor(mContext.getResources().getColor(
					mLocalUserDataService.mWeCareTheme.mTextColorHighlight));
			break;
		}
	}

}
