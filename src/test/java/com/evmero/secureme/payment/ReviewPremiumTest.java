/*
 * Checks that a review the back end holds for the admin's e-mail gives premium. The test posts the
 * review over HTTP, stores that e-mail as adminEmail, then creates and activates a group from
 * home, and the child launcher that starts checks for the review. Once the subscribe flag turns
 * true, it compares the stored expiredate and rateUs with the server's record. It then opens
 * PaymentActivity to see the success panel and the formatted date, and activates the group again
 * from a new HomeActivity to show that no payment screen follows the default-app choice.
 */
package com.evmero.secureme.payment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.evmero.secureme.R;
import com.evmero.secureme.TestSupport;
import com.evmero.secureme.home.TestApps;
import com.evmero.secureme.retrofit.BackendUrl;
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

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import stubs.server.BackendServer;

import static com.evmero.secureme.home.TestApps.clickInDialog;
import static com.evmero.secureme.home.TestApps.follow;
import static com.evmero.secureme.home.TestApps.groupRow;
import static com.evmero.secureme.home.TestApps.idle;
import static com.evmero.secureme.home.TestApps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Premium for a review: once the back end (the stand-in server) has a review for the
 * admin's e-mail, the child launcher's review check stores the review's expiry date and sets
 * "subscribe" until that date. The payment screen then shows the plan as active with that date,
 * and the default-app choice no longer sends the user to pay.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ReviewPremiumTest {

    /**
     * Kept so the test can read the review record the server holds for the e-mail.
     */
    private BackendServer server;
    private String email;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
        server = TestSupport.backend();
        // A new address each run: the stand-in keeps the reviews of earlier runs.
        email = "reviewer." + System.nanoTime() + "@example.com";
        // Installs four apps for the group to be built from.
        TestApps.installApps(4);
    }

    /** The review as a user's review reaches the back end (userReview {email}). */
    private void reviewRecordedByTheServer() throws Exception {
        // The base URL comes from the system property named by BackendUrl.PROPERTY, and the review
        // is posted to the userReview path below it.
        HttpURLConnection post = (HttpURLConnection) new URL(System.getProperty(BackendUrl.PROPERTY) + "/secureme_api_v3/userReview").openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/json");
        try (OutputStream body = post.getOutputStream()) {
            body.write(("{\"email\":\"" + email + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        // Any status other than 200 stops the test here, before the app is involved at all.
        assertEquals(200, post.getResponseCode());
        post.disconnect();
    }

    @Test
    public void aReviewOnTheServerGivesPremiumUntilItsExpiryDate() throws Exception {
        reviewRecordedByTheServer();
        Map<String, Object> review = server.getStore().review(email);
        // The expiry is taken from the server's own record rather than worked out, and kept as
        // text so it can be compared with the string stored under expiredate.
        String expiry = String.valueOf(review.get("reviewExpiryDate"));
        SharedPreferences prefs = Utility.getSharedPreferences(RuntimeEnvironment.getApplication());
        // The admin's address, as the e-mail setup stores it.
        prefs.edit().putString("adminEmail", email).commit();

        HomeActivity home = TestApps.createGroupFromHome("Kids", "App 01", "App 02");
        TestApps.activateFromHome(home);
        follow(home, UserLanucherAppsActivity.class);

        // The flag is set by the launcher's review check, not by any call the test makes, so the
        // test waits for it rather than reading it at once.
        assertTrue("the review did not give premium", waitFor(() -> Utility.getSubscribeValueFromPref(home)));
        assertEquals(expiry, prefs.getString("expiredate", null));
        assertTrue(prefs.getBoolean("rateUs", false));

        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class).setup().get();
        idle();
        assertEquals(View.VISIBLE, payment.findViewById(R.id.cl_subscription_success).getVisibility());
        assertEquals(View.GONE, payment.findViewById(R.id.paymentLyt).getVisibility());
        String shown = ((TextView) payment.findViewById(R.id.tv_subscription_expiredate)).getText().toString();
        // The stored expiry string is parsed back to milliseconds, and the text shown must contain
        // that value as Utility.getSubscriptionRenewingDate formats it.
        assertTrue(shown, shown.contains(Utility.getSubscriptionRenewingDate(Long.parseLong(expiry))));
        clickInDialog(R.id.okBtn);
        // The OK button of the success dialog leads back to HomeActivity.
        assertEquals(HomeActivity.class.getName(), shadowOf(payment).getNextStartedActivity().getComponent().getClassName());

        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        groupRow(again, 0).findViewById(R.id.activateLyt).performClick();
        idle();
        clickInDialog(R.id.yesBtn);
        Intent started = shadowOf(again).getNextStartedActivity();
        assertEquals(DefaultAppSelectNewActivity.class.getName(), started.getComponent().getClassName());
        // Pressing yes starts the default-app choice, and an empty queue after it shows that no
        // payment screen followed for a subscriber.
        assertNull("a subscriber was sent to pay", shadowOf(again).getNextStartedActivity());
    }
}
