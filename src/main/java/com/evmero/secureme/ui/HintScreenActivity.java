/*
 * Shows a full-screen instruction image for one system permission or setting, then opens that
 * settings page when the user taps Done. The TRANSPARENTHINTFROM extra picks the case and is
 * matched case-insensitively, both when choosing the background and when choosing the action. An
 * unrecognised value leaves the background unchanged and makes Done do nothing. In every
 * recognised case except overlay permission, Done always finishes this screen after launching the
 * settings page. For overlay permission it finishes only when that launch does not throw.
 */
package com.evmero.secureme.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.evmero.secureme.R;
import com.evmero.secureme.service.AppsCategory;

public class HintScreenActivity extends AppCompatActivity {

    /**
     * The action string is kept as a literal constant, and its value must match the system
     * settings action exactly.
     */
    private static final String ACTION_NOTIFICATION_LISTENER_SETTINGS = "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";
    private Button btn_done;
    /**
     * Chooses between drawable variants: 0 selects the phone image and any other value the tablet
     * image. It is never assigned in this class, so it holds its default of 0.
     */
    private int tabMobileChecking;
    private ConstraintLayout cl_background;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hint_screen);

        initUI();
    }

    private void initUI() {
        btn_done=(Button)findViewById(R.id.btn_done);
        cl_background=(ConstraintLayout) findViewById(R.id.cl_background);

        if (getIntent() != null) {
            // The extra must be present: equalsIgnoreCase is called on it directly, so a missing
            // extra fails at this point.
            String from = getIntent().getStringExtra("TRANSPARENTHINTFROM");

            // Home_Exit and Launcher_GotIt share the same default-home hint images. The two cases
            // differ only in what Done does.
            if (from.equalsIgnoreCase("Home_Exit")) {
                if (tabMobileChecking == 0) {
                    cl_background.setBackground(getResources().getDrawable(R.drawable.default_home_app_hint_screen));
                } else {
                    cl_background.setBackground(getResources().getDrawable(R.drawable.default_home_app_hint_screen_tab));
                }
            }else if (from.equalsIgnoreCase("Launcher_GotIt")) {
                if (tabMobileChecking == 0) {
                    cl_background.setBackground(getResources().getDrawable(R.drawable.default_home_app_hint_screen));
                } else {
                    cl_background.setBackground(getResources().getDrawable(R.drawable.default_home_app_hint_screen_tab));
                }
            }
            else if(from.equalsIgnoreCase("DisplayOverApps")){
                if (tabMobileChecking==0){
                    cl_background.setBackground(getResources().getDrawable(R.drawable.draw_over_other_apps_hint));
                }else {
                    cl_background.setBackground(getResources().getDrawable(R.drawable.draw_over_other_apps_hint_tab));
                }
            }
            else if(from.equalsIgnoreCase("NotificationAccess")){
                if (tabMobileChecking==0){
                    cl_background.setBackground(getResources().getDrawable(R.drawable.notification_hint_screen));
                }else {
                    cl_background.setBackground(getResources().getDrawable(R.drawable.notification_hint_screen_tab));
                }
            }
            else if(from.equalsIgnoreCase("AccessibilityService")){
                if (tabMobileChecking==0){
                    cl_background.setBackground(getResources().getDrawable(R.drawable.accessibility_hint_screen));
                }else {
                    cl_background.setBackground(getResources().getDrawable(R.drawable.accessibility_hint_screen_tab));
                }
            }
            else if(from.equalsIgnoreCase("UsageAccess")){
                if (tabMobileChecking==0){
                    cl_background.setBackground(getResources().getDrawable(R.drawable.usage_access_hint_screen));
                }else {
                    cl_background.setBackground(getResources().getDrawable(R.drawable.usage_access_hint_screen_tab));
                }
            }else if(from.equalsIgnoreCase("VoiceAssist")){
                if (tabMobileChecking==0){
                    cl_background.setBackground(getResources().getDrawable(R.drawable.voice_assist_hint_screen));
                }else {
                    cl_background.setBackground(getResources().getDrawable(R.drawable.voice_assist_hint_screen_tab));
                }
            }

        }

        // Done reads the extra again instead of reusing the value from initUI, so both steps
        // depend on the same intent.
        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getIntent() != null) {
                    String from = getIntent().getStringExtra("TRANSPARENTHINTFROM");

                    if (from.equalsIgnoreCase("Home_Exit")) {

                        // Home_Exit shows this toast before opening the home-app settings.
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.pleaseTurnonVoiceAssistant), Toast.LENGTH_LONG).show();

                        // NEW_TASK together with CLEAR_TASK starts settings in a fresh task. This
                        // screen then finishes so it is not left behind.
                        Intent intent = new Intent(Settings.ACTION_HOME_SETTINGS);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    } else if (from.equalsIgnoreCase("Launcher_GotIt")) {
                        // Launcher_GotIt starts the AppsCategory service first, then opens the
                        // same home settings as Home_Exit.
                        Intent intentService = new Intent(HintScreenActivity.this, AppsCategory.class);
                        startService(intentService);
                        Intent intent = new Intent(Settings.ACTION_HOME_SETTINGS);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }else if(from.equalsIgnoreCase("DisplayOverApps")){
                        try {
                            // The overlay permission page is opened for this app's own package,
                            // which is passed as a package: URI.
                            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                    Uri.parse("package:" + getPackageName())));
                            finish();
                        }catch (Exception e){
                            Log.e("DisplayOverApps","DisplayOverApps Exception");
                            e.printStackTrace();
                        }
                    }
                    else if(from.equalsIgnoreCase("NotificationAccess")){
                        Intent intent = new Intent(ACTION_NOTIFICATION_LISTENER_SETTINGS);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // NO_HISTORY keeps the notification-access settings out of the history, so
                        // leaving it does not return there.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        startActivity(intent);
                        finish();
                    }
                    else if(from.equalsIgnoreCase("AccessibilityService")){
                        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // EXCLUDE_FROM_RECENTS keeps the accessibility settings task out of the
                        // recent-apps list.
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        startActivity(intent);
                        finish();
                    }
                    else if(from.equalsIgnoreCase("UsageAccess")){
                        // Usage access and voice input follow the home-settings pattern: a fresh
                        // task, then finish this screen.
                        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }else if(from.equalsIgnoreCase("VoiceAssist")){
                        Intent intent = new Intent(Settings.ACTION_VOICE_INPUT_SETTINGS);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                }
            }
        });

    }
}
