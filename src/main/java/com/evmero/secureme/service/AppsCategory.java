/*
 * Checks whether the cached app-category table still matches the saved set of installed apps. When
 * the network is available and the two counts differ, it clears the table and calls
 * Utility.settingTotalApps to rebuild it. Only sizes are compared, so replacing one app with
 * another leaves the table unchanged.
 */
package com.evmero.secureme.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;

import com.evmero.secureme.database.AppsCategoryModelDB;
import com.evmero.secureme.database.DatabaseHelper;
import com.evmero.secureme.utility.Utility;

import java.util.List;
import java.util.Objects;
import java.util.Set;

public class AppsCategory extends IntentService {

    private DatabaseHelper db;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    public AppsCategory() {
        super("AppsCategory");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        sharedPreferences = getSharedPreferences("Preference",
                MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // Read before the network check; the result is null if "totalAppsSet" was never saved.
        Set<String> totalAppsSet = sharedPreferences.getStringSet("totalAppsSet", null);
        if (Utility.isNetworkAvailable(getApplicationContext())) {
            db = new DatabaseHelper(this);
            List<AppsCategoryModelDB> apps = db.getAllCategoryApps();
            // requireNonNull throws if the set was never saved, and nothing here catches it.
            // Example: 40 saved apps against 38 table rows leads to deleting the table and
            // rebuilding it.
            if (Objects.requireNonNull(totalAppsSet).size() != apps.size()) {
                db.deleteTable();
                Utility.settingTotalApps(this);
            }
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only delegates to IntentService, which queues the intent for onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }
}
