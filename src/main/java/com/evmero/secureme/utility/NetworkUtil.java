package com.evmero.secureme.utility;

import android.content.Context;

/**
 * Tells whether the device is online. NetworkChangeReceiver treats TYPE_NOT_CONNECTED (0) as
 * offline and every other value as online.
 */
public class NetworkUtil {

    private static final int TYPE_NOT_CONNECTED = 0;
    private static final int TYPE_CONNECTED = 1;

    /**
     * TYPE_CONNECTED when Utility.isNetworkAvailable finds a usable network, else
     * TYPE_NOT_CONNECTED.
     */
    public static int getConnectivityStatusString(Context context) {
        return Utility.isNetworkAvailable(context) ? TYPE_CONNECTED : TYPE_NOT_CONNECTED;
    }
}
