// Stand-in for WeChat's SDK factory com.tencent.mm.sdk.openapi.WXAPIFactory, written from its
// caller MyShareDialog. No WeChat app is reachable here, so the API it makes reports WeChat as not
// installed: registering and sending both answer false.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, final String appId) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				Log.w("WXAPI", "WeChat is not installed; app " + id + " not registered");
				return false;
			}

			public boolean sendReq(SendMessageToWX.Req req) {
				Log.w("WXAPI", "WeChat is not installed; request " + req.transaction + " not sent");
				return false;
			}
		};
	}
}
