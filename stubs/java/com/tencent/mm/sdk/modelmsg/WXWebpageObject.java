// Stand-in for WeChat's SDK class com.tencent.mm.sdk.modelmsg.WXWebpageObject, written from its
// caller MyShareDialog: the shared page's address.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {
	public String webpageUrl;
}
