/*
 * Unlocks the device lock for an administrator, either by a drawn pattern or, after a reset
 * request, by a six-digit PIN. Both checks compare the input with values stored in the private
 * "Preference" shared preferences. On a match, each path sets "userActivated" to 0, opens
 * HomeActivity, finishes this screen and stops LockService. Tapping the forgot-password link posts
 * a request to the forgot-kiosk endpoint and swaps the pattern grid for a keypad. Each response
 * only dismisses the progress dialog. Typed digits collect in userEntered and are mirrored as
 * masked boxes in textBoxArray, which setSixDigitPinView must build before any keypad or
 * validation handler runs.
 */
package com.evmero.secureme.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.evmero.secureme.R;
import com.evmero.secureme.apirequests.APIHandler;
import com.evmero.secureme.listener.ResponseListener;
import com.evmero.secureme.service.LockService;
import com.evmero.secureme.utility.FirebaseAnalyticsInstance;
import com.evmero.secureme.utility.PatternUtils;
import com.evmero.secureme.utility.Utility;
import com.evmero.secureme.view.PatternView;

import java.util.List;

import org.json.JSONObject;

/**
 * Acts as its own pattern listener, click listener and API callback, so every request sent from
 * here reports back to responseListener(JSONObject).
 */
public class AdminPatternLockActivity extends AppCompatActivity implements PatternView.OnPatternListener, View.OnClickListener, ResponseListener {
    private PatternView mPatternView;
    boolean comingFromService;
    private SharedPreferences sharedPreferences;
    private String userEntered;
    private SharedPreferences.Editor editor;
    private ImageView backArrow;
    private TextView pressedButton;
    /**
     * The six PIN display boxes in entry order; null until setSixDigitPinView runs, so the keypad
     * handlers and validation depend on that call happening first.
     */
    private TextView[] textBoxArray;
    private View sixDigitPinView = null;
    /**
     * Checked only by the backspace handler; while true, backspace presses are ignored.
     */
    private boolean keyPadLockedFlag = false;
    /**
     * Rebuilt on every network request and dismissed when the response arrives; the latest
     * request's dialog replaces any earlier reference.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Holds this activity as the ResponseListener, so anonymous listeners can pass it to
     * APIHandler without a qualified this.
     */
    private ResponseListener responseListener;
    private ConstraintLayout patternLayout;

    /**
     * Sizes textBoxArray, which matches the six pinBox views wired in setSixDigitPinView and the
     * six-character checks in the keypad and validation code.
     */
    private final static int PIN_LENGTH = 6;

    /**
     * Every reset request from this screen goes to this endpoint, whether from the forgot link,
     * the resend and forgot-PIN taps or the popup's OK button, each with the body built by
     * Utility.jsonRequestObjectSixDigPIN.
     */
    private static final String FORGOT_KIOSK_URL = "https://app.vendor.example/secureme_api_v3/forgotKiosk";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The night mode is applied before setContentView so the layout inflates with the chosen
        // light or dark resources.
        if(MyApp.getInstance().isNightModeEnabled()){
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }else{
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }

        setContentView(R.layout.activity_admin_pattern_lock_new);

        // Both unlock checks and the "userActivated" flag use this file; the single editor is
        // reused and committed with apply().
        sharedPreferences = getSharedPreferences("Preference", MODE_PRIVATE);
        editor = sharedPreferences.edit();

        responseListener = this;

