/*
 * Receives push messages from Firebase Cloud Messaging, stores each one through DatabaseHelper,
 * and shows it as a system notification that opens PushNotificationsActivity when tapped.
 * onMessageReceived reads the "title" and "msg" entries of the data payload into fields.
 * handleNotification and sendNotification then read those fields, so they must run after the
 * fields are set. While the app is in the foreground, the message is also sent as a local
 * "pushNotification" broadcast, and a counter in the "Preference" store is raised. onNewToken
 * keeps the latest registration token in the same store, and getToken_2 reads it back.
 */
package com.evmero.secureme.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.Html;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.evmero.secureme.R;
import com.evmero.secureme.database.DatabaseHelper;
import com.evmero.secureme.ui.PushNotificationsActivity;
import com.evmero.secureme.utility.Utility;

import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    private NotificationManager mNotificationManager;
    /**
     * Random id drawn per message; sendNotification posts under this field rather than its
     * notificationId argument, which carries the same value.
     */
    private int pushNotificationId;
    private String msg;
    private String title;
    private DatabaseHelper db;
    private SharedPreferences.Editor editor;
    private SharedPreferences sharedPreferences;

    /**
     * Called when message is received.
     *
     * @param message Object representing the message received from FCM.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);

        // The helper, preferences and editor are rebuilt on every message, and handleNotification
        // uses the preferences and editor set here.
        db = new DatabaseHelper(this);
        sharedPreferences = getSharedPreferences("Preference", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();


        Log.e("FCM", "onMessageReceived: " + message.getData());
        Log.e("FCM", "onMessageReceived: " + message);

        // A fresh random int per message gives each notification its own id, so a new message
        // appears beside earlier ones instead of replacing them; two equal draws would overwrite.
        pushNotificationId = new Random().nextInt();
         // Either key may be absent, leaving msg or title null; only the pre-Oreo branch of
         // sendNotification swaps a null message for an empty string.
         msg = message.getData().get("msg");
          title = message.getData().get("title");

        // The message is stored before anything is shown or broadcast.
        db.insertNotifications(title, msg, getPackageName(), Utility.getDateTime());


        Log.e("FCM2", "onMessageReceived: " + message.getData());
        /**
         * publishing the message to client
         */
        handleNotification(msg);

        /**
         * Generating notification
         */
        sendNotification(msg, message, message.getData().get("msg"), pushNotificationId, "");

        Log.e("notifClickEvent", "notifClickEvent");

    }

    /**
     * Acts only while the app is in the foreground: it broadcasts the text under the "message"
     * extra and adds one to "notificationCount".
     */
    private void handleNotification(String push_message) {
        if (!Utility.isAppIsInBackground(getApplicationContext())) {
            // app is in foreground, broadcast the push message

            Intent pushNotification = new Intent("pushNotification");
            pushNotification.putExtra("message", push_message);
            LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);

            // The two checks together always store count + 1: a missing or zero value becomes 1,
            // and 4 becomes 5.
            int notificationCount = sharedPreferences.getInt("notificationCount", 0);

            if (notificationCount != 0) {
                editor.putInt("notificationCount", notificationCount + 1);
                editor.apply();
            }
            if (notificationCount == 0) {
                editor.putInt("notificationCount", 1);
                editor.apply();
            }

        }
    }

    /**
     * Of the arguments only message is read; the title comes from the field and the id from
     * pushNotificationId.
     */
    private void sendNotification(String message, RemoteMessage remoteMessage, String NotificationUrl, int notificationId, String activityName) {
        // The manager is fetched on the first call and reused for later messages handled by this
        // service instance.
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }


        NotificationCompat.Builder notificationBuilder;
        // From Android 8.0 a notification must name a channel, so a high-importance channel is
        // created the first time and found by its id afterwards.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            String CHANNEL_ID = "my_package_channel_1";// The id of the channel.
            String CHANNEL_NAME = "my_package_channel";// The user-visible name of the channel.
            int importance;
            importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = mNotificationManager.getNotificationChannel(CHANNEL_ID);
            if (mChannel == null) {
                mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
                mChannel.setDescription("my_package_first_channel");
                mNotificationManager.createNotificationChannel(mChannel);
            }
            notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
            // Exceptions while filling the builder are caught without logging, and the code goes
            // on to build and post it.
            try {
                Intent notificationIntent = new Intent(getApplicationContext(), PushNotificationsActivity.class);

                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
                // PendingIntent whose intent each new one replaces; FLAG_IMMUTABLE stops other
                // apps changing it.
                PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                // Html.fromHtml renders markup in the message, so "<b>Hi</b>" shows as a bold Hi
                // in both the collapsed text and the expanded big-text style.
                notificationBuilder.setSmallIcon(R.drawable.ic_app_logo)
                        .setContentTitle(title)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(Html.fromHtml(message)))
                        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                        .setContentText(Html.fromHtml(message))
                        .setAutoCancel(true);

                notificationBuilder.setContentIntent(contentIntent);
                Log.e("notifClickEvent", "notifClickEvent11");
            } catch (Exception e) {
            }
        } else {
            // Before Android 8.0 the builder takes no channel, and this branch uses the platform
            // info icon.
            notificationBuilder = new NotificationCompat.Builder(this);

            Intent notificationIntent = new Intent(getApplicationContext(), PushNotificationsActivity.class);

            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // A missing "msg" entry becomes an empty body here instead of reaching Html.fromHtml
            // as null.
            if (message == null) {
                message = "";
            }
            notificationBuilder.setSmallIcon(android.R.drawable.ic_dialog_info)//icon
                    .setContentTitle(title)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(Html.fromHtml(message)))
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                    .setContentText(Html.fromHtml(message))
                    .setAutoCancel(true);
            notificationBuilder.setContentIntent(contentIntent);


            Log.e("notifClickEvent", "notifClickEvent22");
        }

        Notification notification = notificationBuilder.build();
        // Posting under an id already in use would replace that notification; the random id makes
        // this unlikely.
        mNotificationManager.notify(pushNotificationId, notification);
    }

    /**
     * Runs when Firebase issues or rotates the registration token; each new token overwrites
     * "fcm_token".
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.e("FCM", "onNewToken:===> received");
        SharedPreferences sharedPreference = getSharedPreferences("Preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreference.edit();
        editor.putString("fcm_token", token);
        editor.apply();
    }

    /**
     * Returns the stored token, or the literal "empty" when onNewToken has not stored one yet.
     */
    public static String getToken_2(Context context) {
        return context.getSharedPreferences("Preference", Context.MODE_PRIVATE).getString("fcm_token", "empty");
    }
}
