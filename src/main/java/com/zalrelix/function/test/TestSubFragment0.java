/*
 * First step of the test flow: a screen with Previous and Next buttons that passes each click to
 * the host activity through OnClickSubFrame0NextListener. onAttach binds the host as the listener,
 * onActivityCreated looks up the views and wires the buttons, and onStart repaints them in the
 * current theme. The views are found only once the activity is created, so refreshDisplay relies
 * on onActivityCreated having run before onStart, as the fragment lifecycle orders them.
 */
package com.zalrelix.function.test;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrelix.R;
import com.zalrelix.common.baseclass.WeCareMainBaseFragment;

public class TestSubFragment0 extends WeCareMainBaseFragment
{

	private static String TAG_TestSubFragment0 = "TestSubFragment0";

	/**
	 * The host must implement this interface. TestMainActivity answers Previous by leaving with
	 * RESULT_CANCELED, and Next by moving to step 1.
	 */
	public interface OnClickSubFrame0NextListener {
		// 在Previous按钮被点击后调用
		public void OnClickSubFrame0Previous();

		// 在Next按钮被点击后调用
		public void OnClickSubFrame0Next();
	}

	private OnClickSubFrame0NextListener mListener;

	// //////////////////////////////////////////////////////
	private TextView tv_1;
	private TextView tv_21;
	private TextView tv_22;
	private TextView tv_23;

	private TextView tv_previous;
	private TextView tv_next;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d(TAG_TestSubFragment0, "----onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.test_subframe0, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// setContents must run before setListeners, because setListeners uses the views that
		// setContents finds.
		setContents();
		setListeners();
	}

	@Override
	public void onAttach(Activity activity) {
		Log.d(TAG_TestSubFragment0, "-----onAttach");
		super.onAttach(activity);
		try {
			// A host that does not implement the interface fails here, at attach time, with the
			// activity named in the message, rather than at the first click.
			mListener = (OnClickSubFrame0NextListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(
					activity.toString()
							+ "must implement OnClickSubFrame0NextListener");
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d(TAG_TestSubFragment0, "----onStart");
		
		// 按当前主题刷新显示
		refreshDisplay();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG_TestSubFragment0, "--onResume");
	}

	@Override
	public void setContents() {
		super.setContents();
		tv_1 = (TextView) getActivity().findViewById(R.id.tv_1);
		// These white colours are set before onStart, whose refreshDisplay overwrites them with
		// the theme's normal text colour.
		tv_1.setTextColor(mContext.getResources().getColor(R.color.white));

		tv_21 = (TextView) getActivity().findViewById(R.id.tv_21);
		tv_22 = (TextView) getActivity().findViewById(R.id.tv_22);
		tv_23 = (TextView) getActivity().findViewById(R.id.tv_23);
		tv_21.setTextColor(mContext.getResources().getColor(R.color.white));
		tv_22.setTextColor(mContext.getResources().getColor(R.color.white));
		tv_23.setTextColor(mContext.getResources().getColor(R.color.white));

		tv_previous = (TextView) getActivity().findViewById(R.id.tv_previous);
		tv_next = (TextView) getActivity().findViewById(R.id.tv_next);
	}

	@Override
	public void setListeners() {
		super.setListeners();

		tv_previous.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d(TAG_TestSubFragment0, "-----tv_previous");
				mListener.OnClickSubFrame0Previous();
			}
		});

		tv_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d(TAG_TestSubFragment0, "-----tv_next");
				mListener.OnClickSubFrame0Next();
			}
		});
	}

	/**
	 * Reads the text colour and the button selector from the theme in mLocalUserDataService on
	 * every call, so a theme change shows on the next onStart.
	 */
	public void refreshDisplay() 
	{
		tv_1.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));

		tv_21.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
		tv_22.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
		tv_23.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
		
		// View.setBackground needs API level 16 or higher.
		tv_previous.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelectorRound));
		tv_next.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelectorRound));

		tv_previous.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
		tv_next.setTextColor(mContext.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
	}
}
