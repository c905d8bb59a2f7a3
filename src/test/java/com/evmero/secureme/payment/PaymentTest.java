/*
 * Exercises PaymentActivity for a user who has not subscribed. Each test builds a new screen after
 * the database is reset and idles the looper until its start-up work has run. The tests cover the
 * timeout spinner and what it stores in shared preferences, and the links to the premium info page
 * and back home. They also cover two ways a payment must fail: a purchase click that gives only an
 * error toast, and a purchase result whose signature does not match the key. In both failing cases
 * the flag read by Utility.getSubscribeValueFromPref stays false and the payment layout stays
 * visible.
 */
package com.evmero.secureme.payment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.evmero.secureme.R;
import com.evmero.secureme.TestSupport;
import com.evmero.secureme.ui.HomeActivity;
import com.evmero.secureme.ui.PaymentActivity;
import com.evmero.secureme.ui.PremiumAppInfoActivity;
import com.evmero.secureme.utility.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.evmero.secureme.home.TestApps.idle;
import static com.evmero.secureme.home.TestApps.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The subscription screen (PaymentActivity) for a user who has not paid. Google Play is
 * not on this machine, so the billing library finds no store: the screen must open, offer the app
 * timeout choices, take no payment and leave the purchase flag ("subscribe" in "MyPref") false.
 * How a non-subscriber gets here from the default-app choice is in home.ActivateGroupTest.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    private PaymentActivity payment;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
        payment = Robolectric.buildActivity(PaymentActivity.class).setup().get();
        idle();
    }

    @Test
    public void theScreenOffersTheYearlyPlanAndTheTimeoutsButTheStoreTakesNoPayment() {
        // paymentLyt and cl_subscription_success show one at a time. A user who has not subscribed
        // sees the plan, not the success panel, which is the reverse of what ReviewPremiumTest
        // expects.
        assertEquals(View.VISIBLE, payment.findViewById(R.id.paymentLyt).getVisibility());
        assertEquals(View.GONE, payment.findViewById(R.id.cl_subscription_success).getVisibility());
        Spinner timeouts = payment.findViewById(R.id.apptimeoutSpinner);
        List<String> choices = new ArrayList<>();
        for (int i = 0; i < timeouts.getAdapter().getCount(); i++) {
            choices.add(timeouts.getAdapter().getItem(i).toString());
        }
        // The order of the adapter matters: position 3 is "4 min", which the storage test relies
        // on.
        assertEquals(Arrays.asList("30 sec", "1 min", "2 min", "4 min", "6 min", "10 min", "20 min", "30 min"), choices);

        payment.findViewById(R.id.purchase_button).performClick();
        idle();
        // Only the "Error " prefix is checked, so the rest of the message may vary. The toast text
        // is also passed as the failure message, which shows what was actually displayed.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Error "));
        assertNull(shadowOf(payment).getNextStartedActivity());
        assertFalse(Utility.getSubscribeValueFromPref(payment));
        assertEquals(View.VISIBLE, payment.findViewById(R.id.paymentLyt).getVisibility());
    }

    @Test
    public void theChosenTimeoutIsStoredAndShownAgain() {
        SharedPreferences prefs = Utility.getSharedPreferences(payment);
        // Before any choice is made, the stored timeout is already the first entry, 30 sec.
        assertEquals("30 sec", prefs.getString("AppTimeOut", null));
        Spinner timeouts = payment.findViewById(R.id.apptimeoutSpinner);
        // Selecting index 3, "4 min", stores both the label under AppTimeOut and the index under
        // AppTimeOutValue.
        timeouts.setSelection(3);
        idle();

        assertEquals("4 min", prefs.getString("AppTimeOut", null));
        assertEquals(3, prefs.getInt("AppTimeOutValue", -1));
        assertTrue(((TextView) payment.findViewById(R.id.tv_apptimoutInfo)).getText().toString().contains("4 min"));
        // A second screen restores the spinner from the stored index, so the choice is kept when
        // the user leaves the screen and comes back.
        PaymentActivity again = Robolectric.buildActivity(PaymentActivity.class).setup().get();
        idle();
        assertEquals(3, ((Spinner) again.findViewById(R.id.apptimeoutSpinner)).getSelectedItemPosition());
    }

    @Test
    public void theInfoIconOpensThePremiumInfoPage() {
        payment.findViewById(R.id.iv_info).performClick();
        Intent next = shadowOf(payment).getNextStartedActivity();
        assertEquals(PremiumAppInfoActivity.class.getName(), next.getComponent().getClassName());

        PremiumAppInfoActivity info = Robolectric.buildActivity(PremiumAppInfoActivity.class, next).setup().get();
        // The premium info string must be among the texts TestApps.texts reads from the window's
        // view tree, wherever the page lays it out.
        assertTrue(texts(info.getWindow().getDecorView()).contains(info.getString(R.string.SecureMEPremiumAppInfo)));
        info.findViewById(R.id.backArrow).performClick();
        assertTrue(info.isFinishing());
    }

    @Test
    public void backGoesHome() {
        payment.findViewById(R.id.backArrow).performClick();
        // The back arrow starts HomeActivity explicitly and also finishes the payment screen.
        assertEquals(HomeActivity.class.getName(), shadowOf(payment).getNextStartedActivity().getComponent().getClassName());
        assertTrue(payment.isFinishing());
    }

    @Test
    public void aPurchaseNotSignedWithTheAppsKeyIsRejected() throws Exception {
        // A purchase in the JSON form that the Purchase constructor reads, with purchaseTime set
        // to the current time.
        String json = "{\"orderId\":\"GPA.3300-0000-0000-00001\",\"packageName\":\"com.evmero.secureme\","
                + "\"productId\":\"secureme_18\",\"purchaseTime\":" + System.currentTimeMillis() + ","
                + "\"purchaseState\":0,\"purchaseToken\":\"token-1\",\"acknowledged\":false}";
        // Signed with a key pair generated just for this test, so the signature cannot match the
        // key the screen checks against.
        Purchase purchase = new Purchase(json, SecurityTest.sign(SecurityTest.keyPair().getPrivate(), json));

        // The billing callback is called directly with an OK result, so the only ground left for
        // refusing the purchase is its signature.
        payment.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(purchase));
        idle();

        assertEquals("Error : invalid Purchase", ShadowToast.getTextOfLatestToast());
        assertFalse(Utility.getSubscribeValueFromPref(payment));
        assertEquals(View.VISIBLE, payment.findViewById(R.id.paymentLyt).getVisibility());
    }
}
