/*
 * Posts URL-encoded forms over HTTP or HTTPS through one HttpClient held in a static field, built
 * on first use with a pooled connection manager and 15-second connect and socket timeouts, then
 * reused by later posts. post turns exceptions and non-200 statuses into its error string rather
 * than throwing, so callers test the prefix. HTTPS connections come from the nested socket
 * factory, which layers the platform default TLS socket over a connected plain socket and checks
 * the host name.
 */
package com.zalrelix.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * http-post工具：表单(UTF-8)提交到url，返回应答正文；失败时返回以"error:"开头的字符串。
 * 取消时调用者关闭httpClient并置为null，下次post时重新创建。
 * https用平台自己的SSLSocketFactory：平台(和android-all)带有旧版org.apache.http.conn.ssl类，
 * 会遮住httpclient 4.5的SSLConnectionSocketFactory。
 */
public class MyHttpUtility {
	public static String TAG_HTTPPOST = "HttpPost";
	public static HttpClient httpClient = null;
	/**
	 * Used for both the connect and the socket read timeout, in milliseconds.
	 */
	private static final int TIMEOUT_MS = 15000;

	public static boolean hasNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null ConnectivityManager or no active network both count as offline.
		NetworkInfo info = (cm == null) ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static String post(String url, HashMap<String, String> form) {
		try {
			// Copied into a local so a reset of httpClient to null during this call does not
			// affect it.
			HttpClient client = httpClient;
			if (client == null) {
				RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT_MS)
						.setSocketTimeout(TIMEOUT_MS).build();
				// The registry picks by URL scheme: plain sockets for http, the nested factory for
				// https.
				PoolingHttpClientConnectionManager cm = new PoolingHttpClientConnectionManager(
						RegistryBuilder.<ConnectionSocketFactory>create()
								.register("http", PlainConnectionSocketFactory.getSocketFactory())
								.register("https", new PlatformSSLSocketFactory()).build());
				client = httpClient = HttpClientBuilder.create().setConnectionManager(cm)
						.setDefaultRequestConfig(config).build();
			}
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// A null form posts an empty body; with a HashMap the fields go out in no fixed order.
			if (form != null) {
				for (Map.Entry<String, String> e : form.entrySet()) {
					params.add(new BasicNameValuePair(e.getKey(), e.getValue()));
				}
			}
			HttpPost request = new HttpPost(url);
			// UTF-8 keeps non-ASCII field values intact when URL-encoded.
			request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = client.execute(request);
			// The body is read before the status check so the entity is fully consumed and its
			// connection goes back to the pool even on an error status.
			String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
			int status = response.getStatusLine().getStatusCode();
			if (status != 200) {
				// Any status other than 200, including other 2xx codes, is reported as an error
				// and its body is dropped.
				return "error: http " + status;
			}
			return body;
		} catch (Exception | LinkageError e) {
			Log.i(TAG_HTTPPOST, "http-post: " + url + " -> " + e);
			return "error: " + e;
		}
	}

	/**
	 * 服务器应答code的文字说明。
	 */
	public static String errnoToString(int errno) {
		// Codes outside 0 to 10 come back as "ERRNO_" plus the number.
		switch (errno) {
		case 0: return "OK";
		case 1: return "UNKNOWN_ACTION";
		case 2: return "WRONG_FIELD";
		case 3: return "USER_EXISTS";
		case 4: return "NO_USER";
		case 5: return "INVALID_TOKEN";
		case 6: return "NOT_ALLOWED";
		case 7: return "WRONG_PASSWORD";
		case 8: return "ALREADY_LINKED";
		case 9: return "NONE";
		case 10: return "EXCEED";
		default: return "ERRNO_" + errno;
		}
	}

	/**
	 * The connection manager calls createSocket, then connectSocket, which connects plainly and
	 * then wraps the connection in TLS through createLayeredSocket.
	 */
	private static class PlatformSSLSocketFactory implements LayeredConnectionSocketFactory {
		@Override
		public Socket createSocket(HttpContext context) throws IOException {
			return new Socket();
		}

		@Override
		public Socket connectSocket(int connectTimeout, Socket sock, HttpHost host, InetSocketAddress remoteAddress,
				InetSocketAddress localAddress, HttpContext context) throws IOException {
			// Binds to a local address only when the connection manager supplies one.
			Socket s = sock != null ? sock : createSocket(context);
			if (localAddress != null) {
				s.bind(localAddress);
			}
			s.connect(remoteAddress, connectTimeout);
			// The host name, not the resolved address, is passed on so the TLS layer and the name
			// check use the name the caller asked for.
			return createLayeredSocket(s, host.getHostName(), remoteAddress.getPort(), context);
		}

		@Override
		public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context)
				throws IOException {
			// autoClose true means closing the TLS socket also closes the plain socket beneath it.
			SSLSocket s = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, target, port, true);
			s.startHandshake();
			// The handshake runs first so a session exists to check; a name that fails
			// verification closes the socket and throws, which post reports as an error string.
			if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(target, s.getSession())) {
				s.close();
				throw new SSLException("host name not verified: " + target);
			}
			return s;
		}
	}
}
