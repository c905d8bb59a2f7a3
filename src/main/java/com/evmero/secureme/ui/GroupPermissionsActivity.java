/*
 * Shows one group's apps in pages of twelve and mirrors its stored mobile data, Wi-Fi and
 * wallpaper flags into switch cards, reading both through CategoryDbAccess by group name. onCreate
 * reads the extras and the "Preference" SharedPreferences before initUI, because initUI and its
 * listeners capture gridCategoryName, sharedPreferences and the shared editor. A tap on a
 * permission switch opens a confirm dialog whose buttons write "1" or "0" back and, on refusal,
 * flip the switch back. The activate switch leads through defaultAppAlert or showClearRecentsPopup
 * to saving "launcherUser" and "userActivated", and the delete card removes the group from
 * CategoryDbAccess and DatabaseHelper.
 */
package com.evmero.secureme.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.viewpager2.widget.ViewPager2;

import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;
import com.evmero.secureme.R;
import com.evmero.secureme.adapter.GroupPermissionsAdapter;
import com.evmero.secureme.database.DatabaseHelper;
import com.evmero.secureme.database.dbaccess.CategoryDbAccess;
import com.evmero.secureme.model.CategoryData;
import com.evmero.secureme.utility.FirebaseAnalyticsInstance;
import com.evmero.secureme.utility.Utility;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Settings screen for one group. It shows the group's apps twelve per page and three access
 * switches (mobile data, Wi-Fi, wallpaper) stored per group through CategoryDbAccess. It also
 * offers actions to edit, delete or activate the group. The group arrives through the
 * "gridCategoryName" and "activityFrom" extras.
 */
public class GroupPermissionsActivity extends AppCompatActivity {

    /**
     * Replaced in onCreate right after initUI returns. The activate listener reads this field only
     * when the switch is toggled, so it and the delete confirmation both use the onCreate
     * instance.
     */
    private CategoryDbAccess categoryDbAccess;
    /**
     * Read from the "gridCategoryName" extra and used only in onCreate to load the apps column.
     * initUI and the dialog methods use locals or parameters of the same name instead.
     */
    private String categoryName;
    private DatabaseHelper databaseHelper;
    private SharedPreferences sharedPreferences;
    /**
     * Starts as "" and stays "" when the intent has no extras. It names the group for the header,
     * for the listeners built in initUI and for the delete path.
     */
    private String gridCategoryName = "";
    /**
     * Read from the "activityFrom" extra; in this class it is only logged.
     */
    private String activityFrom = "";

