/*
 * Screen that shows installed apps in a four-column grid and lets the user tick apps, narrow the
 * grid by name or by stored app categories, and confirm the selection. The tick state lives in the
 * "Preference" file under hideAppsSet and is compared with totalAppsSet; AllAppsAdapter fills the
 * grid and gets this activity as its select-all callback. On confirm, a launch marked CategoryApps
 * writes the selection and its default app into the named category through CategoryDbAccess, and
 * any other launch opens a popup for assigning the apps to a group. The category picker fills
 * storeList, which allAppsListener and cancelCategoryListener turn into tempAppsList, the subset
 * that search and select-all then work on.
 */
package com.evmero.secureme.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evmero.secureme.R;
import com.evmero.secureme.adapter.AllAppsAdapter;
import com.evmero.secureme.adapter.AllAppsCategoryAdapter;
import com.evmero.secureme.adapter.CategoryNameListPopupAdapter;
import com.evmero.secureme.adapter.CategoryTitlesAdapter;
import com.evmero.secureme.database.AppsCategoryModelDB;
import com.evmero.secureme.database.DatabaseHelper;
import com.evmero.secureme.database.dbaccess.CategoryDbAccess;
import com.evmero.secureme.listener.AllAppsListener;
import com.evmero.secureme.listener.CancelCategoryListener;
import com.evmero.secureme.listener.CloseDialog;
import com.evmero.secureme.listener.SelectAllRefreshListener;
import com.evmero.secureme.model.CategoryData;
import com.evmero.secureme.model.SelectedApps;
import com.evmero.secureme.utility.Commondata;
import com.evmero.secureme.utility.FirebaseAnalyticsInstance;
import com.evmero.secureme.utility.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements four callback interfaces and passes itself as the listener for three of them, so
 * choices made in the adapters and dialogs built here come back through the overridden methods
 * below.
 */
public class AppsActivity extends AppCompatActivity implements CloseDialog, AllAppsListener, CancelCategoryListener, SelectAllRefreshListener {
    private RecyclerView recyclerViewApps, recyclerViewAppsCategory, recyclerViewCategoryTitles;
    private PackageManager packageManager;
    private SearchView appSearchView;
    private CheckBox selectAllCbx;
    /**
     * hideAppsPrefSet holds the ticked package names as read from preferences; totalappset holds
     * the package names of every listed app.
     */
    private Set<String> hideAppsPrefSet, totalappset;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    /**
     * activityFrom and categoryName come from the launching intent and decide, on confirm, whether
     * the selection is written to a category and to which one.
     */
    private String activityFrom, appName, categoryName;
    private ImageView backArrow;
    private TextView categoryNameTxt, noAppsText;
    private Button confirmBtn;
    private EditText searchEditText, searchEditTextTitles;
    private int numberOfColumns = 4;
    private AllAppsAdapter allAppsAdapter;
    private AllAppsCategoryAdapter appCategoryAdapter;
    public static ProgressDialog pd;
    private AllAppsListener allAppsListener;
    /**
     * Category names chosen in the picker dialog; whenever All Apps is among the ticks this list
     * is reduced to that single entry.
     */
    private List<String> storeList = new ArrayList<>();
    /**
     * Union of the database rows loaded for the chosen categories, rebuilt from scratch on each
     * picker confirm or chip removal.
     */
    private Set<AppsCategoryModelDB> apps = new HashSet<>();
    private List<AppsCategoryModelDB> appsCategoryModelDbList;
    private CancelCategoryListener cancelCategoryListener;
    private CategoryTitlesAdapter categoryTitlesAdapter;
    private DatabaseHelper db;
    private SelectAllRefreshListener selectAllRefreshListener;
    private boolean flag = true;
    private CategoryNameListPopupAdapter categoryNameListPopupAdapter;
    private CategoryDbAccess categoryDbAccess;
    private Dialog dialog;
    /**
     * Gains one SelectedApps for each non-empty ticked package on a confirm click; its size is
     * stored as the category's app count.
     */
    private List<SelectedApps> countAppsArrayList = new ArrayList<>();
    /**
     * List copy of apps; when it is non-empty, search and select-all work on it instead of on the
     * full totalAppsSet.
     */
    private ArrayList<AppsCategoryModelDB> tempAppsList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Night mode is set before setContentView so the layout inflates with the matching theme
        // resources.
        if (MyApp.getInstance().isNightModeEnabled()) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
        setContentView(R.layout.activity_apps);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Intent
        Intent intent = getIntent();
        // Either extra may be null; activityFrom is null-checked before each comparison, while
        // categoryName is passed on as it is.
        activityFrom = intent.getStringExtra("activityFrom");
        categoryName = intent.getStringExtra("categoryAppsName");

        categoryDbAccess = new CategoryDbAccess();

