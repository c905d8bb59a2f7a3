/*
 * Acts on a connectivity-change broadcast only while this app is the current launcher. If the
 * connectivity status is non-zero, it stores today's date as activeUserDate in the "Preference"
 * shared preferences and sends the device details to the server. A status of 0 does nothing.
 */
package com.evmero.secureme.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.evmero.secureme.utility.NetworkUtil;
import com.evmero.secureme.utility.Utility;

public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        SharedPreferences sharedPref = null;
        SharedPreferences.Editor sharedPrefEditor = null;
        String currentLauncherApp = Utility.getCurrentLauncherAppDetails(context);
        if (currentLauncherApp.equals("com.evmero.secureme")) {
            int status = NetworkUtil.getConnectivityStatusString(context);
            if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
                if (status != 0) {
                    sharedPref = context.getSharedPreferences("Preference", Context.MODE_PRIVATE);
                    sharedPrefEditor = sharedPref.edit();
                    Log.e("API", "called");
                    sharedPrefEditor.putString("activeUserDate", Utility.getToday("dd/M/yyyy"));
                    // commit writes synchronously, unlike apply, so the date is saved before the
                    // server call is made.
                    sharedPrefEditor.commit();
                    Utility.sendUserDeviceDetailstoserver(context);
                }
            }
        }

    }


}
