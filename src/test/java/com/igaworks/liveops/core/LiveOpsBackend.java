package com.igaworks.liveops.core;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.igaworks.liveops.dao.ConversionRetryStore;
import com.igaworks.liveops.dao.LiveOpsPreferences;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

/** The stand-in backend for the live-ops tests, and the waiting that its answers need. */
public final class LiveOpsBackend {

    private LiveOpsBackend() {
    }

    /**
     * Starts the stand-in and forgets what earlier tests left in the library's singletons: each
     * test has a new application, with new preferences.
     */
    public static void start() throws Exception {
        StubServer.start();
        forget(LiveOpsPreferences.class, "instance");
        forget(ConversionRetryStore.class, "instance");
        forget(LiveOpsUser.class, "instance");
        forget(LiveOpsUser.class, "userProperties");
        // a save or login whose answer an earlier test's end dropped would block every later one
        forget(LiveOpsUser.class, "savingTargetData");
        forget(LiveOpsUser.class, "loginInProgress");
    }

    /** Sets the static field back to null (false for a flag). */
    public static void forget(Class<?> owner, String field) throws Exception {
        Field f = owner.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, f.getType() == boolean.class ? Boolean.FALSE : null);
    }

    /** Points the library's backend setting at a port where nothing listens. */
    public static void down(Application app) throws Exception {
        down(app, "liveops_auth_base_url", "/liveops");
    }

    /** Points the named server setting of the manifest's meta-data at a port where nothing listens. */
    public static void down(Application app, String setting, String path) throws Exception {
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString(setting, "http://127.0.0.1:" + closed + path);
    }

    /** Runs the main looper's posted work until done holds, for ten seconds at most. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }
}
