/*
 * Lists the apps assigned to one category, taking package names from the "categoryAppsSet" string
 * set in SharedPreferences and keeping only those also found in "totalAppsSet". updateAdapterList
 * turns that set into sorted SelectedApps rows and writes the category's app count and app list
 * through CategoryDbAccess. onBindViewHolder fills each row with the app's label and icon, and for
 * subscribed users marks the category's default app with a rocket badge. Tapping a row opens a
 * confirm dialog; its yes button clears the default if needed, removes the package from the stored
 * set, rebuilds the rows and calls the refresh listener. refreshList instead replaces the rows
 * from a plain list of package names without touching stored data.
 */
package com.evmero.secureme.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evmero.secureme.R;
import com.evmero.secureme.database.dbaccess.CategoryDbAccess;
import com.evmero.secureme.listener.CategoryAppsListRefreshListener;
import com.evmero.secureme.model.CategoryData;
import com.evmero.secureme.model.SelectedApps;
import com.evmero.secureme.utility.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CategoryAppsAdapter extends RecyclerView.Adapter<CategoryAppsAdapter.ViewHolder> {

    /**
     * Rows shown, one per kept package name, ordered by Utility.appNameAscComparator.
     * updateAdapterList only appends to this list, so any rebuild must clear it first.
     */
    private List<SelectedApps> categoryAppsArrayList;
    private PackageManager packageManager;
    private LayoutInflater mInflater;
    private final Context context;
    private final String categoryName;
    /**
     * One editor for the "Preference" file, shared by all writes. Each change to categoryAppsSet
     * is stored as a fresh HashSet and written with apply, which saves asynchronously.
     */
    private SharedPreferences.Editor editor;
    private Set<String> categoryAppsSet;
    /**
     * Package names the category may show. It is only read and never copied, unlike
     * categoryAppsSet. updateAdapterList and onBindViewHolder call contains on it, so it must be
     * stored whenever categoryAppsSet holds non-empty names.
     */
    private final Set<String> totalAppsSet;
    private final CategoryAppsListRefreshListener categoryAppsListRefreshListener;

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView myTextView;
        private ImageView imageView;
        private ImageView checkBoxImageView;
        private RelativeLayout layout;

        private ViewHolder(View v) {
            super(v);
            myTextView = (TextView) v.findViewById(R.id.app_title);
            imageView = (ImageView) v.findViewById(R.id.app_image);
            checkBoxImageView = (ImageView) v.findViewById(R.id.check_box);
            layout = (RelativeLayout) v.findViewById(R.id.recycler_listitem);
        }
    }

    public CategoryAppsAdapter(Context context, String category_name, CategoryAppsListRefreshListener categoryAppsListRefreshListener) {
        categoryAppsArrayList = new ArrayList<>();
        this.context = context;
        this.categoryName = category_name;
        this.categoryAppsListRefreshListener = categoryAppsListRefreshListener;
        packageManager = context.getPackageManager();
        mInflater = LayoutInflater.from(context);
        SharedPreferences preferences = context.getSharedPreferences("Preference", Context.MODE_PRIVATE);
        editor = preferences.edit();
        // work on a copy: the set returned by SharedPreferences must not be modified
        Set<String> storedCategoryApps = preferences.getStringSet("categoryAppsSet", null);
        categoryAppsSet = storedCategoryApps == null ? null : new HashSet<>(storedCategoryApps);
        totalAppsSet = preferences.getStringSet("totalAppsSet", null);
        // If no set is stored, categoryAppsSet stays null, the list stays empty and nothing is
        // written to the database.
        updateAdapterList(categoryAppsSet);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = mInflater.inflate(R.layout.updated_list_item_apps, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        final String packageName = categoryAppsArrayList.get(position).getAppName();
        // The holder is kept out of recycling, so a row's icon, badge and click listener cannot
        // carry over to another position.
        holder.setIsRecyclable(false);
        // An empty package name is dropped from the stored set. Its row stays in the current list,
        // and the check below leaves it blank.
        if (packageName.equalsIgnoreCase("")) {
            categoryAppsSet.remove(categoryAppsArrayList.get(position).getAppName());
            editor.putStringSet("categoryAppsSet", new HashSet<>(categoryAppsSet));
            editor.apply();
        }

        // Only non-empty names that appear in totalAppsSet are filled in. This app's own package
        // is skipped as well, so those rows stay blank and get no click listener.
        if (!categoryAppsArrayList.isEmpty() && !packageName.equalsIgnoreCase("") && totalAppsSet.contains(packageName)) {
            try {
                if(!packageName.equalsIgnoreCase("com.evmero.secureme")) {
                    // getApplicationInfo and getApplicationIcon throw NameNotFoundException for a
                    // package that is not installed. The catch below then leaves the row partly or
                    // wholly unfilled.
                    String appName = (String) packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA));
                    Drawable icon = packageManager.getApplicationIcon(packageName);
                    holder.myTextView.setText(appName);
                    holder.checkBoxImageView.setVisibility(View.INVISIBLE);
                    holder.myTextView.setTextColor(context.getResources().getColor(R.color.darkTheme_Black_White));
                    holder.imageView.setImageDrawable(icon);
                    /*get the category's default app*/
                    CategoryDbAccess categoryDbAccess = new CategoryDbAccess();
                    // The default app is read from the database each time a row is bound.
                    String defaltapps = categoryDbAccess.getDefaultAppsColum(categoryName);
                    Log.e("DefaultAppLatest", "~~~ " + defaltapps);
                    // The rocket badge is made visible only for subscribed users, and only on the
                    // row whose package equals the category's default, ignoring case.
                    if (Utility.getSubscribeValueFromPref(context)) {
                        if (defaltapps != null) {
                            if (defaltapps.equalsIgnoreCase(packageName)) {
                                holder.checkBoxImageView.setVisibility(View.VISIBLE);
                                holder.checkBoxImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_defaultapp_rocket));
                            }
                        }
                    }
                    // The position is captured when the row is bound. After deleteGroup rebuilds
                    // the list, notifyDataSetChanged rebinds the rows so their listeners get
                    // current positions.
                    holder.layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            deleteGroup(position);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows a confirm dialog naming the app at this position in bold. Nothing is changed unless
     * yes is tapped.
     */
    private void deleteGroup(final int position) {
        try {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(com.evmero.secureme.R.layout.delete_app_popup);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(true);
            dialog.show();

            Button yes = dialog.findViewById(R.id.yesBtn);
            Button no = dialog.findViewById(R.id.noBtn);
            TextView textView = dialog.findViewById(R.id.appNameTv);

            String appName = (String) packageManager.getApplicationLabel(packageManager.getApplicationInfo(categoryAppsArrayList.get(position).getAppName(), PackageManager.GET_META_DATA));
            textView.setText(Html.fromHtml(context.getString(R.string.deleteGroup) + " " + "<b>" + appName + "</b>" + " ?"));

            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CategoryDbAccess categoryDbAccess = new CategoryDbAccess();
                    String deaultapp = categoryDbAccess.getDefaultAppsColum(categoryName);
                    // If the app being removed is the category's default, the default is first set
                    // to null in the database, so the stored default no longer names the removed
                    // app.
                    if (deaultapp != null && !deaultapp.isEmpty()) {
                        if (deaultapp.equalsIgnoreCase(categoryAppsArrayList.get(position).getAppName())) {
                            CategoryDbAccess categoryDbAccess12 = new CategoryDbAccess();
                            CategoryData categoryData = new CategoryData();
                            categoryData.setCategoryDefaultApp(null);
                            categoryDbAccess12.updateDefaultApps(categoryData, categoryName);
                        }
                    }
                    // The updated set is saved as a new HashSet copy. The list is then cleared
                    // before updateAdapterList, because that method only appends;
                    // updateAdapterList also rewrites the count and app list in the database.
                    categoryAppsSet.remove(categoryAppsArrayList.get(position).getAppName());
                    editor.putStringSet("categoryAppsSet", new HashSet<>(categoryAppsSet));
                    editor.apply();
                    categoryAppsArrayList.clear();
                    updateAdapterList(categoryAppsSet);
                    notifyDataSetChanged();
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // Called last, after the rows and the stored data are updated, so the listener
                    // sees the new state.
                    categoryAppsListRefreshListener.refreshCategoryAppsListener();

                }
            });

            no.setOnClickListener(new View.OnClickListener() {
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

    /**
     * Builds rows from package names, skipping empty names and any not in totalAppsSet. A package
     * whose label cannot be loaded is still added, with an empty name. After each kept item the
     * list is re-sorted and the database gets the running count plus the whole input set's
     * toString. With {a, b, x}, where x is not in totalAppsSet, the last write stores a count of 2
     * and all three names.
     */
    private void updateAdapterList(Set<String> apps) {
        String appName = "";
        if (apps != null) {
            for (String item : apps) {
                if (!item.equalsIgnoreCase("")) {
                    SelectedApps data = new SelectedApps();
                    if (totalAppsSet.contains(item)) {
                        data.setAppName(item);
                        try {
                            appName = (String) packageManager.getApplicationLabel(packageManager.getApplicationInfo(item, PackageManager.GET_META_DATA));
                        } catch (PackageManager.NameNotFoundException e) {
                            appName = "";
                            e.printStackTrace();
                        }
                        data.setName(appName);
                        data.setItemSelcted(true);
                        categoryAppsArrayList.add(data);
                        Collections.sort(categoryAppsArrayList, Utility.appNameAscComparator);
                        CategoryDbAccess categoryDbAccess = new CategoryDbAccess();
                        CategoryData categoryData = new CategoryData();
                        categoryData.setCategoryAppsCount(categoryAppsArrayList.size());
                        categoryData.setCategoryApps(apps.toString());
                        categoryDbAccess.updateAppsCountCol(categoryData, categoryName);
                        categoryData.setCategoryName(categoryName);
                        categoryDbAccess.updateAppsColum(categoryData, categoryName);
                    }
                }
            }
        }
        /*When no app of the category is kept, store a count of 0 and the set, or null if it is empty*/
        if (apps != null && categoryAppsArrayList.isEmpty()) {
            CategoryDbAccess categoryDbAccess = new CategoryDbAccess();
            CategoryData categoryData = new CategoryData();
            categoryData.setCategoryAppsCount(0);
            categoryData.setCategoryApps(apps.isEmpty() ? null : apps.toString());
            categoryDbAccess.updateAppsCountCol(categoryData, categoryName);
            categoryData.setCategoryName(categoryName);
            categoryDbAccess.updateAppsColum(categoryData, categoryName);
        }
    }

    @Override
    public int getItemCount() {
        return categoryAppsArrayList == null ? 0 : categoryAppsArrayList.size();
    }

    /**
     * Replaces all rows with the given package names, sorted by label, without filtering by
     * totalAppsSet and without updating preferences or the database. A package that is not found
     * gets an empty label. Rows are redrawn once, after the whole list is built.
     */
    public void refreshList(List<String> adapterList) {
        try {
            categoryAppsArrayList.clear();
            String appname = "";
            for (int i = 0; i < adapterList.size(); i++) {
                SelectedApps data = new SelectedApps();
                try {
                    appname = (String) packageManager.getApplicationLabel(packageManager.getApplicationInfo(adapterList.get(i), PackageManager.GET_META_DATA));
                } catch (PackageManager.NameNotFoundException e) {
                    appname = "";
                    e.printStackTrace();
                }
                data.setName(appname);
                data.setAppName(adapterList.get(i));
                data.setItemSelcted(true);
                categoryAppsArrayList.add(data);
                Collections.sort(categoryAppsArrayList, Utility.appNameAscComparator);
            }
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
