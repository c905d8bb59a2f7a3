/*
 * Robolectric tests of a group's settings screen, reached from Kids' row on Home, which is the
 * only group after setUp. Each test opens the screen through openSettings and then checks what its
 * switches, edit, delete and activate actions leave in CategoryDbAccess, DatabaseHelper, the
 * "Preference" file, the toasts and the started activities. Several tests open settings a second
 * time or build a new Home, so the assertions read stored state rather than the state of views
 * already on screen.
 */
package com.evmero.secureme.home;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evmero.secureme.R;
import com.evmero.secureme.TestSupport;
import com.evmero.secureme.database.DatabaseHelper;
import com.evmero.secureme.database.dbaccess.CategoryDbAccess;
import com.evmero.secureme.ui.CreateGroupActivity;
import com.evmero.secureme.ui.EnterGroupNameActivity;
import com.evmero.secureme.ui.GroupPermissionsActivity;
import com.evmero.secureme.ui.HomeActivity;
import com.evmero.secureme.ui.UserLanucherAppsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;

import static com.evmero.secureme.home.TestApps.clickInDialog;
import static com.evmero.secureme.home.TestApps.createGroupFromHome;
import static com.evmero.secureme.home.TestApps.follow;
import static com.evmero.secureme.home.TestApps.groupRow;
import static com.evmero.secureme.home.TestApps.idle;
import static com.evmero.secureme.home.TestApps.pageGrid;
import static com.evmero.secureme.home.TestApps.storedApps;
import static com.evmero.secureme.home.TestApps.tapApp;
import static com.evmero.secureme.home.TestApps.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A group's settings (GroupPermissionsActivity, opened from the group's row on Home with
 * the "gridCategoryName" extra): the mobile data, Wi-Fi and wallpaper switches, edit, delete and
 * activate.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class GroupSettingsTest {

    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
        // Twenty apps are installed, so the edit grid spans more than one page.
        TestApps.installApps(20);
        home = createGroupFromHome("Kids", "App 01", "App 02", "App 03");
    }

    /**
     * The options icon of row 0 opens settings for Kids; follow returns the
     * GroupPermissionsActivity that this click started.
     */
    private GroupPermissionsActivity openSettings() {
        groupRow(home, 0).findViewById(R.id.options).performClick();
        return follow(home, GroupPermissionsActivity.class);
    }

    /** The activate switch, no default app, then Activate in the dialog that follows. */
    private static void activate(GroupPermissionsActivity settings) {
        settings.findViewById(R.id.activateSwitch).performClick();
        idle();
        // Answering no to choosing a default app leads to the activation dialog, whose Activate
        // button is pressed next.
        clickInDialog(R.id.noBtn);
        clickInDialog(R.id.activateBtn);
    }

    @Test
    public void settingsShowTheGroupAndStoreEachAccessSwitch() {
        GroupPermissionsActivity settings = openSettings();
        assertEquals("Kids", ((TextView) settings.findViewById(R.id.dashBoardText)).getText().toString());
        RecyclerView apps = pageGrid(settings.findViewById(R.id.viewPager), 0);
        assertTrue(texts(apps).containsAll(Arrays.asList("App 01", "App 02", "App 03")));
        // Opening settings writes the group's package names to "categoryAppsSet".
        assertEquals(new HashSet<>(Arrays.asList("com.example.app01", "com.example.app02", "com.example.app03")),
                RuntimeEnvironment.getApplication().getSharedPreferences("Preference", 0).getStringSet("categoryAppsSet", null));

        // Each access switch asks for confirmation first; only yes turns the access on.
        settings.findViewById(R.id.dataPermissionSwitch).performClick();
        clickInDialog(R.id.yesButton);
        assertEquals("Mobile Data Access Enabled.", ShadowToast.getTextOfLatestToast());
        settings.findViewById(R.id.wifipermissionSwitch).performClick();
        clickInDialog(R.id.yesButton);
        settings.findViewById(R.id.wallpaperpermissionSwitch).performClick();
        clickInDialog(R.id.yesButton);

        CategoryDbAccess db = new CategoryDbAccess();
        // Access flags are stored as the strings "1" and "0", not as booleans.
        assertEquals("1", db.getCategoryAppsMobileDataAccess("Kids"));
        assertEquals("1", db.getCategoryAppsWifiAccess("Kids"));
        assertEquals("1", db.getCategoryAppsSetWallpaperAccess("Kids"));
        // A second settings screen is built from the database, so its checked switches and the
        // wifi "ON" label prove the choices were stored.
        GroupPermissionsActivity again = openSettings();
        assertTrue(((SwitchCompat) again.findViewById(R.id.dataPermissionSwitch)).isChecked());
        assertEquals("ON", ((TextView) again.findViewById(R.id.wifionoffTextView)).getText().toString());
        assertTrue(((SwitchCompat) again.findViewById(R.id.wallpaperpermissionSwitch)).isChecked());
    }

    @Test
    public void tappingTheGroupsCardOpensItsSettingsToo() {
        // The card of the row, not only its options icon, leads to the same settings screen.
        groupRow(home, 0).findViewById(R.id.cardView).performClick();
        GroupPermissionsActivity settings = follow(home, GroupPermissionsActivity.class);
        assertEquals("Kids", ((TextView) settings.findViewById(R.id.dashBoardText)).getText().toString());
    }

    @Test
    public void decliningAccessKeepsItOff() {
        GroupPermissionsActivity settings = openSettings();
        SwitchCompat wifi = settings.findViewById(R.id.wifipermissionSwitch);
        wifi.performClick();
        // Declining sets the switch back to unchecked, shows "OFF" and stores "0".
        clickInDialog(R.id.noButton);

        assertFalse(wifi.isChecked());
        assertEquals("OFF", ((TextView) settings.findViewById(R.id.wifionoffTextView)).getText().toString());
        assertEquals("0", new CategoryDbAccess().getCategoryAppsWifiAccess("Kids"));
    }

    @Test
    public void editChangesTheAppsAndTheName() {
        GroupPermissionsActivity settings = openSettings();
        settings.findViewById(R.id.editCardView).performClick();
        CreateGroupActivity edit = follow(settings, CreateGroupActivity.class);
        assertEquals("Edit Group", ((TextView) edit.findViewById(R.id.dashBoardText)).getText().toString());
        // App 02 is already in the group, so tapping it unticks it and leaves two of the three
        // apps.
        tapApp(edit.findViewById(R.id.viewPager), "App 02");
        edit.findViewById(R.id.nextButton).performClick();

        EnterGroupNameActivity name = follow(edit, EnterGroupNameActivity.class);
        EditText nameField = name.findViewById(R.id.enterGroupNameEditText);
        // The name screen starts with the current name, so renaming means replacing that text.
        assertEquals("Kids", nameField.getText().toString());
        assertEquals("You have Selected 2 Apps", ((TextView) name.findViewById(R.id.selectedAppsText)).getText().toString());
        nameField.setText("Kids Zone");
        name.findViewById(R.id.doneButton).performClick();
        idle();
        clickInDialog(R.id.gotoHomeButton);
        assertEquals("Kids Zone Group Updated Successfully", ShadowToast.getTextOfLatestToast());

        // After the rename, the apps are stored under the new name and no row remains under the
        // old one.
        assertEquals(new HashSet<>(Arrays.asList("com.example.app01", "com.example.app03")), storedApps("Kids Zone"));
        assertFalse(new CategoryDbAccess().isItemPressent("kids"));
        HomeActivity back = follow(name, HomeActivity.class);
        assertEquals("Kids Zone", texts(groupRow(back, 0)).get(0));
    }

    @Test
    public void deleteRemovesTheGroupAndItsTimesAndHomeNoLongerListsIt() {
        // A second group, Work, makes sure Home still has one row to show after Kids is deleted.
        // Kids stays row 0 of the original Home.
        createGroupFromHome("Work", "App 04");
        // Opening Kids' timer dialog is enough to store one restrictappstimer row, which the
        // delete must also remove.
        groupRow(home, 0).findViewById(R.id.timerSelectImg).performClick();
        idle();
        assertEquals(1, new DatabaseHelper(home).getTableDetails("Kids").size());

        GroupPermissionsActivity settings = openSettings();
        settings.findViewById(R.id.deleteCardView).performClick();
        idle();
        clickInDialog(R.id.yesButton);

        assertTrue(settings.isFinishing());
        assertEquals("Kids" + settings.getString(R.string.groupDeletedSuccessfully), ShadowToast.getTextOfLatestToast());
        assertFalse(new CategoryDbAccess().isItemPressent("kids"));
        assertTrue(new DatabaseHelper(home).getTableDetails("Kids").isEmpty());
        // A fresh Home is built so the list is read from the database after the delete.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals("Work", texts(groupRow(home, 0)).get(0));
        // Only Work remains, so the adapter holds exactly one row.
        assertEquals(1, ((RecyclerView) home.findViewById(R.id.categorys_rv)).getAdapter().getItemCount());
    }

    @Test
    public void activateHandsTheGroupToTheChildLauncher() {
        GroupPermissionsActivity settings = openSettings();
        activate(settings);

        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Preference", 0);
        assertEquals("Kids", prefs.getString("launcherUser", null));
        assertEquals(1, prefs.getInt("userActivated", 0));
        Intent next = shadowOf(settings).getNextStartedActivity();
        // Activating from settings starts the child launcher from the settings screen itself.
        assertEquals(UserLanucherAppsActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void deletingTheActiveGroupDeactivatesTheChildLauncher() {
        GroupPermissionsActivity settings = openSettings();
        activate(settings);

        settings.findViewById(R.id.deleteCardView).performClick();
        idle();
        clickInDialog(R.id.yesButton);

        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Preference", 0);
        // A default of 1 makes the assertion fail unless the delete actually wrote 0 to
        // "userActivated".
        assertEquals(0, prefs.getInt("userActivated", 1));
        assertFalse(new CategoryDbAccess().isItemPressent("kids"));
    }
}
