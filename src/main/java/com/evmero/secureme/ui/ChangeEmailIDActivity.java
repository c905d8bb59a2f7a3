/*
 * Gates a change of email behind the user's stored lock: a 4-digit PIN, a drawn pattern or a
 * fingerprint, chosen by the "lockType" value in the "Preference" shared preferences. onCreate
 * applies night mode and opens those preferences, then initUI hides all three input panels and
 * reads the backup-password choice. lockTypeChecking then shows the panel for the stored lock type
 * and wires its input. PIN digits collect in userEntered and are compared, ignoring case, with the
 * stored passwordFinal value. A match on the fourth digit opens ChangeEmailActivity, while the
 * enter key runs validation, which opens SetupEmailActivity instead. The options button calls
 * fingerprintBackupPassword, which swaps in a PIN or pattern panel as the fallback named by
 * BACKUP_PASSWORD.
 */
package com.evmero.secureme.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.evmero.secureme.R;
import com.evmero.secureme.utility.FingerprintVerify;
import com.evmero.secureme.utility.FirebaseAnalyticsInstance;
import com.evmero.secureme.utility.PatternUtils;
import com.evmero.secureme.utility.Utility;
import com.evmero.secureme.view.PatternView;

import java.util.List;

public class ChangeEmailIDActivity extends AppCompatActivity implements
        PatternView.OnPatternListener, View.OnClickListener {
    /**
     * Maximum digits the keypad accepts; the digit handlers and validation also compare against
     * the literal 4, so changing this alone would not change the checked length.
     */
    private final static int PIN_LENGTH = 4;
    /**
     * Public and static; lockTypeChecking and onPatternDetected overwrite it with the stored
     * "lockType" preference, defaulting to empty.
     */
    public static String lockType = "";
    /**
     * Digits typed so far; it stays null until a PIN panel has been set up, since only those
     * branches assign it.
     */
    String userEntered;
    TextView pinBox0;
    TextView pinBox1;
    TextView pinBox2;
    TextView pinBox3;
    /**
     * The four display boxes in digit order; after the n-th digit is typed, box n-1 is filled, so
     * the buffer length doubles as the next index.
     */
    TextView[] pinBoxArray;
    Button button0;
    Button button1;
    Button button2;
    Button button3;
    Button button4;
    Button button5;
    Button button6;
    Button button7;
    Button button8;
    Button button9;
    ImageView buttonClear;
    ImageView buttonEnter;
    private PatternView mPatternView;
    private ImageView backArrow;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private View pinView = null;
    private View patternView = null;
    private View fingerView = null;
    private Button pressedButton;
    /**
     * Read by the clear handler; nothing in this class sets it to true, so clear always proceeds
     * here.
     */
    boolean keyPadLockedFlag = false;
    private TextView tv_pin_pattern;
    /**
     * Stored BACKUP_PASSWORD value, empty when absent; it picks the options icon and which
     * fallback panel fingerprintBackupPassword shows.
     */
    private String backupPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The night-mode choice is applied before setContentView so the layout inflates with the
        // selected theme.
        if(MyApp.getInstance().isNightModeEnabled()) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
        setContentView(R.layout.activity_change_email_i_d);
        // This one preference file holds the lock type, PIN, pattern and backup choice that the
        // rest of the class reads.
        sharedPreferences = getSharedPreferences("Preference", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        initUI();
    }

    private void initUI() {
        pinView = findViewById(R.id.include_pin);
        patternView = findViewById(R.id.include_pattern);
        fingerView = findViewById(R.id.include_finger);
        // All panels start hidden so that at most one is made visible by lockTypeChecking; if the
        // stored lock type matches no branch, all three stay hidden.
        pinView.setVisibility(View.GONE);
        patternView.setVisibility(View.GONE);
        fingerView.setVisibility(View.GONE);

        ImageView passwordOptionsBtn = findViewById(R.id.passwordOptionsBtn);
        tv_pin_pattern = findViewById(R.id.tv_pin_pattern);
        passwordOptionsBtn.setOnClickListener(this);

        backupPassword = sharedPreferences.getString("BACKUP_PASSWORD","");
        // Only the exact value "Fingerprint_Pattern" relabels the option and swaps its icon; any
        // other value keeps the layout defaults.
        if(backupPassword.equals("Fingerprint_Pattern")) {
            tv_pin_pattern.setText(getString(R.string.use_pattern));
            passwordOptionsBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_pattern_icon));
        }
        lockTypeChecking();
    }

    private void lockTypeChecking() {
        // The PIN case compares against the literal "pin", ignoring case, while the pattern and
        // fingerprint cases compare against string resources.
        lockType = sharedPreferences.getString("lockType", "");
        if (lockType.equalsIgnoreCase("pin")) {
            pinView.setVisibility(View.VISIBLE);
            patternView.setVisibility(View.GONE);
            fingerView.setVisibility(View.GONE);
            // The buffer is reset so each freshly built keypad starts with no digits.
            userEntered = "";
            final Typeface myTypeface;
            myTypeface = Typeface.createFromAsset(getAssets(), "fonts/XpressiveBold.ttf");

            pinBox0 = (TextView) findViewById(R.id.pinBox0Change);
            pinBox1 = (TextView) findViewById(R.id.pinBox1Change);
            pinBox2 = (TextView) findViewById(R.id.pinBox2Change);
            pinBox3 = (TextView) findViewById(R.id.pinBox3Change);
            pinBox0.setTransformationMethod(new Utility.AsteriskPasswordTransformationMethodNew());
            pinBox1.setTransformationMethod(new Utility.AsteriskPasswordTransformationMethodNew());
            pinBox2.setTransformationMethod(new Utility.AsteriskPasswordTransformationMethodNew());
            pinBox3.setTransformationMethod(new Utility.AsteriskPasswordTransformationMethodNew());
            // Holding the boxes in an array lets the handlers address them by the current buffer
            // length instead of by name.
            pinBoxArray = new TextView[4];
            pinBoxArray[0] = pinBox0;
            pinBoxArray[1] = pinBox1;
            pinBoxArray[2] = pinBox2;
            pinBoxArray[3] = pinBox3;

            // Shared by all ten digit buttons; it appends the pressed button's label. Example:
            // with "123" entered, pressing 4 makes "1234", fills box index 3, then compares with
            // the stored PIN; on a match the buffer is cleared, ChangeEmailActivity opens and this
            // screen finishes. On a mismatch nothing is reset and further digits are ignored,
            // because the length is no longer below 4, until clear or enter is used.
            View.OnClickListener numberButtonHandler = new View.OnClickListener() {
                public void onClick(View v) {

                    pressedButton = (Button) v;
                    if (userEntered.length() < PIN_LENGTH) {
                        userEntered = userEntered + pressedButton.getText();
                        Log.v("PinView", "User entered " + userEntered.length() + " digits");
                        // Placeholder digit; the box shows it masked
                        pinBoxArray[userEntered.length() - 1].setText("8");
                        pinBoxArray[userEntered.length() - 1]
                                .setBackgroundResource(R.drawable.passcode_filled_circle);

                        if (userEntered.length() == 4) {
                            // With the empty default, a device with no stored PIN never matches a
                            // four-digit entry.
                            String qwert = sharedPreferences.getString(getString(R.string.passwordFinal), "");
                            if (userEntered.length() == 4
                                    && qwert.equalsIgnoreCase(userEntered)) {
                                userEntered = "";
                                Intent intent = new Intent(
                                        getApplicationContext(), ChangeEmailActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                    }
                }
            };

            button0 = (Button) findViewById(R.id.button0Change);
            button0.setTypeface(myTypeface);

            button0.setOnClickListener(numberButtonHandler);

            button1 = (Button) findViewById(R.id.button1Change);
            button1.setTypeface(myTypeface);

            button1.setOnClickListener(numberButtonHandler);

            button2 = (Button) findViewById(R.id.button2Change);
            button2.setTypeface(myTypeface);

            button2.setOnClickListener(numberButtonHandler);

            button3 = (Button) findViewById(R.id.button3Change);
            button3.setTypeface(myTypeface);

            button3.setOnClickListener(numberButtonHandler);

            button4 = (Button) findViewById(R.id.button4Change);
            button4.setTypeface(myTypeface);

            button4.setOnClickListener(numberButtonHandler);

            button5 = (Button) findViewById(R.id.button5Change);

            button5.setTypeface(myTypeface);
            button5.setOnClickListener(numberButtonHandler);

            button6 = (Button) findViewById(R.id.button6Change);

            button6.setTypeface(myTypeface);
            button6.setOnClickListener(numberButtonHandler);

            button7 = (Button) findViewById(R.id.button7Change);

            button7.setTypeface(myTypeface);
            button7.setOnClickListener(numberButtonHandler);

            button8 = (Button) findViewById(R.id.button8Change);

            button8.setTypeface(myTypeface);
            button8.setOnClickListener(numberButtonHandler);

            button9 = (Button) findViewById(R.id.button9Change);

            button9.setTypeface(myTypeface);
            button9.setOnClickListener(numberButtonHandler);

            // Clear drops the last digit and then uses the new length as the index of the box to
            // empty. Example: "123" becomes "12", so box index 2 is emptied and given the empty
            // circle again; an empty buffer makes this a no-op.
            buttonClear = (ImageView) findViewById(R.id.buttonClearChange);
            buttonClear.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (keyPadLockedFlag == true) {
                        return;
                    }
                    if (userEntered.length() > 0) {
                        userEntered = userEntered.substring(0, userEntered.length() - 1);
                        pinBoxArray[userEntered.length()].setText("");
                        pinBoxArray[userEntered.length()].setBackgroundResource
                                (R.drawable.passcode_input_circle);
                    }
                }
            });

            // Enter goes through this activity's onClick, which runs validation rather than the
            // automatic check done on the fourth digit.
            buttonEnter = (ImageView) findViewById(R.id.buttonEnterChangeEmail);
            buttonEnter.setOnClickListener(this);

            // Back leaves without verifying anything; each lock-type branch wires this arrow
            // separately.
            backArrow = (ImageView) findViewById(R.id.backArrow);
            backArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        } else if (lockType.equalsIgnoreCase(getString(R.string.pattern))) {
            pinView.setVisibility(View.GONE);
            patternView.setVisibility(View.VISIBLE);
            fingerView.setVisibility(View.GONE);
            // The pattern panel reports to this activity as its listener, so a finished pattern
            // arrives in onPatternDetected.
            mPatternView = (PatternView) patternView.findViewById(R.id.pl_pattern);
            mPatternView.setInStealthMode(isStealthModeEnabled());
            mPatternView.setOnPatternListener(this);

            backArrow = (ImageView) findViewById(R.id.backArrow);
            backArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        } else if (lockType.equalsIgnoreCase(getString(R.string.fingerprint))) {
            pinView.setVisibility(View.GONE);
            patternView.setVisibility(View.GONE);
            fingerView.setVisibility(View.VISIBLE);

            // Fingerprint checking is handed to FingerprintVerify with null arguments and the
            // "isFromChnageEmail" marker; this class handles no result from it.
            FingerprintVerify fingerVerify = new FingerprintVerify(lockType, null);
            fingerVerify.fingerPrintVerify(ChangeEmailIDActivity.this, null, null, false, "isFromChnageEmail");

            backArrow = (ImageView) findViewById(R.id.backArrow);
            backArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
    }

    /**
     * Returns false, so drawn patterns stay visible; being protected, a subclass can override it
     * to hide the drawing.
     */
    protected boolean isStealthModeEnabled() {
        return false;
    }

    /**
     * The start, cleared and cell-added callbacks do nothing; only a completed pattern is acted
     * on.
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

    /**
     * Converts the drawn cells to a string with PatternUtils and compares it, ignoring case, with
     * the stored pattern. With no stored pattern the default is null, equalsIgnoreCase(null) is
     * false, and the invalid-pattern path runs.
     */
    @Override
    public void onPatternDetected(List<PatternView.Cell> pattern) {

        String str = sharedPreferences.getString(getString(R.string.pattern),
                null);
        String pa = PatternUtils.convertPattern(pattern);
        if (pa.equalsIgnoreCase(str)) {
            // Re-reads the lock type; both branches then take the same steps: set the flag, open
            // ChangeEmailActivity, finish, and clear the pattern.
            lockType = sharedPreferences.getString("lockType", "");
            if (lockType.equalsIgnoreCase(getString(R.string.fingerprint))) {
                snackBarFirst();
                Intent intent = new Intent(ChangeEmailIDActivity.this, ChangeEmailActivity.class);
                startActivity(intent);
                finish();
                mPatternView.clearPattern();
            } else {
                snackBarFirst();
                Intent intent = new Intent(ChangeEmailIDActivity.this, ChangeEmailActivity.class);
                startActivity(intent);
                finish();
                mPatternView.clearPattern();
            }
        } else {
            // On a mismatch the drawing is cleared so the user can try again, and an
            // invalid-pattern toast is shown.
            mPatternView.clearPattern();
            Toast.makeText(getApplicationContext(), getString(R.string.invalid_Pattern), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Stores true under the isChangePinActivity key; apply writes it asynchronously, so the call
     * returns before the value reaches disk.
     */
    private void snackBarFirst() {
        editor.putBoolean(getString(R.string.isChangePinActivity), true);
        editor.apply();
    }

    /**
     * Handles both the enter key and the options button; for enter, the analytics event is sent
     * after validation whatever its outcome.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.buttonEnterChangeEmail) {
            validation();
            FirebaseAnalyticsInstance.sendEvent(ChangeEmailIDActivity.this,
                    getString(R.string.ChangeEmail_screen),
                    getString(R.string.change_email_clicked));
        } else if (id == R.id.passwordOptionsBtn) {
            fingerprintBackupPassword();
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

    /**
     * Fallback when fingerprint is not used: "Fingerprint_PIN" rebuilds the same keypad wiring as
     * the PIN branch of lockTypeChecking, minus the back arrow; any other value, empty included,
     * shows the pattern panel with this activity as listener.
     */
    private void fingerprintBackupPassword() {
        if(backupPassword.equals("Fingerprint_PIN")) {
            pinView.setVisibility(View.VISIBLE);
            patternView.setVisibility(View.GONE);
            fingerView.setVisibility(View.GONE);
            // Clearing the buffer here also discards any digits typed into a keypad that was
            // already showing.
            userEntered = "";
            final Typeface myTypeface;
            myTypeface = Typeface.createFromAsset(getAssets(), "fonts/XpressiveBold.ttf");

            pinBox0 = (TextView) findViewById(R.id.pinBox0Change);
            pinBox1 = (TextView) findViewById(R.id.pinBox1Change);
            pinBox2 = (TextView) findViewById(R.id.pinBox2Change);
            pinBox3 = (TextView) findViewById(R.id.pinBox3Change);
            pinBox0.setTransformationMethod(new Utility.AsteriskPasswordTransformationMethodNew());
            pinBox1.setTransformationMethod(new Utility.AsteriskPasswordTransformationMethodNew());
            pinBox2.setTransformationMethod(new Utility.AsteriskPasswordTransformationMethodNew());
            pinBox3.setTransformationMethod(new Utility.AsteriskPasswordTransformationMethodNew());
            pinBoxArray = new TextView[4];
            pinBoxArray[0] = pinBox0;
            pinBoxArray[1] = pinBox1;
            pinBoxArray[2] = pinBox2;
            pinBoxArray[3] = pinBox3;

            View.OnClickListener numberButtonHandler = new View.OnClickListener() {
                public void onClick(View v) {

                    pressedButton = (Button) v;
                    if (userEntered.length() < PIN_LENGTH) {
                        userEntered = userEntered + pressedButton.getText();
                        Log.v("PinView", "User entered " + userEntered.length() + " digits");
                        pinBoxArray[userEntered.length() - 1].setText("8");
                        pinBoxArray[userEntered.length() - 1]
                                .setBackgroundResource(R.drawable.passcode_filled_circle);

                        // Same automatic check as the primary keypad: a stored-PIN match on the
                        // fourth digit opens ChangeEmailActivity.
                        if (userEntered.length() == 4) {
                            String qwert = sharedPreferences.getString(getString(R.string.passwordFinal), "");
                            if (userEntered.length() == 4
                                    && qwert.equalsIgnoreCase(userEntered)) {
                                userEntered = "";
                                Intent intent = new Intent(
                                        getApplicationContext(), ChangeEmailActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                    }
                }
            };

            button0 = (Button) findViewById(R.id.button0Change);
            button0.setTypeface(myTypeface);

            button0.setOnClickListener(numberButtonHandler);

            button1 = (Button) findViewById(R.id.button1Change);
            button1.setTypeface(myTypeface);

            button1.setOnClickListener(numberButtonHandler);

            button2 = (Button) findViewById(R.id.button2Change);
            button2.setTypeface(myTypeface);

            button2.setOnClickListener(numberButtonHandler);

            button3 = (Button) findViewById(R.id.button3Change);
            button3.setTypeface(myTypeface);

            button3.setOnClickListener(numberButtonHandler);

            button4 = (Button) findViewById(R.id.button4Change);
            button4.setTypeface(myTypeface);

            button4.setOnClickListener(numberButtonHandler);

            button5 = (Button) findViewById(R.id.button5Change);

            button5.setTypeface(myTypeface);
            button5.setOnClickListener(numberButtonHandler);

            button6 = (Button) findViewById(R.id.button6Change);

            button6.setTypeface(myTypeface);
            button6.setOnClickListener(numberButtonHandler);

            button7 = (Button) findViewById(R.id.button7Change);

            button7.setTypeface(myTypeface);
            button7.setOnClickListener(numberButtonHandler);

            button8 = (Button) findViewById(R.id.button8Change);

            button8.setTypeface(myTypeface);
            button8.setOnClickListener(numberButtonHandler);

            button9 = (Button) findViewById(R.id.button9Change);

            button9.setTypeface(myTypeface);
            button9.setOnClickListener(numberButtonHandler);

            buttonClear = (ImageView) findViewById(R.id.buttonClearChange);
            buttonClear.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (keyPadLockedFlag == true) {
                        return;
                    }
                    if (userEntered.length() > 0) {
                        userEntered = userEntered.substring(0, userEntered.length() - 1);
                        pinBoxArray[userEntered.length()].setText("");
                        pinBoxArray[userEntered.length()].setBackgroundResource
                                (R.drawable.passcode_input_circle);
                    }
                }
            });

            buttonEnter = (ImageView) findViewById(R.id.buttonEnterChangeEmail);
            buttonEnter.setOnClickListener(this);
        } else {
            pinView.setVisibility(View.GONE);
            patternView.setVisibility(View.VISIBLE);
            fingerView.setVisibility(View.GONE);
            mPatternView = (PatternView) patternView.findViewById(R.id.pl_pattern);
            mPatternView.setInStealthMode(isStealthModeEnabled());
            mPatternView.setOnPatternListener(this);
        }
    }

    /**
     * Checks the entry in order: four digits matching the stored PIN open SetupEmailActivity with
     * "isFromChnageEmail" set; otherwise the buffer and all four boxes are reset and a toast
     * explains why. Example: "12" skips the first two tests and reaches the fewer-than-four
     * branch.
     */
    private void validation() {
        String qwert = sharedPreferences.getString(getString(R.string.passwordFinal), "");
        if(userEntered.length() == 4
                && qwert.equalsIgnoreCase(userEntered)) {
            userEntered = "";
            Intent intent = new Intent(
                    getApplicationContext(), SetupEmailActivity.class);
            // The extra tells the next screen it was reached from the change-email flow.
            intent.putExtra("isFromChnageEmail", true);
            startActivity(intent);
            // Finishing removes this gate from the back stack, so pressing back on the next screen
            // does not return here.
            finish();
        } else if(userEntered.length() == 4
                && qwert != userEntered) {
            userEntered = "";
            pinBoxArray[0].setText("");
            pinBoxArray[1].setText("");
            pinBoxArray[2].setText("");
            pinBoxArray[3].setText("");
            pinBoxArray[0].setBackgroundResource
                    (R.drawable.passcode_input_circle);
            pinBoxArray[1].setBackgroundResource
                    (R.drawable.passcode_input_circle);
            pinBoxArray[2].setBackgroundResource
                    (R.drawable.passcode_input_circle);
            pinBoxArray[3].setBackgroundResource
                    (R.drawable.passcode_input_circle);
            Toast.makeText(getApplicationContext(), getString(R.string.invalid_Pin), Toast.LENGTH_LONG).show();
        } else if(userEntered.length() < 4) {
            userEntered = "";
            pinBoxArray[0].setText("");
            pinBoxArray[1].setText("");
            pinBoxArray[2].setText("");
            pinBoxArray[3].setText("");
            pinBoxArray[0].setBackgroundResource
                    (R.drawable.passcode_input_circle);
            pinBoxArray[1].setBackgroundResource
                    (R.drawable.passcode_input_circle);
            pinBoxArray[2].setBackgroundResource
                    (R.drawable.passcode_input_circle);
            pinBoxArray[3].setBackgroundResource
                    (R.drawable.passcode_input_circle);
            Toast.makeText(getApplicationContext(), getString(R.string.Please_enter_your_4_digit_pin), Toast.LENGTH_LONG).show();
        } else {
            userEntered = "";
            pinBoxArray[0].setText("");
            pinBoxArray[1].setText("");
            pinBoxArray[2].setText("");
            pinBoxArray[3].setText("");
            pinBoxArray[0].setBackgroundResource
                    (R.drawable.passcode_input_circle);
            pinBoxArray[1].setBackgroundResource
                    (R.drawable.passcode_input_circle);
            pinBoxArray[2].setBackgroundResource
                    (R.drawable.passcode_input_circle);
            pinBoxArray[3].setBackgroundResource
                    (R.drawable.passcode_input_circle);
            Toast.makeText(getApplicationContext(), getString(R.string.Please_enter_your_4_digit_pin), Toast.LENGTH_LONG).show();
        }
    }
}
