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

    static {
        // Retrofit picks its platform once, from the VM's name: on a device ("Dalvik") its callbacks run on the main
        // looper. Load it as on a device, so that callbacks reach the screens on the main thread as they do there.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, TestSupport.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    public static synchronized BackendServer backend() throws Exception {
        if (server == null) {
            BackendServer started = new BackendServer();
            started.start(new URL(System.getProperty(BackendUrl.PROPERTY)).getPort());
            server = started;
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
