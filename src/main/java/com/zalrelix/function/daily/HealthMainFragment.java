/*
 * Home screen with four tiles that shows today's and overall weight figures for the current user.
 * mMyWeightStatistics is built in onActivityCreated, then refreshed in onStart and again when the
 * daily-record screen returns RESULT_OK. setContents finds the tiles and text views through the
 * activity, and setListeners attaches the tile clicks. refreshStatistics needs both the views from
 * setContents and the statistics object, so both must exist before onStart.
 */
package com.zalrelix.function.daily;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrelix.R;
import com.zalrelix.common.baseclass.WeCareBaseFragment;
import com.zalrelix.common.baseclass.WeCareConstants;
import com.zalrelix.common.dataclass.StatisticsMyWeight;
import com.zalrelix.common.widgets.SquareLinearLayout;
import com.zalrelix.function.weight.WeightActivity;

public class HealthMainFragment extends WeCareBaseFragment {

	private static String TAG_HealthMainFragment = "HealthMainFragment";
	private static String EXTRA_TITLE = "title";
	SquareLinearLayout ll_1;
	SquareLinearLayout ll_2;
	SquareLinearLayout ll_3;
	SquareLinearLayout ll_4;
	private TextView tv_311;
	private TextView tv_312;
	private TextView tv_313;
	private TextView tv_314;
	private TextView tv_315;
	private TextView tv_321;
	private TextView tv_322;
	private StatisticsMyWeight mMyWeightStatistics;

	public static final HealthMainFragment newInstance(String title) {
		HealthMainFragment f = new HealthMainFragment();
		// The bundle is given a capacity of 2 but holds only the title.
		Bundle bdl = new Bundle(2);
		bdl.putString(EXTRA_TITLE, title);
		f.setArguments(bdl);
		return f;
	}

	/**
	 * 该方法首先执行。
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG_HealthMainFragment, "----onCreate");
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.health_main_frame, null);
		return view;
	}
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG_HealthMainFragment, "---onActivityCreated");
		// Built here because it needs the activity as a context; mLocalUserDataService is
		// inherited from the base fragment.
		mMyWeightStatistics = new StatisticsMyWeight(getActivity(), mLocalUserDataService.mCurrentUser.getUserid());

	}

	@Override
	public void onStart() {
		super.onStart();
		// Refreshing on every start also picks up changes made in WeightActivity, which is started
		// without asking for a result.
		refreshStatistics();

	}

	
	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG_HealthMainFragment, "--onResume");
	}
	

	@Override
	public void setContents() {
		super.setContents();
		ll_1 = (SquareLinearLayout) (getActivity().findViewById(R.id.ll_1));
		ll_2 = (SquareLinearLayout) (getActivity().findViewById(R.id.ll_2));
		ll_3 = (SquareLinearLayout) (getActivity().findViewById(R.id.ll_3));
		ll_4 = (SquareLinearLayout) (getActivity().findViewById(R.id.ll_4));
		tv_311 = (TextView) (getActivity().findViewById(R.id.tv_311));
		tv_312 = (TextView) (getActivity().findViewById(R.id.tv_312));
		tv_313 = (TextView) (getActivity().findViewById(R.id.tv_313));
		tv_314 = (TextView) (getActivity().findViewById(R.id.tv_314));
		tv_315 = (TextView) (getActivity().findViewById(R.id.tv_315));
		tv_321 = (TextView) (getActivity().findViewById(R.id.tv_321));
		tv_322 = (TextView) (getActivity().findViewById(R.id.tv_322));

	}

	@Override
	public void setListeners() {
		super.setListeners();
		ll_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG_HealthMainFragment, "----ll_1:onClick");
				Intent intent = new Intent(HealthMainFragment.this.getActivity(), DailyActivity.class);
				// Started for a result so onActivityResult can refresh the figures when the screen
				// returns RESULT_OK.
				startActivityForResult(intent, WeCareConstants.MYDAILYRECORD_INPUT_REQUEST_CODE);
			}
		});
		ll_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG_HealthMainFragment, "----ll_2:onClick");
				Intent intent = new Intent(HealthMainFragment.this.getActivity(), WeightActivity.class);
				startActivity(intent);
			}
		});
		ll_3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG_HealthMainFragment, "----ll_3:onClick");
			}
		});
		ll_4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG_HealthMainFragment, "----ll_4:onClick");
			}
		});
	}

	public void refreshStatistics(){
		// Recomputes the statistics before any field is read, so today's and total figures come
		// from the same data.
		mMyWeightStatistics.refreshAll(mLocalUserDataService.mCurrentUser.getUserid());
		// With no weight records today, the value fields are hidden and the first line shows the
		// no-data text instead.
		if (mMyWeightStatistics.s_today._s_counts == 0){
			this.tv_312.setVisibility(View.GONE);
			this.tv_313.setVisibility(View.GONE);
			this.tv_314.setVisibility(View.GONE);
			this.tv_315.setVisibility(View.GONE);
			this.tv_311.setText(R.string.bp_txt_no_data);
		}else {
			this.tv_312.setVisibility(View.VISIBLE);
			this.tv_313.setVisibility(View.VISIBLE);
			this.tv_314.setVisibility(View.VISIBLE);
			this.tv_315.setVisibility(View.VISIBLE);
			this.tv_311.setText(R.string.info_txt_weight);
			this.tv_312.setText(String.valueOf(mMyWeightStatistics.s_today._s_avg_weight));
			this.tv_315.setText(String.valueOf(mMyWeightStatistics.s_today._s_bmi));
		}
		// Totals are written in both cases, so they still show on days without records.
		this.tv_321.setText(String.valueOf(mMyWeightStatistics.s_total._s_counts));
		this.tv_322.setText(String.valueOf(mMyWeightStatistics.s_total._s_avg_weight));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG_HealthMainFragment, "----onActivityResult");
		// Only the daily-record request with RESULT_OK triggers a refresh; any other result or
		// request code is ignored here.
		switch (requestCode) {
		case WeCareConstants.MYDAILYRECORD_INPUT_REQUEST_CODE:
			switch (resultCode) {
			case Activity.RESULT_OK:
				refreshStatistics();
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

}
