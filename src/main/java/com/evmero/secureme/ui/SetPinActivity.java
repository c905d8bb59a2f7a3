/*
 * Runs a two-stage screen for setting a four-digit PIN: keypad presses build a digit string, the
 * enter button first records it and then asks for it again, and a matching second entry is saved
 * to the "Preference" store before the email setup screen opens. Which stage is active is read
 * from the heading text, and isBackPressed mirrors it (0 while entering, 1 while confirming) so
 * the back key can return to the first stage. The same screen offers links to pattern or
 * fingerprint setup and an exit button, each handled in the shared onClick. Intent extras carry
 * the target package name and the backup mode through to whichever screen opens next.
 */
package com.evmero.secureme.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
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

public class SetPinActivity extends AppCompatActivity implements View.OnClickListener {

    private LinearLayout setupPinLinearLayout, setupFingerprintLinearLayout, passwordOptionsLinearLayout;
    /**
     * Every check and box index below assumes exactly four digits, matching the four pinBox views;
     * some checks compare with a literal 4 instead of this constant.
     */
    private static final int PIN_LENGTH = 4;
    /**
     * Only the delete handler reads this flag; while it is true, delete presses are ignored.
     */
    private boolean keyPadLockedFlag = false;
    /**
     * userEntered holds the digits typed in the current stage, firstValue holds the first-stage
     * PIN while the second entry is typed, and packageName is passed on unchanged to the next
     * screen.
     */
    private String firstValue, userEntered, packageName;
    SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private TextView[] pinBoxArray;
    private Button pressedButton;
    private TextView txtEnterPin, linePin;
    /**
     * Starts at 4 but onCreate sets it to 0 before any input, so only 0 and 1 are seen by
     * onBackPressed.
     */
    private int isBackPressed = 4;
    private ImageView backArrow;
    /**
     * Holds the "isFromBackup" extra; the value "Fingerprint_PIN" switches the screen to backup
     * mode, which hides the other lock options and shows the back arrow.
     */
    private String backupPIN;
    private Button btn_existSecureME;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);
        // The night mode is chosen before setContentView so the layout is inflated with the
        // matching theme.
        if (MyApp.getInstance().isNightModeEnabled()){
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }
        else{
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
        setContentView(R.layout.activity_set_pin_new);

        sharedPreferences = getSharedPreferences("Preference", Context.MODE_PRIVATE);
        // One editor is kept for the whole activity and reused by validation and onClick; each
        // apply() writes its changes asynchronously.
        editor = sharedPreferences.edit();


        isBackPressed = 0;
        // initUI must run after setContentView, because it looks up views, and after
        // sharedPreferences is set, because it reads "isPINAvailable".
        initUI();

        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            packageName = bundle.getString("PACKAGENAME");
        }
        // With no extras at all, both layouts keep the visibility given by the layout file.
        if (bundle != null) {
            backupPIN = bundle.getString("isFromBackup");
            if (backupPIN != null && backupPIN.equals("Fingerprint_PIN")) {
                passwordOptionsLinearLayout.setVisibility(View.GONE);
                backArrow.setVisibility(View.VISIBLE);
            } else{
                passwordOptionsLinearLayout.setVisibility(View.VISIBLE);
                backArrow.setVisibility(View.GONE);
            }
        }

        // The fingerprint option shows only on API 23 and above when the fingerprint service
        // exists and reports hardware; otherwise it is hidden.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setupFingerprintLinearLayout.setVisibility(View.VISIBLE);
            FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
            if(fingerprintManager == null) {
                setupFingerprintLinearLayout.setVisibility(View.GONE);
            }
            else if(!fingerprintManager.isHardwareDetected()){
                setupFingerprintLinearLayout.setVisibility(View.GONE);
            }
        }
        else{
            setupFingerprintLinearLayout.setVisibility(View.GONE);
        }



        userEntered = "";

        Typeface myCustomFont = Typeface.createFromAsset(getAssets(), "fonts/latoregular.ttf");

        final TextView pin0 = (TextView) findViewById(R.id.pinBox0);
        final TextView pin1 = (TextView) findViewById(R.id.pinBox1);
        final TextView pin2 = (TextView) findViewById(R.id.pinBox2);
        final TextView pin3 = (TextView) findViewById(R.id.pinBox3);

        // Each box gets its own transformation instance, so the character stored in a box is never
        // shown as typed.
        pin0.setTransformationMethod(new Utility.AsteriskPasswordTransformationMethodNew());
        pin1.setTransformationMethod(new Utility.AsteriskPasswordTransformationMethodNew());
        pin2.setTransformationMethod(new Utility.AsteriskPasswordTransformationMethodNew());
        pin3.setTransformationMethod(new Utility.AsteriskPasswordTransformationMethodNew());

        pinBoxArray = new TextView[4];
        pinBoxArray[0] = pin0;
        pinBoxArray[1] = pin1;
        pinBoxArray[2] = pin2;
        pinBoxArray[3] = pin3;

        // Shared by all ten digit buttons; the digit appended is the button's own label text.
        final View.OnClickListener pinClickListener = new View.OnClickListener() {
            //Set the click listener for all the buttons
            @Override
            public void onClick(View v) {
                pressedButton = (Button) v;

                // Presses after the fourth digit are ignored. For example, with "123" entered,
                // pressing 4 gives "1234" and fills box index 3; a fifth press changes nothing.
                if (userEntered.length() < PIN_LENGTH) {
                    userEntered += pressedButton.getText();

                    //Transform input pin to a hidden pin
                    pinBoxArray[userEntered.length() - 1].setText("8");
                    pinBoxArray[userEntered.length() - 1].setBackgroundResource(R.drawable.passcode_filled_circle);
                }
            }
        };

        Button btn;
        btn = (Button) findViewById(R.id.button0);
        btn.setTypeface(myCustomFont);
        btn.setOnClickListener(pinClickListener);

        btn = (Button) findViewById(R.id.button1);
        btn.setTypeface(myCustomFont);
        btn.setOnClickListener(pinClickListener);

        btn = (Button) findViewById(R.id.button2);
        btn.setTypeface(myCustomFont);
        btn.setOnClickListener(pinClickListener);

        btn = (Button) findViewById(R.id.button3);
        btn.setTypeface(myCustomFont);
        btn.setOnClickListener(pinClickListener);

        btn = (Button) findViewById(R.id.button4);
        btn.setTypeface(myCustomFont);
        btn.setOnClickListener(pinClickListener);

        btn = (Button) findViewById(R.id.button5);
        btn.setTypeface(myCustomFont);
        btn.setOnClickListener(pinClickListener);

        btn = (Button) findViewById(R.id.button6);
        btn.setTypeface(myCustomFont);
        btn.setOnClickListener(pinClickListener);

        btn = (Button) findViewById(R.id.button7);
        btn.setTypeface(myCustomFont);
        btn.setOnClickListener(pinClickListener);

        btn = (Button) findViewById(R.id.button8);
        btn.setTypeface(myCustomFont);
        btn.setOnClickListener(pinClickListener);

        btn = (Button) findViewById(R.id.button9);
        btn.setTypeface(myCustomFont);
        btn.setOnClickListener(pinClickListener);
        final ImageView buttonDelete = (ImageView) findViewById(R.id.buttonClear);

        buttonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (keyPadLockedFlag) {

                    return;
                }

                // Removes the last digit and clears the box at the new length. For example, "123"
                // becomes "12" and box index 2 is emptied; on an empty entry nothing happens.
                if (userEntered.length() > 0) {
                    userEntered = userEntered.substring(0, userEntered.length() - 1);
                    pinBoxArray[userEntered.length()].setText("");

                    //Transform input pin to a empty line
                    pinBoxArray[userEntered.length()].setBackgroundResource(R.drawable.passcode_input_circle);
                }
            }
        });

        final ImageView buttonExit = (ImageView) findViewById(R.id.buttonEnter);

        // The enter button only triggers validation; stage changes and saving all happen there.
        buttonExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                validation();

            }
        });

    }

    /**
     * Chooses one of three outcomes from the entry length and the current heading text. With
     * "1234" under the enter heading, firstValue becomes "1234" and the heading switches to
     * confirmation; "1234" under the confirmation heading then saves and moves on, "1235" there
     * shows a mismatch toast and stays in confirmation, and any entry shorter than four digits
     * clears the boxes and asks for four digits without changing the stage.
     */
    private void validation() {
        if (userEntered.length() == 4 && txtEnterPin.getText().toString().equalsIgnoreCase(getString(R.string.enter_your_passcode))) {
            // Marks the confirmation stage so a back press can return to the first entry.
            isBackPressed = 1;

            pinBoxArray[0].setText("");
            pinBoxArray[1].setText("");
            pinBoxArray[2].setText("");
            pinBoxArray[3].setText("");

            //Transform input pin to a empty line
            pinBoxArray[0].setBackgroundResource(R.drawable.passcode_input_circle);
            pinBoxArray[1].setBackgroundResource(R.drawable.passcode_input_circle);
            pinBoxArray[2].setBackgroundResource(R.drawable.passcode_input_circle);
            pinBoxArray[3].setBackgroundResource(R.drawable.passcode_input_circle);

            firstValue = userEntered;
            // Changing the heading is what moves the next validation call into the confirmation
            // branch, because that branch matches on this text.
            txtEnterPin.setText(getString(R.string.confirm_passcode));
            linePin.setText(getString(R.string.confirm_passcode_desc));
            userEntered = "";

        } else if (userEntered.length() == 4 && txtEnterPin.getText().toString().equalsIgnoreCase(getString(R.string.confirm_passcode))) {
            // firstValue is set whenever this branch is reachable, since the heading only changes
            // to confirmation in the branch above.
            if (firstValue.equalsIgnoreCase(userEntered)) {

                //Locked type password (pin OR pattern)
                editor.putString("lockTypeTemp", "pin");
                editor.apply();

                //finaly password
                editor.putString("passwordFinalTemp", userEntered);
                editor.apply();

                editor.putString("adminPassword", userEntered);
                editor.apply();


                // The email screen receives the package name, backup mode and a "setupPIN" marker
                // so it knows the PIN flow sent it there.
                Intent intent = new Intent(SetPinActivity.this, SetupEmailActivity.class);
                intent.putExtra("isFromChnageEmail", false);
                intent.putExtra("PACKAGENAME", packageName);
                intent.putExtra("isFromBackup", backupPIN);
                intent.putExtra("setupPIN", "setupPIN");

                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                Intent oldIntent = getIntent();
                // When this screen was opened with from "Change Pattern", which the pattern link
                // below sends to SetPatternActivity, the email screen is told the request came
                // from a pattern or PIN change.
                if(oldIntent != null) {
                    try {
                        String from = oldIntent.getStringExtra("from");

                        if (from != null && from.equalsIgnoreCase("Change Pattern")) {
                            intent.putExtra("isFrom", "Change Pattern/PIN Email");
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                startActivity(intent);

            } else {
                // On a mismatch only the second entry is cleared; firstValue and the confirmation
                // heading stay, so the user can retry the confirmation without restarting.
                userEntered = "";

                //remove entered text
                pinBoxArray[0].setText("");
                pinBoxArray[1].setText("");
                pinBoxArray[2].setText("");
                pinBoxArray[3].setText("");

                //Transform input pin to a empty line
                pinBoxArray[0].setBackgroundResource(R.drawable.passcode_input_circle);
                pinBoxArray[1].setBackgroundResource(R.drawable.passcode_input_circle);
                pinBoxArray[2].setBackgroundResource(R.drawable.passcode_input_circle);
                pinBoxArray[3].setBackgroundResource(R.drawable.passcode_input_circle);

                Toast.makeText(getApplicationContext(), "Confirmation PIN is incorrect", Toast.LENGTH_LONG).show();
            }
        } else {
            // Reached for fewer than four digits, or when the heading matches neither stage's
            // text; the stage itself is left unchanged.
            pinBoxArray[0].setText("");
            pinBoxArray[1].setText("");
            pinBoxArray[2].setText("");
            pinBoxArray[3].setText("");

            //Transform input pin to a empty line
            pinBoxArray[0].setBackgroundResource(R.drawable.passcode_input_circle);
            pinBoxArray[1].setBackgroundResource(R.drawable.passcode_input_circle);
            pinBoxArray[2].setBackgroundResource(R.drawable.passcode_input_circle);
            pinBoxArray[3].setBackgroundResource(R.drawable.passcode_input_circle);
            userEntered = "";

            Toast.makeText(getApplicationContext(), getString(R.string.Please_enter_your_4_digit_pin),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Looks up the views that the rest of the class uses, wires the back arrow and the option
     * links, and sets whether the exit button is visible.
     */
    private void initUI() {
        setupPinLinearLayout = (LinearLayout) findViewById(R.id.setup_pin_LinearLayout);
        // The pattern layout is only needed for its click listener, so it is kept as a local
        // rather than a field.
        LinearLayout setupPatternLinearLayout = (LinearLayout) findViewById(R.id.setup_pattern_LinearLayout);
        setupFingerprintLinearLayout = (LinearLayout) findViewById(R.id.setup_fingerprint_LinearLayout);
        passwordOptionsLinearLayout = (LinearLayout) findViewById(R.id.password_options_LinearLayout);
        txtEnterPin = (TextView) findViewById(R.id.txt_enterpin);
        linePin = (TextView) findViewById(R.id.linePin);
        backArrow = (ImageView) findViewById(R.id.backArrow);
        btn_existSecureME = (Button) findViewById(R.id.btn_existSecureME);

        // In backup mode the arrow opens the fingerprint backup screen; otherwise it resets to the
        // first stage by clearing both entries and isBackPressed, and hides itself.
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtEnterPin.setText(getString(R.string.set_up_pin));
                if (backupPIN != null && backupPIN.equals("Fingerprint_PIN")) {
                    Intent intent = new Intent(SetPinActivity.this, FingerprintBackupPasswordActivity.class);
                    startActivity(intent);
                } else{
                    pinBoxArray[0].setText("");
                    pinBoxArray[1].setText("");
                    pinBoxArray[2].setText("");
                    pinBoxArray[3].setText("");

                    //Transform input pin to a empty line
                    pinBoxArray[0].setBackgroundResource(R.drawable.passcode_input_circle);
                    pinBoxArray[1].setBackgroundResource(R.drawable.passcode_input_circle);
                    pinBoxArray[2].setBackgroundResource(R.drawable.passcode_input_circle);
                    pinBoxArray[3].setBackgroundResource(R.drawable.passcode_input_circle);
                    userEntered = "";
                    firstValue = "";
                    isBackPressed = 0;
                    backArrow.setVisibility(View.GONE);
                }
            }
        });

        // The heading is registered too, but the shared onClick has no case for its id, so clicks
        // on it have no effect.
        txtEnterPin.setOnClickListener(this);
        setupPatternLinearLayout.setOnClickListener(this);
        setupFingerprintLinearLayout.setOnClickListener(this);
        btn_existSecureME.setOnClickListener(this);

        try {
            Intent intent = getIntent();
            if (intent != null) {
                String from = intent.getStringExtra("from");
                // This visibility is replaced by the "isPINAvailable" check below, which sets the
                // exit button either way and so decides its final state.
                if (from != null && from.equalsIgnoreCase("change PIN")) {
                    btn_existSecureME.setVisibility(View.GONE);
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

        // An empty default covers a store with no such key, which leads to the visible branch.
        String isPinAvailable = sharedPreferences.getString("isPINAvailable","");
        if(isPinAvailable!=null && isPinAvailable.equalsIgnoreCase("yes")){
            btn_existSecureME.setVisibility(View.GONE);

        }
        else{
            btn_existSecureME.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_existSecureME:
                // The exit helper runs before finish() so this screen closes after the helper has
                // acted.
                Utility.exitSecureME(SetPinActivity.this);
                finish();

                break;


            // Logs the choice first, then opens fingerprint setup only if hardware exists and at
            // least one fingerprint is enrolled; each failing check shows its own toast instead.
            case R.id.setup_fingerprint_LinearLayout:
               FirebaseAnalyticsInstance.sendEvent(SetPinActivity.this,
                        getString(R.string.pinScreen),
                        getString(R.string.fingerprintChoosed));

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
                    if (fingerprintManager != null && fingerprintManager.isHardwareDetected()) {
                        if (fingerprintManager.hasEnrolledFingerprints()) {
                            Intent intent = new Intent(this, FingerprintBackupPasswordActivity.class);
                            // CLEAR_TOP means that if the target activity is already in the task,
                            // the activities above it are closed rather than a second copy being
                            // stacked.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("isFromChnageEmail", false);
                            intent.putExtra("PACKAGENAME", packageName);
                            intent.putExtra("from","change fingerprint");
                            // Passing null to putStringSet removes the "Themes" key from the
                            // store.
                            editor.putStringSet("Themes",null);
                            editor.apply();
                            startActivity(intent);
                        } else {
                            Toast.makeText(this, getString(R.string.registerFingerprint), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, getString(R.string.devicenotsupportfingerprint), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, getString(R.string.devicenotsupportfingerprint), Toast.LENGTH_SHORT).show();
                }
                break;

            // Logs the choice and always opens pattern setup, with no hardware checks; "Change
            // Pattern" as the from extra lets that screen know it came from here.
            case R.id.setup_pattern_LinearLayout:

                FirebaseAnalyticsInstance.sendEvent(SetPinActivity.this,
                        getString(R.string.pinScreen),
                        getString(R.string.patternLockScreenChoosed));

                Intent intent = new Intent(this, SetPatternActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("isFromChnageEmail", false);
                intent.putExtra("PACKAGENAME", packageName);
                intent.putExtra("from", "Change Pattern");
                // As in the fingerprint case, the stored "Themes" set is removed before the
                // switch.
                editor.putStringSet("Themes", null);
                editor.apply();
                startActivity(intent);

                break;
        }
    }

    @Override
    public void onBackPressed() {
        // At the first stage the press is consumed without calling super, so back does not close
        // this screen; at the confirmation stage it restores the first-stage texts and clears the
        // entry.
        if (isBackPressed != 0) {
            if (isBackPressed == 1) {
                txtEnterPin.setText(getString(R.string.enter_your_passcode));
                linePin.setText(getString(R.string.this_passcode_allows_admin_to_unlock_the_launcher_to_customize_the_apps_device));
                pinBoxArray[0].setText("");
                pinBoxArray[1].setText("");
                pinBoxArray[2].setText("");
                pinBoxArray[3].setText("");

                //Transform input pin to a empty line
                pinBoxArray[0].setBackgroundResource(R.drawable.passcode_input_circle);
                pinBoxArray[1].setBackgroundResource(R.drawable.passcode_input_circle);
                pinBoxArray[2].setBackgroundResource(R.drawable.passcode_input_circle);
                pinBoxArray[3].setBackgroundResource(R.drawable.passcode_input_circle);
                // firstValue is not cleared here; it is overwritten when the next four-digit entry
                // is accepted.
                userEntered = "";
                isBackPressed = 0;
                backArrow.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onResume() {
        // Only calls through to super; no extra resume work is done here.
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Only calls through to super; entered digits stay in memory while the screen is paused.
        super.onPause();
    }

}
