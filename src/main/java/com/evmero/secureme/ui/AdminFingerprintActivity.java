/*
 * Runs the admin unlock screen: onCreate applies night mode, inflates the layout through the
 * overridable setLockContentView, wires the views in initUI, and then starts the fingerprint check
 * with this activity as listener. A sensor result arrives in success; the backup PIN is typed
 * digit by digit through onClick into userEntered and checked in validation, and the backup
 * pattern is checked in onPatternDetected. All three paths end in unlock. The order matters: views
 * and backupPassword must be loaded before showBackup can run.
 */
package com.evmero.secureme.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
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
import com.evmero.secureme.listener.FingerPrintServiceListener;
import com.evmero.secureme.service.LockService;
import com.evmero.secureme.utility.FingerprintVerify;
import com.evmero.secureme.utility.PatternUtils;
import com.evmero.secureme.utility.Utility;
import com.evmero.secureme.view.PatternView;

import java.util.List;

/**
 * Unlocks the launcher for the admin with a fingerprint, or with the fingerprint's backup PIN or
 * pattern ("BACKUP_PASSWORD"). Unlocking resets "userActivated", opens HomeActivity and stops
 * LockService.
 */
public class AdminFingerprintActivity extends AppCompatActivity implements FingerPrintServiceListener,
        PatternView.OnPatternListener, View.OnClickListener {

    /**
     * Bounds userEntered and sizes pinBoxArray; the fourth digit triggers the check by itself.
     */
    private static final int PIN_LENGTH = 4;

    /**
     * Protected so that a subclass's setLockContentView can read it; onCreate assigns it before
     * calling that method.
     */
    protected SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private LinearLayout fingerprintLayout;
    private View pinView;
    private View patternView;
    private TextView messageTextView;
    /**
     * Null until setPinView runs; the keypad listeners are attached only there, so no key press
     * can reach onClick before the boxes exist.
     */
    private TextView[] pinBoxArray;
    private PatternView mPatternView;
    /**
     * "Fingerprint_PIN", "Fingerprint_Pattern", or any other value, which means no backup is
     * offered.
     */
    private String backupPassword;
    /**
     * Digits typed so far, from 0 to 4 characters; the last filled box is at index length - 1.
     */
    private String userEntered = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = getSharedPreferences("Preference", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // The night mode is set before the layout is inflated so that the lock screen matches the
        // app's setting.
        if (MyApp.getInstance().isNightModeEnabled()) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
        setLockContentView();
        initUI();

        String lockType = sharedPreferences.getString("lockType", "");
        FingerprintVerify fingerprintVerify = new FingerprintVerify(lockType, null);
        // Passing this as the listener makes the sensor's outcome come back later through success.
        if (!fingerprintVerify.fingerPrintVerify(this, null, this, true, "fromService")) {
            // The sensor cannot be used, so only the backup can unlock.
            showBackup();
        }
    }

    /**
     * Sets the screen's layout; AdminFingerprintThemeActivity uses the chosen theme's.
     */
    protected void setLockContentView() {
        setContentView(R.layout.activity_admin_fingerprint_new);
    }

    private void initUI() {
        fingerprintLayout = (LinearLayout) findViewById(R.id.fingerprintLayout);
        pinView = findViewById(R.id.include_pin);
        patternView = findViewById(R.id.include_pattern);
        messageTextView = (TextView) findViewById(R.id.txt_complete);
        ImageView backArrow = (ImageView) findViewById(R.id.backArrow);
        LinearLayout passwordOptionsLayout = (LinearLayout) findViewById(R.id.password_options_LinearLayout);
        ImageView passwordOptionsBtn = (ImageView) findViewById(R.id.passwordOptionsBtn);
        TextView tvPinPattern = (TextView) findViewById(R.id.tv_pin_pattern);
        // Both backup views start hidden; only showBackup reveals one of them.
        pinView.setVisibility(View.GONE);
        patternView.setVisibility(View.GONE);
        backArrow.setOnClickListener(this);
        passwordOptionsBtn.setOnClickListener(this);

        backupPassword = sharedPreferences.getString("BACKUP_PASSWORD", "");
        if (backupPassword.equals("Fingerprint_PIN")) {
            tvPinPattern.setText(getString(R.string.use_pin));
        } else if (backupPassword.equals("Fingerprint_Pattern")) {
            tvPinPattern.setText(getString(R.string.use_pattern));
            passwordOptionsBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_pattern_icon));
        } else {
            // With no known backup the options row is hidden, so the fingerprint is the only way
            // in, and showBackup leaves the fingerprint prompt in place.
            passwordOptionsLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backArrow:
                finish();
                break;
            case R.id.passwordOptionsBtn:
                showBackup();
                break;
            // Clear drops the last digit: "123" becomes "12", and box 2 is emptied and outlined
            // again. Nothing happens when no digits have been typed.
            case R.id.buttonClearAdminFinger:
                if (userEntered.length() > 0) {
                    userEntered = userEntered.substring(0, userEntered.length() - 1);
                    pinBoxArray[userEntered.length()].setText("");
                    pinBoxArray[userEntered.length()].setBackgroundResource(R.drawable.passcode_input_circle);
                }
                break;
            case R.id.buttonEnterAdminFinger:
                validation();
                break;
            default:
                // A digit key: the fourth digit is checked at once.
                if (userEntered.length() < PIN_LENGTH) {
                    userEntered = userEntered + ((Button) v).getText();
                    pinBoxArray[userEntered.length() - 1].setText("8");
                    pinBoxArray[userEntered.length() - 1].setBackgroundResource(R.drawable.passcode_filled_circle);
                    if (userEntered.length() == PIN_LENGTH) {
                        validation();
                    }
                }
                break;
        }
    }

    /**
     * Shows the backup PIN keypad or pattern in place of the fingerprint prompt.
     */
    private void showBackup() {
        if (backupPassword.equals("Fingerprint_PIN")) {
            fingerprintLayout.setVisibility(View.GONE);
            patternView.setVisibility(View.GONE);
            pinView.setVisibility(View.VISIBLE);
            setPinView();
        } else if (backupPassword.equals("Fingerprint_Pattern")) {
            fingerprintLayout.setVisibility(View.GONE);
            pinView.setVisibility(View.GONE);
            patternView.setVisibility(View.VISIBLE);
            // Stealth mode is off so the drawn path stays visible, and this activity checks the
            // finished pattern.
            mPatternView = (PatternView) patternView.findViewById(R.id.pl_pattern);
            mPatternView.setInStealthMode(false);
            mPatternView.setOnPatternListener(this);
        }
    }

    private void setPinView() {
        // The entry and all boxes are reset, so a keypad shown again starts empty.
        userEntered = "";
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/XpressiveBold.ttf");
        int[] boxIds = {R.id.pinBox0Finger, R.id.pinBox1Finger, R.id.pinBox2Finger, R.id.pinBox3Finger};
        pinBoxArray = new TextView[PIN_LENGTH];
        for (int i = 0; i < PIN_LENGTH; i++) {
            pinBoxArray[i] = (TextView) findViewById(boxIds[i]);
            pinBoxArray[i].setTransformationMethod(new Utility.AsteriskPasswordTransformationMethodNew());
            pinBoxArray[i].setText("");
            pinBoxArray[i].setBackgroundResource(R.drawable.passcode_input_circle);
        }
        int[] buttonIds = {R.id.button0AdminFinger, R.id.button1AdminFinger, R.id.button2AdminFinger,
                R.id.button3AdminFinger, R.id.button4AdminFinger, R.id.button5AdminFinger,
                R.id.button6AdminFinger, R.id.button7AdminFinger, R.id.button8AdminFinger,
                R.id.button9AdminFinger};
        for (int buttonId : buttonIds) {
            Button button = (Button) findViewById(buttonId);
            button.setTypeface(typeface);
            button.setOnClickListener(this);
        }
        findViewById(R.id.buttonClearAdminFinger).setOnClickListener(this);
        findViewById(R.id.buttonEnterAdminFinger).setOnClickListener(this);
    }

    /**
     * Checks the typed PIN against the backup PIN, kept under getString(R.string.passwordFinal).
     */
    private void validation() {
        String savedPin = sharedPreferences.getString(getString(R.string.passwordFinal), "");
        // The PIN must have exactly four digits and match the stored PIN.
        if (userEntered.length() == PIN_LENGTH && savedPin.equals(userEntered)) {
            unlock();
            return;
        }
        // The toast depends on length: "12" asks for a 4-digit PIN, while a wrong "1299" reports
        // an invalid PIN. The entry and all four boxes are then cleared for the next try.
        Toast.makeText(this, getString(userEntered.length() < PIN_LENGTH
                ? R.string.Please_enter_your_4_digit_pin : R.string.invalid_Pin), Toast.LENGTH_LONG).show();
        userEntered = "";
        for (TextView pinBox : pinBoxArray) {
            pinBox.setText("");
            pinBox.setBackgroundResource(R.drawable.passcode_input_circle);
        }
    }

    private void unlock() {
        // userActivated is reset before HomeActivity opens; then this screen closes and
        // LockService stops.
        editor.putInt("userActivated", 0);
        editor.apply();
        startActivity(new Intent(AdminFingerprintActivity.this, HomeActivity.class));
        finish();
        stopService(new Intent(AdminFingerprintActivity.this, LockService.class));
    }

    /**
     * The sensor's answer ("fromService" in FingerprintHandler).
     */
    @Override
    public void success(boolean response, String message) {
        // A sensor result that arrives after the screen is already closing, for example after a
        // backup unlock or the back arrow, is dropped, so unlock does not run twice.
        if (isFinishing()) {
            return;
        }
        if (response) {
            unlock();
        } else {
            // On failure the message is shown and the prompt stays open; the backup can still be
            // chosen from the options button.
            messageTextView.setText(message);
            messageTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the finished pattern matters, so the start, clear and cell-added callbacks do nothing.
     */
    @Override
    public void onPatternStart() {

    }

    @Override
    public void onPatternCleared() {

    }

    @Override
    public void onPatternCellAdded(List<PatternView.Cell> pattern) {

    }

    @Override
    public void onPatternDetected(List<PatternView.Cell> pattern) {
        String savedPattern = sharedPreferences.getString(getString(R.string.pattern), null);
        // With no stored pattern the comparison is against null and fails. The view is cleared on
        // both branches so the next attempt starts blank.
        if (PatternUtils.convertPattern(pattern).equals(savedPattern)) {
            mPatternView.clearPattern();
            unlock();
        } else {
            mPatternView.clearPattern();
            Toast.makeText(this, getString(R.string.invalid_Pattern), Toast.LENGTH_LONG).show();
        }
    }
}
