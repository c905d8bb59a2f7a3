package com.evmero.secureme;

import com.evmero.secureme.database.AppDatabase;
import com.evmero.secureme.database.BaseDBAdapter;
import com.evmero.secureme.retrofit.BackendUrl;

import java.lang.reflect.Field;
import java.net.URL;

import stubs.server.BackendServer;

/**
 * Shared by the tests: the stand-in back end on the loopback port that surefire's "secureme.backend" names,
 * started once per JVM, and a reset of the app's process-wide singletons, which outlive one test's
 * application under Robolectric.
 */
public final class TestSupport {

    private static BackendServer server;

    private TestSupport() {
    }

    public static synchronized BackendServer backend() throws Exception {
        if (server == null) {
            server = new BackendServer();
            server.start(new URL(System.getProperty(BackendUrl.PROPERTY)).getPort());
        }
        return server;
    }

    /** Opens the app's database anew for this test's application. */
    public static void resetDatabase() throws Exception {
        setStatic(AppDatabase.class, "appDatabase", null);
        setStatic(BaseDBAdapter.class, "database", null);
    }

    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
