/*
 * Runs as a foreground service that polls about every 900 ms for the app most recently brought to
 * the foreground. When the user is activated and that app is outside the saved launcher-apps set,
 * it shows a permission-denied toast and, if this app is the current launcher, opens
 * UserLanucherAppsActivity. State lives in the "Preference" SharedPreferences: TOP_PACKAGE
 * remembers the last handled package, and PermissionGranted pauses blocking. A screen receiver
 * stops the polling at screen-off and restarts it at screen-on, also sending device details once a
 * day. Started with the hint extra, the service shows an overlay whose button stops it.
 */
package com.evmero.secureme.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.evmero.secureme.R;
import com.evmero.secureme.listener.HomeWatcher;
import com.evmero.secureme.receiver.NetworkChangeReceiver;
import com.evmero.secureme.ui.UserLanucherAppsActivity;
import com.evmero.secureme.utility.Utility;

import java.util.List;
import java.util.Set;

public class LockService extends Service {

    private Context mContext;
    private HomeWatcher mHomeWatcher;
    /**
     * Last handled package, reloaded from TOP_PACKAGE on every tick.
     */
    private String topPackage;
    /**
     * Copy of PermissionGranted; while it is true, no app is blocked.
     */
    private boolean isCheck;
    private SharedPreferences sharedPreferences;
    private Set<String> launcherUserAppsSet;
    /**
     * Created when the service is constructed, so openLockScreen runs on the thread that
     * constructed it, normally the main thread.
     */
    private Handler handler = new Handler();
    private String packageName;
    private SharedPreferences.Editor editor;
    private WindowManager wm1;
    private LinearLayout mLinear;
    /**
     * Set from the intent extra; it only controls whether the hint overlay is attached on this
     * start.
     */
    private boolean hintScreenPopulate = false;
    private View oView;
    private WindowManager.LayoutParams params2;
    /**
     * Lets clients bound in the same process obtain this instance through LocalBinder.
     */
    IBinder mBinder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mContext = getApplicationContext();

