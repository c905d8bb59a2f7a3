/*
 * Robolectric tests of the screens that pick apps by category, show one group and choose a group's
 * default app. Each screen is started with a hand-built intent carrying the extras its callers
 * send. setUp installs two apps in the game category and three plain apps, then creates Kids from
 * the three plain ones. The tests compare the app labels in each grid, the packages stored for
 * Kids, and what the default-app choice stores and starts.
 */
package com.evmero.secureme.home;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.evmero.secureme.R;
import com.evmero.secureme.TestSupport;
import com.evmero.secureme.database.dbaccess.CategoryDbAccess;
import com.evmero.secureme.ui.AppsActivity;
import com.evmero.secureme.ui.CategoryAppsActivity;
import com.evmero.secureme.ui.CategoryAppsActivityforDefaultapp;
import com.evmero.secureme.ui.PaymentActivity;
import com.evmero.secureme.utility.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static com.evmero.secureme.home.TestApps.clickInDialog;
import static com.evmero.secureme.home.TestApps.createGroupFromHome;
import static com.evmero.secureme.home.TestApps.findText;
import static com.evmero.secureme.home.TestApps.idle;
import static com.evmero.secureme.home.TestApps.storedApps;
import static com.evmero.secureme.home.TestApps.tapCell;
import static com.evmero.secureme.home.TestApps.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older screens, opened with the extras their callers (GridViewCategoryAdapter,
 * ListViewCategoryAdapter, CategoryAppsActivity) send: picking apps by category (AppsActivity),
 * viewing one group (CategoryAppsActivity) and choosing its default app
 * (CategoryAppsActivityforDefaultapp). Their grids are GridLayoutManagers of numberOfColumns.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class OlderGroupScreensTest {

    /**
     * The application context used both to build the intents and to fill the app-category table.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
        // The two games carry ApplicationInfo.CATEGORY_GAME, so filtering by the Games category
        // must keep only them.
        TestApps.install("com.example.game01", "Game 01", ApplicationInfo.CATEGORY_GAME);
        TestApps.install("com.example.game02", "Game 02", ApplicationInfo.CATEGORY_GAME);
        TestApps.installApps(3);
        createGroupFromHome("Kids", "App 01", "App 02", "App 03");
    }

    /** The app labels a grid shows. */
    private static Set<String> labels(View grid) {
        Set<String> labels = new HashSet<>();
        for (String text : texts(grid)) {
            if (text.startsWith("App ") || text.startsWith("Game ")) {
                labels.add(text);
            }
        }
        return labels;
    }

    private static Set<String> set(String... items) {
        return new HashSet<>(Arrays.asList(items));
    }

    @Test
    public void appsScreenAddsPickedAppsToAGroupThenListsAndSearchesAppsByCategory() {
        // The app-category table, as the AppsCategory service fills it.
        Utility.settingTotalApps(app);
        Intent intent = new Intent(app, AppsActivity.class);
        intent.putExtra("activityFrom", "Home");
        intent.putExtra("categoryAppsName", "Kids");
        AppsActivity apps = Robolectric.buildActivity(AppsActivity.class, intent).setup().get();
        idle();
        View grid = apps.findViewById(R.id.total_apps_rv);
        // The app list shows all five installed apps, the three in Kids included.
        assertEquals(set("App 01", "App 02", "App 03", "Game 01", "Game 02"), labels(grid));

        // Ticking Game 01 and confirming opens a dialog listing the groups; choosing Kids adds the
        // game to it.
        tapCell(grid, "Game 01", R.id.recycler_listitem);
        apps.findViewById(R.id.confirmBtn).performClick();
        idle();
        tapCell(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Kids", R.id.categoryName);
        // The game is added to Kids' existing three packages rather than replacing them.
        assertEquals(set("com.example.app01", "com.example.app02", "com.example.app03", "com.example.game01"), storedApps("Kids"));

        // After the group is chosen, the latest dialog is the category filter, which has a check
        // box next to each category name.
        Dialog categories = ShadowDialog.getLatestDialog();
        TextView games = findText(categories.getWindow().getDecorView(), "Games");
        ((View) games.getParent()).findViewById(R.id.check_box).performClick();
        clickInDialog(R.id.doneTxt);
        // Filtering by Games leaves only the two game apps in the grid.
        assertEquals(set("Game 01", "Game 02"), labels(grid));
        ((SearchView) apps.findViewById(R.id.appSearchView)).setQuery("game 02", false);
        idle();
        // A lowercase query still matches "Game 02", and the search narrows the filtered grid to
        // one app.
        assertEquals(set("Game 02"), labels(grid));
    }

    @Test
    public void groupScreenShowsTheGroupsAppsAndSearchesThem() {
        Intent intent = new Intent(app, CategoryAppsActivity.class);
        intent.putExtra("categoryName", "Kids");
        CategoryAppsActivity group = Robolectric.buildActivity(CategoryAppsActivity.class, intent).setup().get();
        idle();

        assertEquals("Kids", ((TextView) group.findViewById(R.id.categoryTitle)).getText().toString());
        View grid = group.findViewById(R.id.category_apps_rv);
        assertEquals(set("App 01", "App 02", "App 03"), labels(grid));
        // The group screen shows its activate button for the group it was opened with.
        assertEquals(View.VISIBLE, group.findViewById(R.id.activateBtn).getVisibility());
        ((SearchView) group.findViewById(R.id.appSearchView)).setQuery("app 02", false);
        idle();
        // Searching "app 02" leaves one of the group's three apps.
        assertEquals(set("App 02"), labels(grid));
        // Viewing the group leaves it stored as it was, under its name.
        assertEquals(set("com.example.app01", "com.example.app02", "com.example.app03"), storedApps("Kids"));
    }

    @Test
    public void defaultAppScreenStoresTheChoiceAndSendsANonSubscriberToPayment() {
        Intent intent = new Intent(app, CategoryAppsActivityforDefaultapp.class);
        intent.putExtra("categoryName", "Kids");
        CategoryAppsActivityforDefaultapp screen = Robolectric.buildActivity(CategoryAppsActivityforDefaultapp.class, intent).setup().get();
        idle();
        View grid = screen.findViewById(R.id.category_apps_rv);
        assertEquals(set("App 01", "App 02", "App 03"), labels(grid));

        // Tapping App 03 and confirming with yes stores it as Kids' default, then starts
        // PaymentActivity.
        tapCell(grid, "App 03", R.id.recycler_listitem);
        clickInDialog(R.id.yesBtn);

        assertEquals("com.example.app03", new CategoryDbAccess().getDefaultAppsColum("Kids"));
        assertEquals(PaymentActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Only the start of the payment screen is recorded, so the subscription flag stays false.
        assertFalse(Utility.getSubscribeValueFromPref(screen));
    }
}
