/*
 * Base screen for choosing a lock type while setting a pattern. It inflates
 * activity_set_pattern_new and stores the shared views in fields that subclasses use. It reads
 * intent extras to decide whether the password options, the back arrow and the exit button are
 * shown, and shows the fingerprint row only on devices that report fingerprint hardware. Choosing
 * PIN or fingerprint removes the stored "Themes" set and starts the matching setup screen,
 * forwarding PACKAGENAME. Subclasses call postClearPatternRunnable to wipe a drawn pattern after
 * two seconds.
 */
package com.evmero.secureme.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.evmero.secureme.R;
import com.evmero.secureme.utility.FirebaseAnalyticsInstance;
import com.evmero.secureme.utility.Utility;
import com.evmero.secureme.view.PatternView;

/**
 * Activity is base class which is used to share PatternView components across subclasses.
 */

public class BasePatternActivity extends AppCompatActivity implements View.OnClickListener {
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    /**
     * Posted through mPatternView, so it runs on the view's thread. Keeping one instance lets
     * removeCallbacks cancel a pending clear.
     */
    private final Runnable clearPatternRunnable = new Runnable() {
        public void run() {
            mPatternView.clearPattern();
        }
    };
    /**
     * Intent extras of this screen. May be null, in which case the extra-driven branches in
     * onCreate are skipped.
     */
    public Bundle bundle;
    protected Button btn_existSecureME;
    protected Button btnConfirm;
    protected ImageView backArrow;
    /**
     * From the "isFromBackup" extra. The value "Fingerprint_Pattern" hides the password options
     * and shows the back arrow.
     */
    public String backupPattern;
    boolean isFromChangeMail = false;
    protected TextView mMessageText;
    protected PatternView mPatternView;
    protected TextView messageTextHead;
    public LinearLayout passwordOptionsLinearLayout;
    private LinearLayout setupFingerprintLinearLayout, setupPatternLinearLayout;
    /**
     * From the "PACKAGENAME" extra. It is forwarded unchanged to the PIN and fingerprint setup
     * screens and may be null.
     */
    protected String packageName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (MyApp.getInstance().isNightModeEnabled()) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
        setContentView(R.layout.activity_set_pattern_new);
        // Preferences must be opened before initUI, which reads "isPINAvailable", and the layout
        // must be set before it so the lookups find views.
        sharedPreferences = getSharedPreferences("Preference", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        initUI();
        bundle = getIntent().getExtras();
        if (bundle != null) {
            isFromChangeMail = bundle.getBoolean("isFromChnageEmail");
            packageName = bundle.getString("PACKAGENAME");
        }

        // With no extras, the options layout and back arrow keep their layout defaults.
        if (bundle != null) {
            backupPattern = bundle.getString("isFromBackup");
            String fingerprint = backupPattern;
            if (backupPattern != null && fingerprint.equals("Fingerprint_Pattern")) {
                passwordOptionsLinearLayout.setVisibility(View.GONE);
                backArrow.setVisibility(View.VISIBLE);
            } else {
                passwordOptionsLinearLayout.setVisibility(View.VISIBLE);
                backArrow.setVisibility(View.GONE);

            }
        }

        // The fingerprint row stays visible only on API 23 or later, when the fingerprint service
        // exists and reports hardware.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setupFingerprintLinearLayout.setVisibility(View.VISIBLE);
            FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
            if (fingerprintManager == null) {
                setupFingerprintLinearLayout.setVisibility(View.GONE);
            } else {
                if (!fingerprintManager.isHardwareDetected()) {
                    setupFingerprintLinearLayout.setVisibility(View.GONE);
                }
            }

        } else {
            setupFingerprintLinearLayout.setVisibility(View.GONE);
        }
    }

    private void initUI() {
        LinearLayout setup_pin_LinearLayout = (LinearLayout) findViewById(R.id.setup_pin_LinearLayout);
        setupFingerprintLinearLayout = (LinearLayout) findViewById(R.id.setup_fingerprint_LinearLayout);
        setupPatternLinearLayout = (LinearLayout) findViewById(R.id.setup_pattern_LinearLayout);
        passwordOptionsLinearLayout = (LinearLayout) findViewById(R.id.password_options_LinearLayout);
        mMessageText = (TextView) findViewById(R.id.patterndescTv);
        mPatternView = (PatternView) findViewById(R.id.pl_pattern);
        messageTextHead = (TextView) findViewById(R.id.setYourPatternTv);
        btnConfirm = (Button) findViewById(R.id.pl_right_button);
        backArrow = (ImageView) findViewById(R.id.backArrow);
        btn_existSecureME = (Button) findViewById(R.id.btn_existSecureME);
        setup_pin_LinearLayout.setOnClickListener(this);
        setupFingerprintLinearLayout.setOnClickListener(this);
        btn_existSecureME.setOnClickListener(this);

        // This hides the exit button for "Change Pattern" callers, and the PIN check below does
        // not show it again for them.
        Intent intent = getIntent();
        if (intent != null) {
            try {
                String from = intent.getStringExtra("from");
                if (from != null && from.equalsIgnoreCase("Change Pattern")) {
                    btn_existSecureME.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // "yes" hides the exit button. Otherwise it is shown, unless the caller passed "Change
        // Pattern". So the button is visible only when no PIN is flagged and the caller is not a
        // pattern change.
        String pin = sharedPreferences.getString("isPINAvailable", "");
        if (pin != null && pin.equalsIgnoreCase("yes")) {
            btn_existSecureME.setVisibility(View.GONE);
        } else if (intent == null || !"Change Pattern".equalsIgnoreCase(intent.getStringExtra("from"))) {
            btn_existSecureME.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setup_pin_LinearLayout:
                FirebaseAnalyticsInstance.sendEvent(this, getString(R.string.patternScreen), getString(R.string.pinLockScreenChoosed));
                Intent setNewPinIntent = new Intent(BasePatternActivity.this, SetPinActivity.class);
                setNewPinIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                setNewPinIntent.putExtra("isFromChnageEmail", false);
                setNewPinIntent.putExtra("PACKAGENAME", packageName);
                setNewPinIntent.putExtra("from", "change PIN");
                // Putting a null set removes the key, so the themed unlock screen later falls back
                // to its first theme.
                editor.putStringSet("Themes",null);
                editor.apply();
                startActivity(setNewPinIntent);
                break;

            case R.id.setup_fingerprint_LinearLayout:
                FirebaseAnalyticsInstance.sendEvent(this, getString(R.string.patternScreen), getString(R.string.fingerprintLockScreenEnabled));
                // Fingerprint setup opens only with API 23 or later, detected hardware and at
                // least one enrolled fingerprint. Each failing condition shows its own toast
                // instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    FingerprintManager fingerprintManager;
                    fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
                    if (fingerprintManager != null && fingerprintManager.isHardwareDetected()) {
                        if (fingerprintManager.hasEnrolledFingerprints()) {
                            Intent setNewFingerPrintIntent = new Intent(BasePatternActivity.this, FingerprintBackupPasswordActivity.class);
                            setNewFingerPrintIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            setNewFingerPrintIntent.putExtra("isFromChnageEmail", false);
                            setNewFingerPrintIntent.putExtra("from", "change fingerprint");
                            setNewFingerPrintIntent.putExtra("PACKAGENAME", packageName);
                            editor.putStringSet("Themes",null);
                            editor.apply();
                            startActivity(setNewFingerPrintIntent);
                        } else {
                            Toast.makeText(BasePatternActivity.this, "Register at least one fingerprint in Settings", Toast.LENGTH_LONG).show();
                        }

                    } else {
                        Toast.makeText(BasePatternActivity.this, "Your Device does not have Fingerprint Support", Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(BasePatternActivity.this, "Your Device does not have Fingerprint Support", Toast.LENGTH_LONG).show();
                }


                break;

            case R.id.btn_existSecureME:
                Utility.exitSecureME(this);
                finish();
                break;
        }

    }

    protected void removeClearPatternRunnable() {
        mPatternView.removeCallbacks(clearPatternRunnable);
    }

    /**
     * Cancels any pending clear before posting, so at most one is queued and each call restarts
     * the 2000 ms wait. For example, calls at 0 ms and 1500 ms clear the pattern once, at 3500 ms.
     */
    protected void postClearPatternRunnable() {
        removeClearPatternRunnable();
        mPatternView.postDelayed(clearPatternRunnable, 2000);
    }


}
