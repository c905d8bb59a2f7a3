/*
 * Drives the child launcher, its lock service and its notification listener on Robolectric,
 * against a group stored and activated directly in the database and shared preferences the way the
 * admin screens leave them. Each test installs launcher apps through TestApps and calls
 * activateGroup (and, for timed tests, restrictGroup and setClockTo) before starting
 * UserLanucherAppsActivity. It then reads what the shadow application recorded: started activities
 * and services, toasts and the latest dialog. Started intents form a queue, so some tests drain it
 * before the step they check. The default time zone and locale are process-wide, so both are put
 * back after the tests that change them.
 */
package com.evmero.secureme.launcher;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evmero.secureme.R;
import com.evmero.secureme.TestSupport;
import com.evmero.secureme.database.DatabaseHelper;
import com.evmero.secureme.database.dbaccess.CategoryDbAccess;
import com.evmero.secureme.home.TestApps;
import com.evmero.secureme.model.CategoryData;
import com.evmero.secureme.service.LockService;
import com.evmero.secureme.service.RestrictAppNotifications;
import com.evmero.secureme.ui.EnterPasswordActivity;
import com.evmero.secureme.ui.HomeActivity;
import com.evmero.secureme.ui.SplashActivity;
import com.evmero.secureme.ui.UserLanucherAppsActivity;
import com.evmero.secureme.utility.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import static com.evmero.secureme.home.TestApps.idle;
import static com.evmero.secureme.home.TestApps.install;
import static com.evmero.secureme.home.TestApps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The child launcher with a group activated: its app grid, the restricted-time warning and lock,
 * the lock service that keeps the child inside the group, and the notification listener.
 */
@RunWith(RobolectricTestRunner.class)
public class ChildLauncherTest {

    private static final String GROUP = "kids";
    /**
     * The admin PIN that setUp writes under three preference keys, and that the unlock test types
     * digit by digit on the keypad.
     */
    private static final String PIN = "2580";

