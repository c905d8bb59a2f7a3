/*
 * Robolectric tests that open OptionsActivity, click its buttons and check what each button
 * changed: the device-admin activation request, the service MyAdmin starts when admin rights are
 * removed, the Bluetooth adapter, and the brightness and screen-off timeout stored in
 * Settings.System. Each test gets the screen from open(), which builds the activity from an
 * explicit intent and then drains the main looper, so work the screen posts runs before any click.
 * The two brightness tests share lowerBrightness, which sets the write-settings app-op mode, a
 * starting brightness of 200 and a sticky battery broadcast before clicking. setUp clears a static
 * flag that would otherwise carry over between tests in the same JVM.
 */
package com.evmero.secureme.about;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.admin.DeviceAdminInfo;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;

import com.evmero.secureme.R;
import com.evmero.secureme.receiver.MyAdmin;
import com.evmero.secureme.service.AdminPermissionRevokeService;
import com.evmero.secureme.ui.OptionsActivity;
import com.evmero.secureme.utility.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The security and battery options as HomeActivity's menu opens them (no extras):
 * uninstall protection through the device admin receiver MyAdmin, Bluetooth off, brightness down
 * and a shorter screen timeout, each applied to the device's settings.
 */
@RunWith(RobolectricTestRunner.class)
public class OptionsActivityTest {

    /**
     * Fetched again in each setUp; shadows, system services and Settings.System are all reached
     * through it.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The write-settings test asserts this flag becomes true, so a true value left by an
        // earlier test would let it pass without the click setting it.
        Constants.IS_WRITE_SETTINGS_NAVIGATED = false;
    }

    @Test
    public void uninstallProtectionAsksTheSystemToActivateMyAdmin() throws Exception {
        OptionsActivity options = open();

        options.findViewById(R.id.switchuninstall).performClick();

        // Null when the click started nothing for a result, hence the explicit message on the next
        // assert.
        ShadowActivity.IntentForResult request = shadowOf(options).getNextStartedActivityForResult();
        assertNotNull("no activation screen was opened", request);
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.intent.getAction());
        ComponentName admin = request.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN);
        assertEquals(new ComponentName(app, MyAdmin.class), admin);
        assertNotNull(request.intent.getStringExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION));
        // After handing over to the system screen, the test expects the options screen to close
        // itself.
        assertTrue(options.isFinishing());
        // The system's activation screen accepts only a receiver it can read as a device admin.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(
                new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setComponent(admin),
                PackageManager.GET_META_DATA);
        // Resolving the enable action against MyAdmin's component finds exactly one receiver only
        // if the manifest declares it for that action with its meta-data.
        assertEquals(1, receivers.size());
        // The constructor parses the receiver's device-admin meta-data and throws if it is missing
        // or unreadable, which is why the test declares throws Exception.
        DeviceAdminInfo info = new DeviceAdminInfo(app, receivers.get(0));
        assertEquals(admin, info.getComponent());
        assertTrue(info.usesPolicy(DeviceAdminInfo.USES_POLICY_FORCE_LOCK));
    }

    @Test
    public void revokingTheAdminStartsTheRevokeService() {
        // Delivers the disabled action to the receiver directly, the same action the system sends
        // when the user removes the app's admin rights.
        new MyAdmin().onReceive(app, new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED));

        // Pops the oldest service start recorded on the application shadow, or null if none.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("nothing was started", started);
        assertEquals(AdminPermissionRevokeService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void bluetoothButtonTurnsBluetoothOff() {
        // Onboarding asks for BLUETOOTH_CONNECT; a user who allowed it holds it here.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        // Starting from enabled means the assertFalse below only passes if the click really
        // switched the adapter off.
        shadowOf(bluetooth).setEnabled(true);
        OptionsActivity options = open();

        options.findViewById(R.id.blutooth).performClick();

        assertFalse(bluetooth.isEnabled());
    }

    @Test
    public void brightnessGoesDownOnceChangingSettingsIsAllowed() throws Exception {
        // MODE_ALLOWED stands for the user having allowed this app to modify system settings.
        OptionsActivity options = lowerBrightness(AppOpsManager.MODE_ALLOWED);

        // The stored brightness drops from 200 to 11, and the window's own brightness is the same
        // level on a 0-1 scale: 11 / 255 ≈ 0.0431, compared with a small tolerance.
        assertEquals(11, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(11 / 255f, options.getWindow().getAttributes().screenBrightness, 0.0001f);
        // With permission already held, no settings screen is opened.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void brightnessFirstSendsTheUserToAllowChangingSettings() throws Exception {
        // With MODE_DEFAULT the test expects the screen to send the user to the grant screen
        // instead of writing the setting.
        lowerBrightness(AppOpsManager.MODE_DEFAULT);

        Intent allow = shadowOf(app).getNextStartedActivity();
        assertNotNull("the write-settings screen was not opened", allow);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, allow.getAction());
        // The package: URI makes the system screen open for this app.
        assertEquals(Uri.parse("package:" + app.getPackageName()), allow.getData());
        assertTrue(Constants.IS_WRITE_SETTINGS_NAVIGATED);
        // Nothing was written: brightness is still the 200 that lowerBrightness set.
        assertEquals(200, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
    }

    @Test
    public void screenTimeoutIsCutTo30SecondsButNeverRaised() throws Exception {
        OptionsActivity options = open();
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 15000);
        options.findViewById(R.id.screentimeout).performClick();
        // 15 seconds is already under the 30-second cap, so the click leaves it as it is.
        assertEquals(15000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));

        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 600000);
        options.findViewById(R.id.screentimeout).performClick();
        // Ten minutes (600000 ms) is cut to exactly 30000 ms.
        assertEquals(30000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
    }

    private OptionsActivity open() {
        // setup() takes the activity through create, start and resume and makes it visible.
        OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class, new Intent(app, OptionsActivity.class))
                .setup().get();
        // Runs runnables the screen posted while starting, so clicks see a settled screen.
        shadowOf(Looper.getMainLooper()).idle();
        return options;
    }

    /**
     * The brightness button at brightness 200, with the user's choice (an AppOpsManager mode) on the
     * system's "modify system settings" screen for this app and the battery state the system keeps as
     * a sticky broadcast, which the brightness step reads.
     */
    private OptionsActivity lowerBrightness(int mode) {
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // Sets the mode on the AppOpsManager shadow for this app's uid and package.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), mode);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 200);
        // Sent before open() so it is already sticky when the screen starts; it carries no extras.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
        OptionsActivity options = open();

        options.findViewById(R.id.brightness).performClick();
        // Runs work the click posted, so callers can assert on settings, the window and started
        // activities.
        shadowOf(Looper.getMainLooper()).idle();
        return options;
    }
}
