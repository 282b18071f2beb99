/*
 * Runs a multi-step test as a series of step fragments, shown one at a time in
 * R.id.ll_testsubframe. Each step fragment reports Next, Previous or cancel to this activity
 * through its listener interface. Each callback sets the step index miCurrentSubFragment and then
 * calls switchContent, which keeps mCurrentSubFragment matched to that index. The index and the
 * added fragments survive recreation through onSaveInstanceState, and onCreate and
 * onRestoreInstanceState read them back. When TestMainFragment starts this activity with the
 * launch flag set, the flow starts at step 1, and every cancel callback or the last Next finishes
 * the activity instead of returning to step 0.
 */
package com.zalrelix.function.test;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalrelix.R;
import com.zalrelix.common.baseclass.WeCareBaseActivity;

/**
 * 检测模块主界面。
 * 
 */
public class TestMainActivity extends WeCareBaseActivity implements
		TestSubFragment0.OnClickSubFrame0NextListener, TestSubFragment1.OnClickSubFrame1NextListener,
		TestSubFragment2.OnClickSubFrame2NextListener, TestSubFragment3.OnClickSubFrame3NextListener,
		TestSubFragment4.OnClickSubFrame4NextListener 
{
	/**
	 * Log tag shared by every log call in this activity.
	 */
	private static String TAG_TestMainActivity = "TestMainActivity";
	
	//标记是否由检测模块主界面启动本Activity
	private boolean mFlag_CallFromTestMainFragment=false;

	// SubFragment的序号
	public static final int TEST_SUBFRAGMENT0 = 0;
	public static final int TEST_SUBFRAGMENT1 = 1;
	public static final int TEST_SUBFRAGMENT2 = 2;
	public static final int TEST_SUBFRAGMENT3 = 3;
	public static final int TEST_SUBFRAGMENT4 = 4;
	public static final int TEST_SUBFRAGMENT5 = 5;

	/**
	 * Each of these is restored or newly created in onCreate, so none is null afterwards.
	 * switchContent and the callbacks always reuse these same instances.
	 */
	private Fragment mTestSubFragment0;
	private Fragment mTestSubFragment1;
	private Fragment mTestSubFragment2;
	private Fragment mTestSubFragment3;
	private Fragment mTestSubFragment4;

	// 当前显示SubFragment的序号 和 Fragment
	private int miCurrentSubFragment;
	/**
	 * Must be the fragment that matches miCurrentSubFragment. switchContent compares against it to
	 * skip a switch to the step already shown, and onStart adds it when it is not yet added.
	 */
	private Fragment mCurrentSubFragment;

	private PowerManager.WakeLock mWakeLock = null;

	// 对话框
	protected AlertDialog mAlertDialog = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.test_mainframe);
		// Keeps the display on while this activity's window is visible, so the screen does not
		// sleep during a test.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// 从持久性保存重建Fragment
		if (savedInstanceState != null)
			mTestSubFragment0 = getSupportFragmentManager().getFragment(
					savedInstanceState, "mTestSubFragment0");

		// 如果Fragment被销毁，需要重新创建
		if (mTestSubFragment0 == null)
			mTestSubFragment0 = new TestSubFragment0();
		
		// 从持久性保存重建Fragment
		if (savedInstanceState != null)
			mTestSubFragment1 = getSupportFragmentManager().getFragment(
					savedInstanceState, "mTestSubFragment1");
		// A fragment is in the bundle only if it was added when the state was saved, so the others
		// come back null here and are built fresh.
		if (mTestSubFragment1 == null)
			mTestSubFragment1 = new TestSubFragment1();
		
		// 从持久性保存重建Fragment
		if (savedInstanceState != null)
			mTestSubFragment2 = getSupportFragmentManager().getFragment(
					savedInstanceState, "mTestSubFragment2");

		// 如果Fragment被销毁，需要重新创建
		if (mTestSubFragment2 == null)
			mTestSubFragment2 = new TestSubFragment2();

		// 从持久性保存重建Fragment
		if (savedInstanceState != null)
			mTestSubFragment3 = getSupportFragmentManager().getFragment(
					savedInstanceState, "mTestSubFragment3");
		// 如果Fragment被销毁，需要重新创建
		if (mTestSubFragment3 == null)
			mTestSubFragment3 = new TestSubFragment3();

		// 从持久性保存重建Fragment
				if (savedInstanceState != null)
					mTestSubFragment4 = getSupportFragmentManager().getFragment(
							savedInstanceState, "mTestSubFragment4");
				// 如果Fragment被销毁，需要重新创建
				if (mTestSubFragment4 == null)
					mTestSubFragment4 = new TestSubFragment4();
		
		// A fresh start begins at step 0; onStart may still move it on to step 1.
		if (savedInstanceState == null) 
		{
			miCurrentSubFragment = TEST_SUBFRAGMENT0;
			mCurrentSubFragment = mTestSubFragment0;
			Log.d(TAG_TestMainActivity,"-----savedInstanceState == null");
		} 
		else {
			// Bundle.getInt returns 0 for a missing key, so a bundle without the index restores
			// step 0.
			miCurrentSubFragment = savedInstanceState.getInt("miCurrentSubFragment");
			switch (miCurrentSubFragment) {
			
			case TEST_SUBFRAGMENT0:
				mCurrentSubFragment = mTestSubFragment0;
				break;
			case TEST_SUBFRAGMENT1:
				mCurrentSubFragment = mTestSubFragment1;
				break;
			case TEST_SUBFRAGMENT2:
				mCurrentSubFragment = mTestSubFragment2;
				break;
			case TEST_SUBFRAGMENT3:
				mCurrentSubFragment = mTestSubFragment3;
				break;
			case TEST_SUBFRAGMENT4:
				mCurrentSubFragment = mTestSubFragment4;
				break;
			}
			Log.d(TAG_TestMainActivity,"-----savedInstanceState != null, miCurrentSubFragment="+miCurrentSubFragment);
		}
		Log.d(TAG_TestMainActivity,"-----onCreate");
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Log.d(TAG_TestMainActivity,"-----onStart");	
		
		//设置标题栏
		setTitle(R.string.info_wecare_test,true, false);
		
		//判断是否是点击检测模块主界面启动本Activity
        Intent intent = getIntent();
        mFlag_CallFromTestMainFragment=intent.getBooleanExtra("mFlag_CallFromTestMainFragment", false);
		// Example: when launched from TestMainFragment with no saved state, the index here is 0,
		// so it becomes 1 and TestSubFragment1 is shown first. A restored index of 3 is kept as it
		// is.
		if((mFlag_CallFromTestMainFragment==true)&&(miCurrentSubFragment==TEST_SUBFRAGMENT0))
		{
			miCurrentSubFragment=TEST_SUBFRAGMENT1;
			mCurrentSubFragment=mTestSubFragment1;
		}
		
		//清除检测时保存的信息 (only before the test starts: step 1's Next writes its start time)
		if (miCurrentSubFragment <= TEST_SUBFRAGMENT1)
			mLocalUserDataService.clearSharedPreferences("TestingResult");
		
		// Runs on every onStart, so the current step is placed only when it is not already added.
		if (!mCurrentSubFragment.isAdded()) {
		// replace removes whatever step is in the container. addToBackStack records the change,
		// but onBackPressed here never calls super, so the back key does not pop these entries.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.ll_testsubframe, mCurrentSubFragment)
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
				.addToBackStack(null).commit();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG_TestMainActivity,"-----onResume");
	}

	@Override
	public void onPause() 
	{
		super.onPause();
		Log.d(TAG_TestMainActivity, "--onPause");
		
		// 当界面切换到后台时，从显示中去除下面的对话框，因为这个对话框不应该显示在其他界面上
		if (mAlertDialog != null) {
			mAlertDialog.dismiss();
			mAlertDialog = null;
		}
	}

	@Override
	public void onActivityResult(int request, int result, Intent data) 
	{
		super.onActivityResult(request, result, data);

		// The support library puts a fragment index in the upper 16 bits of request codes started
		// from fragments, and the modulo keeps only the low 16 bits. For example, 67239 from the
		// fragment with index 0 gives 1703. That code ends the activity whatever the result code
		// is.
		switch (request % 65536)
		{
			case 1703:
				finish();
				break;
			default:
				break;
		}
	}

	// 在检测的各个Fragment中切换
	public void switchContent(Fragment fragment) {
		// Does nothing for null or for the step already shown. Callers set miCurrentSubFragment
		// before calling, because only mCurrentSubFragment is updated here.
		if (fragment == null || fragment.equals(mCurrentSubFragment)) 
		{
			return;
		} 
		else 
		{
			FragmentTransaction ft = this.getSupportFragmentManager()
					.beginTransaction();
			if (!fragment.isAdded()) 
			{
				// A step not yet in the manager replaces the container content. A step already
				// added is only shown, with no back-stack entry.
				ft.replace(R.id.ll_testsubframe, fragment);
				ft.addToBackStack(null);
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				ft.commit();
				Log.d(TAG_TestMainActivity,"-----switchContent:replace");
			} 
			else 
			{
				ft.show(fragment);
				ft.commit();
				Log.d(TAG_TestMainActivity,"-----switchContent:show");
			}
			mCurrentSubFragment = fragment;
		}
	}

	public void onDestroy() 
	{
		super.onDestroy();

		//当检测整个关闭时，才清除下面的设置
		if (isFinishing()) {
			mLocalUserDataService.removeStringKeyFromSavedContext("TestSubFragment1_mTestBoardQRCode");
			mLocalUserDataService.removeStringKeyFromSavedContext("TestSubFragment1_mConfigFileName");
			mLocalUserDataService.removeStringKeyFromSavedContext("TestSubFragment1_isQRCodeScaned");
			mLocalUserDataService.removeStringKeyFromSavedContext("TestSubFragment1_isConfigFileDownloaded");
		}
			
		Log.d(TAG_TestMainActivity,"-----onDestroy");
	}
	
	public void onBackPressed() {
		Log.d(TAG_TestMainActivity,"-----onBackPressed, miCurrentSubFragment="
				+ miCurrentSubFragment);
		// With the launch flag, step 1 is the first screen, so the back key leaves at once;
		// without the flag, step 0 is. Any other step asks for confirmation through the dialog,
		// whose buttons then cancel the step or resume it.
		if(mFlag_CallFromTestMainFragment)
		{
			switch (miCurrentSubFragment) {
			
			//测试选择项目面板，点击回退键直接退出
			case TEST_SUBFRAGMENT1:
				finish();
				return;
			// No break: after the step-2 timer is paused, control falls into default and goes on
			// to the dialog. The dialog's Cancel button or its dismissal restarts the timer.
			case TEST_SUBFRAGMENT2:
				// 暂停计时器
				((TestSubFragment2) mTestSubFragment2).pauseTimer();
			default:
				break;
			}
			// 显示是否取消检测的确认对话框
			showMessageDialog(R.string.info_txt_stop_test, true);
		}
		else
		{
			switch (miCurrentSubFragment) {
			case TEST_SUBFRAGMENT0:
				finish();
				return;
			// Same fall-through as in the flagged branch above.
			case TEST_SUBFRAGMENT2:
				// 暂停计时器
				((TestSubFragment2) mTestSubFragment2).pauseTimer();
			default:
				break;
			}
			// 显示是否取消检测的确认对话框
			showMessageDialog(R.string.info_txt_stop_test, true);
		}
	}
	
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// The step index and every added step fragment are saved; the fragment reference is
		// rebuilt from them in onCreate and onRestoreInstanceState.
		savedInstanceState.putInt("miCurrentSubFragment", miCurrentSubFragment);
		// putFragment needs a fragment that is currently in the manager, so steps that were never
		// shown are skipped here and rebuilt in onCreate.
		if (mTestSubFragment0 != null && mTestSubFragment0.isAdded()) {
			getSupportFragmentManager().putFragment(savedInstanceState, "mTestSubFragment0", mTestSubFragment0);
		}
		if (mTestSubFragment1 != null && mTestSubFragment1.isAdded()) {
			getSupportFragmentManager().putFragment(savedInstanceState, "mTestSubFragment1", mTestSubFragment1);
		}
		if (mTestSubFragment2 != null && mTestSubFragment2.isAdded()) {
			getSupportFragmentManager().putFragment(savedInstanceState, "mTestSubFragment2", mTestSubFragment2);
		}
		if (mTestSubFragment3 != null && mTestSubFragment3.isAdded()) {
			getSupportFragmentManager().putFragment(savedInstanceState, "mTestSubFragment3", mTestSubFragment3);
		}
		if (mTestSubFragment4 != null && mTestSubFragment4.isAdded()) {
			getSupportFragmentManager().putFragment(savedInstanceState, "mTestSubFragment4", mTestSubFragment4);
		}

		Log.d(TAG_TestMainActivity,
				"-----onSaveInstanceState, miCurrentSubFragment="
						+ miCurrentSubFragment);
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Runs after onStart and maps the saved index to its fragment as onCreate does, using the
		// instances created there.
		miCurrentSubFragment = savedInstanceState.getInt("miCurrentSubFragment");

		switch (miCurrentSubFragment) {
		case TEST_SUBFRAGMENT0:
			mCurrentSubFragment = mTestSubFragment0;
			break;
		case TEST_SUBFRAGMENT1:
			mCurrentSubFragment = mTestSubFragment1;
			break;
		case TEST_SUBFRAGMENT2:
			mCurrentSubFragment = mTestSubFragment2;
			break;
		case TEST_SUBFRAGMENT3:
			mCurrentSubFragment = mTestSubFragment3;
			break;
		case TEST_SUBFRAGMENT4:
			mCurrentSubFragment = mTestSubFragment4;
			break;
		}

		Log.d(TAG_TestMainActivity,
				"-----onRestoreInstanceState, miCurrentSubFragment="
						+ miCurrentSubFragment);
	}

	/**
	 * Sets the contents and retrieves their associated value from the extras
	 * and/or datamanager
	 */
	public void setContents() {
		super.setContents();

	}

	/**
	 * Sets all the listeners for this activity. These listeners provide the
	 * functionality
	 */
	public void setListeners() {
		super.setListeners();
		// ll_upright comes from the base activity; a click on it is only logged here.
		ll_upright.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG_TestMainActivity, "-----ll_upright:onClick");
			
			}
		});
	}

	public void gotoPrevious() {
		Intent intent = getIntent();
		Log.d(TAG_TestMainActivity, "-----gotoPrevious, miCurrentSubFragment="
				+ miCurrentSubFragment);
		// Each step goes back one step, except step 2, which returns to step 0. Step 1 has no
		// case, so like any unknown index it reaches default and finishes with RESULT_CANCELED.
		// TEST_SUBFRAGMENT5 maps back to step 4.
		switch (miCurrentSubFragment) 
		{
		case TEST_SUBFRAGMENT0:
			setResult(RESULT_CANCELED, intent);
			finish();
		case TEST_SUBFRAGMENT2:
			miCurrentSubFragment = TEST_SUBFRAGMENT0;
			switchContent(mTestSubFragment0);
			break;
		case TEST_SUBFRAGMENT3:
			miCurrentSubFragment = TEST_SUBFRAGMENT2;
			switchContent(mTestSubFragment2);
			break;
		case TEST_SUBFRAGMENT4:
			miCurrentSubFragment = TEST_SUBFRAGMENT3;
			switchContent(mTestSubFragment3);
			break;
		case TEST_SUBFRAGMENT5:
			miCurrentSubFragment = TEST_SUBFRAGMENT4;
			switchContent(mTestSubFragment4);
			break;
		default:
			setResult(RESULT_CANCELED, intent);
			finish();
			break;
		}
	}

	// ///////////////////////////////////////////////////////////////////////////////
	@Override
	public void OnClickSubFrame0Previous() 
	{
		Log.d(TAG_TestMainActivity, "-----OnClickSubFrame0Previous");

		// Previous on step 0 leaves the test and returns RESULT_CANCELED, with the launching
		// intent as the data.
		Intent intent = getIntent();
		setResult(RESULT_CANCELED, intent);
		finish();
	}

	@Override
	public void OnClickSubFrame0Next() 
	{
		Log.d(TAG_TestMainActivity, "-----OnClickSubFrame0Next:TEST_SUBFRAGMENT0");

		miCurrentSubFragment = TEST_SUBFRAGMENT1;
		switchContent(mTestSubFragment1);
	}

	// //////////////////////////////////////////////////////////////////////////////////
	@Override
	public void OnCancelSubFrame1() 
	{
		Log.d(TAG_TestMainActivity, "-----OnCancelSubFrame1");
		
		//判断是否是点击检测模块主界面启动本Activity
		if(mFlag_CallFromTestMainFragment==true)
		{
			// When launched from TestMainFragment, a cancel closes the test. Otherwise the flow
			// restarts at step 0 with the same fragment instances.
			finish();
		}
		else
		{
			miCurrentSubFragment = TEST_SUBFRAGMENT0;
			switchContent(mTestSubFragment0);
		}
	}

	@Override
	public void OnClickSubFrame1Next() 
	{
		Log.d(TAG_TestMainActivity, "-----OnClickSubFrame1Next");

		miCurrentSubFragment = TEST_SUBFRAGMENT2;
		switchContent(mTestSubFragment2);
	}

	// ///////////////////////////////////////////////////////////////////////////////////
	@Override
	public void OnCancelSubFrame2() 
	{
		Log.d(TAG_TestMainActivity, "-----OnCancelSubFrame2");
		
		//判断是否是点击检测模块主界面启动本Activity
		if(mFlag_CallFromTestMainFragment==true)
		{
			finish();
		}
		else
		{
			miCurrentSubFragment = TEST_SUBFRAGMENT0;
			switchContent(mTestSubFragment0);
		}
	}

	@Override
	public void OnClickSubFrame2Next() 
	{
		Log.d(TAG_TestMainActivity, "-----OnClickSubFrame2Next");

		miCurrentSubFragment = TEST_SUBFRAGMENT3;
		switchContent(mTestSubFragment3);
	}

	// ///////////////////////////////////////////////////////////////////////////////////
	@Override
	public void OnCancelSubFrame3() 
	{
		Log.d(TAG_TestMainActivity, "-----OnCancelSubFrame3");
		
		// Step 3's log is written and its threads are removed before leaving, both on cancel here
		// and on Next below. The fragment instance itself is kept for reuse.
		if (mTestSubFragment3 != null) 
		{
			((TestSubFragment3) mTestSubFragment3).write2LogFile();
			((TestSubFragment3) mTestSubFragment3).removeThreads();
		}
		
		//判断是否是点击检测模块主界面启动本Activity
		if(mFlag_CallFromTestMainFragment==true)
		{
			finish();
		}
		else
		{
			miCurrentSubFragment = TEST_SUBFRAGMENT0;
			switchContent(mTestSubFragment0);
		}
	}

	@Override
	public void OnClickSubFrame3Next() 
	{
		Log.d(TAG_TestMainActivity, "-----OnClickSubFrame3Next");
		
		if (mTestSubFragment3 != null) 
		{
			((TestSubFragment3) mTestSubFragment3).write2LogFile();
			((TestSubFragment3) mTestSubFragment3).removeThreads();
		}

		miCurrentSubFragment = TEST_SUBFRAGMENT4;
		switchContent(mTestSubFragment4);
	}

	// ///////////////////////////////////////////////////////////////////////////////////
	@Override
	public void OnCancelSubFrame4() 
	{
		Log.d(TAG_TestMainActivity, "-----OnCancelSubFrame4");
		
		// Step 4 only has its log written, on cancel here and on Next below.
		if (mTestSubFragment4 != null) 
		{
			((TestSubFragment4) mTestSubFragment4).write2LogFile();
		}
		
		//判断是否是点击检测模块主界面启动本Activity
		if(mFlag_CallFromTestMainFragment==true)
		{
			finish();
		}
		else
		{
			miCurrentSubFragment = TEST_SUBFRAGMENT0;
			switchContent(mTestSubFragment0);
		}
	}

	@Override
	public void OnClickSubFrame4Next() 
	{
		Log.d(TAG_TestMainActivity, "-----OnClickSubFrame4Next");
		
		if (mTestSubFragment4 != null) 
		{
			((TestSubFragment4) mTestSubFragment4).write2LogFile();
		}
		
		//判断是否是点击检测模块主界面启动本Activity
		if(mFlag_CallFromTestMainFragment==true)
		{
			finish();
		}
		else
		{
			miCurrentSubFragment = TEST_SUBFRAGMENT0;
			switchContent(mTestSubFragment0);
		}

	}

	// ///////////////////////////////////////////////////////////////////////
	public void showMessageDialog(int message_id, boolean cancelable)
	{
		String message = getString(message_id);

		showMessageDialog(message, cancelable);
	}

	public void showMessageDialog(String message) {
		showMessageDialog(message, false);
	}

	public void showMessageDialog(String message, boolean cancelable)
	{
		// Only one dialog is kept in mAlertDialog, so any previous one is dismissed first; onPause
		// clears it too.
		if (mAlertDialog != null)
		{
			mAlertDialog.dismiss();
			mAlertDialog = null;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		
		View layout = this.getLayoutInflater().inflate(R.layout.dialog_message, null);
	    TextView tv_message = (TextView)layout.findViewById(R.id.tv_message);

		// 设置标题
		builder.setTitle(R.string.info_prompt);
		builder.setView(layout);

		// 设置显示的内容
		tv_message.setText(message);

		// 添加确认按钮和事件处理
		builder.setPositiveButton(R.string.info_confirm,
				new DialogInterface.OnClickListener() {
					// Confirm cancels the current step through that step's cancel callback. At
					// step 0 no case matches, so the dialog simply closes.
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						// 通知合适的fragment停止测试
						switch (miCurrentSubFragment)
						{
						case TEST_SUBFRAGMENT1:
							
							OnCancelSubFrame1();
							break;
						case TEST_SUBFRAGMENT2:
							OnCancelSubFrame2();
							break;
						case TEST_SUBFRAGMENT3:
							OnCancelSubFrame3();
							break;
						case TEST_SUBFRAGMENT4:
							OnCancelSubFrame4();
							break;
						}
					}
				});
		// cancelable only decides whether a Cancel button is added. The dialog itself can still be
		// dismissed with the back key, which reaches the OnCancelListener below.
		if (cancelable)
		{
			// 添加取消按钮和事件处理
			builder.setNegativeButton(R.string.info_cancel,
					new DialogInterface.OnClickListener() 
					{
						// Cancel resumes the step-2 timer that onBackPressed paused; the other
						// steps need nothing here.
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							switch (miCurrentSubFragment)
							{
							case TEST_SUBFRAGMENT2:
								((TestSubFragment2) mTestSubFragment2)
										.startTimer();
								break;
							}
						}
					} );
		}

		// 添加退出按钮的侦听
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() 
		{
			// On dismissal by back key, step 2 resumes its timer just as Cancel does, but step 3
			// is cancelled exactly as if Confirm had been pressed.
			@Override
			public void onCancel(DialogInterface dialog)
			{
				switch (miCurrentSubFragment) 
				{
				case TEST_SUBFRAGMENT2:
					((TestSubFragment2) mTestSubFragment2).startTimer();
					break;
				case TEST_SUBFRAGMENT3:
					OnCancelSubFrame3();
					break;
				}
			}
		});

		// 创建对话框并显示
		mAlertDialog = builder.show();
		
		DisplayMetrics dm = new DisplayMetrics(); 
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// The attributes are changed after show, once the dialog window exists: 90% opaque, with
		// the screen behind dimmed by 0.25. flags is assigned rather than combined, so
		// FLAG_DIM_BEHIND replaces any flags already set.
		WindowManager.LayoutParams params =mAlertDialog.getWindow().getAttributes();
		params.alpha=0.9f; 
        params.flags=WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount=0.25f;
        
        mAlertDialog.getWindow().setAttributes(params);   
	}
}