    /**
     * setClockTo replaces the JVM-wide default time zone, so the zone found in setUp is kept for
     * tearDown to put back; without it, later tests in the same process would run on a shifted
     * clock.
     */
    private TimeZone deviceZone;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
        TestSupport.backend();
        deviceZone = TimeZone.getDefault();
        // A lock set up as SetPinActivity and SetupEmailActivity store it.
        prefs().edit().putString("lockType", "pin").putString("adminPassword", PIN)
                .putString(app().getString(R.string.passwordFinal), PIN).commit();
    }

    @After
    public void tearDown() {
        // Undoes setClockTo; the Korean test restores Locale on its own.
        TimeZone.setDefault(deviceZone);
    }

    @Test
    public void launcherShowsTheGroupsAppsOpensOneAndStartsTheLockService() {
        install("com.example.paint", "Paint");
        install("com.example.books", "Books");
        install("com.example.games", "Games");
        activateGroup("com.example.paint", "com.example.books");

        ActivityController<UserLanucherAppsActivity> controller = startLauncher();
        UserLanucherAppsActivity launcher = controller.get();

        assertEquals(LockService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        // The stored name is "kids" but the title must read "Kids", so the launcher capitalizes
        // the group name.
        assertEquals("Kids", ((TextView) launcher.findViewById(R.id.categoryTitle)).getText().toString());
        RecyclerView grid = launcher.findViewById(R.id.launcherAppsRv);
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // The apps were activated as Paint then Books, yet the grid lists Books first, so the
        // order follows the labels rather than the stored list; Games is installed but not in the
        // group and must not appear.
        assertEquals(Arrays.asList("Books", "Paint"), shownApps(grid));
        assertEquals(View.GONE, launcher.findViewById(R.id.search).getVisibility());

        // In that label order, child 1 is Paint. Its click must be handled (performClick returns
        // true) and must open Paint's launcher activity, whose intent the shadow records.
        assertTrue(grid.getChildAt(1).findViewById(R.id.recycler_listitem).performClick());
        Intent opened = shadowOf(app()).getNextStartedActivity();
        assertNotNull("tapping an app opened nothing", opened);
        assertEquals("com.example.paint", opened.getComponent().getPackageName());

        // Back is swallowed: the launcher must not finish, so the child cannot leave it this way.
        launcher.onBackPressed();
        assertFalse(launcher.isFinishing());
    }

    @Test
    public void searchAppearsPastTenAppsAndFiltersByName() {
        List<String> packages = new ArrayList<>();
        // Eleven apps, one past the ten at which the search bar appears; each package is
        // com.example plus the lowercased name, so "Kite" becomes com.example.kite.
        for (String name : Arrays.asList("Atlas", "Bingo", "Chess", "Draw", "Echo", "Flute", "Globe", "Harp", "Ink", "Jigsaw", "Kite")) {
            String packageName = "com.example." + name.toLowerCase();
            install(packageName, name);
            packages.add(packageName);
        }
        activateGroup(packages.toArray(new String[0]));

        UserLanucherAppsActivity launcher = startLauncher().get();
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.search).getVisibility());
        SearchView search = launcher.findViewById(R.id.searchView);
        // setQuery with submit false filters as typed, and the lowercase "jig" must still match
        // "Jigsaw"; the idle lets the grid redraw before it is read.
        search.setQuery("jig", false);
        idle();

        assertEquals(Arrays.asList("Jigsaw"), shownApps(launcher.findViewById(R.id.launcherAppsRv)));
    }

    @Test
    public void withoutAnActiveGroupTheLauncherHandsOverToSplash() {
        // No group is activated here, so "launcherUser" and "userActivated" were never written.
        UserLanucherAppsActivity launcher = startLauncher().get();

        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void restrictedTimeWarnsThenLocksAndUnlockingStopsTheLockService() throws Exception {
        install("com.example.paint", "Paint");
        activateGroup("com.example.paint");
        // Restricted from 10:35 AM to 11:35 AM, passed as the hour, minute and AM/PM strings the
        // timer dialog saves.
        restrictGroup("10", "35", "AM", "11", "35", "AM");

        // Fifteen minutes before the restricted time the child is warned.
        setClockTo(10, 20, 5);
        // The clock reads 10:20:05, fifteen minutes before 10:35; the five extra seconds keep the
        // minute from turning over while the test runs.
        ActivityController<UserLanucherAppsActivity> controller = startLauncher();
        // The warning is told apart from the lock dialog by its okBtn, because waitForDialog
        // checks for that button's id.
        Dialog warning = waitForDialog(R.id.okBtn);
        assertTrue(warning.findViewById(R.id.okBtn).performClick());
        assertFalse(warning.isShowing());

        // At the restricted time, when the launcher is in front again, the device is locked.
        setClockTo(10, 35, 5);
        // Pausing and resuming brings the launcher to the front again, and it checks the timer
        // anew, now at 10:35:05.
        controller.pause().resume();
        Dialog lock = waitForDialog(R.id.adminBtn);
        // The lock dialog cannot be cancelled, so neither back nor a tap outside closes it.
        assertFalse(shadowOf(lock).isCancelable());
        String message = ((TextView) lock.findViewById(R.id.alertMsg)).getText().toString();
        // The message ends with the stored range, rebuilt from the hour, minute and AM/PM columns
        // as "10:35 AM To 11:35 AM".
        assertTrue(message, message.endsWith("10:35 AM To 11:35 AM"));

        // getNextStartedActivity removes each intent it returns, so looping until null empties the
        // queue; without this, the assertion below could read an earlier intent.
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // only the unlock screen matters from here on
        }
        assertTrue(lock.findViewById(R.id.adminBtn).performClick());
        Intent unlock = shadowOf(app()).getNextStartedActivity();
        assertEquals(EnterPasswordActivity.class.getName(), unlock.getComponent().getClassName());
        EnterPasswordActivity enterPassword = Robolectric.buildActivity(EnterPasswordActivity.class, unlock).setup().get();
        int[] keypad = {R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
                R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9};
        for (char digit : PIN.toCharArray()) {
            // digit - '0' turns the character into its keypad index, so '2' selects keypad[2],
            // R.id.button2.
            enterPassword.findViewById(keypad[digit - '0']).performClick();
        }
        idle();

        // The right PIN opens HomeActivity, stops LockService and drops "userActivated" from 1 to
        // 0, ending child mode.
        assertEquals(HomeActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(LockService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        assertEquals(0, prefs().getInt("userActivated", -1));
    }

    /**
     * Same lock at 10:35:05, but this test passes only if the lock still shows when the default
     * locale writes the AM/PM marker in Korean rather than English.
     */
    @Test
    public void restrictedTimeLocksWhereTheDevicesLanguageWritesAmAndPmOtherwise() throws Exception {
        install("com.example.paint", "Paint");
        activateGroup("com.example.paint");
        restrictGroup("10", "35", "AM", "11", "35", "AM");
        setClockTo(10, 35, 5);
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.KOREAN);
        try {
            startLauncher();
            assertFalse(shadowOf(waitForDialog(R.id.adminBtn)).isCancelable());
        } finally {
            // Locale is process-wide, so it is restored even when the assertion fails.
            Locale.setDefault(before);
        }
    }

    @Test
    public void lockServiceSendsAForeignAppBackToTheLauncher() {
        install("com.example.paint", "Paint");
        install("com.example.shop", "Shop");
        activateGroup("com.example.paint");
        startLauncher();
        // The service intent is kept so LockService can be built below with the very intent the
        // launcher sent.
        Intent lockService = shadowOf(app()).getNextStartedService();
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // only what the service opens matters here
        }

        // Paint, which is in the group, came to the front a second ago.
        bringToFront("com.example.paint", 1000);
        // Creates the service, then calls onStartCommand with flags 0 and start id 1, as the
        // system would.
        Robolectric.buildService(LockService.class, lockService).create().startCommand(0, 1);
        idle();
        // An app from the group is left in front: nothing is started and no toast shows.
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertNull(ShadowToast.getTextOfLatestToast());

        // Shop, outside the group, now has the newest foreground event, 1 ms old.
        bringToFront("com.example.shop", 1);
        // Advancing the main looper by 900 ms runs what the service posted in that time; the
        // result must be the permissionDenied toast and a new start of the launcher.
        ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
        assertEquals(app().getString(R.string.permissionDenied), ShadowToast.getTextOfLatestToast());
        Intent back = shadowOf(app()).getNextStartedActivity();
        assertNotNull("the foreign app was left in front", back);
        assertEquals(UserLanucherAppsActivity.class.getName(), back.getComponent().getClassName());
    }

    @Test
    public void notificationsAreClearedOnlyWhileAGroupIsActive() {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The listener is created but not bound, so notifications reach it only through the direct
        // onNotificationPosted calls below.
        RestrictAppNotifications listener = Robolectric.buildService(RestrictAppNotifications.class).create().get();
        Notification notification = new Notification.Builder(app(), "chat").setSmallIcon(R.drawable.ic_app_logo).build();

        // The notification is registered in two places: as the listener's active notification for
        // com.example.chat, and posted through NotificationManager with id 5. Both counts can then
        // be checked.
        shadowOf(listener).addActiveNotification("com.example.chat", 1, notification);
        manager.notify(5, notification);
        listener.onNotificationPosted(listener.getActiveNotifications()[0]);
        // With no "userActivated" stored, the posted notification stays in both places.
        assertEquals(1, listener.getActiveNotifications().length);
        assertEquals(1, shadowOf(manager).size());

        prefs().edit().putInt("userActivated", 1).commit();
        StatusBarNotification posted = listener.getActiveNotifications()[0];
        // With child mode on, the same posting now clears it from the listener's active list and
        // from the manager.
        listener.onNotificationPosted(posted);
        assertEquals(0, listener.getActiveNotifications().length);
        assertEquals(0, shadowOf(manager).size());
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static SharedPreferences prefs() {
        return app().getSharedPreferences("Preference", Context.MODE_PRIVATE);
    }

    /**
     * The group stored as EnterGroupNameActivity stores it, the installed apps listed as the
     * splash screen lists them, and the group activated as CategoryAppsActivity activates it.
     */
    private static void activateGroup(String... packages) {
        // LinkedHashSet drops duplicate packages and keeps the given order; toString writes them
        // as "[a, b]", the form TestApps.storedApps parses back.
        Set<String> apps = new LinkedHashSet<>(Arrays.asList(packages));
        TestApps.storeGroup(GROUP);
        CategoryData groupApps = new CategoryData();
        groupApps.setCategoryName(GROUP);
        groupApps.setCategoryApps(apps.toString());
        groupApps.setCategoryAppsCount(apps.size());
        // storeGroup first writes the row with no apps; updateAppsColum then fills in the apps and
        // their count for that name.
        new CategoryDbAccess().updateAppsColum(groupApps, GROUP);

        // Records the installed apps as the splash screen does, so every test installs its apps
        // before calling activateGroup.
        Utility.totalAppSet(app());
        // "rateUsCount" 1 is what the splash screen leaves after one start.
        prefs().edit().putInt("rateUsCount", 1).putString("launcherUser", GROUP).putInt("userActivated", 1).commit();
    }

    /** The restricted time as the group's timer dialog (GridViewCategoryAdapterNew) saves it. */
    private static void restrictGroup(String fromHour, String fromMinute, String fromAmPm, String toHour, String toMinute, String toAmPm) {
        DatabaseHelper timers = new DatabaseHelper(app());
        // The group's timer row is first created with both flags off and a range of 00:00 AM to
        // 00:00 PM; the update then writes both flags on and the real times.
        timers.setRestrictTimeForGroup(GROUP, false, false, "00", "00", "AM", "00", "00", "PM");
        timers.updateRestrictTimerTable(GROUP, true, true, fromHour, fromMinute, fromAmPm, toHour, toMinute, toAmPm);
    }

    private static ActivityController<UserLanucherAppsActivity> startLauncher() {
        // setup runs the activity through create, start and resume; idle then runs what it posted
        // to the main looper.
        ActivityController<UserLanucherAppsActivity> controller = Robolectric.buildActivity(UserLanucherAppsActivity.class).setup();
        idle();
        return controller;
    }

    private static List<String> shownApps(RecyclerView grid) {
        // Idle first so the grid has laid out its rows; only laid-out children are counted.
        idle();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.app_title)).getText().toString());
        }
        return names;
    }

    /** The app that came to the front the given milliseconds ago, as the usage stats report it. */
    private static void bringToFront(String packageName, long millisAgo) {
        UsageStatsManager usageStats = (UsageStatsManager) app().getSystemService(Context.USAGE_STATS_SERVICE);
        // The event is dated from the current wall clock, so a smaller millisAgo makes a newer
        // event.
        shadowOf(usageStats).addEvent(packageName, System.currentTimeMillis() - millisAgo, UsageEvents.Event.MOVE_TO_FOREGROUND);
    }

    /**
     * Sets the phone's time zone so that the local time is now the given time of day, to the
     * second: the launcher's timers compare the wall clock by the minute.
     */
    private static void setClockTo(int hour, int minute, int second) {
        long day = TimeUnit.DAYS.toMillis(1);
        long target = TimeUnit.SECONDS.toMillis((hour * 60L + minute) * 60 + second);
        // floorMod gives the offset in [0, one day) that moves now onto the target time of day.
        // Example: 10:20:05 is 37,205,000 ms; if the UTC time of day is now 02:00 (7,200,000 ms),
        // the offset is 30,005,000 ms, +8:20:05.
        long offset = Math.floorMod(target - System.currentTimeMillis(), day);
        // Offsets past twelve hours move a day back, into -12..+12 hours: at 20:00 UTC, floorMod
        // gives 14:20:05, which becomes -9:39:55 and still lands on 10:20:05 local.
        if (offset > day / 2) {
            offset -= day;
        }
        // The int cast fits because the offset is at most half a day, 43,200,000 ms;
        // SimpleTimeZone without daylight rules keeps that offset all year.
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "Test"));
    }

    /** Waits for the launcher's timer thread to show the dialog that holds the given button. */
    private static Dialog waitForDialog(int buttonId) throws InterruptedException {
        // waitFor runs the main looper between checks and gives up after ten seconds, so a dialog
        // posted from the launcher's timer thread gets shown.
        assertTrue("the dialog did not show", waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The dialog must be showing and must hold the button, so a dismissed earlier dialog
            // or the other kind of dialog is not taken.
            return dialog != null && dialog.isShowing() && dialog.findViewById(buttonId) != null;
        }));
        return ShadowDialog.getLatestDialog();
    }
}
