/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk, not served by any registry), a sign-in service: only
 * the members LoginActivity calls. It never signs in: no Weibo app is reachable, so authorize()
 * reports it missing through the listener's exception path (README, stand-ins).
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {
	void onComplete(Bundle values);
	void onCancel();
	void onWeiboException(WeiboException e);
}
