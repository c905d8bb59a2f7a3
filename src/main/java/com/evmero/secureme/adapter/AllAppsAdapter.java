/*
 * Shows installed apps as a selectable list in which each checked app's package name is kept in
 * the "hideAppsSet" string set of the "Preference" SharedPreferences file, and a row's launch
 * button starts that app. The constructor builds the rows from stored package sets according to
 * the calling screen. refreshList, refreshAppsCategory and selectAllApps later rebuild the rows,
 * and the filter narrows them by package name. Row clicks and selectAllApps change the in-memory
 * hidden set and write it back with apply(). Deselecting an app also clears it as the global
 * default app in preferences and as the group default held through CategoryDbAccess.
 */
package com.evmero.secureme.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evmero.secureme.R;
import com.evmero.secureme.database.AppsCategoryModelDB;
import com.evmero.secureme.database.DatabaseHelper;
import com.evmero.secureme.database.dbaccess.CategoryDbAccess;
import com.evmero.secureme.listener.SelectAllRefreshListener;
import com.evmero.secureme.model.CategoryData;
import com.evmero.secureme.model.SelectedApps;
import com.evmero.secureme.ui.PaymentActivity;
import com.evmero.secureme.utility.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class implements {@link RecyclerView.Adapter} to display the apps list and
 * select the apps that needs to be hidden.
 */

public class AllAppsAdapter extends RecyclerView.Adapter<AllAppsAdapter.ViewHolder> implements Filterable {
    /**
     * Turns package names into the labels, icons and launch intents used by every row.
     */
    private PackageManager packageManager;
    private List<CategoryData> categorysList;
    private LayoutInflater mInflater;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    /**
     * In-memory set of hidden package names. Row clicks and selectAllApps write it back under
     * "hideAppsSet" through the shared editor.
     */
    private Set<String> hideAppsSet;
    /**
     * Every package name the app knows, read from "totalAppsSet". This class only reads it and
     * never writes it back.
     */
    private Set<String> totalAppsSet;
    private ArrayList<AppsCategoryModelDB> list = new ArrayList<>();
    private SelectAllRefreshListener selectAllRefreshListener;
    private Context context;
    /**
     * Rows currently shown, indexed by adapter position. publishResults replaces it with a new
     * list object rather than refilling it.
     */
    private List<SelectedApps> appsArrayList = new ArrayList<>();
    /**
     * The constructor compares this case-insensitively with "Home" and "CategoryApps". Any other
     * value leaves the list empty.
     */
    private String activityFrom;
    /**
     * Unfiltered rows that the filter searches. Only the "CategoryApps" constructor path fills it,
     * and the later refresh methods leave it unchanged.
     */
    private List<SelectedApps> appsArrayListfull = new ArrayList<>();
    /**
     * Group whose default-app column CategoryDbAccess reads when binding rows and clears on
     * deselect.
     */
    private String groupName;

