/*
 * Binds a list of CategoryData groups to RecyclerView cards and runs the dialogs reached from each
 * card. Each bind reads the group's stored app list through CategoryDbAccess and keeps only the
 * entries that match the "totalAppsSet" preference. It writes the matched set back to the
 * database, shows its size on the card, and picks a background image from the database or the
 * preferences. Taps on the card open the group's app list, a background picker through
 * GroupBgListener, an options tooltip (rename, delete, Wi-Fi and mobile-data flags), a
 * restrict-time dialog backed by DatabaseHelper, or the activation flow. Activation writes
 * launcherUser and userActivated into the "Preference" file. The restrict-time dialog keeps its
 * TextViews and loaded values in adapter fields, and the adapter's own onClick reads them, so that
 * dialog must be opened before its start or end rows are tapped.
 */
package com.evmero.secureme.adapter;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.evmero.secureme.R;
import com.evmero.secureme.database.DatabaseHelper;
import com.evmero.secureme.database.RestrictApps;
import com.evmero.secureme.database.dbaccess.CategoryDbAccess;
import com.evmero.secureme.listener.CategoryListRefreshListener;
import com.evmero.secureme.listener.GroupBgListener;
import com.evmero.secureme.model.CategoryData;
import com.evmero.secureme.model.SelectedApps;
import com.evmero.secureme.ui.AppsActivity;
import com.evmero.secureme.ui.CategoryAppsActivity;
import com.evmero.secureme.ui.CategoryAppsActivityforDefaultapp;
import com.evmero.secureme.ui.ClearRecentAppsUserGuideActivity;
import com.evmero.secureme.ui.HintScreenActivity;
import com.evmero.secureme.ui.MyApp;
import com.evmero.secureme.ui.PaymentActivity;
import com.evmero.secureme.ui.UserLanucherAppsActivity;
import com.evmero.secureme.utility.FirebaseAnalyticsInstance;
import com.evmero.secureme.utility.Utility;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

/**
 * The adapter is also the click listener for the start and end rows of the restrict-time dialog,
 * so onClick below serves only those two view ids and depends on fields that
 * showAlertDialogRestrictTimeLimits fills.
 */
public class ListViewCategoryAdapter extends RecyclerView.Adapter<ListViewCategoryAdapter.ViewHolder> implements View.OnClickListener {

    private final Context context;
    private List<CategoryData> categorysList;
    private LayoutInflater mInflater;
    /**
     * Point into the most recently opened restrict-time dialog; time picker callbacks write the
     * chosen hour, minute and AM or PM into them, and the Done button and switch listener read
     * them back, so a newer dialog replaces the references held by an older one.
     */
    private TextView mHourFrom, mMinutFrom, mAMType, mHourTo, mMinutTo, mPMType;
    /**
     * Copied from the last RestrictApps row loaded for the group; onClick parses the hour and
     * minute strings with Integer.parseInt, so they must hold digits such as "00" or "9" when a
     * time row is tapped.
     */
    private String getFromHour, getFromMinute, getFromAmPm, getToHour, getToMinute, getToAmPm;
    /**
     * Scratch values written by the switch listener and the Done button from the dialog TextViews;
     * getRestrictMode decides the switch's first state, with "1" meaning on.
     */
    private String startHour, endHour, startMinute, endMinute, startamPm, endamPm, getRestrictMode, startStatus, endStatus;
    /**
     * Shared by both end-time picker callbacks, while the start-time callbacks declare a local of
     * the same name; it holds the 12-hour value, with 0 mapped to 12 before display.
     */
    private int hourof12hourformat;
    /**
     * Boxed flag for the restrict switch; it is set from the stored mode when the dialog opens and
     * by the switch listener, then passed to updateRestrictTimerTable and used to decide whether
     * the duration toast appears.
     */
    private Boolean restrictTimerSwitch;
    private SwitchCompat restrictSwitch;
    private SimpleDateFormat sdf;
    private String startTimePicker;
    private String getWallpaperPermission;
    private String endTimePicker;
    /**
     * Rebuilt on every tap of the activate area from the group's apps column, so it only ever
     * reflects the last group whose activate area was tapped.
     */
    private HashSet<String> categoryAppsHashSet;

    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private DatabaseHelper databaseHelper;
    private Intent intent;
    /**
     * Holds values that the code in this class can reach, but no method shown here reads or writes
     * it after it is created.
     */
    private List<SelectedApps> categoryAppsArrayList = new ArrayList<>();
    /**
     * Replaced on each timer tap and again when the dialog opens; an empty result is the signal to
     * insert the default row first.
     */
    private List<RestrictApps> getRestrictTimerDetails = new ArrayList<>();
    /**
     * Created once in the constructor and used for lookups, renames, list reloads and default-app
     * reads.
     */
    private CategoryDbAccess categoryDb;
    /**
     * Scratch set for one bind: it collects the cleaned entries of the group's stored list and is
     * cleared before the next row binds, so entries from one group never leak into the next.
     */
    private HashSet<String> updatedAppsHashSet = new HashSet<>();
    /**
     * Scratch set for one bind: it collects entries of totalAppsSet that match the group's list;
     * its size is the count shown on the card, and it is cleared right after that text is set.
     */
    private HashSet<String> availableAppsHashSet = new HashSet<>();
    /**
     * Reassigned with a new instance on every bind; the activate and delete handlers use whichever
     * instance was created by the latest bind.
     */
    private CategoryDbAccess categoryDbAccess;
    private CategoryListRefreshListener categoryListRefreshListener;
    /**
     * Receives the group name and the tapped view with its position when the background icon of a
     * card is pressed.
     */
    private GroupBgListener groupBgListener;

    /**
     * Opens the "Preference" file in private mode and keeps one editor, which activation and
     * delete code reuse; every write through it is followed by apply, which commits in the
     * background.
     */
    public ListViewCategoryAdapter(Context context, List<CategoryData> categorysList, CategoryListRefreshListener categoryListRefreshListener, GroupBgListener groupBgListener) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.categorysList = categorysList;
        this.categoryListRefreshListener = categoryListRefreshListener;
        this.groupBgListener = groupBgListener;
        sharedPreferences = context.getSharedPreferences("Preference", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        categoryDb = new CategoryDbAccess();
    }

    /**
     * Every ViewHolder constructor overwrites this field, so it refers to the image view of the
     * most recently created row, not to any particular row.
     */
    private ImageView gallerySelectImg;
    /**
     * ScriptIntrinsicBlur accepts radii greater than 0 and up to 25, so this value is the
     * strongest blur blur can request.
     */
    private static final float BLUR_RADIUS = 25f;

    /**
     * Inflates with attachToRoot false because RecyclerView attaches the row view itself once the
     * holder is returned.
     */
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recycler_listview, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Classifies each click by the time since the previous click on the same listener instance: a
     * gap under 5000 ms counts as a double click. Example: taps at 0 ms, 3000 ms and 9000 ms give
     * single, double, then single, since 9000 minus 3000 is 6000, which is not under 5000.
     */
    public abstract class DoubleClickListener implements View.OnClickListener {
        private static final long DOUBLE_CLICK_TIME_DELTA = 5000;//milliseconds
        /**
         * Starts at 0, so the first click's gap is the whole epoch time in milliseconds and it is
         * always treated as a single click.
         */
        long lastClickTime = 0;

        @Override
        public void onClick(View v) {
            long clickTime = System.currentTimeMillis();
            if (clickTime - lastClickTime < DOUBLE_CLICK_TIME_DELTA) {
                onDoubleClick(v);
            } else {
                onSingleClick(v);
            }
            // Updated after either branch, so a run of taps each under 5 seconds apart keeps
            // counting as double clicks.
            lastClickTime = clickTime;
        }

