/*
 * Lets the user pick a pattern or a PIN as the backup to fingerprint unlock, then hands over to
 * the matching setup screen. The night mode comes from MyApp and is applied before the layout is
 * inflated. An optional PACKAGENAME extra is read from the launching intent and forwarded
 * unchanged to the next screen. Both choices clear the stored Themes preference, then start
 * SetPatternActivity or SetPinActivity with extras marking the request as a fingerprint backup.
 */
package com.evmero.secureme.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.evmero.secureme.R;
import com.evmero.secureme.utility.FirebaseAnalyticsInstance;

/*
    Lets the user choose a Pattern or PIN as the backup option to fingerprint.
 */
public class FingerprintBackupPasswordActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Null unless the launching intent carried extras with PACKAGENAME. Either way, the value is
     * passed on as is.
     */
    private String packageName;
    /**
     * Kept so both click branches can clear Themes from the same Preference file.
     */
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setDefaultNightMode applies to the whole app, and it runs before setContentView so this
        // layout inflates in the chosen mode.
        if (MyApp.getInstance().isNightModeEnabled()) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
        setContentView(R.layout.activity_fingerprint_backup_password_latest);

        SharedPreferences sharedPreferences = getSharedPreferences("Preference", MODE_PRIVATE);
        editor = sharedPreferences.edit();

        ImageView backArrow = (ImageView) findViewById(R.id.backArrow);
        // The back arrow starts SetPinActivity and logs an event, but does not finish this screen,
        // so it stays on the back stack below.
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FingerprintBackupPasswordActivity.this, SetPinActivity.class);
                startActivity(intent);
                FirebaseAnalyticsInstance.sendEvent(FingerprintBackupPasswordActivity.this,
                        getString(R.string.fingerprintBackupPasswordScreen),
                        getString(R.string.back_button_clicked));
            }
        });
        initUI();

        // Extras are optional. Without them, packageName stays null.
        Bundle data = getIntent().getExtras();
        if (data != null){
            packageName = data.getString("PACKAGENAME");
        }
    }

    private void initUI() {
        RelativeLayout lyt_password_pattern = (RelativeLayout) findViewById(R.id.lyt_password_pattern);
        RelativeLayout lyt_password_pin = (RelativeLayout) findViewById(R.id.lyt_password_pin);

        lyt_password_pin.setOnClickListener(this);
        lyt_password_pattern.setOnClickListener(this);

    }

    @Override
    public void onClick(View mView) {
        switch (mView.getId()) {
            case R.id.lyt_password_pattern:
                Intent patternIntent = new Intent(this, SetPatternActivity.class);
                patternIntent.putExtra("isFromBackup", "Fingerprint_Pattern");
                patternIntent.putExtra("from", "Change Pattern");
                // CLEAR_TOP means that if SetPatternActivity is already on the stack, the
                // activities above it are removed instead of a second copy being stacked.
                patternIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // isFromBackup and from tell the target screen that it is configuring the
                // fingerprint backup. The target reads the exact string values, so they must not
                // change here alone.
                patternIntent.putExtra("PACKAGENAME", packageName);
                patternIntent.putExtra("isFromChnageEmail", false);

                // Putting a null set removes the Themes key from SharedPreferences.
                editor.putStringSet("Themes", null);
                editor.apply();

                startActivity(patternIntent);
                break;
            case R.id.lyt_password_pin:
                // The PIN branch mirrors the pattern branch, with its own isFromBackup and from
                // values, and also sends an analytics event after starting the screen.
                Intent patternIntentPIN = new Intent(this, SetPinActivity.class);
                patternIntentPIN.putExtra("isFromBackup", "Fingerprint_PIN");
                patternIntentPIN.putExtra("from", "change PIN");
                patternIntentPIN.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                patternIntentPIN.putExtra("PACKAGENAME", packageName);
                patternIntentPIN.putExtra("isFromChnageEmail", false);

                editor.putStringSet("Themes", null);
                editor.apply();

                startActivity(patternIntentPIN);
                FirebaseAnalyticsInstance.sendEvent(FingerprintBackupPasswordActivity.this,
                        getString(R.string.fingerprintBackupPasswordScreen),
                        getString(R.string.back_button_clicked));
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
