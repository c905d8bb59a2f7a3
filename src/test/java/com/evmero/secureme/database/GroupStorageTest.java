package com.evmero.secureme.database;

import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import com.evmero.secureme.R;
import com.evmero.secureme.TestSupport;
import com.evmero.secureme.database.dbaccess.CategoryDbAccess;
import com.evmero.secureme.model.CategoryData;
import com.evmero.secureme.ui.EnterGroupNameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A group (tbl_category through CategoryDbAccess and AppDatabase) and its restricted times
 * (DatabaseHelper's restrictappstimer), written and read back the way the screens do it.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupStorageTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * A new user names a group of two apps. On a fresh database tbl_category has five columns,
     * so the ALTER step in updateGroupBgImageAccess must add the access and default-app columns
     * before the screen's other updates can land.
     */
    @Test
    public void newGroupIsStoredWithItsAppsAndSettings() {
        context.getSharedPreferences("Preference", Context.MODE_PRIVATE).edit()
                .putStringSet("selectedAppsSet", new HashSet<>(Arrays.asList("com.example.maps", "com.example.paint")))
                .commit();
        EnterGroupNameActivity activity = Robolectric.buildActivity(EnterGroupNameActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.enterGroupNameEditText)).setText(" Kids ");
        activity.findViewById(R.id.doneButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        CategoryDbAccess groups = new CategoryDbAccess();
        List<CategoryData> all = groups.getAllItemsData(context);
        assertEquals(1, all.size());
        assertEquals("Kids", all.get(0).getCategoryName());
        assertEquals(2, all.get(0).getCategoryAppsCount());
        assertTrue(all.get(0).getCategoryApps().contains("com.example.maps"));
        assertTrue(all.get(0).getCategoryApps().contains("com.example.paint"));
        assertEquals("0", groups.getCategoryAppsSetWallpaperAccess("Kids"));
        assertEquals("0", groups.getCategoryAppsWifiAccess("Kids"));
        assertEquals("0", groups.getCategoryAppsMobileDataAccess("Kids"));
        assertEquals("", groups.getDefaultAppsColum("Kids"));
        assertTrue(groups.isItemPressent("kids"));
    }

    /**
     * The timer dialog stores placeholder times for a group that has none, then the user's
     * window; the child launcher reads them back by the active group's name and schedules the
     * restriction only when RestrictMode reads "1".
     */
    @Test
    public void restrictedTimesAreReadBackForTheirGroup() {
        CategoryDbAccess groups = new CategoryDbAccess();
        for (String name : new String[]{"Kids", "Teens"}) {
            CategoryData group = new CategoryData();
            group.setCategoryName(name);
            group.setCategoryApps("");
            groups.insertUpdateAccountData(group);
        }
        DatabaseHelper helper = new DatabaseHelper(context);
        for (CategoryData group : groups.getAllItemsData(context)) {
            if (helper.getTableDetails(group.getCategoryName()).isEmpty()) {
                helper.setRestrictTimeForGroup(group.getCategoryName(), false, false, "00", "00", "AM", "00", "00", "PM");
            }
        }
        helper.updateRestrictTimerTable("Kids", true, true, "09", "15", "AM", "05", "30", "PM");

        List<RestrictApps> kids = new DatabaseHelper(context).getTableDetails("Kids");
        assertEquals(1, kids.size());
        RestrictApps times = kids.get(0);
        assertEquals("1", times.getRestrictMode());
        assertEquals("1", times.getWallpaperPermission());
        assertEquals(Arrays.asList("09", "15", "AM", "05", "30", "PM"), Arrays.asList(times.getFromHour(),
                times.getFromMinute(), times.getFromAmPm(), times.getToHour(), times.getToMinute(), times.getToAmPm()));
        List<RestrictApps> teens = helper.getTableDetails("Teens");
        assertEquals(1, teens.size());
        assertEquals("0", teens.get(0).getRestrictMode());
        assertEquals("00", teens.get(0).getFromHour());
    }
}
