/*
 * Runs a settings screen with four controls: a switch that asks for or removes device-admin rights
 * for the MyAdmin receiver, and buttons that turn Bluetooth off, lower the screen brightness and
 * shorten the screen-off timeout. The brightness button reads the current system brightness and
 * registers a one-shot battery receiver. When that receiver fires, it sets brightness to 11
 * through brightnessOff and stores the estimated savings from BatteryAnalyze in the activity's
 * fields. The brightness and timeout writes need write-settings permission on Marshmallow and
 * later. Without it, the user is sent to the system permission page by openWriteSettings.
 */
package com.evmero.secureme.ui;

import android.Manifest;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;

import com.evmero.secureme.R;
import com.evmero.secureme.receiver.MyAdmin;
import com.evmero.secureme.utility.BatteryAnalyze;
import com.evmero.secureme.utility.Constants;

import java.text.DecimalFormat;

public class OptionsActivity extends AppCompatActivity {
    /**
     * Request code passed to startActivityForResult when the device-admin prompt is launched.
     */
    public static final int RESULT_ENABLE = 11;
    /**
     * Running sum of the rounded brightness savings percentages, added to each time the battery
     * receiver computes a non-NaN result.
     */
    private float total = 0;
    private int checkDisplayTimeout;
    /**
     * Screen-off timeout in milliseconds as read before it is shortened, capped at 1800000.
     */
    private float tempScreenTimeout = 0;
    private float reducedScreenTimeOut = 0;
    private String timeoutSavings = "";
    /**
     * Last rounded brightness savings percentage.
     */
    private float reducedScreenBrighness = 0;
    /**
     * System brightness on the 0–255 scale; keeps its previous value (0 at first) if the setting
     * cannot be read.
     */
    private float curBrightnessValue = 0;
    /**
     * Target brightness, set to 11 in brightnessLevel.
     */
    private int needBrightness;
    private BatteryAnalyze batteryAnalyze;
    private DevicePolicyManager mDevicePolicyManager;
    private ComponentName compName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The night mode is set before setContentView, so the layout is inflated with the matching
        // theme.
        if (MyApp.getInstance().isNightModeEnabled()) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
        setContentView(R.layout.activity_options);

        // The same component is used both to request and to remove admin rights.
        compName = new ComponentName(this, MyAdmin.class);
        Button mBlutooth = (Button) findViewById(R.id.blutooth);
        Button mBrightness = (Button) findViewById(R.id.brightness);
        Button mScreenTimeout = (Button) findViewById(R.id.screentimeout);
        ImageView backArrow = (ImageView) findViewById(R.id.backArrow);
        SwitchCompat switchUnintall = (SwitchCompat) findViewById(R.id.switchuninstall);

