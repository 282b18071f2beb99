package com.zalrelix;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import java.io.File;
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
            intent = null;
            for (long s = 0; s < seconds && intent == null; s++) {
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                intent = Shadows.shadowOf(started).getNextStartedActivity();
            }
        }
    }
}
