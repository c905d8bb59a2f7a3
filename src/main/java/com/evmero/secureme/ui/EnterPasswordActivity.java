/*
 * Guards entry to HomeActivity behind a four-digit PIN, checked against the adminPassword string
 * stored in the Preference shared preferences. Each digit tap extends userEntered and fills one
 * pin box. The fourth digit triggers an automatic check, Clear removes the last digit, and Enter
 * checks whatever has been typed, resetting the boxes when it does not match. A match on either
 * path writes userActivated as 0, opens HomeActivity, finishes this screen and stops LockService.
 * The forgot-PIN link opens a dialog showing a hint built from the stored adminEmail; its OK
 * button sends a request through APIHandler and names this activity as the listener that later
 * closes the progress dialog.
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

import org.json.JSONObject;

/**
 * Implements ResponseListener so it can pass itself to APIHandler in the forgot-PIN dialog. Its
 * responseListener method then reacts to the reply.
 */
public class EnterPasswordActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener {

    /**
     * Stays null until the forgot dialog's OK button runs with a network available.
     * responseListener dereferences it, so that callback relies on the OK path having created it
     * first.
     */
    private ProgressDialog progressDialog = null;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private ImageView backArrow;
    /**
     * Set to this in onCreate. The OK click handler copies it into a local and hands that to
     * APIHandler.
     */
    private ResponseListener responseListener;
    private Button pressedButton;
    boolean comingFromService;
    /**
     * Digits typed so far, from 0 to PIN_LENGTH characters. The box for the last typed digit is
     * always pinBoxArray[userEntered.length() - 1].
     */
    String userEntered;
    TextView pinBox0, pinBox1, pinBox2, pinBox3;
    TextView[] pinBoxArray;
    private static final int PIN_LENGTH = 4;
    /**
     * Only the Clear handler reads this flag, and it ignores taps while the flag is true. Nothing
     * in this class sets it away from false.
     */
    boolean keyPadLockedFlag=false;
    Button button0,button1,button2,button3,button4,button5,button6,button7,button8,button9;

