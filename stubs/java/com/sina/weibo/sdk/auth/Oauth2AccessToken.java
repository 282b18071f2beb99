/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk, not served by any registry), a sign-in service: only
 * the members LoginActivity calls. It never signs in: no Weibo app is reachable, so authorize()
 * reports it missing through the listener's exception path (README, stand-ins).
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

/** An access token from a sign-in's answer: uid, access_token, expires_in (seconds). */
public class Oauth2AccessToken {
	private String uid = "", token = "";
	private long expiresTime;

	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		Oauth2AccessToken t = new Oauth2AccessToken();
		if (values == null) return t;
		t.uid = values.getString("uid", "");
		t.token = values.getString("access_token", "");
		try {
			t.expiresTime = System.currentTimeMillis() + Long.parseLong(values.getString("expires_in", "0")) * 1000;
		} catch (NumberFormatException e) {
			t.expiresTime = 0;
		}
		return t;
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(token) && expiresTime > System.currentTimeMillis();
	}

	public String getUid() { return uid; }
	public String getToken() { return token; }
	public long getExpiresTime() { return expiresTime; }
}
