/*
 * Checks MyAsyncHttpPost and MyHttpUtility against the BackendServer started by StandIn.start().
 * It also checks the error answer of post when no server listens on a port, and hasNetwork against
 * Robolectric's ConnectivityManager shadow. The first test registers through the async task, then
 * signs in with the same form fields through the blocking post.
 */
package com.zalrelix.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.zalrelix.StandIn;
import com.zalrelix.common.baseclass.WeCareConstants;
import com.zalrelix.standin.BackendServer;

import java.net.ServerSocket;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilityTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Builds the form for a registration; callers reuse it for sign-in by replacing only action,
	 * so username and password stay the same.
	 */
	private static HashMap<String, String> register(String name) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("action", "register");
		map.put("username", name);
		map.put("password", "密码pw");
		return map;
	}

	@Test
	public void registerThroughAsyncPostThenSignIn() throws Exception {
		BackendServer server = StandIn.start();
		// try/finally stops the server even when an assertion fails.
		try {
			final String[] result = new String[1];
			MyAsyncHttpPost task = new MyAsyncHttpPost() {
				@Override
				protected void onPostExecute(String r) {
					result[0] = r;
				}
			};
			task.setData(register("alice"));
			// get() blocks until the background request returns, but onPostExecute is posted to
			// the main looper, so the looper must run before result[0] is read.
			task.execute(WeCareConstants.URL_AUTH).get();
			ShadowLooper.idleMainLooper();
			assertEquals(0, new JSONObject(result[0]).getInt("code"));

			HashMap<String, String> login = register("alice");
			login.put("action", "getaccesstoken");
			JSONObject r = new JSONObject(MyHttpUtility.post(WeCareConstants.URL_AUTH, login));
			assertEquals("alice", r.getJSONObject("data").getString("username"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void postAnswersErrorWhenNothingListens() throws Exception {
		int port;
		// Port 0 asks the system for a free port. The socket is closed before the post, so nothing
		// listens there and post answers with a string starting "error:" rather than throwing.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		assertTrue(MyHttpUtility.post("http://127.0.0.1:" + port + "/api/auth.php", register("bob")).startsWith("error:"));
	}

	@Test
	public void noNetworkWhenDisconnected() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The shadow starts with an active network, and clearing the active network info is enough
		// to make hasNetwork false.
		assertTrue(MyHttpUtility.hasNetwork(context));
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(MyHttpUtility.hasNetwork(context));
	}
}
