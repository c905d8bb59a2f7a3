/*
 * Shows one page of apps, each as a name and a rounded icon, for the given package names. Packages
 * that are not installed get their name and icon hidden. The constructor opens the "Preference"
 * shared preferences and loads the "selectedAppsSet" string set; binding reads neither. Lookups go
 * through isPackageInstalled and getApplicationName before the icon is loaded with Glide.
 */
package com.evmero.secureme.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.evmero.secureme.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GroupPermissionsInnerAppsAdapter extends RecyclerView.Adapter<GroupPermissionsInnerAppsAdapter.AppViewHolder> {

    private List<String> packageNamesSet;
    private Context context;

    /**
     * Loaded once in the constructor, or a new empty HashSet when the key is absent. Under the
     * SharedPreferences contract, a set returned by getStringSet must not be modified in place.
     */
    private Set<String> selectedAppsSet;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    public GroupPermissionsInnerAppsAdapter(List<String> packageNamesSet,Context context) {
        this.packageNamesSet = packageNamesSet;
        this.context = context;

        // Uses the same "Preference" file and MODE_PRIVATE that the other adapters open.
        sharedPreferences = context.getSharedPreferences("Preference", context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        selectedAppsSet = sharedPreferences.getStringSet("selectedAppsSet", new HashSet<String>());
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app, parent, false);
        return new AppViewHolder(view);
    }

    /**
     * Flags 0 requests no extra package data. NameNotFoundException is the only signal that the
     * package is absent.
     */
    private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * getApplicationLabel returns a CharSequence, hence toString. Any failure, or a missing
     * package, yields "", which the bind step uses to hide the row.
     */
    public String getApplicationName(Context context, String packageName) {
        try {
            PackageManager packageManager = context.getApplicationContext().getPackageManager();
            if (isPackageInstalled(packageName, packageManager)) {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
                return packageManager.getApplicationLabel(applicationInfo).toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int p) {

        try {
            // All spaces are stripped, so padded entries still match installed package names.
            String packageName = packageNamesSet.get(p).replace(" ", "");

            String applicationName = getApplicationName(context, packageName);

            // The text and visibility are set on every bind because holders are recycled and may
            // come from a hidden row.
            if (applicationName != null && !applicationName.isEmpty()) {
                holder.appName.setText(applicationName);
                holder.appName.setVisibility(View.VISIBLE);
                holder.appIcon.setVisibility(View.VISIBLE);

                // This second lookup can throw if the package is removed after its label was read.
                // The catch below then leaves the text already set and the icon unchanged.
                ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
                Glide.with(holder.itemView.getContext())
                        .load(context.getPackageManager().getApplicationIcon(applicationInfo))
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

    public static class AppViewHolder extends RecyclerView.ViewHolder {

        ImageView appIcon;
        TextView appName;

        ConstraintLayout apps_main_layout;

        public AppViewHolder(View v) {
            super(v);
            appIcon = v.findViewById(R.id.appIcon);
            appName = v.findViewById(R.id.appName);

            // Also finds the row's root layout, which is stored but not read in this adapter.
            apps_main_layout = v.findViewById(R.id.apps_main_layout);
        }
    }

}
