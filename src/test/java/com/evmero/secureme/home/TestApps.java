package com.evmero.secureme.home;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.evmero.secureme.R;
import com.evmero.secureme.database.dbaccess.CategoryDbAccess;
import com.evmero.secureme.model.CategoryData;
import com.evmero.secureme.ui.CreateGroupActivity;
import com.evmero.secureme.ui.EnterGroupNameActivity;
import com.evmero.secureme.ui.HomeActivity;
import com.evmero.secureme.utility.Utility;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: apps installed on the shadow device with a launcher icon (the app lists
 * are built from them) or answering an intent, the stored app set as the splash screen writes it,
 * plain view and navigation steps a user takes, and the wait for the app's background work.
 */
public final class TestApps {

    private TestApps() {
    }

    /** Installs launcher apps "App 01".."App NN" (packages com.example.app01..) and stores "totalAppsSet" as the splash does. */
    public static void installApps(int count) {
        for (int i = 1; i <= count; i++) {
            String number = String.format(Locale.ROOT, "%02d", i);
            install("com.example.app" + number, "App " + number);
        }
        Utility.totalAppSet(RuntimeEnvironment.getApplication());
        idle();
    }

    public static void install(String packageName, String label) {
        install(packageName, label, ApplicationInfo.CATEGORY_UNDEFINED);
    }

    /** Installs a launcher app that declares the category (ApplicationInfo.CATEGORY_*). */
    public static void install(String packageName, String label, int category) {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationInfo applicationInfo = new ApplicationInfo();
        applicationInfo.packageName = packageName;
        applicationInfo.nonLocalizedLabel = label;
        applicationInfo.category = category;
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = applicationInfo;
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        packageManager.installPackage(packageInfo);
        packageManager.setApplicationIcon(packageName, new ColorDrawable(Color.GREEN));

        ComponentName main = new ComponentName(packageName, packageName + ".MainActivity");
        packageManager.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(main, launcher);
    }

    /** An installed app (packageName) whose activity (className) answers the intent. */
    public static void answers(Intent intent, String packageName, String className) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = className;
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits, running the main looper, until the condition holds or 10 s have passed (background threads, the stand-in server). */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    /** Starts the activity the given one started last, with the intent it sent, as Android would. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), next);
        if (!expected.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " but " + next.getComponent().getClassName() + " was started");
        }
        T activity = Robolectric.buildActivity(expected, next).setup().get();
        idle();
        return activity;
    }

    /**
     * Creates a group as the admin does: Home's create button, the apps ticked on whichever page
     * shows them, Next, the name, Done, then "Go to home". Returns the home screen it lands on.
     */
    public static HomeActivity createGroupFromHome(String name, String... labels) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.fab).performClick();
        CreateGroupActivity create = follow(home, CreateGroupActivity.class);
        ViewPager2 pager = create.findViewById(R.id.viewPager);
        for (String label : labels) {
            tapApp(pager, label);
        }
        EnterGroupNameActivity enterName = nameGroup(create, name);
        clickInDialog(R.id.gotoHomeButton);
        return follow(enterName, HomeActivity.class);
    }

    /** Next on the app picker, then the name and Done on EnterGroupNameActivity. Returns that screen. */
    public static EnterGroupNameActivity nameGroup(CreateGroupActivity create, String name) {
        create.findViewById(R.id.nextButton).performClick();
        EnterGroupNameActivity enterName = follow(create, EnterGroupNameActivity.class);
        ((EditText) enterName.findViewById(R.id.enterGroupNameEditText)).setText(name);
        enterName.findViewById(R.id.doneButton).performClick();
        idle();
        return enterName;
    }

    /** Activate on the group's row on Home, no default app, then Activate in the dialog that follows. */
    public static void activateFromHome(HomeActivity home) {
        groupRow(home, 0).findViewById(R.id.activateLyt).performClick();
        idle();
        clickInDialog(R.id.noBtn);
        clickInDialog(R.id.activateBtn);
    }

    /** Turns the pager's pages from the first until one shows the label, and taps that app. */
    public static void tapApp(ViewPager2 pager, String label) {
        pager.setCurrentItem(0, false);
        idle();
        for (int page = 0; findText(pageGrid(pager, page), label) == null; page++) {
            pager.setCurrentItem(page + 1, false);
            idle();
        }
        tapCell(pager, label, R.id.apps_main_layout);
    }

    /** The page grid (page_layout's RecyclerView) the pager shows at the position, null when not laid out. */
    public static RecyclerView pageGrid(ViewPager2 pager, int position) {
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        RecyclerView.ViewHolder holder = pages.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView.findViewById(R.id.recyclerView);
    }

    /** The group's row on the home list. */
    public static View groupRow(HomeActivity home, int position) {
        RecyclerView list = home.findViewById(R.id.categorys_rv);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** "App 07" -> "com.example.app07", as installApps names them. */
    public static String packageOf(String label) {
        return "com.example.app" + label.substring(4);
    }

    /** A new group, with no apps yet, as EnterGroupNameActivity stores it. */
    public static void storeGroup(String name) {
        CategoryData group = new CategoryData();
        group.setCategoryName(name);
        group.setCategoryApps("");
        group.setCategoryAppsCount(0);
        group.setCategoryStatus(0);
        new CategoryDbAccess().insertUpdateAccountData(group);
    }

    /** The group's apps as CategoryDbAccess stores them ("[com.a, com.b]"). */
    public static Set<String> storedApps(String group) {
        String column = new CategoryDbAccess().getAppsList(group);
        Set<String> apps = new HashSet<>();
        if (column != null) {
            for (String app : column.replace("[", "").replace("]", "").split(",")) {
                if (!app.trim().isEmpty()) {
                    apps.add(app.trim());
                }
            }
        }
        return apps;
    }

    /** Clicks the view with the id in the latest dialog shown. */
    public static void clickInDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog shown", dialog);
        View view = dialog.findViewById(id);
        assertNotNull("no such view in the dialog", view);
        view.performClick();
        idle();
    }

    /** Every visible text under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The visible TextView showing exactly this text, or null. */
    public static TextView findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the grid cell (the ancestor with the given id) that shows the label. */
    public static void tapCell(View root, String label, int cellId) {
        TextView text = findText(root, label);
        assertNotNull("no cell shows " + label, text);
        View cell = text;
        while (cell.getId() != cellId) {
            cell = (View) cell.getParent();
        }
        cell.performClick();
        idle();
    }
}
