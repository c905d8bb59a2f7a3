/*
 * Runs a six-digit PIN screen that checks digits tapped on an on-screen keypad against the PIN
 * stored under "sixdigitpin" in the "Preference" shared preferences, and opens SetPatternActivity
 * when they match. Digit buttons append to the userEntered string and fill the matching box in
 * pinBoxLengthArray. The clear key removes the last digit, and the enter key runs validation(),
 * which resets the boxes and shows a toast on a short or wrong PIN. A match is also checked as
 * soon as the sixth digit is tapped. The resend link starts a network request behind a progress
 * dialog, which the response callback then dismisses.
 */
package com.evmero.secureme.ui;

import android.app.ProgressDialog;
import android.content.Context;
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
import com.evmero.secureme.apirequests.APIHandler;
import com.evmero.secureme.listener.ResponseListener;
import com.evmero.secureme.utility.FirebaseAnalyticsInstance;
import com.evmero.secureme.utility.Utility;

import java.util.Objects;

import org.json.JSONObject;

public class SixDigitPinActivity extends AppCompatActivity implements ResponseListener, View.OnClickListener {
    /**
     * Opened on the "Preference" file in onCreate and read afresh on every PIN check, so a PIN
     * stored elsewhere is seen on the next comparison.
     */
    private SharedPreferences sharedPreferences;
    /**
     * Set to this activity in onCreate and handed to APIHandler, so the resend response comes back
     * to responseListener().
     */
    private ResponseListener responseListener;
    /**
     * Sizes pinBoxLengthArray and caps userEntered. validation() compares against the literal 6
     * and indexes boxes 0 to 5 directly, so a different length means editing both places.
     */
    private final int PIN_LENGTH = 6;
    /**
     * When true, the clear key does nothing; the digit keys and the enter key do not check it.
     */
    private boolean keyPadLockedFlag = false;
    private TextView[] pinBoxLengthArray;
    /**
     * Digits typed so far, in order. Its length is also the number of filled boxes, so box i is
     * filled exactly when i < userEntered.length().
     */
    private String userEntered;
    private TextView pressedButton;
    private ProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The mode is chosen before setContentView, so the layout is inflated under the selected
        // day or night setting.
        boolean isNightModeEnabled = MyApp.getInstance().isNightModeEnabled();
        if (isNightModeEnabled) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
        setContentView(R.layout.activity_six_digit_pin_new);
        sharedPreferences = getSharedPreferences("Preference", Context.MODE_PRIVATE);
        responseListener = this;
        initUI();
    }

    /**
     * Initial Definitions
     */
    private void initUI() {
        // Starting empty keeps userEntered in step with the six boxes, which start unfilled.
        userEntered = "";
        Typeface myItalicTypeface = Typeface.createFromAsset(getAssets(), "fonts/XpressiveBold.ttf");
        //Pin layout code starts here
        TextView pin0 = findViewById(R.id.pinBox0);
        TextView pin1 = findViewById(R.id.pinBox1);
        TextView pin2 = findViewById(R.id.pinBox2);
        TextView pin3 = findViewById(R.id.pinBox3);
        TextView pin4 = findViewById(R.id.pinBox4);
        TextView pin5 = findViewById(R.id.pinBox5);
        // Each box gets its own transformation method instance, set before any text is placed in
        // it.
        pin0.setTransformationMethod(new Utility.AsteriskPasswordTransformationMethodNew());
        pin1.setTransformationMethod(new Utility.AsteriskPasswordTransformationMethodNew());
        pin2.setTransformationMethod(new Utility.AsteriskPasswordTransformationMethodNew());
        pin3.setTransformationMethod(new Utility.AsteriskPasswordTransformationMethodNew());
        pin4.setTransformationMethod(new Utility.AsteriskPasswordTransformationMethodNew());
        pin5.setTransformationMethod(new Utility.AsteriskPasswordTransformationMethodNew());
        pinBoxLengthArray = new TextView[PIN_LENGTH];
        pinBoxLengthArray[0] = pin0;
        pinBoxLengthArray[1] = pin1;
        pinBoxLengthArray[2] = pin2;
        pinBoxLengthArray[3] = pin3;
        pinBoxLengthArray[4] = pin4;
        pinBoxLengthArray[5] = pin5;
        View.OnClickListener pinKeyListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The appended text is the tapped button's label, so each label must be a single
                // digit for the length count to line up with the boxes.
                pressedButton = (TextView) view;
                // Taps past the sixth digit are ignored, so userEntered never grows beyond
                // PIN_LENGTH.
                if (userEntered.length() < PIN_LENGTH) {
                    userEntered += pressedButton.getText().toString();
                    Log.v("PinView", "User entered digits=" + userEntered.length());
                    // The new length minus one is the box for this digit: with "12" entered,
                    // tapping 3 gives "123" and fills box index 2. The box gets a fixed
                    // placeholder character, so the real digit stays only in userEntered.
                    pinBoxLengthArray[userEntered.length() - 1].setText("8");
                    pinBoxLengthArray[userEntered.length() - 1]
                            .setBackgroundResource(R.drawable.passcode_filled_circle);
                    if (userEntered.length() == PIN_LENGTH) {
                        // Auto-check on the sixth digit. On a mismatch nothing is reset here, so
                        // the user must clear digits or press enter, where validation() resets the
                        // boxes.
                        String PIN_NUMBER = sharedPreferences.getString("sixdigitpin", "");
                        if (userEntered.length() == PIN_LENGTH && PIN_NUMBER.equalsIgnoreCase(userEntered)) {
                            userEntered = "";
                            Intent setPatern = new Intent(SixDigitPinActivity.this, SetPatternActivity.class);
                            startActivity(setPatern);
                            // finish() takes this screen off the back stack after a match made by
                            // typing; the enter-key path in validation() starts the same screen
                            // without finishing.
                            finish();
                        }
                    }
                }
            }
        };
        // All ten digit buttons get the asset typeface and share pinKeyListener.
        Button button0 = findViewById(R.id.button0);
        button0.setTypeface(myItalicTypeface);
        button0.setOnClickListener(pinKeyListener);
        Button button1 = findViewById(R.id.button1);
        button1.setTypeface(myItalicTypeface);
        button1.setOnClickListener(pinKeyListener);
        Button button2 = findViewById(R.id.button2);
        button2.setTypeface(myItalicTypeface);
        button2.setOnClickListener(pinKeyListener);
        Button button3 = findViewById(R.id.button3);
        button3.setTypeface(myItalicTypeface);
        button3.setOnClickListener(pinKeyListener);
        Button button4 = findViewById(R.id.button4);
        button4.setTypeface(myItalicTypeface);
        button4.setOnClickListener(pinKeyListener);
        Button button5 = findViewById(R.id.button5);
        button5.setTypeface(myItalicTypeface);
        button5.setOnClickListener(pinKeyListener);
        Button button6 = findViewById(R.id.button6);
        button6.setTypeface(myItalicTypeface);
        button6.setOnClickListener(pinKeyListener);
        Button button7 = findViewById(R.id.button7);
        button7.setTypeface(myItalicTypeface);
        button7.setOnClickListener(pinKeyListener);
        Button button8 = findViewById(R.id.button8);
        button8.setTypeface(myItalicTypeface);
        button8.setOnClickListener(pinKeyListener);
        Button button9 = findViewById(R.id.button9);
        button9.setTypeface(myItalicTypeface);
        button9.setOnClickListener(pinKeyListener);
        ImageView buttonClear = findViewById(R.id.buttonClear);
        buttonClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (keyPadLockedFlag) {
                    return;
                }
                // Removing the last digit makes the new length equal the index of the box to
                // empty: "123" becomes "12", and box index 2 is cleared and given the empty-circle
                // background. Nothing happens on an empty entry.
                if (userEntered.length() > 0) {
                    userEntered = userEntered.substring(0, userEntered.length() - 1);
                    pinBoxLengthArray[userEntered.length()].setText("");
                    pinBoxLengthArray[userEntered.length()]
                            .setBackgroundResource(R.drawable.passcode_input_circle);
                }
            }
        });
        ImageView buttonEnter = findViewById(R.id.buttonEnter);
        buttonEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validation();
            }
        });
        TextView resendPin = findViewById(R.id.resendPin);
        // The resend link is routed to the activity's own onClick(View).
        resendPin.setOnClickListener(this);
    }

    /**
     * Checks in order. An empty entry shows a toast and leaves the boxes. One to five digits clear
     * userEntered and all six boxes before a toast. Six digits matching the stored PIN, ignoring
     * case, open SetPatternActivity. Anything else resets the boxes and shows the invalid-PIN
     * string. Worked case: "1234" takes the second branch, so the user restarts from an empty
     * entry.
     */
    private void validation() {
        String PIN_NUMBER = sharedPreferences.getString("sixdigitpin", "");
        if (userEntered.length() == 0) {
            showErrorMessage("PIN should not empty. Please enter valid PIN");
        } else if (userEntered.length() < 6) {
            userEntered = "";
            pinBoxLengthArray[0].setText("");
            pinBoxLengthArray[1].setText("");
            pinBoxLengthArray[2].setText("");
            pinBoxLengthArray[3].setText("");
            pinBoxLengthArray[4].setText("");
            pinBoxLengthArray[5].setText("");
            pinBoxLengthArray[0].setBackgroundResource(R.drawable.passcode_input_circle);
            pinBoxLengthArray[1].setBackgroundResource(R.drawable.passcode_input_circle);
            pinBoxLengthArray[2].setBackgroundResource(R.drawable.passcode_input_circle);
            pinBoxLengthArray[3].setBackgroundResource(R.drawable.passcode_input_circle);
            pinBoxLengthArray[4].setBackgroundResource(R.drawable.passcode_input_circle);
            pinBoxLengthArray[5].setBackgroundResource(R.drawable.passcode_input_circle);
            showErrorMessage("Please enter 6 digit valid PIN");
        } else if (userEntered.length() == 6 && Objects.requireNonNull(PIN_NUMBER).equalsIgnoreCase(userEntered)) {
            userEntered = "";
            Intent setPatern = new Intent(SixDigitPinActivity.this, SetPatternActivity.class);
            startActivity(setPatern);
        } else {
            // Reached only with six digits that differ from the stored PIN even ignoring case, so
            // this exact-case test is also true and the reset runs.
            if (!Objects.requireNonNull(PIN_NUMBER).equals(userEntered)) {
                userEntered = "";
                pinBoxLengthArray[0].setText("");
                pinBoxLengthArray[1].setText("");
                pinBoxLengthArray[2].setText("");
                pinBoxLengthArray[3].setText("");
                pinBoxLengthArray[4].setText("");
                pinBoxLengthArray[5].setText("");
                pinBoxLengthArray[0].setBackgroundResource(R.drawable.passcode_input_circle);
                pinBoxLengthArray[1].setBackgroundResource(R.drawable.passcode_input_circle);
                pinBoxLengthArray[2].setBackgroundResource(R.drawable.passcode_input_circle);
                pinBoxLengthArray[3].setBackgroundResource(R.drawable.passcode_input_circle);
                pinBoxLengthArray[4].setBackgroundResource(R.drawable.passcode_input_circle);
                pinBoxLengthArray[5].setBackgroundResource(R.drawable.passcode_input_circle);
                showErrorMessage(getString(R.string.invalid_Pin));
            }
        }
    }

    /*=========================================================================================
     * Method: showErrorMessage
     * Description: This method shows the Toast message of passed as parameter
     =========================================================================================*/
    private void showErrorMessage(String message) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        toast.show();
    }

    @Override
    public void responseListener(JSONObject response) {
        // progressDialog is assigned only in onClick just before the request is sent, so this
        // callback expects that request to have been made; the response body is not read.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        // Only the resend link is attached to this handler; other views reaching it are ignored.
        if (view.getId() == R.id.resendPin) {

            // Without a network, no dialog or request is created and only a toast is shown.
            if (Utility.isNetworkAvailable(this)) {
                FirebaseAnalyticsInstance.sendEvent(this,
                        getString(R.string.six_digit_pin_screen),
                        getString(R.string.resend_pin_clicked));

                // A new dialog is built on each tap and replaces the field, so the response
                // callback dismisses the most recent one.
                progressDialog = new ProgressDialog(this, R.style.MyAlertDialogStyle);
                progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.rotate_progress_bar));
                progressDialog.setMessage(getResources().getString(R.string.loading1));
                progressDialog.show();
                // The request body comes from Utility.jsonRequestObjectSixDigPIN, and the reply
                // goes to the listener stored in onCreate.
                new APIHandler(SixDigitPinActivity.this,
                        "https://app.example/secureme_api_v3/forgotKiosk", responseListener,
                        Utility.jsonRequestObjectSixDigPIN(this));

            } else {
                Toast.makeText(this, getResources().getString(R.string.noNetwork), Toast.LENGTH_LONG).show();

            }
        }
    }


}
