package com.evmero.secureme.onboarding;

import android.Manifest;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;

import com.evmero.secureme.home.TestApps;
import com.evmero.secureme.service.MyAccessibilityService;
import com.evmero.secureme.service.RestrictAppNotifications;
import com.evmero.secureme.ui.SplashActivity;

import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowUsageStatsManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device states that onboarding waits for, set as the system would after the user acts:
 * another home app installed as the default, this app chosen as home, runtime grants, and the
 * four device settings (overlay, notification access, accessibility, usage access).
 */
public final class DeviceState {

    private DeviceState() {
    }

    /** The phone's own launcher answers the home key, as before the user picks this app. */
    public static void otherLauncherIsHome(Application app) {
        TestApps.answers(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME),
                "com.example.phonelauncher", "com.example.phonelauncher.Home");
    }

    /** The user picks this app as home ("always"). */
    public static void chooseThisAppAsHome(Application app) {
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addCategory(Intent.CATEGORY_DEFAULT);
        app.getPackageManager().addPreferredActivity(home, IntentFilter.MATCH_CATEGORY_EMPTY, null,
                new ComponentName(app, SplashActivity.class));
    }

    /** What a user who allows every request ends up holding; storage is never granted to this target SDK. */
    public static void grantRuntimePermissions(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static void overlay(boolean allowed) {
        ShadowSettings.setCanDrawOverlays(allowed);
    }

    public static void notificationAccess(Context context, boolean on) {
        Settings.Secure.putString(context.getContentResolver(), "enabled_notification_listeners",
                on ? new ComponentName(context, RestrictAppNotifications.class).flattenToString() : "");
    }

    public static void accessibility(Context context, boolean on) {
        Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, on ? 1 : 0);
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                on ? new ComponentName(context, MyAccessibilityService.class).flattenToString() : "");
    }

    /** Usage access: once granted, the day's usage stats can be read. */
    public static void usageAccess(Context context) {
        long now = System.currentTimeMillis();
        shadowOf((UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(
                UsageStatsManager.INTERVAL_DAILY,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName("com.example.paint")
                        .setFirstTimeStamp(now - 3600000L).setLastTimeStamp(now - 60000L).setTotalTimeInForeground(60000L).build());
    }

    public static void enableDeviceSettings(Context context) {
        overlay(true);
        notificationAccess(context, true);
        accessibility(context, true);
        usageAccess(context);
    }

    /** Everything onboarding asks for, up to and including a PIN lock. */
    public static void onboarded(Application app) {
        otherLauncherIsHome(app);
        chooseThisAppAsHome(app);
        grantRuntimePermissions(app);
        enableDeviceSettings(app);
        app.getSharedPreferences("Preference", Context.MODE_PRIVATE).edit()
                .putInt("splashCount", 1).putString("lockType", "pin").commit();
    }
}
