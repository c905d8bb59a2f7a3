/*
 * Picks the lock layout and status-bar colour from the stored "Themes" set, overriding the layout
 * hook that AdminFingerprintActivity.onCreate calls before it looks up its views.
 */
package com.evmero.secureme.ui;

import com.evmero.secureme.R;
import com.evmero.secureme.utility.Utility;

import java.util.Set;

/**
 * AdminFingerprintActivity in the theme chosen in the "Themes" set ("0" to "3"); the first theme
 * is used when none is stored.
 */
public class AdminFingerprintThemeActivity extends AdminFingerprintActivity {

    @Override
    protected void setLockContentView() {
        Set<String> themes = sharedPreferences.getStringSet("Themes", null);
        // The checks run in the order 0, 1, 2, 3, so a set holding several values takes the
        // lowest; for example, {"2","3"} gives the theme3 layout. A set holding only unknown
        // values falls back to the first theme.
        if (themes == null || themes.contains("0")) {
            setContentView(R.layout.activity_admin_fingerprint_theme);
            Utility.darkenStatusBar(this, R.color.pattern_theme1_status_color);
        } else if (themes.contains("1")) {
            setContentView(R.layout.activity_admin_fingerprint_theme2);
            Utility.darkenStatusBar(this, R.color.pattern_theme2_status_color);
        } else if (themes.contains("2")) {
            setContentView(R.layout.activity_admin_fingerprint_theme3);
            Utility.darkenStatusBar(this, R.color.pattern_theme3_status_color);
        } else if (themes.contains("3")) {
            setContentView(R.layout.activity_admin_fingerprint_theme4);
            Utility.darkenStatusBar(this, R.color.pattern_theme4_status_color);
        } else {
            setContentView(R.layout.activity_admin_fingerprint_theme);
            Utility.darkenStatusBar(this, R.color.pattern_theme1_status_color);
        }
    }
}