        // The toolbar becomes the action bar, so the menu inflated in onCreateOptionsMenu appears
        // on it.
        setSupportActionBar(findViewById(R.id.toolbar));

        backArrow = findViewById(R.id.backArrow);
        // Categoryname initlization
        categoryNameTxt = findViewById(R.id.categoryNameTxt);
        // recycler view
        recyclerViewApps = findViewById(R.id.total_apps_rv);
        // share preference initialization
        sharedPreferences = getSharedPreferences("Preference", Context.MODE_PRIVATE);
        // One editor is kept for the activity and reused for the preference writes below.
        editor = sharedPreferences.edit();
        // back arrow
        backArrow.setOnClickListener(new View.OnClickListener() {
            // Empties the in-memory selection, then closes the screen without writing anything.
            @Override
            public void onClick(View view) {
                if (hideAppsPrefSet != null) {
                    hideAppsPrefSet.clear();
                }
                finish();
            }
        });
        // check whether the activity is opened from Home
        if (activityFrom != null && !activityFrom.isEmpty() && activityFrom.equalsIgnoreCase("Home")) {
            // get the hide app packageNames from shred preference
            hideAppsPrefSet = sharedPreferences.getStringSet("hideAppsSet", null);
            //getting all apps packageName from sharedPreference
            totalappset = sharedPreferences.getStringSet("totalAppsSet", null);
            // remove the hide apps from shared preference
            if (hideAppsPrefSet != null) {
                // Putting null removes the key, so a launch from Home starts with no ticked apps;
                // the read further down then returns null while hideAppsPrefSet still holds the
                // old set until that read.
                editor.putStringSet("hideAppsSet", null);
                editor.apply();
            }
        }
        // select all checkbox
        selectAllCbx = findViewById(R.id.selectAllCbx);
        // AllAppsListener interface variable initializing
        allAppsListener = this;
        // CancelCategoryListener interface variable initializing
        cancelCategoryListener = this;

        selectAllRefreshListener = this;
        // No apps
        noAppsText = findViewById(R.id.noAppsText);
        // search view initialization
        appSearchView = findViewById(R.id.appSearchView);
        // Gets the SearchView's inner text field by its search_src_text id so the typed text and
        // hint can be recoloured.
        searchEditText = appSearchView.findViewById(com.yalantis.ucrop.R.id.search_src_text);
        searchEditText.setTextColor(getResources().getColor(R.color.white));
        searchEditText.setHintTextColor(getResources().getColor(R.color.darkmode_cursor));

