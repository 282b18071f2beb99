/*
 * Runs the countdown for one test step and shows the seconds left. When the activity is created,
 * it finds its views through the host activity and reads the duration from a config file, falling
 * back to 5 seconds. The timer starts on resume and pauses on pause until it has finished. Each
 * tick stores the rounded seconds left in mTimerRemaining, so a restarted timer continues from
 * where it stopped. On finish it sets isTimeout and notifies the host through
 * OnClickSubFrame2NextListener; the host must implement that interface and must be a
 * TestMainActivity for the stop button's cast to succeed.
 */
package com.zalrelix.function.test;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrelix.R;
import com.zalrelix.common.baseclass.WeCareConstants;
import com.zalrelix.common.testboard.TestBoard;
import com.zalrelix.common.util.LocalUserDataService;
import com.zalrelix.common.util.MyFileUtility;

public class TestSubFragment2 extends Fragment {
	private static String TAG_TestSubFragment2 = "TestSubFragment2";
	private static int TESTING_TIMER = 5;
	
	private Context context;
	private LocalUserDataService mLocalUserDataService;
	
	private TextView tv_1, tv_21,tv_22, tv_3;
	private LinearLayout ll_2;
	
    private OnClickSubFrame2NextListener mListener;
    private MyCountDownTimer mMyCountDownTimer;
    
    private int mTimerTotal = 0;
    /**
     * Seconds still to run. Each tick rewrites it, and startTimer builds the next timer from it,
     * which is how a pause keeps its place.
     */
    private int mTimerRemaining = 0;
    /**
     * Set only by onFinish and cleared by startTimer; it stops onResume from restarting a finished
     * run and onPause from relabelling it as paused.
     */
    private boolean isTimeout = false;
    
    // A callback interface that all activities containing this fragment must
    // implement. 
    public interface OnClickSubFrame2NextListener {
        /** Called by TestSubFragment2 when the test timer finishes */
        public void OnClickSubFrame2Next();
        
