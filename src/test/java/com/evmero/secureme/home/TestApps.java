package com.evmero.secureme.home;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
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
import com.evmero.secureme.ui.CreateGroupActivity;
import com.evmero.secureme.ui.EnterGroupNameActivity;
import com.evmero.secureme.ui.HomeActivity;
import com.evmero.secureme.utility.Utility;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the home and payment tests share: apps installed on the shadow device with a launcher icon
 * (the app lists are built from them), the stored app set as the splash screen writes it, and
 * plain view and navigation steps a user takes.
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
        shadowOf(app.getPackageManager()).installPackage(packageInfo);
        shadowOf(app.getPackageManager()).setApplicationIcon(packageName, new ColorDrawable(Color.GREEN));

        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.activityInfo = new ActivityInfo();
        resolveInfo.activityInfo.packageName = packageName;
        resolveInfo.activityInfo.name = packageName + ".MainActivity";
        resolveInfo.activityInfo.applicationInfo = applicationInfo;
        Intent launcher = new Intent(Intent.ACTION_MAIN, null);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, resolveInfo);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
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
        create.findViewById(R.id.nextButton).performClick();
        EnterGroupNameActivity enterName = follow(create, EnterGroupNameActivity.class);
        ((EditText) enterName.findViewById(R.id.enterGroupNameEditText)).setText(name);
        enterName.findViewById(R.id.doneButton).performClick();
        idle();
        clickInDialog(R.id.gotoHomeButton);
        return follow(enterName, HomeActivity.class);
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
