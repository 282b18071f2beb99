// Stand-in for WeChat's SDK class com.tencent.mm.sdk.modelmsg.SendMessageToWX, written from its
// caller MyShareDialog: the request it fills in.
package com.tencent.mm.sdk.modelmsg;

public class SendMessageToWX {
	public static class Req {
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public String transaction;
		public WXMediaMessage message;
		public int scene;
	}
}
