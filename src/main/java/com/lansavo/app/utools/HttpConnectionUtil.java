/*
 * Runs GET requests on a shared cached thread pool and posts each outcome through the caller's
 * Handler, so the answer arrives on that handler's thread. get opens the connection with 10-second
 * timeouts and rejects any status other than 200. It then reads the whole body as UTF-8, and
 * getRequset wraps either the body or the exception into one message. One instance is shared
 * through getHttp.
 */
package com.lansavo.app.utools;

import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Asynchronous GET for the self-check screens. The answer goes to the caller's handler: message 1004
 * with the body in obj and arg1 2 on success, message 1002 with an error text in obj on failure.
 */
public class HttpConnectionUtil {

	private static HttpConnectionUtil http;
	/**
	 * A cached pool gives each request an idle or a new thread, so concurrent requests do not wait
	 * on each other.
	 */
	private final ExecutorService executor = Executors.newCachedThreadPool();

	public static synchronized HttpConnectionUtil getHttp() {
		if (http == null) {
			http = new HttpConnectionUtil();
		}
		return http;
	}

	public void getRequset(final String url, final Handler handler) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Obtained from the handler, so sendToTarget delivers it back to that handler.
				Message msg = handler.obtainMessage();
				try {
					msg.obj = get(url);
					msg.what = 1004;
					msg.arg1 = 2;
				} catch (Exception e) {
					msg.what = 1002;
					msg.obj = "网络请求失败（" + e.getClass().getSimpleName() + "）";
				}
				msg.sendToTarget();
			}
		});
	}

	private String get(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new java.io.IOException("HTTP " + code);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			in.close();
			return new String(out.toByteArray(), "UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
