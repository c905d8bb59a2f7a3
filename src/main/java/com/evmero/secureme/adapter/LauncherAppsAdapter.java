/*
 * Lists the user's launcher apps and opens one when tapped. The constructor reads
 * "launcherUserAppsSet" and "totalAppsSet" from the "Preference" shared preferences. It keeps each
 * non-empty package that is also in the total set, resolves its label and sorts with
 * Utility.appNameAscComparator. refreshList later replaces that list in place. Binding shows the
 * label and icon, and for a subscribed user marks the package saved as "defaultAppPackage" with a
 * rocket badge. A tap calls Utility.showWindowManger for any package other than the default, then
 * launchApp writes preference flags and starts the package's launch intent.
 */
package com.evmero.secureme.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evmero.secureme.R;
import com.evmero.secureme.model.SelectedApps;
import com.evmero.secureme.utility.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class LauncherAppsAdapter extends RecyclerView.Adapter<LauncherAppsAdapter.ViewHolder> {

    private final Context context;
    private final Set<String> totalAppsSet;
    private Set<String> launcherUserAppsSet;
    /**
     * Backing list for every position. It is filled by the constructor and cleared and refilled by
     * refreshList, so it is never replaced.
     */
    private List<SelectedApps> launcherUserAppsArrayList = new ArrayList<>();
    private PackageManager packageManager;
    private LayoutInflater mInflater;
    SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    public LauncherAppsAdapter(Context context) {
        this.context = context;
        this.packageManager = context.getPackageManager();
        mInflater = LayoutInflater.from(context);
        sharedPreferences = context.getSharedPreferences("Preference", context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // Null when the key was never written, in which case the list starts empty.
        launcherUserAppsSet = sharedPreferences.getStringSet("launcherUserAppsSet", null);
        totalAppsSet = sharedPreferences.getStringSet("totalAppsSet", null);
        if (launcherUserAppsSet!= null)
        {
            // Keeps the last resolved label when a lookup fails
            String name = "";
            // Each non-empty package name that also appears in totalAppsSet becomes a selected
            // entry; names absent from totalAppsSet are dropped.
            for (String appName : launcherUserAppsSet)
            {
                if (!appName.equalsIgnoreCase(""))
                {
                    SelectedApps selectedApps = new SelectedApps();
                    if(totalAppsSet.contains(appName))
                    {
                        try {
                            // GET_META_DATA also loads the manifest meta-data, though only the
                            // label is read from the result.
                            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(appName, PackageManager.GET_META_DATA);
                            name = (String) packageManager.getApplicationLabel(applicationInfo);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        selectedApps.setName(name);
                        selectedApps.setAppName(appName);
                        selectedApps.setItemSelcted(true);
                        launcherUserAppsArrayList.add(selectedApps);
                    }

                }
                // Re-sorts after every name, so the list is ordered once the loop ends, whatever
                // order the set iterates in.
                Collections.sort(launcherUserAppsArrayList, Utility.appNameAscComparator);
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recyclerview_apps_item_new, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Holders are never reused, so the badge shown for the default app cannot carry over to
        // another row; nothing here sets it back to hidden.
        holder.setIsRecyclable(false);
        final String packageName = launcherUserAppsArrayList.get(position).getAppName();

        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            String appName = (String) packageManager.getApplicationLabel(applicationInfo);
            Drawable imge = packageManager.getApplicationIcon(packageName);
            holder.myTextView.setText(appName);
            holder.myTextView.setTextColor(context.getResources().getColor(R.color.darkTheme_Black_White));
            holder.imageView.setImageDrawable(imge);

            // Defaults to "", which matches no package, so no badge appears until a default is
            // saved.
            String defaultAppPackage = sharedPreferences.getString("defaultAppPackage", "");

            boolean isSubscribe = Utility.getSubscribeValueFromPref(context);

            // The badge needs both an active subscription and a case-insensitive match with the
            // bound package.
            if (isSubscribe && defaultAppPackage != null && defaultAppPackage.equalsIgnoreCase(packageName)) {
                holder.check_box.setVisibility(View.VISIBLE);
                holder.check_box.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_defaultapp_rocket));

            }

            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Read again at click time, so a default changed after binding is still
                    // respected.
                    String defaultPackageName = sharedPreferences.getString("defaultAppPackage", "");
                    if (!packageName.equalsIgnoreCase(defaultPackageName)) {
                        Utility.showWindowManger(context, false, true, 10);
                    }
                    // Uses the position captured at bind time; with holders not recycled, this is
                    // the row's index when it was bound.
                    launchApp(launcherUserAppsArrayList.get(position).getAppName());
                }
            });

        } catch (Exception e) {
            // Any failure while binding, such as a package uninstalled after the list was built,
            // is logged and leaves the row without a label, icon or click action.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Null check only; the field is initialised at declaration and never reassigned.
        return launcherUserAppsArrayList == null ? 0 : launcherUserAppsArrayList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView myTextView;
        private ImageView imageView;
        private ImageView check_box;
        private RelativeLayout layout;

        private ViewHolder(View itemView) {
            super(itemView);
            myTextView = itemView.findViewById(R.id.app_title);
            imageView = itemView.findViewById(R.id.app_image);
            check_box = itemView.findViewById(R.id.check_box);
            layout = itemView.findViewById(R.id.recycler_listitem);
        }
    }

    /**
     * Replaces the list with the given packages. If any lookup throws, the loop stops, entries
     * added so far remain, and notifyDataSetChanged is still called.
     */
    public void refreshList( List<String> userApps) {
        try {
            launcherUserAppsArrayList.clear();
            for (int i = 0; i < userApps.size(); i++) {
                SelectedApps selectedApps = new SelectedApps();
                // A package that is no longer installed throws here and ends the loop early.
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(userApps.get(i), PackageManager.GET_META_DATA);
                selectedApps.setName((String) packageManager.getApplicationLabel(applicationInfo));
                selectedApps.setAppName(userApps.get(i));
                selectedApps.setItemSelcted(true);
                launcherUserAppsArrayList.add(selectedApps);
                // Sorted after every add, so even a partial list left by an exception is in order.
                Collections.sort(launcherUserAppsArrayList, Utility.appNameAscComparator);
            }

            notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
            notifyDataSetChanged();
        }
    }

    /**
     * Stores "appClicked" true, "viewCreated" false and the package as "launchApp" before starting
     * the app. getLaunchIntentForPackage returns null when the package has no launcher activity;
     * the flags are then written but nothing opens.
     */
    protected void launchApp( String packageName) {
        PackageManager manager = context.getPackageManager();
        editor.putBoolean("appClicked", true);
        editor.putBoolean("viewCreated", false);
        editor.putString("launchApp", packageName);
        editor.apply();
        Intent i = manager.getLaunchIntentForPackage(packageName);
        if (i != null) {
            context.startActivity(i);
        }
    }
}
