/*
 * Entry screen of the test module. It inflates test_frame, turns four labels white, and its start
 * view opens TestMainActivity with the mFlag_CallFromTestMainFragment extra set to true. That flag
 * makes the activity start at step 1 and finish on any cancel instead of returning to step 0.
 */
package com.zalrelix.function.test;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrelix.R;
import com.zalrelix.common.baseclass.WeCareBaseFragment;

/**
 * 检测模块主界面。
 * 
 */
public class TestMainFragment extends WeCareBaseFragment {
	private static String TAG_TESTFRAGMENT = "TestMainFragment";
	
	private static String EXTRA_TITLE = "title";	

	/**
	 * The title is stored in the arguments under EXTRA_TITLE. The 2 is only the Bundle's initial
	 * capacity.
	 */
	public static final TestMainFragment newInstance(String title) {
		TestMainFragment f = new TestMainFragment();

		// 以参数传入标题
		Bundle bdl = new Bundle(2);
		bdl.putString(EXTRA_TITLE, title);
		f.setArguments(bdl);

		return f;
	}

	// //////////////////////////////////////////////////////
	private TextView tv_1;
	private TextView tv_21;
	private TextView tv_22;
	private TextView tv_23;

	private TextView tv_start;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d(TAG_TESTFRAGMENT, "----onCreate");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// Inflated with a null root, so the layout's root parameters are not resolved against the
		// container.
		View view = inflater.inflate(R.layout.test_frame, null);

		Log.d(TAG_TESTFRAGMENT, "---onCreateView");

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();

		Log.d(TAG_TESTFRAGMENT, "----onStart");

	}

	@Override
	public void onResume() {
		super.onResume();

		// 刷新“个人配置”
		refreshPersonalConfig();

		Log.d(TAG_TESTFRAGMENT, "--onResume");

	}

	@Override
	public void setContents() {
		super.setContents();

		// Views are looked up through the activity, so this fragment's view must already be in the
		// activity's hierarchy when setContents runs.
		tv_1 = (TextView) getActivity().findViewById(R.id.tv_1);
		tv_1.setTextColor(context.getResources().getColor(R.color.white));

		tv_21 = (TextView) getActivity().findViewById(R.id.tv_21);
		tv_22 = (TextView) getActivity().findViewById(R.id.tv_22);
		tv_23 = (TextView) getActivity().findViewById(R.id.tv_23);
		tv_21.setTextColor(context.getResources().getColor(R.color.white));
		tv_22.setTextColor(context.getResources().getColor(R.color.white));
		tv_23.setTextColor(context.getResources().getColor(R.color.white));

		tv_start = (TextView) getActivity().findViewById(R.id.tv_start);
	}

	@Override
	public void setListeners() {
		super.setListeners();

		tv_start.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) 
			{
				//设置启动标记，标记测试模块主界面启动
				Bundle bundle = new Bundle();
				// A fresh Intent per click, so each launch carries the flag and starts a new test
				// flow.
				bundle.putBoolean("mFlag_CallFromTestMainFragment", true);
				
				Intent intent = new Intent(getActivity(), TestMainActivity.class);
				
				intent.putExtras(bundle);

				startActivity(intent);
			}
		});
	}
}
