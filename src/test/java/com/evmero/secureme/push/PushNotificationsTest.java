/*
 * Drives the Firebase messaging service directly with data messages and checks two results: the
 * system notifications it posts, and the inbox activity that the first notification's content
 * intent opens. Each test builds a fresh service after TestSupport.resetDatabase. State is read
 * through the "Preference" shared preferences and the NotificationManager shadow. The inbox is
 * built from the intent saved inside the notification's PendingIntent, so it receives exactly what
 * a tap would deliver. The second test also calls TestSupport.backend and stores an admin e-mail,
 * then taps two inbox rows, expecting only the one asking for a rating to start a store intent.
 */
package com.evmero.secureme.push;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evmero.secureme.R;
import com.evmero.secureme.TestSupport;
import com.evmero.secureme.firebase.MyFirebaseMessagingService;
import com.evmero.secureme.ui.PushNotificationsActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.evmero.secureme.home.TestApps.idle;
import static com.evmero.secureme.home.TestApps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push messages: posted as system notifications by the messaging service, kept in the inbox
 * that the notification opens, and the inbox's review message checked with the back end.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationsTest {

    /**
     * Built in setUp for each test, after the database reset, so no message from an earlier test
     * is kept.
     */
    private MyFirebaseMessagingService messaging;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
        messaging = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    @Test
    public void twoMessagesArePostedAndListedInTheInbox() {
        // The body holds HTML markup; the inbox shows it as plain text, so "Maths at <b>5</b>" is
        // expected back as "Maths at 5".
        messaging.onMessageReceived(message("Homework", "Maths at <b>5</b>"));
        messaging.onMessageReceived(message("Bedtime", "Lights out at 9"));

        List<Notification> posted = shadowOf(notificationManager()).getAllNotifications();
        assertEquals(2, posted.size());
        List<String> titles = new ArrayList<>();
        for (Notification notification : posted) {
            titles.add(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
        }
        // containsAll is used because the shadow's notification order is not relied on here; the
        // inbox order is checked separately below.
        assertTrue(titles.toString(), titles.containsAll(Arrays.asList("Homework", "Bedtime")));
        assertEquals("my_package_channel_1", posted.get(0).getChannelId());
        // Each received message raises this counter, so two messages give 2; the default 0 only
        // applies if the key was never written.
        assertEquals(2, prefs().getInt("notificationCount", 0));

        PushNotificationsActivity inbox = openFromNotification(posted.get(0));
        assertEquals(Arrays.asList("Homework", "Bedtime"), shown(inbox, R.id.tv_title));
        assertEquals(Arrays.asList("Maths at 5", "Lights out at 9"), shown(inbox, R.id.tv_descrption));
        // Default -1 tells a stored 0 apart from a missing key: opening the inbox must write 0,
        // not remove the counter.
        assertEquals(0, prefs().getInt("notificationCount", -1));
    }

    @Test
    public void tappingTheReviewMessageAsksTheBackEndAndOpensTheStorePage() throws Exception {
        TestSupport.backend();
        // An admin for whom the back end has no review yet.
        prefs().edit().putString("adminEmail", "inbox.reviewer@example.com").commit();
        // Both messages share a title, so the only difference between the rows is their text; the
        // first is an ordinary message.
        messaging.onMessageReceived(message("Enjoying the app?", "Lights out at 9"));
        messaging.onMessageReceived(message("Enjoying the app?", "Please rate us on the store"));
        PushNotificationsActivity inbox = openFromNotification(shadowOf(notificationManager()).getAllNotifications().get(0));
        RecyclerView rows = inbox.findViewById(R.id.rv_notification);

        assertTrue(rows.getChildAt(0).findViewById(R.id.card_view).performClick());
        // Gives any background request from the tap time to finish before idle() runs, so the null
        // check below does not pass merely because a reply has not arrived yet.
        Thread.sleep(500);
        idle();
        assertNull(shadowOf(app()).getNextStartedActivity());

        assertTrue(rows.getChildAt(1).findViewById(R.id.card_view).performClick());
        Intent[] opened = new Intent[1];
        // The one-element array lets the lambda hand the started intent back out, since a lambda
        // can only capture effectively final locals.
        assertTrue("the review message opened nothing", waitFor(() -> (opened[0] = shadowOf(app()).getNextStartedActivity()) != null));
        Intent store = opened[0];
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store page must be for the app's own package, read at run time rather than fixed in
        // the test.
        assertEquals(Uri.parse("market://details?id=" + app().getPackageName()), store.getData());
        assertFalse(app().getSharedPreferences("MyPref", Context.MODE_PRIVATE).getBoolean("subscribe", false));
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static SharedPreferences prefs() {
        return app().getSharedPreferences("Preference", Context.MODE_PRIVATE);
    }

    private static NotificationManager notificationManager() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** A data message as Firebase delivers it. */
    private static RemoteMessage message(String title, String text) {
        // Only data keys "title" and "msg" are set and there is no notification payload, so
        // onMessageReceived must build the system notification itself.
        return new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("title", title).addData("msg", text).build();
    }

    /** Taps the notification: the inbox opens with the intent the notification holds. */
    private static PushNotificationsActivity openFromNotification(Notification notification) {
        // The intent kept inside the PendingIntent, checked to name the inbox and then used to
        // build it, as a tap would.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(PushNotificationsActivity.class.getName(), intent.getComponent().getClassName());
        PushNotificationsActivity inbox = Robolectric.buildActivity(PushNotificationsActivity.class, intent).setup().get();
        idle();
        return inbox;
    }

    private static List<String> shown(PushNotificationsActivity inbox, int textId) {
        RecyclerView rows = inbox.findViewById(R.id.rv_notification);
        List<String> texts = new ArrayList<>();
        // Reads each attached row in adapter order; one text per row with the given view id.
        for (int i = 0; i < rows.getChildCount(); i++) {
            texts.add(((TextView) rows.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }
}
