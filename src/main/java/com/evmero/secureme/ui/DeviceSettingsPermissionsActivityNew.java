/*
 * Runs a permission setup screen with four switches: draw over other apps, notification listener
 * access, accessibility service and usage access. Each switch is paired with a card whose label,
 * icon and background follow the switch state. onCreate picks night mode, opens the "Preference"
 * SharedPreferences and calls initUI, which wires the listeners and shows each current grant.
 * Tapping an ungranted switch opens a hint or tutorial screen (for accessibility, a consent dialog
 * first) rather than granting anything itself, and onResume re-reads every grant when the user
 * comes back. onResume also installs the continue handler, which routes to PIN setup, a
 * launcher-user screen or HomeActivity based on saved preferences.
 */
package com.evmero.secureme.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;

import com.evmero.secureme.R;
import com.evmero.secureme.database.dbaccess.CategoryDbAccess;
import com.evmero.secureme.utility.Utility;

import java.util.regex.Pattern;

public class DeviceSettingsPermissionsActivityNew extends AppCompatActivity {
    /**
     * Request codes that onActivityResult matches to decide which permission to re-check; each
     * code maps to exactly one switch.
     */
    private static final int ENABLE_ACCESSIBILITY = 105;
    private static final int RESTRICT_NOTIFICATION = 104;
    private static final int DISABLE_VOICEASSIST = 108;
    private static final int ENABLE_DRAWOVERAPPS = 107;
    private static final int ENABLE_USAGEACCESS = 106;
    /**
     * The four switches mirror system grant state. They are driven by code from fresh checks, not
     * by what the user last tapped.
     */
    private SwitchCompat cbx_accessiblityService;
    private SwitchCompat cbx_displayoverapps;
    private SwitchCompat cbx_notificationAccess;
    private SwitchCompat cbx_usageAccess;
    /**
     * Private "Preference" store; onResume's continue handler reads "lockType", "userActivated"
     * and "launcherUser" from it.
     */
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    /**
     * Component returned by Utility.googleVoiceAssistant; the continue handler set in initUI only
     * proceeds when this is null.
     */
    private ComponentName voiceAssistant;
    private Button btn_continue, btn_existSecureME;
    private ImageView iv_backArrow;
    private TextView onOffdisplayOverTextView, onOffNotificationsTextView, onOffAccessibilityTextView, onOffUsageAccessTextView;
    private TextView displayOverTextView, notificationsTextView, accessibilityTextView, usageAccessTextView;
    private ImageView usageAccessImageView, notificationsImageView, accessibilityImageView, displayOverImageView;
    private CardView displayOverPermissionCardView, notificationsPermissionCardView, accessibilityPermissionCardView, usageAccessPermissionCardView;

    /**
     * Request code whose result is only logged, with no switch or card change.
     */
    private static final int PERMISSION_REQUEST_DEF_CODE = 102;
    private static final String ACTION_NOTIFICATION_LISTENER_SETTINGS = "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (MyApp.getInstance().isNightModeEnabled()) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
        setContentView(R.layout.activity_device_settings_permissions_new);
        // The editor is created once here and kept for the life of the activity.
        sharedPreferences = getSharedPreferences("Preference", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // initUI must run after setContentView because every view lookup depends on the inflated
        // layout.
        initUI();

    }

