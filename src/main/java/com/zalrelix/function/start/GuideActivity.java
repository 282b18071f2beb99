package com.zalrelix.function.start;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.zalrelix.R;
import com.zalrelix.common.util.LocalUserDataService;

/**
 * The first-run page: SplashActivity opens it while MyPreference/guide_activity is not "false".
 * Going on marks the guide as seen and opens the login screen.
 */
public class GuideActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wecare_guide);
		findViewById(R.id.tv_2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new LocalUserDataService(GuideActivity.this).writeStringKeyToSharePreference("MyPreference",
						SplashActivity.KEY_GUIDE_ACTIVITY, "false");
				Intent intent = new Intent(GuideActivity.this, LoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
	}
}
