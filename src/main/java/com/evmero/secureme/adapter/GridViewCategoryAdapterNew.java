/*
 * RecyclerView adapter that draws one card per category (group) from a list of CategoryData and
 * hangs every group action off that card. For each row it lays out the group's apps in a nested
 * two-column grid. It picks the card background from the category's image URI, the default
 * wallpaper or the app wallpaper, and wires taps to the permissions screen, the background
 * listener, the activation flow and the time-restriction dialog. Activation writes launcherUser
 * and userActivated to the "Preference" SharedPreferences through the shared editor, then opens
 * UserLanucherAppsActivity. The time dialog reads and writes restriction rows through
 * DatabaseHelper, parking its views in fields that updateProgressInDialog and the picker callbacks
 * read back. The timer icon's click creates databaseHelper and seeds a default row before the
 * dialog opens, and the dialog relies on both.
 */
package com.evmero.secureme.adapter;

import android.annotation.SuppressLint;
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
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evmero.secureme.R;
import com.evmero.secureme.database.DatabaseHelper;
import com.evmero.secureme.database.RestrictApps;
import com.evmero.secureme.database.dbaccess.CategoryDbAccess;
import com.evmero.secureme.listener.CategoryListRefreshListener;
import com.evmero.secureme.listener.GroupBgListener;
import com.evmero.secureme.model.CategoryData;
import com.evmero.secureme.ui.AppsActivity;
import com.evmero.secureme.ui.ClearRecentAppsUserGuideActivity;
import com.evmero.secureme.ui.DefaultAppSelectNewActivity;
import com.evmero.secureme.ui.GroupPermissionsActivity;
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
 * The lint suppression covers the whole adapter, its ViewHolder and the DoubleClickListener
 * included. Rows are built from the group_apps_list_row layout, and ViewHolder caches that
 * layout's views.
 */
@SuppressLint("RestrictedApi")
public class GridViewCategoryAdapterNew extends RecyclerView.Adapter<GridViewCategoryAdapterNew.ViewHolder> {
    /**
     * Used for inflation, preferences, database helpers, toasts and every dialog and startActivity
     * call, so it has to be a context that can host dialog windows, such as an Activity.
     */
    private final Context context;
    private LayoutInflater mInflater;
    /**
     * Both point at the private "Preference" file; every write in this class goes through the
     * shared editor and ends with apply(), so it is saved asynchronously.
     */
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    /**
     * categoryDb is made once in the constructor; categoryDbAccess is replaced on each bind, so
     * the activate click and the delete dialog, which use it, work only after at least one row has
     * been bound.
     */
    private CategoryDbAccess categoryDb, categoryDbAccess;
    /**
     * Holds the caller's list itself, not a copy: refreshList clears and refills that same object,
     * while refreshCategoryList swaps in a new reference.
     */
    private List<CategoryData> categorysList;
    /**
     * Snapshot of the totalAppsSet preference taken at construction; onBindViewHolder reads the
     * preference again rather than relying on this value.
     */
    private Set<String> totalAppsSet;
    private CategoryListRefreshListener categoryListRefreshListener;
    /**
     * Reused by each activation path to hold the launcher Intent it starts.
     */
    private Intent intent;
    /**
     * Points at the switch of the time-restriction dialog opened most recently; it is reassigned
     * each time that dialog opens.
     */
    private SwitchCompat restrictSwitch;
    /**
     * Created by the timer icon's click and by the delete confirmation; the time dialog uses
     * whatever instance is here, so it must be set before that dialog is shown.
     */
    private DatabaseHelper databaseHelper;
    private GroupBgListener groupBgListener;
    /**
     * Filled from the restriction rows when the time dialog opens; with several rows, the last
     * row's values are the ones left here.
     */
    private String startTimePicker, getFromHour, getToHour, getWallpaperPermission, getRestrictMode,
            getFromMinute, getFromAmPm, getToMinute, getToAmPm;
    private SimpleDateFormat sdf;
    /**
     * Copied from the dialog's time text views when OK is pressed, then parsed, validated and
     * saved.
     */
    private String startHour, startMinute, startStatus, endTimePicker, endHour, endMinute, endStatus;
    /**
     * Restriction on/off state kept in step with the dialog switch; it is a boxed Boolean, passed
     * to the database on save and unboxed when deciding whether to show the duration toast.
     */
    private Boolean restrictTimerSwitch;
    Calendar currentTime = Calendar.getInstance();
    /**
     * Views of the time dialog that is open; the pickers, the text watchers and
     * updateProgressInDialog all read and write these shared fields.
     */
    private TextView mHourFrom, mMinutFrom, mHourTo, mMinutTo, mAMType, mPMType;
    private String endamPm;
    /**
     * Scratch value for the end picker: the picked 24-hour hour folded to 1..12 before display.
     */
    private int hourOf12Hourformat;
    private List<RestrictApps> getRestrictTimerDetails = new ArrayList<>();

    /**
     * Scratch set reused on every bind: filled from one category's stored app string, copied into
     * the nested adapter, then cleared; being a HashSet it drops duplicates and does not keep the
     * stored order.
     */
    private HashSet<String> selectedAppsHashSet = new HashSet<>();
    private HashSet<String> categoryAppsHashSet;

    /**
     * Keeps the list and both listeners, opens the "Preference" file with its editor, and creates
     * the CategoryDbAccess used for lookups, renames and list reloads.
     */
    public GridViewCategoryAdapterNew(Context context, List<CategoryData> categoryLists, CategoryListRefreshListener categoryListRefreshListener, GroupBgListener groupBgListener) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        categorysList = categoryLists;
        this.categoryListRefreshListener = categoryListRefreshListener;
        this.groupBgListener = groupBgListener;
        sharedPreferences = context.getSharedPreferences("Preference", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        categoryDb = new CategoryDbAccess();
        totalAppsSet = sharedPreferences.getStringSet("totalAppsSet", null);
    }

