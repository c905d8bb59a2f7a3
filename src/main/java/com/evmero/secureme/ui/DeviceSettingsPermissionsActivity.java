/*
 * Shows a launch-time checklist of device permissions. Five checkboxes mirror whether overlay
 * drawing, notification listener access, accessibility and usage stats access are granted, and
 * whether no voice assistant component is found. Tapping an unchecked box opens a hint or tutorial
 * screen instead of simply toggling it. The boxes are recomputed from live system state in initUI,
 * onResume and onActivityResult, so they match the settings once the user returns. onResume also
 * colours the continue button and installs its final click handler, which routes to PIN setup, the
 * launcher-apps screen or the home screen using values from the "Preference" SharedPreferences.
 */
package com.evmero.secureme.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.evmero.secureme.R;
import com.evmero.secureme.database.dbaccess.CategoryDbAccess;
import com.evmero.secureme.utility.Utility;

/**
 * Class to allow device permissions on Launch screen.
 */

public class DeviceSettingsPermissionsActivity extends AppCompatActivity {

    /**
     * Display-only indicators of system state. A CheckBox toggles itself before its click listener
     * runs, so each listener re-checks a box whose permission is granted and leaves a wrong state
     * for onResume to correct.
     */
    private CheckBox cbx_displayoverapps, cbx_usageAccess, cbx_notificationAccess, cbx_accessiblityService,
            cbx_voiceAssist;
    /**
     * Request codes compared in onActivityResult. Their values are distinct, so each code selects
     * at most one branch there.
     */
    private static final int ENABLE_DRAWOVERAPPS = 107;
    private static final int ENABLE_USAGEACCESS = 106;
    private static final int RESTRICT_NOTIFICATION = 104;
    private static final int ENABLE_ACCESSIBILITY = 105;
    private static final int PERMISSION_REQUEST_DEF_CODE = 102;
    private static final int DISABLE_VOICEASSIST = 108;
    private static final String ACTION_NOTIFICATION_LISTENER_SETTINGS = "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";
    private SharedPreferences sharedPreferences;
    /**
     * Cached result of Utility.googleVoiceAssistant, refreshed in onResume. Only the continue
     * handler built in initUI reads it, and it treats null as the satisfied state.
     */
    private ComponentName voiceAssistant;
    private SharedPreferences.Editor editor;
    private Button btn_continue, btn_existSecureME;
    private ImageView iv_backArrow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the layout is inflated with the chosen night mode.
        // setDefaultNightMode applies to the whole app, not only this screen.
        if (MyApp.getInstance().isNightModeEnabled()) {
            AppCompatDelegate.setDefaultNightMode(
                    AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(
                    AppCompatDelegate.MODE_NIGHT_NO);
        }
        setContentView(R.layout.activity_device_settings_permissions);
        // onResume reads the keys lockType, userActivated and launcherUser from this file to pick
        // the next screen.
        sharedPreferences = getSharedPreferences("Preference", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        initUI();
    }

    private void initUI() {
        cbx_displayoverapps = findViewById(R.id.cbx_displayoverapps);
        cbx_notificationAccess = findViewById(R.id.cbx_notificationAccess);
        cbx_accessiblityService = findViewById(R.id.cbx_accessiblityService);
        cbx_usageAccess = findViewById(R.id.cbx_usageAccess);
        cbx_voiceAssist = findViewById(R.id.cbx_voiceAssist);
        btn_continue = findViewById(R.id.btn_continue);
        btn_existSecureME = findViewById(R.id.btn_existSecureME);
        // Read once here for the continue handler below; onResume reads it again.
        voiceAssistant = Utility.googleVoiceAssistant(this);
        btn_existSecureME.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.exitSecureME(DeviceSettingsPermissionsActivity.this);
                finish();
            }
        });
        // onResume replaces this listener with its own handler. onResume always runs after
        // onCreate and before the user can tap, so the onResume version is the one that handles
        // clicks.
        btn_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Unlike the onResume handler, this check also requires that no voice assistant
                // component was found.
                if (Settings.canDrawOverlays(DeviceSettingsPermissionsActivity.this)
                        && Utility.isNotificationServiceEnabled(DeviceSettingsPermissionsActivity.this)
                        && !Utility.getUsageStatsList(DeviceSettingsPermissionsActivity.this).isEmpty()
                        && voiceAssistant == null) {

                    Intent intent = new Intent(DeviceSettingsPermissionsActivity.this, HomeActivity.class);
                    startActivity(intent);

                } else {

                    Toast.makeText(DeviceSettingsPermissionsActivity.this, getString(R.string.allow_permission), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Settings.canDrawOverlays exists only from API 23 (M). On older releases the box keeps
        // its default state from the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {

                cbx_displayoverapps.setChecked(false);

            } else {

                cbx_displayoverapps.setChecked(true);
            }
        }

        if (!Utility.isNotificationServiceEnabled(this)) {

            cbx_notificationAccess.setChecked(false);

        } else {

            cbx_notificationAccess.setChecked(true);
        }

        if (!Utility.isAccessibilityEnabled(this)) {

            cbx_accessiblityService.setChecked(false);

        } else {

            cbx_accessiblityService.setChecked(true);
        }

        // A non-empty usage stats list is taken as proof that usage access is granted; an empty
        // list leaves the box unchecked.
        if (Utility.getUsageStatsList(this).isEmpty()) {

            cbx_usageAccess.setChecked(false);

        } else {

            cbx_usageAccess.setChecked(true);
        }

        // The meaning is inverted here: the box is checked when no assistant component is
        // returned.
        if (Utility.googleVoiceAssistant(this) != null) {

            cbx_voiceAssist.setChecked(false);

        } else {

            cbx_voiceAssist.setChecked(true);
        }


        // When overlay permission is missing, HintScreenActivity opens with the
        // TRANSPARENTHINTFROM extra naming the permission, so that screen knows which hint to
        // show. The box the tap toggled on is reset by onResume when the user comes back.
        cbx_displayoverapps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!Settings.canDrawOverlays(DeviceSettingsPermissionsActivity.this)) {

                    Intent intent = new Intent(DeviceSettingsPermissionsActivity.this, HintScreenActivity.class);
                    intent.putExtra("TRANSPARENTHINTFROM", "DisplayOverApps");
                    startActivity(intent);
                } else {

                    cbx_displayoverapps.setChecked(true);
                }
            }
        });

        // Notification access goes to AccessibilityTutorialActivity rather than
        // HintScreenActivity, with its own TRANSPARENTHINTFROM value.
        cbx_notificationAccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (Utility.isNotificationServiceEnabled(DeviceSettingsPermissionsActivity.this) == false) {

                    Intent intent = new Intent(DeviceSettingsPermissionsActivity.this, AccessibilityTutorialActivity.class);
                    intent.putExtra("TRANSPARENTHINTFROM", "NotificationAccess");
                    startActivity(intent);
                } else {

                    cbx_notificationAccess.setChecked(true);
                }
            }
        });

        cbx_accessiblityService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A missing accessibility grant first shows a consent dialog, and that dialog
                // chooses the next screen.
                if (Utility.isAccessibilityEnabled(DeviceSettingsPermissionsActivity.this) == false) {

                    accessibilityPermissionDialogue();

                } else {

                    cbx_accessiblityService.setChecked(true);
                }
            }
        });

        cbx_usageAccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the same empty-list test as the initial state: an empty usage list means
                // access is not granted.
                if (Utility.getUsageStatsList(DeviceSettingsPermissionsActivity.this).isEmpty()) {

                    Intent intent = new Intent(DeviceSettingsPermissionsActivity.this, HintScreenActivity.class);
                    intent.putExtra("TRANSPARENTHINTFROM", "UsageAccess");
                    startActivity(intent);

                } else {

                    cbx_usageAccess.setChecked(true);

                }
            }
        });

        cbx_voiceAssist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A non-null component means an assistant is present, so the hint screen opens. A
                // null result just keeps the box checked.
                if (Utility.googleVoiceAssistant(DeviceSettingsPermissionsActivity.this) != null) {

                    Intent intent = new Intent(DeviceSettingsPermissionsActivity.this, HintScreenActivity.class);
                    intent.putExtra("TRANSPARENTHINTFROM", "VoiceAssist");
                    startActivity(intent);
                } else {

                    cbx_voiceAssist.setChecked(true);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each branch re-reads one permission and sets its checkbox. The default request code only
        // logs the result code.
        if (requestCode == PERMISSION_REQUEST_DEF_CODE) {

            if (resultCode == RESULT_OK) {

                Log.e("result", "code ok");
            } else {

                Log.e("result", "code not ok");
            }
        } else if (requestCode == RESTRICT_NOTIFICATION) {

            if (!Utility.isNotificationServiceEnabled(this)) {
                cbx_notificationAccess.setChecked(false);

            } else {
                cbx_notificationAccess.setChecked(true);

            }
        } else if (requestCode == ENABLE_ACCESSIBILITY) {

            if (!Utility.isAccessibilityEnabled(this)) {

                cbx_accessiblityService.setChecked(false);

            } else {

                cbx_accessiblityService.setChecked(true);
            }
        } else if (requestCode == ENABLE_USAGEACCESS) {

            if (Utility.getUsageStatsList(this).isEmpty()) {
                cbx_usageAccess.setChecked(false);
            } else {
                cbx_usageAccess.setChecked(true);
            }

        } else if (requestCode == ENABLE_DRAWOVERAPPS) {

            // Same API 23 guard as in initUI, because canDrawOverlays is unavailable below M.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {

                    cbx_displayoverapps.setChecked(false);
                } else {

                    cbx_displayoverapps.setChecked(true);
                }
            }
        }
    }
    private void getEmailId() {
        Account[] accounts = AccountManager.get(this).getAccounts();
        String account = "";
        for (Account a : accounts) {
            if (Patterns.EMAIL_ADDRESS.matcher(a.name).matches()) {
                account = a.name;
            }
        }
        Log.e("email", "getEmailId: " + account);
    }
    @Override
    protected void onResume() {
        super.onResume();
        getEmailId();
        // The button turns blue once overlay, notification and usage access are all granted.
        // Accessibility and voice assistant state do not affect its colour.
        if (Settings.canDrawOverlays(this)
                && Utility.isNotificationServiceEnabled(this)
                && !Utility.getUsageStatsList(this).isEmpty()
        ) {

            btn_continue.setBackground(getResources().getDrawable(R.drawable.btn_ripple_effect_permission_blue));
        } else {


            btn_continue.setBackground(getResources().getDrawable(R.drawable.grey_btn_ripple_effect));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {

                cbx_displayoverapps.setChecked(false);

            } else {

                cbx_displayoverapps.setChecked(true);
            }
        }

        if (!Utility.isNotificationServiceEnabled(this)) {

            cbx_notificationAccess.setChecked(false);

        } else {

            cbx_notificationAccess.setChecked(true);
        }

        if (!Utility.isAccessibilityEnabled(this)) {

            cbx_accessiblityService.setChecked(false);

        } else {

            cbx_accessiblityService.setChecked(true);
        }

        if (Utility.getUsageStatsList(this).isEmpty()) {

            cbx_usageAccess.setChecked(false);

        } else {

            cbx_usageAccess.setChecked(true);
        }

        // Refreshed on every resume so a change made in system settings is seen when the user
        // returns.
        voiceAssistant = Utility.googleVoiceAssistant(this);
        // Replaces the listener set in initUI. This handler needs only the three grants used for
        // the button colour and then routes on the stored preferences.
        btn_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (Settings.canDrawOverlays(DeviceSettingsPermissionsActivity.this)
                        && Utility.isNotificationServiceEnabled(DeviceSettingsPermissionsActivity.this)
                        && !Utility.getUsageStatsList(DeviceSettingsPermissionsActivity.this).isEmpty()
                ) {
                    // The default is "", so a missing lockType also counts as unset and opens
                    // SetPinActivity with the "splashscreen" marker extra.
                    String lockType = sharedPreferences.getString("lockType", "");
                    if (lockType == null || lockType.isEmpty()) {
                        Intent intent = new Intent(DeviceSettingsPermissionsActivity.this, SetPinActivity.class);
                        intent.putExtra("splashscreen", "splashscreen");
                        startActivity(intent);
                    } else {
                        // The launcher-apps screen opens only when userActivated is 1 and the
                        // category data is non-empty and contains the stored launcherUser. For
                        // example, userActivated 0 always leads to HomeActivity. getAllItemsData
                        // is queried twice, once for each test.
                        int userActivated = sharedPreferences.getInt("userActivated", 0);
                        String userPackageName = sharedPreferences.getString("launcherUser", null);
                        CategoryDbAccess categoryDbAccess = new CategoryDbAccess();
                        if (userActivated == 1 && !categoryDbAccess.
                                getAllItemsData(DeviceSettingsPermissionsActivity.this).isEmpty()
                                && categoryDbAccess.getAllItemsData(DeviceSettingsPermissionsActivity.this).
                                contains(userPackageName)) {
                            Intent intent = new Intent(DeviceSettingsPermissionsActivity.this, UserLanucherAppsActivity.class);
                            startActivity(intent);
                        } else {

                            Intent intent = new Intent(DeviceSettingsPermissionsActivity.this, HomeActivity.class);

                            startActivity(intent);
                        }

                    }


                } else {

                    Toast.makeText(DeviceSettingsPermissionsActivity.this, getString(R.string.allow_permission), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Adds nothing beyond the superclass behaviour.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Builds a consent dialog that cannot be cancelled by the back key or by touching outside it.
     * It closes only through its own Yes and No buttons.
     */
    public void accessibilityPermissionDialogue() {
        Dialog hintDialog = new Dialog(this);
        hintDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        hintDialog.setContentView(R.layout.accessibility_permission_dialog);
        hintDialog.setCancelable(false);
        hintDialog.setCanceledOnTouchOutside(false);

        Button btnYes = hintDialog.findViewById(R.id.btn_yes);
        Button btnNo = hintDialog.findViewById(R.id.btn_no);
        TextView txt_error = hintDialog.findViewById(R.id.txt_accessibility_error);
        CheckBox accessibility_checkbox = hintDialog.findViewById(R.id.accessibility_checkbox);

        // Checking the consent box hides the error text. Unchecking it does not show the error
        // again; only a Yes tap without consent does that.
        accessibility_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    txt_error.setVisibility(View.INVISIBLE);
                }
            }
        });

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unchecks the box, because the tap that opened this dialog had toggled it on.
                cbx_accessiblityService.setChecked(false);
                hintDialog.dismiss();
            }
        });


        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Yes does nothing but show the error until the consent box is checked.
                if (accessibility_checkbox.isChecked()) {
                    // The target screen depends on the API level. Below Q the target is always
                    // HintScreenActivity. From Q onward hasAllowRestrictedPermissions decides, and
                    // since it returns false below API 33, an API 30 device always lands on
                    // AccessibilityTutorialActivity.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        if (hasAllowRestrictedPermissions(DeviceSettingsPermissionsActivity.this)==true){
                            Log.e("~~~~~~~~!!!@@@","permission"+hasAllowRestrictedPermissions(DeviceSettingsPermissionsActivity.this));
                            Intent intent = new Intent(DeviceSettingsPermissionsActivity.this, HintScreenActivity.class);
                            intent.putExtra("TRANSPARENTHINTFROM", "AccessibilityService");
                            startActivity(intent);
                            hintDialog.dismiss();
                            txt_error.setVisibility(View.INVISIBLE);
                        }else {
                            Log.e("~~~~~~~~!!!@@@","permission"+hasAllowRestrictedPermissions(DeviceSettingsPermissionsActivity.this));
                            Intent intent = new Intent(DeviceSettingsPermissionsActivity.this, AccessibilityTutorialActivity.class);
                            intent.putExtra("TRANSPARENTHINTFROM", "AccessibilityService");
                            startActivity(intent);
                            hintDialog.dismiss();
                            txt_error.setVisibility(View.INVISIBLE);
                        }

                    } else {
                        Log.e("~~~~~~~~!!!@@@","permission"+hasAllowRestrictedPermissions(DeviceSettingsPermissionsActivity.this));
                        Intent intent = new Intent(DeviceSettingsPermissionsActivity.this, HintScreenActivity.class);
                        intent.putExtra("TRANSPARENTHINTFROM", "AccessibilityService");
                        startActivity(intent);
                        hintDialog.dismiss();
                        txt_error.setVisibility(View.INVISIBLE);
                    }

                } else {

                    txt_error.setVisibility(View.VISIBLE);
                }
            }
        });

        hintDialog.show();
    }
    /**
     * Asks AppOpsManager for this app's mode on the "android:access_restricted_settings" op,
     * looked up by its own uid and package name. Only MODE_ALLOWED gives true; any other mode, or
     * a NameNotFoundException, returns false.
     */
    public static boolean hasAccessRestrictedPerm( Context context) {
        boolean hasPermission = false;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo( context.getPackageName(), 0);
            final AppOpsManager appOpsManager =
                    (AppOpsManager)  context.getSystemService(Context.APP_OPS_SERVICE);
            int noStatus = appOpsManager.checkOpNoThrow("android:access_restricted_settings",
                    info.uid, info.packageName);
            hasPermission = (noStatus == AppOpsManager.MODE_ALLOWED);
        } catch (PackageManager.NameNotFoundException e) {}
        return hasPermission;
    }
    /**
     * On API 33 (TIRAMISU) and above, scans the permissions this package requests in its manifest
     * and returns true as soon as ALLOW_RESTRICTED_PERMISSIONS is found. It reports whether the
     * permission is requested, not whether it is granted. Below API 33, a null list, or a lookup
     * failure, the result is false.
     */
    public static boolean hasAllowRestrictedPermissions(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();
            try {
                PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
                String[] permissions = packageInfo.requestedPermissions;
                if (permissions != null) {
                    for (String permission : permissions) {
                        if (permission.equals("android.permission.ALLOW_RESTRICTED_PERMISSIONS")) {
                            return true;
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
    /**
     * The empty body disables the back key, so the screen is left only through the exit button or
     * by moving forward with continue.
     */
    @Override
    public void onBackPressed() {

    }
}
