package com.evmero.secureme.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.evmero.secureme.R;
import com.evmero.secureme.utility.Utility;

/**
 * Onboarding step shown while this app is not the default home app. "Got it" opens the hint that
 * leads to the system's home app setting; the exit button leaves the app. Once this app is the
 * default home, the screen hands back to SplashActivity for the next step.
 */
public class LauncherScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher_screen);

        Button gotItButton = findViewById(R.id.gotIt);
        Button exitButton = findViewById(R.id.btn_existSecureME);

        gotItButton.setOnClickListener(v -> {
            Intent intent = new Intent(LauncherScreenActivity.this, HintScreenActivity.class);
            intent.putExtra("TRANSPARENTHINTFROM", "Launcher_GotIt");
            startActivity(intent);
        });
        exitButton.setOnClickListener(v -> {
            Utility.exitSecureME(LauncherScreenActivity.this);
            finish();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from the system setting with this app chosen as home moves on at once.
        if (getPackageName().equals(Utility.getCurrentLauncherAppDetails(this))) {
            Intent intent = new Intent(LauncherScreenActivity.this, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }
}
