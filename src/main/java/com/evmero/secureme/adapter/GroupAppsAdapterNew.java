/*
 * Shows the app name and a rounded app icon for each package name in a list, filling in only the
 * first four rows. onCreateViewHolder inflates the row layout. onBindViewHolder removes spaces
 * from the package name and gets a label through getApplicationName, which first checks with
 * isPackageInstalled. If the label is not empty, it sets the text and loads the icon with Glide.
 * Packages that are not installed, or whose lookup fails, give an empty label, and their row's
 * name and icon are hidden.
 */
package com.evmero.secureme.adapter;

import android.content.Context;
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

import java.util.List;

public class GroupAppsAdapterNew extends RecyclerView.Adapter<GroupAppsAdapterNew.AppViewHolder> {

    /**
     * Package names read by adapter position. Entries may contain spaces, which are stripped
     * before any lookup. The list is held by reference, so the caller owns changes to it.
     */
    private List<String> packageNamesSet;
    private Context context;

    public GroupAppsAdapterNew(Context context, List<String> packageNamesSet) {
        this.packageNamesSet = packageNamesSet;
        this.context = context;
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_group, parent, false);
        return new AppViewHolder(view);
    }

    /**
     * getPackageInfo with flags 0 asks for no extra data. Reaching the return means the package
     * exists; NameNotFoundException means it is not installed.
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
     * Returns the installed package's label, or "" when the package is missing or any exception is
     * thrown. onBindViewHolder treats that empty string as the signal to hide the row.
     */
    public String getApplicationName(Context context, String packageName) {
        try {
            PackageManager packageManager = context.getApplicationContext().getPackageManager();
            if (isPackageInstalled(packageName, packageManager)) {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
                return String.valueOf(packageManager.getApplicationLabel(applicationInfo));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int p) {

        // Only positions 0 to 3 are bound. Higher positions are still counted by getItemCount but
        // have their name and icon hidden here.
        if (p < 4) {

            try {
                // Removes every space, so an entry like "com.example. app" is looked up as
                // "com.example.app".
                String packageName = packageNamesSet.get(p).replace(" ", "");

                String applicationName = getApplicationName(context, packageName);

                // Visibility is set back to VISIBLE because a recycled holder may have been hidden
                // by an earlier bind.
                if (applicationName != null && !applicationName.isEmpty()) {
                    holder.appName.setVisibility(View.VISIBLE);
                    holder.appIcon.setVisibility(View.VISIBLE);
                    holder.appName.setText(applicationName);

                    ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
                    // The icon Drawable is loaded through Glide with a RoundedCorners transform of
                    // radius 62 pixels.
                    Glide.with(holder.itemView.getContext())
                            .load(context.getPackageManager().getApplicationIcon(applicationInfo))
                            .apply(RequestOptions.bitmapTransform(new RoundedCorners(62)))
                            .into(holder.appIcon);

                } else {
                    holder.appName.setVisibility(View.GONE);
                    holder.appIcon.setVisibility(View.GONE);
                }

            } catch (PackageManager.NameNotFoundException e) {
                // Reached if the package vanishes between the label lookup and getApplicationInfo.
                // By then the name and visibility have already been set.
                e.printStackTrace();
            }
        } else {
            holder.appName.setVisibility(View.GONE);
            holder.appIcon.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return packageNamesSet.size();
    }

    /**
     * Looks up the icon and name views once for each inflated row, so binds do not repeat
     * findViewById.
     */
    public static class AppViewHolder extends RecyclerView.ViewHolder {

        ImageView appIcon;
        TextView appName;

        ConstraintLayout apps_main_layout;

        public AppViewHolder(View v) {
            super(v);
            appIcon = v.findViewById(R.id.appIcon);
            appName = v.findViewById(R.id.appName);
        }
    }
}
