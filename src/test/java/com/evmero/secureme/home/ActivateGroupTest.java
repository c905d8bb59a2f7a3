/*
 * Robolectric tests that activate the first group listed on Home, either through the default-app
 * picker or straight from Home. They check the shared "Preference" file, the category table and
 * the queue of started activities. setUp resets the database, installs six apps and creates Kids
 * then Weekend, so row 0 of the Home list is Kids. The shadow's getNextStartedActivity consumes
 * the most recently started intent first, so each test must read started screens in reverse order
 * of launch.
 */
package com.evmero.secureme.home;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.evmero.secureme.R;
import com.evmero.secureme.TestSupport;
import com.evmero.secureme.database.dbaccess.CategoryDbAccess;
import com.evmero.secureme.ui.DefaultAppSelectNewActivity;
import com.evmero.secureme.ui.HomeActivity;
import com.evmero.secureme.ui.PaymentActivity;
import com.evmero.secureme.ui.UserLanucherAppsActivity;
import com.evmero.secureme.utility.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;

import static com.evmero.secureme.home.TestApps.clickInDialog;
import static com.evmero.secureme.home.TestApps.createGroupFromHome;
import static com.evmero.secureme.home.TestApps.groupRow;
import static com.evmero.secureme.home.TestApps.idle;
import static com.evmero.secureme.home.TestApps.pageGrid;
import static com.evmero.secureme.home.TestApps.tapCell;
import static com.evmero.secureme.home.TestApps.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A group's default app and its activation from the group's
 * row on Home, which hands the device over to the child launcher. Choosing a default app is
 * premium: a non-subscriber is sent to PaymentActivity and stays unsubscribed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ActivateGroupTest {

    /**
     * The Home instance returned by the second createGroupFromHome, so it lists both Kids and
     * Weekend.
     */
    private HomeActivity home;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
        TestApps.installApps(6);
        createGroupFromHome("Kids", "App 01", "App 02", "App 03");
        // A later group leaves its own ticks in "selectedAppsSet": Kids' default must still be kept.
        home = createGroupFromHome("Weekend", "App 04", "App 05");
        // Mode 0 is Context.MODE_PRIVATE, and "Preference" is the file whose keys the tests assert
        // on.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Preference", 0);
    }

    private static void assertStarted(Class<?> expected, Intent started) {
        // Only the class name of the explicit component is compared, so extras must be checked
        // separately, as chooseDefaultAppFromHome does for the group name.
        assertEquals(expected.getName(), started.getComponent().getClassName());
    }

    /**
     * Presses activate on Kids' row and answers yes to choosing a default app. This starts both
     * the payment screen and the picker, and both intents are consumed here. Robolectric only
     * records a start, so the picker is built by hand from its captured intent and returned
     * already set up.
     */
    private DefaultAppSelectNewActivity chooseDefaultAppFromHome() {
        groupRow(home, 0).findViewById(R.id.activateLyt).performClick();
        idle();
        clickInDialog(R.id.yesBtn);
        // Started last, the payment screen is on top of the picker.
        assertStarted(PaymentActivity.class, shadowOf(home).getNextStartedActivity());
        Intent picker = shadowOf(home).getNextStartedActivity();
        assertStarted(DefaultAppSelectNewActivity.class, picker);
        assertEquals("Kids", picker.getStringExtra("gridCategoryName"));
        // Building from the captured intent keeps the "gridCategoryName" extra, which the picker
        // shows as its title.
        DefaultAppSelectNewActivity activity = Robolectric.buildActivity(DefaultAppSelectNewActivity.class, picker).setup().get();
        idle();
        return activity;
    }

    @Test
    public void aNonSubscriberPickingTheDefaultAppIsSentToPaymentThenActivates() {
        DefaultAppSelectNewActivity picker = chooseDefaultAppFromHome();
        assertEquals("Kids", ((TextView) picker.findViewById(R.id.dashBoardText)).getText().toString());
        // Opening the picker leaves Kids' three packages in "categoryAppsSet", even though Weekend
        // was created after Kids.
        assertEquals(new HashSet<>(Arrays.asList("com.example.app01", "com.example.app02", "com.example.app03")),
                prefs.getStringSet("categoryAppsSet", null));
        View apps = pageGrid(picker.findViewById(R.id.viewPager), 0);
        assertTrue(texts(apps).containsAll(Arrays.asList("App 01", "App 02", "App 03")));

        // Tapping App 02 and confirming with yes stores it as Kids' default, then starts
        // PaymentActivity.
        tapCell(apps, "App 02", R.id.apps_main_layout);
        clickInDialog(R.id.yesBtn);
        assertEquals("com.example.app02", new CategoryDbAccess().getDefaultAppsColum("Kids"));
        assertStarted(PaymentActivity.class, shadowOf(picker).getNextStartedActivity());
        // The payment screen is only started, never completed, so the subscription flag read from
        // prefs stays false.
        assertFalse(Utility.getSubscribeValueFromPref(picker));

        // Activation still goes through for a non-subscriber once a default app is stored.
        picker.findViewById(R.id.activateButton).performClick();
        idle();
        clickInDialog(R.id.activateBtn);
        // "launcherUser" names the handed-over group and "userActivated" becomes 1. A default of 0
        // means a missing key would fail the assertion.
        assertEquals("Kids", prefs.getString("launcherUser", null));
        assertEquals(1, prefs.getInt("userActivated", 0));
        assertStarted(UserLanucherAppsActivity.class, shadowOf(picker).getNextStartedActivity());
    }

    @Test
    public void activatingWithoutADefaultAppChosenIsRefused() {
        DefaultAppSelectNewActivity picker = chooseDefaultAppFromHome();
        picker.findViewById(R.id.activateButton).performClick();
        idle();

        assertEquals(picker.getString(R.string.pleaseSelectDefaultapps), ShadowToast.getTextOfLatestToast());
        assertEquals(0, prefs.getInt("userActivated", 0));
        // Null here means nothing new was started, because chooseDefaultAppFromHome already
        // consumed the payment and picker intents.
        assertNull(shadowOf(picker).getNextStartedActivity());
    }

    @Test
    public void activatingFromHomeHandsTheGroupToTheChildLauncher() {
        TestApps.activateFromHome(home);

        // The toast is the group name joined directly to the groupActivated string.
        assertEquals("Kids" + home.getString(R.string.groupActivated), ShadowToast.getTextOfLatestToast());
        assertEquals("Kids", prefs.getString("launcherUser", null));
        assertEquals(1, prefs.getInt("userActivated", 0));
        assertStarted(UserLanucherAppsActivity.class, shadowOf(home).getNextStartedActivity());
    }
}
