/*
 * Stores a single first-launch flag in its own preferences file, writing it through an editor
 * opened once in the constructor.
 */
package com.evmero.secureme.utility;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager {
    private static final String PREF_NAME = "androidhive-welcome";
    private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";
    private SharedPreferences.Editor editor;

    public PrefManager(Context context) {
        // Mode 0 is MODE_PRIVATE, so only this app can read the file.
        editor = context.getSharedPreferences(PREF_NAME, 0).edit();
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        editor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime);
        editor.commit();
    }
}
