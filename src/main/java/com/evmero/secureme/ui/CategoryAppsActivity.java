/*
 * Shows the apps of one named group in a four-column grid and lets the user search them, edit or
 * add apps, delete the group, or activate it. onCreate reads the group's apps string from
 * CategoryDbAccess and parses it into the shared-preferences key categoryAppsSet. refreshAdapter
 * and searchListFilter then read that key, not the database. Buttons lead to AppsActivity for
 * editing, or to dialogs for deleting and activating; activation writes launcherUser and
 * userActivated before opening UserLanucherAppsActivity. The adapter is handed this activity as
 * its CategoryAppsListRefreshListener, whose callback rebuilds the grid, and the shared dialog
 * field lets onPause close an open popup.
 */
package com.evmero.secureme.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evmero.secureme.R;
import com.evmero.secureme.adapter.CategoryAppsAdapter;
import com.evmero.secureme.database.DatabaseHelper;
import com.evmero.secureme.database.dbaccess.CategoryDbAccess;
import com.evmero.secureme.listener.CategoryAppsListRefreshListener;
import com.evmero.secureme.model.SelectedApps;
import com.evmero.secureme.utility.FirebaseAnalyticsInstance;
import com.evmero.secureme.utility.Utility;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class CategoryAppsActivity extends AppCompatActivity implements View.OnClickListener, CategoryAppsListRefreshListener {

    private Button activateBtn;
    private RecyclerView recyclerViewCategoryApps;
    private ImageView categoryEdit;
    private Button deleteBtn;
    private Button addBtn;
    /**
     * Group name taken from the "categoryName" intent extra; it keys every database lookup, delete
     * and preference write on this screen.
     */
    private String categoryName;
    public SearchView searchView;
    /**
     * Popup currently held by showClearRecentsPopup, showAlertDialogDisableAssistant or
     * showAlertDialogDelete, kept here so onPause can dismiss it; the other dialogs use locals and
     * are not tracked.
     */
    private Dialog dialog;
    private TextView selectdefaultapp_text, noGroupAppsText;
    private Intent intent;
    private EditText searchEditText;
    /**
     * Column count for the GridLayoutManager that refreshAdapter builds.
     */
    private int numberOfColumns = 4;
    /**
     * Set to this activity in onCreate and passed to each new CategoryAppsAdapter, so the adapter
     * can reach refreshCategoryAppsListener.
     */
    private CategoryAppsListRefreshListener categoryAppsListRefreshListener;
    private CategoryAppsAdapter categoryAppsAdapter;
    private SharedPreferences.Editor editor;
    private SharedPreferences sharedPreferences;
    private RelativeLayout searchRL;
    private CategoryDbAccess categoryDbAccess;
    /**
     * Apps parsed from the database string in onCreate; the add button uses this in-memory set
     * rather than the stored preference copy.
     */
    HashSet<String> categoryAppsHashSet = new HashSet<String>();
    private DatabaseHelper databaseHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The night mode is chosen before setContentView so the layout is inflated with the
        // matching theme.
        if (MyApp.getInstance().isNightModeEnabled()) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        setContentView(R.layout.activity_category_apps);
        Intent intent = getIntent();
        categoryName = intent.getStringExtra("categoryName");
        ImageView backArrow = findViewById(R.id.backArrow);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseAnalyticsInstance.sendEvent(CategoryAppsActivity.this, getString(R.string.categoryapps_screen), getString(R.string.back_button_clicked));
                finish();
            }
        });
        searchView = ((SearchView) findViewById(R.id.appSearchView));
        // Reaches the EditText inside the appcompat SearchView through its internal id, so its
        // text, hint and cursor can be styled directly.
        searchEditText = searchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(getResources()
                .getColor(R.color.white));
        searchEditText.setHintTextColor(getResources()
                .getColor(R.color.darkmode_cursor));
        categoryDbAccess = new CategoryDbAccess();
        // The raw apps column for this group, or null when the group has none; null hides the
        // search bar and clears the stored set further down.
        String stringArrayList = categoryDbAccess.getAppsColum(categoryName);
        searchRL = (RelativeLayout) findViewById(R.id.search);
        if (stringArrayList != null) {
            searchRL.setVisibility(View.VISIBLE);
        } else {
            searchRL.setVisibility(View.GONE);
        }
        // setTextCursorDrawable exists only from API 29 (Q), so older devices keep the default
        // cursor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            searchEditText.setTextCursorDrawable(R.drawable.cursor);
        }

        searchView.setQueryHint(getResources().getString(R.string.search_apps));
        searchView.setFocusable(false);
        // Any focus change on the search view hides the soft keyboard, paired with the touch
        // handling in dispatchTouchEvent.
        searchView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean isfocused) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling; filtering
                // happens live as the text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                try {
                    // Filters on every keystroke; any exception is logged so typing never crashes
                    // the screen.
                    searchListFilter(newText);


                } catch (Exception ev) {
                    ev.printStackTrace();
                }


                return false;
            }

        });
        categoryAppsListRefreshListener = this;
        sharedPreferences = getSharedPreferences("Preference", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        recyclerViewCategoryApps = findViewById(R.id.category_apps_rv);
        activateBtn = findViewById(R.id.activateBtn);
        deleteBtn = findViewById(R.id.deleteBtn);
        addBtn = findViewById(R.id.addBtn);
        categoryEdit = findViewById(R.id.categoryEdit);
        TextView categoryTitle = findViewById(R.id.categoryTitle);
        noGroupAppsText = findViewById(R.id.noGroupAppsText);
        // Capitalises only the first letter, e.g. "work" becomes "Work"; the rest of the name is
        // left as stored.
        categoryTitle.setText(categoryName.substring(0, 1).toUpperCase() + categoryName.substring(1));
        activateBtn.setOnClickListener(this);
        categoryEdit.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);
        addBtn.setOnClickListener(this);
        if (stringArrayList != null) {
            // The column is parsed as a bracketed, comma-separated list: "[com.a, com.b]" splits
            // into "[com.a" and " com.b]", and stripping brackets and spaces yields "com.a" and
            // "com.b".
            String[] split = stringArrayList.split(",");
            for (String app : split) {
                String temp = app.replace("[", "");
                temp = temp.replace("]", "");
                temp = temp.replace(" ", "");
                categoryAppsHashSet.add(temp);
                // The set is written under one shared key, so it must hold only this group's apps
                // before refreshAdapter reads it.
                editor.putStringSet("categoryAppsSet", categoryAppsHashSet);
                editor.apply();
            }
        } else {
            // Because categoryAppsSet is shared by every group, removing it here stops a
            // previously opened group's apps from showing for a group with none.
            editor.remove("categoryAppsSet");
            editor.apply();
        }
        refreshAdapter();
    }

    /**
     * Matches the typed text against display names, not package strings. Both sides lose spaces
     * and are lowercased, so "Goo gle" becomes "google" and matches "Google Maps" ("googlemaps").
     * Empty entries are kept regardless of the query. The adapter and the empty-state text are
     * refreshed after each app is examined. If the stored set is missing or empty, the loop never
     * runs and the grid is left unchanged.
     */
    private void searchListFilter(String newText) {
        Set<String> list = new HashSet<>();

        sharedPreferences = getSharedPreferences("Preference", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        Set<String> totalAppsSet = sharedPreferences.getStringSet("categoryAppsSet", null);
        // Maps each stored app string to its display name; an app absent from this map makes get
        // return null, and the resulting NullPointerException is caught below, ending the loop at
        // that app.
        Map<String, String> appsNameMap = Utility.getCategoryAppsNameMap(this);
        List<String> appsList = new ArrayList<>();


        appsList.clear();

        if (totalAppsSet != null) {
            appsList.addAll(totalAppsSet);
        }

        try {
            for (int i = 0; i < appsList.size(); i++) {
                if (appsNameMap.get(appsList.get(i)).replace(" ", "").toLowerCase().contains(newText.replace(" ", "").toLowerCase())) {
                    list.add(appsList.get(i));
                } else if (appsList.get(i).isEmpty()) {
                    list.add(appsList.get(i));
                }
                if (categoryAppsAdapter != null) {
                    List<String> filteredApps = new ArrayList<>();
                    filteredApps.addAll(list);
                    noAppsValidation(filteredApps);
                    categoryAppsAdapter.refreshList(filteredApps);
                }
            }
        } catch (NullPointerException exception) {
            exception.printStackTrace();

        }


    }

    /**
     * Shows the "no apps found" message when the filtered list is empty, and hides and blanks it
     * otherwise.
     */
    private void noAppsValidation(List<String> notes) {
        if (notes.isEmpty()) {
            noGroupAppsText.setVisibility(View.VISIBLE);
            noGroupAppsText.setText(getString(R.string.noappsfound));
        } else {
            noGroupAppsText.setVisibility(View.GONE);
            noGroupAppsText.setText("");
        }
    }

    /**
     * Rebuilds the grid and sets the button states from the stored categoryAppsSet. A group with
     * at least one non-empty app shows activate, delete and edit and hides add. An empty or
     * missing set shows add and delete and hides activate and edit. It then re-queries the
     * database to decide whether the search bar is visible.
     */
    private void refreshAdapter() {
        Set<String> categoryAppsSet = sharedPreferences.getStringSet("categoryAppsSet", null);
        List<SelectedApps> selectedApps = new ArrayList<>();
        if (categoryAppsSet != null) {
            for (String appName : categoryAppsSet) {
                // Empty strings, which the parsing in onCreate yields for a column of "[]", are
                // never added, so they cannot count as apps.
                if (!appName.equalsIgnoreCase("")) {
                    SelectedApps app = new SelectedApps();
                    app.setAppName(appName);
                    app.setItemSelcted(true);
                    selectedApps.add(app);
                } else {
                    SelectedApps app = new SelectedApps();
                    app.setAppName(appName);
                    app.setItemSelcted(true);
                    selectedApps.remove(app);
                }
            }
        }
        // The collected list only decides which buttons are visible; it is not passed to the
        // adapter.
        if (!selectedApps.isEmpty()) {
            activateBtn.setVisibility(View.VISIBLE);
            deleteBtn.setVisibility(View.VISIBLE);
            addBtn.setVisibility(View.GONE);
            categoryEdit.setVisibility(View.VISIBLE);
            noGroupAppsText.setVisibility(View.INVISIBLE);
        } else {
            Log.e("No Apps", "refreshAdapter: ");
            activateBtn.setVisibility(View.GONE);
            deleteBtn.setVisibility(View.VISIBLE);
            addBtn.setVisibility(View.VISIBLE);
            categoryEdit.setVisibility(View.GONE);
            noGroupAppsText.setVisibility(View.VISIBLE);
        }
        recyclerViewCategoryApps.setLayoutManager(new GridLayoutManager(this, numberOfColumns));
        // A fresh adapter is created on every refresh with the group name and the refresh
        // listener, replacing the previous one.
        categoryAppsAdapter = new CategoryAppsAdapter(this, categoryName, categoryAppsListRefreshListener);
        recyclerViewCategoryApps.setAdapter(categoryAppsAdapter);
        categoryAppsAdapter.notifyDataSetChanged();
        categoryDbAccess = new CategoryDbAccess();
        // Same null check as in onCreate, repeated so the search bar follows changes made while
        // away from this screen.
        String stringArrayList = categoryDbAccess.getAppsColum(categoryName);
        searchRL = (RelativeLayout) findViewById(R.id.search);
        if (stringArrayList != null) {
            searchRL.setVisibility(View.VISIBLE);
        } else searchRL.setVisibility(View.GONE);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Drops focus from the search field when returning, so the keyboard does not reopen.
        searchView.clearFocus();
        // refreshAdapter relies on views found in onCreate, so it runs only once the RecyclerView
        // has been bound.
        if (recyclerViewCategoryApps != null)
            refreshAdapter();
        // A null value for putString removes the "DefaultApp" key, clearing any default app chosen
        // on an earlier visit.
        editor.putString("DefaultApp", null);
        editor.apply();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses only the dialog held in the field; popups kept in local variables stay open.
        if (dialog != null)
            dialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activateBtn:
                FirebaseAnalyticsInstance.sendEvent(this, getString(R.string.categoryapps_screen), getString(R.string.activatebutton_cliked));
                // Activation branches on whether the group's default app is in the stored set of
                // all apps: if so, the clear-recents warning is shown, otherwise the default-app
                // alert.
                String defaultApp = categoryDbAccess.getDefaultAppsColum(categoryName);
                Set<String> appsNameSet = sharedPreferences.getStringSet("totalAppsSet", null);
                if (appsNameSet.contains(defaultApp)) {
                    showClearRecentsPopup();
                }
                else defaultAppAlert();
                break;

            case R.id.categoryEdit:
                FirebaseAnalyticsInstance.sendEvent(this, getString(R.string.categoryapps_screen), getString(R.string.category_edit_icon_cliked));
                // Editing passes this group's current apps to AppsActivity through "hideAppsSet",
                // and tells it through extras that the request came from this screen and which
                // group to edit.
                Set<String> categoryAppsSet = sharedPreferences.getStringSet("categoryAppsSet", null);
                Set<String> allAppsSet = sharedPreferences.getStringSet("totalAppsSet", null);
                List<String> existingCategoryAppsList = new ArrayList<>();
                existingCategoryAppsList.addAll(categoryAppsSet);
                List<String> totalAppsList = new ArrayList<>();
                totalAppsList.addAll(allAppsSet);
                // Removes from the full app list every app already in the group, leaving only apps
                // that could still be added.
                for (int i = 0; i < existingCategoryAppsList.size(); i++) {
                    if (totalAppsList.contains(existingCategoryAppsList.get(i))) {
                        totalAppsList.remove(existingCategoryAppsList.get(i));
                    }
                }
                allAppsSet = new HashSet<>(totalAppsList);
                editor.putStringSet("hideAppsSet", categoryAppsSet);
                editor.apply();
                intent = new Intent(this, AppsActivity.class);
                intent.putExtra("activityFrom", "CategoryApps");
                intent.putExtra("categoryAppsName", categoryName);
                startActivity(intent);
                break;

            case R.id.deleteBtn:
                FirebaseAnalyticsInstance.sendEvent(this, getString(R.string.categoryapps_screen), getString(R.string.deletebutton_cliked));
                showAlertDialogDelete(categoryName);
                break;

            case R.id.addBtn:
                FirebaseAnalyticsInstance.sendEvent(this, getString(R.string.categoryapps_screen), getString(R.string.add_clicked));
                // Same hand-off as editing, except the subtraction below uses the in-memory set
                // parsed in onCreate rather than the stored copy.
                Set<String> categoryAppsSet1 = sharedPreferences.getStringSet("categoryAppsSet", null);
                Set<String> allAppsSet1 = sharedPreferences.getStringSet("totalAppsSet", null);
                List<String> existingCategoryAppsList1 = new ArrayList<>();
                existingCategoryAppsList1.addAll(categoryAppsHashSet);
                List<String> totalAppsList1 = new ArrayList<>();
                totalAppsList1.addAll(allAppsSet1);
                for (int i = 0; i < existingCategoryAppsList1.size(); i++) {
                    if (totalAppsList1.contains(existingCategoryAppsList1.get(i))) {
                        totalAppsList1.remove(existingCategoryAppsList1.get(i));
                    }
                }
                allAppsSet1 = new HashSet<>(totalAppsList1);
                editor.putStringSet("hideAppsSet", categoryAppsSet1);
                editor.apply();
                intent = new Intent(this, AppsActivity.class);
                intent.putExtra("activityFrom", "CategoryApps");
                intent.putExtra("categoryAppsName", categoryName);
                startActivity(intent);
                break;
        }
    }

    /**
     * Marks the group as the active launcher user and sets userActivated to 1, then opens
     * UserLanucherAppsActivity and finishes. Both subscription branches write the same values.
     */
    private void activateGroup(String categoryName) {
        categoryDbAccess.getDefaultAppsColum(categoryName);
        sharedPreferences.getStringSet("totalAppsSet", null);
        if (Utility.getSubscribeValueFromPref(this)) {
            editor.putString("launcherUser", categoryName);
            editor.apply();
            Toast.makeText(this, (categoryName + getString(R.string.groupActivated)), Toast.LENGTH_LONG).show();
            editor.putInt("userActivated", 1);
            editor.apply();
            intent = new Intent(this, UserLanucherAppsActivity.class);
            startActivity(intent);
            finish();
        } else {
            editor.putString("launcherUser", categoryName);
            editor.apply();
            Toast.makeText(this, (categoryName + getString(R.string.groupActivated)), Toast.LENGTH_LONG).show();
            editor.putInt("userActivated", 1);
            editor.apply();
            intent = new Intent(this, UserLanucherAppsActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Warns the user to clear recent apps before activating this group. The info icon opens
     * ClearRecentAppsUserGuideActivity, and cancel only closes the popup. Proceed performs the
     * same activation writes as activateGroup. Any exception while building the dialog, such as an
     * empty group name in substring, is logged and no popup appears.
     */
    private void showClearRecentsPopup() {

        try {
            dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.clear_recents_warning_popup);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(true);
            dialog.show();
            ImageView clearRecentsInfoImageview = dialog.findViewById(R.id.iv_info);
            Button proceedBtn = dialog.findViewById(R.id.activateBtn);
            Button cancelButton = dialog.findViewById(R.id.cancelBtn);
            TextView popupTextView = dialog.findViewById(R.id.popupTextView);
            // Html.fromHtml renders the capitalised group name in bold inside the warning text.
            popupTextView.setText(Html.fromHtml("Before activating  <b>" + categoryName.substring(0, 1).toUpperCase() + categoryName.substring(1) + "</b>  group, please clear the recent apps to restrict access. Click (i) for more information."));
            clearRecentsInfoImageview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(CategoryAppsActivity.this, ClearRecentAppsUserGuideActivity.class));
                    if (dialog.isShowing())
                        dialog.dismiss();
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                        FirebaseAnalyticsInstance.sendEvent(CategoryAppsActivity.this, getString(R.string.categoryapps_screen), getString(R.string.recentapps_popup_dialog_goback_Button_cliked));
                    }
                }
            });

            proceedBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    categoryDbAccess.getDefaultAppsColum(categoryName);
                    sharedPreferences.getStringSet("totalAppsSet", null);
                    if (Utility.getSubscribeValueFromPref(CategoryAppsActivity.this)) {
                        editor.putString("launcherUser", categoryName);
                        editor.apply();
                        FirebaseAnalyticsInstance.sendEvent(CategoryAppsActivity.this, getString(R.string.categoryapps_screen), getString(R.string.recentapps_popup_dialog_yes_Button_cliked));

                        // The toast, userActivated flag and launch of UserLanucherAppsActivity run
                        // only while the popup is still showing, so a second tap after dismissal
                        // writes launcherUser again but does not relaunch.
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                            Toast.makeText(CategoryAppsActivity.this, (categoryName + getString(R.string.groupActivated)), Toast.LENGTH_LONG).show();
                            editor.putInt("userActivated", 1);
                            editor.apply();
                            intent = new Intent(CategoryAppsActivity.this, UserLanucherAppsActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        editor.putString("launcherUser", categoryName);
                        editor.apply();
                        FirebaseAnalyticsInstance.sendEvent(CategoryAppsActivity.this, getString(R.string.categoryapps_screen), getString(R.string.recentapps_popup_dialog_yes_Button_cliked));

                        if (dialog.isShowing()) {
                            dialog.dismiss();
                            Toast.makeText(CategoryAppsActivity.this, (categoryName + getString(R.string.groupActivated)), Toast.LENGTH_LONG).show();
                            editor.putInt("userActivated", 1);
                            editor.apply();
                            intent = new Intent(CategoryAppsActivity.this, UserLanucherAppsActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Offers to guide the user to disable the voice assistant; yes opens HintScreenActivity with
     * "TRANSPARENTHINTFROM" set to "VoiceAssist", and both buttons close the popup.
     */
    private void showAlertDialogDisableAssistant() {

        try {
            dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.disable_voice_assistant_popup);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(true);
            dialog.show();
            Button yesButton = dialog.findViewById(R.id.yesBtn);
            Button noButton = dialog.findViewById(R.id.noBtn);

            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FirebaseAnalyticsInstance.sendEvent(CategoryAppsActivity.this, getString(R.string.disablevoiceassistant_screen), getString(R.string.popup_dialog_yes_Button_cliked));
                    Intent assistantIntent = new Intent(CategoryAppsActivity.this, HintScreenActivity.class);
                    assistantIntent.putExtra("TRANSPARENTHINTFROM", "VoiceAssist");
                    startActivity(assistantIntent);
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                }
            });
            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FirebaseAnalyticsInstance.sendEvent(CategoryAppsActivity.this, getString(R.string.disablevoiceassistant_screen), getString(R.string.popup_dialog_no_Button_cliked));
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Asks for confirmation before deleting the group. Yes removes it through both
     * CategoryDbAccess and DatabaseHelper and finishes the activity. The message uses the
     * parameter, while the yes handler uses the field; both hold the same name when called from
     * onClick.
     */
    private void showAlertDialogDelete(String categoryName) {
        try {
            dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.delete_category_popup);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            Button yesButton = dialog.findViewById(R.id.yesBtn);
            Button noButton = dialog.findViewById(R.id.noBtn);
            TextView categoryEt = dialog.findViewById(R.id.categoryEt);
            categoryEt.setText(Html.fromHtml(getString(R.string.are_you_sure_want_to_delete_the_group) + " <b>" + categoryName.substring(0, 1).toUpperCase() + categoryName.substring(1) + "</b>" + "  Group?"));
            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FirebaseAnalyticsInstance.sendEvent(CategoryAppsActivity.this, getString(R.string.categoryapps_screen), getString(R.string.delete_group_popup_dialog_yes_Button_cliked));

                    // If the group being deleted is the active launcher user, activation is reset
                    // to 0 and launcherUserAppsSet is removed, since a null set also clears the
                    // key.
                    String userName = sharedPreferences.getString("launcherUser", null);
                    if (CategoryAppsActivity.this.categoryName.equalsIgnoreCase(userName)) {
                        editor.putInt("userActivated", 0);
                        editor.putStringSet("launcherUserAppsSet", null);
                        editor.apply();
                    }
                    categoryDbAccess.deleteItem(CategoryAppsActivity.this.categoryName);
                    databaseHelper = new DatabaseHelper(CategoryAppsActivity.this);
                    databaseHelper.deleteItem(CategoryAppsActivity.this.categoryName);
                    Toast.makeText(CategoryAppsActivity.this, CategoryAppsActivity.this.categoryName + getString(R.string.groupDeletedSuccessfully), Toast.LENGTH_LONG).show();
                    finish();
                }
            });
            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FirebaseAnalyticsInstance.sendEvent(CategoryAppsActivity.this, getString(R.string.categoryapps_screen), getString(R.string.delete_group_popup_dialog_no_Button_cliked));

                    if (dialog.isShowing())
                        dialog.dismiss();
                }
            });
            // The dialog is built fully and its listeners are attached before it is shown.
            dialog.setCancelable(true);
            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void refreshCategoryAppsListener() {
        refreshAdapter();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.dispatchTouchEvent(ev);
    }


    /**
     * Returns true only when accessibility is switched on globally and the colon-separated list of
     * enabled services has an entry containing the service name checked below. A missing
     * ACCESSIBILITY_ENABLED setting leaves the flag at 0, which yields false.
     */
    public boolean isAccessibilityEnabled(Context context) {
        int accesibilityEnabled = 0;
        try {
            accesibilityEnabled = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException e1) {
            e1.printStackTrace();
        }
        // Enabled services are stored as one string with entries joined by ':', so each entry is
        // examined separately.
        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');
        if (accesibilityEnabled == 1) {
            String settingValue = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                mStringColonSplitter.setString(settingValue);
                // Loop over each service.
                while (mStringColonSplitter.hasNext()) {
                    // Get the current service.
                    String accessabilityService = mStringColonSplitter.next();
                    if (accessabilityService.contains("com.evmero.secureme.service.MyAccessibilityService")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    /**
     * Shows a popup that cannot be cancelled or closed with keys; its OK button is the only way
     * out and opens the system accessibility settings screen.
     */
    public void accessibilityPermission() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable and not closable by an outside touch, so the user must go through the OK
        // button.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.usage_access_permission_popup);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                // Consume every key so the dialog cannot be dismissed
                return true;
            }
        });
        TextView okBtn = dialog.findViewById(R.id.okBtn);
        TextView txtView = dialog.findViewById(R.id.okTxt);
        txtView.setText(R.string.accessbility_dialog_txt);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        dialog.dismiss();
        dialog.cancel();
        dialog.show();
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                dialog.cancel();
                Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                dialog.cancel();
            }
        });

    }

    /**
     * Shows the same permission-style popup with notification text; OK closes it and opens the
     * notification listener settings through its action string.
     */
    private void notificationAlert() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.usage_access_permission_popup);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView okBtn = dialog.findViewById(R.id.okBtn);
        TextView txtView = dialog.findViewById(R.id.okTxt);
        txtView.setText(R.string.notification_dialog_txt);
        dialog.show();
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) dialog.dismiss();
                Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
            }
        });
    }

    /**
     * Shown when the group's default app is not in the stored set of all apps. Yes clears
     * categoryAppsSet and opens CategoryAppsActivityforDefaultapp for this group, adding
     * PaymentActivity on top when there is no subscription. No falls back to the clear-recents
     * warning. The dialog is a local, so onPause does not dismiss it.
     */
    private void defaultAppAlert() {

        try {
            Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.default_app_alert);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(true);
            dialog.show();
            Button yesBtn = dialog.findViewById(R.id.yesBtn);
            Button noBtn = dialog.findViewById(R.id.noBtn);

            yesBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences sharedPreferences = getSharedPreferences("Preference", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // A null set for putStringSet removes categoryAppsSet, so the next screen
                    // starts without this group's stored apps.
                    editor.putStringSet("categoryAppsSet", null);
                    editor.apply();
                    Intent intent = new Intent(CategoryAppsActivity.this, CategoryAppsActivityforDefaultapp.class);
                    intent.putExtra("categoryName", categoryName);
                    startActivity(intent);
                    if(!Utility.getSubscribeValueFromPref(CategoryAppsActivity.this))
                    {
                        startActivity(new Intent(CategoryAppsActivity.this, PaymentActivity.class));
                    }

                    if (dialog.isShowing())
                        dialog.dismiss();
                }
            });

            noBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The warning is opened before this alert closes; showClearRecentsPopup stores
                    // its new dialog in the field, while this alert remains a separate local.
                    showClearRecentsPopup();
                    if (dialog.isShowing())
                        dialog.dismiss();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
