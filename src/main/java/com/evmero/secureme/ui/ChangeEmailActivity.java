/*
 * Reads the current and new address from two fields. A tap on the change button logs an analytics
 * event and runs the checks in changeEmail in order; the first check that fails shows its toast
 * and saves nothing. When all checks pass, the new address replaces "adminEmail" in the
 * "Preference" file and the screen closes.
 */
package com.evmero.secureme.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.evmero.secureme.R;
import com.evmero.secureme.utility.FirebaseAnalyticsInstance;

/**
 * Changes the admin e-mail ("adminEmail") once the lock has been checked (ChangeEmailIDActivity,
 * or FingerprintHandler for a fingerprint lock). The current e-mail must be given to set a new one.
 */
public class ChangeEmailActivity extends AppCompatActivity implements View.OnClickListener {

    private SharedPreferences sharedPreferences;
    private EditText currentEmailEditText;
    private EditText newEmailEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (MyApp.getInstance().isNightModeEnabled()) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
        setContentView(R.layout.activity_change_email);
        sharedPreferences = getSharedPreferences("Preference", MODE_PRIVATE);

        ImageView backArrow = (ImageView) findViewById(R.id.backArrow);
        currentEmailEditText = (EditText) findViewById(R.id.currentEmailEt);
        newEmailEditText = (EditText) findViewById(R.id.newEmailEt);
        Button changeButton = (Button) findViewById(R.id.changeBtn);
        backArrow.setOnClickListener(this);
        changeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backArrow:
                finish();
                break;
            case R.id.changeBtn:
                // The event is sent before validation, so every tap is counted, whether or not the
                // change succeeds.
                FirebaseAnalyticsInstance.sendEvent(this, getString(R.string.change_email_screen), getString(R.string.change_email_clicked));
                changeEmail();
                break;
        }
    }

    private void changeEmail() {
        // Both values are trimmed so that stray spaces neither break the match nor get stored.
        String currentEmail = currentEmailEditText.getText().toString().trim();
        String newEmail = newEmailEditText.getText().toString().trim();
        String adminEmail = sharedPreferences.getString("adminEmail", null);

        if (currentEmail.isEmpty()) {
            showMessage(getString(R.string.currentEmailMandatory));
        } else if (!currentEmail.equalsIgnoreCase(adminEmail)) {
            showMessage(getString(R.string.invalid_email));
        } else if (newEmail.isEmpty()) {
            showMessage(getString(R.string.email_empty_error));
        } else if (!Patterns.EMAIL_ADDRESS.matcher(newEmail).matches()) {
            showMessage(getString(R.string.valid_email_error));
        } else if (newEmail.equalsIgnoreCase(currentEmail)) {
            showMessage(getString(R.string.same_email_error));
        } else {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // The new address is stored as typed after trimming, keeping its case.
            editor.putString("adminEmail", newEmail);
            editor.apply();
            showMessage(getString(R.string.success_email));
            finish();
        }
    }

    private void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
