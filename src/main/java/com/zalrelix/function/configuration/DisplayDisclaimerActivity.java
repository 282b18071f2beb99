/*
 * Read-only disclaimer screen: the layout is set in onCreate and the title in onStart. setContents
 * tints five text views with the theme's normal text color, and Back just finishes.
 */
package com.zalrelix.function.configuration;

import android.os.Bundle;
import android.widget.TextView;

import com.zalrelix.R;
import com.zalrelix.common.baseclass.WeCareBaseActivity;

public class DisplayDisclaimerActivity extends WeCareBaseActivity {
	private TextView tv_1;
	private TextView tv_2;
	private TextView tv_3;
	private TextView tv_4;
	private TextView tv_5;

	@Override
	public void onCreate(Bundle savedInstanceState) {	  
		super.onCreate(savedInstanceState);
		setContentView(R.layout.display_disclaimer_frame);   
	}

	@Override
	protected void onStart() {
		super.onStart();
		setTitle(R.string.more_disclaimer, false, false);
		}
	
	public void onBackPressed() {
		finish();
	}

	@Override
	public void setContents() {
		super.setContents();	    
	   
	    tv_1 = 	(TextView) findViewById(R.id.tv_1);
	    tv_2 = 	(TextView) findViewById(R.id.tv_2);
	    tv_3 = 	(TextView) findViewById(R.id.tv_3);
	    tv_4 = 	(TextView) findViewById(R.id.tv_4);
	    tv_5 = 	(TextView) findViewById(R.id.tv_5);

	    // The theme value is a color resource id and must be resolved via getResources().getColor,
	    // because setTextColor expects an actual color value, not a resource id.
	    tv_1.setTextColor(getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
	    tv_2.setTextColor(getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));

	    tv_3.setTextColor(getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
	    tv_4.setTextColor(getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
	    tv_5.setTextColor(getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
	}
}
