/*
 * Wraps the platform fingerprint callback: startAuth begins a scan, and each result callback
 * either reports to a FingerPrintServiceListener or updates the current Activity's screen. The
 * verification string picks the route: "fromService" in any letter case sends outcomes to the
 * listener, and anything else goes through update, which picks a screen by verification and
 * packageName. Successful setup paths record lockType "fingerprint" in the "Preference"
 * SharedPreferences, and the change-PIN and change-email paths open the next screen after 500 ms.
 * stopAuth cancels through the signal made by the latest startAuth call.
 */
package com.evmero.secureme.listener;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import com.evmero.secureme.R;
import com.evmero.secureme.ui.ChangeEmailActivity;
import com.evmero.secureme.ui.HomeActivity;
import com.evmero.secureme.ui.SetPinActivity;

/**
 * update casts context to Activity, so every route other than fromService needs an Activity
 * context; the listener is only called on the fromService route.
 */
public class FingerprintHandler extends FingerprintManager.AuthenticationCallback {

    private Context context;
    /**
     * Only tested for null, inside update, to tell the two setup screens apart.
     */
    private String packageName;
    /**
     * Matched case-insensitively against "fromService", "changepin" and "isFromChnageEmail"; null
     * selects the setup screens in update.
     */
    private String verification;
    private FingerPrintServiceListener listener;
    private SharedPreferences msharedPreferences;
    /**
     * Editor made once here and reused by backupPassword.
     */
    private SharedPreferences.Editor meditor;
    private boolean isLocked;
    /**
     * Replaced on each startAuth call and cleared by stopAuth.
     */
    private CancellationSignal cancellationSignal;

    // Constructor
    public FingerprintHandler(Context mContext, String packageName, String verification, FingerPrintServiceListener listener,boolean isLocked) {
        context = mContext;
        this.packageName = packageName;
        this.verification = verification;
        this.listener = listener;
        this.isLocked = isLocked;
        msharedPreferences = context.getSharedPreferences("Preference",Context.MODE_PRIVATE);
        meditor =  msharedPreferences.edit();
    }

