package com.zalrelix;

import com.zalrelix.common.baseclass.WeCareConstants;
import com.zalrelix.function.community.RemoteServer;
import com.zalrelix.standin.BackendServer;
import com.zalrelix.standin.DeviceServer;
import com.zalrelix.standin.DiseaseServer;
import com.zalrelix.standin.ForumServer;
import com.zalrelix.standin.WebServer;

import java.lang.reflect.Field;

/** Starts the backend stand-in and points WeCareConstants.URL_* at it (the README's setting). */
public final class StandIn {
    private StandIn() {}

    public static BackendServer start() throws Exception {
        BackendServer server = new BackendServer();
        server.start();
        String base = server.getBaseUrl();
        WeCareConstants.URL_AUTH = base + "api/auth.php";
        WeCareConstants.URL_USER = base + "api/users.php";
        WeCareConstants.URL_PATIENT = base + "api/patient.php";
        WeCareConstants.URL_DRUG = base + "api/drug.php";
        WeCareConstants.URL_FEEDBACK = base + "api/feedback.php";
        WeCareConstants.URL_RELATIONSHIP = base + "api/relationship.php";
        WeCareConstants.URL_TESTDATA = base + "api/testdata.php";
        return server;
    }

    /**
     * Starts the forum stand-in, whose posting calls sign in against accounts, and points RemoteServer's
     * ServerUri (private static, not final) and RPC_URI at it.
     */
    public static ForumServer startForum(BackendServer accounts) throws Exception {
        ForumServer forum = new ForumServer(accounts);
        forum.start();
        Field serverUri = RemoteServer.class.getDeclaredField("ServerUri");
        serverUri.setAccessible(true);
        serverUri.set(null, forum.getBaseUrl() + ForumServer.SERVER);
        RemoteServer.RPC_URI = forum.getBaseUrl() + ForumServer.RPC;
        return forum;
    }

    /**
     * Starts the web stand-in for the fixed file hosts and the test box (WebServer, DeviceServer) and
     * makes the JVM's HTTP proxy setting that points those hosts at it; stop() clears the setting.
     */
    public static WebServer startWeb() throws Exception {
        return startWeb(new DeviceServer());
    }

    /** The same with the given box, whose state (the configuration and text it got) a test reads. */
    public static WebServer startWeb(DeviceServer box) throws Exception {
        WebServer web = new WebServer();
        box.install(web);
        web.start();
        web.useAsProxy();
        return web;
    }

    /**
     * Starts the disease-API stand-in (DiseaseServer) and makes the JVM's https proxy and trust-store
     * setting that points the self-check's https hosts at it; stop() clears it.
     */
    public static DiseaseServer startDisease() throws Exception {
        DiseaseServer server = new DiseaseServer();
        server.start();
        server.useAsProxy();
        return server;
    }
}