    private SwitchCompat datapermissionSwitch, wifipermissionSwitch, editSwitch, restrictTimeSwitch, wallpaperpermissionSwitch, deleteSwitch;
    private CardView dataPermissionCardView, wifiPermissionCardView, editCardView, restrictTimeCardView, wallPaperCardView, deleteCardView;
    private TextView dataonOffTextView, wifionoffTextView, editonOffTextView, restrictonOffTimeTextView, wallPaperonoffTextView, deleteonOffTextView;
    private ImageView dataImageView, wifiImageView, editImageView, restrictTimeImageView, wallPaperImageView, deleteImageView;
    private TextView dataTextView, wifiTextView, editTextView, restrictTimeTextView, wallPaperTextView, deleteTextView;
    /**
     * Collects the cleaned entries of the group's apps column. Being a set, repeated entries
     * collapse to one before it is saved under "categoryAppsSet".
     */
    HashSet<String> categoryAppsHashSet = new HashSet<>();
    /**
     * Single editor over the "Preference" file, shared by onCreate, the delete confirmation and
     * the activation dialogs. Each writer calls apply itself.
     */
    private SharedPreferences.Editor editor;
    private TextView dashBoardText;
    private SwitchCompat activateSwitch;
    private Set<String> totalappset;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Night mode is set from the MyApp flag before setContentView, so the layout is inflated
        // under the chosen mode.
        if (MyApp.getInstance().isNightModeEnabled()) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
        setContentView(R.layout.group_permissions);
        try {
            categoryName = getIntent().getStringExtra("gridCategoryName");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When extras exist but a key is missing, Bundle.getString gives null rather than "", so
        // both fields can end up null here. Only a missing extras bundle resets gridCategoryName
        // to "".
        if (getIntent().getExtras() != null) {
            gridCategoryName = getIntent().getExtras().getString("gridCategoryName");
            activityFrom = getIntent().getExtras().getString("activityFrom");
        } else {
            gridCategoryName = "";
        }

        Log.e("intentExtras", "  gridCategoryName~~~~~~~: " + gridCategoryName);

        Log.e("intentExtras", "  activityFrom~~~~~~~: " + activityFrom);

        // The preference keys this class reads and writes ("totalAppsSet", "launcherUser",
        // "userActivated", "launcherUserAppsSet", "bdcategoryapps", "categoryAppsSet") all live in
        // this one private file.
        sharedPreferences = getSharedPreferences("Preference", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // initUI must follow the assignments above: it reads sharedPreferences directly and copies
        // gridCategoryName into every listener it creates.
        initUI();
        categoryDbAccess = new CategoryDbAccess();
        // The apps column holds a list written as one string, so it is split on commas and each
        // piece loses its brackets and spaces. For example, "[a, b]" splits into "[a" and " b]",
        // which become "a" and "b". A null column leaves both the set and the stored preference
        // untouched.
        String categorappvaluess = categoryDbAccess.getAppsColum(categoryName);
        String[] appsArrray = null;
        if (categorappvaluess != null) {
            appsArrray = categorappvaluess.split(",");
            for (String apps : appsArrray) {
                String appcolums = apps.replace("[", "").replace("]", "").replace(" ", "");
                categoryAppsHashSet.add(appcolums);
                // The set is put and applied on every pass, so the stored value is rewritten once
                // per app. After the last pass it holds the full set.
                editor.putStringSet("categoryAppsSet", categoryAppsHashSet);
                editor.apply();
            }
        }
    }


    /**
     * Binds every view, wires the activate, permission, edit and delete listeners, splits the app
     * list into pages and then loads the three stored flags. The checked-change listeners are
     * registered before the flags are loaded, so a setChecked call made while loading that changes
     * a switch's state already restyles its card.
     */
    private void initUI() {
        datapermissionSwitch = (SwitchCompat) findViewById(R.id.dataPermissionSwitch);
        wifipermissionSwitch = (SwitchCompat) findViewById(R.id.wifipermissionSwitch);
        editSwitch = (SwitchCompat) findViewById(R.id.editSwitch);
        restrictTimeSwitch = (SwitchCompat) findViewById(R.id.restrictTimeSwitch);
        wallpaperpermissionSwitch = (SwitchCompat) findViewById(R.id.wallpaperpermissionSwitch);
        deleteSwitch = (SwitchCompat) findViewById(R.id.deleteSwitch);
        dashBoardText = (TextView) findViewById(R.id.dashBoardText);
        activateSwitch = (SwitchCompat) findViewById(R.id.activateSwitch);
        ViewPager2 viewPager = findViewById(R.id.viewPager);
        DotsIndicator dotsIndicator = findViewById(R.id.dotsIndicator);
        categoryDbAccess = new CategoryDbAccess();
        // Inside initUI this local hides the field. Every listener created here therefore uses
        // gridCategoryName, the same extra the field was read from in onCreate.
        String categoryName = gridCategoryName;
        dataPermissionCardView = (CardView) findViewById(R.id.dataPermissionCardView);
        wifiPermissionCardView = (CardView) findViewById(R.id.wifiPermissionCardView);
        editCardView = (CardView) findViewById(R.id.editCardView);
        restrictTimeCardView = (CardView) findViewById(R.id.restrictTimeCardView);
        wallPaperCardView = (CardView) findViewById(R.id.wallPaperCardView);
        deleteCardView = (CardView) findViewById(R.id.deleteCardView);
        dataonOffTextView = (TextView) findViewById(R.id.dataonOffTextView);
        wifionoffTextView = (TextView) findViewById(R.id.wifionoffTextView);
        editonOffTextView = (TextView) findViewById(R.id.editonOffTextView);
        restrictonOffTimeTextView = (TextView) findViewById(R.id.restrictonOffTimeTextView);
        wallPaperonoffTextView = (TextView) findViewById(R.id.wallPaperonoffTextView);
        deleteonOffTextView = (TextView) findViewById(R.id.deleteonOffTextView);
        dataImageView = (ImageView) findViewById(R.id.dataImageView);
        wifiImageView = (ImageView) findViewById(R.id.wifiImageView);
        editImageView = (ImageView) findViewById(R.id.editImageView);
        restrictTimeImageView = (ImageView) findViewById(R.id.restrictTimeImageView);
        wallPaperImageView = (ImageView) findViewById(R.id.wallPaperImageView);
        deleteImageView = (ImageView) findViewById(R.id.deleteImageView);
        dataTextView = (TextView) findViewById(R.id.dataTextView);
        wifiTextView = (TextView) findViewById(R.id.wifiTextView);
        editTextView = (TextView) findViewById(R.id.editTextView);
        restrictTimeTextView = (TextView) findViewById(R.id.restrictTimeTextView);
        wallPaperTextView = (TextView) findViewById(R.id.wallPaperTextView);
        deleteTextView = (TextView) findViewById(R.id.deleteTextView);
        // Read once here and captured by the activate listener, so a change to "totalAppsSet" made
        // elsewhere is not seen until initUI runs again. It is null when the key was never
        // written.
        Set<String> totalAppsPrefSet = sharedPreferences.getStringSet("totalAppsSet", null);
        // Only a switch turning on does anything; turning it off is ignored. A subscribed user
        // whose default app for this group is in "totalAppsSet" goes straight to
        // showClearRecentsPopup. Every other case, including any unsubscribed user, first sees
        // defaultAppAlert.
        activateSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Looked up at toggle time, so it reflects the database when the user flips the
            // switch, not when the screen opened. The whole column string is tested for
            // membership, not its split entries.
            String defaultAppClickedArray = categoryDbAccess.getDefaultAppsColum(categoryName);
            if (isChecked) {
                if (Utility.getSubscribeValueFromPref(GroupPermissionsActivity.this)) {
                    if (totalAppsPrefSet != null && totalAppsPrefSet.contains(defaultAppClickedArray)) {
                        showClearRecentsPopup(categoryName, activateSwitch);
                    } else {
                        defaultAppAlert(categoryName, activateSwitch);
                    }
                } else {
                    defaultAppAlert(categoryName, activateSwitch);

                }
            }
        });
        dashBoardText.setText(gridCategoryName);
        totalappset = sharedPreferences.getStringSet("totalAppsSet", null);
        // From here on, calls in initUI use this local instance; the activate listener above
        // already captured the field instead.
        CategoryDbAccess categoryDbAccess = new CategoryDbAccess();
        // Parsed the same way as the apps column in onCreate, but into a list, so order and
        // duplicates are kept for display. A null result gives an empty list.
        String appsList = categoryDbAccess.getAppsList(categoryName);
        List<String> appsListFile = new ArrayList<String>();
        String[] appsArrry;
        if (appsList != null) {
            appsArrry = appsList.split(",");
            for (String apps : appsArrry) {
                String appcolums = apps.replace("[", "").replace("]", "").replace(" ", "");
                appsListFile.add(appcolums);
            }
        }
        // Each page is a subList view of appsListFile holding at most twelve entries. For 30 apps
        // the loop starts at 0, 12 and 24, giving pages of 12, 12 and 6. The views stay valid
        // because appsListFile is not changed afterwards. An empty list gives zero pages.
        int itemsPerPage = 12; // Number of items per page

