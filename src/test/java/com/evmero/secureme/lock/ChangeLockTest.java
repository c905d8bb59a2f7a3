/*
 * Robolectric tests for the screens opened from Home's menu that change the PIN, the pattern or
 * the recovery e-mail. Each test first sets a lock through the new-user setup in LockSteps,
 * because the change screens check the entry against what that setup stored. A wrong PIN or
 * pattern must show a toast and start nothing. A right one leads on to SetPinActivity or
 * SetPatternActivity and then SetupEmailActivity, after which the stored values are read back from
 * the "Preference" shared preferences.
 */
package com.evmero.secureme.lock;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.evmero.secureme.R;
import com.evmero.secureme.ui.ChangeEmailActivity;
import com.evmero.secureme.ui.ChangeEmailIDActivity;
import com.evmero.secureme.ui.ChangePinPatternActivity;
import com.evmero.secureme.ui.HomeActivity;
import com.evmero.secureme.ui.SetPatternActivity;
import com.evmero.secureme.ui.SetPinActivity;
import com.evmero.secureme.ui.SetupEmailActivity;
import com.evmero.secureme.utility.PatternUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.evmero.secureme.lock.LockSteps.KEYPAD;
import static com.evmero.secureme.lock.LockSteps.NEW_PATTERN;
import static com.evmero.secureme.lock.LockSteps.NEW_PIN;
import static com.evmero.secureme.lock.LockSteps.PATTERN;
import static com.evmero.secureme.lock.LockSteps.PIN;
import static com.evmero.secureme.lock.LockSteps.WRONG_PATTERN;
import static com.evmero.secureme.lock.LockSteps.WRONG_PIN;
import static com.evmero.secureme.lock.LockSteps.app;
import static com.evmero.secureme.lock.LockSteps.assertNothingStarted;
import static com.evmero.secureme.lock.LockSteps.click;
import static com.evmero.secureme.lock.LockSteps.confirmPattern;
import static com.evmero.secureme.lock.LockSteps.confirmPin;
import static com.evmero.secureme.lock.LockSteps.draw;
import static com.evmero.secureme.lock.LockSteps.enterText;
import static com.evmero.secureme.lock.LockSteps.follow;
import static com.evmero.secureme.lock.LockSteps.fromHomeMenu;
import static com.evmero.secureme.lock.LockSteps.giveEmail;
import static com.evmero.secureme.lock.LockSteps.prefs;
import static com.evmero.secureme.lock.LockSteps.setPatternLock;
import static com.evmero.secureme.lock.LockSteps.setPinLock;
import static com.evmero.secureme.lock.LockSteps.start;
import static com.evmero.secureme.lock.LockSteps.started;
import static com.evmero.secureme.lock.LockSteps.type;
import static com.evmero.secureme.lock.LockSteps.cells;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Changing the PIN or pattern (ChangePinPatternActivity) and the recovery e-mail
 * (ChangeEmailIDActivity, then ChangeEmailActivity), both opened from Home's menu: the current
 * lock is checked first.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangeLockTest {

    /**
     * The address the lock is first set with; the e-mail tests expect it to stay stored until the
     * change screen is given it as the current address.
     */
    private static final String EMAIL = "parent.four@mail.example";
    private static final String NEW_EMAIL = "guardian.four@mail.example";
    /**
     * type maps each digit to the id at that index, so the ids must run from 0 to 9. For example,
     * the digit '2' clicks button2Change.
     */
    private static final int[] CHANGE_EMAIL_KEYPAD = {R.id.button0Change, R.id.button1Change, R.id.button2Change,
            R.id.button3Change, R.id.button4Change, R.id.button5Change, R.id.button6Change, R.id.button7Change,
            R.id.button8Change, R.id.button9Change};

    @Before
    public void setUp() throws Exception {
        // Inside reset, checkActivities(true) makes starting a screen not declared in the manifest
        // fail the test.
        LockSteps.reset();
    }

    @Test
    public void changePinChecksTheCurrentPinThenSetsTheNewOne() {
        setPinLock(PIN, EMAIL);
        ChangePinPatternActivity change = fromHomeMenu(R.id.lyt_changepin, ChangePinPatternActivity.class);
        // The PIN keys of this screen sit inside the include_pin view, so type searches from that
        // view.
        View keypad = change.findViewById(R.id.include_pin);

        type(keypad, KEYPAD, WRONG_PIN);
        click(change, R.id.buttonEnterChangePIN);
        assertEquals(change.getString(R.string.invalid_Pin), ShadowToast.getTextOfLatestToast());
        assertNothingStarted();

        type(keypad, KEYPAD, PIN);
        Intent next = started(SetPinActivity.class);
        // start reuses this intent, so SetPinActivity receives the "from" extra marking it as a
        // change.
        assertEquals("change PIN", next.getStringExtra("from"));
        confirmPin(start(SetPinActivity.class, next), NEW_PIN);
        giveEmail(EMAIL);

        started(HomeActivity.class);
        // The new PIN must be stored under both keys, so the old PIN can no longer pass either
        // check.
        assertEquals(NEW_PIN, prefs().getString("adminPassword", null));
        assertEquals(NEW_PIN, prefs().getString(app().getString(R.string.passwordFinal), null));
    }

    @Test
    public void changePatternChecksTheCurrentPatternThenSetsTheNewOne() {
        setPatternLock(PATTERN, EMAIL);
        ChangePinPatternActivity change = fromHomeMenu(R.id.lyt_changepin, ChangePinPatternActivity.class);

        // A wrong pattern is reported as soon as the finger lifts; no button is pressed.
        draw(change.findViewById(R.id.pl_pattern), WRONG_PATTERN);
        assertEquals(change.getString(R.string.invalid_Pattern), ShadowToast.getTextOfLatestToast());
        assertNothingStarted();

        draw(change.findViewById(R.id.pl_pattern), PATTERN);
        confirmPattern(follow(SetPatternActivity.class), NEW_PATTERN);
        SetupEmailActivity setupEmail = follow(SetupEmailActivity.class);
        // The e-mail given before stays unless edited.
        assertEquals(EMAIL, ((EditText) setupEmail.findViewById(R.id.editText_email)).getText().toString());
        click(setupEmail, R.id.btn_emaildone);

        started(HomeActivity.class);
        // The stored pattern is compared in PatternUtils' encoding of the cells; cells turns dot n
        // into row n / 3 and column n % 3, so dot 7 becomes Cell(2, 1).
        assertEquals(PatternUtils.convertPattern(cells(NEW_PATTERN)),
                prefs().getString(app().getString(R.string.pattern), null));
        assertEquals(EMAIL, prefs().getString("adminEmail", null));
    }

    @Test
    public void changeEmailChecksThePinAndTheCurrentEmail() {
        setPinLock(PIN, EMAIL);
        ChangeEmailIDActivity check = fromHomeMenu(R.id.lyt_changeemail, ChangeEmailIDActivity.class);
        // This screen's keypad is looked up from the whole window rather than from an included
        // view.
        View root = check.getWindow().getDecorView();

        type(root, CHANGE_EMAIL_KEYPAD, WRONG_PIN);
        click(check, R.id.buttonEnterChangeEmail);
        assertEquals(check.getString(R.string.invalid_Pin), ShadowToast.getTextOfLatestToast());
        assertNothingStarted();

        type(root, CHANGE_EMAIL_KEYPAD, PIN);
        ChangeEmailActivity change = follow(ChangeEmailActivity.class);
        // A current address that does not match the stored one shows invalid_email and leaves the
        // stored address unchanged.
        enterText(change, R.id.currentEmailEt, "someone.else@mail.example");
        enterText(change, R.id.newEmailEt, NEW_EMAIL);
        click(change, R.id.changeBtn);
        assertEquals(change.getString(R.string.invalid_email), ShadowToast.getTextOfLatestToast());
        assertEquals(EMAIL, prefs().getString("adminEmail", null));

        enterText(change, R.id.currentEmailEt, EMAIL);
        click(change, R.id.changeBtn);
        assertEquals(NEW_EMAIL, prefs().getString("adminEmail", null));
        // A successful change closes the screen itself instead of starting another one.
        assertTrue(change.isFinishing());
    }
}