        initUI();
    }

    private void initUI() {
        mPatternView = (PatternView) findViewById(R.id.pl_pattern);
        // isStealthModeEnabled returns a fixed false, so the pattern view is always configured
        // with stealth mode off.
        mPatternView.setInStealthMode(isStealthModeEnabled());
        mPatternView.setOnPatternListener(this);
        TextView forgotPass = (TextView) findViewById(R.id.forgotPassword);
        forgotPass.setOnClickListener(this);
        patternLayout = (ConstraintLayout) findViewById(R.id.patternLayout);
        sixDigitPinView = findViewById(R.id.include_six_digit_pin);
        backArrow = (ImageView) findViewById(R.id.backArrow);
        backArrow.setOnClickListener(this);
        // The PIN keypad starts hidden, so only the pattern grid shows until a reset request is
        // made.
        sixDigitPinView.setVisibility(View.GONE);


    }

    /**
     * Only onPatternDetected acts on the pattern; the start, clear and per-cell callbacks are
     * deliberately empty.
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
     * Runs once a full pattern is drawn, and either unlocks or clears the grid and shows an
     * invalid-pattern toast.
     */
    @Override
    public void onPatternDetected(List<PatternView.Cell> pattern) {

        // The preference key comes from a string resource; if no pattern was ever saved this is
        // null, and equalsIgnoreCase(null) returns false, so every attempt is rejected.
        String getSavedPattern = sharedPreferences.getString(getString(R.string.pattern), null);
        if (PatternUtils.convertPattern(pattern).equalsIgnoreCase(getSavedPattern)) {
            // Unlock sequence, shared by the PIN paths: reset the activation flag, open
            // HomeActivity, finish this screen, then stop LockService.
            editor.putInt("userActivated", 0);
            editor.apply();
            Intent intent = new Intent(AdminPatternLockActivity.this, HomeActivity.class);
            startActivity(intent);
            finish();
            mPatternView.clearPattern();
            stopService(new Intent(AdminPatternLockActivity.this, LockService.class));
        } else {
            mPatternView.clearPattern();
            Toast.makeText(AdminPatternLockActivity.this, getResources().getString(R.string.invalid_Pattern), Toast.LENGTH_LONG).show();
        }
    }

    private boolean isStealthModeEnabled() {
        return false;
    }

    /**
     * Asks the system package installer to remove this app's package.
     */
    private void uninstall() {
        Intent deleteIntent = new Intent(Intent.ACTION_DELETE);
        deleteIntent.setData(Uri.parse("package:" + "com.evmero.secureme"));
        deleteIntent.putExtra("packageName", "com.evmero.secureme");
        deleteIntent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
        startActivity(deleteIntent);
    }

    /**
     * Routes taps by view id: back closes the screen; the other three ids send the same reset
     * request and log an analytics event, but only the forgot-password link also switches to the
     * PIN keypad.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backArrow:
                finish();
                break;
            case R.id.forgotPassword:
                // With no network, no dialog is shown and no request is sent; only a toast appears
                // and the pattern view stays.
                if(Utility.isNetworkAvailable(AdminPatternLockActivity.this)){
                    progressDialog = new ProgressDialog(AdminPatternLockActivity.this,R.style.MyAlertDialogStyle);
                    progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.rotate_progress_bar));
                    progressDialog.setMessage(getResources().getString(R.string.loading));
                    progressDialog.show();
                    new APIHandler(AdminPatternLockActivity.this,FORGOT_KIOSK_URL,responseListener, Utility.jsonRequestObjectSixDigPIN(AdminPatternLockActivity.this));
                    // Called right after the request is queued, so the keypad appears while the
                    // progress dialog is still showing.
                    setSixDigitPinView();
                    FirebaseAnalyticsInstance.sendEvent(AdminPatternLockActivity.this,getString(R.string.patternlockscreen),getString(R.string.six_digit_pin_clicked));
                } else {
                    Toast.makeText(AdminPatternLockActivity.this, getResources().getString(R.string.noNetwork), Toast.LENGTH_LONG).show();
                }
                break;
            // Resends the reset request without changing the layout, because the keypad is already
            // visible when this is tapped.
            case R.id.forgotPinTxtView:
                if (Utility.isNetworkAvailable(AdminPatternLockActivity.this)) {
                    progressDialog = new ProgressDialog(AdminPatternLockActivity.this,R.style.MyAlertDialogStyle);
                    progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.rotate_progress_bar));
                    progressDialog.setMessage(getResources().getString(R.string.loading));
                    progressDialog.show();
                    new APIHandler(AdminPatternLockActivity.this, FORGOT_KIOSK_URL, responseListener, Utility.jsonRequestObjectSixDigPIN(AdminPatternLockActivity.this));
                    FirebaseAnalyticsInstance.sendEvent(AdminPatternLockActivity.this,getString(R.string.patternlockscreen),getString(R.string.resend_pin_clicked));
                } else {
                    Toast.makeText(AdminPatternLockActivity.this, getResources().getString(R.string.noNetwork), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.resendPin:
                if (Utility.isNetworkAvailable(AdminPatternLockActivity.this)) {
                    progressDialog = new ProgressDialog(AdminPatternLockActivity.this,R.style.MyAlertDialogStyle);
                    progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.rotate_progress_bar));
                    progressDialog.setMessage(getResources().getString(R.string.loading));
                    progressDialog.show();
                    new APIHandler(AdminPatternLockActivity.this, FORGOT_KIOSK_URL, responseListener, Utility.jsonRequestObjectSixDigPIN(AdminPatternLockActivity.this));
                    FirebaseAnalyticsInstance.sendEvent(AdminPatternLockActivity.this,getString(R.string.patternlockscreen),getString(R.string.resend_pin_clicked));
                } else {
                    Toast.makeText(AdminPatternLockActivity.this, getResources().getString(R.string.noNetwork), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Shows the PIN keypad and wires its buttons. Each call resets userEntered and rebuilds
     * textBoxArray and all listeners, so reopening starts from an empty entry.
     */
    private void setSixDigitPinView() {
        // The swap happens only when the keypad view exists and is not focusable; otherwise the
        // current layout stays but the keypad is still wired.
        if (sixDigitPinView != null && !sixDigitPinView.isFocusable()) {
            patternLayout.setVisibility(View.GONE);
            sixDigitPinView.setVisibility(View.VISIBLE);
        }

        userEntered = "";
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/XpressiveBold.ttf");

        TextView pinTextView1 = (TextView) findViewById(R.id.pinBox0);
        TextView pinTextView2 = (TextView) findViewById(R.id.pinBox1);
        TextView pinTextView3 = (TextView) findViewById(R.id.pinBox2);
        TextView pinTextView4 = (TextView) findViewById(R.id.pinBox3);
        TextView pinTextView5 = (TextView) findViewById(R.id.pinBox4);
        TextView pinTextView6 = (TextView) findViewById(R.id.pinBox5);


        // Each box gets its own asterisk transformation instance, so whatever text is placed in a
        // box is shown masked.
        pinTextView1.setTransformationMethod(new Utility.AsteriskPasswordTransformationMethodNew());
        pinTextView2.setTransformationMethod(new Utility.AsteriskPasswordTransformationMethodNew());
        pinTextView3.setTransformationMethod(new Utility.AsteriskPasswordTransformationMethodNew());
        pinTextView4.setTransformationMethod(new Utility.AsteriskPasswordTransformationMethodNew());
        pinTextView5.setTransformationMethod(new Utility.AsteriskPasswordTransformationMethodNew());
        pinTextView6.setTransformationMethod(new Utility.AsteriskPasswordTransformationMethodNew());

        textBoxArray = new TextView[PIN_LENGTH];
        textBoxArray[0] = pinTextView1;
        textBoxArray[1] = pinTextView2;
        textBoxArray[2] = pinTextView3;
        textBoxArray[3] = pinTextView4;
        textBoxArray[4] = pinTextView5;
        textBoxArray[5] = pinTextView6;



        // Digit keys: append the pressed digit and unlock as soon as six digits match the stored PIN
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All ten digit buttons share this listener; the digit appended is the button's
                // visible label text.
                pressedButton = (TextView) v;
                if (userEntered.length() < 6) {
                    userEntered = userEntered
                            + pressedButton.getText()
                            .toString();
                    Log.v("PinView", "User entered length=" + userEntered.length());
                    // The box gets a fixed placeholder character and a filled-circle background;
                    // the real digits live only in userEntered. Example: after "12345", pressing 6
                    // gives length 6 and fills textBoxArray[5].
                    textBoxArray[userEntered.length() - 1].setText("8");
                    textBoxArray[userEntered.length() - 1].setBackgroundResource(R.drawable.passcode_filled_circle);
                    // When the sixth digit matches the stored "sixdigitpin" value, it unlocks at
                    // once. On a mismatch nothing happens, and further digits are ignored until
                    // backspace or the OK button's validation clears the entry.
                    if (userEntered.length() == 6) {

                        String originalPin = sharedPreferences.getString("sixdigitpin", "");
                        if (userEntered.length() == 6) {
                            if (originalPin.equalsIgnoreCase(userEntered)) {
                                userEntered = "";
                                editor.putInt("userActivated", 0);
                                editor.apply();
                                Intent intent = new Intent(AdminPatternLockActivity.this, HomeActivity.class);
                                startActivity(intent);
                                finish();
                                stopService(new Intent(AdminPatternLockActivity.this, LockService.class));
                            }
                        }
                    }
                }
            }
        };

        Button pinButton = (Button) findViewById(R.id.button0);
        pinButton.setTypeface(typeface);
        pinButton.setOnClickListener(listener);

        pinButton = (Button) findViewById(R.id.button1);
        pinButton.setTypeface(typeface);
        pinButton.setOnClickListener(listener);

        pinButton = (Button) findViewById(R.id.button2);
        pinButton.setTypeface(typeface);
        pinButton.setOnClickListener(listener);

        pinButton = (Button) findViewById(R.id.button3);
        pinButton.setTypeface(typeface);
        pinButton.setOnClickListener(listener);

        pinButton = (Button) findViewById(R.id.button4);
        pinButton.setTypeface(typeface);
        pinButton.setOnClickListener(listener);

        pinButton = (Button) findViewById(R.id.button5);
        pinButton.setTypeface(typeface);
        pinButton.setOnClickListener(listener);

        pinButton = (Button) findViewById(R.id.button6);
        pinButton.setTypeface(typeface);
        pinButton.setOnClickListener(listener);

        pinButton = (Button) findViewById(R.id.button7);
        pinButton.setTypeface(typeface);
        pinButton.setOnClickListener(listener);

        pinButton = (Button) findViewById(R.id.button8);
        pinButton.setTypeface(typeface);
        pinButton.setOnClickListener(listener);

        pinButton = (Button) findViewById(R.id.button9);
        pinButton.setTypeface(typeface);
        pinButton.setOnClickListener(listener);

        ImageView backSpaceButton = (ImageView) findViewById(R.id.buttonClear);
        backSpaceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the entry is already empty, the press does nothing.
                if (keyPadLockedFlag) {
                    return;
                }
                if (!(userEntered.length() > 0)) {

                } else {
                    // Removes the last digit, then clears the box at the new length. Example:
                    // "123" becomes "12", so textBoxArray[2] is emptied and shows the empty
                    // circle.
                    userEntered = userEntered.substring(0,
                            userEntered.length() - 1);
                    textBoxArray[userEntered.length()].setText("");
                    textBoxArray[userEntered.length()].setBackgroundResource(R.drawable.passcode_input_circle);
                }
            }
        });

        // OK runs the full validation, which is the only path that reports a short or wrong PIN to
        // the user.
        ImageView okButton = (ImageView) findViewById(R.id.buttonEnter);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validation();
            }
        });

        TextView resendBtn = (TextView) findViewById(R.id.resendPin);
        resendBtn.setOnClickListener(this);

        TextView title2 = (TextView) findViewById(R.id.title2);
        String registeredMailId = sharedPreferences.getString("adminEmail",null);
        // The hint shows the stored admin email through Utility.hintRegisteredMailId; the key may
        // be missing, in which case null is passed to it.
        title2.setText(getString(R.string.sent_to_your_registered_mail_id) + " " + Utility.hintRegisteredMailId(registeredMailId));
    }

    /**
     * Checks the typed PIN when OK is pressed. Empty input only shows a message. One to five
     * digits, or six wrong digits, reset the entry and all six boxes. Six matching digits unlock
     * with the same sequence as the pattern path.
     */
    private void validation() {
        String originalPin = sharedPreferences.getString("sixdigitpin", "");
        // Empty input keeps the boxes as they are, since nothing was filled.
        if (userEntered.length() == 0) {
            showErrorMessage("PIN should not empty. Please enter valid PIN");
        } else if (userEntered.length() < 6) {
            userEntered = "";

            textBoxArray[0].setText("");
            textBoxArray[1].setText("");
            textBoxArray[2].setText("");
            textBoxArray[3].setText("");
            textBoxArray[4].setText("");
            textBoxArray[5].setText("");

            textBoxArray[0].setBackgroundResource(R.drawable.passcode_input_circle);
            textBoxArray[1].setBackgroundResource(R.drawable.passcode_input_circle);
            textBoxArray[2].setBackgroundResource(R.drawable.passcode_input_circle);
            textBoxArray[3].setBackgroundResource(R.drawable.passcode_input_circle);
            textBoxArray[4].setBackgroundResource(R.drawable.passcode_input_circle);
            textBoxArray[5].setBackgroundResource(R.drawable.passcode_input_circle);

            showErrorMessage("Please enter 6 digit valid PIN");

        } else if (userEntered.length() == 6) {
            if (originalPin.equalsIgnoreCase(userEntered)) {
                userEntered = "";
                editor.putInt("userActivated", 0);
                editor.apply();
                Intent intent = new Intent(AdminPatternLockActivity.this, HomeActivity.class);
                startActivity(intent);
                finish();
                stopService(new Intent(AdminPatternLockActivity.this, LockService.class));
            } else {
                userEntered = "";

                textBoxArray[0].setText("");
                textBoxArray[1].setText("");
                textBoxArray[2].setText("");
                textBoxArray[3].setText("");
                textBoxArray[4].setText("");
                textBoxArray[5].setText("");

                textBoxArray[0].setBackgroundResource(R.drawable.passcode_input_circle);
                textBoxArray[1].setBackgroundResource(R.drawable.passcode_input_circle);
                textBoxArray[2].setBackgroundResource(R.drawable.passcode_input_circle);
                textBoxArray[3].setBackgroundResource(R.drawable.passcode_input_circle);
                textBoxArray[4].setBackgroundResource(R.drawable.passcode_input_circle);
                textBoxArray[5].setBackgroundResource(R.drawable.passcode_input_circle);

                showErrorMessage(getString(R.string.invalid_Pin));
            }

        }
    }

    private void showErrorMessage(String msg) {
        Toast.makeText(AdminPatternLockActivity.this, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * The response body is not read; whatever comes back, the only effect is dismissing the
     * progress dialog if it is showing.
     */
    @Override
    public void responseListener(JSONObject object) {
        if(progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    /**
     * Builds a borderless, titleless popup that explains where the reset email goes and offers to
     * send the reset request.
     */
    private void forgotPasswordPopup() {
        final Dialog dialog = new Dialog(AdminPatternLockActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.forgot_email_popup);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The popup takes 98% of the screen width, truncated to whole pixels; for example, 1080 px
        // gives 1058.
        int width = (int) (getResources().getDisplayMetrics().widthPixels*0.98);
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Back dismisses the popup, but taps outside it do not.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        ImageView close = dialog.findViewById(R.id.btn_close);
        TextView emailTxtView = dialog.findViewById(R.id.emailInfo);

        String registeredMailId = sharedPreferences.getString("adminEmail",null);
        emailTxtView.setText(getString(R.string.email_info) + " " + Utility.hintRegisteredMailId(registeredMailId) +getString(R.string.email_end));

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        Button btnOkay = dialog.findViewById(R.id.okBtn);
        btnOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This sends the same request as the forgot link but does not switch to the PIN
                // keypad.
                if (Utility.isNetworkAvailable(AdminPatternLockActivity.this)) {
                    progressDialog = new ProgressDialog(AdminPatternLockActivity.this, R.style.MyAlertDialogStyle);
                    progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.rotate_progress_bar));
                    progressDialog.setMessage(getResources().getString(R.string.loading));
                    progressDialog.show();
                    new APIHandler(AdminPatternLockActivity.this, FORGOT_KIOSK_URL, responseListener, Utility.jsonRequestObjectSixDigPIN(AdminPatternLockActivity.this));
                } else {
                    Toast.makeText(AdminPatternLockActivity.this, getResources().getString(R.string.noNetwork), Toast.LENGTH_LONG).show();
                }
                // The popup closes after OK in both cases, whether or not a request was sent.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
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
