/*
 * Shows the apps saved for one named group in a grid, lets the user filter them by display name,
 * and offers activate, add and delete actions for the group. onCreate reads the group's apps
 * column through CategoryDbAccess, cleans each comma-separated entry and stores the result under
 * "categoryAppsSet" in the "Preference" shared preferences. refreshAdapter, searchListFilter and
 * onClick then work from that stored set rather than the database. refreshAdapter rebuilds the
 * adapter and button visibility on creation, on every onResume and when
 * refreshCategoryAppsListener is invoked through the listener handed to the adapter. Activation
 * goes through a confirmation popup that writes "launcherUser" and "userActivated" and opens
 * UserLanucherAppsActivity, while deletion removes the group through both database helpers and
 * closes the screen.
 */
package com.evmero.secureme.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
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
import com.evmero.secureme.adapter.CategoryAppsAdapterforDefaultApp;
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

public class CategoryAppsActivityforDefaultapp extends AppCompatActivity implements View.OnClickListener,CategoryAppsListRefreshListener{


    private RecyclerView recyclerViewCategoryApps;
    private CategoryAppsAdapter categoryAppsAdapter;
    private CategoryAppsAdapterforDefaultApp categoryAppsAdapterforDefaultApp;
    private CategoryAppsListRefreshListener categoryAppsListRefreshListener;
    private PackageManager packageManager;
    /**
     * Span count for the GridLayoutManager built in refreshAdapter, so the grid shows four apps
     * per row.
     */
    private int numberOfColumns = 4;
    private Button deleteBtn,addBtn;
    private Intent intent;
    /**
     * Editor and preferences both point at the "Preference" file; the editor is created in
     * onCreate and reused by onResume and the dialogs, so those rely on onCreate having run first.
     */
    private SharedPreferences.Editor editor;
    private SharedPreferences sharedPreferences;
    private CategoryDbAccess categoryDbAccess;
    private Dialog dialog;
    /**
     * Group name from the "categoryName" intent extra; it is the key for every CategoryDbAccess
     * and DatabaseHelper call and the text shown in the title and popups.
     */
    private String categoryName;
    /**
     * Filled only in onCreate from the parsed apps column, so the add button works from the
     * entries present when the screen was created, not from later changes to the stored set.
     */
    HashSet<String> categoryAppsHashSet=new HashSet<>();
    private Button activateBtn;
    private TextView noGroupAppsText;
    public SearchView searchView;
    private EditText searchEditText;
    private DatabaseHelper databaseHelper;
    private RelativeLayout searchRL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Used to change the App theme mode
        if (MyApp.getInstance().isNightModeEnabled()) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
        setContentView(R.layout.activity_category_appsfordefaultapp_new);

