/*
 * Checks the order in which SplashActivity sends the user through onboarding. The tests meet one
 * condition at a time, through DeviceState and the "Preference" shared preferences, and start a
 * new splash after each. The start helper builds the activity, advances the main looper by two
 * seconds so that the work the splash posts in that time runs, and returns the intent that was
 * recorded. route reduces that intent to the class name. setUp resets the database, calls
 * TestSupport.backend and makes another launcher the default home, so the home step stays unmet
 * until chooseThisAppAsHome is called.
 */
package com.evmero.secureme.onboarding;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.evmero.secureme.TestSupport;
import com.evmero.secureme.ui.DeviceSettingsPermissionsActivityNew;
import com.evmero.secureme.ui.HomeActivity;
import com.evmero.secureme.ui.LauncherScreenActivity;
import com.evmero.secureme.ui.RuntimePermissionsActivityNew;
import com.evmero.secureme.ui.SetPinActivity;
import com.evmero.secureme.ui.SplashActivity;
import com.evmero.secureme.ui.TutorialScreenNew;
import com.evmero.secureme.ui.UserLanucherAppsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * SplashActivity, started as the launcher starts it, sends the user to the first onboarding step
 * whose condition is not met yet.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashRoutingTest {

    private Application app;
    private SharedPreferences prefs;
    /**
     * The splash built last, kept so a test can check whether it finished.
     */
    private SplashActivity splash;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
        TestSupport.backend();
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("Preference", Context.MODE_PRIVATE);
        DeviceState.otherLauncherIsHome(app);
    }

    private Intent start() {
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent next = shadowOf(app).getNextStartedActivity();
        // Fails with a clear message when the splash started nothing, instead of a null pointer
        // later on.
        assertNotNull("Splash started nothing", next);
        return next;
    }

    private String route() {
        return start().getComponent().getClassName();
    }

    @Test
    public void eachStartShowsTheNextStepUntilHome() {
        // Nothing changes between these two starts, yet they route to the tutorial and then to the
        // launcher screen, so the splash must record its own starts between launches.
        assertEquals(TutorialScreenNew.class.getName(), route());
        assertEquals(LauncherScreenActivity.class.getName(), route());
        DeviceState.chooseThisAppAsHome(app);
        assertEquals(RuntimePermissionsActivityNew.class.getName(), route());
        DeviceState.grantRuntimePermissions(app);
        assertEquals(DeviceSettingsPermissionsActivityNew.class.getName(), route());
        DeviceState.enableDeviceSettings(app);
        Intent setPin = start();
        assertEquals(SetPinActivity.class.getName(), setPin.getComponent().getClassName());
        // The splash marks its hand-off to the PIN screen with the splashscreen extra.
        assertEquals("splashscreen", setPin.getStringExtra("splashscreen"));
        // Storing lockType meets the last condition, and the next start goes straight to
        // HomeActivity.
        prefs.edit().putString("lockType", "pin").commit();
        assertEquals(HomeActivity.class.getName(), route());
    }

    /** Every one of the four device settings, missing alone, keeps the user on that step. */
    @Test
    public void eachDeviceSettingIsRequired() {
        // splashCount 1 and a stored lockType get past the first-start steps and the lock step,
        // leaving only the permission steps for this test to vary.
        prefs.edit().putInt("splashCount", 1).putString("lockType", "pin").commit();
        DeviceState.chooseThisAppAsHome(app);
        DeviceState.grantRuntimePermissions(app);
        DeviceState.overlay(true);
        DeviceState.notificationAccess(app, true);
        DeviceState.accessibility(app, true);
        // Each setting is turned off alone while the others stay on. DeviceState has no way to
        // take usage access back, so it is checked first, before it is ever granted.
        assertEquals("no usage access", DeviceSettingsPermissionsActivityNew.class.getName(), route());
        DeviceState.usageAccess(app);
        DeviceState.overlay(false);
        assertEquals("no overlay", DeviceSettingsPermissionsActivityNew.class.getName(), route());
        DeviceState.overlay(true);
        DeviceState.notificationAccess(app, false);
        assertEquals("no notification access", DeviceSettingsPermissionsActivityNew.class.getName(), route());
        DeviceState.notificationAccess(app, true);
        DeviceState.accessibility(app, false);
        assertEquals("no accessibility", DeviceSettingsPermissionsActivityNew.class.getName(), route());
        DeviceState.accessibility(app, true);
        assertEquals(HomeActivity.class.getName(), route());
    }

    @Test
    public void activatedGroupStartsTheChildLauncher() {
        DeviceState.onboarded(app);
        // For an onboarded user, userActivated 1 together with a launcherUser name routes to the
        // child launcher instead of home.
        prefs.edit().putInt("userActivated", 1).putString("launcherUser", "Kids").commit();
        assertEquals(UserLanucherAppsActivity.class.getName(), route());
        assertTrue("the splash stays behind the launcher", splash.isFinishing());
    }
}
