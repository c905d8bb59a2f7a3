package com.evmero.secureme.utility;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * One entry point for the screens' analytics events.
 */
public class FirebaseAnalyticsInstance {

    /** Analytics event names are at most 40 characters. */
    private static final int MAX_EVENT_NAME_LENGTH = 40;
    /** Text parameter values are at most 100 characters. */
    private static final int MAX_PARAM_LENGTH = 100;

    /**
     * Logs event on screen. The event's text is turned into a valid event name (letters, digits
     * and underscores, starting with a letter, at most 40 characters), and the screen and the
     * event's own text are sent as the "screen_name" and "event" parameters. A null or empty
     * event is not sent.
     */
    public static void sendEvent(Context context, String screen, String event) {
        if (context == null || event == null || event.trim().isEmpty()) {
            return;
        }
        Bundle bundle = new Bundle();
        if (screen != null) {
            bundle.putString("screen_name", limit(screen, MAX_PARAM_LENGTH));
        }
        bundle.putString("event", limit(event, MAX_PARAM_LENGTH));
        FirebaseAnalytics.getInstance(context).logEvent(eventName(event), bundle);
    }

    /**
     * For example "Forgot PIN clicked" becomes "Forgot_PIN_clicked".
     */
    private static String eventName(String event) {
        String name = event.trim().replaceAll("[^A-Za-z0-9_]+", "_");
        if (name.isEmpty() || !Character.isLetter(name.charAt(0))) {
            name = "event_" + name;
        }
        return limit(name, MAX_EVENT_NAME_LENGTH);
    }

    private static String limit(String text, int max) {
        return text.length() > max ? text.substring(0, max) : text;
    }
}