        switchUnintall.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // When checked, opens the system device-admin prompt with an explanation text,
                // then finishes this activity right after launching it.
                if (b) {
                    Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                    intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, compName);
                    intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, "KidSecure requires certain permissions to protect your child from uninstalling the app accidentally. It may also use the “Lock the Screen” to safeguard your child from inappropriate content.");
                    startActivityForResult(intent, RESULT_ENABLE);
                    finish();
                } else {
                    // When unchecked, removes the admin only if it is currently active; the toast
                    // appears only in that case.
                    mDevicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
                    boolean active = mDevicePolicyManager.isAdminActive(compName);
                    if (active) {
                        mDevicePolicyManager.removeActiveAdmin(compName);
                        Toast.makeText(getApplicationContext(), "Uninstall Protection disabled", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });


        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mBlutooth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                turnOffBlueTooth();
            }
        });
        mBrightness.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                brightnessLevel();
            }
        });
        mScreenTimeout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                screenTimeOut();

            }
        });

    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        this.finish();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up button goes through the same back handling.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

  /**
   * On every touch, hides the soft keyboard if a view has focus, then dispatches the event
   * normally.
   */
  public boolean dispatchTouchEvent(MotionEvent event) {
        if (getCurrentFocus() != null)
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        return super.dispatchTouchEvent(event);
    }

    /**
     * Switches off the bluetooth adapter without user confirmation
     */
    private void turnOffBlueTooth() {
        // getDefaultAdapter returns null on devices without Bluetooth, and then nothing happens;
        // an adapter that is already off is also left alone.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            if (bluetoothAdapter.isEnabled()) {

                // Below Android 12 (S), no runtime BLUETOOTH_CONNECT grant is needed. From S on,
                // the adapter is disabled only if the grant exists; otherwise a toast asks for it,
                // and no request is made here.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                    bluetoothAdapter.disable();
                    return;
                }
                Toast.makeText(getApplicationContext(), "Please Allow Blutooth Permission to perform this Action", Toast.LENGTH_LONG).show();
            }
        }
    }

 private void brightnessLevel() {
        batteryAnalyze = new BatteryAnalyze();
        try {
            // A SettingNotFoundException is only logged, and curBrightnessValue keeps its old
            // value.
            curBrightnessValue = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);

        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        IntentFilter batteryfilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        needBrightness = 11;
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
        // battery intent at once. That is what triggers onReceive right after each button press.
        BroadcastReceiver mReceiver = new BroadcastReceiver() {
            private String screenBrightNessString = "";

            @Override
            public void onReceive(Context context, Intent intent) {
                // Unregisters itself first, so it acts only once per registration.
                context.unregisterReceiver(this);
                // Lowers brightness only when the current value is at least 11. For example, 200
                // is set to 11, while 5 is left unchanged.
                if (curBrightnessValue >= needBrightness) {
                    brightnessOff(needBrightness);
                    float percent = batteryAnalyze.getScreenBrightNessSavings((int) curBrightnessValue, needBrightness);
                    if (!Float.isNaN(percent)) {
                        // "##.##" keeps at most two decimals. For example, 93.456 is formatted as
                        // "93.46" and parsed back to 93.46f, which is shown with a " %" suffix.
                        DecimalFormat df = new DecimalFormat("##.##");
                        String builder = Float.parseFloat(df.format(percent)) + " %";
                        screenBrightNessString = builder;
                        reducedScreenBrighness = Float.parseFloat(new DecimalFormat("##.##").format(percent));
                        // total grows with every press that yields a percentage.
                        total = total + Float.parseFloat(new DecimalFormat("##.##").format(percent));
                    }


                }
            }
        };

        registerReceiver(mReceiver, batteryfilter, RECEIVER_NOT_EXPORTED);

    }

 /**
  * Applies the given 0–255 brightness both to the system setting and to this window.
  */
 private void brightnessOff(int getBrighness) {
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // If the version is marshmallow or later
            // Without permission, the system value is not written and the user is sent to the
            // settings page. The window brightness below is still applied.
            if (Settings.System.canWrite(this)) { // If the app already has the permission to edit system settings
                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, (int) getBrighness); // Set the system brightness using the brightness variable value
            } else { // If the app doesn't have the permission to edit system settings
                openWriteSettings(); // Open the write settings activity to configure it
            }
        } else { // If the version is lower than marshmallow
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, getBrighness); // Set the system brightness using the brightness variable value
        }
        // Window brightness takes a 0–1 fraction; for example, 11 / 255 ≈ 0.043.
        layoutParams.screenBrightness = (float) getBrighness / (float) 255;
        getWindow().setAttributes(layoutParams);
    }

    // Opens the system page where this app is allowed to write the system settings.
    private void openWriteSettings() {
        // The package URI opens the write-settings entry for this app.
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
        // Shared static flag recording that the write-settings page was opened.
        Constants.IS_WRITE_SETTINGS_NAVIGATED = true;
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("isTransitionAnimationNeeded", false);
        intent.putExtra("isFromUsageAccessSettingsScreen", false);
        startActivity(intent);
    }

    private void screenTimeOut() {
        try {
            checkDisplayTimeout = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);

            // Acts only when the timeout is above 30 s. For example, 600000 is saved as 600000 and
            // the system is set to 30000. A value of 3600000 is first capped, so 1800000 is saved
            // before the same write.
            if (checkDisplayTimeout > 30000) {
                if (checkDisplayTimeout > 1800000) {
                    checkDisplayTimeout = 1800000;
                }
                tempScreenTimeout = (float) checkDisplayTimeout;
                int timeout = 30000;

                // Without write permission, the method returns before writing, so the timeout
                // stays as it was.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(this)) {
                    openWriteSettings();
                    return;
                }
                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, timeout);
            }

        } catch (Settings.SettingNotFoundException | SecurityException e) {
            e.printStackTrace();
        }

    }
}
