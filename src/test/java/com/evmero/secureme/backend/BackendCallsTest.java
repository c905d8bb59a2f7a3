package com.evmero.secureme.backend;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evmero.secureme.R;
import com.evmero.secureme.TestSupport;
import com.evmero.secureme.onboarding.DeviceState;
import com.evmero.secureme.ui.AdminPatternLockActivity;
import com.evmero.secureme.ui.HomeActivity;
import com.evmero.secureme.ui.NewFeedbackActivity;
import com.evmero.secureme.ui.SplashActivity;
import com.evmero.secureme.ui.UserLanucherAppsActivity;
import com.evmero.secureme.utility.Constants;
import com.evmero.secureme.utility.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's own calls to the stand-in back end, made by the screens that make them, and what the
 * app does with the answers.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendCallsTest {

    private BackendServer server;
    private Application app;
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

    /** Waits up to 10 s for what a background call brings, running the main looper meanwhile. */
    private static void await(String what, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    private boolean subscribed() {
        return app.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getBoolean("subscribe", false);
    }

    @Test
    public void startSendsTheDeviceDetailsOnceADay() throws Exception {
        DeviceState.onboarded(app);
        int deviceInfo = server.getStore().get("userDeviceInfo").size();
        int analytics = server.getStore().get("devicedetails").size();
        Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        await("both device-detail posts", () -> server.getStore().get("userDeviceInfo").size() > deviceInfo
                && server.getStore().get("devicedetails").size() > analytics
                && prefs.getBoolean("activeUserDateUpdated", false));
        Map<String, Object> sent = server.getStore().get("userDeviceInfo").get(deviceInfo);
        assertEquals(android.os.Build.MODEL, sent.get("deviceName"));
        assertEquals(Utility.getToday("dd/M/yyyy"), prefs.getString("activeUserDate", null));

        Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper();
        assertEquals("sent again the same day", deviceInfo + 1, server.getStore().get("userDeviceInfo").size());
    }

    /** isUserReviewed answers 201 for a parent with no review: the launcher posts the review, which unlocks premium. */
    @Test
    public void parentWithoutReviewIsReviewedAndSubscribed() throws Exception {
        assertFalse(subscribed());
        prefs.edit().putInt("userActivated", 1).putString("launcherUser", "kids").commit();
        Robolectric.buildActivity(UserLanucherAppsActivity.class).setup();

        await("the review", () -> server.getStore().review(email) != null && subscribed());
        assertTrue(prefs.getBoolean("rateUs", false));
    }

    /** isUserReviewed answers 200 with the review's expiry, which the launcher stores and checks. */
    @Test
    public void reviewedParentGetsTheReviewExpiry() throws Exception {
        post(server.getBaseUrl() + "/secureme_api_v3/userReview", "{\"email\":\"" + email + "\"}");
        Object expiry = server.getStore().review(email).get("reviewExpiryDate");
        assertFalse(subscribed());
        prefs.edit().putInt("userActivated", 1).putString("launcherUser", "kids").putInt("rateUsCount", 1).commit();
        Robolectric.buildActivity(UserLanucherAppsActivity.class).setup();

        await("the review check", () -> expiry.equals(prefs.getString("expiredate", null)) && subscribed());
        assertTrue(prefs.getBoolean("rateUs", false));
    }

    @Test
    public void feedbackQuestionsComeFromTheServerAndTheAnswersGoBack() throws Exception {
        int saved = server.getStore().get("saveQuotationsANSForFeedBack").size();
        NewFeedbackActivity activity = Robolectric.buildActivity(NewFeedbackActivity.class).setup().get();
        TextView question = activity.findViewById(R.id.questionTextView);
        await("the first question", () -> "How would you rate the app overall?".equals(question.getText().toString()));

        findRadio(activity.findViewById(R.id.dynamicLinearLayout), "Good").performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("Why are you leaving the app?", question.getText().toString());
        activity.findViewById(R.id.doneButtonLayout).performClick();

        await("the answers", () -> server.getStore().get("saveQuotationsANSForFeedBack").size() > saved
                && prefs.getBoolean(Constants.FEEDBACK_GIVEN, false));
        List<Map<String, Object>> answers = server.getStore().get("saveQuotationsANSForFeedBack");
        assertEquals(saved + 1, answers.size());
        assertEquals("1", answers.get(saved).get("quationid"));
        assertEquals("Good", answers.get(saved).get("ans"));
        assertEquals("How would you rate the app overall?", answers.get(saved).get("quation"));
        Intent home = shadowOf(app).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    /** Forgot pattern: the six-digit PIN mailed to the parent opens the admin side. */
    @Test
    public void forgotPatternMailsAPinThatUnlocks() throws Exception {
        prefs.edit().putInt("userActivated", 1).commit();
        AdminPatternLockActivity activity = Robolectric.buildActivity(AdminPatternLockActivity.class).setup().get();
        activity.findViewById(R.id.forgotPassword).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.include_six_digit_pin).getVisibility());

        await("the mail", () -> mailTo(email) != null);
        Matcher pin = Pattern.compile("\\b(\\d{6})\\b").matcher(mailTo(email).body);
        assertTrue("no six-digit PIN in the mail", pin.find());
        int[] keys = {R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
                R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9};
        for (char digit : pin.group(1).toCharArray()) {
            activity.findViewById(keys[digit - '0']).performClick();
        }

        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, prefs.getInt("userActivated", -1));
    }

    private BackendServer.Mail mailTo(String to) throws Exception {
        for (BackendServer.Mail mail : server.getOutbox()) {
            if (mail.to.equals(to)) {
                return mail;
            }
        }
        return null;
    }

    private static RadioButton findRadio(View view, String label) {
        if (view instanceof RadioButton && ((RadioButton) view).getText().toString().startsWith(label)) {
            return (RadioButton) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RadioButton found = findRadio(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void post(String url, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
    }
}
