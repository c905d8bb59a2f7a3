/*
 * Static pass-through helpers for platform calls from newer Android API levels: each one builds an
 * object (ExifInterface, KeyGenParameterSpec.Builder, fingerprint CryptoObject,
 * NotificationChannel) or calls registerReceiver with flags or startForegroundService on the given
 * component, and returns the platform result unchanged. The class keeps no state.
 */
package com.evmero.secureme.ui;

import android.app.NotificationChannel;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.fingerprint.FingerprintManager;
import android.media.ExifInterface;
import android.security.keystore.KeyGenParameterSpec;

import com.evmero.secureme.service.LockService;

import java.io.IOException;
import java.io.InputStream;

import javax.crypto.Cipher;

// Thin wrappers around newer platform APIs
public final class ApiCompatHelper {

    /**
     * Both no-op methods have empty bodies and return at once.
     */
    public static void noOp() {
        //Do Nothing
    }
    public static void noOp1() {
        //Do Nothing
    }

    /**
     * Passes on the IOException the platform constructor throws when the stream cannot be read.
     */
    public static ExifInterface createExifInterface(InputStream inputStream) throws IOException{
        return new ExifInterface(inputStream);
    }

    public static KeyGenParameterSpec.Builder createKeyGenParameterSpecBuilder(String keyStoreAlias, int purposes) {
        return new KeyGenParameterSpec.Builder(keyStoreAlias, purposes);
    }

    public static FingerprintManager.CryptoObject createCryptoObject(Cipher cipher) {
            return new FingerprintManager.CryptoObject(cipher);
    }

    /**
     * Returns the sticky Intent that matches the filter, or null if there is none, as
     * registerReceiver does.
     */
    public static Intent registerOptionsReceiver(OptionsActivity optionsActivity, BroadcastReceiver receiver, IntentFilter filter, int flags) {
        return optionsActivity.registerReceiver(receiver, filter, flags);
    }

    public static Intent registerLockReceiver(LockService lockService, BroadcastReceiver receiver, IntentFilter filter, int flags) {
        return lockService.registerReceiver(receiver, filter, flags);
    }

    /**
     * Returns the ComponentName of the service that was asked to start.
     */
    public static ComponentName startUserLauncherForegroundService(UserLanucherAppsActivity userLauncherAppsActivity, Intent intent) {
        return userLauncherAppsActivity.startForegroundService(intent);
    }

    public static ComponentName startLockForegroundService(LockService lockService, Intent intent) {
        return lockService.startForegroundService(intent);
    }

    public static NotificationChannel createNotificationChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