        abstract void onSingleClick(View v);

        abstract void onDoubleClick(View v);
    }

    /**
     * Rebuilds the whole row on each call: it reconciles and counts the group's apps, sets the
     * name and count texts, attaches five click handlers and loads the background. Everything
     * after the count reconciliation runs inside one try block, so an exception skips the rest of
     * that row.
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Marks the holder as not recyclable, so RecyclerView does not hand this view, with its
        // listeners and background, to another position while it is in use.
        holder.setIsRecyclable(false);
        String categoryName;
        String getCategoryApps;
        // Read once per bind; the activate handler below reuses this bind-time value rather than
        // reading the preference again at click time.
        Set<String> totalAppsPrefSet = sharedPreferences.getStringSet("totalAppsSet", null);
        categoryName = categorysList.get(position).getCategoryName();
        // The stored list has the shape of a Java set printed as text, for example "[com.a,
        // com.b]"; splitting on commas and removing brackets and spaces yields "com.a" and
        // "com.b".
        getCategoryApps = categoryDb.getAppsList(categoryName);
        categoryDbAccess = new CategoryDbAccess();
        if (getCategoryApps != null) {
            String token1[] = getCategoryApps.split(",");
            for (String app : token1) {
                String token3 = app.replace("[", "").replace("]", "").replace(" ", "");
                updatedAppsHashSet.add(token3);
            }
            // Runs only when the group has a stored list. Matching uses contains, so an entry of
            // totalAppsSet counts if it is a substring of any stored entry; for example "com.a"
            // also matches a stored "com.ab".
            for (String appsTotal : totalAppsPrefSet) {
                for (String appsSelect : updatedAppsHashSet) {
                    if (appsSelect.contains(appsTotal)) {
                        Log.e("AvailableApps", "~~~ " + appsTotal);
                        // Each match rewrites both the count column and the apps column with the
                        // matched set so far, so after the loop the database holds only stored
                        // entries that matched totalAppsSet, and unmatched stored entries are
                        // gone.
                        availableAppsHashSet.add(appsTotal);
                        CategoryData categoryData = new CategoryData();
                        CategoryDbAccess categoryDbAccess = new CategoryDbAccess();
                        categoryData.setCategoryAppsCount(availableAppsHashSet.size());
                        categoryData.setCategoryApps((availableAppsHashSet.toString()));
                        categoryDbAccess.updateAppsCountCol(categoryData, categoryName);
                        categoryData.setCategoryName(categoryName);
                        categoryDbAccess.updateAppsColum(categoryData, categoryName);
                    }
                }
            }
            // Cleared here so the next bind begins with an empty set.
            updatedAppsHashSet.clear();
        }
        try {
            // Capitalizes only the first character; an empty name would make substring throw,
            // which the outer catch logs, leaving the row's texts and listeners unset.
            holder.categoryNameTv.setText(categoryName.substring(0, 1).toUpperCase() + categoryName.substring(1));
            // Shows the size of the set matched during this bind, not the stored count column; a
            // group with no stored list shows 0.
            holder.totalAppsCount.setText(context.getString(R.string.totalApps) + (availableAppsHashSet.size()));
            Log.e("AvailableApps", "~~~ " + availableAppsHashSet.size());
            // Cleared after display so the next row's count starts from zero.
            availableAppsHashSet.clear();

            // A single tap clears the categoryAppsSet preference before opening
            // CategoryAppsActivity for this group; the double-click branch is empty, so a second
            // tap within 5 seconds does nothing.
            holder.cardView.setOnClickListener(new DoubleClickListener() {
                @Override
                void onSingleClick(View v) {
                    SharedPreferences.Editor editor = context.getSharedPreferences("Preference", Context.MODE_PRIVATE).edit();
                    editor.putStringSet("categoryAppsSet", null);
                    editor.apply();
                    Intent intent = new Intent(context, CategoryAppsActivity.class);
                    intent.putExtra("categoryName", categoryName);
                    context.startActivity(intent);
                }

                @Override
                void onDoubleClick(View v) {

                }
            });

            // Looks the icon up on this row's own itemView because the gallerySelectImg field may
            // point at another row's icon.
            holder.itemView.findViewById(R.id.gallerySelectImg).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    groupBgListener.setGroupBg(categoryName);
                    groupBgListener.setGroupBgView(v, position);
                }
            });

            // The group's database id is fetched at tap time and handed to the tooltip, which
            // forwards it to the rename dialog for its duplicate-name check.
            holder.options.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int getID = categoryDb.getCategoryID(categoryName);
                    showDialogForSelection(v, categoryName, getID);
                }
            });

            // If the group has no restrict-time row yet, a default one is inserted with both flags
            // false and times 00:00 AM to 00:00 PM, so the dialog always has a row to load. The
            // dialog also reads the databaseHelper field assigned here, so this handler must run
            // before it.
            holder.timerSelectImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    databaseHelper = new DatabaseHelper(context);
                    getRestrictTimerDetails = databaseHelper.getTableDetails(categoryName);
                    if (getRestrictTimerDetails.isEmpty()) {
                        databaseHelper.setRestrictTimeForGroup(categoryName, false, false, "00", "00", "AM", "00", "00", "PM");
                    }
                    showAlertDialogRestrictTimeLimits(categoryName);
                }
            });

            // Decides the activation path: with no usable apps it offers to add apps; otherwise an
            // unsubscribed user goes straight to the clear-recents popup, and a subscribed user
            // goes there only when the group's default-apps value is an entry of totalAppsSet,
            // else to defaultAppAlert.
            holder.activateRyt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String defaultApps;
                    String categoryAppsList;
                    List<SelectedApps> appsData = new ArrayList<>();
                    categoryAppsList = categoryDb.getAppsColum(categoryName);
                    categoryAppsHashSet = new HashSet<>();
                    if (categoryAppsList != null) {
                        // Uses the same text parsing as the bind step above; a stored "[]" becomes
                        // a single empty string, which the blank check below discards.
                        String token[] = categoryAppsList.split(",");
                        for (String app : token) {
                            String token1 = app.replace("[", "").replace("]", "").replace(" ", "");
                            categoryAppsHashSet.add(token1);
                        }
                    }
                    if (categoryAppsHashSet != null) {
                        for (String userInfo : categoryAppsHashSet) {
                            // Skips blank entries, so a group whose column holds only "[]"
                            // produces an empty appsData and is sent to the add-apps dialog.
                            if (!userInfo.equalsIgnoreCase("")) {
                                SelectedApps selectedApps = new SelectedApps();
                                selectedApps.setAppName(userInfo);
                                selectedApps.setItemSelcted(true);
                                appsData.add(selectedApps);
                            }
                        }
                    }
                    if (categorysList != null && !appsData.isEmpty()) {
                        // The default-apps value is compared as one whole string against the
                        // entries of totalAppsSet.
                        defaultApps = categoryDbAccess.getDefaultAppsColum(categoryName);
                        if (Utility.getSubscribeValueFromPref(context)) {
                            if (totalAppsPrefSet.contains(defaultApps)) {
                                showClearRecentsPopup(categoryName);
                            } else {
                                defaultAppAlert(categoryName);
                            }
                        } else {
                            showClearRecentsPopup(categoryName);
                        }
                    } else {
                        showAlertDialogAddApps(categoryName);
                    }
                }
            });
            // Background order: the group's own image URI from the database first; otherwise, when
            // the defaultWallpaper preference is 1, defaultWallpaperImgPath; otherwise
            // wallpaperImagePath. A missing URI or an IOException leaves the layout's own
            // background.
            String bgImage = new CategoryDbAccess().getCategoryAppsBgImage(categoryName);
            int defaultWallPaper = sharedPreferences.getInt("defaultWallpaper", 0);
            if (bgImage != null) {
                try {
                    // MediaStore.Images.Media.getBitmap decodes the full image synchronously
                    // during the bind, once per row and again on every rebind.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.parse(bgImage));
                    holder.constraintLayout.setBackground(new BitmapDrawable(context.getResources(), bitmap));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                if (defaultWallPaper == 1) {
                    String wallpaperUri = sharedPreferences.getString("defaultWallpaperImgPath", null);
                    if (wallpaperUri != null) {
                        try {
                            Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.parse(wallpaperUri));
                            holder.constraintLayout.setBackground(new BitmapDrawable(context.getResources(), bitmap));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    String wallpaperUri = sharedPreferences.getString("wallpaperImagePath", null);
                    if (wallpaperUri != null) {
                        try {
                            Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.parse(wallpaperUri));
                            holder.constraintLayout.setBackground(new BitmapDrawable(context.getResources(), bitmap));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Logs any exception from the row setup so a single bad row does not stop the list
            // from showing; the remaining steps for that row are skipped.
            e.printStackTrace();
        }

    }

    /**
     * Shown when the group has no usable apps; the Add button opens AppsActivity with activityFrom
     * set to "Home" and the group name, then closes this dialog.
     */
    private void showAlertDialogAddApps(String categoryName) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.add_apps_popup);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        // Back press can close the dialog, but touches outside it cannot.
        dialog.setCanceledOnTouchOutside(false);
        // Sizes the window to 98 percent of the screen width, truncated to int; for example a
        // 1080-pixel-wide screen gives 1058 pixels.
        int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.98);
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
        ImageView btn_close = dialog.findViewById(R.id.btn_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        Button addBtn = (Button) dialog.findViewById(R.id.addBtn);
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, AppsActivity.class);
                intent.putExtra("activityFrom", "Home");
                intent.putExtra("categoryAppsName", categoryName);
                context.startActivity(intent);
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Renames a group; pos is the group's database id from the options tap, not its list position.
     */
    private void showAlertDialogEditGroupName(String categoryName, int pos) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.update_group_name_popup);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        ImageView btn_close = dialog.findViewById(R.id.btn_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        EditText groupName = dialog.findViewById(R.id.updateCategoryEt);
        groupName.setText(categoryName);
        // Places the cursor after the current name so the user can edit from the end.
        groupName.setSelection(groupName.getText().length());
        Button button = (Button) dialog.findViewById(R.id.updateBtn);
        TextView tv_enter_groupname = dialog.findViewById(R.id.tv_enter_groupname);
        TextView tv_error_groupname = dialog.findViewById(R.id.tv_error_groupname);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Spaces are trimmed before the length check, so input of only spaces is refused
                // like an empty field.
                if (groupName.getText().toString().trim().length() > 0) {
                    // An exact match with the old name skips the duplicate check and rewrites the
                    // name unchanged, without a toast. A case-only change such as "kids" to "Kids"
                    // fails equals and goes through the duplicate check, which receives the
                    // lowercased trimmed name and the group id.
                    if (categoryName.equals(groupName.getText().toString())) {
                        categoryDb.updateGroupName(groupName.getText().toString().trim(), categoryName);
                        refreshCategoryList(categoryDb.getAllItemsData(context));
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } else if (categoryDb.isItemPressentUpdateGroupName(groupName.getText().toString().trim().toLowerCase(), pos)) {
                        // A clash shows the error label and keeps the dialog open so the user can
                        // edit the name again.
                        tv_error_groupname.setVisibility(View.VISIBLE);
                    } else {
                        categoryDb.updateGroupName(groupName.getText().toString().trim(), categoryName);
                        // Reloads every group from the database and rebinds, so the renamed card
                        // and its lookups use the new name.
                        refreshCategoryList(categoryDb.getAllItemsData(context));
                        Toast.makeText(context, context.getString(R.string.groupname_changed_successfully), Toast.LENGTH_LONG).show();
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                } else {
                    tv_enter_groupname.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * Opens the restrict-time dialog for a group: it fills the six time texts from the stored row,
     * restores the switch from the stored mode, sends the start and end rows to the adapter's
     * onClick, and on Done validates the times and saves them. Any exception while building the
     * dialog is logged and the dialog may be left partly set up.
     */
    private void showAlertDialogRestrictTimeLimits(String categoryName) {
        try {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.restrict_time_limits);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.98);
            dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            RelativeLayout start_time = dialog.findViewById(R.id.start_time);
            RelativeLayout end_time = dialog.findViewById(R.id.end_time);
            mHourFrom = (TextView) dialog.findViewById(R.id.txt_h);
            mMinutFrom = (TextView) dialog.findViewById(R.id.txt_m);
            mAMType = (TextView) dialog.findViewById(R.id.txt_am);

            mHourTo = (TextView) dialog.findViewById(R.id.txt_h2);
            mMinutTo = (TextView) dialog.findViewById(R.id.txt_m2);
            mPMType = (TextView) dialog.findViewById(R.id.txt_pm);
            restrictSwitch = (SwitchCompat) dialog.findViewById(R.id.switch_unlock_timer);
            Button addBtn = (Button) dialog.findViewById(R.id.doneBtn);
            ImageView btn_close = dialog.findViewById(R.id.btn_close);

            // Uses the databaseHelper field, which the timer tap handler assigns before calling
            // this method.
            getRestrictTimerDetails = databaseHelper.getTableDetails(categoryName);

            // With several rows the values of the last one win; with none, the fields keep
            // whatever an earlier dialog loaded.
            for (RestrictApps restrictApps : getRestrictTimerDetails) {
                getRestrictMode = restrictApps.getRestrictMode();
                getWallpaperPermission = restrictApps.getWallpaperPermission();
                getFromHour = restrictApps.getFromHour();
                getFromMinute = restrictApps.getFromMinute();
                getFromAmPm = restrictApps.getFromAmPm();
                getToHour = restrictApps.getToHour();
                getToMinute = restrictApps.getToMinute();
                getToAmPm = restrictApps.getToAmPm();
            }

            // Only a non-empty result overwrites the layout's default texts with the stored times.
            if (!getRestrictTimerDetails.isEmpty()) {
                mHourFrom.setText(getFromHour);
                mMinutFrom.setText(getFromMinute);
                mAMType.setText(getFromAmPm);
                mHourTo.setText(getToHour);
                mMinutTo.setText(getToMinute);
                mPMType.setText(getToAmPm);
                Log.e("FromHour", "~~~ " + getFromHour);
                Log.e("FromMinute", "~~~ " + getFromMinute);
                Log.e("FromAmPm", "~~~ " + getFromAmPm);
                Log.e("ToHour", "~~~ " + getToHour);
                Log.e("ToMinute", "~~~ " + getToMinute);
                Log.e("ToAmPm", "~~~ " + getToAmPm);
                Log.e("Wallpaper", "~~~~ " + getWallpaperPermission);
                Log.e("RestrictMode", "~~~ " + getRestrictMode);

            }

            // Registered before the stored mode is applied below, so the setChecked(true) at
            // restore time also runs these checks. Turning the switch on is refused while either
            // hour text is "00": the switch is forced back off, which calls this listener again
            // through the else branch, and an error toast appears.
            restrictSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    startHour = mHourFrom.getText().toString();
                    endHour = mHourTo.getText().toString();
                    if (startHour.equalsIgnoreCase("00")) {
                        restrictTimerSwitch = false;
                        restrictSwitch.setChecked(false);
                        Toast.makeText(context, context.getResources().getString(R.string.fromTimeError), Toast.LENGTH_LONG).show();
                    } else if (endHour.equalsIgnoreCase("00")) {
                        restrictTimerSwitch = false;
                        restrictSwitch.setChecked(false);
                        Toast.makeText(context, context.getResources().getString(R.string.endTimeError), Toast.LENGTH_LONG).show();
                    } else {
                        restrictTimerSwitch = true;
                    }

                } else {
                    restrictTimerSwitch = false;
                }
            });

            // A stored mode of "1" restores the switch as on; any other value restores it as off.
            if (getRestrictMode.equalsIgnoreCase("1")) {
                restrictSwitch.setChecked(true);
                restrictTimerSwitch = true;
            } else {
                restrictSwitch.setChecked(false);
                restrictTimerSwitch = false;
            }

            // Both rows go to the adapter's onClick, which tells them apart by view id.
            start_time.setOnClickListener(this);
            end_time.setOnClickListener(this);

            // Reads the six texts and builds strings such as "9:30 PM". It saves only when both
            // hours are set, the times differ and the end is not before the start. Both strings
            // parse to the same day, so an overnight range such as 9:30 PM to 6:00 AM gives an end
            // before the start and is refused with validationTimeError.
            addBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startHour = mHourFrom.getText().toString();
                    startMinute = mMinutFrom.getText().toString();
                    startStatus = mAMType.getText().toString();
                    endHour = mHourTo.getText().toString();
                    endMinute = mMinutTo.getText().toString();
                    endStatus = mPMType.getText().toString();
                    startTimePicker = startHour + ":" + startMinute + " " + startStatus;
                    endTimePicker = endHour + ":" + endMinute + " " + endStatus;
                    // SimpleDateFormat here reads the English AM/PM markers that the picker writes.
                    // Parsing "hh" also accepts the unpadded single-digit hours the picker writes,
                    // such as "9".
                    sdf = new SimpleDateFormat("hh:mm aa", Locale.ENGLISH);
                    try {
                        Date startDateObj = sdf.parse(startTimePicker);
                        Date endDateObj = sdf.parse(endTimePicker);
                        // These hour checks run after parsing, so a ParseException from either
                        // string skips them and leaves the dialog open with nothing saved.
                        if (startHour.equalsIgnoreCase("00")) {
                            Toast.makeText(context, context.getResources().getString(R.string.fromTimeError), Toast.LENGTH_LONG).show();
                        } else if (endHour.equalsIgnoreCase("00")) {
                            Toast.makeText(context, context.getResources().getString(R.string.endTimeError), Toast.LENGTH_LONG).show();

                        } else if (startDateObj.equals(endDateObj)) {
                            Toast.makeText(context, context.getResources().getString(R.string.sameTimeError), Toast.LENGTH_LONG).show();

                        } else if (endDateObj.before(startDateObj)) {
                            Toast.makeText(context, context.getResources().getString(R.string.validationTimeError), Toast.LENGTH_LONG).show();

                        } else {
                            // The first flag is always saved as true here, while the second
                            // carries the switch state at the moment Done is pressed.
                            databaseHelper.updateRestrictTimerTable(categoryName, true, restrictTimerSwitch, startHour, startMinute, startStatus, endHour, endMinute, endStatus);
                            if (dialog != null || dialog.isShowing()) {
                                // The duration toast is shown only when restriction is switched
                                // on.
                                if (restrictTimerSwitch) {
                                    timeBetween(startTimePicker, endTimePicker);
                                }
                                dialog.dismiss();
                            }
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            });
            btn_close.setOnClickListener(new View.OnClickListener() {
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
     * Counts every group in the list, including groups whose stored app list is empty.
     */
    @Override
    public int getItemCount() {
        return categorysList.size();
    }

    /**
     * Rebinds every row, so each card reloads its background from the database and preferences.
     */
    public void setImage() {
        notifyDataSetChanged();
    }

    /**
     * Caches each row's views for the bind; its constructor also overwrites the adapter's shared
     * gallerySelectImg field.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView categoryNameTv;
        private TextView totalAppsCount;
        private LinearLayout activateRyt;
        private CardView cardView;
        private ImageView timerSelectImg;
        private ImageView options;
        private ConstraintLayout constraintLayout;

        private ViewHolder(View itemView) {
            super(itemView);
            categoryNameTv = (TextView) itemView.findViewById(R.id.categoryNameTv);
            totalAppsCount = (TextView) itemView.findViewById(R.id.totalAppsCount);
            gallerySelectImg = itemView.findViewById(R.id.gallerySelectImg);
            activateRyt = (LinearLayout) itemView.findViewById(R.id.activateRyt);
            cardView = (CardView) itemView.findViewById(R.id.card_view);
            timerSelectImg = (ImageView) itemView.findViewById(R.id.timerSelectImg);
            options = (ImageView) itemView.findViewById(R.id.options);
            constraintLayout = (ConstraintLayout) itemView.findViewById(R.id.constraintLayout);

        }

    }

    /**
     * Last step before activation. The dialog cannot be cancelled, so only its buttons close it:
     * info opens the clear-recents guide, Cancel closes it, and Activate stores the group as the
     * active one and opens UserLanucherAppsActivity.
     */
    private void showClearRecentsPopup(final String categoryName) {
        try {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.clear_recents_warning_popup);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(false);
            dialog.show();
            Button activateBtn = (Button) dialog.findViewById(R.id.activateBtn);
            Button cancelBtn = (Button) dialog.findViewById(R.id.cancelBtn);
            ImageView iv_info = dialog.findViewById(R.id.iv_info);
            iv_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, ClearRecentAppsUserGuideActivity.class));
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            TextView popup_txtTv = dialog.findViewById(R.id.popupTextView);
            // Builds HTML so the capitalized group name appears in bold inside the fixed English
            // message.
            popup_txtTv.setText(Html.fromHtml("Before activating" + "  <b>" + categoryName.substring(0, 1).toUpperCase() + categoryName.substring(1) + "</b>" + "  group, please clear the recent apps to restrict access. Click (i) for more information."));

            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            activateBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The default-apps value read here is not used, and totalAppsSet is only
                    // logged.
                    categoryDb.getDefaultAppsColum(categoryName);
                    Set<String> totalAppsPrefSet = sharedPreferences.getStringSet("totalAppsSet", null);
                    Log.e("TotalApps", "~~~" + totalAppsPrefSet);

                    // Both branches dismiss, toast, store launcherUser and userActivated set to 1,
                    // and open UserLanucherAppsActivity; only the unsubscribed branch also calls
                    // FirebaseAnalyticsInstance.sendEvent.
                    if (Utility.getSubscribeValueFromPref(context)) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Toast.makeText(context, categoryName + context.getString(R.string.groupActivated), Toast.LENGTH_LONG).show();
                        // Uses the adapter's shared editor, so these values are committed together
                        // by one apply.
                        editor.putString("launcherUser", categoryName);
                        editor.putInt("userActivated", 1);
                        editor.apply();
                        intent = new Intent(context, UserLanucherAppsActivity.class);
                        context.startActivity(intent);
                    } else {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Toast.makeText(context, categoryName + context.getString(R.string.groupActivated), Toast.LENGTH_LONG).show();
                        editor.putString("launcherUser", categoryName);
                        editor.putInt("userActivated", 1);
                        editor.apply();
                        intent = new Intent(context, UserLanucherAppsActivity.class);
                        context.startActivity(intent);
                        FirebaseAnalyticsInstance.sendEvent(context, context.getString(R.string.home_screen), context.getString(R.string.groupActivatedclicked));
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles only the start and end rows of the restrict-time dialog. It first parses the loaded
     * hour and minute fields into two Calendars; the pickers themselves are seeded from the dialog
     * TextViews, which show what the user last picked.
     */
    @Override
    public void onClick(View v) {
        Calendar mTimeFrom = Calendar.getInstance();
        mTimeFrom.set(Calendar.HOUR_OF_DAY, Integer.parseInt(getFromHour));
        mTimeFrom.set(Calendar.MINUTE, Integer.parseInt(getFromMinute));
        Calendar mTimeTo = Calendar.getInstance();
        mTimeTo.set(Calendar.HOUR_OF_DAY, Integer.parseInt(getToHour));
        mTimeTo.set(Calendar.MINUTE, Integer.parseInt(getToMinute));

        switch (v.getId()) {
            // The end time can be picked only after a start hour is set, meaning the start hour
            // text is no longer "00".
            case R.id.end_time:
                if (!MyApp.getInstance().isNightModeEnabled()) {
                    if (mHourFrom.getText().toString().equals("00")) {
                        Toast.makeText(context, context.getResources().getString(R.string.fromTimeError), Toast.LENGTH_LONG).show();
                    } else {
                        Calendar mTime = Calendar.getInstance();
                        // Converts the shown 12-hour text to the picker's 24-hour seed: PM adds 12
                        // except for 12, and AM maps 12 to 0. For example "7" PM gives 19, "12" PM
                        // gives 12, and "12" AM gives 0.
                        if (mPMType.getText().toString().equalsIgnoreCase("PM")) {
                            mTime.set(Calendar.HOUR_OF_DAY, mHourTo.getText().toString().equalsIgnoreCase("12") ? Integer.parseInt(mHourTo.getText().toString()) : Integer.parseInt(mHourTo.getText().toString()) + 12);
                        } else {
                            mTime.set(Calendar.HOUR_OF_DAY, mHourTo.getText().toString().equalsIgnoreCase("12") ? Integer.parseInt(mHourTo.getText().toString()) - 12 : Integer.parseInt(mHourTo.getText().toString()));
                        }
                        mTime.set(Calendar.MINUTE, Integer.parseInt(mMinutTo.getText().toString()));
                        int hour = mTime.get(Calendar.HOUR_OF_DAY);
                        int minute = mTime.get(Calendar.MINUTE);
                        // The final false opens the picker in 12-hour mode; this branch uses the
                        // default theme, while the night-mode branch below passes
                        // Theme_DeviceDefault_Dialog.
                        TimePickerDialog timePickerDialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                String AM_PM;
                                // Hours 12 to 23 are PM. For example 0 becomes 12 AM, 12 becomes
                                // 12 PM after the zero check, and 13 becomes 1 PM; minutes under
                                // 10 get a leading zero, while hours stay unpadded, such as "9".
                                if (hourOfDay > 11) {
                                    AM_PM = "PM";
                                    hourof12hourformat = hourOfDay - 12;
                                } else {
                                    AM_PM = "AM";
                                    hourof12hourformat = hourOfDay;
                                }
                                if (minute < 10) {
                                    mMinutTo.setText("" + "0" + minute);
                                } else {
                                    mMinutTo.setText("" + minute);
                                }
                                mPMType.setText(AM_PM);
                                if (hourof12hourformat == 0) {
                                    hourof12hourformat = 12;
                                    mHourTo.setText("" + hourof12hourformat);
                                } else {
                                    mHourTo.setText("" + hourof12hourformat);
                                }
                                Log.e("EndTime", "~~~~" + String.format("%02d:%02d", hourOfDay, minute) + endamPm);
                            }
                        }, hour, minute, false);
                        timePickerDialog.show();
                    }
                } else {
                    // Same flow as the branch above, only with the device-default dialog theme
                    // applied when night mode is enabled.
                    if (mHourFrom.getText().toString().equals("00")) {
                        Toast.makeText(context, context.getResources().getString(R.string.fromTimeError), Toast.LENGTH_LONG).show();
                    } else {
                        Calendar mTime = Calendar.getInstance();
                        if (mPMType.getText().toString().equalsIgnoreCase("PM")) {
                            mTime.set(Calendar.HOUR_OF_DAY, mHourTo.getText().toString().equalsIgnoreCase("12") ? Integer.parseInt(mHourTo.getText().toString()) : Integer.parseInt(mHourTo.getText().toString()) + 12);
                        } else {
                            mTime.set(Calendar.HOUR_OF_DAY, mHourTo.getText().toString().equalsIgnoreCase("12") ? Integer.parseInt(mHourTo.getText().toString()) - 12 : Integer.parseInt(mHourTo.getText().toString()));
                        }
                        mTime.set(Calendar.MINUTE, Integer.parseInt(mMinutTo.getText().toString()));
                        int hour = mTime.get(Calendar.HOUR_OF_DAY);
                        int minute = mTime.get(Calendar.MINUTE);
                        TimePickerDialog timePickerDialog = new TimePickerDialog(context, android.R.style.Theme_DeviceDefault_Dialog, new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                String AM_PM;
                                if (hourOfDay > 11) {
                                    AM_PM = "PM";
                                    hourof12hourformat = hourOfDay - 12;
                                } else {
                                    AM_PM = "AM";
                                    hourof12hourformat = hourOfDay;
                                }
                                if (minute < 10) {
                                    mMinutTo.setText("" + "0" + minute);
                                } else {
                                    mMinutTo.setText("" + minute);
                                }
                                mPMType.setText(AM_PM);
                                if (hourof12hourformat == 0) {
                                    hourof12hourformat = 12;
                                    mHourTo.setText("" + hourof12hourformat);
                                } else {
                                    mHourTo.setText("" + hourof12hourformat);
                                }

                                Log.e("EndTime", "~~~~" + String.format("%02d:%02d", hourOfDay, minute) + endamPm);
                            }
                        }, hour, minute, false);
                        timePickerDialog.show();
                    }
                }
                break;
            // The start row has no prerequisite; its picker is seeded from the start texts using
            // the same 12 to 24-hour conversion as the end row.
            case R.id.start_time:
                if (!MyApp.getInstance().isNightModeEnabled()) {
                    Calendar mTime = Calendar.getInstance();
                    if (mAMType.getText().toString().equalsIgnoreCase("PM")) {
                        mTime.set(Calendar.HOUR_OF_DAY, mHourFrom.getText().toString().equalsIgnoreCase("12") ? Integer.parseInt(mHourFrom.getText().toString()) : Integer.parseInt(mHourFrom.getText().toString()) + 12);
                    } else {
                        mTime.set(Calendar.HOUR_OF_DAY, mHourFrom.getText().toString().equalsIgnoreCase("12") ? Integer.parseInt(mHourFrom.getText().toString()) - 12 : Integer.parseInt(mHourFrom.getText().toString()));
                    }
                    mTime.set(Calendar.MINUTE, Integer.parseInt(mMinutFrom.getText().toString()));
                    int hour = mTime.get(Calendar.HOUR_OF_DAY);
                    int minute = mTime.get(Calendar.MINUTE);
                    TimePickerDialog mTimePicker = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                            String AM_PM;
                            // Uses a local hour variable, unlike the end-time callbacks;
                            // selectedHour 0 and 12 both display as 12, with AM and PM
                            // respectively.
                            if (selectedHour > 11) {
                                AM_PM = "PM";
                                int hourof12hourformat = selectedHour - 12;
                                mAMType.setText(AM_PM);
                                if (hourof12hourformat == 0) {
                                    mHourFrom.setText("" + 12);
                                } else {
                                    mHourFrom.setText("" + hourof12hourformat);
                                }

                                if (selectedMinute < 10) {
                                    mMinutFrom.setText("" + "0" + selectedMinute);
                                } else {
                                    mMinutFrom.setText("" + selectedMinute);
                                }

                            } else {
                                AM_PM = "AM";
                                int hourof12hourformat = selectedHour;
                                mAMType.setText(AM_PM);
                                if (hourof12hourformat == 0) {
                                    mHourFrom.setText("" + 12);
                                } else {
                                    mHourFrom.setText("" + hourof12hourformat);
                                }
                                if (selectedMinute < 10) {
                                    mMinutFrom.setText("" + "0" + selectedMinute);
                                } else {
                                    mMinutFrom.setText("" + selectedMinute);
                                }

                            }

                            Log.e("StartTime", "~~~~" + String.format("%02d:%02d", selectedHour, selectedMinute) + startamPm);
                        }
                    }, hour, minute, false);
                    mTimePicker.show();
                } else {
                    // Night-mode variant of the start-time picker; it converts and formats exactly
                    // like the branch above.
                    Calendar mTime = Calendar.getInstance();
                    if (mAMType.getText().toString().equalsIgnoreCase("PM")) {
                        mTime.set(Calendar.HOUR_OF_DAY, mHourFrom.getText().toString().equalsIgnoreCase("12") ? Integer.parseInt(mHourFrom.getText().toString()) : Integer.parseInt(mHourFrom.getText().toString()) + 12);
                    } else {
                        mTime.set(Calendar.HOUR_OF_DAY, mHourFrom.getText().toString().equalsIgnoreCase("12") ? Integer.parseInt(mHourFrom.getText().toString()) - 12 : Integer.parseInt(mHourFrom.getText().toString()));
                    }
                    mTime.set(Calendar.MINUTE, Integer.parseInt(mMinutFrom.getText().toString()));
                    int hour = mTime.get(Calendar.HOUR_OF_DAY);
                    int minute = mTime.get(Calendar.MINUTE);
                    TimePickerDialog timePickerDialog = new TimePickerDialog(context, android.R.style.Theme_DeviceDefault_Dialog, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            String AM_PM;
                            if (hourOfDay > 11) {
                                AM_PM = "PM";
                                int hourof12hourformat = hourOfDay - 12;
                                mAMType.setText(AM_PM);
                                if (hourof12hourformat == 0) {
                                    mHourFrom.setText("" + 12);
                                } else {
                                    mHourFrom.setText("" + hourof12hourformat);
                                }
                                if (minute < 10) {
                                    mMinutFrom.setText("" + "0" + minute);
                                } else {
                                    mMinutFrom.setText("" + minute);
                                }

                            } else {
                                AM_PM = "AM";
                                int hourof12hourformat = hourOfDay;
                                mAMType.setText(AM_PM);
                                if (hourof12hourformat == 0) {
                                    mHourFrom.setText("" + 12);
                                } else {
                                    mHourFrom.setText("" + hourof12hourformat);
                                }
                                if (minute < 10) {
                                    mMinutFrom.setText("" + "0" + minute);
                                } else {
                                    mMinutFrom.setText("" + minute);
                                }

                            }
                            Log.e("StartTime", "~~~~" + String.format("%02d:%02d", hourOfDay, minute) + startamPm);
                        }
                    }, hour, minute, false);
                    timePickerDialog.show();
                }

                break;
        }
    }

    /**
     * Replaces the adapter's list reference with the given list and rebinds every row; the
     * caller's list is used as is, without copying.
     */
    public void refreshCategoryList(List<CategoryData> categorysList) {
        this.categorysList = categorysList;
        notifyDataSetChanged();
    }

    /**
     * Clears the current list in place and refills it with new CategoryData objects that carry
     * only name, background image and app count. The list is sorted with
     * Utility.categoryNameAscComparator after each add, so it ends in name order before the single
     * rebind; an exception is logged and may leave the list partly filled.
     */
    public void refreshList(List<CategoryData> data) {
        try {
            categorysList.clear();
            for (int i = 0; i < data.size(); i++) {
                CategoryData st = new CategoryData();
                st.setCategoryName(data.get(i).getCategoryName());
                st.setCategoryBgImage(data.get(i).getCategoryBgImage());
                st.setCategoryAppsCount(data.get(i).getCategoryAppsCount());
                categorysList.add(st);
                //sorting
                Collections.sort(categorysList, Utility.categoryNameAscComparator);
            }
            //notifying the adapter that it has be changed
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks whether to disable the voice assistant; Yes opens HintScreenActivity with
     * TRANSPARENTHINTFROM set to "VoiceAssist", and both buttons close the dialog.
     */
    private void showAlertDialogDisableAssistant() {
        try {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.disable_voice_assistant_popup);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            Button yesBtn = (Button) dialog.findViewById(R.id.yesBtn);
            Button noBtn = (Button) dialog.findViewById(R.id.noBtn);
            yesBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, HintScreenActivity.class);
                    intent.putExtra("TRANSPARENTHINTFROM", "VoiceAssist");
                    context.startActivity(intent);
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            noBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the locked span between two times in "h:mm a" form. Only Done calls it, after checking
     * that the end is after the start on the same day, so the difference is positive and under one
     * day. Example: 9:00 AM to 5:30 PM is 30,600,000 ms, which gives 0 days, 8 hours and 30
     * minutes.
     */
    private void timeBetween(String startMinute, String endMinute) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
        try {
            Date date1 = simpleDateFormat.parse(startMinute);
            Date date2 = simpleDateFormat.parse(endMinute);

            long difference = date2.getTime() - date1.getTime();
            // 1000 * 60 * 60 * 24 is 86,400,000 and still fits in an int, so these products do not
            // overflow.
            int days = (int) (difference / (1000 * 60 * 60 * 24));
            int hours = (int) ((difference - (1000 * 60 * 60 * 24 * days)) / (1000 * 60 * 60));
            int min = (int) (difference - (1000 * 60 * 60 * 24 * days) - (1000 * 60 * 60 * hours)) / (1000 * 60);
            // Absolute values keep the toast from showing negative numbers for any reversed pair
            // of times.
            hours = (hours < 0 ? -hours : hours);
            min = (min < 0 ? -min : min);
            Log.i("======= Hours ", " :: " + hours + " Min" + " " + min);
            Toast.makeText(context, "Locking time period " + hours + " Hours" + " " + min + " Minutes", Toast.LENGTH_LONG).show();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the options tooltip below the tapped view. Each entry opens its dialog and then closes
     * the tooltip. The green icons, which lead to the dialogs that turn access off, are shown when
     * the stored flag is "1" and hidden for any other value; a null flag leaves the layout's
     * default visibility.
     */
    private void showDialogForSelection(View v, String categoryName, int getPos) {
        final SimpleTooltip tooltip = new SimpleTooltip.Builder(context)
                .anchorView(v)
                .gravity(Gravity.BOTTOM)
                .backgroundColor(context.getResources().getColor(R.color.darkmode_wallpaper_white_black))
                .arrowColor(context.getResources().getColor(R.color.darkmode_wallpaper_white_black))
                .arrowWidth(20f)
                .arrowHeight(20f)
                .dismissOnOutsideTouch(true)
                .dismissOnInsideTouch(false)
                .transparentOverlay(false)
                .overlayWindowBackgroundColor(Color.TRANSPARENT)
                .contentView(R.layout.popup_content1) //adding content
                .focusable(true)
                .build();
        ImageView wifiAccess_green = tooltip.findViewById(R.id.wifiAccess_green);
        ImageView mobileDataAccess_green = tooltip.findViewById(R.id.mobileDataAccess_green);

        tooltip.findViewById(R.id.editGroupName).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertDialogEditGroupName(categoryName, getPos);
                // Shows the rename dialog first, then closes the tooltip only if it is still
                // showing.
                if (tooltip.isShowing()) {
                    tooltip.dismiss();
                }
            }
        });

        tooltip.findViewById(R.id.delete_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseAnalyticsInstance.sendEvent(context, context.getString(R.string.categoryapps_screen), context.getString(R.string.deletebutton_cliked));
                showAlertDialogDelete(categoryName);
                if (tooltip.isShowing()) {
                    tooltip.dismiss();
                }
            }
        });
        tooltip.findViewById(R.id.mobileDataAccess).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertDialogMobileDataAccess(categoryName);
                if (tooltip.isShowing()) {
                    tooltip.dismiss();
                }
            }
        });
        tooltip.findViewById(R.id.mobileDataAccess_green).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertDialogMobileDataAccessrestrict(categoryName);
                if (tooltip.isShowing()) {
                    tooltip.dismiss();
                }
            }
        });
        tooltip.findViewById(R.id.wifiAccess).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertDialogWifiAccess(categoryName);
                if (tooltip.isShowing()) {
                    tooltip.dismiss();
                }
            }
        });
        tooltip.findViewById(R.id.wifiAccess_green).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertDialogWifiAccessrestrict(categoryName);
                if (tooltip.isShowing()) {
                    tooltip.dismiss();
                }
            }
        });
        // A fresh instance is used for both flag lookups; the CategoryData object is created only
        // for the log line.
        CategoryDbAccess categoryDbAccess = new CategoryDbAccess();
        CategoryData categoryData = new CategoryData();
        Log.e("categorydataccess", "====>1" + categoryData);

        String categoryAppsDataAccess = categoryDbAccess.getCategoryAppsMobileDataAccess(categoryName);
        if (categoryAppsDataAccess != null) {
            if (categoryAppsDataAccess.equalsIgnoreCase("1")) {
                mobileDataAccess_green.setVisibility(View.VISIBLE);
            } else {
                mobileDataAccess_green.setVisibility(View.GONE);
            }
        }
        String categoryAppsWifiAccess = categoryDbAccess.getCategoryAppsWifiAccess(categoryName);
        if (categoryAppsWifiAccess != null) {
            if (categoryAppsWifiAccess.equalsIgnoreCase("1")) {
                wifiAccess_green.setVisibility(View.VISIBLE);
            } else {
                wifiAccess_green.setVisibility(View.GONE);
            }
        }

        // Shown only after every listener is attached and both icon visibilities are set.
        tooltip.show();
    }

    /**
     * Reuses the Wi-Fi layout with the restrict wording; Yes stores "0" for the group and shows a
     * disabled toast, while No stores "1", which keeps access on.
     */
    private void showAlertDialogWifiAccessrestrict(String categoryName) {
        try {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.wifisettings_permission);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(true);
            dialog.show();
            Button yesBtn = (Button) dialog.findViewById(R.id.yesBtn);
            Button noBtn = (Button) dialog.findViewById(R.id.noBtn);
            TextView popup_txtTv = dialog.findViewById(R.id.popupTextView);
            popup_txtTv.setText(R.string.wifisettings_permission_restrict);
            yesBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CategoryDbAccess categoryDbAccess = new CategoryDbAccess();
                    CategoryData categoryData = new CategoryData();
                    categoryData.setCategoryWifiAccess("0");
                    categoryDbAccess.updateWifiAccess(categoryData, categoryName);
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Toast.makeText(context, "Wi-Fi Access Disabled.", Toast.LENGTH_LONG).show();

                }
            });
            noBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CategoryDbAccess categoryDbAccess = new CategoryDbAccess();
                    CategoryData categoryData = new CategoryData();
                    categoryData.setCategoryWifiAccess("1");
                    categoryDbAccess.updateWifiAccess(categoryData, categoryName);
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
     * Reuses the mobile-data layout with the restrict wording; Yes stores "0" and shows a disabled
     * toast, while No stores "1".
     */
    private void showAlertDialogMobileDataAccessrestrict(String categoryName) {
        try {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.mobiledata_alert);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(true);
            dialog.show();
            Button yesBtn = (Button) dialog.findViewById(R.id.yesBtn);
            Button noBtn = (Button) dialog.findViewById(R.id.noBtn);
            TextView popup_txtTv = dialog.findViewById(R.id.popupTextView);
            popup_txtTv.setText(R.string.mobiledata_permission_restrict);
            yesBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CategoryDbAccess categoryDbAccess = new CategoryDbAccess();
                    CategoryData categoryData = new CategoryData();
                    categoryData.setCategoryDataAccess("0");
                    categoryDbAccess.updateDataAccess(categoryData, categoryName);
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Toast.makeText(context, "Mobile Data Access Disabled.", Toast.LENGTH_LONG).show();

                }
            });
            noBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CategoryDbAccess categoryDbAccess = new CategoryDbAccess();
                    CategoryData categoryData = new CategoryData();
                    categoryData.setCategoryDataAccess("1");
                    categoryDbAccess.updateDataAccess(categoryData, categoryName);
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
     * Grant dialog for mobile data with the layout's own wording; Yes stores "1" and shows an
     * enabled toast, while No stores "0", so either button leaves an explicit value in the
     * database.
     */
    private void showAlertDialogMobileDataAccess(String categoryName) {
        try {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.mobiledata_alert);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(true);
            dialog.show();
            Button yesBtn = (Button) dialog.findViewById(R.id.yesBtn);
            Button noBtn = (Button) dialog.findViewById(R.id.noBtn);
            yesBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CategoryDbAccess categoryDbAccess = new CategoryDbAccess();
                    CategoryData categoryData = new CategoryData();
                    categoryData.setCategoryDataAccess("1");
                    categoryDbAccess.updateDataAccess(categoryData, categoryName);
                    Log.e("groupname112", "~~~~~~raa" + categoryData);
                    Log.e("groupname112", "~~~~~~riii" + categoryName);
                    Toast.makeText(context, "Mobile Data Access Enabled.", Toast.LENGTH_LONG).show();
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            noBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CategoryDbAccess categoryDbAccess = new CategoryDbAccess();
                    CategoryData categoryData = new CategoryData();
                    categoryData.setCategoryDataAccess("0");
                    categoryDbAccess.updateDataAccess(categoryData, categoryName);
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
     * Grant dialog for Wi-Fi with the layout's own wording; Yes stores "1" and shows an enabled
     * toast, while No stores "0".
     */
    private void showAlertDialogWifiAccess(String categoryName) {
        try {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.wifisettings_permission);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(true);
            dialog.show();
            Button yesBtn = (Button) dialog.findViewById(R.id.yesBtn);
            Button noBtn = (Button) dialog.findViewById(R.id.noBtn);
            yesBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CategoryDbAccess categoryDbAccess = new CategoryDbAccess();
                    CategoryData categoryData = new CategoryData();
                    categoryData.setCategoryWifiAccess("1");
                    categoryDbAccess.updateWifiAccess(categoryData, categoryName);
                    Toast.makeText(context, "Wi-Fi Access Enabled.", Toast.LENGTH_LONG).show();
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            noBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CategoryDbAccess categoryDbAccess = new CategoryDbAccess();
                    CategoryData categoryData = new CategoryData();
                    categoryData.setCategoryWifiAccess("0");
                    categoryDbAccess.updateWifiAccess(categoryData, categoryName);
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
     * Returns true only when accessibility is on in system settings and the colon-separated
     * ENABLED_ACCESSIBILITY_SERVICES value has an entry containing the app's
     * MyAccessibilityService class name. A missing setting is logged and leaves the value 0, so
     * the result is false.
     */
    public boolean isAccessibilityEnabled(Context context) {
        int accessibilityEnabled = 0;
        try {
            accessibilityEnabled = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        TextUtils.SimpleStringSplitter stringSplitter = new TextUtils.SimpleStringSplitter(':');
        if (accessibilityEnabled == 1) {
            String settingValue = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                stringSplitter.setString(settingValue);
                while (stringSplitter.hasNext()) {
                    String accessabilityService = stringSplitter.next();
                    if (accessabilityService.contains("com.evmero.secureme.service.MyAccessibilityService")) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Non-cancelable dialog that explains why accessibility access is needed; its only exit is the
     * OK text, which closes it and opens the system accessibility settings, logging any failure to
     * start that screen.
     */
    public void accessibilityPermission() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.usage_access_permission_popup);

        //Transparency
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Returning true consumes every key event, including back, so the dialog cannot be closed
        // from the keyboard.
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                //Prevent dialog close on back press button
                return true;
            }
        });
        TextView okBtn = (TextView) dialog.findViewById(R.id.okBtn);
        TextView okTxt = (TextView) dialog.findViewById(R.id.okTxt);
        okTxt.setText(R.string.accessbility_dialog_txt);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(
                android.R.color.transparent);
        dialog.dismiss();
        dialog.cancel();
        dialog.show();

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                dialog.cancel();
                Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                try {
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.setOnCancelListener(new Dialog.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
                dialogInterface.cancel();
            }
        });
    }

    /**
     * Same layout as the accessibility dialog with notification wording; OK closes it and opens
     * the notification listener settings screen through the action string.
     */
    private void notificationAlert() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.usage_access_permission_popup);

        //Transparency
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView okBtn = (TextView) dialog.findViewById(R.id.okBtn);
        TextView okTxt = (TextView) dialog.findViewById(R.id.okTxt);
        okTxt.setText(R.string.notification_dialog_txt);

        dialog.show();
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Activates the group without any dialog: it shows the toast, stores launcherUser and
     * userActivated set to 1, and opens UserLanucherAppsActivity; both branches do the same steps.
     */
    private void activateGroupPopup(String categoryName) {
        categoryDb.getDefaultAppsColum(categoryName);
        Set<String> totalAppsPrefSet = sharedPreferences.getStringSet("totalAppsSet", null);
        Log.e("TotalApps", "~~~" + totalAppsPrefSet);

        if (Utility.getSubscribeValueFromPref(context)) {
            Toast.makeText(context, categoryName + context.getString(R.string.groupActivated), Toast.LENGTH_LONG).show();
            editor.putString("launcherUser", categoryName);
            editor.putInt("userActivated", 1);
            editor.apply();
            intent = new Intent(context, UserLanucherAppsActivity.class);
            context.startActivity(intent);
        } else {
            Toast.makeText(context, categoryName + context.getString(R.string.groupActivated), Toast.LENGTH_LONG).show();
            editor.putString("launcherUser", categoryName);
            editor.putInt("userActivated", 1);
            editor.apply();
            intent = new Intent(context, UserLanucherAppsActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * Blurs a copy of the image with ScriptIntrinsicBlur at BLUR_RADIUS and returns it; null input
     * returns null. The script reads from one allocation and writes the other, then the result is
     * copied back into outputBitmap before the allocations, script and RenderScript context are
     * destroyed.
     */
    public Bitmap blur(Bitmap image) {
        if (null == image) return null;
        Bitmap outputBitmap = Bitmap.createBitmap(image);
        RenderScript renderScript = RenderScript.create(context);
        Allocation tmpIn = Allocation.createFromBitmap(renderScript, image);
        Allocation tmpOut = Allocation.createFromBitmap(renderScript, outputBitmap);
        // Element.U8_4 describes four 8-bit channels per pixel, which matches ARGB_8888 bitmaps.
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        theIntrinsic.setRadius(BLUR_RADIUS);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        tmpOut.copyTo(outputBitmap);
        tmpIn.destroy();
        tmpOut.destroy();
        theIntrinsic.destroy();
        renderScript.destroy();
        return outputBitmap;
    }

    /**
     * Offered to subscribed users whose group default-apps value is not in totalAppsSet. Yes
     * clears categoryAppsSet and opens CategoryAppsActivityforDefaultapp, plus PaymentActivity if
     * the user is not subscribed at tap time; No goes on to the clear-recents popup.
     */
    private void defaultAppAlert(String categoryName) {
        try {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.default_app_alert);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(true);
            dialog.show();

            Button yesBtn = dialog.findViewById(R.id.yesBtn);
            Button noBtn = dialog.findViewById(R.id.noBtn);
            yesBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences.Editor editor = context.getSharedPreferences("Preference", Context.MODE_PRIVATE).edit();
                    editor.putStringSet("categoryAppsSet", null);
                    editor.apply();
                    Intent intent = new Intent(context, CategoryAppsActivityforDefaultapp.class);
                    intent.putExtra("categoryName", categoryName);
                    context.startActivity(intent);
                    if (!Utility.getSubscribeValueFromPref(context)) {
                        context.startActivity(new Intent(context, PaymentActivity.class));
                    }
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            noBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showClearRecentsPopup(categoryName);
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
     * Deletes a group after confirmation. If it is the active launcher group, userActivated is set
     * to 0 and launcherUserAppsSet cleared first. The group is then removed through
     * CategoryDbAccess and its restrict-time row through DatabaseHelper, and the list reloads from
     * the database.
     */
    private void showAlertDialogDelete(String categoryName) {
        try {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.delete_category_popup);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            Button yesBtn = (Button) dialog.findViewById(R.id.yesBtn);
            Button noBtn = (Button) dialog.findViewById(R.id.noBtn);
            TextView actiontxt = (TextView) dialog.findViewById(R.id.categoryEt);
            // Builds HTML so the capitalized group name appears in bold inside the confirmation
            // question.
            actiontxt.setText(Html.fromHtml(context.getString(R.string.are_you_sure_want_to_delete_the_group) + " " + "<b>" + categoryName.substring(0, 1).toUpperCase() + categoryName.substring(1) + "</b>" + "  Group?"));
            yesBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FirebaseAnalyticsInstance.sendEvent(context, context.getString(R.string.categoryapps_screen), context.getString(R.string.delete_group_popup_dialog_yes_Button_cliked));
                    String getLauncherUser = sharedPreferences.getString("launcherUser", null);
                    // Compares names ignoring case, so a stored launcherUser of "kids" matches a
                    // group named "Kids".
                    if (categoryName.equalsIgnoreCase(getLauncherUser)) {
                        editor.putInt("userActivated", 0);
                        editor.putStringSet("launcherUserAppsSet", null);
                        editor.apply();
                    }
                    categoryDbAccess.deleteItem(categoryName);
                    databaseHelper = new DatabaseHelper(context);
                    databaseHelper.deleteItem(categoryName);
                    // Reloads from the database after both deletes, so the removed card disappears
                    // and positions shift on the next bind.
                    refreshCategoryList(categoryDb.getAllItemsData(context));
                    Toast.makeText(context, categoryName + context.getString(R.string.groupDeletedSuccessfully), Toast.LENGTH_LONG).show();
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            noBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FirebaseAnalyticsInstance.sendEvent(context, context.getString(R.string.categoryapps_screen), context.getString(R.string.delete_group_popup_dialog_no_Button_cliked));
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            dialog.setCancelable(true);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
