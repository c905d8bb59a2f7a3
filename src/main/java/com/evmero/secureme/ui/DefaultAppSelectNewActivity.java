/*
 * Builds a paged grid of a group's apps for choosing its default, and makes the group the active
 * launcher user once a valid default is stored. onCreate sets the night mode, reads the extras,
 * calls initUI to build the pages and the Activate handler, and then fills categoryAppsHashSet,
 * which that handler reads only when clicked. Activation goes through a warning dialog whose
 * Activate button stores launcherUser and userActivated in shared preferences and opens
 * UserLanucherAppsActivity.
 */
package com.evmero.secureme.ui;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.viewpager2.widget.ViewPager2;

import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;
import com.evmero.secureme.R;
import com.evmero.secureme.adapter.DefaultAppSelectAdapter;
import com.evmero.secureme.database.DatabaseHelper;
import com.evmero.secureme.database.dbaccess.CategoryDbAccess;
import com.evmero.secureme.utility.FirebaseAnalyticsInstance;
import com.evmero.secureme.utility.Utility;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Shows a group's apps for choosing its default app, then activates the group as the launcher
 * user. The gridCategoryName extra is read twice: one copy feeds categoryAppsSet, the other drives
 * the screen and the activation.
 */
public class DefaultAppSelectNewActivity extends AppCompatActivity {

