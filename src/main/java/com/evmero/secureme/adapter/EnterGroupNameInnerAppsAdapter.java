/*
 * Shows one page of apps as a read-only grid. Each bind removes spaces from a package name, looks
 * up its label and icon through PackageManager and shows them, hiding both when the package is not
 * installed. No selection or click handling is attached.
 */
package com.evmero.secureme.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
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

import java.util.List;
import java.util.Set;

public class EnterGroupNameInnerAppsAdapter extends RecyclerView.Adapter<EnterGroupNameInnerAppsAdapter.AppViewHolder> {


    private List<String> packageNamesSet;

    private Context context;
    private Set<String> selectedAppsSet;

    /**
     * The list is kept as given, so the caller's later changes to it appear after the next notify
     * call.
     */
    public EnterGroupNameInnerAppsAdapter(List<String> packageNamesSet, Context context) {
        this.packageNamesSet = packageNamesSet;
        this.context = context;
    }

    @NonNull
    @Override
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app, parent, false);
        return new AppViewHolder(view);
    }

    /**
     * A package the PackageManager cannot find is reported as not installed instead of throwing.
     */
    private boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Returns the label, or "" when the package is absent or any exception occurs; the bind uses
     * "" to hide the name and icon.
     */
    public String getApplicationName(Context context, String packageName) {
        try {
            PackageManager packageManager = context.getApplicationContext().getPackageManager();
            boolean isInstalled = isPackageInstalled(packageName, packageManager);
            if (isInstalled) {
                ApplicationInfo applicationInformation = packageManager.getApplicationInfo(packageName, 0);
                return (String) packageManager.getApplicationLabel(applicationInformation);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    @Override
    public void onBindViewHolder(@NonNull AppViewHolder holder, int position) {

        try {

            String packageNames = packageNamesSet.get(position);
            // Removing spaces turns an entry such as "pkg .one" into "pkg.one" before every
            // PackageManager lookup.
            packageNames = packageNames.replace(" ", "");
            String appName = getApplicationName(context, packageNames);


            if (appName != null && !appName.isEmpty()) {
                holder.appName.setVisibility(View.VISIBLE);
                holder.appIcon.setVisibility(View.VISIBLE);
                holder.appName.setText(appName);
                // Fetching the ApplicationInfo again can throw NameNotFoundException if the
                // package was removed after the name lookup; the catch below then leaves the tile
                // as already set.
                ApplicationInfo application = context.getPackageManager().getApplicationInfo(packageNames, 0);
                Drawable appIcon = context.getPackageManager().getApplicationIcon(application);
                // Glide decodes the icon and rounds it; RoundedCorners takes a radius in pixels.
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
     * Looks up the icon and name views once per inflated tile so that binding reuses them.
     */
    public static class AppViewHolder extends RecyclerView.ViewHolder {
        ImageView appIcon;
        TextView appName;
        ConstraintLayout apps_main_layout;

        public AppViewHolder(@NonNull View itemView) {
            super(itemView);
            appIcon = itemView.findViewById(R.id.appIcon);
            appName = itemView.findViewById(R.id.appName);
        }
    }
}
