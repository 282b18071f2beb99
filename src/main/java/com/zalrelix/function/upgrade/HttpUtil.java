package com.zalrelix.function.upgrade;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Fetches the upgrade files from the upgrade host, e.g. "apks/app_version.xml" under BASE_URL.
 */
public class HttpUtil {
	public static String BASE_URL = "http://config.example/";

	/**
	 * relPath is taken from BASE_URL; params (may be null) go in the query; mode 1 is GET, any
	 * other a POST. Returns the body, or null when the answer is not 200.
	 */
	public static InputStream getInputStream(String relPath, Map<String, String> params, int mode) throws IOException {
		StringBuilder query = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				query.append(query.length() == 0 ? "?" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8"))
						.append("=").append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(BASE_URL + relPath + query).openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(5000);
		conn.setRequestMethod(mode == 1 ? "GET" : "POST");
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			return null;
		}
		return conn.getInputStream();
	}
}
