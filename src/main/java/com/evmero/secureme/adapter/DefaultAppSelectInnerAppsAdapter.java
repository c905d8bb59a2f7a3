/*
 * Shows one category's apps as tiles and lets the user pick the category's default app. Each bind
 * looks up the package's label and icon through PackageManager and compares the package with the
 * default stored for categoryName via CategoryDbAccess, showing a marker on the match. Tapping a
 * tile opens a confirmation dialog. Confirming writes the package to the "DefaultApp" preference
 * and updates the category's stored default when the package is in categoryAppsSet. It may then
 * open PaymentActivity, and it rebinds every row so the marker moves. The adapter shares
 * preferences with other screens through the "Preference" file.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.evmero.secureme.R;
import com.evmero.secureme.database.dbaccess.CategoryDbAccess;
import com.evmero.secureme.model.CategoryData;
import com.evmero.secureme.ui.PaymentActivity;
import com.evmero.secureme.utility.Utility;

import java.util.List;
import java.util.Set;

public class DefaultAppSelectInnerAppsAdapter extends RecyclerView.Adapter<DefaultAppSelectInnerAppsAdapter.AppViewHolder> {


    /**
     * Package names shown, one per tile; entries may contain spaces, which are removed before each
     * lookup.
     */
    private List<String> packageNamesSet;

    private final String categoryName;
    private Context context;
    private final Set<String> totalAppsSet;
    /**
     * Read from preferences at construction and null when the key was never written; the confirm
     * handler checks for null before looping over it.
     */
    private Set<String> categoryAppsSet;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    /**
     * The two preference sets are read once here and are not read again. Changes made elsewhere
     * after construction are not seen by this adapter.
     */
    public DefaultAppSelectInnerAppsAdapter(List<String> packageNamesSet, String categoryName, Context context) {
        this.packageNamesSet = packageNamesSet;
        this.categoryName = categoryName;
        this.context = context;
        sharedPreferences = context.getSharedPreferences("Preference", context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        categoryAppsSet = sharedPreferences.getStringSet("categoryAppsSet", null);
        totalAppsSet = sharedPreferences.getStringSet("totalAppsSet", null);
    }

    @NonNull
    @Override
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.default_app_item_app, parent, false);
        return new AppViewHolder(view);
    }

    /**
     * Reports a package the PackageManager cannot find as not installed, so NameNotFoundException
     * does not escape.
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
     * Returns the app's label, or "" when the package is not installed or any exception occurs
     * during the lookup; the bind and the dialog treat "" as no name.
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

            // Spaces are removed so that a stored entry such as "pkg .one" is looked up as
            // "pkg.one", the same key the click handler passes on.
            String packageNames = packageNamesSet.get(position);
            packageNames = packageNames.replace(" ", "");

            String appName = getApplicationName(context, packageNames);

            // The stored default is read again on each bind, so after notifyDataSetChanged in the
            // confirm handler the marker follows the newly saved default; the comparison ignores
            // case.
            String categoryDefaultApp = new CategoryDbAccess().getDefaultAppsColum(categoryName);

            if (packageNames.equalsIgnoreCase(categoryDefaultApp)) {
                holder.defaultAppImage.setVisibility(View.VISIBLE);

            } else {
                holder.defaultAppImage.setVisibility(View.GONE);
            }

            // An uninstalled package keeps its tile and click handler but shows neither name nor
            // icon.
            if (appName != null && !appName.isEmpty()) {
                holder.appName.setText(appName);
                holder.appName.setVisibility(View.VISIBLE);
                holder.appIcon.setVisibility(View.VISIBLE);
                ApplicationInfo application = context.getPackageManager().getApplicationInfo(packageNames, 0);
                Drawable appIcon = context.getPackageManager().getApplicationIcon(application);
                // Glide decodes the drawable and clips it with RoundedCorners, whose argument is a
                // radius in pixels.
                Glide.with(holder.itemView.getContext())
                        .load(appIcon)
                        .apply(RequestOptions.bitmapTransform(new RoundedCorners(62)))
                        .into(holder.appIcon);
            } else {
                holder.appName.setVisibility(View.GONE);
                holder.appIcon.setVisibility(View.GONE);
            }

            // A copy is needed because packageNames is reassigned above, and the anonymous
            // listener can only capture effectively final variables.
            String finalPackageNames = packageNames;
            holder.apps_main_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    defaultAppAlert(position, finalPackageNames);
                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            // Only a failed getApplicationInfo ends here, and the row keeps whatever the earlier
            // steps already set.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return packageNamesSet.size();
    }

    /**
     * Finds the tile's views once per inflated item so that binding does not repeat findViewById.
     */
    public static class AppViewHolder extends RecyclerView.ViewHolder {
        ImageView appIcon;
        TextView appName;
        FrameLayout apps_main_layout;
        ImageView defaultAppImage;

        public AppViewHolder(@NonNull View itemView) {
            super(itemView);
            appIcon = itemView.findViewById(R.id.appIcon);
            appName = itemView.findViewById(R.id.appName);
            apps_main_layout = itemView.findViewById(R.id.apps_main_layout);
            defaultAppImage = itemView.findViewById(R.id.defaultAppImage);
        }
    }

    /**
     * Builds a non-cancelable confirmation dialog, which closes only through the yes or no button;
     * any exception while building it is printed and swallowed.
     */
    private void defaultAppAlert(int position, String finalPackageNames) {
        try {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.default_app_select_dialog);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The dialog spans 90% of the screen width, so a 1080-pixel-wide display gives 972
            // pixels, and its height follows the content.
            int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.90);
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
            dialog.setCancelable(false);
            dialog.show();
            Button yesBtn = dialog.findViewById(R.id.yesBtn);
            Button noBtn = dialog.findViewById(R.id.noBtn);
            String packageNames = packageNamesSet.get(position);
            packageNames = packageNames.replace(" ", "");
            String appName = getApplicationName(context, packageNames);

            TextView appNameTv = dialog.findViewById(R.id.appNameTv);
            // The app name is wrapped in <b> and passed through Html.fromHtml so it shows in bold
            // between the two message strings; an uninstalled package gives an empty bold part.
            appNameTv.setText(Html.fromHtml(context.getString(R.string.defaultApp_message1) + " " + "<b>" + appName + "</b> " + context.getString(R.string.defaultApp_message2)));

            yesBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // apply() updates the in-memory preferences at once, so the getString just
                    // below already returns this package even though the disk write happens later.
                    editor.putString("DefaultApp", finalPackageNames);
                    editor.apply();
                    CategoryDbAccess categoryDbAccess = new CategoryDbAccess();
                    String defaultAppFromPref = sharedPreferences.getString("DefaultApp", null);

                    Log.e("DefaultApp", "~~~~ " + defaultAppFromPref);

                    // The category's stored default changes only if the chosen app is one of
                    // this group's apps (categoryAppsSet as read at construction). Otherwise only
                    // the preference changes.
                    if (defaultAppFromPref != null && categoryAppsSet != null) {
                        for (String packageNames : categoryAppsSet) {
                            if (packageNames.equalsIgnoreCase(defaultAppFromPref)) {
                                categoryDbAccess = new CategoryDbAccess();
                                CategoryData categoryData = new CategoryData();
                                categoryData.setCategoryDefaultApp(defaultAppFromPref);
                                CategoryDbAccess.updateDefaultApps(categoryData, categoryName);
                                Log.e("DefaultApp", "~~~~ " + categoryAppsSet);

                                Log.e("DefaultApp", "~~~~ " + categoryAppsSet.size());
                            }
                        }
                    }

                    // After the choice is saved, a user whose stored subscription value is false
                    // is sent to PaymentActivity; the saved choice stays in place.
                    if (!Utility.getSubscribeValueFromPref(context)) {
                        context.startActivity(new Intent(context, PaymentActivity.class));

                    }

                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    // Rebinding every row makes each tile read the stored default again, which
                    // moves the marker to the chosen app.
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