        // setTextCursorDrawable exists only from API 29 (Q), hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            searchEditText.setTextCursorDrawable(R.drawable.cursor);
        }

        // app search name through  setOnQuerTextListener

        appSearchView.setQueryHint(getResources().getString(R.string.search_apps));
        appSearchView.setFocusable(false);
        // Any focus change on the search view hides the soft keyboard for that view's window.
        appSearchView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                Log.e("searchlist", "alex=====>6");
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        });
        appSearchView.setFocusable(false);
        appSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false lets the SearchView run its default submit action; filtering has
                // already been done on each text change.
                Log.e("searchlist", "alex=====>2");
                return false;
            }

            // Runs on every keystroke: when a category subset is loaded it filters that subset,
            // otherwise every package in totalAppsSet; returning true marks the change as handled.
            @Override
            public boolean onQueryTextChange(String searchString) {
                if (tempAppsList.size() > 0) {
                    searchListFilter(searchString,tempAppsList);
                    Log.e("searchlist", "alex=====>3");
                } else {
                    Log.e("searchlist", "alex=====>4");
                    searchListFilter(searchString, null);
                }
                return true;
            }
        });

        // read the saved hidden and total app sets
        try {
            // Read again after the Home reset above, so in that case it sees the removed key and
            // yields null; any exception is caught and logged.
            hideAppsPrefSet = sharedPreferences.getStringSet("hideAppsSet", null);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty stored set ticks the select-all box and any other size unticks it; if the key
        // is absent, the size call throws and the catch leaves the box as it was inflated.
        try {
            totalappset = sharedPreferences.getStringSet("totalAppsSet", null);
            Log.e("QX~~~~", "totalappset: " + totalappset.size());
            if (totalappset.size() == 0) {
                selectAllCbx.setChecked(true);
            } else {
                selectAllCbx.setChecked(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Confirm button
        confirmBtn = (Button) findViewById(R.id.confirmBtn);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            // Confirm handler: reads the selection fresh from preferences, then either stores it
            // as the apps of the category named in the intent and finishes, or offers the group
            // popup, or shows a toast.
            @Override
            public void onClick(View view)  {

                FirebaseAnalyticsInstance.sendEvent(AppsActivity.this, getString(R.string.apps_screen), getString(R.string.confirmbutton_clicked));

                // Read again at click time, so ticks stored since onCreate are included.
                hideAppsPrefSet = sharedPreferences.getStringSet("hideAppsSet", null);
                if (hideAppsPrefSet != null) {
                    for (String setItem : hideAppsPrefSet) {
                        // Empty strings are skipped, so they never count toward the category's app
                        // count.
                        if (!setItem.equalsIgnoreCase("")) {
                            SelectedApps selectedApps = new SelectedApps();
                            selectedApps.setAppName(setItem);
                            selectedApps.setItemSelcted(true);
                            countAppsArrayList.add(selectedApps);
                        }
                    }
                }
                // The category path is taken only for a CategoryApps launch with at least one
                // non-empty ticked package; any other case falls through to the group popup
                // branch.
                if (activityFrom != null && !activityFrom.isEmpty() && activityFrom.equalsIgnoreCase("CategoryApps")
                        && countAppsArrayList.size() > 0 && countAppsArrayList != null
                        && hideAppsPrefSet.size() > 0 && hideAppsPrefSet != null) {

                    Log.e("activityfrom~~~~", "~~~~ " + activityFrom);

                    // Subscribed and non-subscribed users run the same update steps; the second
                    // branch differs only in the try/catch around its default-app loop.
                    if (Utility.getSubscribeValueFromPref(AppsActivity.this)) {
                        CategoryDbAccess categoryDbAccess = new CategoryDbAccess();
                        CategoryData categoryData = new CategoryData();
                        // The set is stored in its toString() form, for example [com.a, com.b],
                        // with the number of gathered entries as the count.
                        categoryData.setCategoryApps(hideAppsPrefSet.toString());
                        categoryData.setCategoryAppsCount(countAppsArrayList.size());
                        categoryData.setCategoryName(categoryName);
                        categoryDbAccess.updateAppsColum(categoryData, categoryName);

                        // store the selected apps packageNames as the category apps in sharedpreference
                        editor.putStringSet("categoryAppsSet", hideAppsPrefSet);
                        editor.apply();

                        // Read after the apps column has been written, so every lookup below comes
                        // after that update.
                        String categoryDefaultApp = categoryDbAccess.getDefaultAppsColum(categoryName);
                        Log.e("categoryDefaultApp", "onClick: " + categoryDefaultApp);
                        // A DefaultApp preference takes priority over the category's stored
                        // default and is written to the category only if a ticked package equals
                        // it ignoring case; for example DefaultApp com.x.Mail with com.x.mail
                        // ticked writes com.x.Mail.
                        String appName = sharedPreferences.getString("DefaultApp", null);

                        Log.e("DefaultApp", "~~~~ " + appName);
                        Log.e("AppsLIst", "onClick: " + hideAppsPrefSet.toString());
                        if (appName != null) {
                            if (hideAppsPrefSet != null) {
                                for (String appsList : hideAppsPrefSet) {
                                    if (appsList.equalsIgnoreCase(appName)) {
                                        CategoryDbAccess categoryDbAccess1 = new CategoryDbAccess();
                                        CategoryData categoryData1 = new CategoryData();
                                        categoryData1.setCategoryDefaultApp(appName);
                                        categoryDbAccess1.updateDefaultApps(categoryData1,categoryName);
                                    }
                                }
                            }
                        } else if (categoryDefaultApp != null) {
                            // With no DefaultApp preference, a stored default that the presence
                            // lookup no longer finds in the category is first cleared to null.
                            if (hideAppsPrefSet != null) {
                                boolean isPresentPackageName = categoryDbAccess.isItemPresentCategoryAppPackageName(categoryName, categoryDefaultApp);
                                if (!isPresentPackageName) {
                                    Log.e("WOrking", "onClick: ");
                                    CategoryDbAccess categoryDbAccess2 = new CategoryDbAccess();
                                    CategoryData categoryData2 = new CategoryData();
                                    categoryData2.setCategoryDefaultApp(null);
                                    categoryDbAccess2.updateDefaultApps(categoryData2, categoryName);
                                }
                                // Each ticked package is then compared with the stored default: a
                                // match writes the same default again, and a non-match clears it
                                // only if the presence lookup still reports it as absent.
                                for (String hideAppList : hideAppsPrefSet) {
                                    if (hideAppList.equalsIgnoreCase(categoryDefaultApp)) {
                                        CategoryDbAccess categoryDbAccess1 = new CategoryDbAccess();
                                        CategoryData categoryData1 = new CategoryData();
                                        categoryData1.setCategoryDefaultApp(categoryDefaultApp);
                                        categoryDbAccess1.updateDefaultApps(categoryData1, categoryName);

                                    } else if (!categoryDbAccess.isItemPresentCategoryAppPackageName(categoryName, categoryDefaultApp)) {
                                        Log.e("WOrking", "onClick: ");
                                        CategoryDbAccess categoryDbAccess2 = new CategoryDbAccess();
                                        CategoryData categoryData2 = new CategoryData();
                                        categoryData2.setCategoryDefaultApp(null);
                                        categoryDbAccess2.updateDefaultApps(categoryData2, categoryName);
                                    }
                                }
                            }
                        }

                        // All three outcomes finish the screen; defaultAppsColum only picks which
                        // branch runs.
                        String defaultAppsColum = categoryDbAccess.getDefaultAppsColum(categoryName);
                        if (appName != null) {
                            finish();
                        } else if (defaultAppsColum != null && !defaultAppsColum.isEmpty()) {
                            finish();
                        } else {
                            finish();
                        }
                    } else {
                        CategoryDbAccess categoryDbAccess = new CategoryDbAccess();
                        CategoryData categoryData = new CategoryData();
                        categoryData.setCategoryApps(hideAppsPrefSet.toString());
                        categoryData.setCategoryAppsCount(countAppsArrayList.size());
                        categoryData.setCategoryName(categoryName);
                        categoryDbAccess.updateAppsColum(categoryData, categoryName);

                        // store the selected apps packageNames as the category apps in sharedpreference
                        editor.putStringSet("categoryAppsSet", hideAppsPrefSet);
                        editor.apply();

                        String categoryDefaultApp = categoryDbAccess.getDefaultAppsColum(categoryName);
                        Log.e("categoryDefaultApp", "onClick: " + categoryDefaultApp);
                        String appName = sharedPreferences.getString("DefaultApp", null);

                        Log.e("DefaultApp", "~~~~ " + appName);
                        Log.e("AppsLIst", "onClick: " + hideAppsPrefSet.toString());
                        if (appName != null) {
                            if (hideAppsPrefSet != null) {
                                for (String appsList : hideAppsPrefSet) {
                                    if (appsList.equalsIgnoreCase(appName)) {
                                        CategoryDbAccess categoryDbAccess1 = new CategoryDbAccess();
                                        CategoryData categoryData1 = new CategoryData();
                                        categoryData1.setCategoryDefaultApp(appName);
                                        categoryDbAccess1.updateDefaultApps(categoryData1,categoryName);
                                    }
                                }
                            }
                        } else if (categoryDefaultApp != null) {
                            if (hideAppsPrefSet != null) {
                                boolean isPresentPackageName = categoryDbAccess.isItemPresentCategoryAppPackageName(categoryName, categoryDefaultApp);
                                if (!isPresentPackageName) {
                                    Log.e("WOrking", "onClick: ");
                                    CategoryDbAccess categoryDbAccess2 = new CategoryDbAccess();
                                    CategoryData categoryData2 = new CategoryData();
                                    categoryData2.setCategoryDefaultApp(null);
                                    categoryDbAccess2.updateDefaultApps(categoryData2, categoryName);
                                }
                                // The loop is wrapped here, so a failure inside it is logged and
                                // the screen still finishes below.
                                try {
                                    for (String hideAppList : hideAppsPrefSet) {
                                        if (hideAppList.equalsIgnoreCase(categoryDefaultApp)) {
                                            CategoryDbAccess categoryDbAccess1 = new CategoryDbAccess();
                                            CategoryData categoryData1 = new CategoryData();
                                            categoryData1.setCategoryDefaultApp(categoryDefaultApp);
                                            categoryDbAccess1.updateDefaultApps(categoryData1, categoryName);

                                        } else if (!categoryDbAccess.isItemPresentCategoryAppPackageName(categoryName, categoryDefaultApp)) {
                                            Log.e("WOrking", "onClick: ");
                                            CategoryDbAccess categoryDbAccess2 = new CategoryDbAccess();
                                            CategoryData categoryData2 = new CategoryData();
                                            categoryData2.setCategoryDefaultApp(null);
                                            categoryDbAccess2.updateDefaultApps(categoryData2, categoryName);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        finish();
                    }
                } else {

                    Log.e("activityfrom~~~~", "~~~~ " + activityFrom);
                    // The group popup needs a non-empty selection and at least one saved group;
                    // each missing piece gets its own toast and the screen stays open.
                    if (hideAppsPrefSet != null && hideAppsPrefSet.size() > 0) {
                        if (categoryDbAccess.getAllItemsData(AppsActivity.this).size() > 0) {
                            showAlertDialog(hideAppsPrefSet);
                        } else {
                            Toast.makeText(AppsActivity.this, getString(R.string.pleaseCreateOneGroup), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(AppsActivity.this, getString(R.string.pleaseSelectapps), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        selectAllCbx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.e("QX~~~~~~~~", "onCheckedChanged: " + buttonView.isPressed());
                // only react to changes made by the user
                if (!buttonView.isPressed()) {
                    // setChecked calls elsewhere in this class, from category changes and
                    // refreshSelectAllrefreshlistener, are not presses, so they return here
                    // without reselecting anything.
                    return;
                }

                // Ticking passes true to the adapter and unticking passes false; either way the
                // loaded category subset is passed when there is one, else null.
                if (isChecked) {

                    FirebaseAnalyticsInstance.sendEvent(AppsActivity.this, getString(R.string.apps_screen), getString(R.string.selectall_apps_clicked));

                    if (allAppsAdapter != null) {
                        // The values read on these two lines are discarded or only logged and do
                        // not change the selection.
                        sharedPreferences.getString("DefaultApp", null);
                        Log.e("DefaultAppLatest", "~~~ " + categoryDbAccess.getDefaultAppsColum(categoryName));
                        if (tempAppsList.size() > 0) {
                            allAppsAdapter.selectAllApps(true, tempAppsList);
                            Log.e("tempAppsList", "" + tempAppsList.size());
                        } else {
                            allAppsAdapter.selectAllApps(true, null);
                        }
                    }
                } else {
                    if (allAppsAdapter != null) {
                        if (tempAppsList.size() > 0) {
                            allAppsAdapter.selectAllApps(false, tempAppsList);
                        } else {
                            allAppsAdapter.selectAllApps(false, null);
                        }
                    }
                }
            }
        });
        // The grid adapter gets the launch source, the category name and this activity as its
        // select-all callback.
        recyclerViewApps.setLayoutManager(new GridLayoutManager(this, numberOfColumns));
        recyclerViewApps.setHasFixedSize(true);
        allAppsAdapter = new AllAppsAdapter(this, activityFrom, selectAllRefreshListener, categoryName);
        recyclerViewApps.setAdapter(allAppsAdapter);


        // Build.VERSION_CODES.R is API 30, so this runs only on API 31 and later, and only with a
        // network connection; it builds the category adapter early, and
        // showSearchCategoryAlertDialog builds a new one anyway.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            if (Utility.isNetworkAvailable(AppsActivity.this)) {
                List<AppsCategoryModelDB> categoryListFromDb = new DatabaseHelper(AppsActivity.this).getAllCategoryApps();
                // The HashSet drops duplicate names and the guard skips empty ones; sorting then
                // applies natural String order, so rows named Games, Social, Games and an empty
                // name give [All Apps, Games, Social].
                Set<String> stringSet = new HashSet<>();
                stringSet.add("All Apps");
                for (AppsCategoryModelDB data : categoryListFromDb) {
                    if (data.getAppcategory() != null && !data.getAppcategory().isEmpty()) {
                        stringSet.add(data.getAppcategory());
                    }
                }
                List<String> categoryList = new ArrayList<>(stringSet);
                if (categoryList.size() > 0) {
                    Collections.sort(categoryList);
                }

                appCategoryAdapter = new AllAppsCategoryAdapter(AppsActivity.this, categoryList, allAppsListener, Commondata.getCommonlist(), storeList);
            }
        }
    }

    /**
     * Builds the category picker from the same deduplicated, sorted list as onCreate and shows it
     * in a two-column grid inside a full-width dialog pinned to the top, with its own search box
     * that filters the category adapter.
     */
    public void showSearchCategoryAlertDialog() {
        List<AppsCategoryModelDB> categoryListFromDb = new DatabaseHelper(AppsActivity.this).getAllCategoryApps();
        Set<String> stringSet = new HashSet<>();
        stringSet.add("All Apps");
        for (AppsCategoryModelDB data : categoryListFromDb) {
            if (data.getAppcategory() != null && !data.getAppcategory().isEmpty()) {
                stringSet.add(data.getAppcategory());
            }
        }
        List<String> categoryList = new ArrayList<>(stringSet);
        if (categoryList.size() > 0) {
            Collections.sort(categoryList);
        }
        appCategoryAdapter = new AllAppsCategoryAdapter(AppsActivity.this, categoryList, allAppsListener, Commondata.getCommonlist(), storeList);

        try {
            dialog = new Dialog(AppsActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.search_category);
            dialog.getWindow()
                    .setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            SearchView appCategorySearchView = dialog.findViewById(R.id.appCategorySearchView);


            final TextView confirmCategoryBtn = dialog.findViewById(R.id.doneTxt);
            confirmCategoryBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // storeList is refilled from the adapter's checkLists on every confirm; if All
                    // Apps is among them it replaces every other choice, so [Games, All Apps]
                    // becomes [All Apps].
                    storeList.clear();

                    for (String s : appCategoryAdapter.checkLists) {
                        storeList.add(s);
                    }
                    // With nothing ticked, storeList is left empty, a toast is shown and the
                    // dialog stays open.
                    if (appCategoryAdapter.checkLists.size() > 0) {
                        if (storeList.contains("All Apps")) {
                            storeList.clear();
                            storeList.add("All Apps");
                        }

                        // allAppsListener loads the matching apps and dismisses this dialog.
                        allAppsListener.allAppsListener(storeList);
                        categoryNameTxt.setVisibility(View.GONE);
                    } else {
                        Toast.makeText(AppsActivity.this, getString(R.string.pleaseSelectcategory), Toast.LENGTH_LONG).show();
                    }
                }
            });
            recyclerViewAppsCategory = dialog.findViewById(R.id.apps_category_rv);
            recyclerViewAppsCategory.setHasFixedSize(true);
            recyclerViewAppsCategory.setLayoutManager(new GridLayoutManager(this, 2));

            searchEditTextTitles = appCategorySearchView.findViewById(com.yalantis.ucrop.R.id.search_src_text);

            searchEditTextTitles.setTextColor(getResources().getColor(R.color.darkTheme_Black_White));
            searchEditTextTitles.setHintTextColor(getResources().getColor(R.color.darkmode_home_searchview_text_bg));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                searchEditTextTitles.setTextCursorDrawable(R.drawable.darkmode_cursor);
            }

            appCategorySearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Submit and text change both run the same filter, so results match whichever
                    // event arrives.
                    searchCategoryListFilter(query);
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    searchCategoryListFilter(newText);
                    return true;
                }
            });
            recyclerViewAppsCategory.setAdapter(appCategoryAdapter);
            Window window = dialog.getWindow();
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.TOP);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands the text to the category adapter's Filter, which runs asynchronously as
     * android.widget.Filter does; nothing happens before the adapter exists.
     */
    private void searchCategoryListFilter(String searchString) {
        if(appCategoryAdapter != null){
            appCategoryAdapter.getFilter().filter(searchString);
        }
    }

    /**
     * Filters the grid by app label: the query and each label have spaces removed and are
     * lower-cased before a substring test, so "my app" matches "MyApp Pro" as "myapp" in
     * "myapppro"; matches are collected as package names in a HashSet, so their order does not
     * follow the source list.
     */
    private void searchListFilter(String searchString, ArrayList<AppsCategoryModelDB> tempAppsList) {
        packageManager = getPackageManager();
        if (tempAppsList != null) {
            Set<String> matchedListFilterBySearch = new HashSet<>();
            List<String> appNameList = new ArrayList<>();
            appNameList.clear();
            // Exactly one label is added per row, an empty one when the package cannot be
            // resolved, so index i in appNameList lines up with index i in tempAppsList.
            for (AppsCategoryModelDB data : tempAppsList) {
                try {
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(data.getApppackagename(), PackageManager.GET_META_DATA);
                    appName = (String) packageManager.getApplicationLabel(applicationInfo);
                    appNameList.add(appName);
                } catch (PackageManager.NameNotFoundException e) {
                    appNameList.add("");
                    e.printStackTrace();
                }
            }
            try {
                // Rows with an empty label are kept in every result through the second branch.
                for (int i = 0; i < appNameList.size(); i++) {
                    String name = appNameList.get(i);
                    if (name.replace(" ", "").toLowerCase().contains(searchString.replace(" ", "").toLowerCase())) {
                        matchedListFilterBySearch.add(tempAppsList.get(i).getApppackagename());
                    } else if (appNameList.get(i).isEmpty()) {
                        matchedListFilterBySearch.add(tempAppsList.get(i).getApppackagename());
                    }

                    // The empty-state view and the adapter are updated after each row inside the
                    // loop, so the last pass carries the full match set.
                    if (allAppsAdapter != null) {
                        List<String> totalappLists = new ArrayList<>(matchedListFilterBySearch);
                        noAppsValidation(totalappLists);
                        allAppsAdapter.refreshList(totalappLists);
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        } else {
            // With no subset loaded, each package in totalAppsSet is looked up in the
            // package-to-label map from Utility.getAllAppsNameMap.
            Set<String> matchedListFilterBySearch = new HashSet<>();
            sharedPreferences = getSharedPreferences("Preference", Context.MODE_PRIVATE);
            editor = sharedPreferences.edit();
            Set<String> appslist = sharedPreferences.getStringSet("totalAppsSet", null);
            Map<String, String> collection = Utility.getAllAppsNameMap(this);
            final List<String> appNameList = new ArrayList<>();
            appNameList.clear();
            if (appslist != null) {
                appNameList.addAll(appslist);
            }
            try {
                for (int i = 0; i < appNameList.size(); i++) {
                    // A package missing from the map gives a null name; the NullPointerException
                    // ends the loop and the grid keeps what the last finished pass sent. An absent
                    // totalAppsSet leaves the list empty and the grid unchanged.
                    String name = collection.get(appNameList.get(i));
                    if (name.replace(" ", "").toLowerCase().contains(searchString.replace(" ", "").toLowerCase())) {
                        matchedListFilterBySearch.add(appNameList.get(i));
                    } else if (appNameList.get(i).isEmpty()) {
                        matchedListFilterBySearch.add(appNameList.get(i));
                    }

                    if (allAppsAdapter != null) {
                        List<String> totalappLists = new ArrayList<>();
                        totalappLists.addAll(matchedListFilterBySearch);
                        noAppsValidation(totalappLists);
                        allAppsAdapter.refreshList(totalappLists);
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Picker confirm callback: unticks select-all, loads every category row for All Apps or the
     * rows of each named category, and shows the chosen names as a horizontal chip row. The loop
     * reads the storeList field while the chips use the argument; from the picker both are the
     * same list.
     */
    @Override
    public void allAppsListener(List<String> storeCategoryFinalTitleList) {
        selectAllCbx.setChecked(false);
        DatabaseHelper dbh = new DatabaseHelper(AppsActivity.this);
        apps.clear();

        for (String s : storeList) {
            if (s.equalsIgnoreCase("All Apps")) {
                appsCategoryModelDbList = dbh.getAllCategoryApps();
            } else {
                appsCategoryModelDbList = dbh.getAllAppsByCategory(s);
            }
            apps.addAll(appsCategoryModelDbList);
        }
        // selected category list which holds the category names which are selected
        recyclerViewCategoryTitles = findViewById(R.id.selectedCategorysRv);
        recyclerViewCategoryTitles.setVisibility(View.VISIBLE);
        recyclerViewCategoryTitles.setHasFixedSize(true);
        recyclerViewCategoryTitles.setLayoutManager(new GridLayoutManager(AppsActivity.this, 1, RecyclerView.HORIZONTAL, false));
        categoryTitlesAdapter = new CategoryTitlesAdapter(AppsActivity.this, storeCategoryFinalTitleList, cancelCategoryListener);
        recyclerViewCategoryTitles.setAdapter(categoryTitlesAdapter);
        // tempAppsList is replaced rather than appended to, so search and select-all now work on
        // exactly this subset.
        tempAppsList.clear();
        tempAppsList.addAll(apps);
        allAppsAdapter.refreshAppsCategory(apps);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Runs when a category chip is removed: with names left it reloads the union for storeList;
     * with none left it falls back to all category rows, hides the chip row, shows the All Apps
     * label and unticks select-all.
     */
    @Override
    public void cancelCategoryListener(List<String> storeTitleList) {

        if (storeTitleList.size() > 0) {
            DatabaseHelper dbh = new DatabaseHelper(AppsActivity.this);
            apps.clear();

            for (String s : storeList) {
                if (s.equalsIgnoreCase("All Apps")) {
                    appsCategoryModelDbList = dbh.getAllCategoryApps();
                } else {
                    appsCategoryModelDbList = dbh.getAllAppsByCategory(s);
                }
                apps.addAll(appsCategoryModelDbList);
            }
            categoryNameTxt.setVisibility(View.GONE);
            tempAppsList.clear();
            tempAppsList.addAll(apps);
            allAppsAdapter.refreshAppsCategory(apps);
        } else {
            recyclerViewCategoryTitles.setVisibility(View.GONE);
            categoryNameTxt.setVisibility(View.VISIBLE);
            List<AppsCategoryModelDB> db_List = new DatabaseHelper(AppsActivity.this).getAllCategoryApps();
            // The field is set at declaration, so here it is emptied and then refilled with all
            // rows at the end of this branch.
            if (tempAppsList != null) {
                tempAppsList.clear();
            }
            apps.clear();
            apps.addAll(db_List);
            allAppsAdapter.refreshAppsCategory(apps);
            categoryNameTxt.setText("All Apps");
            selectAllCbx.setChecked(false);
            tempAppsList.addAll(db_List);
        }
    }

    /**
     * An empty list shows the no-apps message and hides the grid with INVISIBLE, which keeps its
     * layout space; otherwise the grid is shown and the message is hidden and cleared.
     */
    private void noAppsValidation(List<String> appLists) {
        if (appLists.size() == 0) {
            noAppsText.setVisibility(View.VISIBLE);
            recyclerViewApps.setVisibility(View.INVISIBLE);
            noAppsText.setText(getString(R.string.noappsfound));
        } else {
            recyclerViewApps.setVisibility(View.VISIBLE);
            noAppsText.setVisibility(View.INVISIBLE);
            noAppsText.setText("");
        }
    }

    /**
     * Opens the group popup for a selection made outside a category launch: a two-column list of
     * every saved group with the ticked packages passed along, and an analytics event once it is
     * shown; any failure while building it is caught and logged.
     */
    private void showAlertDialog(Set<String> hideAppsPrefSet) {
        try {
            dialog = new Dialog(AppsActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.add_category_popup);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            RecyclerView recyclerViewCategoryList = dialog.findViewById(R.id.categoryNameListRv);
            recyclerViewCategoryList.setLayoutManager(new GridLayoutManager(this, 2));
            categoryNameListPopupAdapter = new CategoryNameListPopupAdapter(AppsActivity.this, hideAppsPrefSet, categoryDbAccess.getAllItemsData(this));
            recyclerViewCategoryList.setAdapter(categoryNameListPopupAdapter);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            dialog.show();
            FirebaseAnalyticsInstance.sendEvent(AppsActivity.this, getString(R.string.apps_screen), getString(R.string.add_apps_group_clicked));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the in-memory selection on the way out, as the toolbar back arrow does.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (hideAppsPrefSet != null) {
            hideAppsPrefSet.clear();
        }
        finish();
    }

    /**
     * Each return to the foreground runs the Utility helpers installedSystemApps and totalAppSet
     * before the preference file is reopened; the set read on the last line is discarded.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Utility.installedSystemApps(this);
        Utility.totalAppSet(this);
        sharedPreferences = getSharedPreferences("Preference", Context.MODE_PRIVATE);
        sharedPreferences.getStringSet("totalAppsSet", null);
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // dismissed here.
        super.onDestroy();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * The CloseDialog callback reopens the category picker.
     */
    @Override
    public void closeDialog() {
        showSearchCategoryAlertDialog();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.category_menu, menu);
        return true;
    }

    // Set the Menu action for Category icon alert dialog

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() != R.id.activity_category_menu_item) {
            // Any item other than the category icon goes to the default handling; the category
            // icon opens the picker and consumes the event.
            return super.onOptionsItemSelected(item);
        }
        showSearchCategoryAlertDialog();
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // the category icon is kept hidden in every case
        db = new DatabaseHelper(AppsActivity.this);
        List<AppsCategoryModelDB> categoryListFromDb = db.getAllCategoryApps();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            menu.findItem(R.id.activity_category_menu_item).setVisible(false);
        } else {
            if (categoryListFromDb.size() == 0) {
                menu.findItem(R.id.activity_category_menu_item).setVisible(false);
            } else {
                menu.findItem(R.id.activity_category_menu_item).setVisible(false);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Any touch while a view has focus first hides the soft keyboard; the event is then
        // dispatched as usual, so taps still reach their views.
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * Grid adapter callback: the box is ticked when the ticked count equals the total count, so 12
     * of 12 ticks it and 11 of 12 unticks it. Only sizes are compared, not package names, and both
     * preference sets must exist.
     */
    @Override
    public void refreshSelectAllrefreshlistener() {

        Set<String> appslist = sharedPreferences.getStringSet("hideAppsSet", null);
        Set<String> appsTotallist = sharedPreferences.getStringSet("totalAppsSet", null);

        if (appslist.size() == appsTotallist.size()) {
            selectAllCbx.setChecked(true);
        } else {
            selectAllCbx.setChecked(false);
        }
    }


    /**
     * Premium prompt: the info icon opens PremiumAppInfoActivity, Yes opens PaymentActivity unless
     * the user is already subscribed, and No only dismisses; each action closes the dialog.
     */
    private void showAlertSecureMEPremium() {
        try {
            Dialog appAlertDialog = new Dialog(AppsActivity.this);
            appAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            appAlertDialog.setContentView(R.layout.default_app_popup_alert);
            appAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            appAlertDialog.setCancelable(true);
            appAlertDialog.show();

            Button yesBtn = appAlertDialog.findViewById(R.id.yesBtn);
            Button noBtn = appAlertDialog.findViewById(R.id.noBtn);

            ImageView iv_info = appAlertDialog.findViewById(R.id.iv_info);
            iv_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(AppsActivity.this, PremiumAppInfoActivity.class));
                    if (appAlertDialog.isShowing()) {
                        appAlertDialog.dismiss();
                    }
                }
            });

            yesBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (Utility.getSubscribeValueFromPref(AppsActivity.this)) {
                        if (appAlertDialog.isShowing()) {
                            appAlertDialog.dismiss();
                        }
                    } else {

                        startActivity(new Intent(AppsActivity.this, PaymentActivity.class));

                        if (appAlertDialog.isShowing()) {
                            appAlertDialog.dismiss();
                        }

                    }
                }
            });

            noBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (appAlertDialog.isShowing()) {
                        appAlertDialog.dismiss();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
