/*
 * Checks that RuntimePermissionsActivityNew moves on to DeviceSettingsPermissionsActivityNew once
 * the system answers its permission request, even when part of that request is denied. The test
 * plays the system's part: it reads the last request Robolectric recorded, grants the runtime
 * permissions through DeviceState, and builds each result from what the app actually holds.
 */
package com.evmero.secureme.onboarding;

import android.app.Application;
import android.content.ComponentName;

import androidx.core.content.ContextCompat;

import com.evmero.secureme.R;
import com.evmero.secureme.ui.DeviceSettingsPermissionsActivityNew;
import com.evmero.secureme.ui.RuntimePermissionsActivityNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RuntimePermissionsTest {

    /**
     * The user turns every switch on and accepts, then allows each system prompt. Storage is
     * never granted to this target SDK, and the screen must still move on.
     */
    @Test
    public void userWhoAllowsEverythingMovesOnToDeviceSettings() {
        Application app = RuntimeEnvironment.getApplication();
        RuntimePermissionsActivityNew activity = Robolectric.buildActivity(RuntimePermissionsActivityNew.class).setup().get();
        activity.findViewById(R.id.storageSwitch).performClick();
        activity.findViewById(R.id.telephoneSwitch).performClick();
        activity.findViewById(R.id.locationSwitch).performClick();
        activity.findViewById(R.id.next_button).performClick();
        // Idling lets the work posted by the clicks, including the permission request, run before
        // the request is read.
        ShadowLooper.idleMainLooper();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull("no permissions were requested", request);
        DeviceState.grantRuntimePermissions(app);
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            // Each result is the real grant state of that permission. Any requested permission
            // that grantRuntimePermissions leaves out comes back as PERMISSION_DENIED, which is
            // the case the screen must get past.
            results[i] = ContextCompat.checkSelfPermission(app, request.requestedPermissions[i]);
        }
        // Robolectric records the request but does not answer it, so the test delivers the result
        // itself.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);

        assertEquals(new ComponentName(app, DeviceSettingsPermissionsActivityNew.class),
                shadowOf(app).getNextStartedActivity().getComponent());
    }
}
