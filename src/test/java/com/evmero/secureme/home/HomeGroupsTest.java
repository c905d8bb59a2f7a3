/*
 * Robolectric tests of creating groups from HomeActivity and of the group list Home then shows.
 * setUp installs 20 apps, which the create screen splits into two pages: 16 apps, then 4. A test
 * goes from Home's button to CreateGroupActivity, ticks cells on each page's grid, names the group
 * through nameGroup and confirms in the dialog. The stored package sets and the rows of the Home
 * that follows are then checked.
 */
package com.evmero.secureme.home;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.evmero.secureme.R;
import com.evmero.secureme.TestSupport;
import com.evmero.secureme.database.dbaccess.CategoryDbAccess;
import com.evmero.secureme.ui.CreateGroupActivity;
import com.evmero.secureme.ui.EnterGroupNameActivity;
import com.evmero.secureme.ui.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static com.evmero.secureme.home.TestApps.clickInDialog;
import static com.evmero.secureme.home.TestApps.createGroupFromHome;
import static com.evmero.secureme.home.TestApps.follow;
import static com.evmero.secureme.home.TestApps.groupRow;
import static com.evmero.secureme.home.TestApps.idle;
import static com.evmero.secureme.home.TestApps.nameGroup;
import static com.evmero.secureme.home.TestApps.packageOf;
import static com.evmero.secureme.home.TestApps.pageGrid;
import static com.evmero.secureme.home.TestApps.storedApps;
import static com.evmero.secureme.home.TestApps.tapCell;
import static com.evmero.secureme.home.TestApps.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The admin's home: creating groups from HomeActivity (apps picked on pages of 16, select
 * all, a name) and the list of groups with their apps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class HomeGroupsTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
        // With 16 apps per page, 20 apps make two pages: 16 on the first and 4 on the second.
        TestApps.installApps(20);
    }

    @Test
    public void createGroupPickingAppsOnTwoPagesThenHomeListsIt() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // With no groups yet, Home shows its empty-list text; the last test of this path expects
        // it to be gone.
        assertEquals(View.VISIBLE, home.findViewById(R.id.noGroupsText).getVisibility());
        home.findViewById(R.id.fab).performClick();
        CreateGroupActivity create = follow(home, CreateGroupActivity.class);

        ViewPager2 pager = create.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getItemCount());
        RecyclerView firstPage = pageGrid(pager, 0);
        assertEquals(16, firstPage.getAdapter().getItemCount());
        List<String> firstPageLabels = texts(firstPage);
        tapCell(firstPage, firstPageLabels.get(0), R.id.apps_main_layout);
        tapCell(firstPage, firstPageLabels.get(1), R.id.apps_main_layout);
        // Jumping without a smooth scroll and then idling makes the pager bind the second page
        // before pageGrid reads it.
        pager.setCurrentItem(1, false);
        idle();
        RecyclerView secondPage = pageGrid(pager, 1);
        assertEquals(4, secondPage.getAdapter().getItemCount());
        String fromSecondPage = texts(secondPage).get(0);
        tapCell(secondPage, fromSecondPage, R.id.apps_main_layout);

        EnterGroupNameActivity name = nameGroup(create, "Kids");
        // Ticks from both pages add up: two from page one plus one from page two gives 3.
        assertEquals("You have Selected 3 Apps", ((TextView) name.findViewById(R.id.selectedAppsText)).getText().toString());
        clickInDialog(R.id.gotoHomeButton);
        assertEquals("Kids Group Created Successfully", ShadowToast.getTextOfLatestToast());

        // The labels are mapped back to package names, because the group is stored by package.
        Set<String> picked = new HashSet<>(Arrays.asList(packageOf(firstPageLabels.get(0)),
                packageOf(firstPageLabels.get(1)), packageOf(fromSecondPage)));
        assertEquals(picked, storedApps("Kids"));
        HomeActivity back = follow(name, HomeActivity.class);
        List<String> row = texts(groupRow(back, 0));
        assertEquals("Kids", row.get(0));
        // The row's texts are passed as the failure message so a mismatch shows what the row held.
        assertTrue(row.toString(), row.containsAll(Arrays.asList(firstPageLabels.get(0), firstPageLabels.get(1), fromSecondPage)));
        assertEquals(View.GONE, back.findViewById(R.id.noGroupsText).getVisibility());
    }

    @Test
    public void selectAllPutsEveryAppInTheNewGroupAndHomeListsBothGroups() {
        // Kids is created through the helper first, then a new Home is built for the second group.
        createGroupFromHome("Kids", "App 01", "App 02");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The text next to the floating button opens the create screen too.
        home.findViewById(R.id.fabCreateGroupText).performClick();
        CreateGroupActivity create = follow(home, CreateGroupActivity.class);
        TextView selectAll = create.findViewById(R.id.selectAllTv);
        selectAll.performClick();
        idle();
        // Once every app is ticked, the same control reads "Unselect All".
        assertEquals("Unselect All", selectAll.getText().toString());

        EnterGroupNameActivity name = nameGroup(create, "Work");
        // Select all counts the apps of both pages: 16 plus 4 gives 20.
        assertEquals("You have Selected 20 Apps", ((TextView) name.findViewById(R.id.selectedAppsText)).getText().toString());
        clickInDialog(R.id.gotoHomeButton);

        assertEquals(20, storedApps("Work").size());
        // Creating Work leaves Kids' two packages untouched.
        assertEquals(new HashSet<>(Arrays.asList("com.example.app01", "com.example.app02")), storedApps("Kids"));
        HomeActivity back = follow(name, HomeActivity.class);
        assertEquals("Kids", texts(groupRow(back, 0)).get(0));
        assertEquals("Work", texts(groupRow(back, 1)).get(0));
    }

    @Test
    public void selectAllAfterTickingAsManyAppsAsAPageHoldsStillSelectsEveryApp() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.fab).performClick();
        CreateGroupActivity create = follow(home, CreateGroupActivity.class);
        RecyclerView firstPage = pageGrid(create.findViewById(R.id.viewPager), 0);
        // Ticking every cell of the first page ticks 16 apps, as many as a page holds. Select all
        // must still add the 4 apps on the second page, for a total of 20.
        for (String label : texts(firstPage)) {
            tapCell(firstPage, label, R.id.apps_main_layout);
        }
        create.findViewById(R.id.selectAllTv).performClick();
        idle();

        EnterGroupNameActivity name = nameGroup(create, "Work");
        assertEquals("You have Selected 20 Apps", ((TextView) name.findViewById(R.id.selectedAppsText)).getText().toString());
    }

    @Test
    public void nameOfAnExistingGroupInOtherCaseIsRejected() {
        createGroupFromHome("Kids", "App 01");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.fab).performClick();
        CreateGroupActivity create = follow(home, CreateGroupActivity.class);
        RecyclerView firstPage = pageGrid(create.findViewById(R.id.viewPager), 0);
        tapCell(firstPage, texts(firstPage).get(0), R.id.apps_main_layout);
        // "kids" differs from the stored "Kids" only in case, and the name is still rejected.
        EnterGroupNameActivity name = nameGroup(create, "kids");

        assertEquals("Group Name Already Exists ", ShadowToast.getTextOfLatestToast());
        // Only Kids exists after the rejection, and its single app is unchanged.
        assertEquals(1, new CategoryDbAccess().getAllItemsData(name).size());
        assertEquals(new HashSet<>(Arrays.asList("com.example.app01")), storedApps("Kids"));
    }

    @Test
    public void nextWithNoAppTickedStaysOnTheScreen() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.fab).performClick();
        CreateGroupActivity create = follow(home, CreateGroupActivity.class);
        create.findViewById(R.id.nextButton).performClick();
        idle();

        // Next with nothing ticked shows a toast and starts no activity.
        assertEquals("Please Select At Least One App", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(create).getNextStartedActivity());
    }
}
