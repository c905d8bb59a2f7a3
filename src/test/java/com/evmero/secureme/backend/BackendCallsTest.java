/*
 * Robolectric tests that launch the screens that talk to the back end, or call JsonTokenBuild
 * directly, then compare what the BackendServer store recorded with what the app wrote to its
 * SharedPreferences. setUp resets the database, takes the server from TestSupport and stores a new
 * adminEmail in the "Preference" file, so anything looked up by email belongs to this test. The
 * calls finish off the main thread, so results are polled with waitFor instead of asserted
 * straight after launch. Server record lists are counted before a launch so only records the
 * launch added are checked.
 */
package com.evmero.secureme.backend;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.evmero.secureme.TestSupport;
import com.evmero.secureme.awsanalytics.jsonbuildfactory.JsonTokenBuild;
import com.evmero.secureme.onboarding.DeviceState;
import com.evmero.secureme.ui.HomeActivity;
import com.evmero.secureme.ui.SplashActivity;
import com.evmero.secureme.ui.UserLanucherAppsActivity;
import com.evmero.secureme.utility.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import stubs.server.BackendServer;

import static com.evmero.secureme.home.TestApps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's own calls to the stand-in back end, made by the screens that make them, and what the
 * app does with the answers.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendCallsTest {

    private BackendServer server;
    private Application app;
    /**
     * The "Preference" file the screens read and write; the tests seed it and check the values the
     * app writes back.
     */
    private SharedPreferences prefs;
    private String email;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
        server = TestSupport.backend();
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("Preference", Context.MODE_PRIVATE);
        // The server keeps what earlier runs sent it: each test is its own parent.
        email = "parent" + System.nanoTime() + "@example.com";
        prefs.edit().putString("adminEmail", email).commit();
    }

    private boolean subscribed() {
        // The subscription flag lives in a separate "MyPref" file and reads false when absent.
        return app.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getBoolean("subscribe", false);
    }

    @Test
    public void startSendsTheDeviceDetailsOnceADay() throws Exception {
        // Marks the device onboarded so the splash screen goes on to HomeActivity, as asserted
        // below.
        DeviceState.onboarded(app);
        // Counts taken before launch: the store still holds records from earlier runs.
        int deviceInfo = server.getStore().get("userDeviceInfo").size();
        int analytics = server.getStore().get("devicedetails").size();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Advances the main looper clock two seconds so delayed splash work runs.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        assertTrue("no device-detail posts", waitFor(() -> server.getStore().get("userDeviceInfo").size() > deviceInfo
                && server.getStore().get("devicedetails").size() > analytics
                && prefs.getBoolean("activeUserDateUpdated", false)));
        // Index deviceInfo is the first record added after the count was taken.
        Map<String, Object> sent = server.getStore().get("userDeviceInfo").get(deviceInfo);
        assertEquals(android.os.Build.MODEL, sent.get("deviceName"));
        // dd/M/yyyy keeps a two-digit day and an unpadded month; the stored date must match today
        // in that form.
        assertEquals(Utility.getToday("dd/M/yyyy"), prefs.getString("activeUserDate", null));

        Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Gives any background post a real second to arrive before the final count.
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper();
        // Exactly one record more than before: only the first launch of the day posted.
        assertEquals("sent again the same day", deviceInfo + 1, server.getStore().get("userDeviceInfo").size());
    }

    @Test
    public void theTokenRequestKeepsTheTokenTheServerIssues() {
        assertTrue(new JsonTokenBuild(app).buildJson());
        List<Map<String, Object>> issued = server.getStore().get("token");
        // The last token the server issued is the one kept as awsToken.
        assertEquals(issued.get(issued.size() - 1).get("token"), prefs.getString("awsToken", null));
    }

    /** isUserReviewed answers 201 for a parent with no review: the launcher posts the review, which unlocks premium. */
    @Test
    public void parentWithoutReviewIsReviewedAndSubscribed() throws Exception {
        assertFalse(subscribed());
        // The activation and launcher-user values the launcher screen reads when it starts.
        prefs.edit().putInt("userActivated", 1).putString("launcherUser", "kids").commit();
        Robolectric.buildActivity(UserLanucherAppsActivity.class).setup();

        // Waits until the server holds a review for this test's email and the app has set its
        // subscribe flag.
        assertTrue("no review", waitFor(() -> server.getStore().review(email) != null && subscribed()));
        // Posting the review also records that the user rated the app.
        assertTrue(prefs.getBoolean("rateUs", false));
    }
}
