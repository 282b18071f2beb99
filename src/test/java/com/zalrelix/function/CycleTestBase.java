package com.zalrelix.function;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.zalrelix.StandIn;
import com.zalrelix.common.baseclass.WeCareConstants;
import com.zalrelix.common.db.UsersDB;
import com.zalrelix.common.db.UsersDBHelper;
import com.zalrelix.common.util.LocalUserDataService;
import com.zalrelix.common.util.MyHttpUtility;
import com.zalrelix.standin.BackendServer;

import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** PSA, LH and calendar tests: a user registered on the backend stand-in, signed in as LoginActivity stores an online login. */
public abstract class CycleTestBase {
	protected final Context context = RuntimeEnvironment.getApplication();
	protected BackendServer server;
	protected int userid;

	@Before
	public void signIn() throws Exception {
		server = StandIn.start();
		HashMap<String, String> form = new HashMap<String, String>();
		form.put("action", "register");
		form.put("username", "eve");
		form.put("password", "pw");
		JSONObject data = new JSONObject(MyHttpUtility.post(WeCareConstants.URL_AUTH, form)).getJSONObject("data");
		userid = data.getInt("userid");
		LocalUserDataService service = new LocalUserDataService(context);
		UsersDB user = new UsersDB();
		user.setUserid(userid);
		user.setUsername("eve");
		user.setPwd("pw");
		service.mCurrentUser.setUserDB(user);
		new UsersDBHelper(context).updateUser(service.mCurrentUser);
		service.accesstoken = data.getString("accesstoken");
		service.writeLocalLoginInfoToSharedPreferences();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected static void idleUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}
}
