/*
 * Runs the home screen for one launcher user: it reads that user's packages from the category
 * database, stores them as the "launcherUserAppsSet" preference, and shows them in a four-column
 * grid that the search box filters by app label. Each onResume rebuilds the grid, reloads the
 * wallpaper, starts LockService when it is not running, and calls userScreenValidation. That
 * method cancels the previous Timers and, for restrict mode "1", schedules three daily tasks: a
 * warning 15 minutes before the window, a start task that shows a non-cancelable lock dialog while
 * the current time is inside the window, and a stop task that dismisses it. The lock dialog's
 * button and the menu's exit item both open an admin unlock screen chosen by the stored lock type
 * and theme set. Review-status requests sent from onCreate update the "rateUs" and "subscribe"
 * flags from the server's answer.
 */
package com.evmero.secureme.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.evmero.secureme.R;
import com.evmero.secureme.adapter.LauncherAppsAdapter;
import com.evmero.secureme.database.DatabaseHelper;
import com.evmero.secureme.database.RestrictApps;
import com.evmero.secureme.database.dbaccess.CategoryDbAccess;
import com.evmero.secureme.model.ResponseValue;
import com.evmero.secureme.model.UserReviewResponse;
import com.evmero.secureme.retrofit.ApiClient;
import com.evmero.secureme.retrofit.ApiInterface;
import com.evmero.secureme.service.LockService;
import com.evmero.secureme.utility.FirebaseAnalyticsInstance;
import com.evmero.secureme.utility.Utility;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserLanucherAppsActivity extends AppCompatActivity {
    private RecyclerView recyclerViewLauncherApps;

    private ImageView wallpaperImg;
    /**
     * Package names parsed from the user's category column in onCreate. The set is only filled
     * there; search and the review code read the copy saved under "launcherUserAppsSet" instead.
     */
    HashSet<String> categoryAppsHashSet = new HashSet<>();
    /**
     * Key for every category and restriction lookup. It is null when the "launcherUser" preference
     * is missing, and then the title keeps its layout text.
     */
    private String launcherUser;
    public SearchView searchView;
    private CategoryDbAccess categoryDbAccess;
    private TextView noAppsText;
    private EditText searchEditText;
    private LauncherAppsAdapter launcherAppsAdapter;
    /**
     * ScriptIntrinsicBlur accepts radii above 0 and up to 25, so this is the strongest blur it
     * allows.
     */
    private static final float BLUR_RADIUS = 25f;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    /**
     * alertTimeFormat ("HH:mm") is what AlertTask compares against the clock; alertTimeHour and
     * alertTimeMinute place the warning Timer; hourFormat and endHourFormat are the 24-hour hours
     * of the window's start and end.
     */
    private String getRestrictMode,alertTimeFormat,alertTimeHour,alertTimeMinute,hourFormat,endHourFormat;
    /**
     * Copied from the last RestrictApps row read; startTime and endTime are built from them in
     * "h:mm AM" form and shared by the dialogs and StartTask.
     */
    private String getFromHour,getFromMinute,getFromAmPm,getToHour,getToMinute,getToAmPm,startTime,endTime;
    private int splashscreenRunCount;
    private boolean rateUs;
    private TextView countTextView;
    private ImageView menu_icon;
    private RelativeLayout search;
    private int numberOfColumns;
    private boolean isPopupWindowShowing = false;
    /**
     * dialog is the 15-minute warning and dialogres the lock dialog; onDestroy dismisses whichever
     * of them is still showing.
     */
    private Dialog dialog,dialogres;
    /**
     * Assigned in userScreenValidation before any Timer is created, so StartTask, the only caller
     * of isTimeBetweenTwoTime here, always finds it set.
     */
    private SimpleDateFormat sdf;
    /**
     * Holds the last answer of isTimeBetweenTwoTime, which returns it unchanged when its inputs
     * are null or cannot be parsed.
     */
    private boolean isTimerEnabled;
    private FingerprintManager fingerprintManager;
    private FrameLayout notificationLyt;
    private String manufacturer=Build.MANUFACTURER;
    private Set<String> themes = new HashSet<>();
    /**
     * One Timer per daily task: warning, window start and window end.
     */
    private Timer timer, timerstart, timerstop;

    /**
     * Timer.cancel drops every task still scheduled on that Timer. This runs before new Timers are
     * created and again in onDestroy, so tasks from an earlier resume do not keep posting dialogs.
     */
    private void cancelTimers() {
        if (timer != null) timer.cancel();
        if (timerstart != null) timerstart.cancel();
        if (timerstop != null) timerstop.cancel();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {

            Log.e("User","onCreate: ");

            // The night mode is set before setContentView so the layout is inflated with the
            // chosen theme.
            if (MyApp.getInstance().isNightModeEnabled()) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            }

            setContentView(R.layout.activity_user_launcher_apps_new);

            // The "Preference" file and its single editor are shared by every method here. Each
            // apply writes asynchronously, but later reads in the same process already see the new
            // value.
            sharedPreferences =getSharedPreferences("Preference",Context.MODE_PRIVATE);
            editor = sharedPreferences.edit();

            categoryDbAccess=new CategoryDbAccess();

            wallpaperImg=findViewById(R.id.wallpaperImg);
            noAppsText=findViewById(R.id.noAppsText);
            menu_icon=findViewById(R.id.menu_icon);
            notificationLyt=findViewById(R.id.notificationLyt);
            countTextView=findViewById(R.id.countTextView);

            // The bell opens the notifications screen; the badge count is refreshed in onResume,
            // not here.
            notificationLyt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(UserLanucherAppsActivity.this, PushNotificationsActivity.class));

                    FirebaseAnalyticsInstance.sendEvent(UserLanucherAppsActivity.this,getString(R.string.userlauncher_screen),getString(R.string.bellIconClicked));

                }
            });

            rateUs=sharedPreferences.getBoolean("rateUs",false);

            // Defaults to 0 when the key is missing, which is a multiple of 15, so rateUsPopup
            // sends its review check on that first run.
            splashscreenRunCount = sharedPreferences.getInt("rateUsCount", 0);

            // Both review checks run on every onCreate: rateUsPopup only when the count is a
            // multiple of 15 (for example 30 yes, 7 no), and isCheckUserReviewOnce always, so on
            // those runs two requests are sent.
            rateUsPopup();
            isCheckUserReviewOnce();

            launcherUser=sharedPreferences.getString("launcherUser",null);

            TextView categoryTitle=findViewById(R.id.categoryTitle);
            // Capitalises only the first letter, for example "kids" becomes "Kids"; the stored
            // name is expected to be non-empty.
            if(launcherUser != null) {
                categoryTitle.setText(launcherUser.substring(0, 1).toUpperCase() + launcherUser.substring(1));
            }

            searchView=findViewById(R.id.searchView);
            search=findViewById(R.id.search);

            // The inner text field of the SearchView, looked up so its text and hint colours and
            // cursor can be changed.
            searchEditText =  searchView.findViewById(com.yalantis.ucrop.R.id.search_src_text);
            searchEditText.setTextColor(getResources().getColor(R.color.grey));
            searchEditText.setHintTextColor(getResources().getColor(R.color.grey));

            // setTextCursorDrawable(int) exists only from API 29, so older devices keep the
            // default cursor.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                searchEditText.setTextCursorDrawable(R.drawable.cursor);
            }

            searchView.setQueryHint(getResources().getString(R.string.search_apps));
            searchView.setFocusable(false);

            // Any focus change on the search view hides the soft keyboard.
            searchView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    InputMethodManager imm = (InputMethodManager) Objects.requireNonNull(getSystemService(INPUT_METHOD_SERVICE));
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            });

            // Filtering runs on every keystroke; returning false from submit leaves the
            // SearchView's default submit behaviour in place.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    searchListFilter(newText);
                    return false;
                }
            });

            // The column holds a list in text form; for example "[com.a.b, com.c.d]" splits on
            // commas into "[com.a.b" and " com.c.d]", and removing brackets and spaces gives
            // "com.a.b" and "com.c.d". A null column leaves the set empty.
            String launcherUsercategoryApps=categoryDbAccess.getAppsColum(launcherUser);

            if(launcherUsercategoryApps != null) {

                String[] appsArray = launcherUsercategoryApps.split(",");

                for (String app : appsArray) {
                    String pkgName=app.replace("[","").replace("]","").replace(" ","");
                    categoryAppsHashSet.add(pkgName);
                    // The set is saved after each package is added; the apply after the last one
                    // stores the whole list.
                    editor.putStringSet("launcherUserAppsSet", categoryAppsHashSet);
                    editor.apply();
                }
            }

            Log.e("categoryAppsHashSet","categoryAppsHashSet"+categoryAppsHashSet.size());

            // The search bar appears only for more than ten apps: 10 keeps it hidden, 11 shows it.
            if(categoryAppsHashSet.size()>10){
                search.setVisibility(View.VISIBLE);
            }else {
                search.setVisibility(View.GONE);
            }

            recyclerViewLauncherApps = findViewById(R.id.launcherAppsRv);

            menu_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMenuInflaterMenu(menu_icon);
                }
            });

            // Builds the grid once here; onResume builds it again with a fresh adapter.
            gridView();

            // Runs last, so an account that is not activated still goes through the setup above
            // before this activity is closed.
            splashScreen();

        }   catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismissing a dialog whose activity is being destroyed avoids a leaked-window error; the
        // Timers are also stopped so their tasks no longer post to this activity.
        if(dialog != null && dialog.isShowing())
            dialog.dismiss();
        if(dialogres != null && dialogres.isShowing())
            dialogres.dismiss();
        cancelTimers();
    }

    /**
     * A missing or zero "userActivated" value sends the user to SplashActivity, and finishAffinity
     * closes this activity together with those below it in the same task.
     */
    private void splashScreen() {
        int userActivated = sharedPreferences.getInt("userActivated", 0);
        if (userActivated == 0) {
            startActivity(new Intent(this, SplashActivity.class));
            finishAffinity();
        }
    }

    /**
     * Blurs a copy of the bitmap on RenderScript and returns it, or null for a null input.
     * Element.U8_4 expects four bytes per pixel, as in ARGB_8888. All RenderScript objects are
     * destroyed once the result has been copied back.
     */
    public Bitmap blur(Bitmap bitmap) {
        if (null == bitmap) return null;
        Bitmap outputBitmap = Bitmap.createBitmap(bitmap);
        final RenderScript renderScript = RenderScript.create(this);
        Allocation tmpIn = Allocation.createFromBitmap(renderScript, bitmap);
        Allocation tmpOut = Allocation.createFromBitmap(renderScript, outputBitmap);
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
     * Rebuilds the daily schedule for the current user. The previous Timers are cancelled first,
     * so an empty result, a restrict mode other than "1", or a parse failure leaves no tasks
     * scheduled.
     */
    private void userScreenValidation() {
        cancelTimers();
        DatabaseHelper databaseHelper=new DatabaseHelper(this);
        List<RestrictApps> modelList = databaseHelper.getTableDetails(launcherUser);
        if(!modelList.isEmpty()) {
            // Each row overwrites the same fields, so only the last row returned decides the
            // window.
            for (RestrictApps restrictApps1 : modelList) {

                Log.e("FromHour","~~~ "+restrictApps1.getFromHour());
                Log.e("FromMinute","~~~ "+restrictApps1.getFromMinute());
                Log.e("FromAmPm","~~~ "+restrictApps1.getFromAmPm());
                Log.e("ToHour","~~~ "+restrictApps1.getToHour());
                Log.e("ToMinute","~~~ "+restrictApps1.getToMinute());
                Log.e("ToAmPm","~~~ "+restrictApps1.getToAmPm());
                Log.e("Wallpaper","~~~~ "+restrictApps1.getWallpaperPermission());
                Log.e("RestrictMode","~~~ "+restrictApps1.getRestrictMode());

                getRestrictMode=restrictApps1.getRestrictMode();
                getFromHour=restrictApps1.getFromHour();
                getFromMinute=restrictApps1.getFromMinute();
                getFromAmPm=restrictApps1.getFromAmPm();
                getToHour=restrictApps1.getToHour();
                getToMinute=restrictApps1.getToMinute();
                getToAmPm=restrictApps1.getToAmPm();

            }

            if(getRestrictMode.equalsIgnoreCase("1")) {

                // For example hour "9", minute "10" and "AM" give "9:10 AM", which the "hh:mm a"
                // parser accepts.
                startTime=getFromHour+":"+getFromMinute+" "+getFromAmPm;
                endTime=getToHour+":"+getToMinute+" "+getToAmPm;

                // A parser in the same "h:mm AM" form, kept for isTimeBetweenTwoTime.
                sdf = new SimpleDateFormat("hh:mm aa", Locale.ENGLISH);

                Log.e("StartTime","~~~ "+startTime);
                Log.e("EndTime","~~~ "+endTime);

                try {
                    // Converts the 12-hour start and end to 24-hour hours, for example "9:10 PM"
                    // gives "21" and "12:30 AM" gives "00".
                    SimpleDateFormat twentyFourHourSDF = new SimpleDateFormat("HH");
                    SimpleDateFormat twelveHourSDF = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);

                    Date time24 = twelveHourSDF.parse(startTime);
                     hourFormat=twentyFourHourSDF.format(time24);

                    Date endtime24 = twelveHourSDF.parse(endTime);
                     endHourFormat=twentyFourHourSDF.format(endtime24);

                    // With start "09:10 AM" these give hour "08", minute "55" and "08:55". The
                    // hour uses the "kk" pattern, which runs from 1 to 24, so a start of "12:20
                    // AM" (alert at 00:05) gives hour "24".
                    alertTimeHour=getTimeBefore15minutesHour(startTime);
                    alertTimeMinute=getTimeBefore15minutes(startTime);
                    alertTimeFormat=getTimeBefore15min(startTime);

                    Log.e("alertTimeHour","~~~ "+alertTimeHour);
                    Log.e("alertTimeMinute","~~~ "+alertTimeMinute);
                    Log.e("Alert Time","~~~ "+alertTimeFormat);
                } catch (final ParseException e) {
                    e.printStackTrace();
                    return;
                }


                // Today's date with the alert hour and minute. Calendar is lenient by default, so
                // hour 24 rolls over to 00 of the next day; for example 24:05 becomes tomorrow at
                // 00:05.
                Calendar date1 = Calendar.getInstance();
                date1.set(Calendar.HOUR_OF_DAY, Integer.parseInt(alertTimeHour));
                date1.set(Calendar.MINUTE, Integer.parseInt(alertTimeMinute));
                date1.set(Calendar.SECOND, 0);

                timer = new Timer();
                // The period is one day, 86,400,000 ms. If the first time has already passed
                // today, Timer runs the task right away and then once a day. Each call to this
                // method cancels the three Timers of the previous call and starts three new ones.
                timer.schedule(new AlertTask(), date1.getTime(),
                        TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS));


                // The window start in 24-hour form, for example hour "21" with minute "10" gives
                // today at 21:10:00.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hourFormat));
                calendar.set(Calendar.MINUTE, Integer.parseInt(getFromMinute));
                calendar.set(Calendar.SECOND, 0);

                timerstart = new Timer();
                timerstart.schedule(new StartTask(), calendar.getTime(),
                        TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS));


                // The window end is scheduled the same way, so StopTask fires daily at, for
                // example, 17:00 for "05:00 PM".
                Calendar calendarstop = Calendar.getInstance();
                calendarstop.set(Calendar.HOUR_OF_DAY, Integer.parseInt(endHourFormat));
                calendarstop.set(Calendar.MINUTE, Integer.parseInt(getToMinute));
                calendarstop.set(Calendar.SECOND, 0);

                timerstop = new Timer();
                timerstop.schedule(new StopTask(), calendarstop.getTime(),
                        TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS));
            }

        }
    }

    /**
     * Returns the start time moved back 15 minutes as "HH:mm", for example "09:10 AM" gives
     * "08:55". Returns null if the input cannot be parsed. "HH" runs 0 to 23, so a result in the
     * midnight hour prints as "00".
     */
    private String getTimeBefore15min(String time) {
            DateFormat formatter = new SimpleDateFormat("hh:mm aa", Locale.ENGLISH);
            try {
                Calendar calendar = new GregorianCalendar(TimeZone.getDefault());
                Date startTime = formatter.parse(time);
                calendar.setTime(startTime);
                calendar.add(Calendar.MINUTE, -15);
                formatter = new SimpleDateFormat("HH:mm");
                formatter.setTimeZone(TimeZone.getDefault());
                return formatter.format(calendar.getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return null;
        }

    /**
     * Returns only the minute of the time moved back 15 minutes, for example "12:05 AM" gives "50"
     * (23:50); returns null if the input cannot be parsed.
     */
    public static String getTimeBefore15minutes(String time) {
        DateFormat formatter = new SimpleDateFormat("hh:mm aa", Locale.ENGLISH);
        try {
            Calendar calendar = new GregorianCalendar(TimeZone.getDefault());
            Date startTime = formatter.parse(time);
            calendar.setTime(startTime);
            calendar.add(Calendar.MINUTE, -15);
            formatter = new SimpleDateFormat("mm");
            formatter.setTimeZone(TimeZone.getDefault());
            return formatter.format(calendar.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the hour of the time moved back 15 minutes in "kk" form (1 to 24), for example
     * "09:10 AM" gives "08" and "12:20 AM" gives "24"; returns null on a parse failure.
     */
    private String getTimeBefore15minutesHour(String time) {
        DateFormat formatter = new SimpleDateFormat("hh:mm aa", Locale.ENGLISH);
        try {
            Calendar calendar = new GregorianCalendar(TimeZone.getDefault());
            Date startTime = formatter.parse(time);
            calendar.setTime(startTime);
            calendar.add(Calendar.MINUTE, -15);
            formatter = new SimpleDateFormat("kk");
            formatter.setTimeZone(TimeZone.getDefault());
            return formatter.format(calendar.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Shows the lock dialog for the restricted window. An earlier instance is dismissed first so
     * only one is on screen, and the dialog cannot be closed by back or by touching outside it,
     * only by its button or by StopTask.
     */
    private void restrictAccessTimeAlertDialog() {
        try {

            if(dialogres != null && dialogres.isShowing())
                dialogres.dismiss();
            dialogres = new Dialog(this);
            dialogres.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogres.setContentView(R.layout.restrict_alert_popup_new);
            dialogres.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            Button dialogButton = (Button) dialogres.findViewById(R.id.adminBtn);

            FirebaseAnalyticsInstance.sendEvent(this,getString(R.string.userlauncher_screen),getString(R.string.device_locked));

            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(dialogres != null && dialogres.isShowing())
                        dialogres.dismiss();

                    // The stored lock type picks the unlock screen: "pin" and the pattern string
                    // each open a themed screen when the "Themes" set is not empty and a plain one
                    // otherwise; "fingerprint" needs enrolled fingerprints; any other value shows
                    // a toast.
                    String lockType=sharedPreferences.getString("lockType","");

                    if(lockType != null && !lockType.isEmpty() && lockType.equalsIgnoreCase("pin")) {

                        FirebaseAnalyticsInstance.sendEvent(UserLanucherAppsActivity.this, getString(R.string.userlauncher_screen), getString(R.string.adminAccess_cliked));


                        themes = sharedPreferences.getStringSet("Themes", null);

                        if (themes != null && themes.size()>0) {
                            startActivity(new Intent(UserLanucherAppsActivity.this, PinThemeActivity.class));
                        } else {

                            startActivity(new Intent(UserLanucherAppsActivity.this, EnterPasswordActivity.class));
                        }
                    }else if(lockType != null && !lockType.isEmpty() && lockType.equalsIgnoreCase(getString(R.string.pattern))){


                        themes = sharedPreferences.getStringSet("Themes", null);

                        if (themes != null && themes.size()>0) {
                            startActivity(new Intent(UserLanucherAppsActivity.this, AdminPatternLockThemeActivity.class));
                        } else {
                            startActivity(new Intent(UserLanucherAppsActivity.this, AdminPatternLockActivity.class));
                        }
                    }else if(lockType != null && !lockType.isEmpty() && lockType.equalsIgnoreCase("fingerprint")){

                        // The fingerprint branch does something only on API 23 and above.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
                            if (fingerprintManager.hasEnrolledFingerprints()) {

                                themes = sharedPreferences.getStringSet("Themes", null);
                                if (themes != null && themes.size()>0) {
                                    startActivity(new Intent(UserLanucherAppsActivity.this, AdminFingerprintThemeActivity.class));
                                } else {
                                    startActivity(new Intent(UserLanucherAppsActivity.this, AdminFingerprintActivity.class));
                                }

                            } else {

                                Toast.makeText(UserLanucherAppsActivity.this, getString(R.string.registerFingerprint), Toast.LENGTH_LONG).show();
                            }
                        }
                    }else{

                        Toast.makeText(UserLanucherAppsActivity.this,"Issue",Toast.LENGTH_LONG).show();
                    }
                }
            });

            // The message ends with the window as stored, for example a new line then "9:10 AM To
            // 5:00 PM".
            TextView alertMSG = (TextView) dialogres.findViewById(R.id.alertMsg);

                alertMSG.setText(getResources().getString(R.string.restrict_message)+"\n"+startTime+" "+"To"+" "+ endTime);

            dialogres.setCancelable(false);
            dialogres.setCanceledOnTouchOutside(false);
            // The app timeout handler is stopped while the lock dialog is up; StopTask starts it
            // again.
            Utility.stopHandlerAppTimeout();
            dialogres.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells whether the current time lies in the window, start included and end excluded: for
     * "09:00 AM" to "05:00 PM", "09:00 AM" gives true and "05:00 PM" gives false. All three
     * strings are parsed with sdf, so each carries the same base date and only the times are
     * compared.
     */
    public boolean isTimeBetweenTwoTime(String argstartTime, String argendTime,
                                        String argCurrentTime) throws ParseException {
        // A null start or end skips the check and returns the previous result.
        if (argstartTime != null && argendTime != null) {
            try {
                //Start Time
                java.util.Date startTime = sdf.parse(argstartTime);
                //End Time
                java.util.Date endTime = sdf.parse(argendTime);
                //Current Time
                java.util.Date currentTime = sdf.parse(argCurrentTime);

                // A range that ends before it starts runs past midnight
                if (endTime.before(startTime)) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(endTime);
                    calendar.add(Calendar.DAY_OF_YEAR, 1);
                    endTime.setTime(calendar.getTimeInMillis());
                }

                //Checking whether the current time is in between start time and end time.
                if (currentTime.after(startTime) || currentTime.compareTo(startTime) == 0) {
                    // With "10:00 PM" to "06:00 AM" the end moves to the next day, so "11:00 PM"
                    // is after the start and before the end and gives true.
                    if (currentTime.before(endTime)) {
                        isTimerEnabled = true;
                    } else {
                        isTimerEnabled = false;
                    }

                } else {
                    isTimerEnabled = false;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return isTimerEnabled;
    }
    private void gridView() {

        // Four columns; the adapter gets only this activity, and its list is replaced later
        // through refreshList.
        recyclerViewLauncherApps.setLayoutManager(new GridLayoutManager(this, 4));

        launcherAppsAdapter = new LauncherAppsAdapter(UserLanucherAppsActivity.this);

        recyclerViewLauncherApps.setAdapter(launcherAppsAdapter);
    }

    /**
     * Matching uses the app label with spaces removed and case ignored. An empty query matches
     * every app that has a label. A package with no label matches only if its entry is empty.
     */
    private void searchListFilter(String code) {
        Set<String> filteredList = new HashSet<>();
        // Reads the saved preference set rather than categoryAppsHashSet, so packages added or
        // removed by the review callbacks take part in search.
        Set<String> categoryApps = sharedPreferences.getStringSet("launcherUserAppsSet", null);

        // Maps package name to app label; packages absent from the map have no label to match.
        Map<String,String> appsListMap = Utility.getLauncherAppsNameMap(UserLanucherAppsActivity.this);

        List<String> appslist=new ArrayList<>();
        appslist.clear();

        if( categoryApps != null) {
            appslist.addAll(categoryApps);
        }

        try {
            for (String code1 : appslist) {
                // Spaces are removed and case ignored on both sides, for example label "Photo
                // Editor" and query "oto ED" become "photoeditor" and "otoed", which match.
                if(appsListMap.get(code1) != null && appsListMap.get(code1).replace(" ","").toLowerCase().contains(code.replace(" ","").toLowerCase())){
                    filteredList.add(code1);
                }else if(code1.isEmpty()){
                    filteredList.add(code1);
                }
                // The adapter and the empty-state text are refreshed after each package, so the
                // last pass shows the full result; with no packages the loop never runs and the
                // grid keeps its current list.
                if(launcherAppsAdapter!= null) {
                    List<String> appsList = new ArrayList<>();
                    appsList.addAll(filteredList);
                    noAppsValidation(appsList);
                    launcherAppsAdapter.refreshList(appsList);
                }
            }
        }catch(NullPointerException ex){
            ex.printStackTrace();
        }
    }

    /**
     * Shows the "no apps found" text only when the filtered list is empty and hides it otherwise.
     */
    private void noAppsValidation(List<String> appList){

        if(appList.isEmpty()){
            noAppsText.setVisibility(View.VISIBLE);
            noAppsText.setText(getString(R.string.noappsfound));
        }else{
            noAppsText.setVisibility(View.GONE);
            noAppsText.setText("");
        }
    }

    /**
     * Picks the home background in this order: the category's own image URI; otherwise, when
     * "defaultWallpaper" is 1, the saved default image; otherwise the user-chosen image. A missing
     * choice or an image that fails to load clears the background.
     */
    private void setWallpaperHome(){

        Log.e("User ~~~Wallpaper", "setWallpaperHome: ");

        String categoryAppsBgImage=categoryDbAccess.getCategoryAppsBgImage(launcherUser);
        String defaultWallpaperState=sharedPreferences.getString("defaultWallpaperImgPath",null);

        String wallpaperImagePath=sharedPreferences.getString("wallpaperImagePath",null);
        int defaultWallpaper=sharedPreferences.getInt("defaultWallpaper",0);

        Log.e("User~~~Wallpaperram", "categoryAppsBgImage: "+categoryAppsBgImage );

        Log.e("User~~~Wallpaperram", "defaultWallpaperState: "+defaultWallpaperState );

        Log.e("User~~~Wallpaperram", "defaultWallpaperState: "+wallpaperImagePath );

        // When none of the three sources is set, no image is loaded at all.
        if ((categoryAppsBgImage == null || categoryAppsBgImage.isEmpty()) && (defaultWallpaperState == null || defaultWallpaperState.isEmpty()) && (wallpaperImagePath == null || wallpaperImagePath.isEmpty())) {
            Log.e("User~~~Wallpaperram", "1111");
            wallpaperImg.setBackground(null);
        } else {

            Log.e("User~~~Wallpaperram", "444");

            if (categoryAppsBgImage == null || categoryAppsBgImage.isEmpty()) {

                // The "defaultWallpaper" flag chooses between the two saved images only when the
                // category has no image of its own.
                if (defaultWallpaper == 1) {
                    if (defaultWallpaperState == null) {
                        Log.e("User~~~Wallpaperram", "222");
                        wallpaperImg.setBackground(null);
                    } else {
                        if (defaultWallpaperState != null) {
                            try {
                                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(defaultWallpaperState));

                                wallpaperImg.setBackground(new BitmapDrawable(getResources(), bitmap));
                            } catch (IOException ex) {
                                wallpaperImg.setBackground(null);

                            }

                        }
                    }
                } else {
                    Log.e("User~~~Wallpaperram", "777");
                    if (wallpaperImagePath == null) {
                        Log.e("User~~~Wallpaperram", "333");
                        wallpaperImg.setBackground(null);
                    } else {
                        Log.e("User~~~Wallpaperram", "666");
                        if (wallpaperImagePath != null) {
                            try {
                                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(wallpaperImagePath));

                                wallpaperImg.setBackground(new BitmapDrawable(getResources(), bitmap));
                            } catch (IOException e) {
                                wallpaperImg.setBackground(null);
                                e.printStackTrace();
                            }

                        }

                    }
                }

            } else {
                // The category image overrides both saved wallpapers.
                try {
                    Log.e("User~~~Wallpaperram", "555");
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), Uri.parse(categoryAppsBgImage));
                    wallpaperImg.setBackground(new BitmapDrawable(getResources(), bitmap));
                }  catch (IOException e) {
                    wallpaperImg.setBackground(null);
                }
            }
        }

    }

    @Override
    protected void onResume() {

        // The bell badge shows the stored count, 0 when the key is missing.
        int notificationCount=sharedPreferences.getInt("notificationCount",0);
        countTextView.setText(String.valueOf(notificationCount));

        // The search is cleared before the grid is rebuilt, so each return to this screen starts
        // unfiltered.
        searchView.clearFocus();
        searchEditText.setText("");
        super.onResume();
        // Resetting "appClicked" marks that the user is back on this screen.
        editor.putBoolean("appClicked",false);
        editor.apply();
        gridView();
        // Rescheduling on each resume picks up any change the admin made to the restriction window
        // while this activity was in the background.
        userScreenValidation();
        setWallpaperHome();

        // From API 26 a background start needs startForegroundService; the service is started only
        // when the check reports it is not already running.
        if(!Utility.isAppLockServiceRunning(LockService.class, UserLanucherAppsActivity.this)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(new Intent(UserLanucherAppsActivity.this, LockService.class));
            } else {
                startService(new Intent(UserLanucherAppsActivity.this, LockService.class));
            }
        }

        // The category's default app is saved here so onUserInteraction can compare it with the
        // app being launched.
        String categoryDefaultApp=categoryDbAccess.getDefaultAppsColum(launcherUser);
        editor.putString("defaultAppPackage",categoryDefaultApp);
        editor.apply();

        Log.e("categoryDefaultApp","~~~~~"+categoryDefaultApp);
        Log.e("defaultappram","~~~~~~~~~~~3");
        // Stopping the handler before starting it keeps a single timeout running, tied to this
        // package.
        Utility.stopHandlerAppTimeout();
        Utility.startHandlerAppTimeout(UserLanucherAppsActivity.this,getPackageName());

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Runs on the Timer's own thread; the dialog is created inside runOnUiThread because views and
     * dialogs must be used on the main thread.
     */
    private class AlertTask extends TimerTask {
        @Override
        public void run() {
            try {
                Log.e("Alert Running","~~~");
            runOnUiThread(new Runnable () {
                public void run () {


                    Calendar aCalendar = Calendar.getInstance();

                    SimpleDateFormat Hourformat = new SimpleDateFormat("HH:mm");

                    String currentTime = Hourformat.format(aCalendar.getTime());

                    Log.e("currentTime~~~~~~","~~ "+ currentTime);

                    // The warning shows only when the clock minute equals the alert minute. When
                    // the alert time has already passed today, the Timer fires at once, for
                    // example at "10:00" against "08:55", and nothing is shown.
                    if(alertTimeFormat.equals(currentTime)){

                        restrictAccessTime15minBeforeAlertDialog();
                    }

                }
            });
            }catch (Exception ex){
                Log.e("Exception","run: "+ex.getMessage());
            }
        }
    }


    /**
     * Because a start time already past today makes the Timer fire at once, resuming inside the
     * window also locks the screen: for 9:00 AM to 5:00 PM, resuming at 1:00 PM shows the lock
     * dialog immediately.
     */
    public class StartTask extends TimerTask{
        @Override
        public void run() {
            try {
                Log.e("Running","~~~");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            Calendar calander = Calendar.getInstance();

                            // The current time uses the same "h:mm AM" form that sdf parses in
                            // isTimeBetweenTwoTime.
                            SimpleDateFormat simpledateformat = new SimpleDateFormat("hh:mm aa", Locale.ENGLISH);
                            String currentTime = simpledateformat.format(calander.getTime());

                            // The outer try only covers posting the Runnable; errors inside it
                            // happen later on the main thread, and only ParseException is caught
                            // there.
                            if(isTimeBetweenTwoTime(startTime, endTime, currentTime)) {
                                restrictAccessTimeAlertDialog();
                                Log.e("alerttime", "~~~~~~~~~112233");
                            }else {
                                Log.e("alerttime","~~~~~~~~~445566");
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                });

        }catch (Exception ex){
            Log.e("Exception","run: "+ex.getMessage());
        }
        }

    }

    private class StopTask extends TimerTask{
        @Override
        public void run() {
            try {
                Log.e("Stop Running","~~~");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("alerttime", "~~~~~~~~~~~~~~99009988");
                        // Dismissing a dialog that is not showing has no effect, so no isShowing
                        // check is needed.
                        if(dialogres != null)
                            dialogres.dismiss();

                        // Starting the handler again with this package undoes the stop made when
                        // the lock dialog was shown.
                        Utility.stopHandlerAppTimeout();
                        Utility.startHandlerAppTimeout(UserLanucherAppsActivity.this,getPackageName());
                    }
                });

            }catch (Exception ex){
                Log.e("Exception","run: "+ex.getMessage());
            }
        }

    }

    /**
     * Builds a new warning dialog on each call. Unlike the lock dialog it can be closed with back,
     * but not by touching outside it.
     */
    private void restrictAccessTime15minBeforeAlertDialog() {
        try {

            dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.restrict_15min_before_alert_new);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            FirebaseAnalyticsInstance.sendEvent(this,getString(R.string.userlauncher_screen),getString(R.string.restrict_app_usage));

            Button dialogButton = dialog.findViewById(R.id.okBtn);
            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(dialog  != null  && dialog.isShowing())
                        dialog.dismiss();
                }
            });

            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }

    /**
     * Hides the keyboard on every touch anywhere, then dispatches normally, so views still get the
     * event.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Called for each key or touch the user makes. When the app being launched matches the
     * category's default app the timeout handler is stopped; otherwise it is started for the
     * launched package.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();

        String categoryDefaultApp=sharedPreferences.getString("defaultAppPackage","");

        String launchApp=sharedPreferences.getString("launchApp","");
        if(launchApp != null && launchApp.equalsIgnoreCase(categoryDefaultApp)){
            Log.e("defaultappram","~~~~~~~~~~~1");
            Utility.stopHandlerAppTimeout();
        }else{
            Log.e("defaultappram","~~~~~~~~~~~2");
            Utility.startHandlerAppTimeout(UserLanucherAppsActivity.this,launchApp);
        }
    }

    /**
     * When the count is a multiple of 15 the review check is sent and the count is reset to 0, for
     * example 15 leads to a request and a stored 0.
     */
    private void rateUsPopup() {
        if (splashscreenRunCount % 15 == 0) {
            isCheckUserReview();
            editor.putInt("rateUsCount", 0);
            editor.apply();
        }
    }

    /**
     * Asks the review server about the admin's email. A 200 answer saves the expiry and re-checks
     * it; a 201 answer adds com.android.vending to the home app set and then goes on to
     * showRateUs. Failures are ignored.
     */
    private void isCheckUserReview() {

        JsonObject jsonParams = new JsonObject();
        jsonParams.addProperty("email",Utility.getSharedPreferences(UserLanucherAppsActivity.this).getString("adminEmail",null));

        ApiClient.isUserReviewCheck().create(ApiInterface.class).isCheckAppReview(jsonParams).enqueue(new Callback<UserReviewResponse>() {
            @Override
            public void onResponse(Call<UserReviewResponse> call, Response<UserReviewResponse> response) {

                if (response.isSuccessful()) {
                    if(response.body().statusCode == 200){

                        UserReviewResponse.ReviewResponse reviewResponse=response.body().response;

                        Log.e("response","~~~ "+reviewResponse.email+"\n"+reviewResponse.reviewExpiryDate+"\n"+reviewResponse.reviewPostedDate+"\n"+reviewResponse.reviewed+"\n"+reviewResponse.reviewUniqueId);

                        editor.putString("expiredate",reviewResponse.reviewExpiryDate);
                        editor.apply();

                        isCheckUserReviewExpiryDate();
                    }else if(response.body().statusCode == 201){

                        // getStringSet returns a set that must not be modified, so a copy is
                        // changed and saved.
                        Set<String> categoryAppsSet = sharedPreferences.getStringSet("launcherUserAppsSet",null);

                        if(categoryAppsSet != null && !categoryAppsSet.contains("com.android.vending")){
                            categoryAppsSet = new HashSet<>(categoryAppsSet);
                            categoryAppsSet.add("com.android.vending");

                            editor.putStringSet("launcherUserAppsSet",categoryAppsSet);
                            editor.apply();
                        }

                        // showRateUs reads the set again after this apply and takes
                        // com.android.vending back out.
                        showRateUs();

                        Log.e("RateUS","shown");
                    }
                }
            }

            @Override
            public void onFailure(Call<UserReviewResponse> call, Throwable t) {
            }
        });
    }

    /**
     * Sends the same request as isCheckUserReview but acts only on a 200 answer, saving the expiry
     * and re-checking it.
     */
    private void isCheckUserReviewOnce() {
        JsonObject jsonParams = new JsonObject();
        jsonParams.addProperty("email",Utility.getSharedPreferences(UserLanucherAppsActivity.this).getString("adminEmail",null));

        ApiClient.isUserReviewCheck().create(ApiInterface.class).isCheckAppReview(jsonParams).enqueue(new Callback<UserReviewResponse>() {
            @Override
            public void onResponse(Call<UserReviewResponse> call, Response<UserReviewResponse> response) {

                if (response.isSuccessful()) {
                    if(response.body().statusCode == 200){

                        UserReviewResponse.ReviewResponse reviewResponse=response.body().response;

                        Log.e("response","~~~ "+reviewResponse.email+"\n"+reviewResponse.reviewExpiryDate+"\n"+reviewResponse.reviewPostedDate+"\n"+reviewResponse.reviewed+"\n"+reviewResponse.reviewUniqueId);

                        editor.putString("expiredate",reviewResponse.reviewExpiryDate);
                        editor.apply();

                        isCheckUserReviewExpiryDate();
                    }

                }
            }

            @Override
            public void onFailure(Call<UserReviewResponse> call, Throwable t) {
            }
        });
    }

    /**
     * Sends the review, shows a toast and logs both events without waiting for the server, then
     * removes com.android.vending from the home app set, again working on a copy.
     */
    private void showRateUs() {
        FirebaseAnalyticsInstance.sendEvent(this,getString(R.string.home_screen),getString(R.string.rateus_dialog_opened));
        submitReview();

        Toast.makeText(this,getString(R.string.review_submitted_msg),Toast.LENGTH_SHORT).show();

        FirebaseAnalyticsInstance.sendEvent(this,getString(R.string.home_screen),getString(R.string.review_submitted));

        Set<String> categoryAppsSet = sharedPreferences.getStringSet("launcherUserAppsSet",null);

        if(categoryAppsSet != null && categoryAppsSet.contains("com.android.vending")){
            categoryAppsSet = new HashSet<>(categoryAppsSet);
            categoryAppsSet.remove("com.android.vending");

            editor.putStringSet("launcherUserAppsSet",categoryAppsSet);
            editor.apply();
        }
    }

    /**
     * On a 200 answer both flags are set: "subscribe" in the "MyPref" file and "rateUs" in the
     * activity's preferences. Here statusCode is a string, while the check responses use a number.
     */
    private void submitReview(){

        JsonObject jsonParams = new JsonObject();
        jsonParams.addProperty("email",Utility.getSharedPreferences(UserLanucherAppsActivity.this).getString("adminEmail",null));

        ApiClient.isUserReviewCheck().create(ApiInterface.class).submitReview(jsonParams).enqueue(new Callback<ResponseValue>() {
            @Override
            public void onResponse(Call<ResponseValue> call, Response<ResponseValue> response) {
                if (response.isSuccessful()) {

                    ResponseValue responseValue = new ResponseValue();
                    responseValue = response.body();

                    Log.e("result", "onResponse: " + responseValue.statusCode);

                    if (responseValue.statusCode.equalsIgnoreCase("200")) {

                        saveSubscribeValueToPref(true);

                        editor.putBoolean("rateUs", true);
                        editor.apply();

                    }

                }
            }

            @Override
            public void onFailure(Call<ResponseValue> call, Throwable t) {
                call.cancel();
            }
        });
    }

    /**
     * Returns a new editor for the separate "MyPref" file, opened through the application context.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        return editor;
    }

    /**
     * commit writes synchronously, unlike the apply calls used elsewhere.
     */
    private  void saveSubscribeValueToPref(boolean value) {
        getPreferenceEditObject().putBoolean("subscribe", value).commit();
    }

    /**
     * Sets the two flags from the stored review expiry, read through Utility.getSharedPreferences.
     * Days later than the expiry set them to false; earlier days and the expiry day itself set
     * them to true.
     */
    private void isCheckUserReviewExpiryDate() {

        String getdateTime=Utility.getSharedPreferences(UserLanucherAppsActivity.this).getString("expiredate",null);
        if(getdateTime != null) {
            Date date = new Date();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
            try {
                // Formatting and reparsing today with "dd/MM/yyyy" drops the time of day, so both
                // sides compare as whole days.
                Date date1 = simpleDateFormat.parse(simpleDateFormat.format(date));

                // The stored expiry is a number turned into a "dd/MM/yyyy" string by Utility; only
                // ParseException is caught, so a value that is not a number is not handled here.
                String displayDate = Utility.getSubscriptionRenewingDate(Long.parseLong(getdateTime));
                Date date2 = simpleDateFormat.parse(displayDate);

                if (date1.compareTo(date2) > 0) {
                    System.out.println("Date 1 occurs after Date 2");

                    saveSubscribeValueToPref(false);

                    editor.putBoolean("rateUs", false);
                    editor.apply();

                } else if (date1.compareTo(date2) < 0) {
                    System.out.println("Date 1 occurs before Date 2");

                    saveSubscribeValueToPref(true);

                    editor.putBoolean("rateUs", true);
                    editor.apply();
                } else if (date1.compareTo(date2) == 0) {
                    System.out.println("Both dates are equal");

                    saveSubscribeValueToPref(true);

                    editor.putBoolean("rateUs", true);
                    editor.apply();
                }
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
        }
    }


    /**
     * Returns true only when the Wi-Fi network is connected or connecting; every other state
     * returns false.
     */
    public boolean checkWifiStatus(Context context) {
        ConnectivityManager connectionManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectionManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileInfo = connectionManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (networkInfo.isConnectedOrConnecting()) {
            return true;
        }
        mobileInfo.isConnectedOrConnecting();
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int action = MotionEventCompat.getActionMasked(event);

        // Returning true for ACTION_DOWN makes the activity receive the rest of the gesture; every
        // other action goes to the default handling.
        if (action != MotionEvent.ACTION_DOWN) {
            return super.onTouchEvent(event);
        }
        Log.d("DEBUG_TAG","Action was DOWN");
        return true;
    }

    /**
     * Empty on purpose in effect: back does nothing, so this screen cannot be left with the back
     * key.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Shows the top-right menu as a popup. Each item's visibility comes from a category flag equal
     * to "1", and a null flag leaves the layout default; the items open wallpaper, mobile data or
     * Wi-Fi settings or leave through admin unlock.
     */
    private void showMenuInflaterMenu(View themeView) {
        LayoutInflater layoutInflater = getLayoutInflater();
        @SuppressLint("InflateParams")
        View view = layoutInflater.inflate(R.layout.userhomemenuitemsnew, null);

        // The last argument makes the popup focusable, so it takes input focus and a touch outside
        // closes it.
        PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Animation animBlink = AnimationUtils.loadAnimation(this, R.anim.slide_from_right);
        view.startAnimation(animBlink);

        // The popup is shifted left by 15sdp converted to pixels, so it opens toward the screen
        // edge from the menu icon.
        int marginStart = getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._15sdp); // Convert 15sdp to pixels
        popupWindow.setWindowLayoutMode(WindowManager.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Display the popup window with the calculated marginStart
        popupWindow.showAsDropDown(themeView, -marginStart, 0);

        isPopupWindowShowing = true;

        TextView setWallpaperTv = view.findViewById(R.id.setWallpaperTv);
        TextView mobileDataTv = view.findViewById(R.id.mobileDataTv);
        TextView wifiTv = view.findViewById(R.id.wifiTv);
        TextView exitTv = view.findViewById(R.id.exitTv);

        ConstraintLayout setWallPaperLyt = view.findViewById(R.id.setWallPaperLyt);
        ConstraintLayout mobileDataLyt = view.findViewById(R.id.mobileDataLyt);
        ConstraintLayout wifiLyt = view.findViewById(R.id.wifiLyt);

        // A fresh database accessor replaces the field each time the menu opens.
        categoryDbAccess=new CategoryDbAccess();

        String categoryAppsSetWallpaperAccess=categoryDbAccess.getCategoryAppsSetWallpaperAccess(launcherUser);
        if(categoryAppsSetWallpaperAccess != null){
            if (categoryAppsSetWallpaperAccess.equalsIgnoreCase("1")) {
                setWallPaperLyt.setVisibility(View.VISIBLE);
            } else {
                setWallPaperLyt.setVisibility(View.GONE);
            }
        }

        String categoryAppsMobileDataAccess=categoryDbAccess.getCategoryAppsMobileDataAccess(launcherUser);
        if(categoryAppsMobileDataAccess != null) {
            if (categoryAppsMobileDataAccess.equalsIgnoreCase("1")) {
                mobileDataLyt.setVisibility(View.VISIBLE);

                // The mobile data permission is also saved with a synchronous commit, so it is on
                // disk before any settings screen opens.
                editor.putBoolean("mobileDataAccess",true);
                editor.commit();
            } else {
                mobileDataLyt.setVisibility(View.GONE);

                editor.putBoolean("mobileDataAccess",false);
                editor.commit();
            }
        }

        String categoryAppsWifiAccess=categoryDbAccess.getCategoryAppsWifiAccess(launcherUser);
        if(categoryAppsWifiAccess != null){
            if (categoryAppsWifiAccess.equalsIgnoreCase("1")) {
                wifiLyt.setVisibility(View.VISIBLE);
            } else {
                wifiLyt.setVisibility(View.GONE);
            }
        }

        // Sets "PermissionGranted" and "setWallpaperAccess" before opening the wallpaper screen,
        // and passes extras naming the permission and this launcher as the caller.
        setWallpaperTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                popupWindow.dismiss();

                editor.putBoolean("PermissionGranted", true);

                editor.putInt("fromSplash",0);
                editor.putBoolean("setWallpaperAccess",true);
                editor.commit();

                Intent intent=new Intent(UserLanucherAppsActivity.this,SetWallpapersActivity.class);
                intent.putExtra("wallpaperPermission","1");
                intent.putExtra("ISFROMIMAGEURI", "UserLauncher");
                startActivity(intent);
            }
        });

        mobileDataTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                popupWindow.dismiss();

                FirebaseAnalyticsInstance.sendEvent(UserLanucherAppsActivity.this, getString(R.string.userlauncher_screen), getString(R.string.mobiledata_menu_cliked));

                editor.putBoolean("PermissionGranted", true);
                editor.apply();

                // Every branch starts the same data roaming settings action in a new task.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    startActivity(new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }else{
                    if(manufacturer.equalsIgnoreCase("Samsung")){
                        startActivity(new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }else{
                        startActivity(new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                }
            }
        });

        wifiTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                popupWindow.dismiss();

                FirebaseAnalyticsInstance.sendEvent(UserLanucherAppsActivity.this, getString(R.string.userlauncher_screen), getString(R.string.wifi_menu_cliked));


                editor.putBoolean("PermissionGranted", true);
                editor.apply();

                // From API 29 Wi-Fi is shown as a settings panel over this screen; older versions
                // open the full Wi-Fi settings.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    startActivity(new Intent(Settings.Panel.ACTION_WIFI));
                }else {
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK));
                }
            }
        });

        exitTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                popupWindow.dismiss();
                // finish only marks this activity to close, so the unlock screen started below
                // still opens.
                finish();

                // The same lock-type routing as the lock dialog's button: PIN or pattern screens,
                // themed when the "Themes" set is not empty, fingerprint only with enrolled prints
                // on API 23 and above, and a toast for any other type.
                String lockType=sharedPreferences.getString("lockType","");

                if(lockType != null && !lockType.isEmpty() && lockType.equalsIgnoreCase("pin")) {

                    FirebaseAnalyticsInstance.sendEvent(UserLanucherAppsActivity.this, getString(R.string.userlauncher_screen), getString(R.string.adminAccess_cliked));


                    themes = sharedPreferences.getStringSet("Themes", null);

                    if (themes != null && themes.size()>0) {
                        startActivity(new Intent(UserLanucherAppsActivity.this, PinThemeActivity.class));
                    } else {

                        startActivity(new Intent(UserLanucherAppsActivity.this, EnterPasswordActivity.class));
                    }
                }else if(lockType != null && !lockType.isEmpty() && lockType.equalsIgnoreCase(getString(R.string.pattern))){


                    themes = sharedPreferences.getStringSet("Themes", null);

                    if (themes != null && themes.size()>0) {
                        startActivity(new Intent(UserLanucherAppsActivity.this, AdminPatternLockThemeActivity.class));
                    } else {
                        startActivity(new Intent(UserLanucherAppsActivity.this, AdminPatternLockActivity.class));
                    }
                }else if(lockType != null && !lockType.isEmpty() && lockType.equalsIgnoreCase("fingerprint")){

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
                        if (fingerprintManager.hasEnrolledFingerprints()) {

                            themes = sharedPreferences.getStringSet("Themes", null);
                            if (themes != null && themes.size()>0) {
                                startActivity(new Intent(UserLanucherAppsActivity.this, AdminFingerprintThemeActivity.class));
                            } else {
                                startActivity(new Intent(UserLanucherAppsActivity.this, AdminFingerprintActivity.class));
                            }

                        } else {

                            Toast.makeText(UserLanucherAppsActivity.this, getString(R.string.registerFingerprint), Toast.LENGTH_LONG).show();
                        }
                    }
                }else{

                    Toast.makeText(UserLanucherAppsActivity.this,"Issue",Toast.LENGTH_LONG).show();
                }
            }
        });
    }

}
