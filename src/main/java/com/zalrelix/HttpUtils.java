package com.zalrelix;

import com.zalrelix.common.util.MyHttpUtility;

import java.util.HashMap;
import java.util.Map;

/**
 * Form POST with a listener: hands on to MyHttpUtility.post (UTF-8 form, "error:..." on a
 * transport failure), then calls onSucess with the body or onError with the error text. The
 * charset and cookie are not passed on: MyHttpUtility.post sends UTF-8 and no cookie.
 */
public class HttpUtils {
	public static void postRequest(String url, Map<String, String> params, String charset, String cookie, OnResponseListner listener) {
		String result = MyHttpUtility.post(url, new HashMap<String, String>(params));
		if (result.startsWith("error:"))
			listener.onError(result);
		else
			listener.onSucess(result);
	}
}
