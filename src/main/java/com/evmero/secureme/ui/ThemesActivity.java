package com.evmero.secureme.ui;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evmero.secureme.R;
import com.evmero.secureme.adapter.PatternThemeAdapter;
import com.evmero.secureme.adapter.PinThemeAdapter;
import com.evmero.secureme.model.PatternThemesDataModel;
import com.evmero.secureme.model.PinThemesDataModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Lock-screen themes, opened from Home's menu: the PIN themes for a PIN lock, the pattern themes
 * for a pattern lock, and for a fingerprint lock those of its backup ("BACKUP_PASSWORD"). The
 * adapters store the chosen position ("0" to "3") in "Themes", which the themed lock screens read.
 */
public class ThemesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_themes_new);
        SharedPreferences sharedPreferences = getSharedPreferences("Preference", MODE_PRIVATE);
        String lockType = sharedPreferences.getString("lockType", "");
        String backupPassword = sharedPreferences.getString("BACKUP_PASSWORD", "");

        RecyclerView themesRV = findViewById(R.id.themesRV);
        themesRV.setLayoutManager(new GridLayoutManager(this, 2));
        if (lockType.equalsIgnoreCase(getString(R.string.pattern))
                || (lockType.equalsIgnoreCase("fingerprint") && backupPassword.equals("Fingerprint_Pattern"))) {
            List<PatternThemesDataModel> patternThemes = new ArrayList<>();
            for (int image : new int[]{R.drawable.patterntheme1, R.drawable.patterntheme2, R.drawable.patterntheme3, R.drawable.patterntheme4}) {
                patternThemes.add(new PatternThemesDataModel(image));
            }
            themesRV.setAdapter(new PatternThemeAdapter(this, patternThemes));
        } else {
            List<PinThemesDataModel> pinThemes = new ArrayList<>();
            for (int image : new int[]{R.drawable.pintheme1, R.drawable.pintheme2, R.drawable.pintheme3, R.drawable.pintheme4}) {
                pinThemes.add(new PinThemesDataModel(image));
            }
            themesRV.setAdapter(new PinThemeAdapter(this, pinThemes));
        }
    }
}
