package com.lansavo.app.utools;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

/** The self-check's request URLs and its loading dialog. */
public class PublicUtils {

	/** The base URL (ending in "?") followed by the parameters as k=v&... (URL-encoded, null values left out). */
	public static String getJbkRequestUrl(String baseUrl, Map<String, String> params) {
		StringBuilder sb = new StringBuilder(baseUrl);
		for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
			if (e.getValue() == null) {
				continue;
			}
			if (sb.charAt(sb.length() - 1) != '?') {
				sb.append('&');
			}
			try {
				sb.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
			} catch (UnsupportedEncodingException ex) {
				throw new IllegalStateException(ex);
			}
		}
		return sb.toString();
	}

	/** The same for the disease-detail API. */
	public static String getJbkRequestUrlOther(String baseUrl, Map<String, String> params) {
		return getJbkRequestUrl(baseUrl, params);
	}

	/** Shows a loading dialog (a spinner); cancelable: whether back closes it. */
	public static Dialog showDialog(Context context, boolean cancelable) {
		Dialog dialog = new Dialog(context);
		dialog.setContentView(new ProgressBar(context));
		dialog.setCancelable(cancelable);
		dialog.show();
		return dialog;
	}
}
