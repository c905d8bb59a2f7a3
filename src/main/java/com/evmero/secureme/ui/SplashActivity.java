/*
 * Acts as the app's entry screen. On create it bumps launch counters and sets a few preference
 * flags; on each resume it posts a delayed routing task that picks the next screen from stored
 * state and device settings. Activated users go straight to the launcher apps screen. Others pass,
 * in order, through the tutorial, default-home-launcher setup, runtime permissions, special device
 * permissions and PIN setup before reaching the home or launcher apps screen. onPause removes any
 * pending routing task, so leaving and returning restarts the delay, and the back key hands
 * control to another home app when this one is not the default launcher.
 */
package com.evmero.secureme.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.evmero.secureme.R;
import com.evmero.secureme.database.AppDatabase;
import com.evmero.secureme.database.dbaccess.CategoryDbAccess;
import com.evmero.secureme.utility.Utility;

import java.util.List;

public class SplashActivity extends Activity {
    /**
     * Delay in milliseconds before routing users who are not activated.
     */
    private static final long SPLASH_TIME_OUT = 1500;
    /**
     * Delay in milliseconds for activated users, so they pass through almost at once.
     */
    private static final long SPLASH_TIME_OUT2 = 15;
    private Dialog dialog;
    private SharedPreferences.Editor editor;
    private SharedPreferences sharedPreferences;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Created with the activity on the main thread, so the posted routing tasks run there and can
     * start activities; onPause clears it.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Logs the "fcm_token" value read through Utility's preferences; getString yields null
        // when the key is absent.
        Log.e("fcm_token", "onCreate: " + Utility.getSharedPreferences(this).getString("fcm_token", null));
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        Utility.device();
        sharedPreferences = getSharedPreferences("Preference", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // Uses a fresh editor separate from the editor field; each apply() writes only its own
        // editor's changes.
        sharedPreferences.edit().putBoolean("UnInstall", false).apply();

        // The database is initialized here, before the routing task posted from onResume can query
        // CategoryDbAccess.
        AppDatabase.initialized(this, new Object());

        // Runs before onResume posts the routing task, so the first launch after install stores
        // splashCount 1, which the tutorial branch looks for.
        insertRateCount();
        editor.putInt("fromSplash", 1);
        editor.apply();
    }

