/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk, not served by any registry), a sign-in service: only
 * the members LoginActivity calls. It never signs in: no Weibo app is reachable, so authorize()
 * reports it missing through the listener's exception path (README, stand-ins).
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {
	public SsoHandler(Activity activity, AuthInfo authInfo) {
	}

	/** No Weibo app is reachable here: the listener hears so through its exception path. */
	public void authorize(WeiboAuthListener listener) {
		listener.onWeiboException(new WeiboException("Weibo app not installed"));
	}

	/** Nothing was started, so no result belongs to this handler. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
