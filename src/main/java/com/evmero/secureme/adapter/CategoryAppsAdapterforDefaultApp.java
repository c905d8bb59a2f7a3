/*
 * Shows the apps saved for one category as a list and lets the user pick one as that category's
 * default app. At construction, package names come from the "categoryAppsSet" string set in the
 * "Preference" preferences, only those also in "totalAppsSet" become rows, and the resulting count
 * and set text are written to the category's database row. Binding fills each row's label and icon
 * from the PackageManager and shows a rocket marker on the stored default, for subscribed users
 * only. Tapping a row opens a confirmation dialog whose yes button stores the package as the
 * "DefaultApp" preference and, when the package is in the category set, as the category's default
 * in the database. refreshList replaces the rows from a given package list without touching
 * storage.
 */
package com.evmero.secureme.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evmero.secureme.R;
import com.evmero.secureme.database.dbaccess.CategoryDbAccess;
import com.evmero.secureme.listener.CategoryAppsListRefreshListener;
import com.evmero.secureme.model.CategoryData;
import com.evmero.secureme.model.SelectedApps;
import com.evmero.secureme.ui.PaymentActivity;
import com.evmero.secureme.utility.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CategoryAppsAdapterforDefaultApp extends RecyclerView.Adapter<CategoryAppsAdapterforDefaultApp.ViewHolder> {

    /**
     * Each row holds the package name in appName and the app label in name, and the list is kept
     * sorted by Utility.appNameAscComparator.
     */
    private List<SelectedApps> categoryAppsArrayList = new ArrayList<>();
    private PackageManager packageManager;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private LayoutInflater mInflater;
    private String groupName;
    private final String categoryName;
    /**
     * Held as getStringSet returned it, without the copy made for categoryAppsSet, and only read;
     * updateAdapterList and onBindViewHolder call contains on it, so it must be non-null once the
     * category set has entries.
     */
    private final Set<String> totalAppsSet;
    private final Context context;
    /**
     * Null when the "categoryAppsSet" key is absent, in which case no rows are built at
     * construction.
     */
    private Set<String> categoryAppsSet;
    private final CategoryAppsListRefreshListener categoryAppsListRefreshListener;

    public CategoryAppsAdapterforDefaultApp(Context context, String categoryName, CategoryAppsListRefreshListener categoryAppsListRefreshListener) {
        this.context = context;
        this.categoryName = categoryName;
        this.categoryAppsListRefreshListener = categoryAppsListRefreshListener;
        packageManager = context.getPackageManager();
        mInflater = LayoutInflater.from(context);
        sharedPreferences = context.getSharedPreferences("Preference", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        categoryAppsSet = sharedPreferences.getStringSet("categoryAppsSet", null);
        // Removals later in this adapter work on this private HashSet rather than on the instance
        // getStringSet returned, which Android says must not be modified.
        if (categoryAppsSet != null) categoryAppsSet = new HashSet<>(categoryAppsSet);

        totalAppsSet = sharedPreferences.getStringSet("totalAppsSet", null);
        // Besides building the rows, this writes the apps count and apps column for categoryName
        // to the database during construction.
        updateAdapterList(categoryAppsSet);

    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recyclerview_apps_item_new, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to views
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String appPackageName = categoryAppsArrayList.get(position).getAppName();
        Log.e("list===ram===>", "list1" + categoryAppsArrayList.size());
        Log.e("list===ram===>", "list2" + categoryAppsSet.size());
        // Keeping holders out of the recycle pool means each bind starts from a freshly inflated
        // view rather than one still carrying another row's marker visibility or click listener.
        holder.setIsRecyclable(false);
        // An empty package name is dropped from the stored set and persisted, but its row stays in
        // categoryAppsArrayList until the list is rebuilt.
        if (appPackageName.equalsIgnoreCase("")) {
            categoryAppsSet.remove(categoryAppsArrayList.get(position).getAppName());
            editor.putStringSet("categoryAppsSet", categoryAppsSet);
            editor.apply();
        }

        if (!categoryAppsArrayList.isEmpty() && !appPackageName.equalsIgnoreCase("")) {

             // Rows whose package is not in totalAppsSet, or is this app's own package, skip the
             // block below and keep their inflated defaults with no click listener.
             if (totalAppsSet.contains(appPackageName)) {
                try {
                    if (!appPackageName.equalsIgnoreCase("com.evmero.secureme")) {

                        ApplicationInfo applicationInfo;
                        // A package that is no longer installed throws NameNotFoundException here;
                        // the catch below then leaves the row unfilled.
                        applicationInfo = packageManager.getApplicationInfo(appPackageName, PackageManager.GET_META_DATA);
                        String appLabel = (String) packageManager.getApplicationLabel(applicationInfo);
                        Drawable appIcon = packageManager.getApplicationIcon(appPackageName);

                        holder.myTextView.setText(appLabel);
                        // The check-box view is hidden by default and is only used as the
                        // default-app marker.
                        holder.checkBoxImageView.setVisibility(View.INVISIBLE);
                        holder.myTextView.setTextColor(context.getResources().getColor(R.color.darkTheme_Black_White));
                        holder.imageView.setImageDrawable(appIcon);

                        CategoryDbAccess categoryDbAccess = new CategoryDbAccess();
                        // The stored default is read from the database on every bind, so the
                        // marker always follows the latest updateDefaultApps call.
                        String defaultAppsColum = categoryDbAccess.getDefaultAppsColum(categoryName);
                        Log.e("DefaultAppLatest","~~~ "+defaultAppsColum);
                        // The marker shows only for subscribers and only when the stored default
                        // matches this package ignoring case; for example stored "com.x.Mail"
                        // marks the row for "com.x.mail".
                        if(Utility.getSubscribeValueFromPref(context)){
                        if (defaultAppsColum != null) {

                            if (defaultAppsColum.equalsIgnoreCase(appPackageName)) {
                                holder.checkBoxImageView.setVisibility(View.VISIBLE);
                                holder.checkBoxImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_defaultapp_rocket));
                            }
                        }
                        }

                        holder.layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Log.e("list===ram===>", "list2" + categoryAppsSet);
                                // Position and package are captured at bind time; the immediate
                                // notifyDataSetChanged rebinds before the user answers the dialog,
                                // and the yes button notifies again afterwards.
                                defaultAppAlert(position, appPackageName);
                                notifyDataSetChanged();


                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Asks to confirm removing the app at position from the category; on yes it clears the
     * category default if it was this app, removes the package from the stored set, rebuilds the
     * rows and calls the refresh listener.
     */
    private void deleteGroup(final int position) {

        try {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.delete_app_popup);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(true);
            dialog.show();

            Button yesBtn = (Button) dialog.findViewById(R.id.yesBtn);
            Button noBtn = (Button) dialog.findViewById(R.id.noBtn);
            TextView appNameTv = (TextView) dialog.findViewById(R.id.appNameTv);
            // If the label lookup throws, the catch below runs after the dialog is already shown,
            // leaving its buttons without listeners except the dialog's own cancel behaviour.
            String appName = (String) packageManager.getApplicationLabel(packageManager.getApplicationInfo(categoryAppsArrayList.get(position).getAppName(), PackageManager.GET_META_DATA));
            appNameTv.setText(Html.fromHtml(context.getString(R.string.deleteGroup) + " <b>" + appName + "</b> ?"));

            yesBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CategoryDbAccess categoryDbAccess = new CategoryDbAccess();
                    String defaultAppsColum = categoryDbAccess.getDefaultAppsColum(categoryName);
                    if (defaultAppsColum != null && !defaultAppsColum.isEmpty()) {
                        if (defaultAppsColum.equalsIgnoreCase(categoryAppsArrayList.get(position).getAppName())) {
                            CategoryDbAccess categoryDbAccess1 = new CategoryDbAccess();
                            CategoryData data1 = new CategoryData();
                            // Passing a null default tells updateDefaultApps to clear the
                            // category's default app column.
                            data1.setCategoryDefaultApp(null);
                            categoryDbAccess1.updateDefaultApps(data1, categoryName);
                        }
                    }
                    categoryAppsSet.remove(categoryAppsArrayList.get(position).getAppName());
                    editor.putStringSet("categoryAppsSet", categoryAppsSet);
                    editor.apply();

                    // Clearing first is needed because updateAdapterList only appends; without it
                    // every remaining app would appear twice.
                    categoryAppsArrayList.clear();
                    updateAdapterList(categoryAppsSet);
                    notifyDataSetChanged();

                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // Runs after the list and database are already updated, so the listener sees
                    // the new count.
                    categoryAppsListRefreshListener.refreshCategoryAppsListener();

                }
            });

            noBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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
     * Appends a row for each non-empty package that is also in totalAppsSet and rewrites the
     * category's count and apps columns after each one, so the last write holds the final count.
     * For a set {a, b, ""} with a and b installed, the writes store counts 1 then 2, each with the
     * whole set's text.
     */
    private void updateAdapterList(Set<String> categoryAppsSet) {

        if (categoryAppsSet != null) {
            // A package whose lookup fails gets the label "".
            String appsName = "";
            for (String packageName : categoryAppsSet) {
                if (!packageName.equalsIgnoreCase("")) {
                    SelectedApps selectedApps = new SelectedApps();
                    if (totalAppsSet.contains(packageName)) {
                        selectedApps.setAppName(packageName);
                        try {
                            appsName = (String) packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA));
                        } catch (PackageManager.NameNotFoundException e) {
                            appsName = "";
                            e.printStackTrace();
                        }

                        selectedApps.setName(appsName);
                        selectedApps.setItemSelcted(true);
                        categoryAppsArrayList.add(selectedApps);
                        // Sorting after every add gives the same final order as one sort after the
                        // loop, at extra cost for large sets.
                        Collections.sort(categoryAppsArrayList, Utility.appNameAscComparator);
                        CategoryDbAccess categoryDbAccess = new CategoryDbAccess();
                        CategoryData data = new CategoryData();
                        data.setCategoryAppsCount(categoryAppsArrayList.size());
                        // The stored apps text is the toString of the whole set, so it also lists
                        // empty entries and packages skipped because they are not in totalAppsSet.
                        data.setCategoryApps(String.valueOf(categoryAppsSet.toString()));
                        categoryDbAccess.updateAppsCountCol(data, categoryName);
                        data.setCategoryName(categoryName);
                        categoryDbAccess.updateAppsColum(data, categoryName);
                        categoryDbAccess = null;
                    }
                }
            }
        }

        // When no entry is kept, a count of 0 is stored and the apps column holds the set, or null
        // if the set is empty; a null set writes nothing.
        if (categoryAppsSet != null && categoryAppsArrayList.isEmpty()) {
            CategoryDbAccess categoryDbAccess = new CategoryDbAccess();
            CategoryData data = new CategoryData();
            data.setCategoryAppsCount(0);
            data.setCategoryApps(categoryAppsSet.isEmpty() ? null : String.valueOf(categoryAppsSet.toString()));
            categoryDbAccess.updateAppsCountCol(data, categoryName);
            data.setCategoryName(categoryName);
            categoryDbAccess.updateAppsColum(data, categoryName);
            categoryDbAccess = null;
        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        // The list is initialised at its declaration, so the null branch only matters if that
        // field is ever reassigned.
        return categoryAppsArrayList == null ? 0 : categoryAppsArrayList.size();
    }

    /**
     * Replaces the rows with the given package names, with no totalAppsSet filter and no database
     * or preference writes; categoryAppsSet stays as it was. A null list throws after clear, so
     * the rows are emptied but no notify is sent.
     */
    public void refreshList(List<String> listFilteredData) {
        try {
            categoryAppsArrayList.clear();
            String appLabel = "";
            for (int i = 0; i < listFilteredData.size(); i++) {
                SelectedApps selectedApps = new SelectedApps();
                try {
                    // On lookup failure the label is "", as in updateAdapterList.
                    appLabel = (String) packageManager.getApplicationLabel(packageManager.getApplicationInfo(listFilteredData.get(i), PackageManager.GET_META_DATA));
                } catch (PackageManager.NameNotFoundException e) {
                    appLabel = "";
                    e.printStackTrace();
                }
                selectedApps.setName(appLabel);
                selectedApps.setAppName(listFilteredData.get(i));
                selectedApps.setItemSelcted(true);
                categoryAppsArrayList.add(selectedApps);
                // Like updateAdapterList, the list is re-sorted after each add.
                Collections.sort(categoryAppsArrayList, Utility.appNameAscComparator);
            }
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // stores and recycles views as they are scrolled off screen
    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private ImageView checkBoxImageView;
        private TextView launch;
        private TextView myTextView;
        private RelativeLayout layout;

        private ViewHolder(View itemView) {
            super(itemView);
            myTextView = itemView.findViewById(R.id.app_title);
            imageView = itemView.findViewById(R.id.app_image);
            checkBoxImageView = itemView.findViewById(R.id.check_box);
            layout = itemView.findViewById(R.id.recycler_listitem);
            launch = itemView.findViewById(R.id.launch);
        }
    }

    /**
     * Shows a confirmation naming the app at position; yes makes packageName the default through
     * the preference and, when it belongs to the category set, through the database.
     */
    private void defaultAppAlert(final int position, String packageName) {
        try {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.default_app_alert);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(true);
            dialog.show();

            Button yesBtn = (Button) dialog.findViewById(R.id.yesBtn);
            Button noBtn = (Button) dialog.findViewById(R.id.noBtn);
            TextView appNameTv = (TextView) dialog.findViewById(R.id.appNameTv);
            // A failed label lookup throws here, after the dialog is shown, so its buttons stay
            // unwired.
            String appName = (String) packageManager.getApplicationLabel(packageManager.getApplicationInfo(categoryAppsArrayList.get(position).getAppName(), PackageManager.GET_META_DATA));
            appNameTv.setText(Html.fromHtml(context.getString(R.string.defaultApp_message1) + " <b>" + appName + "</b> " + context.getString(R.string.defaultApp_message2)));

            yesBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The preference is written first and read straight back below; apply updates
                    // the in-memory values at once, so the value read equals packageName.
                    editor.putString("DefaultApp", packageName);
                    editor.apply();

                    CategoryDbAccess categoryDbAccess = new CategoryDbAccess();

                    String defaultAppsColum = sharedPreferences.getString("DefaultApp", null);
                    Log.e("DefaultApp", "~~~~ " + defaultAppsColum);

                    Log.e("AppsLIst", "onClick: " + categoryAppsSet.toString());

                    // The database default changes only if the package is in categoryAppsSet
                    // ignoring case; a row added by refreshList that is outside the set only
                    // updates the preference.
                    if (defaultAppsColum != null && categoryAppsSet != null) {

                        for (String appsPackageName : categoryAppsSet) {
                            if (appsPackageName.equalsIgnoreCase(defaultAppsColum)) {
                                CategoryDbAccess categoryDbAccess1 = new CategoryDbAccess();
                                CategoryData data1 = new CategoryData();
                                data1.setCategoryDefaultApp(defaultAppsColum);
                                categoryDbAccess1.updateDefaultApps(data1, categoryName);
                            }
                        }
                    }

                    // Unsubscribed users are sent to PaymentActivity after the preference and
                    // database are already written, and binding hides their marker until they
                    // subscribe.
                    if (!Utility.getSubscribeValueFromPref(context)) {
                        context.startActivity(new Intent(context, PaymentActivity.class));
                    }

                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // Rebinding redraws the rows so the rocket marker moves to the new default for
                    // subscribed users.
                    notifyDataSetChanged();
                }
            });

            noBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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
