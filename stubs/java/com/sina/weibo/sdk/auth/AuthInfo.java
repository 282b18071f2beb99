/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk, not served by any registry), a sign-in service: only
 * the members LoginActivity calls. It never signs in: no Weibo app is reachable, so authorize()
 * reports it missing through the listener's exception path (README, stand-ins).
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

/** The app key, redirect URL and scope of a sign-in request (never sent: nothing signs in). */
public class AuthInfo {
	public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
	}
}
