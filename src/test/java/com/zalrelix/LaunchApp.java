package com.zalrelix;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import com.zalrelix.common.baseclass.WeCareConstants;
import com.zalrelix.common.util.MyHttpUtility;
import com.zalrelix.function.main.WeCareMainActivity;
import com.zalrelix.function.start.GuideActivity;
import com.zalrelix.function.start.LoginActivity;
import com.zalrelix.function.start.RegistrationActivity;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Not a test: starts the app. Launches the manifest's LAUNCHER activity under Robolectric, lets the
 * app go on by itself (its timers and the activities it starts) and prints each activity it reaches,
 * saving a PNG of each screen to target/screens/. The backend, web, forum and disease-API stand-ins run meanwhile (StandIn). Its name doesn't match surefire's test patterns, so
 * plain `mvn test` skips it; run it with:  mvn test -Dtest=LaunchApp [-Dseconds=10]
 * [-Dsignup=NAME:PASSWORD | -Dsignin=NAME:PASSWORD] (see act)
 * -Dactivity=<class> starts that activity instead (one that nothing in the app starts, README). The https
 * stand-in (the disease API) needs the JDK's TLS, so Robolectric's Conscrypt provider is off.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class LaunchApp {
    @Test
    public void start() throws Exception {
        com.zalrelix.standin.BackendServer server = StandIn.start();
        com.zalrelix.standin.WebServer web = StandIn.startWeb();
        com.zalrelix.standin.DiseaseServer disease = StandIn.startDisease();
        com.zalrelix.standin.ForumServer forum = StandIn.startForum(server);
        try {
            run();
        } finally {
            forum.stop();
            disease.stop();
            web.stop();
            server.stop();
        }
    }

    private void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (System.getProperty("activity") != null) {
            intent = new Intent().setClassName(context, System.getProperty("activity"));
        }
        long seconds = Long.getLong("seconds", 10);
        for (int screen = 1; intent != null && screen <= 10; screen++) {
            String name = intent.getComponent().getClassName();
            Class<? extends Activity> activity;
            try {
                activity = Class.forName(name).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                fail(name + " is not in the build yet (see README, files still out of the build)");
                return;
            }
            Activity started = Robolectric.buildActivity(activity, intent).setup().get();
            File png = new File("target/screens/" + screen + "-" + activity.getSimpleName() + ".png");
            Screens.save(started, png);
            System.out.println("Reached " + name + "; screen saved to " + png.getPath());
            act(started, screen);
            intent = null;
            // the app's clock and real time go on together, so that its network threads answer in time
            for (long t = 0; t < seconds * 10 && intent == null; t++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                intent = Shadows.shadowOf(started).getNextStartedActivity();
            }
        }
    }

    /**
     * What a user does on a screen that waits for input: goes on from the guide; on the login screen
     * signs up (-Dsignup=NAME:PASSWORD, an account on the backend stand-in) or signs in
     * (-Dsignin=NAME:PASSWORD, made on the stand-in first as if registered on another phone); on the
     * main screen opens each of the five tabs, saving a PNG of each.
     */
    private void act(Activity a, int screen) throws Exception {
        String[] signup = account("signup"), signin = account("signin");
        if (a instanceof GuideActivity) {
            a.findViewById(R.id.tv_2).performClick();
        } else if (a instanceof LoginActivity && signin != null) {
            HashMap<String, String> form = new HashMap<String, String>();
            form.put("action", "register");
            form.put("username", signin[0]);
            form.put("password", signin[1]);
            MyHttpUtility.post(WeCareConstants.URL_AUTH, form);
            ((EditText) a.findViewById(R.id.editText_username)).setText(signin[0]);
            ((EditText) a.findViewById(R.id.editText_pwd)).setText(signin[1]);
            a.findViewById(R.id.tv_login).performClick();
        } else if (a instanceof LoginActivity && signup != null) {
            a.findViewById(R.id.tv_32).performClick();
        } else if (a instanceof RegistrationActivity && signup != null) {
            ((EditText) a.findViewById(R.id.editText_newuser)).setText(signup[0]);
            ((EditText) a.findViewById(R.id.editText_pwd1)).setText(signup[1]);
            ((EditText) a.findViewById(R.id.editText_pwd2)).setText(signup[1]);
            a.findViewById(R.id.tv_newuser).performClick();
        } else if (a instanceof WeCareMainActivity) {
            int[] tabs = {R.id.ll_main_11, R.id.ll_main_12, R.id.ll_main_13, R.id.ll_main_14, R.id.ll_main_15};
            for (int t = 0; t < tabs.length; t++) {
                a.findViewById(tabs[t]).performClick();
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                File png = new File("target/screens/" + screen + "-WeCareMainActivity-tab" + (t + 1) + ".png");
                Screens.save(a, png);
                System.out.println("Opened tab " + (t + 1) + "; screen saved to " + png.getPath());
            }
        }
    }

    private static String[] account(String option) {
        String value = System.getProperty(option);
        return value == null || !value.contains(":") ? null : value.split(":", 2);
    }
}
