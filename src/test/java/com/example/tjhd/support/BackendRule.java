// Test support for the stand-in for the app's backend (stub.backend.BackendServer): a JUnit rule
// for Robolectric tests that serves a seed from src/test/resources and points the app at it.
package com.example.tjhd.support;

import android.content.Context;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.Assert;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import stub.backend.BackendServer;
import stub.backend.Store;

/**
 * {@code @Rule public BackendRule backend = new BackendRule("seed/change.json");} starts the
 * backend with that seed before each test, sets tjhd.api.url (and the files' host tjhd.files.url)
 * to it, and stops it afterwards.
 */
public class BackendRule extends ExternalResource {
    private final String seedResource;
    private BackendServer server;

    public BackendRule(String seedResource) {
        this.seedResource = seedResource;
    }

    @Override
    protected void before() throws Throwable {
        InputStream in = BackendRule.class.getClassLoader().getResourceAsStream(seedResource);
        Assert.assertNotNull("no seed resource " + seedResource, in);
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            server = BackendServer.start(r, 0);
        }
        System.setProperty("tjhd.api.url", server.baseUrl());
        System.setProperty("tjhd.files.url", server.filesUrl());
        forgetScreenState();
    }

    /**
     * The app keeps a few screen helpers in static fields (the double-tap guard's last tap, the
     * shared hint and loading dialogs, the to-do flag, the menu rights, FileProvider's folders and the click records' store). Robolectric keeps statics from one test to the next, while
     * each test's screens and clock start anew, so a test starts with those cleared.
     */
    private static void forgetScreenState() throws ReflectiveOperationException {
        setStatic(com.example.base.Util.class, "lastClickTime", Long.MIN_VALUE / 2);
        setStatic(com.example.base.Util.class, "loadingDialog", null);
        setStatic(com.example.tjhd.dialog.HintDialogBase.class, "hintDialog", null);
        // a screen opened from the to-do list by an earlier test would otherwise still act as one
        com.example.application.MyApplication.isEnterpriseBacklog = 0;
        setStatic(com.example.tjhd.fragment.backlog.BacklogJump.class, "operationSuccess", false);
        com.example.application.MyApplication.mGetMenuUser.clear();
        com.example.application.MyApplication.mGetMenu.clear();
        com.example.application.MyApplication.DataManagementAuth = "";
        forgetFileRoots();
        // the click store's database and the log sender's connection belong to an earlier test's app
        setStatic(com.example.statistics.StatisticsDataHelper.class, "instance", null);
        java.lang.reflect.Field logService = com.example.statistics.StatisticsPostLogManager.class.getDeclaredField("service");
        logService.setAccessible(true);
        logService.set(com.example.statistics.StatisticsPostLogManager.getInstance(), null);
    }

    /**
     * FileProvider keeps the folders behind its paths in a static cache, while Robolectric gives
     * each test new storage folders: a test that shares a file starts with that cache cleared.
     */
    public static void forgetFileRoots() throws ReflectiveOperationException {
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    @Override
    protected void after() {
        System.clearProperty("tjhd.api.url");
        System.clearProperty("tjhd.files.url");
        if (server != null) {
            server.stop();
        }
    }

    public String baseUrl() {
        return server.baseUrl();
    }

    /**
     * Runs steps while the app's requests go to a bare local server that answers each one with
     * this JSON body, then points the app back at the backend.
     */
    public void whileAnswering(String json, Runnable steps) throws IOException {
        HttpServer fixed = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        fixed.createContext("/", ex -> {
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        fixed.start();
        try {
            System.setProperty("tjhd.api.url", "http://127.0.0.1:" + fixed.getAddress().getPort() + "/");
            steps.run();
        } finally {
            fixed.stop(0);
            System.setProperty("tjhd.api.url", baseUrl());
        }
    }

    /** The backend's data, to check what reached it (read it with snapshot()). */
    public Store store() {
        return server.store();
    }

    /** A token for the seeded account, as a sign-in would give out. */
    public String tokenFor(String uid) {
        return server.tokenFor(uid);
    }

    /** Signs the app in as the seeded account: writes token, uid, username and phone into the "user" prefs. */
    public String signInAs(String uid) {
        String token = tokenFor(uid);
        JsonObject account = server.store().find("accounts", "uid", uid);
        RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                .putString("token", token)
                .putString("uid", uid)
                .putString("username", Store.str(account, "username"))
                .putString("phone", Store.str(account, "phone"))
                .commit();
        return token;
    }

    /** Runs the main looper until cond holds; fails after millis. */
    public static void waitFor(BooleanSupplier cond, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                Assert.fail("condition not met within " + millis + " ms");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                Assert.fail("interrupted");
            }
        }
    }
}
