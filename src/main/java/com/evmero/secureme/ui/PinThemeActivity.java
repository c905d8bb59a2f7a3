/*
 * Shows a four-digit PIN lock screen whose layout variant comes from the "Themes" string set
 * stored in the "Preference" shared preferences. Each keypad press appends a digit to userEntered
 * and fills the matching masked box. On the fourth digit, the entry is checked against the stored
 * "adminPassword". A match writes userActivated = 0, opens HomeActivity, finishes this screen and
 * stops LockService. The submit button runs the same check for an entry of any length and resets
 * on a mismatch, and the clear button removes the last digit. The forgot-PIN link shows a dialog
 * hinting the registered email and can send a request through APIHandler, with this activity as
 * the ResponseListener.
 */
package com.evmero.secureme.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.evmero.secureme.R;
import com.evmero.secureme.apirequests.APIHandler;
import com.evmero.secureme.listener.ResponseListener;
import com.evmero.secureme.service.LockService;
import com.evmero.secureme.utility.FirebaseAnalyticsInstance;
import com.evmero.secureme.utility.Utility;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class PinThemeActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener {

    private TextView mZeroButton, mOneButton, mTwoButton, mThreeButton, mFourButton;
    private TextView mFiveButton, mSixButton, mSevenButton, mEightButton, mNineButton;
    private TextView pressedButton;
    private ImageView mClearButton, mSubmitButton;
    /**
     * Matches the four pin boxes in pinBoxArray.
     */
    private static final int PIN_LENGTH = 4;
    /**
     * The clear button removes digits only while this is false.
     */
    private boolean keyPadLockedFlag = false;
    /**
     * Digits typed so far; its length equals the number of filled boxes.
     */
    private String userEntered;
    private TextView pinBox0, pinBox1, pinBox2, pinBox3;
    boolean comingFromService;
    private TextView[] pinBoxArray;
    private SharedPreferences mSharedpreferences;
    private SharedPreferences.Editor editor;
    /**
     * Holds this activity so the anonymous click listener can hand it to APIHandler.
     */
    private ResponseListener responseListener;
    /**
     * Created only when OK is tapped in the forgot-PIN dialog with the network available.
     */
    private ProgressDialog progressDialog = null;
    private Set<String> themes = new HashSet<>();

    /**
     * Sets up the PIN screen in the selected theme.
     *
     * @param savedInstanceState savedInstanceState Bundle savedInstanceState
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSharedpreferences = getSharedPreferences("Preference", Context.MODE_PRIVATE);
        editor = mSharedpreferences.edit();
        // Returns null if no theme set was ever saved; that case falls to the default layout.
        themes=mSharedpreferences.getStringSet("Themes",null);
        // The set is tested for "0", "1", "2" and "3" in that order, so a set holding several ids
        // gets the first match. For example, {"1","3"} uses activity_pin_theme2.
        if(themes == null || themes.contains("0"))
        {
            setContentView(R.layout.activity_pin_theme);
            Utility.darkenStatusBar(PinThemeActivity.this, R.color.colorPrimaryDark);
        }
        else if(themes.contains("1"))
        {
            setContentView(R.layout.activity_pin_theme2);
            Utility.darkenStatusBar(PinThemeActivity.this, R.color.pintheme2_statusbar_color);
        }
        else if(themes.contains("2"))
        {
            setContentView(R.layout.activity_pin_theme3);
            Utility.darkenStatusBar(PinThemeActivity.this, R.color.pintheme2_statusbar_color);
        }
        else if(themes.contains("3"))
        {
            setContentView(R.layout.activity_pin_theme4);
            Utility.darkenStatusBar(PinThemeActivity.this, R.color.pintheme2_statusbar_color);
        }

        responseListener = this;


        TextView mForgotPin = findViewById(R.id.forgotPinTxtView);
        mForgotPin.setOnClickListener(this);

        userEntered = "";
        // One typeface is loaded from assets and applied to all ten digit buttons below.
        Typeface buttonTypeface = Typeface.createFromAsset(getAssets(), "fonts/XpressiveBold.ttf");

        pinBox0 = findViewById(R.id.pinBox0);
        pinBox1 = findViewById(R.id.pinBox1);
        pinBox2 = findViewById(R.id.pinBox2);
        pinBox3 = findViewById(R.id.pinBox3);

        // Each box shows asterisks instead of its text.
        pinBox0.setTransformationMethod(new Utility.AsteriskPasswordTransformationMethod());
        pinBox1.setTransformationMethod(new Utility.AsteriskPasswordTransformationMethod());
        pinBox2.setTransformationMethod(new Utility.AsteriskPasswordTransformationMethod());
        pinBox3.setTransformationMethod(new Utility.AsteriskPasswordTransformationMethod());

        // Index i holds the box for the (i+1)th digit.
        pinBoxArray = new TextView[4];
        pinBoxArray[0] = pinBox0;
        pinBoxArray[1] = pinBox1;
        pinBoxArray[2] = pinBox2;
        pinBoxArray[3] = pinBox3;

        View.OnClickListener pinButtonHandler = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                pressedButton = (TextView) view;
                // Presses after the fourth digit are ignored.
                if (userEntered.length() < PIN_LENGTH) {
                    // The pressed button's own text is the digit appended.
                    userEntered = userEntered + pressedButton.getText().toString();
                    Log.v("PinView", "User entered digits=" + userEntered.length());
                    // The box for the newest digit gets placeholder text that displays masked. For
                    // example, after the second digit, index 1 is filled.
                    pinBoxArray[userEntered.length() - 1].setText("8");
                    if (userEntered.length() == PIN_LENGTH) {
                        // Checked automatically on the fourth digit. A wrong entry is left in
                        // place; only the clear button or the submit button's mismatch branch
                        // resets it.
                        String passcode = mSharedpreferences.getString("adminPassword",
                                null);
                        if (passcode != null) {
                            if (!passcode.isEmpty()) {
                                // Comparison ignores case.
                                if (passcode.equalsIgnoreCase(userEntered)) {
                                    // apply() saves userActivated = 0 asynchronously before
                                    // leaving.
                                    editor.putInt("userActivated", 0);
                                    editor.apply();
                                    Intent homeIntent = new Intent(PinThemeActivity.this, HomeActivity.class);
                                    startActivity(homeIntent);
                                    finish();
                                    // finish() does not end this method, so the lock service is
                                    // still stopped after it.
                                    stopService(new Intent(PinThemeActivity.this, LockService.class));
                                }

                            }
                        }
                    }
                }
            }

            // Opens the system uninstall screen for the package given in the data URI, asking for
            // a result.
            private void uninstall (){
                Intent intent = new Intent(Intent.ACTION_DELETE);
                intent.setData(Uri.parse("package:com.evmero.secureme"));

                intent.putExtra("packageName", "com.evmero.secureme");
                intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
                startActivity(intent);
            }
        };

        mZeroButton = findViewById(R.id.zero_button);
        mZeroButton.setTypeface(buttonTypeface);
        mZeroButton.setOnClickListener(pinButtonHandler);
        mOneButton = findViewById(R.id.one_button);
        mOneButton.setTypeface(buttonTypeface);
        mOneButton.setOnClickListener(pinButtonHandler);
        mTwoButton = findViewById(R.id.two_button);
        mTwoButton.setTypeface(buttonTypeface);
        mTwoButton.setOnClickListener(pinButtonHandler);
        mThreeButton = findViewById(R.id.three_button);
        mThreeButton.setTypeface(buttonTypeface);
        mThreeButton.setOnClickListener(pinButtonHandler);
        mFourButton = findViewById(R.id.four_button);
        mFourButton.setTypeface(buttonTypeface);
        mFourButton.setOnClickListener(pinButtonHandler);
        mFiveButton = findViewById(R.id.five_button);
        mFiveButton.setTypeface(buttonTypeface);
        mFiveButton.setOnClickListener(pinButtonHandler);
        mSixButton = findViewById(R.id.six_button);
        mSixButton.setTypeface(buttonTypeface);
        mSixButton.setOnClickListener(pinButtonHandler);
        mSevenButton = findViewById(R.id.seven_button);
        mSevenButton.setTypeface(buttonTypeface);
        mSevenButton.setOnClickListener(pinButtonHandler);
        mEightButton = findViewById(R.id.eight_button);
        mEightButton.setTypeface(buttonTypeface);
        mEightButton.setOnClickListener(pinButtonHandler);
        mNineButton = findViewById(R.id.nine_button);
        mNineButton.setTypeface(buttonTypeface);
        mNineButton.setOnClickListener(pinButtonHandler);
        mSubmitButton = findViewById(R.id.submit_button);
        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String passcode = mSharedpreferences.getString("adminPassword", null);
                // Submit accepts an entry of any non-zero length, but only an exact
                // (case-insensitive) match unlocks.
                if (userEntered.length() > 0) {
                    if (passcode != null && !passcode.isEmpty() && passcode.equalsIgnoreCase(userEntered)) {
                        editor.putInt("userActivated", 0);
                        editor.apply();
                        Intent homeIntent = new Intent(PinThemeActivity.this, HomeActivity.class);
                        startActivity(homeIntent);
                        finish();
                        stopService(new Intent(PinThemeActivity.this, LockService.class));

                    } else {
                        // On a mismatch, or when no PIN is stored, shows an error, empties all
                        // four boxes and resets the entry.
                        Toast.makeText(PinThemeActivity.this, getResources().getString(R.string.invalid_Pass), Toast.LENGTH_LONG).show();
                        pinBoxArray[0].setText("");
                        pinBoxArray[1].setText("");
                        pinBoxArray[2].setText("");
                        pinBoxArray[3].setText("");
                        userEntered = "";
                    }
                } else {
                    // With nothing entered, only a prompt is shown.
                    Toast.makeText(PinThemeActivity.this, getResources().getString(R.string.pleaseenterpassword), Toast.LENGTH_LONG).show();
                }
            }
        });

        mClearButton = findViewById(R.id.clear_button);
        mClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!keyPadLockedFlag) {
                    if (userEntered.length() > 0) {
                        // Drops the last digit, then clears the box at the new length. For
                        // example, "123" becomes "12" and pinBoxArray[2] is emptied.
                        userEntered = userEntered.substring(0, userEntered.length() - 1);
                        pinBoxArray[userEntered.length()].setText("");
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only the forgot-PIN view is handled. The analytics event is sent before the network
        // check, so it is logged even when offline.
        if (view.getId() == R.id.forgotPinTxtView) {
            FirebaseAnalyticsInstance.sendEvent(this, getString(R.string.enterpasswordTheme_screen),getString(R.string.forgot_password_textview_cliked));
            if (Utility.isNetworkAvailable(this)) {
                forgotPasswordPopup();
            } else {
                Toast.makeText(this, getString(R.string.noNetwork), Toast.LENGTH_LONG).show();
            }
        }
    }

    //Dialog function
    private void forgotPasswordPopup() {
        final Dialog dialog = new Dialog(PinThemeActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.forgot_email_popup);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The dialog spans 98% of the screen width.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.98);
        dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(true);
        // The back key closes the dialog, but a touch outside it does not.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        ImageView closeBtn = dialog.findViewById(R.id.btn_close);
        TextView email = dialog.findViewById(R.id.emailInfo);
        // May be null when no email is stored; it is passed to hintRegisteredMailId unchanged.
        String adminEmail = mSharedpreferences.getString("adminEmail", null);
        email.setText(getString(R.string.email_info)+" "+Utility.hintRegisteredMailId(adminEmail)+getString(R.string.email_end));
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog.isShowing()){
                    dialog.dismiss();
                }
            }
        });

        Button ok = dialog.findViewById(R.id.okBtn);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The network is checked again here, since it can change while the dialog is open.
                if (Utility.isNetworkAvailable(PinThemeActivity.this)) {
                    progressDialog = new ProgressDialog(PinThemeActivity.this, R.style.MyAlertDialogStyle);
                    progressDialog.setIndeterminateDrawable(PinThemeActivity.this.getResources().getDrawable(R.drawable.rotate_progress_bar));
                    progressDialog.setMessage(getString(R.string.loading));
                    progressDialog.show();
                    // The handler receives the endpoint, this activity as listener and the request
                    // body from Utility.jsonRequestObject; the reply is handled in
                    // responseListener.
                    APIHandler apiHandler = new APIHandler(PinThemeActivity.this, "https://app.backend.example/secureme_api_v3/forgotKiosk", responseListener, Utility.jsonRequestObject(PinThemeActivity.this));
                } else {
                    Toast.makeText(PinThemeActivity.this, getString(R.string.noNetwork), Toast.LENGTH_LONG).show();
                }

                // The dialog closes whether or not a request was started.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    @Override
    public void responseListener(JSONObject responseJSonObject) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
            Toast.makeText(PinThemeActivity.this, getResources().getString(R.string.forgotPassword), Toast.LENGTH_LONG).show();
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