     ImageView buttonEnter, buttonClear;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_password_new);
        // The same preferences object supplies adminPassword and adminEmail for reading and the
        // editor that writes userActivated.
        sharedPreferences = getSharedPreferences("Preference", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        responseListener = this;
        TextView forgotpwd = (TextView) findViewById(R.id.forgotPinTxtView);
        backArrow = (ImageView) findViewById(R.id.backArrow);
        backArrow.setOnClickListener(this);
        forgotpwd.setOnClickListener(this);

        // Starts empty, so the first digit lands in box 0.
        userEntered = new String();
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/XpressiveBold.ttf");

        pinBox0 = (TextView) findViewById(R.id.pinBox0);
        pinBox1 = (TextView) findViewById(R.id.pinBox1);
        pinBox2 = (TextView) findViewById(R.id.pinBox2);
        pinBox3 = (TextView) findViewById(R.id.pinBox3);

        pinBox0.setTransformationMethod(new Utility.AsteriskPasswordTransformationMethodNew());
        pinBox1.setTransformationMethod(new Utility.AsteriskPasswordTransformationMethodNew());
        pinBox2.setTransformationMethod(new Utility.AsteriskPasswordTransformationMethodNew());
        pinBox3.setTransformationMethod(new Utility.AsteriskPasswordTransformationMethodNew());

        // Array order is typing order: digit n (counting from 0) goes into pinBoxArray[n], and
        // Clear walks back through the same indexes.
        pinBoxArray = new TextView[PIN_LENGTH];
        pinBoxArray[0] = pinBox0;
        pinBoxArray[1] = pinBox1;
        pinBoxArray[2] = pinBox2;
        pinBoxArray[3] = pinBox3;

        View.OnClickListener pinButtonListener = new View.OnClickListener()    {

            @Override
            public void onClick(View v)    {

                // The tapped view is cast to Button, so this listener must only be attached to
                // Buttons, whose label supplies the digit.
                pressedButton = (Button) v;

                // Taps after the fourth digit are dropped. userEntered therefore never grows past
                // PIN_LENGTH, and the index below never goes out of bounds.
                if (userEntered.length() < PIN_LENGTH) {

                    // add clicked button number to userEntered string
                    userEntered = userEntered + pressedButton.getText();
                    Log.v("PinView", "User entered length=" + userEntered.length());

                    // show asterisk in place of digit
                    pinBoxArray[userEntered.length()-1].setText("8");
                    // The index is the new length minus one. For example, after the third digit
                    // the length is 3, so box 2 is filled. The box receives a fixed character
                    // rather than the digit, alongside the filled-circle background.
                    pinBoxArray[userEntered.length()-1].setBackgroundResource(R.drawable.passcode_filled_circle);

                    // The check runs as soon as the fourth digit arrives, for example on typing 1,
                    // 2, 3, 4 once "1234" reaches length 4, without waiting for Enter.
                    if (userEntered.length() == PIN_LENGTH) {

                        // check userEntered string with SharedPreferences
                        String adminPassword = sharedPreferences.getString("adminPassword", null);

                        // With no stored password, or an empty one, nothing happens. A wrong
                        // four-digit entry also gets no message here: the boxes stay filled and
                        // further digits are ignored until Clear or Enter resets them.
                        if (adminPassword != null && !adminPassword.isEmpty()) {
                            // equalsIgnoreCase compares the whole strings, so a stored password of
                            // a different length never matches. For digit-only text, the case
                            // folding changes nothing.
                            if (adminPassword.equalsIgnoreCase(userEntered)) {
                                Log.e("comingFromService","====>5"+comingFromService);
                                    Log.e("comingFromService","====>4");
                                    // userActivated is recorded as 0 before leaving. apply()
                                    // writes asynchronously, so the navigation below does not wait
                                    // for the disk.
                                    editor.putInt("userActivated", 0);
                                    editor.apply();
                                    Intent intent = new Intent(EnterPasswordActivity.this, HomeActivity.class);
                                    startActivity(intent);
                                    // This screen finishes before LockService is stopped.
                                    // stopService is still callable because finish() only
                                    // schedules the teardown.
                                    EnterPasswordActivity.this.finish();
                                    stopService(new Intent(EnterPasswordActivity.this, LockService.class));
                            }
                        }
                    }
                }
        }};

        // All ten digit buttons share pinButtonListener and the custom font. The appended
        // character is the button's label, so the labels must be the digits themselves.
        button0 = (Button) findViewById(R.id.button0);
        button0.setTypeface(font);
        button0.setOnClickListener(pinButtonListener);
        button1 = (Button) findViewById(R.id.button1);
        button1.setTypeface(font);
        button1.setOnClickListener(pinButtonListener);
        button2 = (Button) findViewById(R.id.button2);
        button2.setTypeface(font);
        button2.setOnClickListener(pinButtonListener);
        button3 = (Button) findViewById(R.id.button3);
        button3.setTypeface(font);
        button3.setOnClickListener(pinButtonListener);
        button4 = (Button) findViewById(R.id.button4);
        button4.setTypeface(font);
        button4.setOnClickListener(pinButtonListener);
        button5 = (Button) findViewById(R.id.button5);
        button5.setTypeface(font);
        button5.setOnClickListener(pinButtonListener);
        button6 = (Button) findViewById(R.id.button6);
        button6.setTypeface(font);
        button6.setOnClickListener(pinButtonListener);
        button7 = (Button) findViewById(R.id.button7);
        button7.setTypeface(font);
        button7.setOnClickListener(pinButtonListener);
        button8 = (Button) findViewById(R.id.button8);
        button8.setTypeface(font);
        button8.setOnClickListener(pinButtonListener);
        button9 = (Button) findViewById(R.id.button9);
        button9.setTypeface(font);
        button9.setOnClickListener(pinButtonListener);

        buttonClear = (ImageView) findViewById(R.id.buttonClear);
        buttonClear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (keyPadLockedFlag){return;}

                // An empty entry is left alone, so the index arithmetic below never goes negative.
                if (userEntered.length() > 0) {
                    // remove last character
                    userEntered = userEntered.substring(0, userEntered.length() - 1);

                    // update pinboxes
                    pinBoxArray[userEntered.length()].setText("");
                    // After the last character is removed, the new length equals the index of the
                    // box just vacated. For example, "123" becomes "12", so box 2 is blanked and
                    // shown as an empty circle.
                    pinBoxArray[userEntered.length()].setBackgroundResource(R.drawable.passcode_input_circle);
                }
            }
        });

     // Enter checks the entry at any length from 1 to 4, unlike the automatic check, which only
     // runs at exactly four digits.
     buttonEnter = (ImageView) findViewById(R.id.buttonEnter);

        buttonEnter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)    {

                // check if the entered pin is correct
                String adminPassword = sharedPreferences.getString("adminPassword", null);

                // An empty entry only shows the enter-password toast. The boxes and state are left
                // as they are.
                if((userEntered.length() > 0)) {
                if (adminPassword != null && !adminPassword.isEmpty()) {
                    // The success path matches the automatic check: reset userActivated, open
                    // HomeActivity, finish, stop LockService.
                    if (adminPassword.equalsIgnoreCase(userEntered)) {
                        Log.e("comingFromService","====>2");
                        editor.putInt("userActivated", 0);
                        editor.apply();
                        Intent intent = new Intent(EnterPasswordActivity.this, HomeActivity.class);
                        startActivity(intent);
                        EnterPasswordActivity.this.finish();
                        stopService(new Intent(EnterPasswordActivity.this, LockService.class));

                    } else {
                        // A wrong entry shows the invalid toast, then blanks all four boxes and
                        // empties userEntered, so the next digit starts again at box 0.
                        Toast.makeText(EnterPasswordActivity.this, getResources().getString(R.string.invalid_Pass), Toast.LENGTH_LONG).show();
                        pinBoxArray[0].setText("");
                        pinBoxArray[1].setText("");
                        pinBoxArray[2].setText("");
                        pinBoxArray[3].setText("");
                        pinBoxArray[0].setBackgroundResource(R.drawable.passcode_input_circle);
                        pinBoxArray[1].setBackgroundResource(R.drawable.passcode_input_circle);
                        pinBoxArray[2].setBackgroundResource(R.drawable.passcode_input_circle);
                        pinBoxArray[3].setBackgroundResource(R.drawable.passcode_input_circle);
                        userEntered = new String();
                    }
                } else {
                    // With no stored password, any entry is treated as invalid and reset the same
                    // way as a mismatch.
                    Toast.makeText(EnterPasswordActivity.this, getResources().getString(R.string.invalid_Pass), Toast.LENGTH_LONG).show();
                    pinBoxArray[0].setText("");
                    pinBoxArray[1].setText("");
                    pinBoxArray[2].setText("");
                    pinBoxArray[3].setText("");
                    pinBoxArray[0].setBackgroundResource(R.drawable.passcode_input_circle);
                    pinBoxArray[1].setBackgroundResource(R.drawable.passcode_input_circle);
                    pinBoxArray[2].setBackgroundResource(R.drawable.passcode_input_circle);
                    pinBoxArray[3].setBackgroundResource(R.drawable.passcode_input_circle);
                    userEntered = new String();
                }
            }else {
                Toast.makeText(EnterPasswordActivity.this, getResources().getString(R.string.pleaseenterpassword), Toast.LENGTH_LONG).show();
                }
        }});

    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.forgotPinTxtView) {
            // The popup opens only when a network is reported. Otherwise a no-network toast
            // appears instead.
            if (Utility.isNetworkAvailable(this)) {
                forgotPasswordPopup();
            }
            else
                Toast.makeText(this, getString(R.string.noNetwork), Toast.LENGTH_LONG).show();

            // The analytics event is sent on every tap of the link, whether or not the popup
            // opened.
            FirebaseAnalyticsInstance.sendEvent(this,
                    getString(R.string.enterpassword_screen),
                    getString(R.string.forgot_password_textview_cliked));
        }

        if (v.getId() == R.id.backArrow) {
            finish();
        }
    }

    private void forgotPasswordPopup() {
        // Builds a new untitled dialog on each call. It is never stored in a field, so only the
        // click handlers below can close it.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.forgot_email_popup_new);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The dialog spans 98% of the screen width, truncated to an int. For example, 1080 px ×
        // 0.98 = 1058.4, giving 1058.
        int width = (int)(getResources().getDisplayMetrics().widthPixels*0.98);
        dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(true);
        // Back can cancel the dialog, but a touch outside it cannot.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        final ImageView btn_close = (ImageView) dialog.findViewById(R.id.btn_close);
        final TextView emailInfo = (TextView) dialog.findViewById(R.id.emailInfo);

        // adminEmail may be null if it was never saved. That value goes straight to
        // Utility.hintRegisteredMailId, which builds the string shown to the user.
        String adminEmail = sharedPreferences.getString("adminEmail", null);

        String mailId = Utility.hintRegisteredMailId(adminEmail);


        // The message is the email_info text, a space, the hinted address, then email_end, with no
        // space before the last part.
        emailInfo.setText(getString(R.string.email_info) + " "+mailId+getString(R.string.email_end));

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        Button btn = (Button) dialog.findViewById(R.id.okBtn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Network availability is checked again, since it may have changed while the
                // dialog was open.
                if (Utility.isNetworkAvailable(EnterPasswordActivity.this)) {
                    // The progress dialog is kept in a field so that responseListener can dismiss
                    // it when the reply arrives.
                    progressDialog = new ProgressDialog(EnterPasswordActivity.this, R.style.MyAlertDialogStyle);
                    progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.rotate_progress_bar));
                    progressDialog.setMessage(getString(R.string.loading));
                    progressDialog.show();
                    ResponseListener responseListener = EnterPasswordActivity.this.responseListener;
                    JSONObject jsonObject = Utility.jsonRequestObject(EnterPasswordActivity.this);
                    // The handler receives the activity, the endpoint, this activity as listener
                    // and a body from Utility.jsonRequestObject. Nothing else is called on it
                    // here.
                    APIHandler apiHandler = new APIHandler(EnterPasswordActivity.this, "https://app.vendor.example/api_v3/forgotKiosk", responseListener, jsonObject);

                }else{
                    Toast.makeText(EnterPasswordActivity.this, getString(R.string.noNetwork), Toast.LENGTH_LONG).show();
                }
                // The dialog is closed in both branches, so a no-network OK also dismisses it
                // after the toast.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * super.onBackPressed() already finishes an activity by default, so the extra finish() only
     * matters if the superclass behaviour is overridden elsewhere.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void responseListener(JSONObject jsonObject) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
            Toast.makeText(this, getResources().getString(R.string.forgotPassword), Toast.LENGTH_LONG).show();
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

    private void uninstall() {
        Intent intent = new Intent(Intent.ACTION_DELETE);
        intent.setData(Uri.parse("package:com.evmero.secureme"));
        intent.putExtra("packageName", "com.evmero.secureme");
        intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
        startActivity(intent);
    }


}