        // On O and later the service posts its foreground notification first, as the system
        // requires of a foreground-started service.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            startMyOwnForeground();

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Starts itself; if it is already running, this only delivers another onStartCommand,
            // with an intent that lacks the hint extra.
            startForegroundService(new Intent(mContext, LockService.class));
        }
        else {
            startService(new Intent(mContext, LockService.class));
        }

        // Begins the polling loop at once; the runnable then reschedules itself.
        handler.post(openLockScreen);
        sharedPreferences = getSharedPreferences("Preference", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        mScreenReceiver = new ScreenReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // Screen on and off are system broadcasts, so they still reach a receiver that is not
        // exported.
        registerReceiver(mScreenReceiver, filter, RECEIVER_NOT_EXPORTED);
        // Registered here and unregistered in onDestroy, together with the screen receiver.
        registerReceiver(mNetworkChangeReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"), RECEIVER_NOT_EXPORTED);
        detectRecentApps();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Fetched on every start because attachCustomHintView and the overlay's click handler need
        // it.
        wm1 = (WindowManager) getSystemService(WINDOW_SERVICE);

        if (intent != null) {
            hintScreenPopulate = intent.getBooleanExtra("isFromVoiceAssistHint", false);
            if (hintScreenPopulate) {
                attachCustomHintView("home");
            }
        }

        // START_STICKY asks the system to recreate the service after it is killed, redelivering a
        // null intent, which is why the intent is checked for null.
        return START_STICKY;
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private void startMyOwnForeground(){
        String NOTIFICATION_CHANNEL_ID = "com.evmero.secureme";
        String channelName = "SecureME Background Service";
        // Low importance keeps the ongoing notification quiet.
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName,
                NotificationManager.IMPORTANCE_LOW);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);

        RemoteViews notificationView = new RemoteViews("com.evmero.secureme", R.layout.custom_notify);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        Notification notification = notificationBuilder.setOngoing(true)
                .setContent(notificationView)
                .setSmallIcon(R.drawable.ic_app_logo)
                .setContentTitle("App is running in background")
                .setPriority(NotificationManager.IMPORTANCE_MIN)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
        // Notification id 2; the notification is ongoing, so the user cannot swipe it away while
        // the service runs.
        startForeground(2, notification);
    }

    private ScreenReceiver mScreenReceiver;
    private NetworkChangeReceiver mNetworkChangeReceiver = new NetworkChangeReceiver();

    @Override
    public void onDestroy() {

        super.onDestroy();

        unregisterReceiver(mScreenReceiver);
        unregisterReceiver(mNetworkChangeReceiver);

        final Intent intent = new Intent(LockService.this, NetworkChangeReceiver.class);
        // Without this, the handler would keep posting openLockScreen after the service is
        // destroyed.
        handler.removeCallbacks(openLockScreen);
        if (mHomeWatcher != null) {
            mHomeWatcher.stopWatch();
        }

    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    // below method use to get top app name on every task change.
    public String getProcess() throws Exception {
        // Returns the package from the last MOVE_TO_FOREGROUND usage event of the past ten
        // seconds, or null.
        return getProcessNew();
    }

    private String getProcessOld() {

        // Takes the top activity's package from the most recent task that ActivityManager reports.
        ActivityManager.RunningTaskInfo foregroundTaskInfo = null;
        String foregroundProcess = null;

        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> foregroundTaskInfoList = activityManager.getRunningTasks(1);

        if (foregroundTaskInfoList != null) {
            foregroundTaskInfo = foregroundTaskInfoList.get(0);
            foregroundProcess = foregroundTaskInfo.topActivity.getPackageName();
        }

        return foregroundProcess;
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private String getProcessNew() {
        String topPackageName = null;
        UsageStatsManager usage = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
        try {
            long time = System.currentTimeMillis();
            // The window is the 10 000 ms ending now. Example: an app opened 12 seconds ago and
            // still on screen produces no event, so null is returned and that tick does nothing.
            UsageEvents usageEvents = usage.queryEvents(time - 1000 * 10, time);
            UsageEvents.Event event = new UsageEvents.Event();
            while (usageEvents.hasNextEvent()) {
                usageEvents.getNextEvent(event);
                // Later events overwrite earlier ones, so the latest foreground move wins.
                if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                    topPackageName = event.getPackageName();
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return topPackageName;
    }

    // below method use to check interrupt on recent button
    private void detectRecentApps() {

        // Only the recents long-press does anything; home and back presses are ignored.
        mHomeWatcher = new HomeWatcher(this);
        mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
            @Override
            public void onHomePressed() {
            }

            @Override
            public void onHomeLongPressed() {
                // Clears PermissionGranted so the next tick enforces blocking again, then calls
                // the two Utility recent-apps helpers in that order.
                editor.putBoolean("PermissionGranted", false);
                editor.apply();
                Utility.dismissRecentAppsWindowManager(getApplicationContext());
                Utility.restrictRecentAppsWindowmanager(getApplicationContext(), true);
            }

            @Override
            public void onBackPressed() {
            }
        });
        mHomeWatcher.startWatch();
    }

    // below method use to check top app thread and perform related operation.
    private Runnable openLockScreen = new Runnable() {
        @Override
        public void run() {
            // Rescheduled before any work, so the loop continues even when the body throws; the
            // next tick runs 900 ms later.
            handler.postDelayed(openLockScreen, 900);
            Utility.collapseStatusbar(LockService.this);
            try {

                packageName = getProcess();
                launcherUserAppsSet = sharedPreferences.getStringSet("launcherUserAppsSet" , null);

                int userActivated = sharedPreferences.getInt("userActivated", 0);

                topPackage = sharedPreferences.getString("TOP_PACKAGE", "");
                isCheck = sharedPreferences.getBoolean("PermissionGranted", false);

                // Blocking needs all three: userActivated stored as 1, a saved launcher-apps set,
                // and a known foreground package.
                if (userActivated == 1 && launcherUserAppsSet != null && packageName != null) {

                    // While this app is in front, TOP_PACKAGE is reset to "", so the next outside
                    // app is handled again even if it is the same one handled before.
                    if (packageName.equalsIgnoreCase("com.evmero.secureme") ||
                            packageName.equalsIgnoreCase("com.evmero.secureme.debug")) {
                        editor.remove("TOP_PACKAGE");
                        editor.apply();
                        editor.putString("TOP_PACKAGE", "");
                        editor.apply();
                    } else {
                        if (!isCheck) {
                            // Skips a package that was already handled. Example: with TOP_PACKAGE
                            // "x" and "x" still in front, no toast is repeated every 900 ms.
                            if (!topPackage.equals(packageName)) {
                                if (!launcherUserAppsSet.contains(packageName)) {
                                    if (!packageName.equals("com.evmero.secureme")) {
                                        if (!packageName.equals("com.evmero.secureme.debug")) {
                                            Toast.makeText(mContext, mContext.getResources().getString(R.string.permissionDenied), Toast.LENGTH_SHORT).show();
                                            editor.remove("TOP_PACKAGE");
                                            editor.apply();
                                            editor.putString("TOP_PACKAGE", packageName);
                                            editor.apply();
                                            // The activity opens only when this app is the default
                                            // launcher; otherwise the app is just toasted and
                                            // recorded.
                                            if (Utility.getCurrentLauncherAppDetails(mContext).equals(getPackageName())) {
                                                Intent i = new Intent(mContext,
                                                        UserLanucherAppsActivity.class);
                                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                mContext.startActivity(i);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    public class ScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                // Restarts polling after the screen-off handler removed it.
                handler.post(openLockScreen);

                boolean isServiceRunning = Utility.isAppLockServiceRunning(LockService.class, context);
                if (!isServiceRunning) {
                    Intent i = new Intent(context, LockService.class);
                    context.startService(i);
                }
                // The date has the form day/month/year with the month unpadded. The first
                // screen-on of a new day with network stores the date and sends device details.
                // Without network it sets activeUserDateUpdated to false and leaves the date, so a
                // later screen-on tries again.
                String today = Utility.getToday("dd/M/yyyy");
                String activeUserDate = sharedPreferences.getString("activeUserDate", "");
                if (!today.equalsIgnoreCase(activeUserDate)) {
                    if (Utility.isNetworkAvailable(context)) {
                        editor.putString("activeUserDate",Utility.getToday("dd/M/yyyy"));
                        editor.commit();
                        Utility.sendUserDeviceDetailstoserver(context);
                    }else{
                        editor.putBoolean("activeUserDateUpdated",false);
                        editor.commit();
                    }
                }
            }
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                handler.removeCallbacks(openLockScreen);
                // Stores a placeholder that no package name matches, so after wake-up the
                // foreground app is checked anew.
                editor.remove("TOP_PACKAGE");
                editor.apply();
                editor.putString("TOP_PACKAGE", "toppackage");
                editor.apply();
            }
        }
    }
    /**
     * Returned from onBind; getServerInstance gives the bound client direct access to this
     * service.
     */
    public class LocalBinder extends Binder {
        public LockService getServerInstance() {
            return LockService.this;

        }

    }

    /**
     * Acts only for "home": it inflates the usage-access hint layout into a full-screen overlay,
     * and tapping gotIt removes the overlay and stops the service.
     */
    public void attachCustomHintView(String item) {

        try {
            if (item.equalsIgnoreCase("home")) {
                oView = new LinearLayout(this);
                try {

                    LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // mLinear is null here, so inflate returns the layout's own root view, not
                    // attached to any parent.
                    oView = vi.inflate(R.layout.usage_access_hint_transparent, mLinear);

                    TextView tvOkay = oView.findViewById(R.id.gotIt);
                    tvOkay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (wm1 != null) {
                                if (oView != null) {
                                    wm1.removeView(oView);
                                    oView = null;
                                    // The service stops right after the overlay is removed.
                                    stopSelf();
                                }
                            }
                        }
                    });

                } catch (InflateException e) {
                    e.printStackTrace();
                }

                // Both window types need the draw-over-other-apps permission; without it addView
                // throws, and the outer catch only prints the error.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    params2 = new WindowManager.LayoutParams(
                            WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                                    ,

                            PixelFormat.TRANSLUCENT);
                } else {
                    params2 = new WindowManager.LayoutParams(
                            WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.MATCH_PARENT,

                            WindowManager.LayoutParams.TYPE_PHONE,

                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                            PixelFormat.TRANSLUCENT);
                }

                params2.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

                wm1.addView(oView, params2);
                hintScreenPopulate = false;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns true after opening the overlay-permission settings screen, and false when the
     * permission is already held or the device is below Android M.
     */
    public boolean requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Check if Android M or higher
            if (!Settings.canDrawOverlays(this)) {
                Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivity(myIntent);
                return true;
            }
        }
        return false;
    }

}
