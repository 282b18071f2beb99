/*
 * Runs MyHttpUtility.post off the main thread with the first URL given to execute and the form set
 * beforehand through setData.
 */
package com.zalrelix.common.util;

import android.os.AsyncTask;

import java.util.HashMap;

/**
 * 后台http-post：execute(url)把mData作为表单提交，结果(正文或"error:...")交给onPostExecute。
 */
public class MyAsyncHttpPost extends AsyncTask<String, Void, String> {
	protected HashMap<String, String> mData = null;

	public void setData(HashMap<String, String> data) {
		mData = data;
	}

	@Override
	protected String doInBackground(String... urls) {
		return MyHttpUtility.post(urls[0], mData);
	}
}
