/*
 * Wraps one preferences file in typed get, set, remove and clear helpers. getInstance must run
 * before any helper, because it fills the static context, preferences and editor fields that every
 * instance method reads, and it rebinds them on each call. Each setter writes through that one
 * shared editor and commits immediately, while getters return a fixed default for missing keys.
 */
package com.evmero.secureme.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Map;
import java.util.Set;

public class SessionManager {
    public static final String PREF_NAME = "SecureME";
    private static final String TAG = "SessionManager";
    public static SessionManager instance;
    public static Context context;
    public static SharedPreferences pref;
    public static SharedPreferences.Editor prefEditor;

    /**
     * Uses the application context when one exists. An exception here is only printed, so a
     * failure on the very first call returns null.
     */
    public static SessionManager getInstance(Context context) {
        try {
            SessionManager.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            if (instance == null) {
                instance = new SessionManager();
            }
            pref = SessionManager.context.getSharedPreferences(PREF_NAME, 0);
            prefEditor = pref.edit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return instance;
    }

    public void setStringData(String key_name, String key_value) {
        logKeyValue(TAG, "setStringData() called with: key_name = [" + key_name + "], key_value = [" + key_value + "]");
        prefEditor.putString(key_name, key_value);
        // commit writes synchronously before returning, and its boolean result is discarded.
        prefEditor.commit();
    }

    public String getStringData(String key_name) {
        // A missing key gives an empty string, so an absent value and a stored empty string look
        // the same.
        return pref.getString(key_name, "");
    }

    public void setBooleanData(String key_name, boolean key_value) {
        logKeyValue(TAG, "setBooleanData() called with: key_name = [" + key_name + "], key_value = [" + key_value + "]");
        prefEditor.putBoolean(key_name, key_value);
        prefEditor.commit();
    }

    public boolean getBooleanData(String key_name) {
        return pref.getBoolean(key_name, false);
    }

    /**
     * Behaves exactly like getBooleanData, with the same false default.
     */
    public boolean getBooleanDataspecific(String key_name) {
        return pref.getBoolean(key_name, false);
    }

    public void setIntegerData(String key_name, int key_value) {
        logKeyValue(TAG, "setIntegerData() called with: key_name = [" + key_name + "], key_value = [" + key_value + "]");
        prefEditor.putInt(key_name, key_value);
        prefEditor.commit();
    }

    public void setStringSetData(String key_name, Set<String> key_value) {
        prefEditor.putStringSet(key_name, key_value);
        prefEditor.commit();
    }

    public Set<String> getStrinSetData(String key_name) {
        // Unlike the other getters, a missing key yields null, so callers must check before
        // iterating.
        return pref.getStringSet(key_name, null);
    }

    public int getIntegerData(String key_name) {
        return pref.getInt(key_name, 0);
    }

    /**
     * Defaults to -1 rather than 0, so a missing key can be told apart from a stored 0 as long as
     * -1 is never stored.
     */
    public int getIntegerDataMinuns(String key_name) {
        return pref.getInt(key_name, -1);
    }

    public void setFloatData(String key_name, float key_value) {
        logKeyValue(TAG, "setFloatData() called with: key_name = [" + key_name + "], key_value = [" + key_value + "]");
        prefEditor.putFloat(key_name, key_value);
        prefEditor.commit();
    }

    public float getFloatData(String key_name) {
        return pref.getFloat(key_name, 0);
    }

    /**
     * Uses the same -1 default as getIntegerDataMinuns, here for floats.
     */
    public float getFloatDataMinus(String key_name) {
        return pref.getFloat(key_name, -1);
    }

    public void setLongData(String key_name, long key_value) {
        logKeyValue(TAG, "setLongData() called with: key_name = [" + key_name + "], key_value = [" + key_value + "]");
        prefEditor.putLong(key_name, key_value);
        prefEditor.commit();
    }

    public long getLongData(String key_name) {
        return pref.getLong(key_name, 0L);
    }

    public void removeData(String key_name) {
        logKeyValue(TAG, "removeData() called with: key_name = [" + key_name + "]");
        prefEditor.remove(key_name);
        prefEditor.commit();
    }

    /**
     * Removes every key in the SecureME file and commits at once.
     */
    public void clearSession() {
        logKeyValue(TAG, "clearSession() called");
        prefEditor.clear();
        prefEditor.commit();
    }

    /**
     * The body is empty, so the messages built by the setters go nowhere.
     */
    public void logKeyValue(String key, String value) {
    }

    public void getAllStoredKeysFromSharedPreferences() {
        Map<String, ?> allEntries = pref.getAll();
        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
            // Calls toString on each stored value and writes each key and value pair to the debug
            // log.
            Log.d("map values", entry.getKey() + ": " + entry.getValue().toString());
        }
    }
}
