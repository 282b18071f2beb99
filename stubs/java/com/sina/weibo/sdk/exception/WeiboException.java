/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk, not served by any registry), a sign-in service: only
 * the members LoginActivity calls. It never signs in: no Weibo app is reachable, so authorize()
 * reports it missing through the listener's exception path (README, stand-ins).
 */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public WeiboException(String message) {
		super(message);
	}
}