    /**
     * Inflates with attachToRoot false because RecyclerView attaches the row view itself.
     */
    @Override
    public GridViewCategoryAdapterNew.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.group_apps_list_row, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    /**
     * Builds one card: resets visibility, wires five click targets, fills the nested app grid,
     * sets the name and background, then stops the holder from being recycled.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Read again on every bind so newly saved default-app values are seen; the click listener
        // below captures this bind-time value, not the value at click time.
        final Set<String> totalAppsPrefSet = sharedPreferences.getStringSet("totalAppsSet", null);
        String categoryName = categorysList.get(position).getCategoryName();
        // Stored app list for the group as one string, parsed below by splitting on commas and
        // stripping brackets and spaces; null means nothing is stored.
        String categoryAppsCount = categoryDb.getAppsList(categoryName);
        // Refreshes the field that the activate click and the delete confirmation use.
        categoryDbAccess = new CategoryDbAccess();
        Log.e("TAG", "categoryAppsCount: gridview adapter " + categoryAppsCount);
        // The row layout holds several variants; this adapter always shows the named card and
        // hides the create-group and default-name views.
        holder.createGroupLyt.setVisibility(View.GONE);
        holder.categoryNameTvDefault.setVisibility(View.GONE);
        holder.categoryNameTv.setVisibility(View.VISIBLE);
        holder.cardViewNew.setVisibility(View.VISIBLE);
        // Hands the category name and then the tapped view with its adapter position to the
        // listener, which handles choosing a background.
        holder.setwallpaperSelectImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                groupBgListener.setGroupBg(categoryName);
                groupBgListener.setGroupBgView(view, position);
            }
        });
        // Subscribers whose group's default-apps column value is already in totalAppsSet go
        // straight to the clear-recents warning; every other case asks about default apps first.
        holder.activateLyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (Utility.getSubscribeValueFromPref(context)) {
                    String defValueColumn = categoryDbAccess.getDefaultAppsColum(categoryName);
                    if (totalAppsPrefSet != null && totalAppsPrefSet.contains(defValueColumn)) {
                        showClearRecentsPopup(categoryName);
                    } else {
                        defaultAppAlert(categoryName);
                    }
                } else {
                    defaultAppAlert(categoryName);
                }
            }
        });
        String replace;
        // With no stored string the nested grid is left without a new adapter.
        if (categoryAppsCount != null) {
            String[] categoryAppsCountStr = categoryAppsCount.split(",");
            for (int i = 0; i < categoryAppsCountStr.length; i++) {
                // Strips list punctuation from each piece, e.g. "[com.a, com.b]" splits into
                // "[com.a" and " com.b]", which become "com.a" and "com.b".
                replace = categoryAppsCountStr[i].replace("[", "").replace("]", "").replace(" ", "");
                selectedAppsHashSet.add(replace);
            }
            // Two columns of app icons inside each card.
            GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
            holder.appsRecyclerView.setLayoutManager(layoutManager);
            // A new ArrayList is handed over, so clearing the shared set afterwards does not empty
            // the nested adapter's data.
            GroupAppsAdapterNew groupAppsAdapterNew = new GroupAppsAdapterNew(context, new ArrayList<>(selectedAppsHashSet));
            holder.appsRecyclerView.setAdapter(groupAppsAdapterNew);
            Log.e("TAG", "selectedAppsHashSet: gridview adapter " + selectedAppsHashSet);
            // Without this clear, apps from rows bound earlier would carry over into the next
            // row's grid, since the set is a field.
            selectedAppsHashSet.clear();
            Log.e("TAG", "selectedAppsHashSet: gridview adapter " + selectedAppsHashSet);
        }

        // Tapping the card body logs an analytics event and opens GroupPermissionsActivity for
        // this group, passing activityFrom "fromGroupPermission" and the name as gridCategoryName.
        holder.cardViewNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("alexclickeventwork", "onClick: options");
                FirebaseAnalyticsInstance.sendEvent(context, context.getString(R.string.categoryapps_screen),
                        context.getString(R.string.deletebutton_cliked));

                new CategoryDbAccess();
                CategoryData categoryData = new CategoryData();
                categoryData.equals("1");
                categoryDb.getCategoryID(categoryName);
                Intent intent = new Intent(context, GroupPermissionsActivity.class);
                intent.putExtra("activityFrom", "fromGroupPermission");
                intent.putExtra("gridCategoryName", categoryName);
                context.startActivity(intent);
            }
        });

        // The options icon opens the same permissions screen with the same extras, without the
        // analytics event.
        holder.options.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("alexclickeventwork", "onClick: options");
                new CategoryDbAccess();
                CategoryData categoryData = new CategoryData();
                categoryData.equals("1");
                categoryDb.getCategoryID(categoryName);
                Intent intent = new Intent(context, GroupPermissionsActivity.class);
                intent.putExtra("activityFrom", "fromGroupPermission");
                intent.putExtra("gridCategoryName", categoryName);
                context.startActivity(intent);

            }
        });
        // Loads this group's restriction rows; with none stored it first inserts a default row, so
        // the dialog always finds a row to read.
        holder.timerSelectImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("alexclickeventwork", "onClick: options");
                databaseHelper = new DatabaseHelper(context);
                getRestrictTimerDetails = databaseHelper.getTableDetails(categoryName);
                Log.e("alexclickeventwork", "onClick: options getRestrictTimerDetails ````" + getRestrictTimerDetails);

                if (getRestrictTimerDetails.isEmpty()) {
                    // Default row: both flags false, from 00:00 AM, to 00:00 PM. The "00" hours
                    // are the placeholder that the dialog's checks reject and its "Set Time"
                    // display recognises.
                    databaseHelper.setRestrictTimeForGroup(categoryName, false, false, "00", "00", "AM", "00", "00", "PM");
                }
                // Relies on the databaseHelper field set just above.
                showAlertDialogRestrictTimeLimits(categoryName);
            }
        });

        // Any exception here, such as substring on an empty name, is printed and leaves the rest
        // of the name and background setup undone for this row.
        try {
            String categoryNameStr = categoryName;
            // Capitalises the first letter only, e.g. "music" becomes "Music".
            holder.categoryNameTv.setText(categoryNameStr.substring(0, 1).toUpperCase() + categoryNameStr.substring(1));
            String categoryAppsBgImage = new CategoryDbAccess().getCategoryAppsBgImage(categoryName);
            Log.e("categoryAppsBgImage", "categoryAppsBgImage" + categoryAppsBgImage);
            // 0 when the key is absent, which selects the app wallpaper branch below.
            int defaultWallpaper = sharedPreferences.getInt("defaultWallpaper", 0);
            // Background priority: the category's own image URI, then the default wallpaper when
            // the flag is 1, otherwise the app wallpaper path; a null path at the chosen step
            // leaves the layout's background unchanged.
            if (categoryAppsBgImage != null) {
                Bitmap bitmap1 = null;
                try {
                    // Loads the full image through the content resolver; an IOException, for
                    // example for a missing or unreadable URI, leaves the previous background.
                    bitmap1 = MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.parse(categoryAppsBgImage));
                    Drawable drawable = new BitmapDrawable(context.getResources(), bitmap1);
                    holder.constraintLayout.setBackground(drawable);
                } catch (IOException ignored) {
                }
            } else if (defaultWallpaper == 1) {
                String defaultWallpaperImgPath = sharedPreferences.getString("defaultWallpaperImgPath", null);
                if (defaultWallpaperImgPath != null) {
                    Bitmap bitmap = null;
                    try {
                        bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.parse(defaultWallpaperImgPath));
                        Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                        holder.constraintLayout.setBackground(drawable);
                    } catch (IOException ignored) {
                    }
                }
            } else {
                String appWallpaperImgPath = sharedPreferences.getString("wallpaperImagePath", null);
                if (appWallpaperImgPath != null) {
                    Bitmap bitmap = null;
                    try {
                        bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.parse(appWallpaperImgPath));
                        Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                        holder.constraintLayout.setBackground(drawable);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // RecyclerView will not put this holder into its recycled pool to be rebound to another
        // position.
        holder.setIsRecyclable(false);
    }

    /**
     * Confirmation dialog for activating a group; on confirm it saves the group as launcherUser
     * with userActivated 1 and opens UserLanucherAppsActivity, and both subscription branches do
     * the same.
     */
    public void activateGroupDialog(String categoryName, SwitchCompat activateLytSwitch) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // 90 percent of screen width, e.g. 1080 px gives 972 px.
        int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.90);
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The layout must be set before findViewById below can return its views.
        dialog.setContentView(R.layout.activate_group_dialog_home);
        // Back presses and outside touches do not close it; only the two buttons do.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        Button gotoHomeButton = (Button) dialog.findViewById(R.id.gotoHomeButton);
        Button activateGroupButton = (Button) dialog.findViewById(R.id.activateGroupButton);
        TextView groupNameTxt = (TextView) dialog.findViewById(R.id.groupNameTxt);
        // Appends the capitalised name in bold, e.g. "family" gives "... <b>Family</b>  Group?",
        // rendered by Html.fromHtml.
        String groupNameTxtContent = context.getString(R.string.activateGroupText)
                + " <b>" + categoryName.substring(0, 1).toUpperCase() + categoryName.substring(1) + "</b>  Group?";
        groupNameTxt.setText(Html.fromHtml(groupNameTxtContent));
        activateGroupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the activity starts, so it does not stay over the
                // launcher screen.
                dialog.dismiss();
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
        });
        // The Home button dismisses this dialog.
        gotoHomeButton.setOnClickListener(v -> {
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Asks whether to pick default apps for the group. Yes clears the pending categoryAppsSet
     * preference and opens DefaultAppSelectNewActivity for this group; No moves on to the
     * clear-recents warning.
     */
    private void defaultAppAlert(String categoryName) {
        try {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.default_app_select_dialog);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Window size is set after setContentView; 90 percent of screen width.
            int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.90);
            dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Not cancelable, so the user must answer Yes or No.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            final Button yesButton, noButton;
            yesButton = (Button) dialog.findViewById(R.id.yesBtn);
            noButton = (Button) dialog.findViewById(R.id.noBtn);

            yesButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    SharedPreferences sharedPreferences = context.getSharedPreferences("Preference", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // Putting null for a string set removes the key, so the selection screen
                    // starts with no stored pick.
                    editor.putStringSet("categoryAppsSet", null);
                    editor.apply();
                    Intent intent = new Intent(context, DefaultAppSelectNewActivity.class);
                    intent.putExtra("activityFrom", "fromGroupPermission");
                    intent.putExtra("gridCategoryName", categoryName);
                    context.startActivity(intent);
                    // For non-subscribers PaymentActivity is started after the selection screen,
                    // so it opens on top of it.
                    if (!Utility.getSubscribeValueFromPref(context)) {
                        context.startActivity(new Intent(context, PaymentActivity.class));
                    }
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }

                }
            });
            // No skips default-app selection and shows the clear-recents warning for the same
            // group.
            noButton.setOnClickListener(new View.OnClickListener() {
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
     * Prompt to add apps to a group: the close icon dismisses it and Add opens AppsActivity with
     * activityFrom "Home" and the group name as categoryAppsName.
     */
    private void showAlertDialogAddApps(String categoryName) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.add_apps_popup);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.90);
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Back closes it, but outside touches do not.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        int newWidth = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.98);

        // This later call replaces the 90 percent width set above, so the dialog ends up 98
        // percent wide.
        dialog.getWindow().setLayout(newWidth, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();

        final ImageView btn_close;
        btn_close = (ImageView) dialog.findViewById(R.id.btn_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing())
                    dialog.dismiss();
            }

        });

        final Button addBtn;
        addBtn = (Button) dialog.findViewById(R.id.addBtn);

        addBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent intent = new Intent(context, AppsActivity.class);
                intent.putExtra("activityFrom", "Home");
                intent.putExtra("categoryAppsName", categoryName);
                context.startActivity(intent);

                if (dialog.isShowing())
                    dialog.dismiss();
            }
        });
    }

    /**
     * Rename dialog: the field starts with the current name and the cursor at its end; Update
     * checks the input in order: blank, unchanged, taken, then saves.
     */
    private void showAlertDialogEditGroupName(String categoryName, int position) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.update_group_name_popup);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.98);
        dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        final ImageView btn_close;
        btn_close = (ImageView) dialog.findViewById(R.id.btn_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing())
                    dialog.dismiss();
            }

        });
        final EditText updateCategoryEt = (EditText) dialog.findViewById(R.id.updateCategoryEt);

        // Hint colour comes from the dark-mode aware colour resource.
        updateCategoryEt.setHintTextColor(context.getResources().getColor(R.color.darkmode_home_searchview_text_bg));

        updateCategoryEt.setText(categoryName);
        updateCategoryEt.setSelection(updateCategoryEt.getText().length());
        final Button updateBtn;
        updateBtn = (Button) dialog.findViewById(R.id.updateBtn);
        // Same EditText, viewed as a TextView for reading its text.
        final TextView updateCategoryName = updateCategoryEt;
        TextView tv_enterGroupName = (TextView) dialog.findViewById(R.id.tv_enter_groupname);
        // Error views start in whatever visibility the layout gives them and are only ever made
        // visible here, not hidden again.
        TextView tv_error_groupname = (TextView) dialog.findViewById(R.id.tv_error_groupname);

        updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Spaces are trimmed first, so a name made only of spaces is refused too.
                if (!(updateCategoryName.getText().toString().trim().length() > 0)) {
                    tv_enterGroupName.setVisibility(View.VISIBLE);

                } else if (categoryName.equals((updateCategoryName.getText().toString()))) {
                    // Saves the trimmed text, then reloads every category so the card shows the
                    // stored name.
                    categoryDb.updateGroupName(updateCategoryName.getText().toString().trim(), categoryName);
                    refreshCategoryList(categoryDb.getAllItemsData(context));
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } else if (categoryDb.isItemPressentUpdateGroupName(updateCategoryName.getText().toString().trim().toLowerCase(), position)) {
                    tv_error_groupname.setVisibility(View.VISIBLE);

                } else {
                    // New and free name: save it, reload the list, confirm with a toast and close.
                    categoryDb.updateGroupName(updateCategoryName.getText().toString().trim(), categoryName);
                    refreshCategoryList(categoryDb.getAllItemsData(context));
                    Toast.makeText(context, context.getString(R.string.groupname_changed_successfully), Toast.LENGTH_LONG).show();
                    if (dialog.isShowing())
                        dialog.dismiss();
                }
            }
        });
    }

    /**
     * One card per category in the current list.
     */
    @Override
    public int getItemCount() {
        return categorysList.size();
    }

    /**
     * Holds the row's views looked up once per inflated row; the name, background, nested grid and
     * click targets are what onBindViewHolder uses.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView categoryNameTv, totalAppsCount, categoryNameTvDefault;
        private ImageView setwallpaperSelectImg, gallerySelectImg, timerSelectImg, options, wallpaperImg;
        private RecyclerView appsRecyclerView;
        private ConstraintLayout activateLyt, appsLyt, createGroupLyt;
        private RelativeLayout activateRyt;
        ConstraintLayout constraintLayout;
        private CardView cardView, cardViewNew;

        private ViewHolder(View itemView) {
            super(itemView);
            categoryNameTv = itemView.findViewById(R.id.categoryNameTv);
            setwallpaperSelectImg = itemView.findViewById(R.id.setwallpaperSelectImg);
            activateLyt = itemView.findViewById(R.id.activateLyt);
            totalAppsCount = itemView.findViewById(R.id.totalAppsCount);
            gallerySelectImg = itemView.findViewById(R.id.gallerySelectImg);
            activateRyt = itemView.findViewById(R.id.activateRyt);
            timerSelectImg = itemView.findViewById(R.id.timerSelectImg);
            options = itemView.findViewById(R.id.options);
            // The view found by id appsLyt is the one whose background onBindViewHolder replaces.
            constraintLayout = itemView.findViewById(R.id.appsLyt);
            wallpaperImg = itemView.findViewById(R.id.wallpaperImg);
            appsRecyclerView = itemView.findViewById(R.id.appsRecyclerView);
            createGroupLyt = itemView.findViewById(R.id.createGroupLyt);
            // The card field is bound to id cardView and is the click target for opening group
            // permissions.
            cardViewNew = itemView.findViewById(R.id.cardView);
            categoryNameTvDefault = itemView.findViewById(R.id.categoryNameTvDefault);
        }
    }

    /**
     * Popup menu anchored under the given view offering rename, delete and the mobile-data and
     * Wi-Fi access choices for one group.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void showDialogForSelection(View view, final String categoryName, final int position) {

        // Dismissed by touches outside but not inside, focusable, with a transparent overlay; the
        // colours come from the dark-mode aware resource.
        final SimpleTooltip tooltip = new SimpleTooltip.Builder(context)
                .anchorView(view)
                .gravity(Gravity.BOTTOM)
                .backgroundColor(context.getResources().getColor(R.color.darkmode_wallpaper_white_black))
                .arrowColor(context.getResources().getColor(R.color.darkmode_wallpaper_white_black))
                .arrowWidth(20)
                .arrowHeight(20)
                .dismissOnOutsideTouch(true)
                .dismissOnInsideTouch(false)
                .transparentOverlay(false)
                .overlayWindowBackgroundColor(Color.TRANSPARENT)
                .contentView(R.layout.popup_content1)
                .focusable(true)
                .build();

        // Green variants of the access icons, shown when the stored flag is "1"; tapping them
        // opens the restrict dialogs.
        final ImageView wifiAccessGreen = (ImageView) tooltip.findViewById(R.id.wifiAccess_green);
        final ImageView mobileDataAccessGreen = (ImageView) tooltip.findViewById(R.id.mobileDataAccess_green);

        tooltip.findViewById(R.id.editGroupName).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each menu action opens its dialog first and then closes the popup if still
                // showing.
                showAlertDialogEditGroupName(categoryName, position);
                if (tooltip.isShowing())
                    tooltip.dismiss();
            }
        });
        tooltip.findViewById(R.id.delete_group).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FirebaseAnalyticsInstance.sendEvent(context, context.getString(R.string.categoryapps_screen),
                        context.getString(R.string.deletebutton_cliked));
                // The delete dialog only opens here; the row is removed later by its Yes handler.
                showAlertDialogDelete(categoryName);
                // Rebinds all rows straight away, before the user has answered the delete dialog.
                notifyDataSetChanged();
                if (tooltip.isShowing())
                    tooltip.dismiss();
            }
        });
        tooltip.findViewById(R.id.mobileDataAccess).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertDialogMobileDataAccess(categoryName);
                if (tooltip.isShowing())
                    tooltip.dismiss();
            }
        });
        tooltip.findViewById(R.id.mobileDataAccess_green).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertDialogMobileDataAccessrestrict(categoryName);
                if (tooltip.isShowing())
                    tooltip.dismiss();
            }
        });
        tooltip.findViewById(R.id.wifiAccess).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertDialogWifiAccess(categoryName);
                if (tooltip.isShowing())
                    tooltip.dismiss();
            }
        });
        tooltip.findViewById(R.id.wifiAccess_green).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertDialogWifiAccessrestrict(categoryName);
                if (tooltip.isShowing())
                    tooltip.dismiss();
            }
        });

        final CategoryDbAccess categoryDataAccess = new CategoryDbAccess();
        CategoryData categoryData = new CategoryData();
        Log.e("categorydataccess", "====>1" + categoryData);
        // Flag as a string: "1" shows the green icon, any other value hides it, and null leaves
        // the layout's default visibility.
        final String categoryAppsMobileDataAccess = categoryDataAccess.getCategoryAppsMobileDataAccess(categoryName);
        if (categoryAppsMobileDataAccess != null) {
            if (categoryAppsMobileDataAccess.equalsIgnoreCase("1")) {
                mobileDataAccessGreen.setVisibility(View.VISIBLE);
            } else {
                mobileDataAccessGreen.setVisibility(View.GONE);
            }
        }
        String categoryAppsWifiAccess = categoryDataAccess.getCategoryAppsWifiAccess(categoryName);
        if (categoryAppsWifiAccess != null) {
            if (categoryAppsWifiAccess.equalsIgnoreCase("1")) {
                wifiAccessGreen.setVisibility(View.VISIBLE);
            } else {
                wifiAccessGreen.setVisibility(View.GONE);
            }
        }
        // Shown only after both icon visibilities are set, so the popup opens in its final state.
        tooltip.show();
    }

    /**
     * Swaps in the given list without copying it and rebinds every row.
     */
    public void refreshCategoryList(List<CategoryData> categoryLists) {
        categorysList = categoryLists;
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the current list in place from name, background image and apps count of each source
     * item, sorted by Utility.categoryNameAscComparator; an exception is printed and skips the
     * rebind.
     */
    public void refreshList(List<CategoryData> categoryLists) {
        try {
            // Clearing comes first, so passing the adapter's own list leaves it empty and copies
            // nothing.
            categorysList.clear();
            for (int i = 0; i < categoryLists.size(); i++) {
                CategoryData categoryDataObj = new CategoryData();
                categoryDataObj.setCategoryName(categoryLists.get(i).getCategoryName());
                categoryDataObj.setCategoryBgImage(categoryLists.get(i).getCategoryBgImage());
                categoryDataObj.setCategoryAppsCount(categoryLists.get(i).getCategoryAppsCount());
                categorysList.add(categoryDataObj);
                // Sorting after every add leaves the same ascending order as a single sort after
                // the loop.
                Collections.sort(categorysList, Utility.categoryNameAscComparator);
            }

            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebinds every row, so backgrounds are reloaded from the stored URIs and preferences.
     */
    public void setImage() {
        notifyDataSetChanged();
    }

    /**
     * Delete confirmation showing the group name in bold; Yes removes the group and No only logs
     * an event and closes.
     */
    private void showAlertDialogDelete(String categoryName) {
        try {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.delete_category_popup_new);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.90);
            dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);

            final Button yesButton, noButton;
            yesButton = (Button) dialog.findViewById(R.id.yesBtn);
            noButton = (Button) dialog.findViewById(R.id.noBtn);
            final TextView categoryEt;
            categoryEt = (TextView) dialog.findViewById(R.id.categoryEt);
            String deletePopupContent = context.getString(R.string.are_you_sure_want_to_delete_the_group)
                    + " <b>" + categoryName.substring(0, 1).toUpperCase() + categoryName.substring(1) + "</b>  Group?";
            categoryEt.setText(Html.fromHtml(deletePopupContent));
            yesButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    FirebaseAnalyticsInstance.sendEvent(context, context.getString(R.string.categoryapps_screen),
                            context.getString(R.string.delete_group_popup_dialog_yes_Button_cliked));
                    // If the deleted group is the active launcher group (matched ignoring case),
                    // activation is turned off and its saved app set removed before the rows are
                    // deleted.
                    String launcherUserName = sharedPreferences.getString("launcherUser", null);

                    if (categoryName.equalsIgnoreCase(launcherUserName)) {
                        editor.putInt("userActivated", 0);
                        editor.putStringSet("launcherUserAppsSet", null);
                        editor.apply();
                    }
                    // Removes the category through the instance set during binding, then the
                    // group's restriction rows through a new DatabaseHelper, which also replaces
                    // the field.
                    categoryDbAccess.deleteItem(categoryName);
                    databaseHelper = new DatabaseHelper(context);
                    databaseHelper.deleteItem(categoryName);
                    // Reloads all categories from the database and rebinds, so the deleted card
                    // disappears.
                    refreshCategoryList(categoryDb.getAllItemsData(context));
                    Toast.makeText(context, categoryName + context.getString(R.string.groupDeletedSuccessfully), Toast.LENGTH_LONG).show();
                    if (dialog.isShowing())
                        dialog.dismiss();
                }
            });
            noButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    FirebaseAnalyticsInstance.sendEvent(context, context.getString(R.string.categoryapps_screen),
                            context.getString(R.string.delete_group_popup_dialog_no_Button_cliked));
                    if (dialog.isShowing())
                        dialog.dismiss();
                }
            });
            // Back and outside touches both close this dialog.
            dialog.setCancelable(true);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Warning shown before activation: the info icon opens the clear-recent-apps guide, Cancel
     * closes, and Activate saves the group as the launcher user and opens the launcher screen.
     */
    private void showClearRecentsPopup(String categoryName) {
        try {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.clear_recent_warning_popup_new);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.90);
            dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            // Shown before the buttons are looked up; the layout is already set, so they are
            // found.
            dialog.show();

            final Button activateButton, cancelButton;
            activateButton = (Button) dialog.findViewById(R.id.activateBtn);
            cancelButton = (Button) dialog.findViewById(R.id.cancelBtn);
            ImageView iv_info = (ImageView) dialog.findViewById(R.id.iv_info);
            iv_info.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    context.startActivity(new Intent(context, ClearRecentAppsUserGuideActivity.class));
                    if (dialog.isShowing())
                        dialog.dismiss();
                }
            });
            final TextView activateWarning = (TextView) dialog.findViewById(R.id.popupTextView);

            cancelButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Log.e("activateBtn", "activateBtn4");
                    if (dialog.isShowing())
                        dialog.dismiss();

                }

            });
            activateButton.setOnClickListener(new View.OnClickListener() {
                // Both subscription branches store launcherUser and userActivated 1 and start
                // UserLanucherAppsActivity; only the non-subscriber branch also logs an analytics
                // event.
                public void onClick(View v) {
                    Log.e("activateBtn", "activateBtn1");

                    String defValueColumn = categoryDb.getDefaultAppsColum(categoryName);
                    Set<String> totalAppsPrefSet = sharedPreferences.getStringSet("totalAppsSet", null);

                    if (Utility.getSubscribeValueFromPref(context)) {
                        // Closing the dialog first keeps it from staying over the launcher screen.
                        if (dialog.isShowing())
                            dialog.dismiss();
                        Log.e("activateBtn", "activateBtn2");
                        Toast.makeText(context, categoryName + context.getString(R.string.groupActivated), Toast.LENGTH_LONG).show();
                        editor.putString("launcherUser", categoryName);
                        editor.putInt("userActivated", 1);
                        editor.apply();
                        intent = new Intent(context, UserLanucherAppsActivity.class);
                        context.startActivity(intent);
                    } else {
                        if (dialog.isShowing())
                            dialog.dismiss();
                        Log.e("activateBtn", "activateBtn3");

                        Toast.makeText(context, categoryName + context.getString(R.string.groupActivated), Toast.LENGTH_LONG).show();
                        editor.putString("launcherUser", categoryName);
                        editor.putInt("userActivated", 1);
                        editor.apply();
                        intent = new Intent(context, UserLanucherAppsActivity.class);
                        context.startActivity(intent);

                        FirebaseAnalyticsInstance.sendEvent(context, context.getString(R.string.home_screen),
                                context.getString(R.string.groupActivatedclicked));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the user to turn off the voice assistant; Yes opens HintScreenActivity with
     * TRANSPARENTHINTFROM "VoiceAssist", No just closes.
     */
    private void showAlertDialogDisableAssistant() {
        try {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.disable_voice_assistant_popup);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.90);
            dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

            final Button yesButton, noButton;
            yesButton = (Button) dialog.findViewById(R.id.yesBtn);
            noButton = (Button) dialog.findViewById(R.id.noBtn);

            yesButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(context, HintScreenActivity.class);
                    intent.putExtra("TRANSPARENTHINTFROM", "VoiceAssist");
                    context.startActivity(intent);
                    if (null != dialog && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            noButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (null != dialog && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Click listener that calls onDoubleClick when a click comes within DOUBLE_CLICK_TIME_DELTA of
     * the previous one, otherwise onSingleClick.
     */
    public abstract class DoubleClickListener implements View.OnClickListener {

        /**
         * The window is 5 seconds, much longer than a usual double-tap.
         */
        private static final long DOUBLE_CLICK_TIME_DELTA = 5000;//milliseconds

        /**
         * Starts at 0, so the first click compares against the epoch and is always single.
         */
        long lastClickTime = 0;

        @Override
        public void onClick(View v) {
            long clickTime = System.currentTimeMillis();
            // With clicks at 0 s, 3 s and 9 s after a first one, the 3 s click is double (3000 <
            // 5000) and the 9 s one single (6000 ms gap), because the time is updated on every
            // click.
            if (clickTime - lastClickTime < DOUBLE_CLICK_TIME_DELTA) {
                onDoubleClick(v);
            } else {
                onSingleClick(v);
            }
            lastClickTime = clickTime;
        }

        /**
         * Package-private abstract hooks, so subclasses must sit in this package.
         */
        abstract void onSingleClick(View v);

        abstract void onDoubleClick(View v);
    }

    /**
     * Confirms granting mobile data access: Yes stores "1", No stores "0", both through a fresh
     * CategoryData carrying only that flag; Yes also shows a toast.
     */
    private void showAlertDialogMobileDataAccess(String categoryName) {
        try {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.mobiledata_alert);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.90);
            dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.setCancelable(true);
            // Back and outside touches close it without writing anything.
            dialog.show();


            final Button yesButton;
            final Button noButton;
            yesButton = (Button) dialog.findViewById(R.id.yesBtn);
            noButton = (Button) dialog.findViewById(R.id.noBtn);

            yesButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    CategoryDbAccess categoryDataAccess = new CategoryDbAccess();
                    CategoryData categoryData = new CategoryData();
                    categoryData.setCategoryDataAccess("1");
                    categoryDataAccess.updateDataAccess(categoryData, categoryName);
                    Log.e("groupname112", "~~~~~~raa" + categoryData);
                    Log.e("groupname112", "~~~~~~riii" + categoryName);
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Toast.makeText(context, "Mobile Data Access Enabled.", Toast.LENGTH_LONG).show();
                }
            });

            noButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    CategoryDbAccess categoryDataAccess = new CategoryDbAccess();
                    CategoryData categoryData = new CategoryData();
                    categoryData.setCategoryDataAccess("0");
                    categoryDataAccess.updateDataAccess(categoryData, categoryName);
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
     * Same layout with the restrict text: here Yes stores "0" and No stores "1", the reverse of
     * the grant dialog.
     */
    private void showAlertDialogMobileDataAccessrestrict(String categoryName) {
        try {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.mobiledata_alert);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.90);
            dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.setCancelable(true);
            dialog.show();


            final Button yesButton;
            final Button noButton;
            yesButton = (Button) dialog.findViewById(R.id.yesBtn);
            noButton = (Button) dialog.findViewById(R.id.noBtn);
            TextView popupTextView = (TextView) dialog.findViewById(R.id.popupTextView);
            // Replaces the layout's text so the same layout serves as the restrict prompt.
            popupTextView.setText(R.string.mobiledata_permission_restrict);

            yesButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    CategoryDbAccess categoryDataAccess = new CategoryDbAccess();
                    CategoryData categoryData = new CategoryData();
                    categoryData.setCategoryDataAccess("0");
                    categoryDataAccess.updateDataAccess(categoryData, categoryName);

                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Toast.makeText(context, "Mobile Data Access Disabled.", Toast.LENGTH_LONG).show();
                }
            });

            noButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    CategoryDbAccess categoryDataAccess = new CategoryDbAccess();
                    CategoryData categoryData = new CategoryData();
                    categoryData.setCategoryDataAccess("1");
                    categoryDataAccess.updateDataAccess(categoryData, categoryName);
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
     * Confirms granting Wi-Fi access: Yes stores "1", No stores "0" through updateWifiAccess; Yes
     * also shows a toast.
     */
    private void showAlertDialogWifiAccess(String categoryName) {
        try {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.wifisettings_permission);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.90);
            dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.setCancelable(true);
            dialog.show();


            final Button yesButton;
            final Button noButton;
            yesButton = (Button) dialog.findViewById(R.id.yesBtn);
            noButton = (Button) dialog.findViewById(R.id.noBtn);

            yesButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    CategoryDbAccess categoryDataAccess = new CategoryDbAccess();
                    CategoryData categoryData = new CategoryData();
                    categoryData.setCategoryWifiAccess("1");
                    categoryDataAccess.updateWifiAccess(categoryData, categoryName);

                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Toast.makeText(context, "Wi-Fi Access Enabled.", Toast.LENGTH_LONG).show();
                }
            });

            noButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    CategoryDbAccess categoryDataAccess = new CategoryDbAccess();
                    CategoryData categoryData = new CategoryData();
                    categoryData.setCategoryWifiAccess("0");
                    categoryDataAccess.updateWifiAccess(categoryData, categoryName);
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
     * Wi-Fi restrict prompt on the same layout: Yes stores "0" and No stores "1".
     */
    private void showAlertDialogWifiAccessrestrict(String categoryName) {
        try {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.wifisettings_permission);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.90);
            dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.setCancelable(true);
            dialog.show();


            final Button yesButton;
            final Button noButton;
            yesButton = (Button) dialog.findViewById(R.id.yesBtn);
            noButton = (Button) dialog.findViewById(R.id.noBtn);
            TextView popupTextView = (TextView) dialog.findViewById(R.id.popupTextView);
            popupTextView.setText(R.string.wifisettings_permission_restrict);

            yesButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    CategoryDbAccess categoryDataAccess = new CategoryDbAccess();
                    CategoryData categoryData = new CategoryData();
                    categoryData.setCategoryWifiAccess("0");
                    categoryDataAccess.updateWifiAccess(categoryData, categoryName);

                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Toast.makeText(context, "Wi-Fi Access Disabled.", Toast.LENGTH_LONG).show();


                }
            });

            noButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    CategoryDbAccess categoryDataAccess = new CategoryDbAccess();
                    CategoryData categoryData = new CategoryData();
                    categoryData.setCategoryWifiAccess("1");
                    categoryDataAccess.updateWifiAccess(categoryData, categoryName);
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
     * True when accessibility is switched on and the enabled-services setting lists this app's
     * accessibility service.
     */
    public boolean isAccessibilityEnabled(Context context) {

        int accessibilityEnabled = 0;
        try {
            // A missing setting throws, which is printed and leaves the value at 0, so the method
            // returns false.
            accessibilityEnabled = Settings.Secure.getInt(
                    context.getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        // The setting is a colon-separated list of services, split one entry at a time.
        final TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');

        if (accessibilityEnabled == 1) {
            String settingValue = Settings.Secure.getString(
                    context.getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                mStringColonSplitter.setString(settingValue);
                while (mStringColonSplitter.hasNext()) {
                    String accessibilityService = mStringColonSplitter.next();

                    // A substring match, so an entry in package/class form that contains the class
                    // name counts, e.g. "pkg/com.evmero.secureme.service.MyAccessibilityService".
                    if (accessibilityService.contains("com.evmero.secureme.service.MyAccessibilityService")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Non-dismissable prompt whose OK button closes it and opens the system accessibility settings
     * screen.
     */
    public void accessibilityPermission() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.usage_access_permission_popup);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.90);
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Returning true consumes every key, Back included, so the only way out is the OK button.
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface thisDialog, int keyCode, KeyEvent event) {
                return true;
            }
        });
        final TextView btn_ok = (TextView) dialog.findViewById(R.id.okBtn);
        final TextView okTxt = (TextView) dialog.findViewById(R.id.okTxt);
        okTxt.setText(R.string.accessbility_dialog_txt);

        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);

        // These run before show(), on a dialog not yet shown, so the dialog is still displayed
        // next.
        dialog.dismiss();
        dialog.cancel();
        dialog.show();

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                dialog.cancel();
                Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                try {
                    // Opening the settings screen is wrapped so a failure to start it is printed
                    // instead of thrown.
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Closes the dialog again when it is cancelled.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                dialog.cancel();
            }
        });
    }

    /**
     * Same permission layout with the notification text; OK closes it and opens the
     * notification-listener settings screen.
     */
    private void notificationAlert() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.usage_access_permission_popup);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.90);
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        final TextView btn_ok = (TextView) dialog.findViewById(R.id.okBtn);
        final TextView okTxt = (TextView) dialog.findViewById(R.id.okTxt);
        okTxt.setText(R.string.notification_dialog_txt);
        dialog.show();

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != dialog && dialog.isShowing()) {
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
     * Marks the group as the launcher user, sets userActivated to 1, shows a toast and opens
     * UserLanucherAppsActivity, whatever the subscription state.
     */
    private void activateGroupPopup(String categoryName) {
        final String defValueColumn = categoryDb.getDefaultAppsColum(categoryName);
        final Set<String> totalAppsPrefSet = sharedPreferences.getStringSet("totalAppsSet", null);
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
     * Blurs a bitmap with RenderScript's intrinsic Gaussian blur at BLUR_RADIUS; null input
     * returns null.
     */
    public Bitmap blur(Bitmap bkg) {
        if (bkg == null) {
            return null;
        }
        Bitmap blurredBitmap = Bitmap.createBitmap(bkg);

        RenderScript rs = RenderScript.create(context);

        Allocation input = Allocation.createFromBitmap(rs, bkg);
        Allocation output = Allocation.createFromBitmap(rs, blurredBitmap);

        // U8_4 elements match 4-byte-per-pixel bitmaps such as ARGB_8888.
        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        script.setRadius(BLUR_RADIUS);
        script.setInput(input);
        script.forEach(output);
        // The result is copied back before the allocations, script and context are destroyed,
        // which frees their native resources.
        output.copyTo(blurredBitmap);
        input.destroy();
        output.destroy();
        script.destroy();
        rs.destroy();

        return blurredBitmap;
    }

    /**
     * 25 is the largest radius ScriptIntrinsicBlur accepts.
     */
    private final static float BLUR_RADIUS = 25f;

    /**
     * Time-restriction dialog for one group: fills the from/to time views from the stored row,
     * lets the user pick times and toggle the switch, shows the span on a ring, and saves on OK.
     * The databaseHelper field must already be set when it is called.
     */
    private void showAlertDialogRestrictTimeLimits(String categoryName) {
        try {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.time_restrict_screen);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // 98 percent of screen width and full height.
            int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.98);

            dialog.getWindow().setLayout(width, WindowManager.LayoutParams.MATCH_PARENT);

            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            final RelativeLayout startTimeLayout, endTimeLayout;
            startTimeLayout = dialog.findViewById(R.id.start_time);
            endTimeLayout = dialog.findViewById(R.id.end_time);
            // Stored in fields so the picker callbacks, text watchers and updateProgressInDialog
            // work on this dialog's views.
            mHourFrom = (TextView) dialog.findViewById(R.id.txt_h);
            mMinutFrom = (TextView) dialog.findViewById(R.id.txt_m);
            mAMType = (TextView) dialog.findViewById(R.id.txt_am);
            mHourTo = (TextView) dialog.findViewById(R.id.txt_h2);
            mMinutTo = (TextView) dialog.findViewById(R.id.txt_m2);
            mPMType = (TextView) dialog.findViewById(R.id.txt_pm);
            restrictSwitch = (SwitchCompat) dialog.findViewById(R.id.switch_unlock_timer);

            final Button okButton;
            okButton = (Button) dialog.findViewById(R.id.okButton);

            ImageView btn_close = (ImageView) dialog.findViewById(R.id.btn_close);

            final ProgressBar circularProgressBar = (ProgressBar) dialog.findViewById(R.id.circularProgressBar);
            final TextView timerText = (TextView) dialog.findViewById(R.id.timerText);
            getRestrictTimerDetails = databaseHelper.getTableDetails(categoryName);

            // With several rows the loop leaves the last row's values in the fields.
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

            // With no rows the views keep the layout's text.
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

            // Turning the switch on is refused while either hour still shows the "00" placeholder:
            // the switch turns itself off again and a toast explains why.
            restrictSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        startHour = mHourFrom.getText().toString();
                        endHour = mHourTo.getText().toString();

                        // Hours picked through the pickers are shown as 1..12 without padding, so
                        // "00" only remains from the seeded default row.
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
                }
            });


            // Restores the stored mode, "1" meaning restriction on.
            if (getRestrictMode.equalsIgnoreCase("1")) {
                restrictSwitch.setChecked(true);
                restrictTimerSwitch = true;
            } else {
                restrictSwitch.setChecked(false);
                restrictTimerSwitch = false;
            }

            // Start-time picker, opened at the currently shown start time.
            startTimeLayout.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("ResourceType")
                @Override
                public void onClick(View v) {
                    Log.e("alexclickeventchecking", "startTimeLayout");

                    // Night mode uses the device-default dialog theme; the callbacks in both
                    // branches do the same work.
                    if (!MyApp.getInstance().isNightModeEnabled()) {
                        Calendar mCurrentTime = Calendar.getInstance();
                        // Converts the 12-hour text to 24-hour for the picker: "7" PM gives 19,
                        // "12" PM stays 12, "12" AM gives 0, and the "00" placeholder gives 0.
                        if (mAMType.getText().toString().equalsIgnoreCase("PM")) {
                            mCurrentTime.set(Calendar.HOUR_OF_DAY, mHourFrom.getText().toString().equalsIgnoreCase("12") ? Integer.parseInt(mHourFrom.getText().toString()) : Integer.parseInt(mHourFrom.getText().toString()) + 12);
                        } else {
                            mCurrentTime.set(Calendar.HOUR_OF_DAY, mHourFrom.getText().toString().equalsIgnoreCase("12") ? Integer.parseInt(mHourFrom.getText().toString()) - 12 : Integer.parseInt(mHourFrom.getText().toString()));
                        }
                        mCurrentTime.set(Calendar.MINUTE, Integer.parseInt(mMinutFrom.getText().toString()));
                        int hour = mCurrentTime.get(Calendar.HOUR_OF_DAY);
                        int minute = mCurrentTime.get(Calendar.MINUTE);
                        // The final false asks for a 12-hour picker with an AM/PM choice.
                        TimePickerDialog timePickerDialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                            @SuppressLint("ResourceType")
                            @Override
                            public void onTimeSet(TimePicker timePicker, int hours, int mins) {

                                String am_pm = "";

                                int selectedHour, selectedMinute;

                                selectedHour = hours;
                                selectedMinute = mins;
                                // Hours 12..23 are PM; 0..11 are AM.
                                am_pm = (selectedHour > 11) ? "PM" : "AM";

                                // Folds 24-hour to 12-hour: 13 gives 1, 12 gives 0 and 0 gives 0,
                                // the zeros being shown as "12" below.
                                int CurrentHour = (selectedHour > 11) ? selectedHour - 12 : selectedHour;
                                mAMType.setText(am_pm);
                                if (CurrentHour == 0) {
                                    mHourFrom.setText("12");
                                } else {
                                    mHourFrom.setText("" + CurrentHour);
                                }
                                // Minutes are padded to two digits ("05") while hours are not
                                // ("7").
                                if (selectedMinute < 10) {
                                    mMinutFrom.setText("0" + selectedMinute);
                                } else {
                                    mMinutFrom.setText("" + selectedMinute);
                                }
                                // Only used for the log line.
                                String AM_PM = String.format("%02d:%02d", selectedHour, selectedMinute) + am_pm;
                                Log.e("StartTime", "~~~~" + AM_PM);
                            }
                        }, hour, minute, false);

                        timePickerDialog.show();
                    } else {
                        Calendar mCurrentTime = Calendar.getInstance();
                        if (mAMType.getText().toString().equalsIgnoreCase("PM")) {
                            mCurrentTime.set(Calendar.HOUR_OF_DAY, mHourFrom.getText().toString().equalsIgnoreCase("12") ? Integer.parseInt(mHourFrom.getText().toString()) : Integer.parseInt(mHourFrom.getText().toString()) + 12);
                        } else {
                            mCurrentTime.set(Calendar.HOUR_OF_DAY, mHourFrom.getText().toString().equalsIgnoreCase("12") ? Integer.parseInt(mHourFrom.getText().toString()) - 12 : Integer.parseInt(mHourFrom.getText().toString()));
                        }
                        mCurrentTime.set(Calendar.MINUTE, Integer.parseInt(mMinutFrom.getText().toString()));
                        int hour = mCurrentTime.get(Calendar.HOUR_OF_DAY);
                        int minute = mCurrentTime.get(Calendar.MINUTE);
                        TimePickerDialog timePickerDialog = new TimePickerDialog(context, android.R.style.Theme_DeviceDefault_Dialog, new TimePickerDialog.OnTimeSetListener() {
                            @SuppressLint("ResourceType")
                            @Override
                            public void onTimeSet(TimePicker timePicker, int hours, int mins) {

                                String am_pm = "";

                                int selectedHour, selectedMinute;
                                selectedHour = hours;
                                selectedMinute = mins;
                                am_pm = (selectedHour > 11) ? "PM" : "AM";

                                int CurrentHour = (selectedHour > 11) ? selectedHour - 12 : selectedHour;
                                mAMType.setText(am_pm);
                                if (CurrentHour == 0) {
                                    mHourFrom.setText("12");
                                } else {
                                    mHourFrom.setText("" + CurrentHour);
                                }
                                if (selectedMinute < 10) {
                                    mMinutFrom.setText("0" + selectedMinute);
                                } else {
                                    mMinutFrom.setText("" + selectedMinute);
                                }
                                String AM_PM = String.format("%02d:%02d", selectedHour, selectedMinute) + am_pm;
                                Log.e("StartTime", "~~~~" + AM_PM);

                            }
                        }, hour, minute, false);

                        timePickerDialog.show();

                    }
                }
            });


            // End-time picker, opened at the currently shown end time and refused while the start
            // hour is still the "00" placeholder.
            endTimeLayout.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("ResourceType")
                @Override
                public void onClick(View v) {
                    Log.e("alexclickeventchecking", "endTimeLayout");
                    if (!MyApp.getInstance().isNightModeEnabled()) {
                        if (mHourFrom.getText().toString().equals("00")) {
                            Toast.makeText(context, context.getResources().getString(R.string.fromTimeError), Toast.LENGTH_LONG).show();
                        } else {
                            Calendar mCurrentTime = Calendar.getInstance();
                            // Same 12-hour to 24-hour conversion as the start picker, applied to
                            // the end fields.
                            if (mPMType.getText().toString().equalsIgnoreCase("PM")) {
                                mCurrentTime.set(Calendar.HOUR_OF_DAY, mHourTo.getText().toString().equalsIgnoreCase("12") ? Integer.parseInt(mHourTo.getText().toString()) : Integer.parseInt(mHourTo.getText().toString()) + 12);
                            } else {
                                mCurrentTime.set(Calendar.HOUR_OF_DAY, mHourTo.getText().toString().equalsIgnoreCase("12") ? Integer.parseInt(mHourTo.getText().toString()) - 12 : Integer.parseInt(mHourTo.getText().toString()));
                            }
                            mCurrentTime.set(Calendar.MINUTE, Integer.parseInt(mMinutTo.getText().toString()));
                            int hour = mCurrentTime.get(Calendar.HOUR_OF_DAY);
                            int minute = mCurrentTime.get(Calendar.MINUTE);

                            TimePickerDialog timePickerDialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                                @SuppressLint("ResourceType")
                                @Override
                                public void onTimeSet(TimePicker timePicker, int hours, int mins) {

                                    String am_pm = "";

                                    int selectedHour, selectedMinute;

                                    selectedHour = hours;
                                    selectedMinute = mins;
                                    am_pm = (selectedHour > 11) ? "PM" : "AM";

                                    // Same folding as the start picker, kept in the
                                    // hourOf12Hourformat field.
                                    hourOf12Hourformat = (selectedHour > 11) ? selectedHour - 12 : selectedHour;

                                    // Each setText on the end minute, AM/PM and hour views fires
                                    // its text watcher, so the ring is recalculated three times
                                    // and the last call sees all new values.
                                    if (selectedMinute < 10) {
                                        mMinutTo.setText("0" + selectedMinute);
                                    } else {
                                        mMinutTo.setText("" + selectedMinute);
                                    }
                                    mPMType.setText(am_pm);
                                    if (hourOf12Hourformat == 0) {
                                        hourOf12Hourformat = 12;
                                        mHourTo.setText("" + hourOf12Hourformat);
                                    } else {
                                        mHourTo.setText("" + hourOf12Hourformat);

                                    }
                                    String AM_PM = String.format("%02d:%02d", selectedHour, selectedMinute) + endamPm;
                                    Log.e("EndTime", "~~~~" + AM_PM);
                                }
                            }, hour, minute, false);

                            timePickerDialog.show();
                        }

                    } else {

                        // Same guard as the day-theme branch.
                        if (mHourFrom.getText().toString().equals("00")) {
                            Toast.makeText(context, context.getResources().getString(R.string.fromTimeError), Toast.LENGTH_LONG).show();
                        } else {
                            Calendar mCurrentTime = Calendar.getInstance();
                            if (mPMType.getText().toString().equalsIgnoreCase("PM")) {
                                mCurrentTime.set(Calendar.HOUR_OF_DAY, mHourTo.getText().toString().equalsIgnoreCase("12") ? Integer.parseInt(mHourTo.getText().toString()) : Integer.parseInt(mHourTo.getText().toString()) + 12);
                            } else {
                                mCurrentTime.set(Calendar.HOUR_OF_DAY, mHourTo.getText().toString().equalsIgnoreCase("12") ? Integer.parseInt(mHourTo.getText().toString()) - 12 : Integer.parseInt(mHourTo.getText().toString()));
                            }
                            mCurrentTime.set(Calendar.MINUTE, Integer.parseInt(mMinutTo.getText().toString()));
                            int hour = mCurrentTime.get(Calendar.HOUR_OF_DAY);
                            int minute = mCurrentTime.get(Calendar.MINUTE);

                            TimePickerDialog timePickerDialog = new TimePickerDialog(context, android.R.style.Theme_DeviceDefault_Dialog, new TimePickerDialog.OnTimeSetListener() {
                                @SuppressLint("ResourceType")
                                @Override
                                public void onTimeSet(TimePicker timePicker, int hours, int mins) {

                                    String am_pm = "";

                                    int selectedHour, selectedMinute;
                                    selectedHour = hours;
                                    selectedMinute = mins;
                                    am_pm = (selectedHour > 11) ? "PM" : "AM";

                                    hourOf12Hourformat = (selectedHour > 11) ? selectedHour - 12 : selectedHour;
                                    if (selectedMinute < 10) {
                                        mMinutTo.setText("0" + selectedMinute);
                                    } else {
                                        mMinutTo.setText("" + selectedMinute);
                                    }
                                    mPMType.setText(am_pm);
                                    if (hourOf12Hourformat == 0) {
                                        hourOf12Hourformat = 12;
                                        mHourTo.setText("" + hourOf12Hourformat);
                                    } else {
                                        mHourTo.setText("" + hourOf12Hourformat);
                                    }
                                    String AM_PM = String.format("%02d:%02d", selectedHour, selectedMinute) + endamPm;
                                    Log.e("EndTime", "~~~~" + AM_PM);

                                    // This night-theme branch also recomputes the ring directly
                                    // after updating the views, on top of the watcher calls.
                                    String startTime = mHourFrom.getText().toString() + ":" + mMinutFrom.getText().toString() + " " + mAMType.getText().toString();
                                    String endTime = mHourTo.getText().toString() + ":" + mMinutTo.getText().toString() + " " + mPMType.getText().toString();

                                    Log.e("startTime11", "~~~~" + startTime);
                                    Log.e("endTime11", "~~~~" + endTime);

                                    // Parsing reads the English "AM"/"PM" markers set above.
                                    SimpleDateFormat format = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
                                    try {
                                        Date date1 = format.parse(startTime);
                                        Date date2 = format.parse(endTime);

                                        long timeDifference = date2.getTime() - date1.getTime();
                                        if (timeDifference < 0) {
                                            // Adds a day for spans over midnight: 10:00 PM to 6:00
                                            // AM is -16 h, plus 24 gives 8 hours and 8*100/24 = 33
                                            // percent.
                                            timeDifference += 24 * 60 * 60 * 1000;
                                        }
                                        // Counts whole hours only, truncated, then taken modulo
                                        // 24. A negative difference gets one day added. Example:
                                        // 9:30 AM to 5:00 PM is 7.5 h, shown as 7 hours and
                                        // 7*100/24 = 29 percent.
                                        long hoursDifference = (timeDifference / (60 * 60 * 1000)) % 24;

                                        // Calculate the percentage of the circular progress bar to be filled
                                        long hoursPercentage = (hoursDifference * 100) / 24;

                                        // Update the progress of the circular progress bar
                                        circularProgressBar.setProgress((int) hoursPercentage);

                                        // Show the time difference in the timer text view
                                        timerText.setText(hoursDifference + " hours");

                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }

                                }
                            }, hour, minute, false);

                            timePickerDialog.show();

                        }

                    }
                }
            });

            // Span built from the values loaded into the views when the dialog opened.
            String startTime = mHourFrom.getText().toString() + ":" + mMinutFrom.getText().toString() + " " + mAMType.getText().toString();
            String endTime = mHourTo.getText().toString() + ":" + mMinutTo.getText().toString() + " " + mPMType.getText().toString();

            Log.e("startTime11", "startTime11" + startTime);
            Log.e("startTime11", "endTime11" + endTime);

            SimpleDateFormat format = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);

            // Shows the loaded span once before the watchers are attached; the calculation further
            // down then overwrites its result.
            updateProgressInDialog(circularProgressBar, timerText);

            // Only the end hour, end minute and end AM/PM views are watched, so changing the start
            // time alone does not redraw the ring.
            mHourTo.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    updateProgressInDialog(circularProgressBar, timerText);
                }
            });

            mMinutTo.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    updateProgressInDialog(circularProgressBar, timerText);
                }
            });

            mPMType.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    updateProgressInDialog(circularProgressBar, timerText);
                }
            });

            // Opening calculation, with no day added for spans over midnight; its ring and text
            // are what the dialog shows first.
            try {
                Date date1 = format.parse(startTime);
                Date date2 = format.parse(endTime);

                long timeDifference = date2.getTime() - date1.getTime();
                // Whole hours only, e.g. 8:00 AM to 2:45 PM is 6.75 h, shown as 6 hours and
                // 6*100/24 = 25 percent.
                long hoursDifference = (timeDifference / (60 * 60 * 1000)) % 24;

                // Calculate the percentage of the circular progress bar to be filled
                long hoursPercentage = (hoursDifference * 100) / 24;
                // A span of zero whole hours, including any span under one hour, shows "Set Time"
                // instead of "0 hours", and so do the default row's placeholder times.
                if (hoursDifference == 0 || (startTime.equalsIgnoreCase("00:00 AM") && endTime.equalsIgnoreCase("00:00 PM"))) {
                    circularProgressBar.setProgress(0);
                    timerText.setText("Set Time");
                } else {
                    // Initialize the circular progress bar with the difference in percentage and the time difference in hours
                    circularProgressBar.setProgress((int) hoursPercentage);
                    timerText.setText(String.valueOf(hoursDifference) + " hours");
                }

                Log.e("4445556666", "differenceInHours" + hoursDifference);

            } catch (ParseException e) {
                e.printStackTrace();
            }

            // OK checks, in order: start hour placeholder, end hour placeholder, equal times, and
            // end before start, then saves.
            okButton.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("ResourceType")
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
                    // Times are compared as same-day clock times, so a span over midnight such as
                    // 10:00 PM to 6:00 AM is rejected as end before start.
                    sdf = new SimpleDateFormat("hh:mm aa", Locale.ENGLISH);

                    Date d1 = null;
                    Date d2 = null;
                    try {
                        d1 = sdf.parse(startTimePicker);
                        d2 = sdf.parse(endTimePicker);

                        if (startHour.equalsIgnoreCase("00")) {
                            Toast.makeText(context, context.getResources().getString(R.string.fromTimeError), Toast.LENGTH_LONG).show();
                        } else if (endHour.equalsIgnoreCase("00")) {
                            Toast.makeText(context, context.getResources().getString(R.string.endTimeError), Toast.LENGTH_LONG).show();
                        } else if (d1.equals(d2)) {
                            Toast.makeText(context, context.getResources().getString(R.string.sameTimeError), Toast.LENGTH_LONG).show();

                        } else if (d2.before(d1)) {
                            Toast.makeText(context, context.getResources().getString(R.string.validationTimeError), Toast.LENGTH_LONG).show();

                        } else {

                            // Stores the group's times with true for the first flag and the
                            // current switch state for the second.
                            databaseHelper.updateRestrictTimerTable(categoryName, true, restrictTimerSwitch, startHour, startMinute, startStatus, endHour, endMinute, endStatus);
                            if (dialog != null || dialog.isShowing()) {
                                // With restriction on, a toast shows the saved duration before the
                                // dialog closes.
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

            // Closes without saving; the fields keep what was shown.
            btn_close.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("ResourceType")
                @Override
                public void onClick(View v) {
                    if (dialog.isShowing())
                        dialog.dismiss();
                }

            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Redraws the ring and text from the six time views: both times at "12:00 AM" or the "00:00"
     * placeholder pair show "Set Time", otherwise the whole-hour span with a day added over
     * midnight.
     */
    private void updateProgressInDialog(ProgressBar circularProgressBar, TextView timerText) {
        String startTime = mHourFrom.getText().toString() + ":" + mMinutFrom.getText().toString() + " " + mAMType.getText().toString();
        String endTime = mHourTo.getText().toString() + ":" + mMinutTo.getText().toString() + " " + mPMType.getText().toString();

        // Parsing accepts one-digit hours such as "7:05 PM", since number fields in
        // SimpleDateFormat parsing do not need the pattern's width when a non-digit follows.
        SimpleDateFormat format = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
        try {
            // If both start time and end time are 12:00 AM, set progress bar to 0 and timerText to "Set Time"
            if ("12:00 AM".equals(startTime) && "12:00 AM".equals(endTime)) {
                timerText.setText("Set Time");
                circularProgressBar.setProgress(0);
                return;
            }

            Date date1 = format.parse(startTime);
            Date date2 = format.parse(endTime);
            if (date1 == null || date2 == null) {
                // Skip update progress if start time or end time is invalid
                return;
            }
            // Example: 11:00 PM to 2:30 AM gives -20.5 h, plus 24 is 3.5 h, shown as 3 hours and
            // 3*100/24 = 12 percent.
            long timeDifference = date2.getTime() - date1.getTime();
            if (timeDifference < 0) {
                timeDifference += 24 * 60 * 60 * 1000;
            }
            long hoursDifference = (timeDifference / (60 * 60 * 1000)) % 24;
            long hoursPercentage = (hoursDifference * 100) / 24;
            // The seeded placeholder pair shows "Set Time" instead of a computed span.
            if (startTime.equalsIgnoreCase("00:00 AM") && endTime.equalsIgnoreCase("00:00 PM")) {
                timerText.setText("Set Time");
                circularProgressBar.setProgress(0);
            } else {

                circularProgressBar.setProgress((int) hoursPercentage);
                timerText.setText(String.valueOf(hoursDifference) + " hours");
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a toast with the span from start to end as hours and minutes, e.g. 9:15 AM to 5:45 PM
     * gives 8 Hours 30 Minutes.
     */
    private void timeBetween(String startTimePicker, String endTimePicker) {

        SimpleDateFormat fmt = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
        try {
            Date d1 = fmt.parse(startTimePicker);
            Date d2 = fmt.parse(endTimePicker);

            long diff = d2.getTime() - d1.getTime();
            // Whole days are taken out first, so the hours below stay under 24.
            long diffDays = diff / (24 * 60 * 60 * 1000);

            diff -= diffDays * (24 * 60 * 60 * 1000);
            int diffHours = (int) (diff / (60 * 60 * 1000));
            // Minutes are what remains after the whole hours: 8.5 h gives 8 hours and 30 minutes.
            int diffMin = (int) ((diff - diffHours * 60 * 60 * 1000) / (60 * 1000));

            // Negative parts are flipped to positive, so the toast shows the size of the span
            // whatever its direction.
            if (diffHours < 0) {
                diffHours = -1 * diffHours;
            }
            if (diffMin < 0) {
                diffMin = -1 * diffMin;
            }
            Log.i("======= Hours ", " :: " + diffHours + " Min " + diffMin);

            Toast.makeText(context, "Locking time period " + diffHours + " Hours " + diffMin + " Minutes", Toast.LENGTH_LONG).show();

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
}