    public AllAppsAdapter(Context context1, String activityFrom, SelectAllRefreshListener selectAllRefreshListener, String groupName) {
        this.groupName = groupName;
        appsArrayListfull = new ArrayList<SelectedApps>();
        this.selectAllRefreshListener = selectAllRefreshListener;
        this.context = context1;
        this.activityFrom = activityFrom;
        packageManager = context1.getPackageManager();
        mInflater = LayoutInflater.from(context1);
        sharedPreferences = context.getSharedPreferences("Preference", context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        hideAppsSet = sharedPreferences.getStringSet("hideAppsSet", null);
        // The stored set is copied, so later adds and removes do not change the Set instance that
        // SharedPreferences returned.
        if (hideAppsSet != null) hideAppsSet = new HashSet<String>(hideAppsSet);
        totalAppsSet = sharedPreferences.getStringSet("totalAppsSet", null);
        new DatabaseHelper(context1);
        // In "Home" mode nothing starts selected. The hidden set starts empty in memory while the
        // stored set stays as it is until the next write, and every known package becomes an
        // unselected row.
        if (activityFrom.equalsIgnoreCase("Home")) {

            hideAppsSet = new HashSet<String>();
            if (totalAppsSet != null) {
                for (String appName : totalAppsSet) {

                    // Empty entries are skipped. A package whose label lookup fails still gets a
                    // row, with an empty name.
                    if (!appName.equalsIgnoreCase("")) {
                        String name = "";
                        try {
                            name = (String) packageManager.getApplicationLabel(packageManager.getApplicationInfo(appName, PackageManager.GET_META_DATA));
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        SelectedApps selectedApps = new SelectedApps();
                        selectedApps.setName(name);
                        selectedApps.setAppName(appName);
                        selectedApps.setItemSelcted(false);
                        appsArrayList.add(selectedApps);
                        Log.e("appslistRam======+++==>", "list3" + appsArrayList.size());
                    }

                    // The sort runs on every loop pass, so the list is in
                    // Utility.appNameAscComparator order once the last pass ends.
                    Collections.sort(appsArrayList, Utility.appNameAscComparator);

                }

            }
        } else if (activityFrom.equalsIgnoreCase("CategoryApps")) {


            // Hidden apps are added first as selected rows. The remaining known apps follow as
            // unselected rows.
            if (hideAppsSet != null) {
                String name = "";
                for (String appName : hideAppsSet) {

                    if (!appName.equalsIgnoreCase("")) {
                        try {
                            name = (String) packageManager.getApplicationLabel(packageManager.getApplicationInfo(appName, PackageManager.GET_META_DATA));
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        SelectedApps selectedApps = new SelectedApps();
                        selectedApps.setName(name);
                        selectedApps.setAppName(appName);
                        selectedApps.setItemSelcted(true);
                        appsArrayList.add(selectedApps);

                    }

                    Collections.sort(appsArrayList, Utility.appNameAscComparator);

                }

            } else hideAppsSet = new HashSet<String>();
            if (totalAppsSet != null) {
                String name = "";
                for (String appName : totalAppsSet) {

                    if (!appName.equalsIgnoreCase("")) {
                        // Packages already added from the hidden set are skipped here, so each
                        // package gets only one row.
                        if (!hideAppsSet.contains(appName)) {
                            try {
                                name = (String) packageManager.getApplicationLabel(packageManager.getApplicationInfo(appName, PackageManager.GET_META_DATA));
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                            SelectedApps selectedApps = new SelectedApps();
                            selectedApps.setName(name);
                            selectedApps.setAppName(appName);
                            selectedApps.setItemSelcted(false);
                            appsArrayList.add(selectedApps);
                        }
                    }

                    Collections.sort(appsArrayList, Utility.appNameAscComparator);

                }
                // The filter source is copied only after both loops have filled the list.
                appsArrayListfull.addAll(appsArrayList);
            }


        }


    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = mInflater.inflate(R.layout.updated_list_item_apps, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The click listeners below capture position. They act on whichever entry sits at that
        // index when the click happens.
        final String packageName = appsArrayList.get(position).getAppName();

        // The holder is marked not recyclable, so RecyclerView will not rebind it for another
        // position. The icon and listeners set here stay with this row.
        holder.setIsRecyclable(false);
        // An empty package name is dropped from the in-memory hidden set. This removal is not
        // written to preferences.
        if (packageName.equalsIgnoreCase("")) {
            hideAppsSet.remove(appsArrayList.get(position).getAppName());
            Log.e("======+++++++>", "listram" + hideAppsSet);
        }
        // A single-space package name stops binding and leaves the row as inflated.
        if (appsArrayList.isEmpty() || packageName.equalsIgnoreCase(" "))
            return;

        else {

            try {
                // Rows for this app's own package, in both its normal and debug ids, get no text,
                // icon or listeners, so they cannot be selected or launched from the list.
                if (!packageName.equalsIgnoreCase("com.evmero.secureme") && !packageName.equalsIgnoreCase("com.evmero.secureme.debug")) {
                    String appname = (String) packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA));
                    if (appname.isEmpty() || appname == null)
                        return;

                    Drawable d = packageManager.getApplicationIcon(packageName);
                    holder.myTextView.setText(appname);
                    holder.myTextView.setTextColor(context.getResources().getColor(R.color.darkTheme_Black_White));
                    holder.imageView.setImageDrawable(d);
                    // Read on every bind. It decides, together with the subscription flag, which
                    // selected row shows the rocket icon.
                    String defaultApp = sharedPreferences.getString("DefaultApp", null);
                    Log.e("DefaultApp", "~~~~ "+defaultApp);
                    // A selected row shows the check box. When Utility.getSubscribeValueFromPref
                    // is true, a stored global "DefaultApp" takes precedence: if it is set, only
                    // that package gets the rocket icon and the group default is not consulted.
                    // Only when it is absent does the group's default column choose the rocket
                    // row.
                    if (appsArrayList.get(position).isItemSelcted()) {
                        Log.e("======+++++++>", "list" + appsArrayList.size());
                        holder.checkBoxImageView.setVisibility(View.VISIBLE);
                        CategoryDbAccess categoryDbAccess = new CategoryDbAccess();
                        String categoryDefaultApp = categoryDbAccess.getDefaultAppsColum(groupName);
                        Log.e("DefaultAppLatest", "~~~ "+categoryDefaultApp);
                        if (Utility.getSubscribeValueFromPref(context)) {
                            if (defaultApp != null) {
                                if (defaultApp.equalsIgnoreCase(packageName)) {
                                    holder.checkBoxImageView.setVisibility(View.VISIBLE);
                                    holder.checkBoxImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_defaultapp_rocket));
                                }
                            } else {
                                if(categoryDefaultApp!=null){
                                    if (categoryDefaultApp.equalsIgnoreCase(packageName)) {
                                        holder.checkBoxImageView.setVisibility(View.VISIBLE);
                                        holder.checkBoxImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_defaultapp_rocket));
                                    }
                                }
                            }
                        }
                    } else {
                        Log.e("======+++++++>", "list" + appsArrayList.size());
                        // INVISIBLE rather than GONE, so the check box keeps its space and the row
                        // layout does not shift when selection changes.
                        holder.checkBoxImageView.setVisibility(View.INVISIBLE);
                    }
                    holder.layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (appsArrayList != null) {

                                // A click toggles the row. Selecting adds the package to the
                                // hidden set and deselecting removes it. Either way the set is
                                // saved with apply() and the SelectAllRefreshListener is called.
                                if (!appsArrayList.get(position).isItemSelcted()) {
                                    // Rows with an empty package name cannot become selected.
                                    if (!appsArrayList.get(position).getAppName().isEmpty()) {
                                        appsArrayList.get(position).setItemSelcted(true);
                                        hideAppsSet.add(appsArrayList.get(position).getAppName());
                                        editor.putStringSet("hideAppsSet", hideAppsSet);
                                        editor.apply();
                                        Log.e("Package", "defaultApp: " + sharedPreferences.getString("DefaultApp", null));
                                        Log.e("Package", "onClick: " + packageName);

                                        selectAllRefreshListener.refreshSelectAllrefreshlistener();
                                    }
                                } else {
                                    appsArrayList.get(position).setItemSelcted(false);
                                    hideAppsSet.remove(appsArrayList.get(position).getAppName());
                                    editor.putStringSet("hideAppsSet", hideAppsSet);
                                    editor.apply();
                                    selectAllRefreshListener.refreshSelectAllrefreshlistener();
                                    Log.e("Package", "onClick: " + packageName);
                                    // Deselecting the global default app clears the "DefaultApp"
                                    // preference. The group's default column is then cleared
                                    // when it names the same package.
                                    try {
                                        String defaultApp = sharedPreferences.getString("DefaultApp", null);
                                        Log.e("Package", "defaultApp: " + defaultApp);
                                        if (defaultApp != null && defaultApp.equalsIgnoreCase(packageName)) {
                                            editor.putString("DefaultApp", null);
                                            editor.apply();
                                            Log.e("RemovedDefaultApp", "onClick: " + packageName);

                                        }
                                        try{
                                            CategoryDbAccess categoryDbAccess = new CategoryDbAccess();
                                            String groupDefaultApp = categoryDbAccess.getDefaultAppsColum(groupName);
                                            Log.e("DefaultAppLatest123", "~~~ "+groupDefaultApp);
                                            if(groupDefaultApp!=null && groupDefaultApp.equalsIgnoreCase(packageName)){
                                                new CategoryDbAccess();
                                                // A CategoryData whose default is null is passed to
                                                // the static updateDefaultApps to clear the group's
                                                // column. The column is then read back only for
                                                // logging.
                                                CategoryData categoryData = new CategoryData();
                                                categoryData.setCategoryDefaultApp(null);
                                                CategoryDbAccess.updateDefaultApps(categoryData,groupName);
                                                groupDefaultApp = categoryDbAccess.getDefaultAppsColum(groupName);
                                                Log.e("DefaultAppLatest123", "~~~1 "+groupDefaultApp);
                                            }
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }

                                // Redraws every row so the check boxes and rocket icon match the
                                // new selection and defaults.
                                AllAppsAdapter.this.notifyDataSetChanged();
                            }
                        }
                    });


                    holder.launch.setVisibility(View.VISIBLE);
                    holder.launch.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Launches by package name, read from the list at click time.
                            launchApp(appsArrayList.get(position).getAppName());

                        }
                    });


                } else return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * @return The size of the total filtered apps list
     */
    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        if (appsArrayList == null) {
            return 0;
        } else return appsArrayList.size();
    }



    /**
     * @param appList The updated apps list for the refreshing of the adapter
     */
    public void refreshList(List<String> appList) {
        // A package that can't be resolved is skipped, and the rest of the list is still
        // rebuilt and shown.
        try {
            // Selection state comes from the in-memory hidden set, so already hidden apps stay
            // checked after the rebuild. appsArrayListfull, which the filter searches, is left
            // unchanged.
            appsArrayList.clear();

            // Example: for the names "a" and "b" where only "b" is hidden, the result is two rows
            // with "b" checked. A name whose lookup throws is skipped by the continue.
            for (String list : appList) {
                SelectedApps selectedApps = new SelectedApps();
                try {
                    selectedApps.setName((String) packageManager.getApplicationLabel(packageManager.getApplicationInfo(list, PackageManager.GET_META_DATA)));
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    continue;
                }

                selectedApps.setAppName(list);


                if (hideAppsSet.contains(list)) {
                    selectedApps.setItemSelcted(true);
                } else selectedApps.setItemSelcted(false);

                appsArrayList.add(selectedApps);

                Collections.sort(appsArrayList, Utility.appNameAscComparator);


            }
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This rebuilds the list from a category's apps and marks those already hidden as selected.
     * One unresolved package stops the rebuild.
     */
    public void refreshAppsCategory(Set<AppsCategoryModelDB> appsCategoryModelDBS) {
        try {
            // When a lookup throws, the rows added before it stay in the list, but
            // notifyDataSetChanged is not reached.
            appsArrayList.clear();

            for (AppsCategoryModelDB appsCategoryModelDB : appsCategoryModelDBS) {
                SelectedApps selectedApps = new SelectedApps();
                selectedApps.setName((String) packageManager.getApplicationLabel(packageManager.getApplicationInfo(appsCategoryModelDB.getApppackagename(), PackageManager.GET_META_DATA)));

                selectedApps.setAppName(appsCategoryModelDB.getApppackagename());


                if (hideAppsSet.contains(appsCategoryModelDB.getApppackagename())) {
                    selectedApps.setItemSelcted(true);
                } else selectedApps.setItemSelcted(false);

                appsArrayList.add(selectedApps);

                Collections.sort(appsArrayList, Utility.appNameAscComparator);


            }
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * flag true checks every row and adds its package to the hidden set; flag false unchecks every
     * row and removes it. A non-null category list limits this to that category's packages, and a
     * null one applies it to every package in "totalAppsSet".
     */
    public void selectAllApps(boolean flag, List<AppsCategoryModelDB> appsCategoryModelDBS) {
        if (appsArrayList != null) {
            if (flag) {
                if (appsCategoryModelDBS != null) {

                    try {
                        appsArrayList.clear();

                        // Starting from a copy of the stored set means in-memory changes that were
                        // never written, such as the empty start of "Home" mode, are replaced by
                        // what preferences hold.
                        hideAppsSet = storedHideAppsSet();
                        totalAppsSet = sharedPreferences.getStringSet("totalAppsSet", null);

                        // Example: a stored set {a, b} and category apps {b, c} give checked rows
                        // b and c, and the saved set becomes {a, b, c}.
                        for (AppsCategoryModelDB appsCategoryModelDB : appsCategoryModelDBS) {
                            SelectedApps selectedApps = new SelectedApps();
                            selectedApps.setName((String) packageManager.getApplicationLabel(packageManager.getApplicationInfo(appsCategoryModelDB.getApppackagename(), PackageManager.GET_META_DATA)));

                            selectedApps.setAppName(appsCategoryModelDB.getApppackagename());


                            selectedApps.setItemSelcted(true);
                            appsArrayList.add(selectedApps);

                            Collections.sort(appsArrayList, Utility.appNameAscComparator);
                            hideAppsSet.add(appsCategoryModelDB.getApppackagename());



                        }
                        // The set is saved only after the loop. If a lookup inside the loop
                        // throws, control jumps to the catch, so the rows built so far are shown
                        // but the set is not saved.
                        editor.putStringSet("hideAppsSet", hideAppsSet);
                        editor.apply();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        appsArrayList.clear();
                        try {
                            hideAppsSet = storedHideAppsSet();

                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        totalAppsSet = sharedPreferences.getStringSet("totalAppsSet", null);


                        // With no category list, every known package becomes a checked row and a
                        // hidden name.
                        for (String list : totalAppsSet) {
                            SelectedApps selectedApps = new SelectedApps();
                            selectedApps.setName((String) packageManager.getApplicationLabel(packageManager.getApplicationInfo(list, PackageManager.GET_META_DATA)));

                            selectedApps.setAppName(list);
                            selectedApps.setItemSelcted(true);
                            appsArrayList.add(selectedApps);
                            Collections.sort(appsArrayList, Utility.appNameAscComparator);
                            hideAppsSet.add(list);

                        }
                        editor.putStringSet("hideAppsSet", hideAppsSet);
                        editor.apply();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } else {
                if (appsCategoryModelDBS != null) {

                    try {
                        appsArrayList.clear();

                        hideAppsSet = sharedPreferences.getStringSet("hideAppsSet", null);
                        totalAppsSet = sharedPreferences.getStringSet("totalAppsSet", null);

                        // Example: a stored set {a, b, c} and category apps {b, c} give unchecked
                        // rows b and c, and the saved set becomes {a}.
                        for (AppsCategoryModelDB appsCategoryModelDB : appsCategoryModelDBS) {
                            SelectedApps selectedApps = new SelectedApps();
                            selectedApps.setName((String) packageManager.getApplicationLabel(packageManager.getApplicationInfo(appsCategoryModelDB.getApppackagename(), PackageManager.GET_META_DATA)));

                            selectedApps.setAppName(appsCategoryModelDB.getApppackagename());


                            selectedApps.setItemSelcted(false);
                            appsArrayList.add(selectedApps);

                            Collections.sort(appsArrayList, Utility.appNameAscComparator);
                            hideAppsSet.remove(appsCategoryModelDB.getApppackagename());


                        }
                        editor.putStringSet("hideAppsSet", hideAppsSet);
                        editor.apply();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        appsArrayList.clear();
                        // Without a category list, every known package is unchecked and removed.
                        // Only stored names outside "totalAppsSet" remain in the saved set.
                        hideAppsSet = storedHideAppsSet();

                        totalAppsSet = sharedPreferences.getStringSet("totalAppsSet", null);


                        for (String list : totalAppsSet) {
                            SelectedApps selectedApps = new SelectedApps();
                            selectedApps.setName((String) packageManager.getApplicationLabel(packageManager.getApplicationInfo(list, PackageManager.GET_META_DATA)));

                            selectedApps.setAppName(list);
                            selectedApps.setItemSelcted(false);
                            appsArrayList.add(selectedApps);

                            Collections.sort(appsArrayList, Utility.appNameAscComparator);
                            hideAppsSet.remove(list);

                        }
                        editor.putStringSet("hideAppsSet", hideAppsSet);
                        editor.apply();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }


            // Runs after every branch, including ones whose loop ended in a caught exception.
            notifyDataSetChanged();

        }
    }

    /**
     * This copies the stored hidden set into a new HashSet, so the Set instance returned by
     * SharedPreferences is not changed in place. If nothing is stored yet, the copy starts empty.
     */
    private Set<String> storedHideAppsSet() {
        Set<String> stringSet = sharedPreferences.getStringSet("hideAppsSet", null);
        return stringSet == null ? new HashSet<>() : new HashSet<>(stringSet);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView myTextView, launch;
        private ImageView imageView, checkBoxImageView;
        private RelativeLayout layout;


        private ViewHolder(View itemView) {
            super(itemView);
            myTextView = (TextView) itemView.findViewById(R.id.app_title);
            imageView = (ImageView) itemView.findViewById(R.id.app_image);
            checkBoxImageView = (ImageView) itemView.findViewById(R.id.check_box);
            layout = (RelativeLayout) itemView.findViewById(R.id.recycler_listitem);
            launch = (TextView) itemView.findViewById(R.id.launch);
        }
    }


    protected void launchApp(String appname) {

        PackageManager pm = context.getPackageManager();
        // These flags are written before the launch is attempted, so they are set even when the
        // package has no launch intent and nothing starts.
        editor.putBoolean("appClicked", true);
        editor.putBoolean("viewCreated", false);
        editor.apply();
        Intent launchIntent = pm.getLaunchIntentForPackage(appname);
        if (launchIntent != null) {
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // FLAG_ACTIVITY_NEW_TASK allows starting the activity from the adapter's Context even
            // when that Context is not an Activity. CLEAR_TOP removes activities above the target
            // if it is already in the task.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            context.startActivity(launchIntent);
        }

    }

    @Override
    public Filter getFilter() {
        return appFilter;
    }

    /**
     * Matches on the package name, not the shown label. The lower-cased, trimmed query must occur
     * as a substring, so " Notes " matches "com.example.notes". Filter runs performFiltering on a
     * worker thread and publishResults on the UI thread.
     */
    private Filter appFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<SelectedApps> filteredList = new ArrayList<>();
            Log.e("listchannel", "filteredList" + filteredList.size());
            // A null or empty query returns every row from appsArrayListfull, undoing an earlier
            // narrowing.
            if (constraint == null || constraint.length() == 0) {
                filteredList.addAll(appsArrayListfull);
                Log.e("listchannel", "appsArrayListfull" + appsArrayListfull.size());
            } else {
                String filterPattern = constraint.toString().toLowerCase().trim();
                for (SelectedApps category : appsArrayListfull) {
                    // Rows without a package name never match a non-empty query.
                    if (category.getAppName() != null) {
                        if (category.getAppName().toLowerCase().contains(filterPattern)) {
                            filteredList.add(category);
                            Log.e("listchannel", "appsArrayListfull==>" + appsArrayListfull.size());

                        }
                    }
                }
            }

            FilterResults results = new FilterResults();
            results.values = filteredList;
            results.count = filteredList.size();


            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            if (results.values != null) {
                appsArrayList.clear();
                // The result is copied into a new list, so later edits to the shown rows do not
                // change the filter's result list.
                appsArrayList = new ArrayList<>((List) results.values);

                Log.e("listchannelrameeee", "appsArrayListram" + appsArrayList.size());
                notifyDataSetChanged();
            }
        }
    };


    /**
     * Shows a dialog asking whether to make the given package the default app. "Yes" stores it
     * under "DefaultApp", opens PaymentActivity when the subscription flag is false, closes the
     * dialog and redraws the rows. "No" only closes the dialog.
     */
    private void defaultAppAlert(int position, final String packageName) {

        try {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.default_app_alert);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(0));
            dialog.setCancelable(true);
            dialog.show();
            Button yesBtn = (Button) dialog.findViewById(R.id.yesBtn);
            Button noButn = (Button) dialog.findViewById(R.id.noBtn);
            TextView textView = (TextView) dialog.findViewById(R.id.appNameTv);

            // The label in the message comes from the row at position, while "yes" stores the
            // packageName argument.
            String appName = (String) packageManager.getApplicationLabel(packageManager.getApplicationInfo(appsArrayList.get(position).getAppName(), PackageManager.GET_META_DATA));
            textView.setText(Html.fromHtml(context.getString(R.string.defaultApp_message1) + " <b>" + appName + "</b> " + context.getString(R.string.defaultApp_message2)));

            yesBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The choice is saved before the payment screen opens, so it stays stored
                    // whether or not a subscription follows.
                    editor.putString("DefaultApp", packageName);
                    editor.apply();
                    if (!Utility.getSubscribeValueFromPref(context)) {
                        context.startActivity(new Intent(context, PaymentActivity.class));
                    }
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // Redraws the rows so that, when subscribed, the rocket icon moves to the new
                    // default app.
                    notifyDataSetChanged();
                }
            });
            noButn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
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