    private TextView dashBoardText;
    private Button activateButton;
    private CategoryDbAccess categoryDbAccess;
    private Set<String> totalappset;
    private DatabaseHelper databaseHelper;
    private String gridCategoryName = "";
    private SharedPreferences.Editor editor;
    private SharedPreferences sharedPreferences;
    private String categoryName;
    HashSet<String> categoryAppsHashSet = new HashSet<>();
    private String activityFrom = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The night mode is set before setContentView so the layout inflates with the chosen
        // theme.
        if (MyApp.getInstance().isNightModeEnabled()) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
        setContentView(R.layout.activity_select_default_app);
        try {
            Intent intent = getIntent();
            categoryName = intent.getStringExtra("gridCategoryName");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // gridCategoryName must be read before initUI, which uses it as both the title and the
        // group to load; with no extras it stays empty.
        if (getIntent().getExtras() != null) {
            gridCategoryName = getIntent().getExtras().getString("gridCategoryName");
            activityFrom = getIntent().getExtras().getString("activityFrom");
        } else {
            gridCategoryName = "";
        }
        Log.e("intentExtras", "  gridCategoryName~~~~~~~: " + gridCategoryName);
        Log.e("intentExtras", "  activityFrom~~~~~~~: " + activityFrom);
        sharedPreferences = getSharedPreferences("Preference", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // initUI runs before categoryAppsHashSet is filled below; this order works because the set
        // is read only when Activate is clicked.
        initUI();


        categoryDbAccess = new CategoryDbAccess();
        // The apps come from getAppsColum here, while initUI reads getAppsList; the set built from
        // this value decides whether activation goes ahead.
        String categoryApps = categoryDbAccess.getAppsColum(categoryName);
        if (categoryApps != null) {
            String[] split = categoryApps.split(",");
            for (String i : split) {
                // Tokens are cleaned of brackets and spaces, but empty ones are kept, so "[]" adds
                // an empty string.
                categoryAppsHashSet.add(i.replace("[", "").replace("]", "").replace(" ", ""));

                // Written on each pass of the loop, so the last write holds the full set under
                // categoryAppsSet.
                editor.putStringSet("categoryAppsSet", categoryAppsHashSet);
                editor.apply();
            }
        }
    }

    private void initUI() {
        dashBoardText = findViewById(R.id.dashBoardText);
        activateButton = findViewById(R.id.activateButton);

        ViewPager2 viewPager = findViewById(R.id.viewPager);
        DotsIndicator dotsIndicator = findViewById(R.id.dotsIndicator);

        categoryDbAccess = new CategoryDbAccess();
        // This local shadows the field, so the title, the page adapter and the Activate handler
        // all use gridCategoryName, not the value read in onCreate's try block.
        String categoryName = gridCategoryName;
        dashBoardText.setText(categoryName);

        totalappset = sharedPreferences.getStringSet("totalAppsSet", null);
        // This local also shadows the field; the Activate click handler captures this instance.
        CategoryDbAccess categoryDbAccess = new CategoryDbAccess();
        String appsColum = categoryDbAccess.getAppsList(categoryName);
        List<String> selectedAppsList = new ArrayList<>();
        if (appsColum != null) {
            String[] split = appsColum.split(",");
            for (String i : split) {
                selectedAppsList.add(i.replace("[", "").replace("]", "").replace(" ", ""));
            }
        }
        Log.e("selectedAppsList", "selectedAppsList" + selectedAppsList.size());
        final int pageSize = 16;
        List<List<String>> pages = new ArrayList<>();

        int startIndex = 0;
        int endIndex;
        // Pages hold up to 16 apps each, in stored order: 20 apps make pages of 16 and 4, and each
        // page is a subList view over selectedAppsList.
        while (startIndex < selectedAppsList.size()) {
            endIndex = startIndex + pageSize;
            final List<String> page = selectedAppsList.subList(startIndex, Math.min(endIndex, selectedAppsList.size()));
            pages.add(page);
            startIndex = endIndex;
        }
        Log.e("TAG", "pages: " + pages.size());
        DefaultAppSelectAdapter pagerAdapter = new DefaultAppSelectAdapter(pages, categoryName, this);
        viewPager.setAdapter(pagerAdapter);


        activateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The default is read from the database on every click, not cached, so the latest
                // stored value is the one checked.
                String defaultAppsColum = categoryDbAccess.getDefaultAppsColum(categoryName);
                // Activation needs this group's apps (read in onCreate) to contain the stored
                // default-app value as one whole string.
                if (categoryAppsHashSet.contains(defaultAppsColum)) {
                    showClearRecentsPopup(categoryName);

                } else {

                    Toast.makeText(DefaultAppSelectNewActivity.this, getString(R.string.pleaseSelectDefaultapps), Toast.LENGTH_LONG).show();
                }

            }
        });

        if (pages.size() > 1) {
            dotsIndicator.setViewPager2(viewPager);
        } else {
            dotsIndicator.setVisibility(View.GONE); // Hide dots indicator if there are 0 or 1 pages
        }
    }

    /**
     * Shows the clear-recents warning; any exception while building it is only printed, and the
     * dialog may then not appear.
     */
    private void showClearRecentsPopup(String categoryName) {
        try {
            final Dialog dialog = new Dialog(DefaultAppSelectNewActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.clear_recent_warning_popup_new);
            // A dialog with no window makes requireNonNull throw, and the outer catch absorbs
            // that.
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // The width is 90% of the screen: on a display 1080 pixels wide the dialog is 972
            // pixels wide, and its height wraps its content.
            dialog.getWindow().setLayout((int) (getResources().getDisplayMetrics().widthPixels * 0.90), LinearLayout.LayoutParams.WRAP_CONTENT);
            // Cancelable, so the back key closes it without activating.
            dialog.setCancelable(true);
            dialog.show();
            Button activateBtn = (Button) dialog.findViewById(R.id.activateBtn);
            Button cancelBtn = (Button) dialog.findViewById(R.id.cancelBtn);

            ImageView iv_info = (dialog).findViewById(R.id.iv_info);
            iv_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The guide opens and the dialog closes, so the user must press Activate again
                    // afterwards.
                    startActivity(new Intent(DefaultAppSelectNewActivity.this, ClearRecentAppsUserGuideActivity.class));
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }

                }
            });

            TextView popupTextView = (TextView) dialog.findViewById(R.id.popupTextView);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("activateBtn", "activateBtn4");
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            activateBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("activateBtn", "activateBtn1");
                    String defaultAppsColum = categoryDbAccess.getDefaultAppsColum(categoryName);
                    sharedPreferences.getStringSet("totalAppsSet", null);

                    // Both branches make the same preference writes and start the same screen;
                    // only the non-subscribed branch also sends an analytics event.
                    if (Utility.getSubscribeValueFromPref(DefaultAppSelectNewActivity.this)) {

                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Log.e("activateBtn", "activateBtn2");

                        Toast.makeText(getApplicationContext(), categoryName + getString(R.string.groupActivated), Toast.LENGTH_LONG).show();
                        // launcherUser names the active group; apply writes both values
                        // asynchronously, and the next screen is started right after.
                        editor.putString("launcherUser", categoryName);
                        editor.putInt("userActivated", 1); //launcher enable indicator
                        editor.apply();
                        Intent intent = new Intent(DefaultAppSelectNewActivity.this, UserLanucherAppsActivity.class);
                        startActivity(intent);

                    } else {

                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Log.e("activateBtn", "activateBtn3");

                        Toast.makeText(DefaultAppSelectNewActivity.this, categoryName + getString(R.string.groupActivated), Toast.LENGTH_LONG).show();
                        editor.putString("launcherUser", categoryName);
                        editor.putInt("userActivated", 1); //launcher enable indicator
                        editor.apply();
                        Intent intent = new Intent(DefaultAppSelectNewActivity.this, UserLanucherAppsActivity.class);
                        startActivity(intent);
                        // Sent after the next screen has been started, with the home-screen and
                        // group-activated labels taken from resources.
                        FirebaseAnalyticsInstance.sendEvent(DefaultAppSelectNewActivity.this, getString(R.string.home_screen), getString(R.string.groupActivatedclicked));

                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
