/*
 * Unlock screen for the admin. It picks one of four themed layouts from the stored "Themes" set
 * and then waits for a pattern on PatternViewTheme. A pattern or six-digit PIN that matches the
 * stored value sets "userActivated" to 0, opens HomeActivity, finishes this screen and stops
 * LockService. The forgot link shows a progress dialog, hands a request to APIHandler and swaps
 * the pattern layout for a keypad. The keypad builds userEntered one digit at a time in
 * textBoxArray and checks it against "sixdigitpin" by itself at six digits, or through
 * validation() on Enter. The responseListener callback dismisses the progress dialog.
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
import androidx.appcompat.app.AppCompatDelegate;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.evmero.secureme.R;
import com.evmero.secureme.apirequests.APIHandler;
import com.evmero.secureme.listener.ResponseListener;
import com.evmero.secureme.service.LockService;
import com.evmero.secureme.utility.FirebaseAnalyticsInstance;
import com.evmero.secureme.utility.PatternThemeUtils;
import com.evmero.secureme.utility.Utility;
import com.evmero.secureme.view.PatternViewTheme;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * Activity to unlock admin's pattern
 */
public class AdminPatternLockThemeActivity extends AppCompatActivity implements PatternViewTheme.OnPatternListener, View.OnClickListener, ResponseListener {
    private PatternViewTheme mPatternView;
    /**
     * One editor, created in onCreate, is reused for every write in this class.
     */
    private SharedPreferences.Editor editor;
    private SharedPreferences sharedPreferences;
    /**
     * Holds this activity. The listener inside the popup passes it to APIHandler, because "this"
     * there would be the click listener.
     */
    private ResponseListener responseListener;
    /**
     * Filled by setSixDigitPinView. Index i shows the (i+1)th typed digit, so validation and
     * backspace need that method to have run first.
     */
    private TextView[] textBoxArray;
    /**
     * Digits typed on the keypad so far, 0 to PIN_LENGTH characters. It is reset to "" when the
     * keypad opens and after every failed or successful check.
     */
    private String userEntered;
    private View sixDigitPinView = null;
    private static final int PIN_LENGTH = 6;
    private TextView pressedButton;
    private ConstraintLayout patternLayout;
    boolean comingFromService;
    /**
     * When true, the backspace key does nothing.
     */
    private boolean keyPadLockedFlag = false;
    /**
     * Read from preferences in onCreate. It is only used to choose the layout and status bar
     * color.
     */
    private Set<String> themes = new HashSet<>();
    /**
     * A new dialog is created and shown before each server request, replacing the previous one.
     * responseListener dismisses it.
     */
    private ProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same "Preference" file that BasePatternActivity edits. That is where the
        // "Themes" set cleared there is read back.
        sharedPreferences = getSharedPreferences("Preference", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // With no stored "Themes" set the first theme is used. The chain below takes the first of
        // "0" to "3" it contains, so with several values the earliest in the chain wins.
        themes = sharedPreferences.getStringSet("Themes", null);
        if (MyApp.getInstance().isNightModeEnabled()) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
        // For example, a stored set {"3", "1"} fails the "0" test, matches "1", and loads the
        // theme2 layout with the theme2 status color.
        if (themes == null || themes.contains("0")) {
            setContentView(R.layout.activity_admin_pattern_lock_theme);
            Utility.darkenStatusBar(AdminPatternLockThemeActivity.this,R.color.pattern_theme1_status_color);

        } else if (themes.contains("1")) {
            setContentView(R.layout.activity_admin_pattern_lock_theme2);
            Utility.darkenStatusBar(AdminPatternLockThemeActivity.this,R.color.pattern_theme2_status_color);
        } else if (themes.contains("2")) {
            setContentView(R.layout.activity_admin_pattern_lock_theme3);
            Utility.darkenStatusBar(AdminPatternLockThemeActivity.this,R.color.pattern_theme3_status_color);
        } else if (themes.contains("3")) {
            setContentView(R.layout.activity_admin_pattern_lock_theme4);
            Utility.darkenStatusBar(AdminPatternLockThemeActivity.this,R.color.pattern_theme4_status_color);
        }
        responseListener = this;
        // Must run after setContentView, because every view lookup in initUI searches the layout
        // chosen above.
        initUI();
    }