        List<List<String>> pages = new ArrayList<>();
        for (int i = 0; i < appsListFile.size(); i += itemsPerPage) {
            pages.add(appsListFile.subList(i, Math.min(i + itemsPerPage, appsListFile.size())));
        }

        Log.e("TAG", "pages: "+pages.size() );
        GroupPermissionsAdapter adapter = new GroupPermissionsAdapter(pages, this);
        viewPager.setAdapter(adapter);
        // Dots are attached only when there is something to swipe between; with zero or one page
        // the indicator is hidden.
        if (pages.size()>1) {
            dotsIndicator.setViewPager2(viewPager);
        } else {
            dotsIndicator.setVisibility(View.GONE);
        }

        // These checked-change listeners only restyle the card. They fire both on a user tap and
        // on every setChecked call that changes the state, including those from the dialogs and
        // onResume. Saving happens in the click listeners further down.
        datapermissionSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                dataonOffTextView.setText("ON");
                dataonOffTextView.setTextColor(getResources().getColor(R.color.on_text_color));
                dataTextView.setTextColor(getResources().getColor(R.color.on_text_color));
                dataImageView.setImageResource(R.drawable.data_enable_icon);
                dataPermissionCardView.setBackgroundResource(R.drawable.permission_enabled_bg);
            } else {
                dataonOffTextView.setText("OFF");
                dataonOffTextView.setTextColor(getResources().getColor(R.color.grey));
                dataTextView.setTextColor(getResources().getColor(R.color.grey));
                dataImageView.setImageResource(R.drawable.data_disable_icon);
                dataPermissionCardView.setBackgroundResource(R.drawable.permission_disabled_bg);
            }
        });

        wifipermissionSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                wifionoffTextView.setText("ON");
                wifionoffTextView.setTextColor(getResources().getColor(R.color.on_text_color));
                wifiTextView.setTextColor(getResources().getColor(R.color.on_text_color));
                wifiImageView.setImageResource(R.drawable.wifi_enable_icon);
                wifiPermissionCardView.setBackgroundResource(R.drawable.permission_enabled_bg);
            } else {
                wifionoffTextView.setText("OFF");
                wifionoffTextView.setTextColor(getResources().getColor(R.color.grey));
                wifiTextView.setTextColor(getResources().getColor(R.color.grey));
                wifiImageView.setImageResource(R.drawable.wifi_disable_icon);
                wifiPermissionCardView.setBackgroundResource(R.drawable.permission_disabled_bg);
            }
        });

        // The restrict-time switch is restyled the same way as the others, with the timer icons.
        restrictTimeSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                restrictonOffTimeTextView.setText("ON");
                restrictonOffTimeTextView.setTextColor(getResources().getColor(R.color.on_text_color));
                restrictTimeTextView.setTextColor(getResources().getColor(R.color.on_text_color));
                restrictTimeImageView.setImageResource(R.drawable.timer_enable_icon);
                restrictTimeCardView.setBackgroundResource(R.drawable.permission_enabled_bg);
            } else {
                restrictonOffTimeTextView.setText("OFF");
                restrictonOffTimeTextView.setTextColor(getResources().getColor(R.color.grey));
                restrictTimeTextView.setTextColor(getResources().getColor(R.color.grey));
                restrictTimeImageView.setImageResource(R.drawable.timer_disable_icon);
                restrictTimeCardView.setBackgroundResource(R.drawable.permission_disabled_bg);
            }
        });

        wallpaperpermissionSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                wallPaperonoffTextView.setText("ON");
                wallPaperonoffTextView.setTextColor(getResources().getColor(R.color.on_text_color));
                wallPaperTextView.setTextColor(getResources().getColor(R.color.on_text_color));
                wallPaperImageView.setImageResource(R.drawable.camera_enable_icon);
                wallPaperCardView.setBackgroundResource(R.drawable.permission_enabled_bg);
            } else {
                wallPaperonoffTextView.setText("OFF");
                wallPaperonoffTextView.setTextColor(getResources().getColor(R.color.grey));
                wallPaperTextView.setTextColor(getResources().getColor(R.color.grey));
                wallPaperImageView.setImageResource(R.drawable.camera_disable_icon);
                wallPaperCardView.setBackgroundResource(R.drawable.permission_disabled_bg);
            }
        });

        // The name shown in the delete prompt and the name deleted are both gridCategoryName.
        deleteCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertDialogDelete2(gridCategoryName);
            }
        });

        // The edit screen gets the group under "categoryAppsName" together with the
        // "fromGroupPermission" marker in "activityFrom".
        editCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseAnalyticsInstance.sendEvent(GroupPermissionsActivity.this, getString(R.string.categoryapps_screen), getString(R.string.category_edit_icon_cliked));
                Intent intent = new Intent(GroupPermissionsActivity.this, CreateGroupActivity.class);
                intent.putExtra("activityFrom", "fromGroupPermission");
                intent.putExtra("categoryAppsName", categoryName);
                startActivity(intent);
            }
        });
        // Each flag is "1" for on, compared ignoring case. Any other non-null value means off, and
        // null leaves the switch and card as the layout set them. The explicit restyle after
        // setChecked matters when the switch already had that state, because then the checked
        // listener does not fire.
        String mobileDataAccess = categoryDbAccess.getCategoryAppsMobileDataAccess(categoryName);
        Log.e("11223344", "mobileDataAccess11" + gridCategoryName);
        if (mobileDataAccess != null) {
            if (mobileDataAccess.equalsIgnoreCase("1")) {
                datapermissionSwitch.setChecked(true);
                dataonOffTextView.setText("ON");
                dataonOffTextView.setTextColor(getResources().getColor(R.color.on_text_color));
                dataTextView.setTextColor(getResources().getColor(R.color.on_text_color));
                dataImageView.setImageResource(R.drawable.data_enable_icon);
                dataPermissionCardView.setBackgroundResource(R.drawable.permission_enabled_bg);
            } else {
                dataonOffTextView.setText("OFF");
                datapermissionSwitch.setChecked(false);
                dataonOffTextView.setTextColor(getResources().getColor(R.color.grey));
                dataTextView.setTextColor(getResources().getColor(R.color.grey));
                dataImageView.setImageResource(R.drawable.data_disable_icon);
                dataPermissionCardView.setBackgroundResource(R.drawable.permission_disabled_bg);
            }
        }
        // The Wi-Fi flag follows the same "1", other or null rule as mobile data.
        String wifiAccess = categoryDbAccess.getCategoryAppsWifiAccess(categoryName);
        Log.e("11223344", "wifiAccess22" + gridCategoryName);
        if (wifiAccess != null) {
            if (wifiAccess.equalsIgnoreCase("1")) {
                wifipermissionSwitch.setChecked(true);
                wifionoffTextView.setText("ON");
                wifionoffTextView.setTextColor(getResources().getColor(R.color.on_text_color));
                wifiTextView.setTextColor(getResources().getColor(R.color.on_text_color));
                wifiImageView.setImageResource(R.drawable.wifi_enable_icon);
                wifiPermissionCardView.setBackgroundResource(R.drawable.permission_enabled_bg);
            } else {
                wifipermissionSwitch.setChecked(false);
                wifionoffTextView.setText("OFF");
                wifionoffTextView.setTextColor(getResources().getColor(R.color.grey));
                wifiTextView.setTextColor(getResources().getColor(R.color.grey));
                wifiImageView.setImageResource(R.drawable.wifi_disable_icon);
                wifiPermissionCardView.setBackgroundResource(R.drawable.permission_disabled_bg);
            }

        }

        // The wallpaper flag follows the same rule; its card reuses the camera icons.
        String setWallpaperAccess = categoryDbAccess.getCategoryAppsSetWallpaperAccess(categoryName);
        Log.e("11223344", "setWallpaperAccess33" + gridCategoryName);
        if (setWallpaperAccess != null) {
            if (setWallpaperAccess.equalsIgnoreCase("1")) {
                wallpaperpermissionSwitch.setChecked(true);
                wallPaperonoffTextView.setText("ON");
                wallPaperonoffTextView.setTextColor(getResources().getColor(R.color.on_text_color));
                wallPaperTextView.setTextColor(getResources().getColor(R.color.on_text_color));
                wallPaperImageView.setImageResource(R.drawable.camera_enable_icon);
                wallPaperCardView.setBackgroundResource(R.drawable.permission_enabled_bg);
            } else {
                wallpaperpermissionSwitch.setChecked(false);
                wallPaperonoffTextView.setText("OFF");
                wallPaperonoffTextView.setTextColor(getResources().getColor(R.color.grey));
                wallPaperTextView.setTextColor(getResources().getColor(R.color.grey));
                wallPaperImageView.setImageResource(R.drawable.camera_disable_icon);
                wallPaperCardView.setBackgroundResource(R.drawable.permission_disabled_bg);
            }
        }

        // CompoundButton toggles itself before running the click listener, so isChecked already
        // gives the new state. If it is now on, the user is asked to grant access; if now off, to
        // restrict it. setChecked calls made elsewhere do not reach this listener, so they never
        // open a dialog.
        datapermissionSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (datapermissionSwitch.isChecked()) {
                    showAlertDialogMobileDataAccess(categoryName);
                } else {
                    showAlertDialogMobileDataAccessrestrict(categoryName);
                }
            }
        });

        wifipermissionSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (wifipermissionSwitch.isChecked()) {
                    showAlertDialogWifiAccess(categoryName);
                } else {
                    showAlertDialogWifiAccessrestrict(categoryName);
                }
            }
        });

        wallpaperpermissionSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (wallpaperpermissionSwitch.isChecked()) {
                    showAlertDialogEditPic(categoryName);
                } else {
                    showAlertDialogEditPicrestrict(categoryName);
                }
            }
        });
    }


    /**
     * Asks to grant mobile data access after the switch was turned on. Yes stores "1"; No stores
     * "0" and unchecks the switch so the card and the database agree again. The dialog cannot be
     * cancelled, so one of the two buttons always decides.
     */
    private void showAlertDialogMobileDataAccess(String categoryName) {
        try {

            final Dialog dialog = new Dialog(GroupPermissionsActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.grouppermissions_dialog);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            // Width is 90 percent of the screen width in pixels, truncated to an int. A 1080-pixel
            // screen gives 972, and a 1081-pixel screen also gives 972 because 972.9 is cut down.
            dialog.getWindow().setLayout((int) (screenWidth * 0.90), ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.setCancelable(false);
            dialog.show();
            Button yesButton = dialog.findViewById(R.id.yesButton);
            Button noButton = dialog.findViewById(R.id.noButton);
            TextView titleTextView = dialog.findViewById(R.id.titleTextView);
            ImageView imageView = dialog.findViewById(R.id.ImageView);
            // All six permission dialogs share the grouppermissions_dialog layout and differ only
            // in title, image and the value each button writes.
            titleTextView.setText("Do you Want to Provide Mobile Data Access to the Users of this Group?");
            imageView.setImageResource(R.drawable.mobile_data_access_new);

            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CategoryDbAccess categoryDbAccess = new CategoryDbAccess();
                    CategoryData updatecategory = new CategoryData();
                    updatecategory.setCategoryDataAccess("1");
                    // Only the data access field of the new CategoryData is set; updateDataAccess
                    // applies it to the row for categoryName.
                    categoryDbAccess.updateDataAccess(updatecategory, categoryName);
                    Log.e("groupname112", "~~~~~~raa" + updatecategory);
                    Log.e("groupname112", "~~~~~~riii" + categoryName);
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // Only the confirming button shows a toast; the refusing button closes
                    // silently.
                    Toast.makeText(getApplicationContext(), "Mobile Data Access Enabled.", Toast.LENGTH_LONG).show();
                }
            });

            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CategoryDbAccess categoryDbAccess = new CategoryDbAccess();
                    CategoryData updatecategory = new CategoryData();
                    updatecategory.setCategoryDataAccess("0");
                    categoryDbAccess.updateDataAccess(updatecategory, categoryName);
                    // setChecked(false) restyles the card through the checked-change listener but
                    // does not run the click listener, so no second dialog opens.
                    datapermissionSwitch.setChecked(false);
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Mirror of the grant dialog for a switch just turned off. Yes stores "0"; No stores "1" and
     * checks the switch again so it matches the stored value.
     */
    private void showAlertDialogMobileDataAccessrestrict(String categoryName) {
        try {
            final Dialog dialog = new Dialog(GroupPermissionsActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.grouppermissions_dialog);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            dialog.getWindow().setLayout((int) (screenWidth * 0.90), ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.setCancelable(false);
            dialog.show();
            Button yesButton = dialog.findViewById(R.id.yesButton);
            Button noButton = dialog.findViewById(R.id.noButton);
            TextView titleTextView = dialog.findViewById(R.id.titleTextView);
            ImageView imageView = dialog.findViewById(R.id.ImageView);
            titleTextView.setText("Do you Want to Restrict Mobile Data Access to the Users of this Group?");
            imageView.setImageResource(R.drawable.mobile_data_access_new);

            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CategoryDbAccess categoryDbAccess = new CategoryDbAccess();
                    CategoryData updatecategory = new CategoryData();
                    updatecategory.setCategoryDataAccess("0");
                    categoryDbAccess.updateDataAccess(updatecategory, categoryName);
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Toast.makeText(getApplicationContext(), "Mobile Data Access Disabled.", Toast.LENGTH_LONG).show();
                }
            });
            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CategoryDbAccess categoryDbAccess = new CategoryDbAccess();
                    CategoryData updatecategory = new CategoryData();
                    updatecategory.setCategoryDataAccess("1");
                    categoryDbAccess.updateDataAccess(updatecategory, categoryName);
                    datapermissionSwitch.setChecked(true);
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Wi-Fi version of the grant dialog, writing through updateWifiAccess. Yes stores "1"; No
     * stores "0" and unchecks the switch.
     */
    private void showAlertDialogWifiAccess(String categoryName) {

        try {
            final Dialog dialog = new Dialog(GroupPermissionsActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.grouppermissions_dialog);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            dialog.getWindow().setLayout((int) (screenWidth * 0.90), ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.setCancelable(false);
            dialog.show();
            Button yesButton = dialog.findViewById(R.id.yesButton);
            Button noButton = dialog.findViewById(R.id.noButton);
            TextView titleTextView = dialog.findViewById(R.id.titleTextView);
            ImageView imageView = dialog.findViewById(R.id.ImageView);
            titleTextView.setText("Do you Want to Provide Wi-Fi Access to the Users of this Group?");
            imageView.setImageResource(R.drawable.wifi_access_new);

            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CategoryDbAccess categoryDbAccess = new CategoryDbAccess();
                    CategoryData updatecategory = new CategoryData();
                    updatecategory.setCategoryWifiAccess("1");
                    categoryDbAccess.updateWifiAccess(updatecategory, categoryName);
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Toast.makeText(getApplicationContext(), "Wi-Fi Access Enabled.", Toast.LENGTH_LONG).show();
                }
            });

            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CategoryDbAccess categoryDbAccess = new CategoryDbAccess();
                    CategoryData updatecategory = new CategoryData();
                    updatecategory.setCategoryWifiAccess("0");
                    categoryDbAccess.updateWifiAccess(updatecategory, categoryName);
                    wifipermissionSwitch.setChecked(false);
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Wi-Fi restrict dialog: Yes stores "0"; No stores "1" and rechecks the switch. This one sets
     * no window width, so the dialog keeps its default size rather than 90 percent of the screen.
     */
    private void showAlertDialogWifiAccessrestrict(String categoryName) {
        try {
            final Dialog dialog = new Dialog(GroupPermissionsActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.grouppermissions_dialog);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(false);
            dialog.show();
            Button yesButton = dialog.findViewById(R.id.yesButton);
            Button noButton = dialog.findViewById(R.id.noButton);
            TextView titleTextView = dialog.findViewById(R.id.titleTextView);
            ImageView imageView = dialog.findViewById(R.id.ImageView);
            titleTextView.setText("Do you Want to Restrict Wi-Fi Access to the Users of this Group?");
            imageView.setImageResource(R.drawable.wifi_access_new);

            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CategoryDbAccess categoryDbAccess = new CategoryDbAccess();
                    CategoryData updatecategory = new CategoryData();
                    updatecategory.setCategoryWifiAccess("0");
                    categoryDbAccess.updateWifiAccess(updatecategory, categoryName);
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Toast.makeText(getApplicationContext(), "Wi-Fi Access Disabled.", Toast.LENGTH_LONG).show();
                }
            });

            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CategoryDbAccess categoryDbAccess = new CategoryDbAccess();
                    CategoryData updatecategory = new CategoryData();
                    updatecategory.setCategoryWifiAccess("1");
                    categoryDbAccess.updateWifiAccess(updatecategory, categoryName);
                    wifipermissionSwitch.setChecked(true);
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
        } catch (
                Exception exception) {
            exception.printStackTrace();
        }
    }


    /**
     * Wallpaper grant dialog, writing the background access flag through updateGroupBgImageAccess.
     * Yes stores "1" and shows its toast before dismissing; No stores "0" and unchecks the switch.
     */
    private void showAlertDialogEditPic(String categoryName) {
        try {
            final Dialog dialog = new Dialog(GroupPermissionsActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.grouppermissions_dialog);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            dialog.getWindow().setLayout((int) (screenWidth * 0.90), ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.setCancelable(false);
            dialog.show();
            Button yesButton = dialog.findViewById(R.id.yesButton);
            Button noButton = dialog.findViewById(R.id.noButton);
            TextView titleTextView = dialog.findViewById(R.id.titleTextView);
            ImageView imageView = dialog.findViewById(R.id.ImageView);
            titleTextView.setText("Do you Want to Provide Wallpaper Access to the Users of this Group?");
            imageView.setImageResource(R.drawable.edit_wallpaper_icon);

            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.e("tooltip", "~~~categoryName~~~~: " + categoryName);
                    CategoryDbAccess categoryDbAccess = new CategoryDbAccess();
                    CategoryData updatecategory = new CategoryData();
                    updatecategory.setCategoryBgAccess("1");
                    categoryDbAccess.updateGroupBgImageAccess(updatecategory, categoryName);
                    Toast.makeText(getApplicationContext(), "Wallpaper Access Enabled.", Toast.LENGTH_LONG).show();
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });

            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Log.e("tooltip", "~~~categoryName~~~~: " + categoryName);
                    CategoryDbAccess categoryDbAccess = new CategoryDbAccess();
                    CategoryData updatecategory = new CategoryData();
                    updatecategory.setCategoryBgAccess("0");
                    categoryDbAccess.updateGroupBgImageAccess(updatecategory, categoryName);
                    wallpaperpermissionSwitch.setChecked(false);
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Wallpaper restrict dialog: Yes stores "0"; No stores "1" and checks the switch again.
     */
    private void showAlertDialogEditPicrestrict(String categoryName) {
        try {
            final Dialog dialog = new Dialog(GroupPermissionsActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.grouppermissions_dialog);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            dialog.getWindow().setLayout((int) (screenWidth * 0.90), ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.setCancelable(false);
            dialog.show();
            Button yesButton = dialog.findViewById(R.id.yesButton);
            Button noButton = dialog.findViewById(R.id.noButton);
            TextView titleTextView = dialog.findViewById(R.id.titleTextView);
            ImageView imageView = dialog.findViewById(R.id.ImageView);
            titleTextView.setText("Do you Want to Restrict Wallpaper Access to the Users of this Group?");
            imageView.setImageResource(R.drawable.edit_wallpaper_icon);

            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.e("tooltip", "~~~categoryName~~~~: " + categoryName);
                    CategoryDbAccess categoryDbAccess = new CategoryDbAccess();
                    CategoryData updatecategory = new CategoryData();
                    updatecategory.setCategoryBgAccess("0");
                    categoryDbAccess.updateGroupBgImageAccess(updatecategory, categoryName);
                    Toast.makeText(getApplicationContext(), "Wallpaper Access Disabled.", Toast.LENGTH_LONG).show();
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });

            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.e("tooltip", "~~~categoryName~~~~: " + categoryName);
                    CategoryDbAccess categoryDbAccess = new CategoryDbAccess();
                    CategoryData updatecategory = new CategoryData();
                    updatecategory.setCategoryBgAccess("1");
                    categoryDbAccess.updateGroupBgImageAccess(updatecategory, categoryName);
                    wallpaperpermissionSwitch.setChecked(true);
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Runs after onCreate on first start and again each time the screen returns, for example from
     * the edit screen. It looks the flags up by the "bdcategoryapps" preference, defaulting to "",
     * rather than by the intent extra. A null result leaves that switch as initUI or the dialogs
     * left it.
     */
    @Override
    protected void onResume() {

        super.onResume();
        CategoryDbAccess categoryDbAcces = new CategoryDbAccess();

        // This local hides the field of the same name for the rest of onResume.
        String categoryName = sharedPreferences.getString("bdcategoryapps", "");
        String mobileDataAccess = categoryDbAcces.getCategoryAppsMobileDataAccess(categoryName);
        if (mobileDataAccess != null) {
            if (mobileDataAccess.equalsIgnoreCase("1")) {
                datapermissionSwitch.setChecked(true);
                dataonOffTextView.setText("ON");
                dataonOffTextView.setTextColor(getResources().getColor(R.color.on_text_color));
                dataTextView.setTextColor(getResources().getColor(R.color.on_text_color));
                dataImageView.setImageResource(R.drawable.data_enable_icon);
                dataPermissionCardView.setBackgroundResource(R.drawable.permission_enabled_bg);
            } else {
                datapermissionSwitch.setChecked(false);
                dataonOffTextView.setText("OFF");
                dataonOffTextView.setTextColor(getResources().getColor(R.color.grey));
                dataTextView.setTextColor(getResources().getColor(R.color.grey));
                dataImageView.setImageResource(R.drawable.data_disable_icon);
                dataPermissionCardView.setBackgroundResource(R.drawable.permission_disabled_bg);
            }
        }
        String wifiAccess = categoryDbAcces.getCategoryAppsWifiAccess(categoryName);
        if (wifiAccess != null) {
            if (wifiAccess.equalsIgnoreCase("1")) {
                wifipermissionSwitch.setChecked(true);
                wifionoffTextView.setText("ON");
                wifionoffTextView.setTextColor(getResources().getColor(R.color.on_text_color));
                wifiTextView.setTextColor(getResources().getColor(R.color.on_text_color));
                wifiImageView.setImageResource(R.drawable.wifi_enable_icon);
                wifiPermissionCardView.setBackgroundResource(R.drawable.permission_enabled_bg);
            } else {
                wifipermissionSwitch.setChecked(false);
                wifionoffTextView.setText("OFF");
                wifionoffTextView.setTextColor(getResources().getColor(R.color.grey));
                wifiTextView.setTextColor(getResources().getColor(R.color.grey));
                wifiImageView.setImageResource(R.drawable.wifi_disable_icon);
                wifiPermissionCardView.setBackgroundResource(R.drawable.permission_disabled_bg);
            }
        }

        String setWallpaperAccess = categoryDbAcces.getCategoryAppsSetWallpaperAccess(categoryName);
        if (setWallpaperAccess != null) {
            if (setWallpaperAccess.equalsIgnoreCase("1")) {
                wallpaperpermissionSwitch.setChecked(true);
                wallPaperonoffTextView.setText("ON");
                wallPaperonoffTextView.setTextColor(getResources().getColor(R.color.on_text_color));
                wallPaperTextView.setTextColor(getResources().getColor(R.color.on_text_color));
                wallPaperImageView.setImageResource(R.drawable.camera_enable_icon);
                wallPaperCardView.setBackgroundResource(R.drawable.permission_enabled_bg);
            } else {
                wallpaperpermissionSwitch.setChecked(false);
                wallPaperonoffTextView.setText("OFF");
                wallPaperonoffTextView.setTextColor(getResources().getColor(R.color.grey));
                wallPaperTextView.setTextColor(getResources().getColor(R.color.grey));
                wallPaperImageView.setImageResource(R.drawable.camera_disable_icon);
                wallPaperCardView.setBackgroundResource(R.drawable.permission_disabled_bg);
            }
        }
    }


    /**
     * Confirms deleting the group. Unlike the permission dialogs, it spans the full width and can
     * be dismissed with back, which changes nothing. The title capitalises the first letter of the
     * name, so "kids" is shown as "Kids".
     */
    private void showAlertDialogDelete2(String gridusername) {

        try {
            final Dialog dialog = new Dialog(GroupPermissionsActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.grouppermissions_dialog);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.setCancelable(true);
            dialog.show();

            Button yesButton = dialog.findViewById(R.id.yesButton);
            Button noButton = dialog.findViewById(R.id.noButton);
            TextView titleTextView = dialog.findViewById(R.id.titleTextView);
            ImageView imageView = dialog.findViewById(R.id.ImageView);
            imageView.setImageResource(R.drawable.delete_icon_new);
            titleTextView.setText(Html.fromHtml(getString(R.string.are_you_sure_want_to_delete_the_group) + " <b>" + gridusername.substring(0, 1).toUpperCase() + gridusername.substring(1) + "</b>  Group?"));

            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FirebaseAnalyticsInstance.sendEvent(GroupPermissionsActivity.this, getString(R.string.categoryapps_screen), getString(R.string.delete_group_popup_dialog_yes_Button_cliked));
                    // If the group being deleted is the activated launcher user (compared ignoring
                    // case), activation is cleared first: "userActivated" becomes 0, and putting a
                    // null set removes "launcherUserAppsSet". A missing "launcherUser" gives null,
                    // which never matches.
                    String launcherUser = sharedPreferences.getString("launcherUser", null);
                    if (gridCategoryName.equalsIgnoreCase(launcherUser)) {
                        editor.putInt("userActivated", 0);
                        editor.putStringSet("launcherUserAppsSet", null);
                        editor.apply();
                    }

                    // The group is removed from both stores by gridCategoryName. DatabaseHelper is
                    // created here and kept in the field.
                    categoryDbAccess.deleteItem(gridCategoryName);
                    databaseHelper = new DatabaseHelper(GroupPermissionsActivity.this);
                    databaseHelper.deleteItem(gridCategoryName);

                    Toast.makeText(GroupPermissionsActivity.this, gridCategoryName + getString(R.string.groupDeletedSuccessfully), Toast.LENGTH_LONG).show();
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // The screen closes because the group it shows no longer exists.
                    finish();
                }
            });

            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FirebaseAnalyticsInstance.sendEvent(GroupPermissionsActivity.this, getString(R.string.categoryapps_screen), getString(R.string.delete_group_popup_dialog_no_Button_cliked));
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //activate function
    private void showClearRecentsPopup(String userName, SwitchCompat activateSwitch) {
        // Final step before activation, reached from the activate switch or from the No button of
        // defaultAppAlert. Back cancels it and unchecks the switch, while touches outside are
        // ignored. The info icon opens the guide and the cancel button just closes; both uncheck
        // the switch so it does not stay on without an activation.
        try {
            final Dialog dialog = new Dialog(GroupPermissionsActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.clear_recent_warning_popup_new);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            dialog.getWindow().setLayout((int) (screenWidth * 0.90), ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.setCancelable(true);
            dialog.setOnCancelListener(d -> activateSwitch.setChecked(false));
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            Button activateBtn = dialog.findViewById(R.id.activateBtn);
            Button cancelBtn = dialog.findViewById(R.id.cancelBtn);
            ImageView infoIv = dialog.findViewById(R.id.iv_info);
            infoIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(GroupPermissionsActivity.this, ClearRecentAppsUserGuideActivity.class));
                    activateSwitch.setChecked(false);
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            TextView popupTextView = dialog.findViewById(R.id.popupTextView);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("activateBtn", "activateBtn4");
                    activateSwitch.setChecked(false);
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            // Both branches dismiss, show the toast, store the group as "launcherUser" with
            // "userActivated" set to 1, and open UserLanucherAppsActivity. Only the unsubscribed
            // branch also sends an analytics event. The switch stays checked after activation.
            activateBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Utility.getSubscribeValueFromPref(GroupPermissionsActivity.this)) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Log.e("activateBtn", "activateBtn2");
                        Toast.makeText(GroupPermissionsActivity.this, userName + getString(R.string.groupActivated), Toast.LENGTH_LONG).show();
                        editor.putString("launcherUser", userName);
                        editor.putInt("userActivated", 1);
                        editor.apply();
                        Intent intent = new Intent(GroupPermissionsActivity.this, UserLanucherAppsActivity.class);
                        startActivity(intent);
                    } else {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Log.e("activateBtn", "activateBtn3");
                        Toast.makeText(GroupPermissionsActivity.this, userName + getString(R.string.groupActivated), Toast.LENGTH_LONG).show();
                        editor.putString("launcherUser", userName);
                        editor.putInt("userActivated", 1);
                        editor.apply();
                        Intent intent = new Intent(GroupPermissionsActivity.this, UserLanucherAppsActivity.class);
                        startActivity(intent);
                        FirebaseAnalyticsInstance.sendEvent(GroupPermissionsActivity.this, getString(R.string.home_screen), getString(R.string.groupActivatedclicked));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Offers to pick a default app before activating; it cannot be dismissed without a button. Yes
     * removes "categoryAppsSet" by putting null and opens DefaultAppSelectNewActivity for this
     * group, leaving the activate switch on. No skips the choice and continues to
     * showClearRecentsPopup.
     */
    private void defaultAppAlert(String categoryName, SwitchCompat activateSwitch) {
        try {

            final Dialog dialog = new Dialog(GroupPermissionsActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.default_app_select_dialog);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            dialog.getWindow().setLayout((int) (screenWidth * 0.90), ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            Button yesBtn = dialog.findViewById(R.id.yesBtn);
            Button noBtn = dialog.findViewById(R.id.noBtn);

            yesBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the same "Preference" file as the field; these locals hide the field
                    // and its editor inside this listener.
                    SharedPreferences sharedPreferences = getSharedPreferences("Preference", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putStringSet("categoryAppsSet", null);
                    editor.apply();
                    Intent intent = new Intent(GroupPermissionsActivity.this, DefaultAppSelectNewActivity.class);
                    intent.putExtra("activityFrom", "fromGroupPermission");
                    intent.putExtra("gridCategoryName", categoryName);
                    startActivity(intent);
                    // For an unsubscribed user, PaymentActivity is started right after the app
                    // picker, so it appears on top of it.
                    if (!Utility.getSubscribeValueFromPref(GroupPermissionsActivity.this)) {
                        startActivity(new Intent(GroupPermissionsActivity.this, PaymentActivity.class));
                    }
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            noBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The next popup is shown before this one is dismissed, so for a moment both
                    // are open.
                    showClearRecentsPopup(categoryName, activateSwitch);
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks whether to activate the group, for use with a switch that reopens this dialog whenever
     * it is turned on. The window background and width are set before setContentView, and the
     * dialog closes only through one of its two buttons.
     */
    public void activateGroupDialog(String categoryName, SwitchCompat groupActivateSwitch) {

        final Dialog dialog = new Dialog(GroupPermissionsActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        dialog.getWindow().setLayout((int) (screenWidth * 0.90), ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setContentView(R.layout.activate_group_dialog_home);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Button gotoHomeButton = dialog.findViewById(R.id.gotoHomeButton);
        Button activateGroupButton = dialog.findViewById(R.id.activateGroupButton);
        TextView groupNameTxt = dialog.findViewById(R.id.groupNameTxt);
        // Capitalises the first letter of the name the same way as the delete prompt; for example,
        // "work" becomes "Work".
        groupNameTxt.setText(Html.fromHtml(getString(R.string.activateGroupText) + " <b>" + categoryName.substring(0, 1).toUpperCase() + categoryName.substring(1) + "</b>  Group?"));
        activateGroupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes first. Both branches then store the same activation
                // preferences and open UserLanucherAppsActivity, so subscription status changes
                // nothing here.
                dialog.dismiss();
                if (Utility.getSubscribeValueFromPref(GroupPermissionsActivity.this)) {
                    Toast.makeText(GroupPermissionsActivity.this, categoryName + getString(R.string.groupActivated), Toast.LENGTH_LONG).show();
                    editor.putString("launcherUser", categoryName);
                    editor.putInt("userActivated", 1);
                    editor.apply();
                    Intent intent = new Intent(GroupPermissionsActivity.this, UserLanucherAppsActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(GroupPermissionsActivity.this, categoryName + getString(R.string.groupActivated), Toast.LENGTH_LONG).show();
                    editor.putString("launcherUser", categoryName);
                    editor.putInt("userActivated", 1);
                    editor.apply();
                    Intent intent = new Intent(GroupPermissionsActivity.this, UserLanucherAppsActivity.class);
                    startActivity(intent);
                }
            }
        });

        gotoHomeButton.setOnClickListener(v -> {
            // The listener is removed before unchecking, so turning the switch off does not run
            // whatever listener it had. A new listener is then set that reopens this dialog only
            // when the switch is turned on again; it replaces any listener the switch had before.
            groupActivateSwitch.setOnCheckedChangeListener(null);
            groupActivateSwitch.setChecked(false);
            groupActivateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        activateGroupDialog(categoryName, groupActivateSwitch);
                    }
                }
            });
            dialog.dismiss();
        });
        dialog.show();
    }
}
