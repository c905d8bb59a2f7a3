/*
 * Makes the user confirm the current lock credential before going on to set a new one, showing a
 * four-digit PIN keypad, a pattern grid or a fingerprint prompt according to the "lockType"
 * preference. onCreate applies night mode, opens the private "Preference" store and calls initUI,
 * which hides every included panel and then lets lockTypeChecking reveal and wire only the
 * matching one. PIN entry builds the shared userEntered string and fills pinBoxArray, and the
 * digit, clear and enter listeners and validation all read and reset that state. A correct PIN
 * opens SetPinActivity and a correct pattern opens SetPatternActivity, each finishing this screen.
 * The options button can swap in a backup keypad through fingerprintBackupPassword, which rebinds
 * the same shared fields.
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
import com.evmero.secureme.utility.PatternUtils;
import com.evmero.secureme.utility.Utility;
import com.evmero.secureme.view.PatternView;

import java.util.List;

public class ChangePinPatternActivity extends AppCompatActivity implements View.OnClickListener, PatternView.OnPatternListener {

    private static final int PIN_LENGTH = 4;
    private ImageView backArrow;
    /**
     * Static, so every instance of this activity shares it. It is overwritten from the "lockType"
     * preference each time lockTypeChecking runs.
     */
    public static String lockType = "";
    private PatternView mPatternView;
    Button button0, button1, button2, button3, button4, button5, button6, button7, button8, button9;
    ImageView buttonEnter, buttonClear;
    TextView pinBox0, pinBox1, pinBox2, pinBox3;
    TextView pinBox0Fingerprint, pinBox1Fingerprint, pinBox2Fingerprint, pinBox3Fingerprint;
    private TextView tv_pin_pattern;
    /**
     * Digits typed so far, never more than four, because the digit listeners stop appending at
     * length four. It stays null until lockTypeChecking or fingerprintBackupPassword sets it to an
     * empty string, and it is emptied again after every submit or rejection.
     */
    String userEntered;
    /**
     * The four boxes the keypad currently drives, where index i shows the (i+1)th digit.
     * fingerprintBackupPassword rebinds it to the backup boxes, so validation and the clear
     * listener act on whichever keypad was wired last.
     */
    TextView[] pinBoxArray;
    private Button pressedButton;
    private SharedPreferences sharedPreferences;
    /**
     * Read from "BACKUP_PASSWORD" in initUI. "Fingerprint_Pattern" changes the options label and
     * icon, and "Fingerprint_PIN" makes the options button open the backup PIN keypad.
     */
    private String backupPassword;
    private View pinView = null;
    private View patternView = null;
    private View fingerView = null;
    private View fingerprintResetPinView=null;
    /**
     * When true, both clear listeners ignore taps and leave the typed digits as they are.
     */
    boolean keyPadLockedFlag = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The night mode is chosen before setContentView, so the layout is inflated with the
        // selected mode.
        if (MyApp.getInstance().isNightModeEnabled()) {
            AppCompatDelegate.setDefaultNightMode(
                    AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(
                    AppCompatDelegate.MODE_NIGHT_NO);
        }
        setContentView(R.layout.activity_change_pin_pattern);
        // Every credential and flag this screen checks or writes lives in this app-private store
        // named "Preference".
        sharedPreferences = this.getSharedPreferences("Preference", MODE_PRIVATE);
        initUI();
    }

    /**
     * Looks up the four included panels and hides all of them, so that only the panel
     * lockTypeChecking picks ends up visible.
     */
    private void initUI() {
        pinView = findViewById(R.id.include_pin);
        patternView = findViewById(R.id.include_pattern);
        fingerView = findViewById(R.id.include_finger);
        fingerprintResetPinView = findViewById(R.id.include_pin_fingerReset);
        pinView.setVisibility(View.GONE);
        patternView.setVisibility(View.GONE);
        fingerView.setVisibility(View.GONE);
        fingerprintResetPinView.setVisibility(View.GONE);
        ImageView passwordOptionsBtn = findViewById(R.id.passwordOptionsBtn);
        tv_pin_pattern = findViewById(R.id.tv_pin_pattern);
        passwordOptionsBtn.setOnClickListener(this);
        // With the default empty string neither backup value matches, so the label and icon stay
        // as laid out and the options button does nothing.
        backupPassword = sharedPreferences.getString("BACKUP_PASSWORD", "");
        if (backupPassword.equals("Fingerprint_Pattern")) {
            tv_pin_pattern.setText(getString(R.string.use_pattern));
            passwordOptionsBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_pattern_icon));
        }
        // Runs only after sharedPreferences and the panel fields are set, because lockTypeChecking
        // reads both.
        lockTypeChecking();
        backArrow = findViewById(R.id.backArrow);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                Log.e("backArrow", "backArrow");
            }
        });
    }

    /**
     * Matches lockType case-insensitively, first against "pin", then against the pattern string
     * resource, then against the fingerprint resource. A value matching none of these, including
     * an empty one, leaves every panel hidden.
     */
    private void lockTypeChecking() {
        lockType = sharedPreferences.getString("lockType", "");
        if (lockType.equalsIgnoreCase("pin")) {
            pinView.setVisibility(View.VISIBLE);
            patternView.setVisibility(View.GONE);
            fingerView.setVisibility(View.GONE);
            //-----------------------------------Pin-----------------------------------------------//
            userEntered = "";
            // The font is loaded from assets once and shared by all ten digit buttons.
            Typeface type = Typeface.createFromAsset(getAssets(), "fonts/XpressiveBold.ttf");
            pinBox0 = (TextView) findViewById(R.id.pinBox0ChangePIN);
            pinBox1 = (TextView) findViewById(R.id.pinBox1ChangePIN);
            pinBox2 = (TextView) findViewById(R.id.pinBox2ChangePIN);
            pinBox3 = (TextView) findViewById(R.id.pinBox3ChangePIN);
            // Each box gets the asterisk transformation, so the filler text set later is shown
            // masked.
            pinBox0.setTransformationMethod(new Utility.AsteriskPasswordTransformationMethodNew());
            pinBox1.setTransformationMethod(new Utility.AsteriskPasswordTransformationMethodNew());
            pinBox2.setTransformationMethod(new Utility.AsteriskPasswordTransformationMethodNew());
            pinBox3.setTransformationMethod(new Utility.AsteriskPasswordTransformationMethodNew());
            pinBoxArray = new TextView[4];
            pinBoxArray[0] = pinBox0;
            pinBoxArray[1] = pinBox1;
            pinBoxArray[2] = pinBox2;
            pinBoxArray[3] = pinBox3;

            // One listener serves all ten digits and appends the button's label. Taps are ignored
            // once four digits are held.
            View.OnClickListener pinDigitListener = new View.OnClickListener() {
                @Override
                public void onClick(View button) {
                    pressedButton = (Button) button;
                    if (userEntered.length() < 4) {
                        userEntered = userEntered + pressedButton.getText();
                        Log.v("PinView", "User entered digits=" + userEntered.length());
                        // The box to fill is the new length minus one; for example, the third
                        // digit gives length 3 and fills box 2. The text "8" is a filler used
                        // whatever digit was pressed.
                        pinBoxArray[userEntered.length() - 1].setText("8");
                        pinBoxArray[userEntered.length() - 1].setBackgroundResource(R.drawable.passcode_filled_circle);
                        // The PIN is checked automatically on the fourth digit against the
                        // passwordFinal preference. A match opens SetPinActivity with "from" set
                        // to "change PIN" and finishes this screen. A mismatch leaves all four
                        // boxes filled until clear or Enter is pressed.
                        if (userEntered.length() == 4) {
                            String enteredPin = sharedPreferences.getString(getString(R.string.passwordFinal), "");
                            if (userEntered.length() == 4 && enteredPin.equalsIgnoreCase(userEntered)) {
                                userEntered = "";
                                Intent intent = new Intent(getApplicationContext(), SetPinActivity.class);
                                intent.putExtra("from", "change PIN");
                                startActivity(intent);
                                finish();
                            }
                        }
                    }
                }

            };
            button0 = (Button) pinView.findViewById(R.id.button0);
            button0.setTypeface(type);
            button0.setOnClickListener(pinDigitListener);

            button1 = (Button) pinView.findViewById(R.id.button1);
            button1.setTypeface(type);
            button1.setOnClickListener(pinDigitListener);

            button2 = (Button) pinView.findViewById(R.id.button2);
            button2.setTypeface(type);
            button2.setOnClickListener(pinDigitListener);

            button3 = (Button) pinView.findViewById(R.id.button3);
            button3.setTypeface(type);
            button3.setOnClickListener(pinDigitListener);

            button4 = (Button) pinView.findViewById(R.id.button4);
            button4.setTypeface(type);
            button4.setOnClickListener(pinDigitListener);

            button5 = (Button) pinView.findViewById(R.id.button5);
            button5.setTypeface(type);
            button5.setOnClickListener(pinDigitListener);

            button6 = (Button) pinView.findViewById(R.id.button6);
            button6.setTypeface(type);
            button6.setOnClickListener(pinDigitListener);

            button7 = (Button) pinView.findViewById(R.id.button7);
            button7.setTypeface(type);
            button7.setOnClickListener(pinDigitListener);

            button8 = (Button) pinView.findViewById(R.id.button8);
            button8.setTypeface(type);
            button8.setOnClickListener(pinDigitListener);

            button9 = (Button) pinView.findViewById(R.id.button9);
            button9.setTypeface(type);
            button9.setOnClickListener(pinDigitListener);

            // Deletes the last digit. For example, "123" becomes "12", and box 2, indexed by the
            // new length, is emptied and set back to the input circle. Taps on an empty entry do
            // nothing.
            buttonClear = (ImageView) pinView.findViewById(R.id.buttonClear);
            buttonClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (keyPadLockedFlag) {
                        return;
                    }
                    if (userEntered.length() > 0) {
                        userEntered = userEntered.substring(0, userEntered.length() - 1);
                        pinBoxArray[userEntered.length()].setText("");

                        pinBoxArray[userEntered.length()].setBackgroundResource(R.drawable.passcode_input_circle);
                    }
                }
            });
            // This Enter view checks against the "adminPassword" preference, which defaults to
            // null. Any non-empty entry is submitted, and a match opens HomeActivity. A mismatch
            // or a missing saved value wipes the boxes and shows invalid_Pass, and an empty entry
            // only shows a prompt.
            buttonEnter = (ImageView) findViewById(R.id.buttonEnter);
            buttonEnter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String savedPin = sharedPreferences.getString("adminPassword", null);
                    if(userEntered.length() > 0) {
                        if (savedPin != null && !savedPin.isEmpty() && savedPin.equalsIgnoreCase(userEntered)) {
                            Intent intent = new Intent(ChangePinPatternActivity.this, HomeActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            Toast.makeText(ChangePinPatternActivity.this, getResources().getString(R.string.invalid_Pass), Toast.LENGTH_LONG).show();
                            pinBoxArray[0].setText("");
                            pinBoxArray[1].setText("");
                            pinBoxArray[2].setText("");
                            pinBoxArray[3].setText("");

                            pinBoxArray[0].setBackgroundResource(R.drawable.passcode_input_circle);
                            pinBoxArray[1].setBackgroundResource(R.drawable.passcode_input_circle);
                            pinBoxArray[2].setBackgroundResource(R.drawable.passcode_input_circle);
                            pinBoxArray[3].setBackgroundResource(R.drawable.passcode_input_circle);
                            userEntered = "";
                        }
                    } else {
                        Toast.makeText(ChangePinPatternActivity.this, getResources().getString(R.string.pleaseenterpassword), Toast.LENGTH_LONG).show();
                    }
                }
            });
            // The field is repointed to the buttonEnterChangePIN view, which is routed through
            // onClick to validation. The listener just set stays on the buttonEnter view.
            buttonEnter = (ImageView) findViewById(R.id.buttonEnterChangePIN);
            // Setting the activity as listener replaces the logging listener that initUI set on
            // the same view; both finish the activity.
            backArrow = (ImageView) findViewById(R.id.backArrow);
            buttonEnter.setOnClickListener(this);
            backArrow.setOnClickListener(this);
        } else if (lockType.equalsIgnoreCase(getString(R.string.pattern))) {
            pinView.setVisibility(View.GONE);
            patternView.setVisibility(View.VISIBLE);
            fingerView.setVisibility(View.GONE);
            //--------------------------------------------------Pattern--------------------------------------//
            mPatternView = (PatternView) patternView.findViewById(R.id.pl_pattern);
            // isStealthModeEnabled returns false here, so the drawn path stays visible unless a
            // subclass overrides it.
            mPatternView.setInStealthMode(isStealthModeEnabled());
            mPatternView.setOnPatternListener(this);
        } else if (lockType.equalsIgnoreCase(this.getString(R.string.fingerprint))) {
            pinView.setVisibility(View.GONE);
            patternView.setVisibility(View.GONE);
            fingerView.setVisibility(View.VISIBLE);
            //-----------------------------------------FingerPrint---------------------------------//
            FingerprintVerify fpv = new FingerprintVerify(lockType, null);
            fpv.fingerPrintVerify(this, null, null, false, "changepin");
        }


    }

    /**
     * Dispatches taps from views that use the activity itself as their listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both Enter buttons, this one and buttonEnterReset, call validation, which checks
            // whichever boxes pinBoxArray currently holds.
            case R.id.buttonEnterChangePIN:
                validation();
                break;

            case R.id.backArrow:
                finish();
                break;
            // The options button acts only when backupPassword selects a backup method.
            case R.id.passwordOptionsBtn:
                fingerprintBackupPassword();
                break;
            case R.id.buttonEnterReset:
                validation();
                break;

            default:
                break;
        }
    }

    /**
     * Only "Fingerprint_PIN" opens the backup keypad. It hides the other panels, resets
     * userEntered and rebinds pinBoxArray and the button fields to the "Finger" views. Any other
     * value falls through to showing the pattern grid.
     */
    private void fingerprintBackupPassword() {
        if (backupPassword.equals("Fingerprint_PIN")) {
            fingerprintResetPinView.setVisibility(View.VISIBLE);
            patternView.setVisibility(View.GONE);
            fingerView.setVisibility(View.GONE);
            pinView.setVisibility(View.GONE);

            userEntered = "";
            Typeface type = Typeface.createFromAsset(getAssets(), "fonts/XpressiveBold.ttf");
            pinBox0Fingerprint = (TextView) findViewById(R.id.pinBox0Finger);
            pinBox1Fingerprint = (TextView) findViewById(R.id.pinBox1Finger);
            pinBox2Fingerprint = (TextView) findViewById(R.id.pinBox2Finger);
            pinBox3Fingerprint = (TextView) findViewById(R.id.pinBox3Finger);
            pinBox0Fingerprint.setTransformationMethod(new Utility.AsteriskPasswordTransformationMethodNew());
            pinBox1Fingerprint.setTransformationMethod(new Utility.AsteriskPasswordTransformationMethodNew());
            pinBox2Fingerprint.setTransformationMethod(new Utility.AsteriskPasswordTransformationMethodNew());
            pinBox3Fingerprint.setTransformationMethod(new Utility.AsteriskPasswordTransformationMethodNew());
            pinBoxArray = new TextView[4];
            pinBoxArray[0] = pinBox0Fingerprint;
            pinBoxArray[1] = pinBox1Fingerprint;
            pinBoxArray[2] = pinBox2Fingerprint;
            pinBoxArray[3] = pinBox3Fingerprint;

            // This listener behaves the same as the main keypad's digit listener: it appends up to
            // four digits, shows the filler and auto-checks against passwordFinal on the fourth.
            View.OnClickListener pinDigitListener = new View.OnClickListener() {
                @Override
                public void onClick(View button) {
                    pressedButton = (Button) button;
                    if (userEntered.length() < 4) {
                        userEntered = userEntered + pressedButton.getText();
                        Log.v("PinView", "User entered digits=" + userEntered.length());
                        pinBoxArray[userEntered.length() - 1].setText("8");
                        pinBoxArray[userEntered.length() - 1].setBackgroundResource(R.drawable.passcode_filled_circle);
                        if (userEntered.length() == 4) {
                            String enteredPin = sharedPreferences.getString(getString(R.string.passwordFinal), "");
                            if (userEntered.length() == 4 && enteredPin.equalsIgnoreCase(userEntered)) {
                                userEntered = "";
                                Intent intent = new Intent(getApplicationContext(), SetPinActivity.class);
                                intent.putExtra("from", "change PIN");
                                startActivity(intent);
                                finish();
                            }
                        }
                    }
                }

            };
            button0 = (Button) findViewById(R.id.button0Finger);
            button0.setTypeface(type);
            button0.setOnClickListener(pinDigitListener);

            button1 = (Button) findViewById(R.id.button1Finger);
            button1.setTypeface(type);
            button1.setOnClickListener(pinDigitListener);

            button2 = (Button) findViewById(R.id.button2Finger);
            button2.setTypeface(type);
            button2.setOnClickListener(pinDigitListener);

            button3 =(Button) findViewById(R.id.button3Finger);
            button3.setTypeface(type);
            button3.setOnClickListener(pinDigitListener);

            button4 =(Button) findViewById(R.id.button4Finger);
            button4.setTypeface(type);
            button4.setOnClickListener(pinDigitListener);

            button5 = (Button) findViewById(R.id.button5Finger);
            button5.setTypeface(type);
            button5.setOnClickListener(pinDigitListener);

            button6 = (Button) findViewById(R.id.button6Finger);
            button6.setTypeface(type);
            button6.setOnClickListener(pinDigitListener);

            button7 = (Button) findViewById(R.id.button7Finger);
            button7.setTypeface(type);
            button7.setOnClickListener(pinDigitListener);

            button8 = (Button) findViewById(R.id.button8Finger);
            button8.setTypeface(type);
            button8.setOnClickListener(pinDigitListener);

            button9 = (Button) findViewById(R.id.button9Finger);
            button9.setTypeface(type);
            button9.setOnClickListener(pinDigitListener);

            // Uses the same trim rule as the main clear button, but removes digits from the backup
            // boxes now held in pinBoxArray.
            buttonClear = (ImageView) findViewById(R.id.buttonClearFinger);
            buttonClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (keyPadLockedFlag) {
                        return;
                    }
                    if (userEntered.length() > 0) {
                        userEntered = userEntered.substring(0, userEntered.length() - 1);
                        pinBoxArray[userEntered.length()].setText("");

                        pinBoxArray[userEntered.length()].setBackgroundResource(R.drawable.passcode_input_circle);
                    }
                }
            });
            // buttonEnterReset reaches validation through onClick.
            buttonEnter = (ImageView) findViewById(R.id.buttonEnterReset);
            buttonEnter.setOnClickListener(this);

        } else {
            // Any backupPassword other than "Fingerprint_PIN" shows the pattern panel and attaches
            // this activity to the grid, whatever the main lock type is.
            pinView.setVisibility(View.GONE);
            patternView.setVisibility(View.VISIBLE);
            fingerView.setVisibility(View.GONE);
            //--------------------------------------------------Pattern--------------------------------------//
            mPatternView = (PatternView) patternView.findViewById(R.id.pl_pattern);
            mPatternView.setInStealthMode(isStealthModeEnabled());
            mPatternView.setOnPatternListener(this);
        }

    }

    /**
     * Compares userEntered with the passwordFinal preference, ignoring case, which makes no
     * difference for digits. Exactly four matching digits open SetPinActivity and finish this
     * screen. Every other outcome empties userEntered, blanks all four boxes and shows a toast.
     */
    private void validation() {
        String savedPassword = sharedPreferences.getString(getString(R.string.passwordFinal), "");
        if (userEntered.length() == 4 && savedPassword.equalsIgnoreCase(userEntered)) {
            userEntered = "";
            Intent intent = new Intent(getApplicationContext(), SetPinActivity.class);
            intent.putExtra("from", "change PIN");
            startActivity(intent);
            finish();
        } else if (userEntered.length() == 4 && savedPassword != userEntered) { //Invalid pin
            userEntered = "";
            pinBoxArray[0].setText("");
            pinBoxArray[1].setText("");
            pinBoxArray[2].setText("");
            pinBoxArray[3].setText("");
            pinBoxArray[0].setBackgroundResource(R.drawable.passcode_input_circle);
            pinBoxArray[1].setBackgroundResource(R.drawable.passcode_input_circle);
            pinBoxArray[2].setBackgroundResource(R.drawable.passcode_input_circle);
            pinBoxArray[3].setBackgroundResource(R.drawable.passcode_input_circle);
            Toast.makeText(getApplicationContext(), getString(R.string.invalid_Pin), Toast.LENGTH_LONG).show();
        } else if (userEntered.length() < 4) {
            userEntered = "";
            pinBoxArray[0].setText("");
            pinBoxArray[1].setText("");
            pinBoxArray[2].setText("");
            pinBoxArray[3].setText("");
            pinBoxArray[0].setBackgroundResource(R.drawable.passcode_input_circle);
            pinBoxArray[1].setBackgroundResource(R.drawable.passcode_input_circle);
            pinBoxArray[2].setBackgroundResource(R.drawable.passcode_input_circle);
            pinBoxArray[3].setBackgroundResource(R.drawable.passcode_input_circle);
            Toast.makeText(getApplicationContext(), getString(R.string.Please_enter_your_4_digit_pin), Toast.LENGTH_LONG).show();
        } else {
            userEntered = "";
            pinBoxArray[0].setText("");
            pinBoxArray[1].setText("");
            pinBoxArray[2].setText("");
            pinBoxArray[3].setText("");
            pinBoxArray[0].setBackgroundResource(R.drawable.passcode_input_circle);
            pinBoxArray[1].setBackgroundResource(R.drawable.passcode_input_circle);
            pinBoxArray[2].setBackgroundResource(R.drawable.passcode_input_circle);
            pinBoxArray[3].setBackgroundResource(R.drawable.passcode_input_circle);
            Toast.makeText(getApplicationContext(), getString(R.string.Please_enter_your_4_digit_pin), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only onPatternDetected acts; the start, clear and cell-added callbacks are empty.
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
     * Converts the drawn cells to a string and compares it with the preference stored under the
     * pattern string resource. The default is null, and equalsIgnoreCase(null) returns false, so
     * with no saved pattern every attempt is rejected.
     */
    @Override
    public void onPatternDetected(List<PatternView.Cell> pattern) {
        String savedPassword = sharedPreferences.getString(getString(R.string.pattern), null);
        if (PatternUtils.convertPattern(pattern).equalsIgnoreCase(savedPassword)) {
            // The change flag is written before SetPatternActivity starts.
            snackBarFirst();
            Intent intent = new Intent(this, SetPatternActivity.class);
            intent.putExtra("from", "Change Pattern");
            startActivity(intent);
            // The grid is cleared before finishing, so it is empty if this screen is shown again.
            mPatternView.clearPattern();
            finish();
        } else {
            // On a mismatch the grid is cleared so the user can draw again straight away.
            mPatternView.clearPattern();
            Toast.makeText(getApplicationContext(), getString(R.string.invalid_Pattern), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Sets the isChangePinActivity preference to true. apply() updates the in-memory preferences
     * at once and writes them to disk in the background.
     */
    private void snackBarFirst() {
        SharedPreferences.Editor sharedEditor = this.sharedPreferences.edit();
        sharedEditor.putBoolean(getString(R.string.isChangePinActivity), true);
        sharedEditor.apply();
    }


    /**
     * Controls whether the pattern grid hides the drawn path. It is returned for both pattern
     * set-ups.
     */
    protected boolean isStealthModeEnabled() {
        return false;
    }

    /**
     * onResume only calls the superclass and adds no state handling.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * onPause also only calls the superclass, so the typed digits survive while the screen is
     * paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }
}
