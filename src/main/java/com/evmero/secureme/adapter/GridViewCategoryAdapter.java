/*
 * Shows the user's app groups as a RecyclerView grid with one card per CategoryData entry, and
 * handles the actions each card offers. Binding a card reads the group's stored app list from
 * CategoryDbAccess and keeps only the packages still found in the "totalAppsSet" preference. It
 * writes that trimmed list back to the database, then shows its size and a background image. Card
 * taps open group screens; the timer, options and activate controls open dialogs that read and
 * write CategoryDbAccess, DatabaseHelper and the private "Preference" SharedPreferences file. The
 * restrict-time dialog keeps its six time TextViews in adapter fields, so the adapter's own
 * onClick, registered on that dialog's start and end rows, can open time pickers and write the
 * chosen times back into them.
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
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
 * Besides adapting the group list, the adapter is the click listener for the start and end rows of
 * the restrict-time dialog. onClick tells the two apart by view id.
 */
public class GridViewCategoryAdapter extends RecyclerView.Adapter<GridViewCategoryAdapter.ViewHolder>  implements View.OnClickListener{

    /**
     * Used to inflate rows, build each Dialog, open the "Preference" file and start activities
     * from every handler in this adapter.
     */
    private final Context context;
    private LayoutInflater mInflater;
    /**
     * Created once in the constructor and shared by binding, renaming, the options menu, the
     * activate flow and list reloads.
     */
    private CategoryDbAccess categoryDb;
    /**
     * Backing list for the grid. refreshCategoryList swaps in a new list object, while refreshList
     * clears and refills the current object in place.
     */
    private List<CategoryData> categorysList;
    private CategoryListRefreshListener categoryListRefreshListener;
    private SharedPreferences sharedPreferences;
    /**
     * One editor kept for the adapter's lifetime. Queued puts reach the file only when apply runs,
     * which the activation and delete paths call after their last put.
     */
    private SharedPreferences.Editor editor;
    /**
     * The gallery icon hands background selection to this listener instead of picking an image
     * here.
     */
    private GroupBgListener groupBgListener;
    /**
     * Replaced with a new instance on each bind; the activate and delete handlers use whichever
     * instance the most recent bind stored.
     */
    private CategoryDbAccess categoryDbAccess;
    /**
     * Read once in the constructor and may be null when the preference was never written. Binding
     * and activation read the preference again instead of using this copy.
     */
    private Set<String> totalAppsSet;
    /**
     * Rebuilt from the database on each activate tap and holds that group's package names.
     */
    private HashSet<String> categoryAppsHashSet;
    /**
     * Scratch set of package names parsed during one bind. It is a field shared by all rows, so
     * the bind clears it before returning.
     */
    private HashSet<String> updatedAppsHashSet = new HashSet<>();
    /**
     * Collects the stored packages that still appear in the saved full app set during one bind.
     * Its size becomes the card's count text, and it is cleared right after.
     */
    private HashSet<String> availableAppsHashSet = new HashSet<>();
    /**
     * Holds the launcher intent from the most recent activation.
     */
    private Intent intent;
    /**
     * Radius handed to ScriptIntrinsicBlur in blur. That intrinsic accepts radii up to 25, so this
     * is its strongest blur.
     */
    private static final float BLUR_RADIUS = 25f;
    /**
     * Mirrors the restrict switch after its validation and is saved by the Done button. It also
     * decides whether the locking-period toast appears.
     */
    private Boolean restrictTimerSwitch;
    /**
     * Time strings such as "9:05 PM", assembled from the dialog's TextViews when Done is pressed
     * and parsed against "hh:mm aa".
     */
    private  String startTimePicker,endTimePicker;
    private SimpleDateFormat sdf;
    /**
     * Assigned by the timer icon's click handler before the restrict dialog opens;
     * showAlertDialogRestrictTimeLimits reads through it. The delete handler assigns a fresh one
     * of its own.
     */
    private DatabaseHelper databaseHelper;
    /**
     * Restriction rows returned for the group whose timer dialog was opened last.
     */
    private List<RestrictApps> getRestrictTimerDetails = new ArrayList<>();
    private SwitchCompat restrictSwitch;
    /**
     * Point at the views of the restrict dialog opened most recently. onClick reads and rewrites
     * them, so the picker rows work against that dialog's views.
     */
    private TextView mHourFrom,mHourTo,mMinutFrom,mMinutTo,mAMType,mPMType;
    /**
     * The get* values are copied from the restriction rows of the last timer dialog. Because they
     * are fields, they keep earlier values until another read replaces them.
     */
    private String startHour,startMinute,startStatus,endHour,endMinute,endStatus,getRestrictMode,getWallpaperPermission,getFromHour,getFromMinute,getFromAmPm,getToHour,getToMinute,getToAmPm;
    /**
     * End hour from the end picker converted to 1–12, with 0 mapped to 12, before it is written to
     * the end-hour TextView.
     */
    private int hourOf12Hourformat;
    private String endamPm;
    Calendar currentTime = Calendar.getInstance();

    /**
     * Saves the caller's list and listeners and opens the private "Preference" file. It also
     * creates the single editor and CategoryDbAccess instance the other methods reuse.
     */
    public GridViewCategoryAdapter(Context context, List<CategoryData> categoryDataList, CategoryListRefreshListener clRefreshListener, GroupBgListener gBgListener) {

        this.context                    = context;
        this.mInflater                  = LayoutInflater.from(context);
        this.categorysList              = categoryDataList;
        this.categoryListRefreshListener = clRefreshListener;
        this.groupBgListener            = gBgListener;
        this.sharedPreferences          = context.getSharedPreferences("Preference", Context.MODE_PRIVATE);
        this.editor                     = sharedPreferences.edit();
        this.categoryDb                 = new CategoryDbAccess();
        // getStringSet returns the null default when the key was never saved, so this field can be
        // null.
        this.totalAppsSet                = sharedPreferences.getStringSet("totalAppsSet", null);
    }