    /**
     * This method used initialize UI objects
     */
    private void initUI() {
        mPatternView = findViewById(R.id.pl_pattern);
        // isStealthModeEnabled always returns false here, so the value passed is always false.
        mPatternView.setInStealthMode(isStealthModeEnabled());
        mPatternView.setOnPatternListener(this);
        TextView forgotPassword = (TextView) findViewById(R.id.forgotPassword);
        forgotPassword.setOnClickListener(this);

        patternLayout = findViewById(R.id.patternLayout);
        sixDigitPinView = findViewById(R.id.include_six_digit_pin);
        sixDigitPinView.setVisibility(View.GONE);


    }

    @Override
    public void onPatternStart() {

    }

    @Override
    public void onPatternCleared() {
    }

    @Override
    public void onPatternCellAdded(List<PatternViewTheme.Cell> pattern) {
    }

    @Override
    public void onPatternDetected(List<PatternViewTheme.Cell> pattern) {

        String patternString = sharedPreferences.getString(getString(R.string.pattern), null);
        String patternEntered = PatternThemeUtils.convertPattern(pattern);
        if (patternEntered.equalsIgnoreCase(patternString)) {
            // Resets the activation flag before leaving, as the PIN path does. Both unlock paths
            // write the same value and stop LockService.
            editor.putInt("userActivated", 0);
            editor.apply();
            Intent i = new Intent(AdminPatternLockThemeActivity.this, HomeActivity.class);
            startActivity(i);
            finish();
            mPatternView.clearPattern();
            stopService(new Intent(AdminPatternLockThemeActivity.this, LockService.class));
        } else {
            mPatternView.clearPattern();
            Toast.makeText(this, getResources().getString(R.string.invalid_Pattern), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens the system uninstall screen for this app
     */
    private void uninstall() {
        Intent intent = new Intent(Intent.ACTION_DELETE);
        intent.setData(Uri.parse("package:com.evmero.secureme"));
        intent.putExtra("packageName", "com.evmero.secureme");
        intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forgotPassword:
                if (Utility.isNetworkAvailable(this)) {
                    // The progress dialog must be assigned before the handler is built, because
                    // the reply callback dismisses this field.
                    progressDialog = new ProgressDialog(this, R.style.MyAlertDialogStyle);
                    progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.rotate_progress_bar));
                    progressDialog.setMessage(getResources().getString(R.string.loading));
                    progressDialog.show();
                    APIHandler apiHandler = new APIHandler(this, "https://api.service.example/secureme_api_v3/forgotKiosk", responseListener, Utility.jsonRequestObjectSixDigPIN(this));
                    // The keypad is shown right after the request is handed off, without waiting
                    // for the server reply.
                    setSixDigitPinView();
                    FirebaseAnalyticsInstance.sendEvent(this, getString(R.string.patternlockThemescreen), getString(R.string.six_digit_pin_clicked));

                } else {
                    Toast.makeText(this, getResources().getString(R.string.noNetwork), Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.forgotPinTxtView:
                if (Utility.isNetworkAvailable(this)) {
                    progressDialog = new ProgressDialog(this, R.style.MyAlertDialogStyle);
                    progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.rotate_progress_bar));
                    progressDialog.setMessage(getResources().getString(R.string.loading));
                    progressDialog.show();
                    APIHandler apiHandler = new APIHandler(this, "https://api.service.example/secureme_api_v3/forgotKiosk", responseListener, Utility.jsonRequestObjectSixDigPIN(this));
                    FirebaseAnalyticsInstance.sendEvent(this, getString(R.string.patternlockThemescreen), getString(R.string.resend_pin_clicked));

                } else {
                    Toast.makeText(this, getResources().getString(R.string.noNetwork), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }


    /**
     * Helper method to set six digit pin view
     */
    private void setSixDigitPinView() {

        // The keypad always uses the dark theme status color, whichever pattern theme was loaded.
        Utility.darkenStatusBar(AdminPatternLockThemeActivity.this,R.color.darkThemePrimaryDark);

        // The views are swapped only when the include exists and is not focusable. Otherwise the
        // visibility set earlier stays as it is.
        if (sixDigitPinView != null && !(sixDigitPinView.isFocusable())) {
            patternLayout.setVisibility(View.GONE);
            sixDigitPinView.setVisibility(View.VISIBLE);
        }

        userEntered = "";
        Typeface xpressivebold = Typeface.createFromAsset(getAssets(), "fonts/XpressiveBold.ttf");
        TextView pinbox0 = (TextView) findViewById(R.id.pinBox0);
        TextView pinbox1 = (TextView) findViewById(R.id.pinBox1);
        TextView pinbox2 = (TextView) findViewById(R.id.pinBox2);
        TextView pinbox3 = (TextView) findViewById(R.id.pinBox3);
        TextView pinbox4 = (TextView) findViewById(R.id.pinBox4);
        TextView pinbox5 = (TextView) findViewById(R.id.pinBox5);

        pinbox0.setTransformationMethod(new Utility.AsteriskPasswordTransformationMethod());
        pinbox1.setTransformationMethod(new Utility.AsteriskPasswordTransformationMethod());
        pinbox2.setTransformationMethod(new Utility.AsteriskPasswordTransformationMethod());
        pinbox3.setTransformationMethod(new Utility.AsteriskPasswordTransformationMethod());
        pinbox4.setTransformationMethod(new Utility.AsteriskPasswordTransformationMethod());
        pinbox5.setTransformationMethod(new Utility.AsteriskPasswordTransformationMethod());


        // The array order matches the box order. After a digit is appended, userEntered.length() -
        // 1 is the index of the box for that digit.
        textBoxArray = new TextView[PIN_LENGTH];
        textBoxArray[0] = pinbox0;
        textBoxArray[1] = pinbox1;
        textBoxArray[2] = pinbox2;
        textBoxArray[3] = pinbox3;
        textBoxArray[4] = pinbox4;
        textBoxArray[5] = pinbox5;


        // Each digit button appends its own label text. Presses beyond six digits are ignored. For
        // example, with "12" entered, pressing 3 gives "123" and fills box index 2.
        View.OnClickListener btnClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                pressedButton = (TextView) v;
                if (userEntered.length() < PIN_LENGTH) {
                    userEntered = userEntered + pressedButton.getText().toString();
                    Log.v("PinView", "User entered length=" + userEntered.length());
                    // placeholder digit, shown masked by the asterisk transformation
                    textBoxArray[userEntered.length() - 1]
                            .setText("8");

                    // At six digits the entry is compared at once with "sixdigitpin". Its default
                    // "" can never equal six characters. On a mismatch nothing happens here, and
                    // the boxes stay filled until Enter runs validation, which clears them.
                    if (userEntered.length() == 6) {
                        String sixDigPin = sharedPreferences.getString("sixdigitpin", "");
                        if (userEntered.length() == 6 && sixDigPin.equalsIgnoreCase(userEntered)) {
                            userEntered = "";
                            editor.putInt("userActivated", 0);
                            editor.apply();
                            Intent i = new Intent(AdminPatternLockThemeActivity.this, HomeActivity.class);
                            startActivity(i);
                            finish();
                            stopService(new Intent(AdminPatternLockThemeActivity.this, LockService.class));
                        }
                    }
                }
            }
        };

        Button button = (Button) findViewById(R.id.button0);
        button.setTypeface(xpressivebold);
        button.setOnClickListener(btnClickListener);

        button = (Button) findViewById(R.id.button1);
        button.setTypeface(xpressivebold);
        button.setOnClickListener(btnClickListener);

        button = (Button) findViewById(R.id.button2);
        button.setTypeface(xpressivebold);
        button.setOnClickListener(btnClickListener);

        button = (Button) findViewById(R.id.button3);
        button.setTypeface(xpressivebold);
        button.setOnClickListener(btnClickListener);

        button = (Button) findViewById(R.id.button4);
        button.setTypeface(xpressivebold);
        button.setOnClickListener(btnClickListener);

        button = (Button) findViewById(R.id.button5);
        button.setTypeface(xpressivebold);
        button.setOnClickListener(btnClickListener);

        button = (Button) findViewById(R.id.button6);
        button.setTypeface(xpressivebold);
        button.setOnClickListener(btnClickListener);

        button = (Button) findViewById(R.id.button7);
        button.setTypeface(xpressivebold);
        button.setOnClickListener(btnClickListener);

        button = (Button) findViewById(R.id.button8);
        button.setTypeface(xpressivebold);
        button.setOnClickListener(btnClickListener);

        button = (Button) findViewById(R.id.button9);
        button.setTypeface(xpressivebold);
        button.setOnClickListener(btnClickListener);

        ImageView backspaceImgView = (ImageView) findViewById(R.id.buttonClear);
        // Removes the last digit and blanks the box at the new length. For example, "1234" becomes
        // "123" and box 3 is cleared. With nothing entered, the press does nothing.
        backspaceImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (keyPadLockedFlag) {
                    return;
                }
                if (userEntered.length() > 0) {
                    userEntered = userEntered.substring(0,
                            userEntered.length() - 1);
                    textBoxArray[userEntered.length()]
                            .setText("");
                }
            }
        });

        ImageView buttonEnter = (ImageView) findViewById(R.id.buttonEnter);
        buttonEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                validation();
            }
        });

        // The resend link is handled by this activity's onClick, under the forgotPinTxtView case.
        TextView forgotPassword = (TextView) findViewById(R.id.forgotPinTxtView);
        forgotPassword.setOnClickListener(this);
        TextView title2 = (TextView) findViewById(R.id.title2);
        // The subtitle names the destination by a hint of the stored "adminEmail", built by
        // Utility.hintRegisteredMailId. The raw value, null if absent, is passed to it.
        String registeredMailId = sharedPreferences.getString("adminEmail", null);
        title2.setText(getString(R.string.sent_to_your_registered_mail_id) + " " + Utility.hintRegisteredMailId(registeredMailId));


    }

    /**
     * This method is responsible to validate user input
     */
    private void validation() {
        String sixDigitPinSaved = sharedPreferences.getString("sixdigitpin", "");
        if (userEntered.length() == 0) {
            String Message = "PIN should not empty. Please enter valid PIN";
            showErrorMessage(Message);
            return;
        }
        if (userEntered.length() < PIN_LENGTH) {
            userEntered = "";
            textBoxArray[0].setText("");
            textBoxArray[1].setText("");
            textBoxArray[2].setText("");
            textBoxArray[3].setText("");
            textBoxArray[4].setText("");
            textBoxArray[5].setText("");
            String message = "Please enter 6 digit valid PIN";
            showErrorMessage(message);
            return;
        }
        if (userEntered.length() == PIN_LENGTH) {
            // On a match this resets userActivated, opens HomeActivity and stops LockService.
            if (sixDigitPinSaved.equalsIgnoreCase(userEntered)) {
                userEntered = "";
                editor.putInt("userActivated", 0);
                editor.apply();
                Intent i = new Intent(AdminPatternLockThemeActivity.this, HomeActivity.class);
                startActivity(i);
                finish();
                stopService(new Intent(AdminPatternLockThemeActivity.this, LockService.class));
                return;
            }
        }
        // Only six digits that did not match the stored PIN get here, so this branch always runs
        // when reached.
        if (!sixDigitPinSaved.equals(userEntered)) {
            userEntered = "";
            textBoxArray[0].setText("");
            textBoxArray[1].setText("");
            textBoxArray[2].setText("");
            textBoxArray[3].setText("");
            textBoxArray[4].setText("");
            textBoxArray[5].setText("");
            String message = getString(R.string.invalid_Pin);
            showErrorMessage(message);
        }
    }


    private void showErrorMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();

    }


    /**
     * This method callback handler for  responseListener interface
     *
     * @param response - response from server
     */
    @Override
    public void responseListener(JSONObject response) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    /**
     * Dialog that tells the admin where the reset message goes and, on OK, sends the same
     * forgotKiosk request as the forgot link. The dialog closes on OK whether or not the network
     * is available.
     */
    private void forgotPasswordPopup() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.forgot_email_popup);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        // The dialog takes 98% of the screen width. For example, 1080 px wide gives (int) 1058.4 =
        // 1058 px.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.98);
        int height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setLayout(width, height); // set layout for dialog
        // Back closes the dialog, but a touch outside it does not.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        ImageView btn_close = (ImageView) dialog
                .findViewById(R.id.btn_close);


        TextView emailInfo = (TextView) dialog
                .findViewById(R.id.emailInfo);
        String registeredMailId = sharedPreferences.getString("adminEmail", null);
        emailInfo.setText(getString(R.string.email_info) + " " + Utility.hintRegisteredMailId(registeredMailId) + getString(R.string.email_end));


        btn_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        Button ok = (Button) dialog.findViewById(R.id.okBtn);
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (Utility.isNetworkAvailable(AdminPatternLockThemeActivity.this)) {
                    // Inside the anonymous listener, the activity must be named explicitly as the
                    // context and for the network check.
                    progressDialog = new ProgressDialog(AdminPatternLockThemeActivity.this, R.style.MyAlertDialogStyle);
                    progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.rotate_progress_bar));
                    progressDialog.setMessage(getResources().getString(R.string.loading));
                    progressDialog.show();
                    APIHandler apiHandler = new APIHandler(AdminPatternLockThemeActivity.this, "https://api.service.example/secureme_api_v3/forgotKiosk", responseListener, Utility.jsonRequestObjectSixDigPIN(AdminPatternLockThemeActivity.this));

                } else {
                    Toast.makeText(AdminPatternLockThemeActivity.this, getResources().getString(R.string.noNetwork), Toast.LENGTH_LONG).show();
                }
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

    /**
     * Always returns false.
     */
    private boolean isStealthModeEnabled() {
        return false;
    }

}
