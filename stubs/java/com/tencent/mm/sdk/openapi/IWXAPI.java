// Stand-in for WeChat's SDK interface com.tencent.mm.sdk.openapi.IWXAPI (not served by any
// registry), written from its caller MyShareDialog: only the members it calls.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean sendReq(SendMessageToWX.Req req);
}