    /**
     * Inflates recyclerview_gridview without attaching it, because RecyclerView attaches the
     * returned holder's view itself.
     */
    @Override
    public  GridViewCategoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recyclerview_gridview, parent, false);
        return new GridViewCategoryAdapter.ViewHolder(view);
    }

    /**
     * Reconciles the group's stored apps with the saved full app set and writes the result back.
     * It then fills the name and count, wires the card's five click targets and loads the
     * background from the group's own image or the shared wallpaper path. The filter loop expects
     * "totalAppsSet" to exist whenever the group has a stored app list.
     */
    @Override
    public void onBindViewHolder(@NonNull GridViewCategoryAdapter.ViewHolder holder, int position) { // Load the background image

        // A holder marked non-recyclable is not reused for another position. A background set for
        // one group therefore never carries over to a group whose image is missing and leaves the
        // background untouched.
        holder.setIsRecyclable(false);
        // Read again on every bind so a set saved after construction is seen here and in the
        // activate handler that captures it.
        final Set<String> totalAppsPrefSet = sharedPreferences.getStringSet("totalAppsSet", null);
        final String categoryName = categorysList.get(position).getCategoryName();
        // The stored value has the shape of a Java set printed as text, for example "[com.a,
        // com.b]", which the split below takes apart.
        String allCategoryApp = categoryDb.getAppsList(categoryName);
        // Stored in the field so that this card's activate handler and the delete dialog use a
        // database helper from a recent bind.
        categoryDbAccess = new CategoryDbAccess();

        if (allCategoryApp != null) {

            // Worked example: "[com.a, com.b]" splits into "[com.a" and " com.b]". Stripping
            // brackets and spaces then yields "com.a" and "com.b".
            String[] splt = allCategoryApp.split(",");

            for (String parts : splt) {

                String str = parts;
                // Every space is removed, not only the leading one after each comma, so entries
                // are assumed to contain no inner spaces.
                String strNew = str.replace("[", "").replace("]", "").replace(" ", "");
                // Putting the entries in a set drops any duplicate package names stored for the
                // group.
                updatedAppsHashSet.add(strNew);
            }

            // Keeps only the stored entries that still appear in the saved full app set, and
            // writes the count and list back to the database. The match compares whole package
            // names. The database is rewritten on every match, so the
            // last write holds the full set.
            for (String allApp : totalAppsPrefSet ) {

                for (String updatedApp : updatedAppsHashSet) {

                    // Exact, case-sensitive match. If no stored package matches, nothing is
                    // written, so the database keeps its previous list while the card shows 0.
                    if (updatedApp.equals(allApp)) {

                        Log.e("AvailableApps","~~~ "+allApp);
                        availableAppsHashSet.add(allApp);
                        CategoryDbAccess categoryDbAccess = new CategoryDbAccess();
                        CategoryData categoryData = new CategoryData();
                        categoryData.setCategoryAppsCount(availableAppsHashSet.size());
                        // toString prints the set as "[x, y]", the same bracketed comma-and-space
                        // form this bind splits apart, so the stored text can be read back the
                        // same way.
                        categoryData.setCategoryApps(availableAppsHashSet.toString());
                        categoryDbAccess.updateAppsCountCol(categoryData,categoryName);
                        categoryData.setCategoryName(categoryName);
                        categoryDbAccess.updateAppsColum(categoryData,categoryName);
                    }
                }
            }
            // Emptied here so the next row's bind starts with no packages left over from this
            // group.
            updatedAppsHashSet.clear();
        }


        try {

            // Capitalises only the first character. An empty name would throw, and the catch at
            // the end of this method logs it with the row only partly bound.
            holder.categoryNameTv.setText(categoryName.substring(0,1).toUpperCase()+categoryName.substring(1));
            // The count is the number of stored packages matched in this bind, and 0 when the
            // group has no stored list.
            holder.totalAppsCount.setText(context.getString(R.string.totalApps)+availableAppsHashSet.size());
            // Cleared only after the count is read, because the set is shared with the next row's
            // bind.
            availableAppsHashSet.clear();

            // Each card gets its own DoubleClickListener. A second tap within its 5000 ms window
            // goes to the empty onDoubleClick, so only the first tap in a burst opens the group.
            holder.cardView.setOnClickListener(new DoubleClickListener() {

                @Override
                public void onSingleClick(View v) {

                    SharedPreferences sharedPreferences = context.getSharedPreferences("Preference", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // Putting a null set removes the "categoryAppsSet" key, so the group screen
                    // starts without a selection left from an earlier visit.
                    editor.putStringSet("categoryAppsSet", null).apply();
                    Intent intent = new Intent(context, CategoryAppsActivity.class);
                    intent.putExtra("categoryName",categoryName);
                    context.startActivity(intent);
                }

                @Override
                void onDoubleClick(View v) { }
            });

            holder.gallerySelectImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The listener receives the group name first and then the tapped view and
                    // adapter position, so it knows which card's background to change.
                    groupBgListener.setGroupBg(categoryName);
                    groupBgListener.setGroupBgView(v,position);
                    }
            });

            holder.timerSelectImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A new DatabaseHelper is created on each tap and kept in the field, because
                    // the dialog opened below reads restriction rows through it.
                    databaseHelper              = new DatabaseHelper(context);
                    getRestrictTimerDetails     = databaseHelper.getTableDetails(categoryName);

                    // A group with no restriction row is given a default one: restriction off and
                    // both times "00:00". The dialog treats an hour of "00" as not yet chosen.
                    if(getRestrictTimerDetails.isEmpty()){

                        databaseHelper.setRestrictTimeForGroup(categoryName,false, false,"00","00", "AM","00","00", "PM");
                    }
                    // Opened after the seeding so the dialog always finds at least one row for a
                    // newly opened group.
                    showAlertDialogRestrictTimeLimits(categoryName);
                }
            });

            holder.options.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    new CategoryDbAccess();
                    new CategoryData();
                    // The group's database id is passed on as pos; the rename dialog uses it when
                    // checking for a duplicate name.
                    int catgoryId= categoryDb.getCategoryID(categoryName);
                    showDialogForSelection(view,categoryName,catgoryId);
                }
            });

           holder.activateRyt.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {

                   // Collects one SelectedApps entry per stored package. Only whether the list is
                   // empty is used below, to choose which dialog to show.
                   List<SelectedApps> items = new ArrayList<>();
                   // Read and split the same way as in the bind, for example "[com.a, com.b]"
                   // becomes "com.a" and "com.b".
                   String allCategoryApps = categoryDb.getAppsColum(categoryName);
                   categoryAppsHashSet = new HashSet<>();

                   if (allCategoryApps != null) {

                       String[] appsArray = allCategoryApps.split(",");
                       for (String parts : appsArray) {
                           String strNew = parts.replace("[", "").replace("]", "").replace(" ", "");
                           categoryAppsHashSet.add(strNew);
                       }
                   }

                   if (categoryAppsHashSet != null) {

                       for (String alCategorylauuchAppsTitle : categoryAppsHashSet) {

                           // A group saved with an empty set is stored as "[]". That splits into
                           // the single entry "[]", which strips to "" and is skipped, leaving
                           // items empty.
                           if (!alCategorylauuchAppsTitle.equalsIgnoreCase("")) {

                               SelectedApps selectedAppsList = new SelectedApps();
                               selectedAppsList.setAppName(alCategorylauuchAppsTitle);
                               selectedAppsList.setItemSelcted(true);
                               items.add(selectedAppsList);
                           }
                       }
                   }

                   // A group with at least one app goes on to activation. The dialog chosen
                   // depends on the subscription flag and on whether the group's default app is in
                   // the saved full app set.
                   if(categorysList!=null && !items.isEmpty()){

                       // Uses the categoryDbAccess field as left by the most recent bind, not a
                       // helper created for this tap.
                       String categoryDefaultApps = categoryDbAccess.getDefaultAppsColum(categoryName);

                       if(Utility.getSubscribeValueFromPref(context)){
                           // A subscriber whose group's default app is in the saved full app set
                           // goes straight to the clear-recents step.
                           if (totalAppsPrefSet.contains(categoryDefaultApps)) {
                               //Clear recents pop up
                               showClearRecentsPopup(categoryName);

                           } else  {
                               // Otherwise the user is first asked about the default app.
                               // Non-subscribers take this path whatever their default app is.
                               defaultAppAlert(categoryName);
                           }

                       }else{
                           //Default Apps pop up
                           defaultAppAlert(categoryName);
                       }

                   }else{
                       // A group with no stored apps gets the prompt that leads to AppsActivity
                       // for adding apps.
                       showAlertDialogAddApps(categoryName);
                   }
               }
           });

            // A per-group image takes priority; the shared "wallpaperImagePath" preference is used
            // only when the group has none.
            String categoryImages = new CategoryDbAccess().getCategoryAppsBgImage(categoryName);
            sharedPreferences.getInt("defaultWallpaper", 0);

            if (categoryImages != null) {

                try {
                    // The stored text is parsed as a Uri and decoded through the content resolver.
                    // An IOException leaves the layout's own background in place.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.parse(categoryImages));
                    holder.constraintLayout.setBackground(new BitmapDrawable(context.getResources(), bitmap));
                } catch (IOException e) {
                }

            } else {

                // Fallback used for every group without its own image; when this preference is
                // also absent, the layout background stays.
                String wallpaperImagePath = sharedPreferences.getString("wallpaperImagePath", null);

                if (wallpaperImagePath != null) {

                    try {
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.parse(wallpaperImagePath));
                        holder.constraintLayout.setBackground(new BitmapDrawable(context.getResources(), bitmap));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }catch (Exception e){
            // Any failure during binding is logged, and the row keeps whatever was set before the
            // failure.
            e.printStackTrace();
        }
    }

    /**
     * Asks about the group's default app. Yes clears the saved selection and opens the default-app
     * group screen, and for non-subscribers opens PaymentActivity after it. No continues to the
     * clear-recents popup for activation.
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
                    SharedPreferences sharedPreferences = context.getSharedPreferences("Preference", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // Same removal of "categoryAppsSet" as the card tap does before opening a
                    // group screen.
                    editor.putStringSet("categoryAppsSet", null).apply();
                    Intent intent = new Intent(context, CategoryAppsActivityforDefaultapp.class);
                    intent.putExtra("categoryName", categoryName);
                    context.startActivity(intent);

                    // Non-subscribers get PaymentActivity started right after the group screen, so
                    // the payment screen is opened second.
                    if(Utility.getSubscribeValueFromPref(context)){

                    }else{
                        Intent in = new Intent(context, PaymentActivity.class);
                        context.startActivity(in);
                    }

                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });

            noBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Declining the default-app change does not stop activation; it goes to the
                    // same clear-recents popup the subscriber path uses.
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
     * Shown when a group has no apps. The add button opens AppsActivity for this group and closes
     * the dialog, and the close icon only dismisses it.
     */
    private void showAlertDialogAddApps(String categoryName) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.add_apps_popup);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        // Sizes the dialog to 98% of the screen width, truncated to whole pixels, for example 1080
        // px gives 1058.
        int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.98);
        dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
        ImageView closeBtn = dialog.findViewById(R.id.btn_close);
        Button addBtn = dialog.findViewById(R.id.addBtn);

        closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        addBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, AppsActivity.class);
                // The two extras tell AppsActivity it was opened from the home grid and which
                // group should receive the apps.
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
     * Renames a group after checking the new name. pos is the database id from getCategoryID, not
     * a list position. A successful rename reloads the whole list from the database.
     */
    private void showAlertDialogEditGroupName(final String categoryName,final int pos) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.update_group_name_popup);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.98);
        dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        ImageView closeBtn = dialog.findViewById(R.id.btn_close);

        closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        final EditText groupName    = dialog.findViewById(R.id.updateCategoryEt);
        groupName.setHintTextColor(context.getResources().getColor(R.color.darkmode_home_searchview_text_bg));
        groupName.setText(categoryName);
        // Puts the cursor after the current name so the user can edit from its end.
        groupName.setSelection(groupName.getText().length());
        Button updateBtn            = dialog.findViewById(R.id.updateBtn);
        final TextView tv_enter_groupname =  dialog.findViewById(R.id.tv_enter_groupname);


        final TextView tv_error_groupname =  dialog.findViewById(R.id.tv_error_groupname);

        updateBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // An empty or blank field shows the prompt; the length test counts trimmed
                // characters.
                if (groupName.getText().toString().trim().length() > 0) {

                    // The untrimmed field is compared with the old name. For example, "Work "
                    // against "Work" is treated as a change and goes through the duplicate check
                    // with the trimmed value "work".
                    if (categoryName.equals(groupName.getText().toString())) {

                        // An unchanged name is written back without the duplicate check and
                        // without the success toast.
                        categoryDb.updateGroupName(groupName.getText().toString().trim(),categoryName);
                        refreshCategoryList(categoryDb.getAllItemsData(context));

                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }

                    } else {

                        // The duplicate lookup receives the lower-cased, trimmed name together
                        // with the group's id.
                        boolean isPresent = categoryDb.isItemPressentUpdateGroupName(groupName.getText().toString().trim().toLowerCase(), pos);

                        if(isPresent){

                            // A duplicate name only reveals the error text; the dialog stays open
                            // for another try.
                            tv_error_groupname.setVisibility(View.VISIBLE);

                        }else{
                            categoryDb.updateGroupName(groupName.getText().toString().trim(),categoryName);
                            // Reloads every group from the database and swaps the new list in, so
                            // the renamed card is shown under its new name.
                            refreshCategoryList(categoryDb.getAllItemsData(context));
                            Toast.makeText(context,context.getString(R.string.groupname_changed_successfully), Toast.LENGTH_LONG).show();

                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    }

                } else {
                    tv_enter_groupname.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Counts the current backing list, which either refresh method may have replaced or refilled.
     */
    @Override
    public int getItemCount() {
        return categorysList.size();
    }

    /**
     * Handles taps on the start and end rows of the restrict dialog. Each tap opens a 12-hour
     * TimePickerDialog preset from the row's TextViews and writes the picked time back in h, mm
     * and AM/PM form.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.start_time) {

            // Open the picker at the currently shown start time
            Calendar calendar = Calendar.getInstance();
            // 12-hour to 24-hour conversion: "3" PM gives 15, "12" PM stays 12, "12" AM gives 0,
            // and the seeded "00" AM gives 0.
            if (mAMType.getText().toString().equalsIgnoreCase("PM")) {
                calendar.set(Calendar.HOUR_OF_DAY, mHourFrom.getText().toString().equalsIgnoreCase("12")
                        ? Integer.parseInt(mHourFrom.getText().toString())
                        : Integer.parseInt(mHourFrom.getText().toString()) + 12);
            } else {
                calendar.set(Calendar.HOUR_OF_DAY, mHourFrom.getText().toString().equalsIgnoreCase("12")
                        ? Integer.parseInt(mHourFrom.getText().toString()) - 12
                        : Integer.parseInt(mHourFrom.getText().toString()));
            }
            // Minutes are parsed as is, so "05" becomes 5 and "00" becomes 0.
            calendar.set(Calendar.MINUTE, Integer.parseInt(mMinutFrom.getText().toString()));
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);

            TimePickerDialog.OnTimeSetListener startTimeListener = new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
                    // Back to 12-hour form: 0 gives "12" AM, 12 gives "12" PM and 13 gives "1" PM.
                    String amPm = selectedHour > 11 ? "PM" : "AM";
                    int hour12 = selectedHour > 11 ? selectedHour - 12 : selectedHour;
                    mAMType.setText(amPm);
                    if (hour12 == 0) {
                        mHourFrom.setText("12");
                    } else {
                        mHourFrom.setText("" + hour12);
                    }
                    // Minutes are padded to two digits, but hours are not, so 9:05 PM is shown as
                    // "9", "05", "PM".
                    if (selectedMinute < 10) {
                        mMinutFrom.setText("0" + selectedMinute);
                    } else {
                        mMinutFrom.setText("" + selectedMinute);
                    }
                    Log.e("StartTime", "~~~~" + String.format("%02d:%02d", selectedHour, selectedMinute) + amPm);
                }
            };

            // Night mode picks a device-default dialog theme. The last argument false asks the
            // picker for a 12-hour clock with an AM/PM control.
            if (MyApp.getInstance().isNightModeEnabled()) {
                new TimePickerDialog(context, android.R.style.Theme_DeviceDefault_Dialog, startTimeListener, hour, minute, false).show();
            } else {
                new TimePickerDialog(context, startTimeListener, hour, minute, false).show();
            }

        } else if (id == R.id.end_time) {

            // The end picker stays closed while the start hour is still the unset "00", so a start
            // time has to be chosen first.
            if (mHourFrom.getText().toString().equals("00")) {
                Toast.makeText(context, context.getResources().getString(R.string.fromTimeError), Toast.LENGTH_LONG).show();
                return;
            }

            // Open the picker at the currently shown end time
            Calendar calendar = Calendar.getInstance();
            // Same conversion as for the start row: "12" AM gives 0, "12" PM gives 12 and "7" PM
            // gives 19.
            if (mPMType.getText().toString().equalsIgnoreCase("PM")) {
                calendar.set(Calendar.HOUR_OF_DAY, mHourTo.getText().toString().equalsIgnoreCase("12")
                        ? Integer.parseInt(mHourTo.getText().toString())
                        : Integer.parseInt(mHourTo.getText().toString()) + 12);
            } else {
                calendar.set(Calendar.HOUR_OF_DAY, mHourTo.getText().toString().equalsIgnoreCase("12")
                        ? Integer.parseInt(mHourTo.getText().toString()) - 12
                        : Integer.parseInt(mHourTo.getText().toString()));
            }
            calendar.set(Calendar.MINUTE, Integer.parseInt(mMinutTo.getText().toString()));
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);

            TimePickerDialog.OnTimeSetListener endTimeListener = new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
                    String amPm = selectedHour > 11 ? "PM" : "AM";
                    if (selectedHour > 11) {
                        hourOf12Hourformat = selectedHour - 12;
                    } else {
                        hourOf12Hourformat = selectedHour;
                    }
                    if (selectedMinute < 10) {
                        mMinutTo.setText("0" + selectedMinute);
                    } else {
                        mMinutTo.setText("" + selectedMinute);
                    }
                    mPMType.setText(amPm);
                    // Midnight and noon arrive as 0 after subtracting 12 and are shown as 12,
                    // matching the start-row conversion.
                    if (hourOf12Hourformat == 0) {
                        hourOf12Hourformat = 12;
                    }
                    mHourTo.setText("" + hourOf12Hourformat);
                    Log.e("EndTime", "~~~~" + String.format("%02d:%02d", selectedHour, selectedMinute) + endamPm);
                }
            };

            if (MyApp.getInstance().isNightModeEnabled()) {
                new TimePickerDialog(context, android.R.style.Theme_DeviceDefault_Dialog, endTimeListener, hour, minute, false).show();
            } else {
                new TimePickerDialog(context, endTimeListener, hour, minute, false).show();
            }
        }
    }

    /**
     * Caches the views of one grid card so onBindViewHolder can fill them without looking them up
     * on each bind.
     */
    class  ViewHolder extends RecyclerView.ViewHolder {

        private TextView categoryNameTv,totalAppsCount;
        private ImageView gallerySelectImg, timerSelectImg,options,wallpaperImg;
        private CardView cardView;
        private ConstraintLayout constraintLayout;
        private RelativeLayout activateRyt;

        private ViewHolder(View view) {

            super(view);
            categoryNameTv              =  view.findViewById(R.id.categoryNameTv);
            totalAppsCount              =  view.findViewById(R.id.totalAppsCount);
            gallerySelectImg            =  view.findViewById(R.id.gallerySelectImg);
            activateRyt                 =  view.findViewById(R.id.activateRyt);
            cardView                    =  view.findViewById(R.id.card_view);
            timerSelectImg              =  view.findViewById(R.id.timerSelectImg);
            options                     =  view.findViewById(R.id.options);
            constraintLayout            =  view.findViewById(R.id.constraintLayout);
            wallpaperImg                =  view.findViewById(R.id.wallpaperImg);

        }
    }

    /**
     * Rebinds every card, which reloads backgrounds from the database and the wallpaper preference
     * after an image change.
     */
    public void setImage() {
        notifyDataSetChanged();
    }

    /**
     * Warns the user to clear recent apps before activating the group, with an info icon that
     * opens the clear-recents guide. Activate stores the group as the launcher user and opens
     * UserLanucherAppsActivity.
     */
    private void showClearRecentsPopup(final String categoryName) {

        try {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.clear_recents_warning_popup);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(true);
            dialog.show();
            final ImageView info;
            final Button activateBtn = dialog.findViewById(R.id.activateBtn);
            final Button cancelBtn = dialog.findViewById(R.id.cancelBtn);
            info = dialog.findViewById(R.id.iv_info);

            info.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(context, ClearRecentAppsUserGuideActivity.class);
                    context.startActivity(intent);

                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });

            final TextView popupTextView = dialog.findViewById(R.id.popupTextView);
            // The group name is capitalised and wrapped in <b> so Html.fromHtml renders it in bold
            // inside the warning text.
            String category = "Before activating  <b>" + categoryName.substring(0,1).toUpperCase()+categoryName.substring(1)+"</b>" + "  group, please clear the recent apps to restrict access. Click (i) for more information.";
            popupTextView.setText(Html.fromHtml(category));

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
                public void onClick(View v) {

                    categoryDb.getDefaultAppsColum(categoryName);
                    sharedPreferences.getStringSet("totalAppsSet", null);

                    // Both branches close the popup, show the same toast, store the group and open
                    // the launcher screen. Only the non-subscriber branch also sends an analytics
                    // event.
                    if(Utility.getSubscribeValueFromPref(context)){

                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Toast.makeText(context, categoryName+context.getString(R.string.groupActivated), Toast.LENGTH_LONG).show();
                        // putString is queued and putInt(...).apply() writes both values in one
                        // commit.
                        editor.putString("launcherUser", categoryName);
                        editor.putInt("userActivated", 1).apply();
                        intent = new Intent(context, UserLanucherAppsActivity.class);
                        context.startActivity(intent);

                    }else{
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        Toast.makeText(context, categoryName+context.getString(R.string.groupActivated), Toast.LENGTH_LONG).show();
                        editor.putString("launcherUser", categoryName);
                        editor.putInt("userActivated", 1).apply();
                        intent = new Intent(context, UserLanucherAppsActivity.class);
                        context.startActivity(intent);
                        FirebaseAnalyticsInstance.sendEvent(context,context.getString(R.string.home_screen),context.getString(R.string.groupActivatedclicked));

                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the list reference rather than copying it, so later changes the caller makes to
     * that list show up after the next notify.
     */
    public void refreshCategoryList(List<CategoryData> categoryDataList) {
        this.categorysList  = categoryDataList;
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the list in place from copies that keep only name, background image and app count,
     * sorted with Utility.categoryNameAscComparator. The caller must pass a different list object,
     * because clearing the adapter's own list first would leave nothing to copy.
     */
    public void refreshList(List<CategoryData> categoryDataList) {

        try {

            this.categorysList.clear();
            for (int i = 0; i < categoryDataList.size(); i++) {

                final CategoryData categoryData = new CategoryData();
                categoryData.setCategoryName(categoryDataList.get(i).getCategoryName());
                categoryData.setCategoryBgImage(categoryDataList.get(i).getCategoryBgImage());
                categoryData.setCategoryAppsCount(categoryDataList.get(i).getCategoryAppsCount());
                this.categorysList.add(categoryData);
                // Sorting after each insertion ends in the same order as sorting once after the
                // loop.
                Collections.sort(categorysList, Utility.categoryNameAscComparator);
            }
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Offers to open HintScreenActivity with the "VoiceAssist" hint; No only closes the dialog.
     */
    private void showAlertDialogDisableAssistant() {

        try {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.disable_voice_assistant_popup);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            Button yesBtn = dialog.findViewById(R.id.yesBtn);
            Button noBtn = dialog.findViewById(R.id.noBtn);

            yesBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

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
                public void onClick(View v) {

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
     * Loads the group's restriction row into the dialog and validates the switch and times. Done
     * saves the times and switch state with updateRestrictTimerTable. When the restriction is on,
     * it also toasts the length of the locked period.
     */
    private void showAlertDialogRestrictTimeLimits(final String categoryName) {

        try {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.restrict_time_limits);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            int width = (int) (context.getResources().getDisplayMetrics().widthPixels *0.98);
            dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

            final RelativeLayout startTime, endTime;
            Button doneBtn  ;
            ImageView closeBtn;
            startTime       =  dialog.findViewById(R.id.start_time);
            endTime         =  dialog.findViewById(R.id.end_time);
            mHourFrom       =  dialog.findViewById(R.id.txt_h);
            mMinutFrom      =  dialog.findViewById(R.id.txt_m);
            mAMType         =  dialog.findViewById(R.id.txt_am);
            mHourTo         =  dialog.findViewById(R.id.txt_h2);
            mMinutTo        =  dialog.findViewById(R.id.txt_m2);
            mPMType         =  dialog.findViewById(R.id.txt_pm);
            restrictSwitch  =  dialog.findViewById(R.id.switch_unlock_timer);
            doneBtn         =  dialog.findViewById(R.id.doneBtn);
            closeBtn        =  dialog.findViewById(R.id.btn_close);

            // Reads through the DatabaseHelper the timer tap stored just before opening this
            // dialog.
            getRestrictTimerDetails              = databaseHelper.getTableDetails(categoryName);

            // When several rows come back, each one overwrites the fields, so the last row's
            // values are shown.
            for(RestrictApps restrictApps : getRestrictTimerDetails){
                getRestrictMode             = restrictApps.getRestrictMode();
                getWallpaperPermission      = restrictApps.getWallpaperPermission();
                getFromHour                 = restrictApps.getFromHour();
                getFromMinute               = restrictApps.getFromMinute();
                getFromAmPm                 = restrictApps.getFromAmPm();
                getToHour                   = restrictApps.getToHour();
                getToMinute                 = restrictApps.getToMinute();
                getToAmPm                   = restrictApps.getToAmPm();
            }

            // With no rows, the time TextViews keep their layout defaults instead of stored
            // values.
            if(!getRestrictTimerDetails.isEmpty()) {


                mHourFrom.setText(getFromHour);
                mMinutFrom.setText(getFromMinute);
                mAMType.setText(getFromAmPm);
                mHourTo.setText(getToHour);
                mMinutTo.setText(getToMinute);
                mPMType.setText(getToAmPm);
                Log.e("FromHour","~~~ "+getFromHour);
                Log.e("FromMinute","~~~ "+getFromMinute);
                Log.e("FromAmPm","~~~ "+getFromAmPm);
                Log.e("ToHour","~~~ "+getToHour);
                Log.e("ToMinute","~~~ "+getToMinute);
                Log.e("ToAmPm","~~~ "+getToAmPm);
                Log.e("Wallpaper","~~~~ "+getWallpaperPermission);
                Log.e("RestrictMode","~~~ "+getRestrictMode);
            }



            // Registered before the initial setChecked below, so restoring a stored "on" state
            // also runs this check. For example, a saved mode "1" with start hour "00" flips the
            // switch back off and shows the start-time error.
            restrictSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        startHour   = mHourFrom.getText().toString();
                        endHour     = mHourTo.getText().toString();
                        if(startHour.equalsIgnoreCase("00")){
                            restrictTimerSwitch = false;
                            // setChecked(false) calls this listener again with isChecked false,
                            // which also sets restrictTimerSwitch to false.
                            restrictSwitch.setChecked(false);
                            Toast.makeText(context, context.getResources().getString(R.string.fromTimeError),Toast.LENGTH_LONG).show();
                        }else if(endHour.equalsIgnoreCase("00")){
                            restrictTimerSwitch = false;
                            restrictSwitch.setChecked(false);
                            Toast.makeText(context, context.getResources().getString(R.string.endTimeError),Toast.LENGTH_LONG).show();
                        }else{
                            restrictTimerSwitch = true;
                        }
                    }else {
                        restrictTimerSwitch = false;
                    }
                }
            });
            // getRestrictMode is an adapter field, so when no row was read it still holds the
            // value from an earlier dialog, or null before any read.
            if(getRestrictMode.equalsIgnoreCase("1")) {
                restrictSwitch.setChecked(true);
                restrictTimerSwitch = true;
            }else{
                restrictSwitch.setChecked(false);
                restrictTimerSwitch = false;
            }

            // The adapter's own onClick receives these taps and opens the time pickers.
            startTime.setOnClickListener(this);
            endTime.setOnClickListener(this);

            doneBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    startHour   = mHourFrom.getText().toString();
                    startMinute = mMinutFrom.getText().toString();
                    startStatus = mAMType.getText().toString();
                    endHour     = mHourTo.getText().toString();
                    endMinute   = mMinutTo.getText().toString();
                    endStatus   = mPMType.getText().toString();
                    // Builds strings such as "9:05 PM". They parse with "hh:mm aa" in the English
                    // locale to times on the same day, so the comparisons below compare times of
                    // day.
                    startTimePicker = startHour+":"+startMinute+" "+startStatus;
                    endTimePicker   = endHour+":"+endMinute+" "+endStatus;
                    sdf = new SimpleDateFormat("hh:mm aa", Locale.ENGLISH);
                    try {
                        Date date1 = sdf.parse(startTimePicker);
                        Date date2 = sdf.parse(endTimePicker);

                        // Checks run in order: unset start hour, unset end hour, equal times, then
                        // end before start. A range such as 10:00 PM to 6:00 AM fails the last
                        // check, so a range cannot cross midnight.
                        if(startHour.equalsIgnoreCase("00")){
                            Toast.makeText(context, context.getResources().getString(R.string.fromTimeError),Toast.LENGTH_LONG).show();
                        }else if(endHour.equalsIgnoreCase("00")){
                            Toast.makeText(context, context.getResources().getString(R.string.endTimeError),Toast.LENGTH_LONG).show();
                        }else if(date1.equals(date2)){
                            Toast.makeText(context, context.getResources().getString(R.string.sameTimeError),Toast.LENGTH_LONG).show();

                        }else if(date2.before(date1)){
                            Toast.makeText(context, context.getResources().getString(R.string.validationTimeError),Toast.LENGTH_LONG).show();

                        }else{
                            // Saved only after all four checks pass. The second argument is always
                            // true here, and the switch state goes in as recorded by the listener.
                            databaseHelper.updateRestrictTimerTable(categoryName,true,restrictTimerSwitch,startHour,startMinute,startStatus,endHour, endMinute, endStatus);
                            if(dialog!= null || dialog.isShowing()){
                                if (restrictTimerSwitch) {
                                    // The locking-period toast appears only when the restriction
                                    // switch is on.
                                    timeBetween(startTimePicker , endTimePicker );
                                }
                                dialog.dismiss();
                            }
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            });

            closeBtn.setOnClickListener(new View.OnClickListener() {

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
     * Shows the length of the locked period as hours and minutes. Example: "9:00 AM" to "5:30 PM"
     * gives 30,600,000 ms. That is 8 hours with 1,800,000 ms left, or 30 minutes, so the toast
     * reads "Locking time period 8 Hours 30 Minutes".
     */
    private void timeBetween(String front , String rear) {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
        int hours = 0;
        int min = 0;

        try {
            String time1 = front;
            String time2 = rear;

            Date date1 = simpleDateFormat.parse(time1);
            Date date2 = simpleDateFormat.parse(time2);

            // Get msec from each, and subtract.
            long diff = date2.getTime() - date1.getTime();
            // The day constant 86,400,000 fits in an int. Because Done only calls this with a
            // same-day end after the start, diffDays comes out 0 on that path.
            int diffDays = (int) (diff / (24 * 60 * 60 * 1000));
            diff = diff - (diffDays * 24 * 60 * 60 * 1000);
            hours = (int) (diff / (60 * 60 * 1000));
            // The cast applies to the remaining milliseconds before the int division, so partial
            // minutes are dropped, for example 1,859,999 ms gives 30.
            min = (int) (diff - (hours * 60 * 60 * 1000)) / (60 * 1000);

            // Negative parts become positive, so a reversed pair would report the same size of
            // gap.
            if (hours < 0) {
                hours = -(hours);
            }

            if (min < 0) {
                min = -(min);
            }

            Log.i("======= Hours ", " :: " + hours + " Min " + min);
            Toast.makeText(context,"Locking time period " + hours + " Hours " + min + " Minutes", Toast.LENGTH_LONG).show();

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the options tooltip under the tapped icon with rename, delete, mobile-data and Wi-Fi
     * entries. The green data and Wi-Fi icons are shown when the stored flag is "1", and tapping
     * them opens the disabling variant of each dialog.
     */
    private void showDialogForSelection(View anchorView, final String categoryName, final int pos) {

        final SimpleTooltip tooltip = new SimpleTooltip.Builder(context)
                .anchorView(anchorView)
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
        // The green icons mark access already granted; the plain entries open the granting
        // dialogs.
        ImageView wifiIcon = tooltip.findViewById(R.id.wifiAccess_green);
        ImageView mobileDataIcon= tooltip.findViewById(R.id.mobileDataAccess_green);

        tooltip.findViewById(R.id.editGroupName).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showAlertDialogEditGroupName(categoryName,pos);
                if(tooltip.isShowing()){
                    tooltip.dismiss();
                }
            }
        });

        tooltip.findViewById(R.id.delete_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                FirebaseAnalyticsInstance.sendEvent(context,context.getString(R.string.categoryapps_screen),context.getString(R.string.deletebutton_cliked));
                // Deletion itself waits for the Yes button in the delete dialog; this only opens
                // it.
                showAlertDialogDelete(categoryName);
                notifyDataSetChanged();
                if(tooltip.isShowing()){
                    tooltip.dismiss();
                }
            }
        });

        tooltip.findViewById(R.id.mobileDataAccess).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showAlertDialogMobileDataAccess(categoryName);
                if(tooltip.isShowing()){
                    tooltip.dismiss();
                }
            }
        });

        tooltip.findViewById(R.id.mobileDataAccess_green).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showAlertDialogMobileDataAccessrestrict(categoryName);
                if(tooltip.isShowing()){
                    tooltip.dismiss();
                }
            }
        });

        tooltip.findViewById(R.id.wifiAccess).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showAlertDialogWifiAccess(categoryName);
                if(tooltip.isShowing()){
                    tooltip.dismiss();
                }
            }
        });

        tooltip.findViewById(R.id.wifiAccess_green).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showAlertDialogWifiAccessrestrict(categoryName);
                if(tooltip.isShowing()){
                    tooltip.dismiss();
                }
            }
        });

        CategoryDbAccess categoryDbAccess = new CategoryDbAccess();
        CategoryData categoryData = new CategoryData();
        Log.e("categorydataccess","====>1" + categoryData);
        String Category_Apps_Moblile_DataAccessValue = categoryDbAccess.getCategoryAppsMobileDataAccess(categoryName);
        // A null flag leaves the icon at the layout's default visibility.
        if (Category_Apps_Moblile_DataAccessValue != null) {
            if (Category_Apps_Moblile_DataAccessValue.equalsIgnoreCase("1")) {
                mobileDataIcon.setVisibility(View.VISIBLE);
            }
            else{
                mobileDataIcon.setVisibility(View.GONE);
            }
        }
        // Same "1" means visible rule as for mobile data, read from the Wi-Fi access column.
        String Category_Apps_Wifi_AccessValue = categoryDbAccess.getCategoryAppsWifiAccess(categoryName);
        if (Category_Apps_Wifi_AccessValue != null) {
            if (Category_Apps_Wifi_AccessValue.equalsIgnoreCase("1")) {
                wifiIcon.setVisibility(View.VISIBLE);
            }else{
                wifiIcon.setVisibility(View.GONE);
            }
        }
        // Shown only after both icon visibilities are set, so the menu opens with the current
        // access state.
        tooltip.show();

    }

    /**
     * Despite its name, the parameter receives the group name from showDialogForSelection and is
     * the row key for updateDataAccess. Yes stores "1" with an "Enabled" toast; No stores "0"
     * without a toast.
     */
    private void showAlertDialogMobileDataAccess(final String categoryImages) {

        try {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.mobiledata_alert);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(true);
            dialog.show();
            Button yesBtn = dialog.findViewById(R.id.yesBtn);
            Button noBtn = dialog.findViewById(R.id.noBtn);
            yesBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    CategoryDbAccess cdb = new CategoryDbAccess();
                    CategoryData categoryData = new CategoryData();
                    categoryData.setCategoryDataAccess("1");
                    cdb.updateDataAccess(categoryData, categoryImages);
                    Log.e("groupname112","~~~~~~raa" +  categoryData);
                    Log.e("groupname112","~~~~~~riii" +  categoryImages);
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Toast.makeText(context, "Mobile Data Access Enabled.", Toast.LENGTH_LONG).show();
                }
            });

            noBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    CategoryDbAccess cdb = new CategoryDbAccess();
                    CategoryData categoryData = new CategoryData();
                    categoryData.setCategoryDataAccess("0");
                    cdb.updateDataAccess(categoryData, categoryImages);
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
     * Same layout as the granting dialog but with the restrict text. Here Yes stores "0" and shows
     * "Disabled", while No stores "1", so either answer writes a value.
     */
    private void showAlertDialogMobileDataAccessrestrict(final String categoryImages) {

        try {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.mobiledata_alert);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(true);
            dialog.show();
            Button yesBtn = dialog.findViewById(R.id.yesBtn);
            Button noBtn = dialog.findViewById(R.id.noBtn);
            TextView popupTextView = dialog.findViewById(R.id.popupTextView);
            popupTextView.setText(R.string.mobiledata_permission_restrict);
            yesBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    CategoryDbAccess cdb = new CategoryDbAccess();
                    CategoryData categoryData = new CategoryData();
                    categoryData.setCategoryDataAccess("0");
                    cdb.updateDataAccess(categoryData, categoryImages);
                    if (dialog.isShowing()) {

                        dialog.dismiss();

                    }
                    Toast.makeText(context, "Mobile Data Access Disabled.", Toast.LENGTH_LONG).show();

                }
            });

            noBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    CategoryDbAccess cdb = new CategoryDbAccess();
                    CategoryData categoryData = new CategoryData();
                    categoryData.setCategoryDataAccess("1");
                    cdb.updateDataAccess(categoryData, categoryImages);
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
     * Wi-Fi counterpart of the mobile-data dialog, keyed by the group name: Yes stores "1" through
     * updateWifiAccess, No stores "0".
     */
    private void showAlertDialogWifiAccess(final String categoryImages) {

        try {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.wifisettings_permission);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(true);
            dialog.show();
            Button yesBtn = dialog.findViewById(R.id.yesBtn);
            Button noBtn = dialog.findViewById(R.id.noBtn);
            yesBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    CategoryDbAccess cdb = new CategoryDbAccess();
                    CategoryData categoryData = new CategoryData();
                    categoryData.setCategoryWifiAccess("1");
                    cdb.updateWifiAccess(categoryData, categoryImages);
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Toast.makeText(context, "Wi-Fi Access Enabled.", Toast.LENGTH_LONG).show();

                }
            });

            noBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    CategoryDbAccess cdb = new CategoryDbAccess();
                    CategoryData categoryData = new CategoryData();
                    categoryData.setCategoryWifiAccess("0");
                    cdb.updateWifiAccess(categoryData, categoryImages);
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
     * Restrict variant for Wi-Fi: Yes stores "0" with a "Disabled" toast, No stores "1".
     */
    private void showAlertDialogWifiAccessrestrict(final String categoryImages) {

        try {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.wifisettings_permission);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(true);
            dialog.show();
            Button yesBtn = dialog.findViewById(R.id.yesBtn);
            Button noBtn = dialog.findViewById(R.id.noBtn);
            TextView popupTextView = dialog.findViewById(R.id.popupTextView);
            popupTextView.setText(R.string.wifisettings_permission_restrict);
            yesBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    CategoryDbAccess cdb = new CategoryDbAccess();
                    CategoryData categoryData = new CategoryData();
                    categoryData.setCategoryWifiAccess("0");
                    cdb.updateWifiAccess(categoryData, categoryImages);
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Toast.makeText(context, "Wi-Fi Access Disabled.", Toast.LENGTH_LONG).show();

                }
            });

            noBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    CategoryDbAccess cdb = new CategoryDbAccess();
                    CategoryData categoryData = new CategoryData();
                    categoryData.setCategoryWifiAccess("1");
                    cdb.updateWifiAccess(categoryData, categoryImages);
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
     * Returns true only when accessibility is switched on and the enabled-services setting names
     * this app's MyAccessibilityService. A missing ACCESSIBILITY_ENABLED setting leaves the value
     * 0 and gives false.
     */
    public boolean isAccessibilityEnabled(Context context) {
        int accessibilityEnabled = 0;
        try {
            accessibilityEnabled = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);

        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        // ENABLED_ACCESSIBILITY_SERVICES is a colon-separated list of component names, for example
        // "pkg/.ServiceA:pkg/.ServiceB", which is why the splitter uses ':'.
        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');

        if (accessibilityEnabled == 1) {

            String settingValue = Settings.Secure.getString(
                    context.getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {

                mStringColonSplitter.setString(settingValue);

                while (mStringColonSplitter.hasNext()) {

                    String accessibilityService = mStringColonSplitter.next();

                    // contains rather than equals, so the entry matches whether the component is
                    // written in full or with extra text around the class name.
                    if (accessibilityService.contains("com.evmero.secureme.service.MyAccessibilityService")) {
                        return true;
                    }
                }
            }
        } else {
            return false;
        }

        return false;
    }

    /**
     * Shows a permission dialog that cannot be cancelled, touched away or closed with keys. Its OK
     * button closes it and opens the system accessibility settings.
     */
    public void accessibilityPermission() {

        final  Dialog accessibilityPermissiondialog = new Dialog(context);
        accessibilityPermissiondialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        accessibilityPermissiondialog.setCancelable(false);
        accessibilityPermissiondialog.setCanceledOnTouchOutside(false);
        accessibilityPermissiondialog.setContentView(R.layout.usage_access_permission_popup);
        accessibilityPermissiondialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        accessibilityPermissiondialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                // Returning true consumes every key, including Back, so OK is the only way out of
                // the dialog.
                return true;
            }
        });

        final TextView imgOk   =   accessibilityPermissiondialog.findViewById(R.id.okBtn);
        final TextView popUpDescription=  accessibilityPermissiondialog.findViewById(R.id.okTxt);
        popUpDescription.setText(R.string.accessbility_dialog_txt);
        Objects.requireNonNull(accessibilityPermissiondialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        accessibilityPermissiondialog.dismiss();
        accessibilityPermissiondialog.cancel();
        accessibilityPermissiondialog.show();

        imgOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                accessibilityPermissiondialog.dismiss();
                accessibilityPermissiondialog.cancel();

                Intent intent =   new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                try {
                    context.startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        accessibilityPermissiondialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {

                dialog.dismiss();
                dialog.cancel();
            }
        });
    }

    /**
     * Reuses the permission popup layout with the notification text. OK closes it and opens the
     * notification-listener settings screen by its action string.
     */
    private void notificationAlert() {

        final Dialog notificationPopup  = new Dialog(context);
        notificationPopup.requestWindowFeature(Window.FEATURE_NO_TITLE);
        notificationPopup.setCancelable(false);
        notificationPopup.setCanceledOnTouchOutside(false);
        notificationPopup.setContentView(R.layout.usage_access_permission_popup);
        notificationPopup.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final TextView imgOk   =   notificationPopup.findViewById(R.id.okBtn);
        final TextView popUpDescription=  notificationPopup.findViewById(R.id.okTxt);
        popUpDescription.setText(R.string.notification_dialog_txt);
        notificationPopup.show();

        imgOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (notificationPopup != null && notificationPopup.isShowing()) {
                    notificationPopup.dismiss();
                }
                Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Stores the group as "launcherUser", marks a user as activated and opens
     * UserLanucherAppsActivity. Both branches do the same steps.
     */
    private void activateGroupPopup(String categoryImage){

        String categoryDefaultApps = categoryDb.getDefaultAppsColum(categoryImage);
        Set<String> totalAppsPrefSet = sharedPreferences.getStringSet("totalAppsSet", null);

        if (Utility.getSubscribeValueFromPref(context)) {

            Toast.makeText(context, categoryImage + context.getString(R.string.groupActivated), Toast.LENGTH_LONG).show();
            editor.putString("launcherUser", categoryImage);
            editor.putInt("userActivated", 1).apply();
            intent = new Intent(context, UserLanucherAppsActivity.class);
            context.startActivity(intent);

        } else {
            Toast.makeText(context, categoryImage + context.getString(R.string.groupActivated), Toast.LENGTH_LONG).show();
            editor.putString("launcherUser", categoryImage);
            editor.putInt("userActivated", 1).apply();
            intent = new Intent(context, UserLanucherAppsActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * Returns a Gaussian-blurred bitmap at radius 25, or null for null input. Element.U8_4 is four
     * 8-bit channels, so the input is expected in ARGB_8888. All RenderScript objects are
     * destroyed before returning.
     */
    public Bitmap blur(final Bitmap image) {
        if (null == image) return null;

        Bitmap outputBitmap = Bitmap.createBitmap(image);
        final RenderScript renderScript = RenderScript.create(context);
        Allocation tmpIn = Allocation.createFromBitmap(renderScript, image);
        Allocation tmpOut = Allocation.createFromBitmap(renderScript, outputBitmap);

        //Intrinsic Gausian blur filter
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        theIntrinsic.setRadius(BLUR_RADIUS);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        // The blurred pixels live in tmpOut until this copy, so it has to happen before the
        // allocations are destroyed.
        tmpOut.copyTo(outputBitmap);
        tmpIn.destroy();
        tmpOut.destroy();
        theIntrinsic.destroy();
        renderScript.destroy();

        return outputBitmap;
    }

    /**
     * Confirms and deletes a group. If it is the active launcher group, it is first deactivated.
     * The group is then removed from both the category table and the restriction table, and the
     * list is reloaded from the database.
     */
    private void showAlertDialogDelete(final String categoryNm) {

        try {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.delete_category_popup);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            Button yesBtn = dialog.findViewById(R.id.yesBtn);
            Button noBtn = dialog.findViewById(R.id.noBtn);
            TextView textView = dialog.findViewById(R.id.categoryEt);
            // The resource text is followed by the capitalised name in <b>, rendered bold through
            // Html.fromHtml.
            String category = context.getString(R.string.are_you_sure_want_to_delete_the_group)
                    + " <b>" + categoryNm.substring(0, 1).toUpperCase() + categoryNm.substring(1) + "</b>  Group?";
            textView.setText(Html.fromHtml(category));

            yesBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    FirebaseAnalyticsInstance.sendEvent(context,context.getString(R.string.categoryapps_screen),context.getString(R.string.delete_group_popup_dialog_yes_Button_cliked));
                    String assistAppFromPref = sharedPreferences.getString("launcherUser", null);

                    // equalsIgnoreCase returns false for a null argument, so nothing is reset when
                    // no launcher group was ever stored.
                    if (categoryNm.equalsIgnoreCase(assistAppFromPref)) {
                        editor.putInt("userActivated", 0).apply();
                        // Putting a null set removes "launcherUserAppsSet", together with setting
                        // "userActivated" to 0.
                        editor.putStringSet("launcherUserAppsSet", null).apply();
                    }

                    // The category row is deleted through the helper stored by the most recent
                    // bind, and the restriction row through a new DatabaseHelper.
                    categoryDbAccess.deleteItem(categoryNm);
                    databaseHelper = new DatabaseHelper(context);
                    databaseHelper.deleteItem(categoryNm);
                    // Reloads from the database so the deleted card disappears and positions shift
                    // to match.
                    refreshCategoryList(categoryDb.getAllItemsData(context));
                    Toast.makeText(context, categoryNm+context.getString(R.string.groupDeletedSuccessfully), Toast.LENGTH_LONG).show();

                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });

            noBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    FirebaseAnalyticsInstance.sendEvent(context,context.getString(R.string.categoryapps_screen),context.getString(R.string.delete_group_popup_dialog_no_Button_cliked));
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });

            // Cancelable is set just before showing, so Back or the No button can close the dialog
            // without deleting.
            dialog.setCancelable(true);
            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits taps by time: a tap within 5000 ms of the previous tap on the same listener goes to
     * onDoubleClick, otherwise to onSingleClick. Example: taps at 0 ms and 3000 ms give single
     * then double; taps at 0 ms and 6000 ms give two singles.
     */
    public abstract class DoubleClickListener implements View.OnClickListener {

        private static final long DOUBLE_CLICK_TIME_DELTA = 5000;
        /**
         * Starts at 0, and the current epoch time is far beyond 5000 ms, so the first tap is
         * always a single click.
         */
        long lastClickTime = 0;

        @Override
        public void onClick(View v) {
            long clickTime = System.currentTimeMillis();
            if (clickTime - lastClickTime < DOUBLE_CLICK_TIME_DELTA){
                onDoubleClick(v);
            } else {
                onSingleClick(v);
            }
            // Updated after every tap, so a burst of taps each under 5000 ms apart keeps counting
            // as double clicks.
            lastClickTime = clickTime;
        }

        abstract void onSingleClick(View v);

        abstract void onDoubleClick(View v);
    }

}