    /**
     * Looks up the views, then registers checked-change listeners for styling, then sets each
     * switch from the current grant, and finally adds click listeners that start the grant flows.
     * The listeners are registered before the initial setChecked calls, so those calls can restyle
     * the cards.
     */
    private void initUI() {
        cbx_displayoverapps = findViewById(R.id.displayOverSwitch);
        cbx_notificationAccess = findViewById(R.id.notificationsSwitch);
        cbx_accessiblityService = findViewById(R.id.accessibilitySwitch);
        cbx_usageAccess = findViewById(R.id.usageAccessSwitch);
        displayOverPermissionCardView = findViewById(R.id.displayOverPermissionCardView);
        notificationsPermissionCardView = findViewById(R.id.notificationsPermissionCardView);
        accessibilityPermissionCardView = findViewById(R.id.accessibilityPermissionCardView);
        usageAccessPermissionCardView = findViewById(R.id.usageAccessPermissionCardView);
        btn_continue = findViewById(R.id.next_button);
        btn_existSecureME = findViewById(R.id.btn_existSecureME);
        onOffdisplayOverTextView = findViewById(R.id.onOffdisplayOverTextView);
        onOffNotificationsTextView = findViewById(R.id.onOffNotificationsTextView);
        onOffAccessibilityTextView = findViewById(R.id.onOffAccessibilityTextView);
        onOffUsageAccessTextView = findViewById(R.id.onOffUsageAccessTextView);
        displayOverTextView = findViewById(R.id.displayOverTextView);
        notificationsTextView = findViewById(R.id.notificationsTextView);
        accessibilityTextView = findViewById(R.id.accessibilityTextView);
        usageAccessTextView = findViewById(R.id.usageAccessTextView);
        usageAccessImageView = findViewById(R.id.usageAccessImageView);
        notificationsImageView = findViewById(R.id.notificationsImageView);
        accessibilityImageView = findViewById(R.id.accessibilityImageView);
        displayOverImageView = findViewById(R.id.displayOverImageView);
        displayOverPermissionCardView = findViewById(R.id.displayOverPermissionCardView);
        usageAccessPermissionCardView = findViewById(R.id.usageAccessPermissionCardView);
        accessibilityPermissionCardView = findViewById(R.id.accessibilityPermissionCardView);
        notificationsPermissionCardView = findViewById(R.id.notificationsPermissionCardView);

        // Read once here for the initial continue handler; onResume reads it again on every return
        // to the screen.
        voiceAssistant = Utility.googleVoiceAssistant(this);

        // Checked-change listeners only restyle the card: ON uses on_text_color with the enabled
        // icon and background, OFF uses grey with the disabled ones. They also fire for
        // programmatic setChecked calls whenever the state actually changes, which is how
        // onResume's bare setChecked calls keep the cards in step.
        cbx_displayoverapps.setOnCheckedChangeListener((compoundButton, isChecked) -> {

            if (isChecked) {
                onOffdisplayOverTextView.setText("ON");
                onOffdisplayOverTextView.setTextColor(getResources().getColor(R.color.on_text_color));
                displayOverTextView.setTextColor(getResources().getColor(R.color.on_text_color));
                displayOverImageView.setImageResource(R.drawable.permission_display_over_otherapps_enable);
                displayOverPermissionCardView.setBackgroundResource(R.drawable.permission_enabled_bg);
            } else {
                onOffdisplayOverTextView.setText("OFF");
                onOffdisplayOverTextView.setTextColor(getResources().getColor(R.color.grey));
                displayOverTextView.setTextColor(getResources().getColor(R.color.grey));
                displayOverImageView.setImageResource(R.drawable.permission_display_over_otherapps_disable);
                displayOverPermissionCardView.setBackgroundResource(R.drawable.permission_disabled_bg);

            }


        });
        // Same styling pattern as the overlay card, applied to the notification-access card.
        cbx_notificationAccess.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked) {
                onOffNotificationsTextView.setText("ON");
                onOffNotificationsTextView.setTextColor(getResources().getColor(R.color.on_text_color));
                notificationsTextView.setTextColor(getResources().getColor(R.color.on_text_color));
                notificationsImageView.setImageResource(R.drawable.permission_notification_enable);
                notificationsPermissionCardView.setBackgroundResource(R.drawable.permission_enabled_bg);
            } else {
                onOffNotificationsTextView.setText("OFF");
                onOffNotificationsTextView.setTextColor(getResources().getColor(R.color.grey));
                notificationsTextView.setTextColor(getResources().getColor(R.color.grey));
                notificationsImageView.setImageResource(R.drawable.permission_notification_disable);
                notificationsPermissionCardView.setBackgroundResource(R.drawable.permission_disabled_bg);

            }

        });
        // Same styling pattern, applied to the accessibility card.
        cbx_accessiblityService.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked) {
                onOffAccessibilityTextView.setText("ON");
                onOffAccessibilityTextView.setTextColor(getResources().getColor(R.color.on_text_color));
                accessibilityTextView.setTextColor(getResources().getColor(R.color.on_text_color));
                accessibilityImageView.setImageResource(R.drawable.permission_accessbility_enable);
                accessibilityPermissionCardView.setBackgroundResource(R.drawable.permission_enabled_bg);
            } else {
                onOffAccessibilityTextView.setText("OFF");
                onOffAccessibilityTextView.setTextColor(getResources().getColor(R.color.grey));
                accessibilityTextView.setTextColor(getResources().getColor(R.color.grey));
                accessibilityImageView.setImageResource(R.drawable.permission_accessbility_disable);
                accessibilityPermissionCardView.setBackgroundResource(R.drawable.permission_disabled_bg);
            }

        });
        // Same styling pattern, applied to the usage-access card.
        cbx_usageAccess.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked) {
                onOffUsageAccessTextView.setText("ON");
                onOffUsageAccessTextView.setTextColor(getResources().getColor(R.color.on_text_color));
                usageAccessTextView.setTextColor(getResources().getColor(R.color.on_text_color));
                usageAccessImageView.setImageResource(R.drawable.permission_usage_access_enable);
                usageAccessPermissionCardView.setBackgroundResource(R.drawable.permission_enabled_bg);


            } else {
                onOffUsageAccessTextView.setText("OFF");
                onOffUsageAccessTextView.setTextColor(getResources().getColor(R.color.grey));
                usageAccessTextView.setTextColor(getResources().getColor(R.color.grey));
                usageAccessImageView.setImageResource(R.drawable.permission_usage_access_disable);
                usageAccessPermissionCardView.setBackgroundResource(R.drawable.permission_disabled_bg);

            }

        });

        // Hands the exit to Utility.exitSecureME, then closes this screen.
        btn_existSecureME.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.exitSecureME(DeviceSettingsPermissionsActivityNew.this);
                finish();
            }
        });


        // Requires all four grants plus no detected voice assistant before opening HomeActivity;
        // otherwise shows the allow_permission toast. onResume replaces this listener each time it
        // runs.
        btn_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Usage access counts as granted when Utility.getUsageStatsList returns a
                // non-empty list. An empty list is read as "not granted", even if the cause is
                // simply no recent usage.
                if (Settings.canDrawOverlays(DeviceSettingsPermissionsActivityNew.this) && Utility.isNotificationServiceEnabled(DeviceSettingsPermissionsActivityNew.this) && Utility.isAccessibilityEnabled(DeviceSettingsPermissionsActivityNew.this) && !Utility.getUsageStatsList(DeviceSettingsPermissionsActivityNew.this).isEmpty() && voiceAssistant == null) {
                    startActivity(new Intent(DeviceSettingsPermissionsActivityNew.this, HomeActivity.class));
                } else {
                    Toast.makeText(DeviceSettingsPermissionsActivityNew.this, getString(R.string.allow_permission), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Settings.canDrawOverlays exists from API 23 (M), so the overlay switch is only set on M
        // and above. The views are styled here as well because setChecked does not notify the
        // listener when the switch is already in the requested state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                cbx_displayoverapps.setChecked(false);
                onOffdisplayOverTextView.setText("OFF");
                onOffdisplayOverTextView.setTextColor(getResources().getColor(R.color.grey));
                displayOverTextView.setTextColor(getResources().getColor(R.color.grey));
                displayOverImageView.setImageResource(R.drawable.permission_display_over_otherapps_disable);
                displayOverPermissionCardView.setBackgroundResource(R.drawable.permission_disabled_bg);
            } else {
                cbx_displayoverapps.setChecked(true);
                onOffdisplayOverTextView.setText("ON");
                onOffdisplayOverTextView.setTextColor(getResources().getColor(R.color.on_text_color));
                displayOverTextView.setTextColor(getResources().getColor(R.color.on_text_color));
                displayOverImageView.setImageResource(R.drawable.permission_display_over_otherapps_enable);
                displayOverPermissionCardView.setBackgroundResource(R.drawable.permission_enabled_bg);


            }
        }

        // Sets the notification switch and card from Utility.isNotificationServiceEnabled, styling
        // the views directly for the same reason as the overlay block.
        if (!Utility.isNotificationServiceEnabled(DeviceSettingsPermissionsActivityNew.this)) {
            cbx_notificationAccess.setChecked(false);
            onOffNotificationsTextView.setText("OFF");
            onOffNotificationsTextView.setTextColor(getResources().getColor(R.color.grey));
            notificationsTextView.setTextColor(getResources().getColor(R.color.grey));
            notificationsImageView.setImageResource(R.drawable.permission_notification_disable);
            notificationsPermissionCardView.setBackgroundResource(R.drawable.permission_disabled_bg);
        } else {
            cbx_notificationAccess.setChecked(true);
            onOffNotificationsTextView.setText("ON");
            onOffNotificationsTextView.setTextColor(getResources().getColor(R.color.on_text_color));
            notificationsTextView.setTextColor(getResources().getColor(R.color.on_text_color));
            notificationsImageView.setImageResource(R.drawable.permission_notification_enable);
            notificationsPermissionCardView.setBackgroundResource(R.drawable.permission_enabled_bg);


        }

        // Sets the accessibility switch and card from Utility.isAccessibilityEnabled.
        if (!Utility.isAccessibilityEnabled(DeviceSettingsPermissionsActivityNew.this)) {
            cbx_accessiblityService.setChecked(false);
            onOffAccessibilityTextView.setText("OFF");
            onOffAccessibilityTextView.setTextColor(getResources().getColor(R.color.grey));
            accessibilityTextView.setTextColor(getResources().getColor(R.color.grey));
            accessibilityImageView.setImageResource(R.drawable.permission_accessbility_disable);
            accessibilityPermissionCardView.setBackgroundResource(R.drawable.permission_disabled_bg);


        } else {
            cbx_accessiblityService.setChecked(true);
            onOffAccessibilityTextView.setText("ON");
            onOffAccessibilityTextView.setTextColor(getResources().getColor(R.color.on_text_color));
            accessibilityTextView.setTextColor(getResources().getColor(R.color.on_text_color));
            accessibilityImageView.setImageResource(R.drawable.permission_accessbility_enable);
            accessibilityPermissionCardView.setBackgroundResource(R.drawable.permission_enabled_bg);
        }
        // Sets the usage-access switch and card, using the non-empty usage list as the test for
        // the grant.
        if (Utility.getUsageStatsList(DeviceSettingsPermissionsActivityNew.this).isEmpty()) {
            cbx_usageAccess.setChecked(false);
            onOffUsageAccessTextView.setText("OFF");
            onOffUsageAccessTextView.setTextColor(getResources().getColor(R.color.grey));
            usageAccessTextView.setTextColor(getResources().getColor(R.color.grey));
            usageAccessImageView.setImageResource(R.drawable.permission_usage_access_disable);
            usageAccessPermissionCardView.setBackgroundResource(R.drawable.permission_disabled_bg);

        } else {
            cbx_usageAccess.setChecked(true);
            onOffUsageAccessTextView.setText("ON");
            onOffUsageAccessTextView.setTextColor(getResources().getColor(R.color.on_text_color));
            usageAccessTextView.setTextColor(getResources().getColor(R.color.on_text_color));
            usageAccessImageView.setImageResource(R.drawable.permission_usage_access_enable);
            usageAccessPermissionCardView.setBackgroundResource(R.drawable.permission_enabled_bg);
        }

        // By the time onClick runs, CompoundButton has already toggled the switch. For example,
        // tapping the overlay switch while it is OFF and ungranted flips it to ON and shows ON
        // styling, then opens the hint screen; onResume sets it back to OFF if the grant is still
        // missing. Tapping it while granted toggles it to OFF, and this branch forces it back ON,
        // so the switch cannot be turned off here.
        cbx_displayoverapps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Settings.canDrawOverlays(DeviceSettingsPermissionsActivityNew.this)) {
                    Intent intent = new Intent(DeviceSettingsPermissionsActivityNew.this, HintScreenActivity.class);
                    // The "TRANSPARENTHINTFROM" extra tells the hint screen which permission it is
                    // guiding the user toward.
                    intent.putExtra("TRANSPARENTHINTFROM", "DisplayOverApps");
                    startActivity(intent);

                } else {
                    cbx_displayoverapps.setChecked(true);
                    onOffdisplayOverTextView.setText("ON");
                    onOffdisplayOverTextView.setTextColor(getResources().getColor(R.color.on_text_color));
                    displayOverTextView.setTextColor(getResources().getColor(R.color.on_text_color));
                    displayOverImageView.setImageResource(R.drawable.permission_display_over_otherapps_enable);
                    displayOverPermissionCardView.setBackgroundResource(R.drawable.permission_enabled_bg);
                }

            }
        });

        // Same click pattern as the overlay switch. The ungranted path opens
        // AccessibilityTutorialActivity, tagged "NotificationAccess".
        cbx_notificationAccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Utility.isNotificationServiceEnabled(DeviceSettingsPermissionsActivityNew.this)) {
                    Intent intent = new Intent(DeviceSettingsPermissionsActivityNew.this, AccessibilityTutorialActivity.class);
                    intent.putExtra("TRANSPARENTHINTFROM", "NotificationAccess");
                    startActivity(intent);

                } else {
                    cbx_notificationAccess.setChecked(true);
                    onOffNotificationsTextView.setText("ON");
                    onOffNotificationsTextView.setTextColor(getResources().getColor(R.color.on_text_color));
                    notificationsTextView.setTextColor(getResources().getColor(R.color.on_text_color));
                    notificationsImageView.setImageResource(R.drawable.permission_notification_enable);
                    notificationsPermissionCardView.setBackgroundResource(R.drawable.permission_enabled_bg);
                }
            }
        });

        // An ungranted tap opens the consent dialog rather than a hint screen. The dialog's No
        // button unchecks the switch that the tap just toggled on.
        cbx_accessiblityService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Utility.isAccessibilityEnabled(DeviceSettingsPermissionsActivityNew.this)) {
                    accessibilityPermissionDialogue();
                } else {
                    cbx_accessiblityService.setChecked(true);
                    onOffAccessibilityTextView.setText("ON");
                    onOffAccessibilityTextView.setTextColor(getResources().getColor(R.color.on_text_color));
                    accessibilityTextView.setTextColor(getResources().getColor(R.color.on_text_color));
                    accessibilityImageView.setImageResource(R.drawable.permission_accessbility_enable);
                    accessibilityPermissionCardView.setBackgroundResource(R.drawable.permission_enabled_bg);

                }

            }
        });

        // Same click pattern as the overlay switch, using the usage-list check and the
        // "UsageAccess" hint.
        cbx_usageAccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utility.getUsageStatsList(DeviceSettingsPermissionsActivityNew.this).isEmpty()) {
                    Intent intent = new Intent(DeviceSettingsPermissionsActivityNew.this, HintScreenActivity.class);
                    intent.putExtra("TRANSPARENTHINTFROM", "UsageAccess");
                    startActivity(intent);

                } else {
                    cbx_usageAccess.setChecked(true);
                    onOffUsageAccessTextView.setText("ON");
                    onOffUsageAccessTextView.setTextColor(getResources().getColor(R.color.on_text_color));
                    usageAccessTextView.setTextColor(getResources().getColor(R.color.on_text_color));
                    usageAccessImageView.setImageResource(R.drawable.permission_usage_access_enable);
                    usageAccessPermissionCardView.setBackgroundResource(R.drawable.permission_enabled_bg);
                }

            }
        });


    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PERMISSION_REQUEST_DEF_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Log.e("result", "code ok");

            } else {
                Log.e("result", "code not ok");

            }
        } else if (requestCode == RESTRICT_NOTIFICATION) {
            if (!Utility.isNotificationServiceEnabled(DeviceSettingsPermissionsActivityNew.this)) {
                cbx_notificationAccess.setChecked(false);
            } else {
                cbx_notificationAccess.setChecked(true);
                notificationsPermissionCardView.setBackgroundResource(R.drawable.permission_enabled_bg);
            }
        } else if (requestCode == ENABLE_ACCESSIBILITY) {
            if (!Utility.isAccessibilityEnabled(DeviceSettingsPermissionsActivityNew.this)) {
                cbx_accessiblityService.setChecked(false);
            } else {
                cbx_accessiblityService.setChecked(true);
                accessibilityPermissionCardView.setBackgroundResource(R.drawable.permission_enabled_bg);
            }
        } else if (requestCode == ENABLE_USAGEACCESS) {
            if (Utility.getUsageStatsList(this).isEmpty()) {
                cbx_usageAccess.setChecked(false);
            } else {
                cbx_usageAccess.setChecked(true);
                usageAccessPermissionCardView.setBackgroundResource(R.drawable.permission_enabled_bg);
            }

        } else if (requestCode == ENABLE_DRAWOVERAPPS) {
            // The overlay result is only re-checked on M and above, where Settings.canDrawOverlays
            // exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    cbx_displayoverapps.setChecked(false);
                } else {
                    cbx_displayoverapps.setChecked(true);
                    displayOverPermissionCardView.setBackgroundResource(R.drawable.permission_enabled_bg);

                }
            }
        }


    }

    /**
     * Scans every account from AccountManager and keeps the name of the last one that matches the
     * platform email pattern. If none match it stays the empty string. The value is only written
     * to the log.
     */
    private void getEmailId() {
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        Account[] accounts = AccountManager.get(this).getAccounts();
        String email = "";
        for (Account account : accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                email = account.name;
            }
        }
        Log.e("email", "getEmailId: " + email);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getEmailId();
        Log.e("DeviceSettingsPermissionsActivityNew", "onResume");
        // The continue button turns blue only when all four grants hold and grey otherwise. This
        // check does not consider the voice assistant.
        if (Settings.canDrawOverlays(DeviceSettingsPermissionsActivityNew.this) && Utility.isNotificationServiceEnabled(DeviceSettingsPermissionsActivityNew.this) && Utility.isAccessibilityEnabled(DeviceSettingsPermissionsActivityNew.this) && !Utility.getUsageStatsList(DeviceSettingsPermissionsActivityNew.this).isEmpty()) {
            btn_continue.setBackground(getResources().getDrawable(R.drawable.btn_ripple_effect_permission_blue));
        } else {
            btn_continue.setBackground(getResources().getDrawable(R.drawable.grey_btn_ripple_effect));
        }
        // Only the switches are set here; the checked-change listeners restyle each card when a
        // state changes.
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
        // Refreshed on every resume in case the assistant setting changed while the user was away.
        voiceAssistant = Utility.googleVoiceAssistant(this);
        // Replaces the handler set in initUI. It requires the overlay, notification-listener and
        // usage grants; the accessibility grant is not part of this test.
        btn_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Settings.canDrawOverlays(DeviceSettingsPermissionsActivityNew.this) && Utility.isNotificationServiceEnabled(DeviceSettingsPermissionsActivityNew.this) && !Utility.getUsageStatsList(DeviceSettingsPermissionsActivityNew.this).isEmpty()) {
                    // An empty or missing "lockType" means no lock has been set up yet, so PIN
                    // setup opens with the "splashscreen" extra.
                    String lockType = sharedPreferences.getString("lockType", "");
                    if (lockType == null || lockType.isEmpty()) {
                        Intent intent = new Intent(DeviceSettingsPermissionsActivityNew.this, SetPinActivity.class);
                        intent.putExtra("splashscreen", "splashscreen");
                        startActivity(intent);

                    } else {
                        // "userActivated" defaults to 0 and "launcherUser" defaults to null when
                        // absent.
                        int userActivated = sharedPreferences.getInt("userActivated", 0);

                        String launcherUser = sharedPreferences.getString("launcherUser", null);

                        CategoryDbAccess access = new CategoryDbAccess();
                        // Goes to the launcher-user screen only when "userActivated" is 1 and
                        // CategoryDbAccess's item list is non-empty and contains "launcherUser".
                        // getAllItemsData is called twice, so two separate lookups run. For
                        // example, with userActivated 0, or an empty list, the flow falls through
                        // to HomeActivity.
                        if (userActivated == 1 && !access.getAllItemsData(DeviceSettingsPermissionsActivityNew.this).isEmpty() && access.getAllItemsData(DeviceSettingsPermissionsActivityNew.this).contains(launcherUser)) {
                            Intent intent = new Intent(DeviceSettingsPermissionsActivityNew.this, UserLanucherAppsActivity.class);
                            startActivity(intent);

                        } else {
                            Intent intent = new Intent(DeviceSettingsPermissionsActivityNew.this, HomeActivity.class);
                            startActivity(intent);
                        }
                    }
                } else {
                    Toast.makeText(DeviceSettingsPermissionsActivityNew.this, getString(R.string.allow_permission), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    // Back navigation is disabled on this screen.
    @Override
    public void onBackPressed() {
    }

    /**
     * Builds a full-screen dialog with a transparent background that cannot be dismissed by back
     * or outside touch, so only its Yes and No buttons close it. Yes does nothing but show an
     * error until the consent checkbox is ticked.
     */
    public void accessibilityPermissionDialogue() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // getWindow can return null, so the window is styled only when one exists.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        }
        dialog.setContentView(R.layout.accessibility_permission_dialog_new);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        Button yesButton = dialog.findViewById(R.id.yesButton);
        Button noButton = dialog.findViewById(R.id.noButton);
        TextView txt_error = dialog.findViewById(R.id.txt_accessibility_error);
        CheckBox accessibilityCheckBox = dialog.findViewById(R.id.accessibility_checkbox);
        // Ticking the box hides any error shown by an earlier Yes; unticking it does not bring the
        // error back.
        accessibilityCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    txt_error.setVisibility(View.GONE);
                }
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cbx_accessiblityService.setChecked(false);
                dialog.dismiss();
            }
        });
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (accessibilityCheckBox.isChecked()) {
                    // On Q and above, the next screen depends on hasAllowRestrictedPermissions.
                    // That method returns false below TIRAMISU, so on API 29–32 this always opens
                    // AccessibilityTutorialActivity. On TIRAMISU and above, a manifest that
                    // declares the permission leads to HintScreenActivity instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        if (hasAllowRestrictedPermissions(DeviceSettingsPermissionsActivityNew.this)) {
                            Log.e("~~~~~~~~!!!@@@", "permission" + hasAllowRestrictedPermissions(DeviceSettingsPermissionsActivityNew.this));
                            Intent intent = new Intent(DeviceSettingsPermissionsActivityNew.this, HintScreenActivity.class);
                            intent.putExtra("TRANSPARENTHINTFROM", "AccessibilityService");
                            startActivity(intent);
                            dialog.dismiss();
                            txt_error.setVisibility(View.GONE);


                        } else {
                            Log.e("~~~~~~~~!!!@@@", "permission" + hasAllowRestrictedPermissions(DeviceSettingsPermissionsActivityNew.this));

                            Intent intent = new Intent(DeviceSettingsPermissionsActivityNew.this, AccessibilityTutorialActivity.class);
                            intent.putExtra("TRANSPARENTHINTFROM", "AccessibilityService");
                            startActivity(intent);

                            // The dialog is dismissed after starting the next screen in every
                            // consented branch. txt_error is hidden so a reopened dialog built
                            // from the same instance would not show a stale error.
                            dialog.dismiss();
                            txt_error.setVisibility(View.GONE);
                        }


                    } else {
                        // Below Q, the hint screen always opens; the logged check is false on
                        // these versions.
                        Log.e("~~~~~~~~!!!@@@", "permission" + hasAllowRestrictedPermissions(DeviceSettingsPermissionsActivityNew.this));

                        Intent intent = new Intent(DeviceSettingsPermissionsActivityNew.this, HintScreenActivity.class);
                        intent.putExtra("TRANSPARENTHINTFROM", "AccessibilityService");
                        startActivity(intent);
                        dialog.dismiss();
                        txt_error.setVisibility(View.GONE);


                    }


                } else {
                    txt_error.setVisibility(View.VISIBLE);
                }
            }
        });


        dialog.show();

    }

    /**
     * Looks up this app's uid and package, then asks AppOpsManager for the
     * "android:access_restricted_settings" op without throwing. Only MODE_ALLOWED counts as true.
     * Any other mode, or a missing package, leaves the result false.
     */
    public static boolean hasAccessRestrictedPerm(Context context) {
        boolean allowed = false;
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);

            int mode = appOpsManager.checkOpNoThrow("android:access_restricted_settings", applicationInfo.uid, applicationInfo.packageName);
            if (mode == AppOpsManager.MODE_ALLOWED) {
                allowed = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return allowed;
    }

    /**
     * On TIRAMISU and above, this checks whether the app's own manifest requests
     * ALLOW_RESTRICTED_PERMISSIONS. It reads requestedPermissions, which lists what is declared,
     * not what is granted. It returns true at the first exact match. Below TIRAMISU, with a null
     * permission array, or when the package lookup fails, it returns false.
     */
    public static boolean hasAllowRestrictedPermissions(Context context) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();

            try {
                PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
                String[] permissions = info.requestedPermissions;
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

}
