/*
 * Drives the new-user admin lock setup end to end under Robolectric, using the LockSteps helpers
 * to start activities, type PINs, draw patterns and read both the intents that were started and
 * the shared preferences. A run that succeeds goes from SetPinActivity or SetPatternActivity to
 * SetupEmailActivity and then to HomeActivity. The lock type, the password and adminEmail are
 * expected in preferences only after the e-mail step. Refused input must start nothing and must
 * leave the temporary lock type unset. The fingerprint paths add one more wait: HomeActivity
 * starts only after the sensor shadow reports a finger that was read.
 */
package com.evmero.secureme.lock;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evmero.secureme.R;
import com.evmero.secureme.ui.HomeActivity;
import com.evmero.secureme.ui.SetPatternActivity;
import com.evmero.secureme.ui.SetPinActivity;
import com.evmero.secureme.ui.SetupEmailActivity;
import com.evmero.secureme.utility.PatternUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static com.evmero.secureme.lock.LockSteps.NEW_PATTERN;
import static com.evmero.secureme.lock.LockSteps.NEW_PIN;
import static com.evmero.secureme.lock.LockSteps.PATTERN;
import static com.evmero.secureme.lock.LockSteps.PIN;
import static com.evmero.secureme.lock.LockSteps.app;
import static com.evmero.secureme.lock.LockSteps.assertNothingStarted;
import static com.evmero.secureme.lock.LockSteps.cells;
import static com.evmero.secureme.lock.LockSteps.chooseFingerprintWithBackup;
import static com.evmero.secureme.lock.LockSteps.choosePattern;
import static com.evmero.secureme.lock.LockSteps.click;
import static com.evmero.secureme.lock.LockSteps.confirmPattern;
import static com.evmero.secureme.lock.LockSteps.confirmPin;
import static com.evmero.secureme.lock.LockSteps.draw;
import static com.evmero.secureme.lock.LockSteps.enterText;
import static com.evmero.secureme.lock.LockSteps.fingerprintSensor;
import static com.evmero.secureme.lock.LockSteps.follow;
import static com.evmero.secureme.lock.LockSteps.giveEmail;
import static com.evmero.secureme.lock.LockSteps.prefs;
import static com.evmero.secureme.lock.LockSteps.splashIntent;
import static com.evmero.secureme.lock.LockSteps.start;
import static com.evmero.secureme.lock.LockSteps.started;
import static com.evmero.secureme.lock.LockSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/**
 * Setting the admin lock as a new user does when Splash opens SetPinActivity: a PIN, a pattern or
 * a fingerprint with a PIN or pattern backup, then the recovery e-mail on SetupEmailActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class SetAdminLockTest {

    /**
     * A well-formed address, unlike the one in the refusal test, so the e-mail step accepts it and
     * the tests expect it back under adminEmail.
     */
    private static final String EMAIL = "parent.one@mail.example";

    /**
     * Runs before every test, so each one starts from the state LockSteps.reset sets up rather
     * than from the preferences an earlier test wrote; the null checks on lockType and
     * lockTypeTemp depend on this.
     */
    @Before
    public void setUp() throws Exception {
        LockSteps.reset();
    }

    @Test
    public void pinConfirmedThenEmailBecomesTheLock() {
        SetPinActivity setPin = start(SetPinActivity.class, splashIntent());
        type(setPin, PIN);
        click(setPin, R.id.buttonEnter);
        // After the first Enter the same activity stays open and asks again. The prompt text
        // switching to confirm_passcode is how the test knows it has reached the confirm stage.
        assertEquals(setPin.getString(R.string.confirm_passcode), text(setPin, R.id.txt_enterpin));
        type(setPin, PIN);
        click(setPin, R.id.buttonEnter);

        Intent next = started(SetupEmailActivity.class);
        // The extras mark this as first-time setup from the PIN path, not a change of e-mail.
        // Because the default passed to getBooleanExtra is true, the check also fails if the extra
        // is missing.
        assertEquals("setupPIN", next.getStringExtra("setupPIN"));
        assertFalse(next.getBooleanExtra("isFromChnageEmail", true));
        // Robolectric only records the intent for an activity that was started, so the test builds
        // SetupEmailActivity itself from that captured intent.
        SetupEmailActivity setupEmail = start(SetupEmailActivity.class, next);
        enterText(setupEmail, R.id.editText_email, EMAIL);
        click(setupEmail, R.id.btn_emaildone);

        started(HomeActivity.class);
        // The lock is stored only once the e-mail is accepted. The same PIN is expected under
        // adminPassword and under the key whose text is R.string.passwordFinal, and isPINAvailable
        // holds the string yes.
        assertEquals("pin", prefs().getString("lockType", null));
        assertEquals(PIN, prefs().getString("adminPassword", null));
        assertEquals(PIN, prefs().getString(app().getString(R.string.passwordFinal), null));
        assertEquals(EMAIL, prefs().getString("adminEmail", null));
        assertEquals("yes", prefs().getString("isPINAvailable", null));
    }

    @Test
    public void confirmationPinThatDiffersIsRefused() {
        SetPinActivity setPin = start(SetPinActivity.class, splashIntent());
        type(setPin, PIN);
        click(setPin, R.id.buttonEnter);
        type(setPin, NEW_PIN);
        click(setPin, R.id.buttonEnter);

        // A second PIN that differs from the first gives exactly this toast. Nothing starts and
        // lockTypeTemp stays unset, so a failed confirmation leaves no partial lock behind.
        assertEquals("Confirmation PIN is incorrect", ShadowToast.getTextOfLatestToast());
        assertNothingStarted();
        assertNull(prefs().getString("lockTypeTemp", null));
    }

    @Test
    public void emailThatIsNoAddressIsRefusedAndSetsNoLock() {
        confirmPin(start(SetPinActivity.class, splashIntent()), PIN);
        // giveEmail submits this address on the e-mail screen; the address has no @ sign, so it is
        // refused with the valid_email_error text.
        SetupEmailActivity setupEmail = giveEmail("parent.one at mail");

        assertEquals(setupEmail.getString(R.string.valid_email_error), ShadowToast.getTextOfLatestToast());
        assertNothingStarted();
        // The PIN is already confirmed here, yet a refused e-mail leaves both lockType and
        // adminEmail unwritten, which shows that the lock is stored by the e-mail step.
        assertNull(prefs().getString("lockType", null));
        assertNull(prefs().getString("adminEmail", null));
    }

    @Test
    public void patternDrawnTwiceThenEmailBecomesTheLock() {
        SetPatternActivity setPattern = choosePattern();
        View patternView = setPattern.findViewById(R.id.pl_pattern);
        Button confirm = setPattern.findViewById(R.id.pl_right_button);

        draw(patternView, PATTERN);
        click(setPattern, R.id.pl_right_button);
        // After the first drawing, the right button moves the screen into its confirm stage and
        // stays disabled until a second drawing is made.
        assertFalse(confirm.isEnabled());
        draw(patternView, PATTERN);
        click(setPattern, R.id.pl_right_button);

        Intent next = started(SetupEmailActivity.class);
        // The pattern path marks its hand-off with the isFrom extra rather than setupPIN.
        assertEquals("Change Pattern/PIN Email", next.getStringExtra("isFrom"));
        SetupEmailActivity setupEmail = start(SetupEmailActivity.class, next);
        enterText(setupEmail, R.id.editText_email, EMAIL);
        click(setupEmail, R.id.btn_emaildone);

        started(HomeActivity.class);
        String pattern = app().getString(R.string.pattern);
        assertEquals(pattern, prefs().getString("lockType", null));
        // The pattern is stored under the key whose text is R.string.pattern, in the string form
        // PatternUtils.convertPattern makes from the drawn cells, and lockType holds that same
        // text.
        assertEquals(PatternUtils.convertPattern(cells(PATTERN)), prefs().getString(pattern, null));
        assertEquals(EMAIL, prefs().getString("adminEmail", null));
    }

    @Test
    public void confirmationPatternThatDiffersIsRefused() {
        SetPatternActivity setPattern = choosePattern();
        View patternView = setPattern.findViewById(R.id.pl_pattern);

        draw(patternView, PATTERN);
        click(setPattern, R.id.pl_right_button);
        draw(patternView, NEW_PATTERN);

        // A second drawing that differs is refused as soon as it is drawn, without any button
        // press: the description shows pl_wrong_pattern and the button stays disabled, so the
        // click that follows starts nothing.
        assertEquals(setPattern.getString(R.string.pl_wrong_pattern), text(setPattern, R.id.patterndescTv));
        assertFalse(setPattern.findViewById(R.id.pl_right_button).isEnabled());
        click(setPattern, R.id.pl_right_button);
        assertNothingStarted();
        assertNull(prefs().getString("lockTypeTemp", null));
    }

    @Test
    public void fingerprintWithPinBackupIsTheLockOnceTheFingerIsRead() {
        // The sensor shadow is kept so the test can report a successful read after the e-mail
        // step.
        ShadowFingerprintManager sensor = fingerprintSensor();
        chooseFingerprintWithBackup(R.id.lyt_password_pin);
        SetPinActivity backupPin = follow(SetPinActivity.class);
        // The kind of backup travels as the isFromBackup extra, and the same text later appears
        // under BACKUP_PASSWORD.
        assertEquals("Fingerprint_PIN", backupPin.getIntent().getStringExtra("isFromBackup"));
        confirmPin(backupPin, PIN);
        SetupEmailActivity setupEmail = giveEmail(EMAIL);

        // Waiting for the finger.
        assertEquals(View.VISIBLE, setupEmail.findViewById(R.id.mainLyt).getVisibility());
        // Accepting the e-mail is not enough on the fingerprint path: nothing starts until the
        // sensor reports success.
        assertNothingStarted();
        sensor.authenticationSucceeds();
        // Idling the main looper for 500 ms lets the work posted by the success callback run
        // before HomeActivity is checked.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

        started(HomeActivity.class);
        assertEquals("fingerprint", prefs().getString("lockType", null));
        // lockType becomes fingerprint, while the backup PIN is still stored under the
        // passwordFinal key.
        assertEquals("Fingerprint_PIN", prefs().getString("BACKUP_PASSWORD", null));
        assertEquals(PIN, prefs().getString(app().getString(R.string.passwordFinal), null));
        assertEquals(EMAIL, prefs().getString("adminEmail", null));
    }

    @Test
    public void fingerprintWithPatternBackupWaitsForTheFinger() {
        fingerprintSensor();
        chooseFingerprintWithBackup(R.id.lyt_password_pattern);
        confirmPattern(follow(SetPatternActivity.class), NEW_PATTERN);
        SetupEmailActivity setupEmail = giveEmail(EMAIL);

        assertEquals(View.VISIBLE, setupEmail.findViewById(R.id.mainLyt).getVisibility());
        assertNothingStarted();
        // No finger is read in this test, so nothing starts; even so, the backup kind and the
        // pattern under the pattern key are already stored after the e-mail step.
        assertEquals("Fingerprint_Pattern", prefs().getString("BACKUP_PASSWORD", null));
        assertEquals(PatternUtils.convertPattern(cells(NEW_PATTERN)),
                prefs().getString(app().getString(R.string.pattern), null));
    }

    /**
     * Casts the view to TextView, so it only suits ids that belong to text views.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
