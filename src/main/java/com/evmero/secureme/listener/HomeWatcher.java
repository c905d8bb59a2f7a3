package com.evmero.secureme.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import com.evmero.secureme.utility.Constants;

/**
 * Watches the home and recents keys through the system's close-system-dialogs broadcast, whose
 * "reason" extra tells which key closed them. A press of home calls onHomePressed and the recents
 * key calls onHomeLongPressed. startWatch registers the receiver and stopWatch removes it.
 */
public class HomeWatcher {

    private static final String TAG = "HomeWatcher";

    /**
     * The home-key callbacks plus onBackPressed, for listeners that also handle back. The system
     * broadcast reports no back presses, so onBackPressed is not called by the watcher itself.
     */
    public interface OnHomePressedListener extends com.evmero.secureme.listener.OnHomePressedListener {
        void onBackPressed();
    }

    private final Context mContext;
    private final InnerReceiver mReceiver = new InnerReceiver();
    private OnHomePressedListener mListener;
    private boolean mReceiverRegistered = false;

    public HomeWatcher(Context context) {
        mContext = context;
    }

    /**
     * A new listener replaces the previous one.
     */
    public void setOnHomePressedListener(OnHomePressedListener listener) {
        mListener = listener;
    }

    /**
     * Does nothing until a listener is set, and registers the receiver only once.
     */
    public void startWatch() {
        if (mListener != null && !mReceiverRegistered) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // The broadcast comes from the system, which reaches receivers that are not
                // exported.
                mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                mContext.registerReceiver(mReceiver, filter);
            }
            mReceiverRegistered = true;
        }
    }

    public void stopWatch() {
        if (mReceiverRegistered) {
            mContext.unregisterReceiver(mReceiver);
            mReceiverRegistered = false;
        }
    }

    private class InnerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra(Constants.SYSTEM_DIALOG_REASON_KEY);
            // A broadcast without a reason was sent by an app, not by a key press.
            if (reason == null) {
                return;
            }
            Log.d(TAG, "action: " + intent.getAction() + ", reason: " + reason);
            if (reason.equals(Constants.SYSTEM_DIALOG_REASON_HOME_KEY)) {
                mListener.onHomePressed();
            } else if (reason.equals(Constants.SYSTEM_DIALOG_REASON_RECENT_APPS)) {
                mListener.onHomeLongPressed();
            }
        }
    }
}