    public void startAuth(FingerprintManager manager, FingerprintManager.CryptoObject cryptoObject) {

        // Created before the permission check, so stopAuth has a signal to cancel even when
        // authenticate is skipped.
        cancellationSignal = new CancellationSignal();
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) !=
                PackageManager.PERMISSION_GRANTED) {
            // Without USE_FINGERPRINT granted, no scan starts and none of the callbacks below ever
            // fires.
            return;
        }
        // Flags 0 and a null Handler; results come back through this object's overridden
        // callbacks.
        manager.authenticate(cryptoObject, cancellationSignal, 0, this, null);

    }

    // Cancels a running authentication; call startAuth again to restart it.
    public void stopAuth() {
        // Setting the field to null makes a second stopAuth call a no-op.
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        if (verification != null && verification.equalsIgnoreCase("fromService")){

        } else {
            // Outside the service route the platform error text is shown under a fixed heading.
            update("Fingerprint Authentication error\n" + errString, false);
        }

    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {

        if (verification != null && verification.equalsIgnoreCase("fromService")){
            listener.success(false,"Fingerprint Authentication help\n" + helpString);

        } else {
            update("Fingerprint Authentication help\n" + helpString, false);
        }

    }

    @Override
    public void onAuthenticationFailed() {
        if (verification != null && verification.equalsIgnoreCase("fromService")){
            listener.success(false,"Fingerprint Authentication failed.");

        } else {
        update("Fingerprint authentication failed (or) Please register your fingerprint", false);
        }
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {

        if (verification != null && verification.equalsIgnoreCase("fromService")){
            // Only the boolean and the fixed "success" text reach the listener; the
            // AuthenticationResult is not passed on.
            listener.success(true,"success");

        } else {
            update("Fingerprint Authentication succeeded.", true);
        }

    }

    /**
     * Chooses a screen by testing, in order: both fields null, verification null, "changepin",
     * "isFromChnageEmail", then any other value; the null tests come first so the later
     * equalsIgnoreCase calls never run on null. Every branch looks views up by id on the Activity,
     * so the current layout must contain the ids that branch reads.
     */
    public  void update(String e, Boolean success) {
        if (verification == null && packageName == null) {
            String password = msharedPreferences.getString(context.getString(R.string.passwordFinal), "");
            String pattern = msharedPreferences.getString(context.getString(R.string.pattern), null);
            if (password != null) {
                Log.e("~~~~","Pin");
            }else if(pattern != null){
                Log.e("~~~~","Pattern");
            }
            TextView paraLabel = (TextView) ((Activity) context).findViewById(R.id.txt_complete);
            TextView mainPara = (TextView) ((Activity) context).findViewById(R.id.titleTextView);
            ConstraintLayout main = (ConstraintLayout) ((Activity) context).findViewById(R.id.mainLyt);
            ConstraintLayout success1 = (ConstraintLayout) ((Activity) context).findViewById(R.id.successLyt);
            ImageView imageView = (ImageView) ((Activity) context).findViewById(R.id.imageView5);
            ImageView successImage = (ImageView) ((Activity) context).findViewById(R.id.doneLogo);
            TextView done = ((Activity) context).findViewById(R.id.doneTxt);
            LinearLayout layout = ((Activity) context).findViewById(R.id.password_options_LinearLayout);
            TextView txt_message = ((Activity) context).findViewById(R.id.txt_message);
            paraLabel.setText(e);
            if (success) {
                // Swaps the main layout for the success layout before the delayed jump to
                // HomeActivity.
                success1.setVisibility(View.VISIBLE);


                main.setVisibility(View.GONE);
                // Records fingerprint as the chosen lock type in the same "Preference" file the
                // constructor opened.
                SharedPreferences.Editor editor = ((Activity) context).getSharedPreferences("Preference", Context.MODE_PRIVATE).edit();
                editor.putString("lockType", "fingerprint");
                editor.apply();

                // The 500 ms delay leaves the success layout on screen before HomeActivity starts
                // and this Activity finishes.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent i = new Intent(context, HomeActivity.class);
                        context.startActivity(i);
                        ((Activity) context).finish();

                    }
                }, 500);


            } else {
                paraLabel.setText(e);
                paraLabel.setVisibility(View.VISIBLE);
            }
        }else if (verification == null ){
            TextView paraLabel = ((Activity) context).findViewById(R.id.txt_complete);
            paraLabel.setText(e);


            if (success) {
                // Success replaces the callback text e with the completion string resource.
                paraLabel.setText(R.string.fingerprint_txt_completion);
                paraLabel.setVisibility(View.VISIBLE);

                SharedPreferences.Editor editor = ((Activity) context).getSharedPreferences("Preference", Context.MODE_PRIVATE).edit();
                editor.putString("lockType", "fingerprint");
                editor.apply();


            } else {
                paraLabel.setText(e);

                paraLabel.setVisibility(View.VISIBLE);

            }
        } else if (verification.equalsIgnoreCase("changepin")) {

            TextView completeLabel = ((Activity) context).findViewById(R.id.txt_complete);
            completeLabel.setText(e);
            completeLabel.setVisibility(View.VISIBLE);

            if (success){
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((Activity) context).finish();
                        Intent intent = new Intent(context, SetPinActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("isFromChnageEmail", false);
                        context.startActivity(intent);
                    }
                },500);

            }
        } else if (verification.equalsIgnoreCase("isFromChnageEmail")){
            TextView completeLabel = ((Activity)context).findViewById(R.id.txt_complete);
            completeLabel.setText(e);
            if (success){
                completeLabel.setVisibility(View.VISIBLE);

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((Activity) context).finish();
                        Intent intent = new Intent(context, ChangeEmailActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    }
                },500);



            } else {
                completeLabel.setText(e);
                completeLabel.setVisibility(View.VISIBLE);

            }
        } else {
            TextView paraLabel = ((Activity) context).findViewById(R.id.txt_complete);
            TextView txt_message = ((Activity) context).findViewById(R.id.txt_message);

            paraLabel.setText(e);
            if (success) {
                paraLabel.setText(R.string.fingerprint_txt_completion);
                paraLabel.setVisibility(View.VISIBLE);
                txt_message.setVisibility(View.VISIBLE);
                SharedPreferences.Editor editor = ((Activity) context).getSharedPreferences("Preference", Context.MODE_PRIVATE).edit();
                editor.putString("lockType", "fingerprint");
                editor.apply();
            } else {
                paraLabel.setText(e);

                paraLabel.setVisibility(View.VISIBLE);

            }

        }
    }

    /**
     * Stores the given text under BACKUP_PASSWORD through the shared editor; null input writes
     * nothing, and apply saves asynchronously.
     */
    public void backupPassword(String backupPassword) {
        if (backupPassword != null){
            Log.e("backupPassword","~~~~");
            meditor.putString("BACKUP_PASSWORD", backupPassword);
            meditor.apply();
        }
    }
}
