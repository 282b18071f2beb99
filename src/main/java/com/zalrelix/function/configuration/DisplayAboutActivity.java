/*
 * Static about screen: after the layout is set, setContents fills the version line and paints it
 * and six other text views in the current theme's normal text color. It adds no listeners of its
 * own, and Back simply closes it.
 */
package com.zalrelix.function.configuration;

import android.os.Bundle;
import android.widget.TextView;

import com.zalrelix.R;
import com.zalrelix.common.baseclass.WeCareBaseActivity;
import com.zalrelix.common.util.MyTimeUtility;

public class DisplayAboutActivity extends WeCareBaseActivity {
	private TextView tv_version;
	private TextView tv_1;
	private TextView tv_21;
	private TextView tv_22;
	private TextView tv_23;
	private TextView tv_24;
	private TextView tv_25;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {	  
		super.onCreate(savedInstanceState);
		setContentView(R.layout.display_about_frame);   
	}

	@Override
	protected void onStart() {
		super.onStart();
		setTitle(R.string.more_about, false, false);
		}
	
	public void onBackPressed() {
		finish();
	}

	@Override
	public void setContents() {
		super.setContents();	    
	   
	    tv_version = 	(TextView) findViewById(R.id.tv_version);
	    // The version line is the localized label followed directly by the string that
	    // MyTimeUtility.getVersionName returns; no separator is added here.
	    tv_version.setText(getString(R.string.version_name) + MyTimeUtility.getVersionName(this));
	     
	    tv_1 = 	(TextView) findViewById(R.id.tv_1);
	    tv_21 = 	(TextView) findViewById(R.id.tv_21);
	    tv_22 = 	(TextView) findViewById(R.id.tv_22);
	    tv_23 = 	(TextView) findViewById(R.id.tv_23);
	    tv_24 = 	(TextView) findViewById(R.id.tv_24);
	    tv_25 = 	(TextView) findViewById(R.id.tv_25);

	    // mTextColorNormal holds a color resource id, so it is resolved through
	    // getResources().getColor before being applied, and every label follows the active theme.
	    tv_1.setTextColor(getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
	    tv_version.setTextColor(getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));

	    tv_21.setTextColor(getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
	    tv_22.setTextColor(getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
	    tv_23.setTextColor(getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
	    tv_24.setTextColor(getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
	    tv_25.setTextColor(getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
	 
		}

	@Override
	public void setListeners() {
		super.setListeners();	   
	}
}