        categoryName = getIntent().getStringExtra("categoryName");
        ImageView backArrow=findViewById(R.id.backArrow);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseAnalyticsInstance.sendEvent(CategoryAppsActivityforDefaultapp.this, getString(R.string.categoryapps_screen),getString(R.string.back_button_clicked));
                finish();
            }
        });
        //Searchview code to serach particular app
        searchView = findViewById(R.id.appSearchView);
        // The SearchView's inner EditText is reached through the appcompat search_src_text id so
        // its text and hint colors can be set directly; the custom cursor drawable is only applied
        // on API 29 and above, where setTextCursorDrawable exists.
        searchEditText = (EditText) searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        searchEditText.setTextColor(getResources().getColor(R.color.white));
        searchEditText.setHintTextColor(getResources().getColor(R.color.darkmode_cursor));
        categoryDbAccess = new CategoryDbAccess();
        // A null apps column means the group has no saved apps, so the search bar is hidden;
        // refreshAdapter repeats this check so the bar appears once apps are added.
        String appsColum = categoryDbAccess.getAppsColum(categoryName);
        // Get RelativeLayout by Id.
        searchRL = findViewById(R.id.search);
        if (appsColum == null) {
            searchRL.setVisibility(View.GONE);
        } else {
            searchRL.setVisibility(View.VISIBLE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            searchEditText.setTextCursorDrawable(R.drawable.cursor);
        }
        searchView.setQueryHint(getResources().getString(R.string.search_apps));
        searchView.setFocusable(false);
        // The keyboard is hidden on every focus change, whether the search view gains or loses
        // focus.
        searchView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Hide the input keyboard
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

            }
        });
        // The filter runs on each keystroke; any exception it throws is printed and swallowed,
        // leaving the grid as it was, and returning false keeps the SearchView's default handling.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                try {
                    searchListFilter(newText);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });

        // The activity itself is the refresh listener passed to each new adapter in
        // refreshAdapter.
        categoryAppsListRefreshListener=this;
        sharedPreferences=getSharedPreferences("Preference",MODE_PRIVATE);
        editor=sharedPreferences.edit();
        recyclerViewCategoryApps=findViewById(R.id.category_apps_rv);
        activateBtn=findViewById(R.id.activateBtn);
        deleteBtn=findViewById(R.id.deleteBtn);
        addBtn=findViewById(R.id.addBtn);
        TextView categoryTitle=findViewById(R.id.categoryTitle);
        noGroupAppsText = findViewById(R.id.noGroupAppsText);
        categoryTitle.setText(categoryName);
        activateBtn.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);
        addBtn.setOnClickListener(this);

        //get the Group apps from the perticular column name(In CategoryName Table)
        if(appsColum!=null){
            // Entries are cleaned of brackets and spaces; for example "[com.a.x, com.b.y]" splits
            // into "[com.a.x" and " com.b.y]", which become "com.a.x" and "com.b.y". A blank entry
            // becomes "" and is still added. The whole set is rewritten on each pass, so the final
            // stored value is the full parsed set.
            String categorySelectedApps=appsColum;
            String[] categoryApps= categorySelectedApps.split(",");
            for (String categoryApp:categoryApps){
                categoryApp=categoryApp.replace("[","").replace("]","").replace(" ","");
                categoryAppsHashSet.add(categoryApp);
                editor.putStringSet("categoryAppsSet",categoryAppsHashSet);
                editor.apply();
            }
        } else {
            // The "categoryAppsSet" key is shared by every group, so it is removed when this group
            // has no apps; otherwise refreshAdapter and the search would show the set left by a
            // previously opened group.
            editor.remove("categoryAppsSet");
            editor.apply();
        }
        refreshAdapter();
    }
    // Function to filter the dataset according to the search key
    private void searchListFilter(String searchText) {
        // Keeps stored entries whose display name, taken from Utility.getCategoryAppsNameMap,
        // contains the query once spaces are removed and both sides are lowercased. For example
        // the query "le m" becomes "lem", which matches "Google Maps" as "googlemaps". An empty
        // query matches every entry that has a name, entries with no name in the map are dropped,
        // and empty entries are always kept.
        HashSet<String> searchDataSet = new HashSet<>();
        editor = getSharedPreferences("Preference", MODE_PRIVATE).edit();
        sharedPreferences = getSharedPreferences("Preference", MODE_PRIVATE);
        Set<String> selectedApps = sharedPreferences.getStringSet("categoryAppsSet", null);
        Map<String, String> map = Utility.getCategoryAppsNameMap(CategoryAppsActivityforDefaultapp.this);
        List<String> selectedAppsList = new ArrayList<>();
        selectedAppsList.clear();
        if (selectedApps != null)
            selectedAppsList.addAll(selectedApps);

        try {
            for (int list = 0; list < selectedAppsList.size(); list++) {
                String appName = map.get(selectedAppsList.get(list));
                if (appName != null && appName.replace(" ", "").toLowerCase().contains(searchText.replace(" ", "").toLowerCase()))
                    searchDataSet.add(selectedAppsList.get(list));
                else if (selectedAppsList.get(list).isEmpty())
                    searchDataSet.add(selectedAppsList.get(list));

                // Used to refresh the filtered data set in categorized apps list
                if (categoryAppsAdapterforDefaultApp != null) {
                    List<String> categorySubItemList = new ArrayList<>();
                    categorySubItemList.addAll(searchDataSet);
                    noAppsValidation(categorySubItemList);
                    categoryAppsAdapterforDefaultApp.refreshList(categorySubItemList);
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    // To validate the search results
    private void noAppsValidation(List<String> categorySubItemList) {
        if (categorySubItemList.isEmpty()) {
            noGroupAppsText.setVisibility(View.VISIBLE);
            noGroupAppsText.setText(getString(R.string.noappsfound));
        } else {
            noGroupAppsText.setVisibility(View.GONE);
            noGroupAppsText.setText("");
        }
    }

    /**
     * Wraps each non-empty stored entry in a SelectedApps marked as selected; that list only
     * decides which buttons show, since the adapter below is built from the group name and
     * listener alone.
     */
    private void refreshAdapter(){
        Set<String> selectedApps = sharedPreferences.getStringSet("categoryAppsSet", null);
        List<SelectedApps> selectedAppsListData = new ArrayList<>();
        if (selectedApps != null) {
            for (String string : selectedApps) {
                if (!string.equalsIgnoreCase("")) {
                    SelectedApps selectedAppsData=new SelectedApps();
                    selectedAppsData.setAppName(string);
                    selectedAppsData.setItemSelcted(true);
                    selectedAppsListData.add(selectedAppsData);
                }
                else {

                    SelectedApps selectedAppsData=new SelectedApps();
                    selectedAppsData.setAppName(string);
                    selectedAppsData.setItemSelcted(true);
                    selectedAppsListData.remove(selectedAppsData);

                  }
            }
        }

        // With saved apps the activate button is offered, and with none the add button and the
        // no-apps text are shown instead; the delete button stays hidden in both cases.
        if(!selectedAppsListData.isEmpty()){
            activateBtn.setVisibility(View.VISIBLE);
            deleteBtn.setVisibility(View.GONE);
            addBtn.setVisibility(View.GONE);
            noGroupAppsText.setVisibility(View.INVISIBLE);


        }
        else {
            Log.e("No Apps", "refreshAdapter: ");
            activateBtn.setVisibility(View.GONE);
            deleteBtn.setVisibility(View.GONE);
            addBtn.setVisibility(View.VISIBLE);
            noGroupAppsText.setVisibility(View.VISIBLE);


        }

        // A fresh layout manager and adapter are created on every refresh, so each call replaces
        // whatever the grid showed before, including any search filter.
        recyclerViewCategoryApps.setLayoutManager(new GridLayoutManager(CategoryAppsActivityforDefaultapp.this, numberOfColumns));
        categoryAppsAdapterforDefaultApp = new CategoryAppsAdapterforDefaultApp(CategoryAppsActivityforDefaultapp.this, categoryName, categoryAppsListRefreshListener);
        recyclerViewCategoryApps.setAdapter(categoryAppsAdapterforDefaultApp);
        categoryAppsAdapterforDefaultApp.notifyDataSetChanged();


        //to check whether data is present in Apps Column(Category Name table) for search visibility
        categoryDbAccess = new CategoryDbAccess();
        String appsColum = categoryDbAccess.getAppsColum(categoryName);
        // Get RelativeLayout by Id.
        searchRL = findViewById(R.id.search);
        if (appsColum == null) {
            searchRL.setVisibility(View.GONE);
        } else {
            searchRL.setVisibility(View.VISIBLE);
        }


    }
    @Override
    protected void onResume() {
        // Focus is cleared so the search field does not reopen the keyboard, and the grid is
        // rebuilt so changes to the stored set made on another screen appear here.
        super.onResume();
        searchView.clearFocus();
        if(recyclerViewCategoryApps!=null){
            refreshAdapter();
        }
        // Per the SharedPreferences contract, storing null removes "DefaultApp" from the
        // preferences.
        editor.putString("DefaultApp",null);
        editor.apply();
    }
    @Override
    protected void onPause() {
        // Only the dialog held in the field is dismissed here; dialogs kept in local variables, as
        // in accessibilityPermission, are not.
        super.onPause();
        if (dialog!=null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.activateBtn:
                FirebaseAnalyticsInstance.sendEvent(this, getString(R.string.categoryapps_screen),getString(R.string.activatebutton_cliked));

                // Activation needs the stored set to contain the group's default app entry; for
                // example a default of "com.a.x" with a set of {"com.a.x", "com.b.y"} opens the
                // popup, while a set without it shows a toast instead. The activate button is only
                // visible when refreshAdapter found stored entries.
                String defaultAppsColum = categoryDbAccess.getDefaultAppsColum(categoryName);
                Set<String> stringSet = sharedPreferences.getStringSet("categoryAppsSet", null);
                if (stringSet.contains(defaultAppsColum)) {

                    showClearRecentsPopup();


                } else {
                    Toast.makeText(this, getString(R.string.pleaseSelectDefaultapps), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.deleteBtn:
                FirebaseAnalyticsInstance.sendEvent(this, getString(R.string.categoryapps_screen),getString(R.string.deletebutton_cliked));

                showAlertDialogDelete(categoryName);
                break;
            case R.id.addBtn:
                FirebaseAnalyticsInstance.sendEvent(this, getString(R.string.categoryapps_screen),getString(R.string.add_clicked));

                // The current set is saved as "hideAppsSet" before AppsActivity opens with
                // "activityFrom" set to "CategoryApps" and the group name.
                Set<String> selectedApps = sharedPreferences.getStringSet("categoryAppsSet",null);
                Set<String> totalAppsSet=sharedPreferences.getStringSet("totalAppsSet",null);
                List<String> selectedAppsList=new ArrayList<>();
                selectedAppsList.addAll(categoryAppsHashSet);
                List<String> totalAppsList=new ArrayList<>();
                totalAppsList.addAll(totalAppsSet);
                for(int i=0;i<selectedAppsList.size();i++){
                    if(totalAppsList.contains(selectedAppsList.get(i))){
                        totalAppsList.remove(selectedAppsList.get(i));
                    }
                }
                totalAppsSet = new HashSet<>(totalAppsList);

                editor.putStringSet("hideAppsSet",selectedApps);
                editor.apply();

                // AppsActivity receives the group through the "categoryAppsName" extra; onResume
                // rebuilds the grid when the user returns.
                intent = new Intent(CategoryAppsActivityforDefaultapp.this,AppsActivity.class);
                intent.putExtra("activityFrom","CategoryApps");
                intent.putExtra("categoryAppsName",categoryName);
                startActivity(intent);
                break;
        }
    }

    private void activateGroup(String categoryName) {
        categoryDbAccess.getDefaultAppsColum(categoryName);
        sharedPreferences.getStringSet("totalAppsSet", null);

        if (Utility.getSubscribeValueFromPref(this)) {

                editor.putString("launcherUser", categoryName);
                editor.apply();
                Toast.makeText(this, categoryName + getString(R.string.groupActivated), Toast.LENGTH_LONG).show();
                editor.putInt("userActivated", 1);
                editor.apply();
                intent = new Intent(CategoryAppsActivityforDefaultapp.this, UserLanucherAppsActivity.class);
                startActivity(intent);
                finish();
        } else {
            editor.putString("launcherUser", categoryName);
            editor.apply();
            Toast.makeText(this, categoryName + getString(R.string.groupActivated), Toast.LENGTH_LONG).show();
            editor.putInt("userActivated", 1);
            editor.apply();
            intent = new Intent(CategoryAppsActivityforDefaultapp.this, UserLanucherAppsActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Builds the clear-recents warning with the group name capitalised, such as "work" shown as
     * "Work"; an empty name makes substring throw, which the catch prints and no handlers are
     * attached. Html.fromHtml renders the bold tags in the message.
     */
    private void showClearRecentsPopup() {
        try {
            dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.clear_recents_warning_popup);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(true);
            dialog.show();
            ImageView infoIcon = dialog.findViewById(R.id.iv_info);
            Button activateButton = dialog.findViewById(R.id.activateBtn);
            Button cancelButton = dialog.findViewById(R.id.cancelBtn);
            TextView popupTextView = dialog.findViewById(R.id.popupTextView);
            String textData = "Before activating" + "  <b>" + categoryName.substring(0, 1).toUpperCase() + categoryName.substring(1) + "</b>" + "  group, please clear the recent apps to restrict access. Click (i) for more information.";

            popupTextView.setText(Html.fromHtml(textData));
            // The info icon opens the clear-recents guide and closes the popup so it is not left
            // behind the guide.
            infoIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(CategoryAppsActivityforDefaultapp.this, ClearRecentAppsUserGuideActivity.class));
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                        FirebaseAnalyticsInstance.sendEvent(CategoryAppsActivityforDefaultapp.this, getString(R.string.categoryapps_screen), getString(R.string.recentapps_popup_dialog_goback_Button_cliked));

                    }
                }
            });

            // Both branches of the subscription check behave the same. "launcherUser" is written
            // first; the toast, "userActivated" set to 1, the launch of UserLanucherAppsActivity
            // and finish only happen while the dialog is still showing.
            activateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    categoryDbAccess.getDefaultAppsColum(categoryName);
                    sharedPreferences.getStringSet("totalAppsSet", null);
                    if(Utility.getSubscribeValueFromPref(CategoryAppsActivityforDefaultapp.this)) {
                            editor.putString("launcherUser", categoryName);
                            editor.apply();
                            FirebaseAnalyticsInstance.sendEvent(CategoryAppsActivityforDefaultapp.this, getString(R.string.categoryapps_screen), getString(R.string.recentapps_popup_dialog_yes_Button_cliked));
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                                Toast.makeText(CategoryAppsActivityforDefaultapp.this, categoryName + getString(R.string.groupActivated), Toast.LENGTH_LONG).show();
                                editor.putInt("userActivated", 1);
                                editor.apply();
                                intent = new Intent(CategoryAppsActivityforDefaultapp.this, UserLanucherAppsActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                    else {
                        editor.putString("launcherUser", categoryName);
                        editor.apply();
                        FirebaseAnalyticsInstance.sendEvent(CategoryAppsActivityforDefaultapp.this, getString(R.string.categoryapps_screen), getString(R.string.recentapps_popup_dialog_yes_Button_cliked));
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                            Toast.makeText(CategoryAppsActivityforDefaultapp.this, categoryName + getString(R.string.groupActivated), Toast.LENGTH_LONG).show();
                            editor.putInt("userActivated", 1);
                            editor.apply();
                            intent = new Intent(CategoryAppsActivityforDefaultapp.this, UserLanucherAppsActivity.class);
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

    private void showAlertDialogDisableAssistant() {
        try {
            dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.disable_voice_assistant_popup);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(true);
            dialog.show();
            Button btn_yes = dialog.findViewById(R.id.yesBtn);
            Button btn_no = dialog.findViewById(R.id.noBtn);
            btn_yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FirebaseAnalyticsInstance.sendEvent(CategoryAppsActivityforDefaultapp.this, getString(R.string.disablevoiceassistant_screen),getString(R.string.popup_dialog_yes_Button_cliked));

                    Intent intent = new Intent(CategoryAppsActivityforDefaultapp.this, HintScreenActivity.class);
                    intent.putExtra("TRANSPARENTHINTFROM", "VoiceAssist");
                    startActivity(intent);
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }

                }
            });
            btn_no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FirebaseAnalyticsInstance.sendEvent(CategoryAppsActivityforDefaultapp.this, getString(R.string.disablevoiceassistant_screen),getString(R.string.popup_dialog_no_Button_cliked));

                    if (dialog!=null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * The parameter shadows the field of the same name; onClick passes the field, so both hold the
     * same value. The dialog is fully built and wired before show is called.
     */
    private void showAlertDialogDelete(String categoryName) {
        try {
            dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.delete_category_popup);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            Button btn_yes = dialog.findViewById(R.id.yesBtn);
            Button btn_no = dialog.findViewById(R.id.noBtn);
            TextView categoryET = dialog.findViewById(R.id.categoryEt);
            String textData = getString(R.string.are_you_sure_want_to_delete_the_group) + " <b>" + categoryName.substring(0, 1).toUpperCase() + categoryName.substring(1) + "</b>" + "  Group?";
            categoryET.setText(Html.fromHtml(textData));
            btn_yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FirebaseAnalyticsInstance.sendEvent(CategoryAppsActivityforDefaultapp.this, getString(R.string.categoryapps_screen), getString(R.string.delete_group_popup_dialog_yes_Button_cliked));

                    // If the group being deleted is the active launcher user, compared without
                    // case, "userActivated" is reset to 0 and "launcherUserAppsSet" is removed,
                    // since a null set removes the key.
                    String launchUser = sharedPreferences.getString("launcherUser", null);
                    if (CategoryAppsActivityforDefaultapp.this.categoryName.equalsIgnoreCase(launchUser)) {
                        editor.putInt("userActivated", 0);
                        editor.putStringSet("launcherUserAppsSet", null);
                        editor.apply();
                    }

                    // The group is removed through both CategoryDbAccess and a new DatabaseHelper,
                    // then the screen finishes without dismissing the dialog; onPause, which runs
                    // as the activity finishes, dismisses it through the field.
                    categoryDbAccess.deleteItem(CategoryAppsActivityforDefaultapp.this.categoryName);
                    databaseHelper = new DatabaseHelper(CategoryAppsActivityforDefaultapp.this);
                    databaseHelper.deleteItem(CategoryAppsActivityforDefaultapp.this.categoryName);
                    Toast.makeText(CategoryAppsActivityforDefaultapp.this, CategoryAppsActivityforDefaultapp.this.categoryName + getString(R.string.groupDeletedSuccessfully), Toast.LENGTH_LONG).show();
                    finish();
                }
            });
            btn_no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FirebaseAnalyticsInstance.sendEvent(CategoryAppsActivityforDefaultapp.this, getString(R.string.categoryapps_screen), getString(R.string.delete_group_popup_dialog_no_Button_cliked));
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });


            dialog.setCancelable(true);
            dialog.show();

        }
        catch (Exception e){
            e.printStackTrace();
        }

    }
    @Override
    public void refreshCategoryAppsListener() {
        // Called back through the listener given to the adapter, so the buttons and grid are
        // rebuilt after the adapter changes the group.
        refreshAdapter();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Hide the keyboard on any touch while a view has focus
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        // The keyboard is hidden before children see the event, and the event is always passed on
        // so taps still reach their views.
        return super.dispatchTouchEvent(ev);
    }
    /**
     * Returns true only when accessibility is switched on and this app's service is listed among
     * the enabled services. If the ACCESSIBILITY_ENABLED setting is missing, the exception is
     * printed and the value stays 0, giving false. The services setting is split on ':'; for
     * example
     * "com.other/.Svc:com.evmero.secureme/com.evmero.secureme.service.MyAccessibilityService"
     * matches on its second token.
     */
    public boolean isAccessibilityEnabled(Context context) {
        int accessibilityEnabled = 0;
        try {
            accessibilityEnabled = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        TextUtils.SimpleStringSplitter colonSplitter = new TextUtils.SimpleStringSplitter(':');
        if (accessibilityEnabled == 1) {
            String settingValue = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                colonSplitter.setString(settingValue);
                while (colonSplitter.hasNext()) {
                    String accessibilityService = colonSplitter.next();
                    if (accessibilityService.contains("com.evmero.secureme.service.MyAccessibilityService")) {
                        //Accessibility Settings / Service are enabled
                        return true;
                    }
                }
            }
        }
        //Accessibility Settings / Service are Disabled
        return false;
    }

    /**
     * The dialog cannot be cancelled by touching outside or by back, because the key listener
     * consumes every key. Its OK button is the only way out and opens the system accessibility
     * settings, with any failure to start them printed.
     */
    public void accessibilityPermission() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.usage_access_permission_popup);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        });
        TextView btn_yes = dialog.findViewById(R.id.okBtn);
        TextView text = dialog.findViewById(R.id.okTxt);
        text.setText(R.string.accessbility_dialog_txt);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        dialog.dismiss();
        dialog.cancel();
        dialog.show();
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                dialog.cancel();
                Intent i = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                try {
                    startActivity(i);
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
    private void notificationAlert() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.usage_access_permission_popup);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView btn_ok = dialog.findViewById(R.id.okBtn);
        TextView text = dialog.findViewById(R.id.okTxt);
        text.setText(R.string.notification_dialog_txt);
        dialog.show();
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                startActivity(intent);
            }
        });
    }
}