    /* Increment and update rating count view by 1 each time when app start */
    private void insertRateCount() {
        // Both counters are read, incremented and written through the shared editor. A stored 4
        // becomes 5, and a missing key counts as 0, so it becomes 1.
        try {
            int splashCount = sharedPreferences.getInt("splashCount", 0);
            splashCount += 1;
            int rateUsCount = sharedPreferences.getInt("rateUsCount", 0);
            rateUsCount += 1;
            editor.putInt("splashCount", splashCount);
            editor.putInt("rateUsCount", rateUsCount);
            editor.apply();
        } catch (ClassCastException cce) {
            cce.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("canDrawOverlays", "true");
        // Routing is posted on every resume because onPause drops pending tasks. The two Utility
        // calls run right after posting and before the delayed task executes, since that task
        // waits for the main thread.
        initUI();
        Utility.installedSystemApps(this);
        Utility.totalAppSet(this);
    }

    /**
     * Returns the package name of the current default home launcher.
     */
    private String getCurrentLauncherAppDetails() {
        // Resolves the HOME intent with MATCH_DEFAULT_ONLY and returns the package of the resolved
        // activity. The result equals this app's package name only when this app resolves as the
        // home activity.
        PackageManager localPackageManager = getPackageManager();
        Intent localIntent = new Intent("android.intent.action.MAIN");
        localIntent.addCategory("android.intent.category.HOME");
        ResolveInfo defaultLauncher = localPackageManager.resolveActivity(localIntent, PackageManager.MATCH_DEFAULT_ONLY);
        return defaultLauncher.activityInfo.packageName;
    }

    /**
     * This method defines the next action to be performed <br>
     * 1. This is launcher user code
     * 2. This is normal user code
     */
    private void initUI() {

        // Activated users skip every onboarding check and go to the launcher apps screen after 15
        // ms. This activity is finished once that screen is started.
        int userActiviated = sharedPreferences.getInt("userActivated", 0);
        if (userActiviated == 1) {
            try {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("userActiffviated", "userActivdddiated" + userActiviated);
                        Intent intentLauncher = new Intent(SplashActivity.this, UserLanucherAppsActivity.class);
                        intentLauncher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intentLauncher);
                        finish();
                    }
                }, SPLASH_TIME_OUT2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            /* Show splash screen for user seconds and launch parent activity */
            try {
                // Each check below runs when the task executes, 1500 ms later, so launcher or
                // permission changes made during the delay are seen. The first failing check
                // decides the single screen started.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        /* call tutorials Screen for first time before install */
                        if (sharedPreferences.getInt("splashCount", 0) == 1) {
                            // insertRateCount has already run in onCreate, so splashCount is 1
                            // only on the first launch after install; later launches read 2 or
                            // more and go on to the next checks.
                            Intent intentLauncher = new Intent(SplashActivity.this, TutorialScreenNew.class);
                            intentLauncher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intentLauncher);
                        } else if (!getCurrentLauncherAppDetails().equals(getPackageName())) {

                            /* Start Launcher settings screen to onboard SecureMe as home launcher */
                            showSetHomeLauncherDialog();

                        } else if (!Utility.allPermissionGranted(SplashActivity.this)) {

                            /* If permission not granted start runtime permission request screen */
                            Intent intentPermissionActivity = new Intent(SplashActivity.this, RuntimePermissionsActivityNew.class);
                            intentPermissionActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intentPermissionActivity);

                        } else if (!Settings.canDrawOverlays(SplashActivity.this)
                                || !Utility.isNotificationServiceEnabled(SplashActivity.this)
                                || !Utility.isAccessibilityEnabled(SplashActivity.this)
                                || Utility.getUsageStatsList(SplashActivity.this).isEmpty()) {
                            // Reached when drawing over other apps is not allowed, or any of the
                            // three Utility checks fails. The conditions short-circuit left to
                            // right, so later ones are skipped once one fails.
                            Intent intentPermissionActivity = new Intent(SplashActivity.this, DeviceSettingsPermissionsActivityNew.class);
                            intentPermissionActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intentPermissionActivity);
                        } else {
                            // An empty or null lockType leads to SetPinActivity, which receives
                            // the "splashscreen" extra.
                            String pin = sharedPreferences.getString("lockType", "");
                            if (pin == null || pin.isEmpty()) {
                                Intent intentPermissionActivity = new Intent(SplashActivity.this, SetPinActivity.class);
                                intentPermissionActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intentPermissionActivity.putExtra("splashscreen", "splashscreen");
                                startActivity(intentPermissionActivity);
                            } else {

                                // Both values are read when the task runs, not when it was posted.
                                int userActiviated = sharedPreferences.getInt("userActivated", 0);
                                String launcherUser = sharedPreferences.getString("launcherUser", null);

                                /* Record user to database when first time attempt, Update record every day. */
                                CategoryDbAccess categoryDbAccess = new CategoryDbAccess();
                                // Today's date in "dd/M/yyyy" form is compared as a string with
                                // the stored one, so the upload runs on the first online launch of
                                // each day.
                                String currentDate = Utility.getToday("dd/M/yyyy");
                                String activeUSerDate = sharedPreferences.getString("activeUserDate", "");

                                Log.e("currentDate", "currentDate1111" + currentDate);
                                Log.e("currentDate", "activeUSerDate2222" + activeUSerDate);
                                if (!currentDate.equalsIgnoreCase(activeUSerDate)) {
                                    if (Utility.isNetworkAvailable(SplashActivity.this)) {
                                        Log.e("API", "called");
                                        // The date is stored with commit(), which writes
                                        // synchronously before the send starts, so a later launch
                                        // the same day skips the upload.
                                        editor.putString("activeUserDate", Utility.getToday("dd/M/yyyy"));
                                        editor.commit();
                                        Utility.sendUserDeviceDetailstoserver(SplashActivity.this);
                                    } else {
                                        // Offline: the date is not stored, so the next launch
                                        // tries again, and activeUserDateUpdated is set false.
                                        editor.putBoolean("activeUserDateUpdated", false);
                                        editor.commit();
                                        Log.e("API", "called");
                                    }
                                }

                                // The launcher apps screen needs all three: userActivated equal to
                                // 1, a non-empty item list from CategoryDbAccess, and that list
                                // containing the stored launcherUser. Otherwise HomeActivity
                                // opens.
                                if (userActiviated == 1 && !categoryDbAccess.getAllItemsData(SplashActivity.this).isEmpty() &&
                                        categoryDbAccess.getAllItemsData(SplashActivity.this).contains(launcherUser)) {
                                    Intent intentLauncher = new Intent(SplashActivity.this, UserLanucherAppsActivity.class);
                                    intentLauncher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intentLauncher);
                                } else {
                                    Intent intentLauncher = new Intent(SplashActivity.this, HomeActivity.class);
                                    intentLauncher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intentLauncher);
                                }
                            }

                        }

                        // Every branch, including the launcher-setup one, ends by finishing the
                        // splash screen.
                        finish();
                    }

                }, SPLASH_TIME_OUT);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops the pending routing task when the splash leaves the foreground, so no screen is
        // started from the background; onResume posts a fresh one.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Opens the screen for setting this app as the home launcher.
     */
    public void showSetHomeLauncherDialog() {

        try {
            // Any exception from starting LauncherScreenActivity is swallowed, and the routing
            // task still finishes the splash afterwards.
            Intent intentLauncher = new Intent(this, LauncherScreenActivity.class);
            intentLauncher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intentLauncher);

        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the dialog held in the dialog field if one is showing when the activity is
        // destroyed.
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
            dialog.dismiss();
        }
    }

    /**
     * Override method for back key-press action
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed runs first. The rest acts only when another app resolves as the
        // default home.
        if (!Utility.getCurrentLauncherAppDetails(this).equals(getPackageName())) {

            PackageManager packageManager = getPackageManager();
            // Clears the preferred-activity defaults recorded for this package, so it stops being
            // the default for HOME or any other intent it was preferred for.
            packageManager.clearPackagePreferredActivities("com.evmero.secureme");
            finish();
            Intent selector = new Intent(Intent.ACTION_MAIN);
            selector.addCategory(Intent.CATEGORY_HOME);
            // Picks the first home-capable activity from another package and pins the intent to
            // it. If none is found, the plain HOME intent is started and the system resolves it.
            List<ResolveInfo> allApps = packageManager.queryIntentActivities(selector, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo app : allApps) {
                if (!"com.evmero.secureme".equals(app.activityInfo.packageName)) {
                    selector.setClassName(app.activityInfo.packageName,
                            app.activityInfo.name);
                    break;
                }
            }
            startActivity(selector);
            finish();
        }
    }

    public void androidGODialog() {
        // Builds a title-less dialog with a transparent window background that outside touches
        // cannot cancel. Both OK and the back key dismiss it and finish the activity.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.android_go_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    finish();
                }
                // Returning true consumes every key event, so only back reacts and other keys do
                // nothing.
                return true;
            }
        });

        Button btnOk = (Button) dialog.findViewById(R.id.okBtn);
        TextView subtitle = (TextView) dialog.findViewById(R.id.subTitle);
        TextView subtitle1 = (TextView) dialog.findViewById(R.id.subTitle1);

        subtitle.setText(Html.fromHtml("Unfortunately, your device does not support the<b> 'Display Over Other Apps' </b>permission that required for SecureME application. As a result, we are unable to provide this functionality on your device."));
        subtitle1.setText(Html.fromHtml("If you have any questions, please feel free to reach out to us at <b>\"support@company.example\"</b>"));

        dialog.show();
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });

        // The cancel listener only dismisses; finishing is left to the OK and back-key handlers.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
    }

}