        public void OnCancelSubFrame2();
    }
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
    	// The inflated view is not used for lookups: setContents finds the widgets through the
    	// activity, so this layout must already be in the activity's hierarchy by
    	// onActivityCreated.
    	View view = inflater.inflate(R.layout.test_subframe2, null);
    	return view;
    }
    
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	
    	context = getActivity();
    	mLocalUserDataService = new LocalUserDataService(context);
		
		// setContents must run before setListeners, because the listener is attached to tv_3,
		// which is only assigned there.
		setContents();
		setListeners();
		
		// The duration is read once per activity creation, and remaining restarts at the full
		// total.
		mTimerTotal = getTimer();
		mTimerRemaining = mTimerTotal;
		isTimeout = false;
	}
    
    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try { 
        	// A host that lacks the interface fails here at attach time rather than later, when
        	// onFinish calls mListener.
        	mListener = (OnClickSubFrame2NextListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()+ "must implement OnClickSubFrame2NextListener");
		}
	}    
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG_TestSubFragment2,"-----onCreate");
	}
    
    @Override
    public void onStart() {
    	super.onStart();
    	Log.d(TAG_TestSubFragment2,"-----onStart");
    	// Runs after setContents, so the theme colours replace the white text set there.
    	refreshDisplay();
    }

    @Override
	public void onResume() {
		super.onResume();
		Log.d(TAG_TestSubFragment2,"-----onResume");
		// A run that has already finished is not restarted when the fragment comes back to the
		// front.
		if (isTimeout==false)
			startTimer();
	}
	
	@Override
	public void onPause() {
    	super.onPause();
    	Log.d(TAG_TestSubFragment2,"-----onPause");
    	
    	if (isTimeout==false)
    		pauseTimer();
    }
	
	@Override
	public void onStop() {
    	super.onStop();
    	Log.d(TAG_TestSubFragment2,"-----onStop");
    }

	@Override
	public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG_TestSubFragment2,"-----onDestroyView");
    }
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG_TestSubFragment2,"-----onDestroy");
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG_TestSubFragment2,"-----onDetach");
    }
    
    @Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.d(TAG_TestSubFragment2,"-----onSaveInstanceState");
	}
	
	public void setContents() {
		Log.d(TAG_TestSubFragment2,"-----setContents");
		tv_1 = (TextView) getActivity().findViewById(R.id.tv_1);
		tv_1.setTextColor(context.getResources().getColor(R.color.white));
		
		ll_2 = (LinearLayout) getActivity().findViewById(R.id.ll_2);
		tv_21 = (TextView) getActivity().findViewById(R.id.tv_21);
		tv_22 = (TextView) getActivity().findViewById(R.id.tv_22);
		tv_21.setTextColor(context.getResources().getColor(R.color.white));
		tv_22.setTextColor(context.getResources().getColor(R.color.white));

		tv_3 = (TextView) getActivity().findViewById(R.id.tv_3);
	}
	
	public void setListeners() {
		Log.d(TAG_TestSubFragment2,"-----setListeners");
		tv_3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG_TestSubFragment2, "-----tv_previous");
				// Stops the countdown first so it cannot finish while the stop dialog is open; the
				// host's dialog decides what happens next.
				pauseTimer();
				((TestMainActivity) context).showMessageDialog(R.string.info_txt_stop_test, true);
			}
		});
	}
	
	public void startTimer() {		
		tv_21.setText(R.string.info_txt_test_inprogress);
		isTimeout = false;
		// Drops any earlier timer so that two timers never update the views or call onFinish
		// together.
		if (mMyCountDownTimer != null) {
			mMyCountDownTimer.cancel();
			mMyCountDownTimer = null;
		}
		// For example, 5 seconds remaining gives 5000 ms with a tick every 1000 ms; a timer paused
		// when 3 seconds were left restarts at 3000 ms.
		mMyCountDownTimer = new MyCountDownTimer(mTimerRemaining*1000, 1000);
		mMyCountDownTimer.start();		
	}
	
	/**
	 * Leaves mTimerRemaining as it is and the timer object non-null, so a later startTimer resumes
	 * from the last tick.
	 */
	public void pauseTimer() {
		if (mMyCountDownTimer != null) {
			tv_21.setText(R.string.info_txt_test_pause);
			mMyCountDownTimer.cancel();
		}
	}
	
	public void cancelTimer() {
		if (mMyCountDownTimer != null) {
			tv_21.setText(R.string.info_txt_test_exit);
			mMyCountDownTimer.cancel();
		}
	}
	
	/**
	 * Finds the config file by a name stored under the key "TestSubFragment1_mConfigFileName". If
	 * readConfigFile returns false, the default of 5 seconds is used.
	 */
	public int getTimer() {
		int timer = TESTING_TIMER;
		
		String str_config_filename = mLocalUserDataService.readStringKeyFromSavedContext("TestSubFragment1_mConfigFileName");
		String str_fullname = MyFileUtility.getFullFileName(context, WeCareConstants.MY_SDCARD_FILEPATH_CONFIG,str_config_filename);
		TestBoard mTestBoard = new TestBoard();
		if (mTestBoard.readConfigFile(str_fullname)) // Read config file
			timer = mTestBoard.testTimer; 
		
		return timer;
	}
	
	public void refreshDisplay() {
    	tv_1.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
    	
		tv_21.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
		tv_22.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));

		tv_3.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelectorRound));
		tv_3.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));	
    }
    
	// Inner class counting down the test time and updating the display each second
	private class MyCountDownTimer extends CountDownTimer {
		public MyCountDownTimer(long millisInFuture, long countDownInterval){
			super(millisInFuture, countDownInterval);
		}
		
		@Override
		public void onFinish() {
			tv_21.setText(R.string.info_txt_test_done);
			// The final label is one less than the last tick value, and never below zero: if the
			// last tick showed 1, this shows 0.
			tv_22.setText(String.valueOf(Math.max(mTimerRemaining - 1, 0)));
			isTimeout = true;
			mListener.OnClickSubFrame2Next();
		}
		
		@Override
		public void onTick(long millisUntilFinished) {			
			// Rounds to the nearest second rather than truncating: 4020 ms shows 4 and 4600 ms
			// shows 5.
			mTimerRemaining = (int) Math.round((float) millisUntilFinished/1000.0);
			tv_22.setText(String.valueOf(mTimerRemaining));
		}
	}
}
