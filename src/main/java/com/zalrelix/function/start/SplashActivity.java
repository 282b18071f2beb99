/*
 * Runs the app's entry screen and decides where to go next: the guide on first entry, the main
 * screen when auto-login is on and the stored expiry is still in the future, and the login screen
 * otherwise. Unless splash is set to be skipped, a layout is shown for up to SPLASH_DELAY before
 * go2NextActivity runs through a Handler runnable. Touching the screen pauses this countdown and
 * releasing it resumes with only the time that is left. Tapping the text view leaves at once. All
 * routes finish this activity after starting the next one.
 */
package com.zalrelix.function.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelix.R;
import com.zalrelix.common.util.LocalUserDataService;
import com.zalrelix.common.util.MyTimeUtility;
import com.zalrelix.function.main.WeCareMainActivity;

public class SplashActivity extends Activity {
	/**
	 * Preference key in "MyPreference" that isFirstEnter reads; a stored value of "false" means
	 * the guide has already been seen.
	 */
	public static final String KEY_GUIDE_ACTIVITY 	= "guide_activity";

	private static final long 	SPLASH_DELAY 		= 3000; 
	private static String 		TAG_SPLASHACTIVITY	= "SplashActivity";
	
	/**
	 * r_ts1 marks when the countdown started, shifted on resume so that already-elapsed time is
	 * kept. r_ts_delta is the elapsed time captured at a pause.
	 */
	private long 				r_ts1;
	private long				r_ts2;
	private long				r_ts_delta;
	
	private Runnable 		mRunnable;
	private Handler 		mHandler = new Handler();
    private boolean 		isPause = false;
    
    private LocalUserDataService mLocalUserDataService;
    
    private TextView tv_1;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        // Any exception while reading or showing the launch data string is only logged, and
        // startup continues.
        try{
        	Log.d(TAG_SPLASHACTIVITY, getIntent().getDataString());
        	Toast.makeText(this, getIntent().getDataString(), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        	Log.d(TAG_SPLASHACTIVITY, e.getMessage() + ", not from shortcut");
		}
        
        mLocalUserDataService = new LocalUserDataService(this);
        Log.d(TAG_SPLASHACTIVITY, "-onCreate, language=" + mLocalUserDataService.mPersonalConfig.getLanguage_id());
        mLocalUserDataService.refreshDB();
        Log.d(TAG_SPLASHACTIVITY, "-onCreate, islocallogin=" + mLocalUserDataService.islocallogin);
        Log.d(TAG_SPLASHACTIVITY, "-onCreate, isautologin=" + mLocalUserDataService.isautologin);
        Log.d(TAG_SPLASHACTIVITY, "-onCreate, isskipsplash=" + mLocalUserDataService.isskipsplash);
        
        r_ts1 = MyTimeUtility.getCurrentTimestamp();
        r_ts_delta = 0;
        
        Log.d(TAG_SPLASHACTIVITY, "-onCreate, expiretime=" + mLocalUserDataService.expiretime);
        Log.d(TAG_SPLASHACTIVITY, "-onCreate, currenttime=" + r_ts1);
        
        // When splash is skipped, no layout is set and routing happens immediately.
        if (mLocalUserDataService.isskipsplash){
        	go2NextActivity();
        }
        else {
        	setContentView(R.layout.wecare_splash);
        	tv_1 = (TextView)findViewById(R.id.tv_1);
        	tv_1.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelectorRound));
        	tv_1.setTextColor(getResources().getColor(R.color.black));
        	tv_1.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// The pending runnable is removed first so that go2NextActivity does not run a
					// second time when the delay expires.
					if (mRunnable != null){
			    		mHandler.removeCallbacks(mRunnable);
			    		mRunnable = null;
			    	}
					
					go2NextActivity();
				}
        	});
        	
            startRunnable();
            
        }
    }

    private void startRunnable()
    {
        // The wait is the delay minus the time already shown; for example, if 1200 had elapsed
        // when a touch paused it, 3000 - 1200 = 1800 remains. A non-positive remainder routes at
        // once.
        long r_tmp_delay = SPLASH_DELAY - r_ts_delta;
        if (r_tmp_delay <= 0){
        	go2NextActivity();
        }
        else {
        	mRunnable = new Runnable()
            {
                @Override
                public void run()
                {
                	go2NextActivity();
                }
            };
            mHandler.postDelayed(mRunnable, r_tmp_delay);
        }
    }

    private void go2NextActivity()
    {
    	Intent intent = null;
    	
    	// First-time users get the guide even if a valid auto-login session exists.
    	boolean bFirst = isFirstEnter(SplashActivity.this, SplashActivity.this.getClass().getName());
    	if (bFirst){
    		intent = new Intent(SplashActivity.this, GuideActivity.class);
    		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
    	}
    	else {
    		// auto-login only while the session has not expired, the check LoginActivity makes too
    		if (mLocalUserDataService.isautologin && MyTimeUtility.getCurrentTimestamp() < mLocalUserDataService.expiretime){
    			intent = new Intent(SplashActivity.this, WeCareMainActivity.class);
    			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            	startActivity(intent);
            	finish();
    		}
    		else {
    			intent = new Intent(SplashActivity.this, LoginActivity.class);
    			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            	startActivity(intent);
            	finish();
    		}  		
    	}
    }
    
    @Override
    public void onBackPressed(){
    	Log.i(TAG_SPLASHACTIVITY, "-onBackPressed");
    	
    	finish();
    	
    	if (mRunnable != null){
    		mHandler.removeCallbacks(mRunnable);
    	}
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	Log.i(TAG_SPLASHACTIVITY, "-onTouchEvent");
        if(mRunnable != null) {
        	mHandler.removeCallbacks(mRunnable);
        	mRunnable = null;
        }
        
        // isPause limits the capture to the first event of a gesture, so later move events do not
        // overwrite the elapsed time.
        if (!isPause){
        	isPause = true;
        	r_ts2 = MyTimeUtility.getCurrentTimestamp();
        	r_ts_delta = r_ts2 - r_ts1;
        }
        
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL){
        	isPause = false;
        	r_ts1 = MyTimeUtility.getCurrentTimestamp() - r_ts_delta;
        	startRunnable();
        }
        
        return super.onTouchEvent(event);
    }
   
    /**
     * Returns false when the context or class name is null or empty. Otherwise it returns true
     * unless the stored guide flag equals "false", compared without regard to case.
     */
    private boolean isFirstEnter(Context context, String className)
    {
        if (context == null || className == null || "".equalsIgnoreCase(className)){
            return false;
        }

        String mResultStr = mLocalUserDataService.readStringKeyFromSharePreference("MyPreference", KEY_GUIDE_ACTIVITY);
        if (mResultStr.equalsIgnoreCase("false")){
            return false;
        }
        else {
        	return true;
        }
    }    
}
