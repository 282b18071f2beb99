/*
 * Shows a screen whose version label reads the version_name string followed by the version name
 * from MyTimeUtility; pressing back simply finishes the activity.
 */
package com.zalrelix.common.location;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.zalrelix.R;
import com.zalrelix.common.util.MyTimeUtility;

public class LocationActivity extends Activity {
	private TextView tv_version;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.display_about_frame);
		setTitle(R.string.more_about);

		setContents();
	}

	@Override
	public void onBackPressed() {
		this.finish();
		return;
	}

	/**
	 * Needs the layout set first, since findViewById finds tv_version only after setContentView
	 * has run.
	 */
	public void setContents() {
		tv_version = (TextView) findViewById(R.id.tv_version);
		tv_version.setText(getString(R.string.version_name)
				+ MyTimeUtility.getVersionName(this));
	}
}
