/*
 * Ends incoming calls from numbers on the blocked list held by the database helper. onReceive
 * turns each phone-state broadcast's state string into a TelephonyManager constant. When the
 * broadcast's number matches a blocked entry, ignoring case, it passes that state to
 * onCallStateChanged. onCallStateChanged uses the static lastState to act once per transition, and
 * endCallIfBlocked then ends the call through TelecomManager on Android P and later, or through
 * reflection on older versions.
 */
package com.evmero.secureme.receiver;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.evmero.secureme.database.DatabaseHelper;
import com.evmero.secureme.model.BlockedContacts;
import com.evmero.secureme.utility.Constants;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class IncomingCallReceiver extends BroadcastReceiver {

    /**
     * Static so that it outlasts the receiver instance handling a single broadcast. It is lost
     * when the process ends.
     */
    private static int lastState = TelephonyManager.CALL_STATE_IDLE;
    private static DatabaseHelper db;
    private List<BlockedContacts> blockedContacts = new ArrayList<>();

    public IncomingCallReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        db = new DatabaseHelper(context);
        TelecomManager tm = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);

        // Stays 0 when the state string is missing or unrecognised, and 0 equals CALL_STATE_IDLE,
        // so such broadcasts count as idle.
        int state = 0;
        String stateString = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
        String number = intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);



        if (stateString != null && stateString.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
            state = TelephonyManager.CALL_STATE_IDLE;
        } else if (stateString != null && stateString.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
            state = TelephonyManager.CALL_STATE_OFFHOOK;
        } else if (stateString != null && stateString.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
            state = TelephonyManager.CALL_STATE_RINGING;
        }


        // Broadcasts without a number, or with a number not on the list, skip onCallStateChanged.
        // Only an idle one still records its state, so the next ring is not taken as a repeat.
        if (number != null) {
            // Reloaded from the database on every broadcast that carries a number, so edits to the
            // list apply from the next call.
            blockedContacts = db.getAllBlockedContacts();
            if (blockedContacts != null) {
                for (int i = 0; i < blockedContacts.size(); i++) {
                    // If a number is listed twice, onCallStateChanged is called twice, and the
                    // second call returns at once because lastState already equals state.
                    if (blockedContacts.get(i).getNumber().equalsIgnoreCase(number)) {
                        onCallStateChanged(context, state, number);
                        Log.e("number", "~~~ " + blockedContacts.get(i).getName() + " " + blockedContacts.get(i).getNumber());
                    }
                }
            }
        }
        if (state == TelephonyManager.CALL_STATE_IDLE) {
            lastState = state;
        }


    }

    public void onCallStateChanged(Context context, int state, String number) {
            // Repeated broadcasts for the same state, such as two RINGING in a row, are ignored
            // after the first.
            if (lastState == state) {
                return;
            }
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    endCallIfBlocked(context, number);
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    // Off-hook straight after ringing is skipped, because the ringing step already
                    // tried to end that call. Off-hook after any other state ends the call.
                    if (lastState != TelephonyManager.CALL_STATE_RINGING) {
                        endCallIfBlocked(context, number);
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    break;
            }
            // Set only after acting, so the off-hook check above still sees the state before this
            // one.
            lastState = state;
        }


        private void endCallIfBlocked(Context context, String incomingNumber) {
            // TelecomManager.endCall exists from Android P and needs ANSWER_PHONE_CALLS. Without
            // that permission nothing happens and no toast is shown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                TelecomManager telecomManager =
                        (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
                if (telecomManager != null) {
                   if(ContextCompat.checkSelfPermission(context, Manifest.permission.ANSWER_PHONE_CALLS) ==
                           PackageManager.PERMISSION_GRANTED) {
                       telecomManager.endCall();
                       Toast.makeText(context,Constants.CALLSBLOCKED,Toast.LENGTH_SHORT).show();
                   }
                }
            } else {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                try {
                    // Older versions have no public call to end a call, so getITelephony is
                    // reached by reflection, and setAccessible allows a non-public method to be
                    // invoked. Any reflection failure caught below is only printed, and the call
                    // is left as it is.
                    Class c = Class.forName(tm.getClass().getName());
                    Method m = c.getDeclaredMethod("getITelephony");
                    m.setAccessible(true);
                    Object telephonyService = m.invoke(tm); // Get the internal ITelephony object
                    c = Class.forName(telephonyService.getClass().getName()); // Get its class
                    m = c.getDeclaredMethod("endCall"); // Get the "endCall()" method
                    m.invoke(telephonyService); // Invoke it
                    Toast.makeText(context,Constants.CALLSBLOCKED,Toast.LENGTH_SHORT).show();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
}
