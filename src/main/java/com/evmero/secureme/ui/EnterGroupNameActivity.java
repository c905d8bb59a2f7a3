/*
 * Names a group for the apps stored under "selectedAppsSet" in shared preferences and saves it
 * through CategoryDbAccess. onCreate reads the intent extras and the stored set, fills a paged
 * grid of the chosen apps, and wires the done button. That button either updates an existing
 * group, when activityFrom is "fromGroupPermission", or inserts a new group with default access
 * values and then attaches the apps. Saving opens activateGroupDialog, which leads on to
 * showClearRecentsPopup or defaultAppAlert. The fields activityFrom and categoryName are set once
 * in onCreate and read later by every click listener.
 */
package com.evmero.secureme.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;
import com.evmero.secureme.R;
import com.evmero.secureme.adapter.EnterGroupNameScreenAppsAdapter;
import com.evmero.secureme.database.dbaccess.CategoryDbAccess;
import com.evmero.secureme.model.CategoryData;
import com.evmero.secureme.utility.FirebaseAnalyticsInstance;
import com.evmero.secureme.utility.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class EnterGroupNameActivity extends AppCompatActivity {

    private TextView selectedAppsText;
    /**
     * Reassigned from preferences each time it is needed, so it reflects the stored set at that
     * moment rather than a copy kept by this activity.
     */
    private Set<String> selectedAppsSet;
    private CategoryDbAccess categoryDbAccess;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    /**
     * activityFrom picks the update path or the create path in every listener. categoryName is the
     * group's existing name from the intent, and the update path uses it as the lookup key.
     */
    private String activityFrom, categoryName;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.enter_group_name);

        categoryDbAccess = new CategoryDbAccess();
        // The same "Preference" file is read for "selectedAppsSet" and "totalAppsSet" and written
        // with "launcherUser" and "userActivated" later in this class.
        sharedPreferences = getSharedPreferences("Preference", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        ViewPager2 viewPager = findViewById(R.id.viewPager);
        DotsIndicator dotsIndicator = findViewById(R.id.dotsIndicator);
        EditText enterGroupNameEditText = findViewById(R.id.enterGroupNameEditText);

        // If the "activityFrom" extra is absent, equalsIgnoreCase on null throws and the catch
        // swallows it, so the field stays null and the name box stays empty. For that reason the
        // done listener checks for null itself.
        try {
            Intent intent = getIntent();
            activityFrom = intent.getStringExtra("activityFrom");
            categoryName = intent.getStringExtra("categoryAppsName");

            // When editing an existing group, the box is prefilled with the group's current name.
            if (activityFrom.equalsIgnoreCase("fromGroupPermission")) {
                enterGroupNameEditText.setText(categoryName);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        selectedAppsSet = sharedPreferences.getStringSet("selectedAppsSet", null);
        Button doneButton = findViewById(R.id.doneButton);
        selectedAppsText = findViewById(R.id.selectedAppsText);
        // The label shows the raw set size; with 5 stored apps it reads "You have Selected 5
        // Apps".
        selectedAppsText.setText("You have Selected " + selectedAppsSet.size() + " Apps");
        doneButton.setOnClickListener(view -> {
            // Edit path: the name is only checked for emptiness, not for duplicates, because the
            // group already exists.
            if (activityFrom != null && activityFrom.equalsIgnoreCase("fromGroupPermission")) {
                if (enterGroupNameEditText.getText().toString().isEmpty()) {
                    Toast.makeText(EnterGroupNameActivity.this, "Please Enter Group Name ", Toast.LENGTH_SHORT).show();

                } else {
                    // Re-read at click time so the saved list matches what preferences hold now,
                    // not what they held in onCreate.
                    selectedAppsSet = sharedPreferences.getStringSet("selectedAppsSet", null);
                    Log.e("TAG", "selectedAppsSet: enter group " + selectedAppsSet);
                    CategoryDbAccess dbAccess = new CategoryDbAccess();
                    CategoryData categoryData = new CategoryData();
                    categoryData.setCategoryAppsCount(selectedAppsSet.size());
                    // The app list is stored as Set.toString(), so two apps a and b are saved as
                    // the text "[a, b]", and the count is stored beside it.
                    categoryData.setCategoryApps(selectedAppsSet.toString());
                    categoryData.setCategoryName(enterGroupNameEditText.getText().toString().trim());
                    // The old name from the intent identifies the row, while the data object
                    // carries the newly typed, trimmed name.
                    dbAccess.updateAppsColum(categoryData, categoryName.trim());
                    activateGroupDialog(enterGroupNameEditText.getText().toString().trim());
                }
            } else {
                if (enterGroupNameEditText.getText().toString().isEmpty()) {
                    Toast.makeText(EnterGroupNameActivity.this, "Please Enter Group Name ", Toast.LENGTH_SHORT).show();

                } else {
                    // The duplicate check uses the trimmed, lowercased text, while the name
                    // actually inserted keeps its typed case.
                    boolean check = categoryDbAccess.isItemPressent(enterGroupNameEditText.getText().toString().trim().toLowerCase());
                    if (check) {
                        Toast.makeText(EnterGroupNameActivity.this, "Group Name Already Exists ", Toast.LENGTH_SHORT).show();

                    } else {
                        selectedAppsSet = sharedPreferences.getStringSet("selectedAppsSet", null);
                        Log.e("TAG", "selectedAppsSet: enter group " + selectedAppsSet);
                        CategoryDbAccess dbAccess = new CategoryDbAccess();
                        CategoryData categoryEntryData = new CategoryData();
                        // The row is inserted first with zero apps, an empty list and status 0.
                        // The calls after it find the row by name, so the insert must come before
                        // them.
                        categoryEntryData.setCategoryAppsCount(0);
                        categoryEntryData.setCategoryApps("");
                        categoryEntryData.setCategoryName(enterGroupNameEditText.getText().toString().trim());
                        categoryEntryData.setCategoryStatus(0);
                        dbAccess.insertUpdateAccountData(categoryEntryData);
                        // Each access field is set on the same object just before the update call
                        // that reads it, so the order of setter and update matters.
                        categoryEntryData.setCategoryBgAccess("0");
                        dbAccess.updateGroupBgImageAccess(categoryEntryData, enterGroupNameEditText.getText().toString().trim());
                        categoryEntryData.setCategoryWifiAccess("0");
                        categoryEntryData.setCategoryDataAccess("0");
                        categoryEntryData.setCategoryDefaultApp("");
                        CategoryDbAccess.updateDefaultApps(categoryEntryData,enterGroupNameEditText.getText().toString().trim());
                        dbAccess.updateWifiAccess(categoryEntryData, enterGroupNameEditText.getText().toString().trim());
                        dbAccess.updateDataAccess(categoryEntryData, enterGroupNameEditText.getText().toString().trim());

                        // The app list is attached with a second object and a separate update, the
                        // same way the edit path does it.
                        CategoryData categoryData = new CategoryData();
                        categoryData.setCategoryAppsCount(selectedAppsSet.size());
                        categoryData.setCategoryApps(selectedAppsSet.toString());
                        categoryData.setCategoryName(enterGroupNameEditText.getText().toString().trim());
                        dbAccess.updateAppsColum(categoryData, enterGroupNameEditText.getText().toString().trim());
                        activateGroupDialog(enterGroupNameEditText.getText().toString().trim());
                    }
                }
            }
        });

        selectedAppsSet = sharedPreferences.getStringSet("selectedAppsSet", null);
        // subList returns views over this list, so each page shares its elements with
        // selectedAppList.
        List<String> selectedAppList = new ArrayList<>(selectedAppsSet);
        // Split the selected apps into pages of 16 for the pager
        int chunkSize = 16;
        List<List<String>> pages = new ArrayList<>();
        // With 35 apps, i takes the values 0, 16 and 32, giving pages of 16, 16 and 3 apps, so the
        // pager has 3 pages.
        for (int i = 0; i < selectedAppList.size(); i += chunkSize) {
            pages.add(selectedAppList.subList(i, Math.min(i + chunkSize, selectedAppList.size())));
        }
        Log.e("TAG", "pages: " + pages.size());
        EnterGroupNameScreenAppsAdapter adapter = new EnterGroupNameScreenAppsAdapter(pages, this);
        viewPager.setAdapter(adapter);

        // Dots only appear when there is more than one page to swipe between.
        if (pages.size() > 1) {
            dotsIndicator.setViewPager2(viewPager);
        } else dotsIndicator.setVisibility(View.GONE);
    }

    /**
     * Shown after a group is saved. Cancel and outside-touch dismissal are turned off, so only one
     * of the two buttons can close the dialog.
     */
    public void activateGroupDialog(String categoryName) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // The dialog is 90% of the screen width; on a screen 1080 px wide that is 972 px.
        dialog.getWindow().setLayout((int) (getResources().getDisplayMetrics().widthPixels * 0.90),
                LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.setContentView(R.layout.activate_group_dialog_new);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        Button gotoHomeButton = dialog.findViewById(R.id.gotoHomeButton);
        Button activateGroupBtn = dialog.findViewById(R.id.activateGroupButton);


        activateGroupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A subscribed user whose group's default app appears in "totalAppsSet" goes
                // straight to the clear-recents popup. Everyone else, and any subscriber whose
                // default app is not in that set, is first asked to choose a default app.
                String defaultApp = categoryDbAccess.getDefaultAppsColum(categoryName);
                Set<String> totalAppsSet = sharedPreferences.getStringSet("totalAppsSet", null);
                if (Utility.getSubscribeValueFromPref(EnterGroupNameActivity.this)) {
                    if (totalAppsSet.contains(defaultApp)) {
                        showClearRecentsPopup(categoryName);
                    } else {
                        defaultAppAlert(categoryName);
                    }
                } else {
                    defaultAppAlert(categoryName);
                }


                // This dialog is dismissed only after the next dialog has been opened.
                dialog.dismiss();
            }
        });

        // Goes home, and the toast says "Updated" or "Created" depending on how this screen was
        // entered.
        gotoHomeButton.setOnClickListener(view -> {
            dialog.dismiss();
            startActivity(new Intent(EnterGroupNameActivity.this, HomeActivity.class));
            if (activityFrom != null && activityFrom.equalsIgnoreCase("fromGroupPermission")) {
                Toast.makeText(EnterGroupNameActivity.this, categoryName + " Group Updated Successfully", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(EnterGroupNameActivity.this, categoryName + " Group Created Successfully", Toast.LENGTH_LONG).show();
            }
        });
        dialog.show();
    }

    /**
     * Final confirmation before the group becomes the launcher user. The back button can close it,
     * but a touch outside cannot.
     */
    private void showClearRecentsPopup(String categoryName) {

        try {
            Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.clear_recent_warning_popup_new);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.getWindow().setLayout((int) (getResources().getDisplayMetrics().widthPixels * 0.90),
                    LinearLayout.LayoutParams.WRAP_CONTENT);

             dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            Button activateBtn = dialog.findViewById(R.id.activateBtn);
            Button cancelBtn = dialog.findViewById(R.id.cancelBtn);

            ImageView iv_info = dialog.findViewById(R.id.iv_info);
            // The info icon opens the user guide and closes this popup, which leaves the group
            // saved but not activated.
            iv_info.setOnClickListener(view1 -> {
                startActivity(new Intent(EnterGroupNameActivity.this, ClearRecentAppsUserGuideActivity.class));
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

            });

            TextView popupTextView = dialog.findViewById(R.id.popupTextView);

            // Cancel behaves like the "go home" button in activateGroupDialog: it opens
            // HomeActivity and shows the same toast.
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.e("activateBtn", "activateBtn4");
                    Intent intent = new Intent(EnterGroupNameActivity.this, HomeActivity.class);
                    startActivity(intent);
                    if (activityFrom != null && activityFrom.equalsIgnoreCase("fromGroupPermission")) {
                        Toast.makeText(EnterGroupNameActivity.this, categoryName + " Group Updated Successfully", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(EnterGroupNameActivity.this, categoryName + " Group Created Successfully", Toast.LENGTH_LONG).show();
                    }
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });

            activateBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Log.e("activateBtn", "activateBtn1");
                    categoryDbAccess.getDefaultAppsColum(categoryName);
                    sharedPreferences.getStringSet("totalAppsSet", null);
                    // Both branches do the same work: they store the group name as "launcherUser",
                    // set "userActivated" to 1 and open UserLanucherAppsActivity. Only the
                    // unsubscribed branch also logs an analytics event.
                    if (Utility.getSubscribeValueFromPref(EnterGroupNameActivity.this)) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        Log.e("activateBtn", "activateBtn2");

                        Toast.makeText(getApplicationContext(), categoryName + getString(R.string.groupActivated), Toast.LENGTH_LONG).show();
                        editor.putString("launcherUser", categoryName);
                        editor.putInt("userActivated", 1);
                        // apply writes to disk in the background; the in-memory preferences
                        // already hold the new values when the next activity starts.
                        editor.apply();
                        Intent intent = new Intent(EnterGroupNameActivity.this, UserLanucherAppsActivity.class);
                        startActivity(intent);
                    } else {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        Log.e("activateBtn", "activateBtn3");

                        Toast.makeText(EnterGroupNameActivity.this, categoryName + getString(R.string.groupActivated), Toast.LENGTH_LONG).show();
                        editor.putString("launcherUser", categoryName);
                        editor.putInt("userActivated", 1);
                        editor.apply();
                        Intent intent = new Intent(EnterGroupNameActivity.this, UserLanucherAppsActivity.class);
                        startActivity(intent);

                        FirebaseAnalyticsInstance.sendEvent(EnterGroupNameActivity.this,
                                getString(R.string.home_screen),getString(R.string.groupActivatedclicked));
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks whether to pick a default app for the new group. Neither choice activates the group
     * directly: "yes" opens the default-app picker, and "no" moves on to the clear-recents popup.
     */
    private void defaultAppAlert(String categoryName) {

        try {
            Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.default_app_select_dialog);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(
                    (int) (getResources().getDisplayMetrics().widthPixels * 0.9),
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

            Button yesBtn = dialog.findViewById(R.id.yesBtn);
            Button noBtn = dialog.findViewById(R.id.noBtn);

            yesBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SharedPreferences sharedPreferences = getSharedPreferences("Preference", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // Putting null for a string set removes the key, which clears any app
                    // selection left over from an earlier run of the picker.
                    editor.putStringSet("categoryAppsSet", null);
                    editor.apply();

                    Intent intent = new Intent(EnterGroupNameActivity.this, DefaultAppSelectNewActivity.class);
                    // The extras match those the edit path reads, marking the picker as working on
                    // an existing group named categoryName.
                    intent.putExtra("activityFrom", "fromGroupPermission");
                    intent.putExtra("gridCategoryName", categoryName);
                    startActivity(intent);

                    // For unsubscribed users the payment screen is started second, so it opens on
                    // top of the default-app picker.
                    if (!Utility.getSubscribeValueFromPref(EnterGroupNameActivity.this)) {
                        startActivity(new Intent(EnterGroupNameActivity.this, PaymentActivity.class));
                    }
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });

            noBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The next popup is opened before this dialog is dismissed, the same order
                    // activateGroupDialog uses.
                    showClearRecentsPopup(categoryName);
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
