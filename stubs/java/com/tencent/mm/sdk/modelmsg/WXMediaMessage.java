// Stand-in for WeChat's SDK class com.tencent.mm.sdk.modelmsg.WXMediaMessage, written from its
// caller MyShareDialog: a titled message around a web page, with a thumbnail.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXMediaMessage {
	public String title;
	public String description;
	public WXWebpageObject mediaObject;
	public Bitmap thumb;

	public WXMediaMessage(WXWebpageObject object) {
		mediaObject = object;
	}

	public void setThumbImage(Bitmap bitmap) {
		thumb = bitmap;
	}
}
