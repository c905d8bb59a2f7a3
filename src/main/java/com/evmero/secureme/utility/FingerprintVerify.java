package com.evmero.secureme.utility;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.evmero.secureme.R;
import com.evmero.secureme.listener.FingerPrintServiceListener;
import com.evmero.secureme.listener.FingerprintHandler;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * Starts a fingerprint check for a screen. The result goes to a FingerprintHandler, which acts on
 * it by its verification value (see FingerprintHandler.update).
 */
public class FingerprintVerify {

    private static final String KEY_STORE = "AndroidKeyStore";
    private static final String KEY_NAME = "secureme_fingerprint_key";

    private final String lockType;
    private final String backupPassword;

    /**
     * @param lockType       the stored lock type; only a fingerprint lock is checked
     * @param backupPassword "Fingerprint_PIN" or "Fingerprint_Pattern" to store as the fallback of
     *                       the fingerprint, or null to keep the stored one
     */
    public FingerprintVerify(String lockType, String backupPassword) {
        this.lockType = lockType;
        this.backupPassword = backupPassword;
    }

    /**
     * Listens for a finger on the sensor. Returns false, after telling the user why, when the
     * device cannot check one: no sensor, no permission or no enrolled fingerprint.
     *
     * @param packageName  passed to FingerprintHandler, which picks its screen by it
     * @param listener     told the result when verification is "fromService"
     * @param verification the caller's flow: "changepin", "isFromChnageEmail", "fromService" or null
     */
    public boolean fingerPrintVerify(Activity activity, String packageName, FingerPrintServiceListener listener, boolean isLocked, String verification) {
        if (lockType == null || !lockType.equalsIgnoreCase(activity.getString(R.string.fingerprint))) {
            return false;
        }
        FingerprintManager fingerprintManager = (FingerprintManager) activity.getSystemService(Context.FINGERPRINT_SERVICE);
        if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()
                || ActivityCompat.checkSelfPermission(activity, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(activity, activity.getString(R.string.devicenotsupportfingerprint), Toast.LENGTH_LONG).show();
            return false;
        }
        if (!fingerprintManager.hasEnrolledFingerprints()) {
            Toast.makeText(activity, activity.getString(R.string.registerFingerprint), Toast.LENGTH_LONG).show();
            return false;
        }

        FingerprintHandler fingerprintHandler = new FingerprintHandler(activity, packageName, verification, listener, isLocked);
        fingerprintHandler.backupPassword(backupPassword);
        fingerprintHandler.startAuth(fingerprintManager, createCryptoObject());
        // The sensor stops listening when the screen that asked is destroyed.
        if (activity instanceof LifecycleOwner) {
            ((LifecycleOwner) activity).getLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    fingerprintHandler.stopAuth();
                }
            });
        }
        return true;
    }

    /**
     * A cipher on a new key that only a fingerprint unlocks. Where the Android key store is missing
     * (as on a JVM test runtime) the check runs without one, which FingerprintManager allows.
     */
    private FingerprintManager.CryptoObject createCryptoObject() {
        try {
            KeyStore keyStore = KeyStore.getInstance(KEY_STORE);
            keyStore.load(null);
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEY_STORE);
            keyGenerator.init(new KeyGenParameterSpec.Builder(KEY_NAME,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());
            keyGenerator.generateKey();

            Cipher cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            cipher.init(Cipher.ENCRYPT_MODE, (SecretKey) keyStore.getKey(KEY_NAME, null));
            return new FingerprintManager.CryptoObject(cipher);
        } catch (Exception e) {
            return null;
        }
    }
}
