/*
 * Shows one page of apps as selectable tiles and keeps the selection in the "selectedAppsSet"
 * preference, which every page shares. A tap toggles one package in that stored set. selectAll
 * alternates between adding every package in totalAppsSet and clearing the set, tracked by a
 * "selectAll" flag. Writes use commit, so the next reader sees them. Before toggling, a tap clears
 * the category's stored default app when the current selection contains it, and selectAllListener
 * is called after each select-all so the screen can refresh.
 */
package com.evmero.secureme.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.evmero.secureme.R;
import com.evmero.secureme.database.dbaccess.CategoryDbAccess;
import com.evmero.secureme.listener.SelectAllListener;
import com.evmero.secureme.model.CategoryData;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DetailScreenInnerAppsAdapter extends RecyclerView.Adapter<DetailScreenInnerAppsAdapter.AppViewHolder> {


    private List<String> packageNamesSet;

    private final String categoryName;
    private Context context;
    private SharedPreferences.Editor editor;
    private Set<String> selectedAppsSet, totalAppsSet;
    private SharedPreferences sharedPreferences;
    private SelectAllListener selectAllListener;


    public DetailScreenInnerAppsAdapter(List<String> packageNamesSet, String categoryName, Context context, SelectAllListener selectAllListener) {
        this.packageNamesSet = packageNamesSet;
        this.categoryName = categoryName;
        this.context = context;
        this.selectAllListener = selectAllListener;
        sharedPreferences = context.getSharedPreferences("Preference", context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // Copied because Android requires that the instance returned by getStringSet not be
        // modified, and this set is changed in place later.
        selectedAppsSet = new HashSet<>(sharedPreferences.getStringSet("selectedAppsSet", new HashSet<>()));
        totalAppsSet = sharedPreferences.getStringSet("totalAppsSet", new HashSet<>());
        Log.e("selectedAppsSet", "DetailScreenInnerAppsAdapter: " + selectedAppsSet);
    }

    /**
     * Alternates between selecting all and clearing, driven by the "selectAll" flag, which
     * defaults to true. The flag and the selected set are committed here.
     */
    public void selectAll() {

        boolean selectBoolean = sharedPreferences.getBoolean("selectAll", true);
        Log.e("TAG", "selectAll: " + selectBoolean);
        if (selectBoolean) {
            // When every app is already selected, nothing is added and the flag stays true.
            if (!selectedAppsSet.containsAll(totalAppsSet)) {
                // With totalAppsSet {a, b} and selection {a}, the selection becomes {a, b} and the
                // flag false, so the next call takes the clearing branch.
                selectedAppsSet.addAll(totalAppsSet);
                editor.putStringSet("selectedAppsSet", selectedAppsSet);
                editor.putBoolean("selectAll", false);
                editor.commit();
            }


        } else {
            // The empty set is stored and the flag reset to true, so the next call selects
            // everything again.
            selectedAppsSet.clear();
            selectedAppsSet.addAll(new HashSet<>());
            sharedPreferences.getStringSet("selectedAppsSet", new HashSet<>());
            editor.putStringSet("selectedAppsSet", selectedAppsSet);
            editor.putBoolean("selectAll", true);
            editor.commit();
        }
        // The listener is called on both branches, including when nothing was added.
        selectAllListener.refreshSelectAllListener();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app, parent, false);
        return new AppViewHolder(view);
    }

    private boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Converts the label with toString, and returns "" when the package is missing or any lookup
     * step throws.
     */
    public String getApplicationName(Context context, String packageName) {
        try {
            PackageManager packageManager = context.getApplicationContext().getPackageManager();
            boolean isInstalled = isPackageInstalled(packageName, packageManager);
            if (isInstalled) {
                ApplicationInfo applicationInformation = packageManager.getApplicationInfo(packageName, 0);
                return packageManager.getApplicationLabel(applicationInformation).toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public void onBindViewHolder(@NonNull AppViewHolder holder, int position) {

        try {

            // The name without spaces is the key both for the highlight check and for what a tap
            // adds or removes.
            String packageNames = packageNamesSet.get(position).replace(" ", "");
            String appName = getApplicationName(context, packageNames);

            // The highlight comes from the in-memory set, as loaded by the constructor or changed
            // by the latest tap or select-all on this adapter.
            if (selectedAppsSet.contains(packageNames)) {
                holder.apps_main_layout.setBackgroundResource(R.drawable.apps_bg_yellow);
                holder.selectedApptick_image.setVisibility(View.VISIBLE);

            } else {
                holder.apps_main_layout.setBackgroundResource(R.drawable.apps_bg_grey);
                holder.selectedApptick_image.setVisibility(View.GONE);

            }

            holder.apps_main_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String packageName = getApplicationName(context, packageNames);
                    String categoryDefaultApp = new CategoryDbAccess().getDefaultAppsColum(categoryName);
                    // The check uses the in-memory set before the reload below. If that set holds
                    // the category's default app, the stored default is set to null, so a default
                    // must be chosen again.
                    if (selectedAppsSet.contains(categoryDefaultApp)) {

                        CategoryData categoryData = new CategoryData();
                        categoryData.setCategoryDefaultApp(null);
                        CategoryDbAccess.updateDefaultApps(categoryData, categoryName);

                    }

                    // The tap starts from the stored set, which other pages' taps also write, and
                    // commit() writes synchronously, so storage matches the set before the next
                    // tap.
                    selectedAppsSet = new HashSet<>(sharedPreferences.getStringSet("selectedAppsSet", new HashSet<>()));
                    // A selected package is removed and its tile turns grey; otherwise it is added
                    // and turns yellow. The tile is restyled directly instead of through a notify
                    // call.
                    if (selectedAppsSet.contains(packageNames)) {
                        holder.apps_main_layout.setBackgroundResource(R.drawable.apps_bg_grey);
                        holder.selectedApptick_image.setVisibility(View.GONE);
                        selectedAppsSet.remove(packageNames);
                        editor.putStringSet("selectedAppsSet", selectedAppsSet);
                        editor.commit();

                    } else {
                        holder.apps_main_layout.setBackgroundResource(R.drawable.apps_bg_yellow);
                        holder.selectedApptick_image.setVisibility(View.VISIBLE);
                        selectedAppsSet.add(packageNames);
                        editor.putStringSet("selectedAppsSet", selectedAppsSet);
                        editor.commit();
                    }

                    Log.e("TAG", "selectedAppsSet: " + selectedAppsSet);
                }
            });

            // An uninstalled package keeps a clickable tile with its name and icon hidden.
            if (appName != null && !appName.isEmpty()) {
                holder.appName.setVisibility(View.VISIBLE);
                holder.appIcon.setVisibility(View.VISIBLE);
                holder.appName.setText(appName);
                ApplicationInfo application = context.getPackageManager().getApplicationInfo(packageNames, 0);
                Drawable appIcon = context.getPackageManager().getApplicationIcon(application);
                Glide.with(holder.itemView.getContext())
                        .load(appIcon)
                        .apply(RequestOptions.bitmapTransform(new RoundedCorners(62)))
                        .into(holder.appIcon);
            } else {
                holder.appName.setVisibility(View.GONE);
                holder.appIcon.setVisibility(View.GONE);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return packageNamesSet.size();
    }

    /**
     * Holds the tile views; selectedApptick_image is the tick shown on selected tiles.
     */
    public static class AppViewHolder extends RecyclerView.ViewHolder {
        ImageView appIcon;
        TextView appName;
        ConstraintLayout apps_main_layout;
        ImageView selectedApptick_image;

        public AppViewHolder(@NonNull View itemView) {
            super(itemView);
            appIcon = itemView.findViewById(R.id.appIcon);
            appName = itemView.findViewById(R.id.appName);
            apps_main_layout = itemView.findViewById(R.id.apps_main_layout);
            selectedApptick_image = itemView.findViewById(R.id.selectedApptick_image);
        }
    }

}
