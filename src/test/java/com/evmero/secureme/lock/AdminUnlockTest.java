/*
 * Checks which unlock screen the child launcher's Exit opens for each lock type and theme choice,
 * and how that screen handles right and wrong input. Each test sets a lock through LockSteps as a
 * new user would and may pick a theme. unlockScreen then follows Exit's intent, checks its target
 * class and starts that screen. A wrong PIN, pattern or backup PIN must show a toast and start
 * nothing; the right one is checked by assertUnlocked. The fingerprint tests keep the shadow
 * sensor from setup so a later read can be reported as successful.
 */
package com.evmero.secureme.lock;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.evmero.secureme.R;
import com.evmero.secureme.ui.AdminFingerprintActivity;
import com.evmero.secureme.ui.AdminFingerprintThemeActivity;
import com.evmero.secureme.ui.AdminPatternLockActivity;
import com.evmero.secureme.ui.AdminPatternLockThemeActivity;
import com.evmero.secureme.ui.EnterPasswordActivity;
import com.evmero.secureme.ui.HomeActivity;
import com.evmero.secureme.ui.PinThemeActivity;
import com.evmero.secureme.ui.SetPinActivity;
import com.evmero.secureme.ui.ThemesActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static com.evmero.secureme.lock.LockSteps.PATTERN;
import static com.evmero.secureme.lock.LockSteps.PIN;
import static com.evmero.secureme.lock.LockSteps.THEME_KEYPAD;
import static com.evmero.secureme.lock.LockSteps.WRONG_PATTERN;
import static com.evmero.secureme.lock.LockSteps.WRONG_PIN;
import static com.evmero.secureme.lock.LockSteps.assertNothingStarted;
import static com.evmero.secureme.lock.LockSteps.assertUnlocked;
import static com.evmero.secureme.lock.LockSteps.chooseFingerprintWithBackup;
import static com.evmero.secureme.lock.LockSteps.chooseTheme;
import static com.evmero.secureme.lock.LockSteps.click;
import static com.evmero.secureme.lock.LockSteps.confirmPin;
import static com.evmero.secureme.lock.LockSteps.draw;
import static com.evmero.secureme.lock.LockSteps.exitLauncher;
import static com.evmero.secureme.lock.LockSteps.fingerprintSensor;
import static com.evmero.secureme.lock.LockSteps.follow;
import static com.evmero.secureme.lock.LockSteps.giveEmail;
import static com.evmero.secureme.lock.LockSteps.prefs;
import static com.evmero.secureme.lock.LockSteps.setPatternLock;
import static com.evmero.secureme.lock.LockSteps.setPinLock;
import static com.evmero.secureme.lock.LockSteps.start;
import static com.evmero.secureme.lock.LockSteps.tapTheme;
import static com.evmero.secureme.lock.LockSteps.started;
import static com.evmero.secureme.lock.LockSteps.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Unlocking admin mode from the child launcher's Exit: the unlock screen is picked by the lock
 * ("lockType") and whether a theme is chosen ("Themes"); the right PIN or pattern opens HomeActivity
 * and ends the child mode ("userActivated" 0), a wrong one is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class AdminUnlockTest {

    private static final String EMAIL = "parent.two@mail.example";
    /**
     * Digit keys of the fingerprint screen's backup keypad, in digit order, so entry 0 is
     * button0AdminFinger and entry 9 is button9AdminFinger.
     */
    private static final int[] FINGERPRINT_KEYPAD = {R.id.button0AdminFinger, R.id.button1AdminFinger,
            R.id.button2AdminFinger, R.id.button3AdminFinger, R.id.button4AdminFinger, R.id.button5AdminFinger,
            R.id.button6AdminFinger, R.id.button7AdminFinger, R.id.button8AdminFinger, R.id.button9AdminFinger};

    @Before
    public void setUp() throws Exception {
        LockSteps.reset();
    }

    @Test
    public void pinUnlocksOnEnterPasswordActivity() {
        setPinLock(PIN, EMAIL);
        EnterPasswordActivity screen = unlockScreen(EnterPasswordActivity.class);

        // A wrong PIN does nothing until Enter is pressed, and then only shows a toast.
        type(screen, WRONG_PIN);
        click(screen, R.id.buttonEnter);
        assertEquals(screen.getString(R.string.invalid_Pass), ShadowToast.getTextOfLatestToast());
        assertNothingStarted();

        // The right PIN needs no Enter: typing it is enough to unlock.
        type(screen, PIN);
        assertUnlocked();
    }

    @Test
    public void pinUnlocksOnPinThemeActivityWhenAThemeIsChosen() {
        setPinLock(PIN, EMAIL);
        chooseTheme(2);
        PinThemeActivity screen = unlockScreen(PinThemeActivity.class);

        type(screen.getWindow().getDecorView(), THEME_KEYPAD, WRONG_PIN);
        // On the themed keypad, submit_button plays Enter's part for the wrong PIN.
        click(screen, R.id.submit_button);
        assertEquals(screen.getString(R.string.invalid_Pass), ShadowToast.getTextOfLatestToast());
        assertNothingStarted();

        type(screen.getWindow().getDecorView(), THEME_KEYPAD, PIN);
        assertUnlocked();
    }

    @Test
    public void aThemePickedOnTheThemesScreenIsTheLockScreensLookAndASecondTapClearsIt() {
        setPinLock(PIN, EMAIL);
        ThemesActivity themes = chooseTheme(2);
        PinThemeActivity screen = unlockScreen(PinThemeActivity.class);
        View lockRoot = ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        // The content root's background must come from pin_theme3_bg, the drawable tied to theme
        // index 2.
        assertEquals(R.drawable.pin_theme3_bg, shadowOf(lockRoot.getBackground()).getCreatedFromResId());

        // Tapping the same theme again clears the choice, so Exit falls back to the plain
        // EnterPasswordActivity.
        tapTheme(themes, 2);
        unlockScreen(EnterPasswordActivity.class);
    }

    @Test
    public void patternUnlocksOnAdminPatternLockActivity() {
        setPatternLock(PATTERN, EMAIL);
        refusesTheWrongPatternThenUnlocks(unlockScreen(AdminPatternLockActivity.class));
    }

    @Test
    public void patternUnlocksOnAdminPatternLockThemeActivityWhenAThemeIsChosen() {
        setPatternLock(PATTERN, EMAIL);
        // With theme 1 chosen, Exit must open the themed pattern screen, which gets the same
        // wrong-then-right check.
        chooseTheme(1);
        refusesTheWrongPatternThenUnlocks(unlockScreen(AdminPatternLockThemeActivity.class));
    }

    @Test
    public void fingerprintUnlocksOnAdminFingerprintActivityWhenTheFingerIsRead() {
        ShadowFingerprintManager sensor = setFingerprintLock();
        unlockScreen(AdminFingerprintActivity.class);

        // A successful read alone unlocks; no PIN is typed.
        sensor.authenticationSucceeds();
        assertUnlocked();
    }

    @Test
    public void fingerprintBackupPinUnlocksAndAWrongOneIsRefused() {
        setFingerprintLock();
        chooseTheme(3);
        AdminFingerprintThemeActivity screen = unlockScreen(AdminFingerprintThemeActivity.class);
        // passwordOptionsBtn switches the themed fingerprint screen to its backup PIN keypad.
        click(screen, R.id.passwordOptionsBtn);
        View root = screen.getWindow().getDecorView();

        type(root, FINGERPRINT_KEYPAD, WRONG_PIN);
        // The backup keypad checks the PIN as it is typed and shows invalid_Pin with no submit
        // press.
        assertEquals(screen.getString(R.string.invalid_Pin), ShadowToast.getTextOfLatestToast());
        assertNothingStarted();

        type(root, FINGERPRINT_KEYPAD, PIN);
        assertUnlocked();
    }

    /** A fingerprint lock with a PIN backup, set as a new user sets it. */
    private static ShadowFingerprintManager setFingerprintLock() {
        // The shadow sensor is fetched first and returned, so the test can make later reads
        // succeed on the same instance.
        ShadowFingerprintManager sensor = fingerprintSensor();
        // Fingerprint is picked with the PIN option as its backup; the PIN is then confirmed on
        // SetPinActivity and the email given.
        chooseFingerprintWithBackup(R.id.lyt_password_pin);
        confirmPin(follow(SetPinActivity.class), PIN);
        giveEmail(EMAIL);
        sensor.authenticationSucceeds();
        // The enrolling read succeeds, and 500 ms of looper time lets the delayed move to
        // HomeActivity run.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        started(HomeActivity.class);
        // This stored lock type is what picks the unlock screen that Exit opens.
        assertEquals("fingerprint", prefs().getString("lockType", null));
        return sensor;
    }

    private static void refusesTheWrongPatternThenUnlocks(Activity screen) {
        // A wrong pattern must show invalid_Pattern and start nothing; drawing the stored pattern
        // afterwards unlocks.
        draw(screen.findViewById(R.id.pl_pattern), WRONG_PATTERN);
        assertEquals(screen.getString(R.string.invalid_Pattern), ShadowToast.getTextOfLatestToast());
        assertNothingStarted();

        draw(screen.findViewById(R.id.pl_pattern), PATTERN);
        assertUnlocked();
    }

    private static <T extends Activity> T unlockScreen(Class<T> type) {
        // exitLauncher returns the intent started by the launcher's Exit; its class must match the
        // screen expected for the lock and theme.
        Intent intent = exitLauncher();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }
}
