/*
 * Robolectric tests of the restricted-time dialog opened from the timer icon of Kids' row on Home.
 * The helpers open the dialog, set start and end times through the TimePickerDialog each one
 * opens, and then read the single row DatabaseHelper stores for Kids. The tests cover a saved
 * window, a non-English default locale, an end before the start, and the switch before any start
 * time is set.
 */
package com.evmero.secureme.home;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.evmero.secureme.R;
import com.evmero.secureme.TestSupport;
import com.evmero.secureme.database.DatabaseHelper;
import com.evmero.secureme.database.RestrictApps;
import com.evmero.secureme.ui.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Locale;

import static com.evmero.secureme.home.TestApps.createGroupFromHome;
import static com.evmero.secureme.home.TestApps.groupRow;
import static com.evmero.secureme.home.TestApps.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A group's restricted times: the timer icon of the group's row on Home opens the time
 * window dialog, which keeps the window in DatabaseHelper's restrictappstimer table.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class RestrictTimesTest {

    private HomeActivity home;
    /**
     * The latest dialog shown after the timer icon is clicked; pick and text read it, so openTimes
     * must be called first.
     */
    private Dialog timeDialog;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
        TestApps.installApps(4);
        home = createGroupFromHome("Kids", "App 01");
    }

    private void openTimes() {
        groupRow(home, 0).findViewById(R.id.timerSelectImg).performClick();
        idle();
        timeDialog = ShadowDialog.getLatestDialog();
    }

    /**
     * Clicking the start or end area opens a TimePickerDialog. updateTime takes a 24-hour hour,
     * and the positive button hands the time back to the window dialog.
     */
    private void pick(int layoutId, int hour, int minute) {
        timeDialog.findViewById(layoutId).performClick();
        idle();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** 9:00 AM to 5:30 PM, switched on and saved with Done. */
    private void switchOnNineToHalfPastFive() {
        openTimes();
        pick(R.id.start_time, 9, 0);
        // 17:30 is 5:30 PM, so the window runs 8 hours 30 minutes from 9:00 AM.
        pick(R.id.end_time, 17, 30);
        timeDialog.findViewById(R.id.switch_unlock_timer).performClick();
        timeDialog.findViewById(R.id.okButton).performClick();
        idle();
    }

    /**
     * Kids must have exactly one restrictappstimer row. Opening the dialog already stores one, as
     * the rejected-window test shows.
     */
    private RestrictApps stored() {
        List<RestrictApps> rows = new DatabaseHelper(home).getTableDetails("Kids");
        assertEquals(1, rows.size());
        return rows.get(0);
    }

    private String text(int id) {
        return ((TextView) timeDialog.findViewById(id)).getText().toString();
    }

    @Test
    public void aWindowSwitchedOnIsStoredAndShownAgain() {
        switchOnNineToHalfPastFive();

        // The toast gives the window length: 17:30 minus 9:00 is 8 hours 30 minutes.
        assertEquals("Locking time period 8 Hours 30 Minutes", ShadowToast.getTextOfLatestToast());
        assertFalse(timeDialog.isShowing());
        RestrictApps row = stored();
        // Restrict mode "1" means the switch was on when Done was pressed.
        assertEquals("1", row.getRestrictMode());
        // The hour is stored on a 12-hour clock without padding, the minute with two digits, then
        // AM or PM.
        assertEquals("9:00 AM", row.getFromHour() + ":" + row.getFromMinute() + " " + row.getFromAmPm());
        assertEquals("5:30 PM", row.getToHour() + ":" + row.getToMinute() + " " + row.getToAmPm());

        openTimes();
        // Reopening fills the dialog from the stored row: the start hour 9, the end minute 30, and
        // the length rounded down to whole hours, "8 hours".
        assertEquals("9", text(R.id.txt_h));
        assertEquals("30", text(R.id.txt_m2));
        assertEquals("8 hours", text(R.id.timerText));
        assertTrue(((SwitchCompat) timeDialog.findViewById(R.id.switch_unlock_timer)).isChecked());
    }

    @Test
    public void aWindowIsStoredWhereTheDevicesLanguageWritesAmAndPmOtherwise() {
        Locale before = Locale.getDefault();
        // The default locale is restored in finally so the other tests keep their own locale even
        // if this one fails.
        Locale.setDefault(Locale.KOREAN);
        try {
            switchOnNineToHalfPastFive();
        } finally {
            Locale.setDefault(before);
        }
        assertFalse(timeDialog.isShowing());
        // Even under Korean, the stored marker is "PM", so saved rows do not depend on the
        // device's language.
        assertEquals("5:30 PM", stored().getToHour() + ":" + stored().getToMinute() + " " + stored().getToAmPm());
    }

    @Test
    public void anEndBeforeTheStartIsRejectedAndNothingIsStored() {
        openTimes();
        pick(R.id.start_time, 17, 0);
        // An end at 9:00 after a start at 17:00 is refused with validationTimeError, and the
        // dialog stays open.
        pick(R.id.end_time, 9, 0);
        timeDialog.findViewById(R.id.okButton).performClick();
        idle();

        assertEquals(home.getString(R.string.validationTimeError), ShadowToast.getTextOfLatestToast());
        assertTrue(timeDialog.isShowing());
        // The row keeps its initial "00" start hour, so nothing from the refused window was saved.
        assertEquals("00", stored().getFromHour());
    }

    @Test
    public void theSwitchStaysOffUntilAStartTimeIsChosen() {
        openTimes();
        SwitchCompat restrict = timeDialog.findViewById(R.id.switch_unlock_timer);
        // Switching on before any start time is set leaves the switch off and shows fromTimeError.
        restrict.performClick();
        idle();

        assertFalse(restrict.isChecked());
        assertEquals(home.getString(R.string.fromTimeError), ShadowToast.getTextOfLatestToast());
    }
}
