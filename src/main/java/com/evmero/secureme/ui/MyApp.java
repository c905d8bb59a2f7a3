/*
 * Application subclass that keeps itself in a static field and holds the night-mode flag, which is
 * loaded from default shared preferences in onCreate and written back whenever the setter is
 * called.
 */
package com.evmero.secureme.ui;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class MyApp extends Application {

    private static MyApp singleton;
    private boolean isNightModeEnabled = false;
    public static final String NIGHT_MODE = "NIGHT_MODE";

    public static MyApp getInstance() {
        if (singleton == null)
            singleton = new MyApp();
        return singleton;
    }

    @Override
    public void onCreate() {

        super.onCreate();
        singleton = this;

        isNightModeEnabled = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(NIGHT_MODE, false);
    }

    public boolean isNightModeEnabled() {
        return isNightModeEnabled;
    }

    public void setIsNightModeEnabled(boolean isNightModeEnabled) {
        this.isNightModeEnabled = isNightModeEnabled;

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putBoolean(NIGHT_MODE, isNightModeEnabled);
        // apply writes to disk asynchronously, so the in-memory field is updated first and reads
        // right after this call already see the new value.
        editor.apply();
    }
}
