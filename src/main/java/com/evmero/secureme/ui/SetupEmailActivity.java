package com.evmero.secureme.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.evmero.secureme.R;
import com.evmero.secureme.utility.FingerprintVerify;
import com.evmero.secureme.utility.FirebaseAnalyticsInstance;

/**
 * Asks for the admin e-mail, stored as "adminEmail", to which a forgotten PIN or pattern is sent.
 * After SetPinActivity or SetPatternActivity it also makes their pending lock ("lockTypeTemp",
 * "passwordFinalTemp") the lock; when that lock is the fingerprint's backup it then waits for the
 * finger. With "isFromChnageEmail" only the e-mail changes.
 */
public class SetupEmailActivity extends AppCompatActivity implements View.OnClickListener {

    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private EditText emailEditText;
    private LinearLayout emailLayout;
    private ConstraintLayout fingerprintLayout;
    private boolean isFromChangeEmail = false;
    private String packageName;
    /** "Fingerprint_PIN" or "Fingerprint_Pattern" when the lock being set backs up a fingerprint. */
    private String backupPassword;
    private String setupPIN;
    private String isFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (MyApp.getInstance().isNightModeEnabled()) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
        setContentView(R.layout.activity_setup_email);
        sharedPreferences = getSharedPreferences("Preference", MODE_PRIVATE);
        editor = sharedPreferences.edit();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isFromChangeEmail = bundle.getBoolean("isFromChnageEmail");
            packageName = bundle.getString("PACKAGENAME");
            backupPassword = bundle.getString("isFromBackup");
            setupPIN = bundle.getString("setupPIN");
            isFrom = bundle.getString("isFrom");
        }
        initUI();
    }

    private void initUI() {
        ImageView backArrow = (ImageView) findViewById(R.id.backArrow);
        TextView titleText = (TextView) findViewById(R.id.setUpEmailText);
        emailEditText = (EditText) findViewById(R.id.editText_email);
        Button doneButton = (Button) findViewById(R.id.btn_emaildone);
        emailLayout = (LinearLayout) findViewById(R.id.firstLyt);
        fingerprintLayout = (ConstraintLayout) findViewById(R.id.mainLyt);
        fingerprintLayout.setVisibility(View.GONE);
        backArrow.setOnClickListener(this);
        doneButton.setOnClickListener(this);

        titleText.setText(getString(isFromChangeEmail ? R.string.change_email : R.string.set_up_email));
        // A user who only changes the kind of lock keeps the e-mail given before, unless edited.
        String adminEmail = sharedPreferences.getString("adminEmail", null);
        if (adminEmail != null && isFrom != null && isFrom.equalsIgnoreCase("Change Pattern/PIN Email")) {
            emailEditText.setText(adminEmail);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backArrow:
                finish();
                break;
            case R.id.btn_emaildone:
                saveEmail();
                break;
        }
    }

    private void saveEmail() {
        String email = emailEditText.getText().toString().trim();
        if (email.isEmpty()) {
            Toast.makeText(this, getString(R.string.email_empty_error), Toast.LENGTH_LONG).show();
            return;
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            Toast.makeText(this, getString(R.string.valid_email_error), Toast.LENGTH_LONG).show();
            return;
        }
        editor.putString("adminEmail", email);

        if (isFromChangeEmail) {
            editor.apply();
            FirebaseAnalyticsInstance.sendEvent(this, getString(R.string.setupEmailScreen), getString(R.string.change_email_clicked));
            Toast.makeText(this, getString(R.string.success_email), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        commitLock();
        editor.putString("isPINAvailable", "yes");
        editor.apply();

        boolean fingerprintBackup = backupPassword != null
                && (backupPassword.equals("Fingerprint_PIN") || backupPassword.equals("Fingerprint_Pattern"));
        FirebaseAnalyticsInstance.sendEvent(this, getString(R.string.setupEmailScreen),
                getString(fingerprintBackup ? R.string.fingerprintLockScreenEnabled
                        : setupPIN != null ? R.string.pinLockScreenEnabled : R.string.patternLockScreenEnabled));
        if (fingerprintBackup) {
            setupFingerprint();
        } else {
            openHome();
        }
    }

    /**
     * Makes the pending lock the lock: "lockType" takes "lockTypeTemp", and the PIN or pattern in
     * "passwordFinalTemp" goes to the key its unlock screens read, getString(R.string.passwordFinal)
     * for a PIN and getString(R.string.pattern) for a pattern.
     */
    private void commitLock() {
        String lockTypeTemp = sharedPreferences.getString("lockTypeTemp", null);
        String passwordFinalTemp = sharedPreferences.getString("passwordFinalTemp", null);
        if (lockTypeTemp == null || passwordFinalTemp == null) {
            return;
        }
        editor.putString("lockType", lockTypeTemp);
        if (lockTypeTemp.equalsIgnoreCase(getString(R.string.pattern))) {
            editor.putString(getString(R.string.pattern), passwordFinalTemp);
        } else {
            editor.putString(getString(R.string.passwordFinal), passwordFinalTemp);
        }
        // A backup is kept only for a fingerprint lock; FingerprintVerify stores the new one.
        if (backupPassword == null) {
            editor.remove("BACKUP_PASSWORD");
        }
    }

    /**
     * Waits for a finger. On success FingerprintHandler makes the fingerprint the lock and opens
     * HomeActivity; the PIN or pattern just committed stays as its backup. Without a usable sensor
     * that PIN or pattern stays the lock.
     */
    private void setupFingerprint() {
        emailLayout.setVisibility(View.GONE);
        fingerprintLayout.setVisibility(View.VISIBLE);
        FingerprintVerify fingerprintVerify = new FingerprintVerify(getString(R.string.fingerprint), backupPassword);
        if (!fingerprintVerify.fingerPrintVerify(this, packageName, null, false, null)) {
            openHome();
        }
    }

    private void openHome() {
        Intent intent = new Intent(SetupEmailActivity.this, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
