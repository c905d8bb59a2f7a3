/*
 * Watches every notification posted on the device and, when the integer userActivated in the
 * private "Preference" file is 1, removes notifications in two ways: through this listener's own
 * cancelAllNotifications, and through the system NotificationManager by the posted notification's
 * id and then all of this app's notifications. The flag is read again on each posted notification,
 * so a value written elsewhere takes effect on the next notification without restarting the
 * service.
 */
package com.evmero.secureme.service;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

public class RestrictAppNotifications extends NotificationListenerService {

    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    public RestrictAppNotifications() {
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn)
    {
        sharedPreferences = getSharedPreferences("Preference", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        // A missing key reads as 0, which leaves every notification in place.
        int userActivated = sharedPreferences.getInt("userActivated", 0);

        if (userActivated == 1) {
            cancelAllNotifications();


            NotificationManager notificationManager =
                    (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(sbn.getId());
            notificationManager.cancelAll();


        }
    }



    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        Log.i("Msg","Notification Removed");
    }

    @Override
    public IBinder onBind(Intent mIntent) {
        IBinder mIBinder = super.onBind(mIntent);
        return mIBinder;
    }
}
