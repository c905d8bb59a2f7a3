package com.evmero.secureme.lock;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.evmero.secureme.R;
import com.evmero.secureme.TestSupport;
import com.evmero.secureme.ui.AdminFingerprintActivity;
import com.evmero.secureme.ui.AdminFingerprintThemeActivity;
import com.evmero.secureme.ui.AdminPatternLockActivity;
import com.evmero.secureme.ui.AdminPatternLockThemeActivity;
import com.evmero.secureme.ui.EnterPasswordActivity;
import com.evmero.secureme.ui.FingerprintBackupPasswordActivity;
import com.evmero.secureme.ui.HomeActivity;
import com.evmero.secureme.ui.PinThemeActivity;
import com.evmero.secureme.ui.SetPinActivity;
import com.evmero.secureme.ui.SetupEmailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import static com.evmero.secureme.lock.LockSteps.PATTERN;
import static com.evmero.secureme.lock.LockSteps.PIN;
import static com.evmero.secureme.lock.LockSteps.WRONG_PATTERN;
import static com.evmero.secureme.lock.LockSteps.WRONG_PIN;
import static com.evmero.secureme.lock.LockSteps.app;
import static com.evmero.secureme.lock.LockSteps.assertNothingStarted;
import static com.evmero.secureme.lock.LockSteps.click;
import static com.evmero.secureme.lock.LockSteps.draw;
import static com.evmero.secureme.lock.LockSteps.enterText;
import static com.evmero.secureme.lock.LockSteps.exitLauncher;
import static com.evmero.secureme.lock.LockSteps.follow;
import static com.evmero.secureme.lock.LockSteps.prefs;
import static com.evmero.secureme.lock.LockSteps.setPatternLock;
import static com.evmero.secureme.lock.LockSteps.setPinLock;
import static com.evmero.secureme.lock.LockSteps.splashIntent;
import static com.evmero.secureme.lock.LockSteps.start;
import static com.evmero.secureme.lock.LockSteps.started;
import static com.evmero.secureme.lock.LockSteps.type;
import static com.evmero.secureme.lock.LockSteps.fingerprintSensor;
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
    private static final int[] THEME_KEYPAD = {R.id.zero_button, R.id.one_button, R.id.two_button,
            R.id.three_button, R.id.four_button, R.id.five_button, R.id.six_button, R.id.seven_button,
            R.id.eight_button, R.id.nine_button};
    private static final int[] FINGERPRINT_KEYPAD = {R.id.button0AdminFinger, R.id.button1AdminFinger,
            R.id.button2AdminFinger, R.id.button3AdminFinger, R.id.button4AdminFinger, R.id.button5AdminFinger,
            R.id.button6AdminFinger, R.id.button7AdminFinger, R.id.button8AdminFinger, R.id.button9AdminFinger};

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
        TestSupport.backend();
        shadowOf(app()).checkActivities(true);
    }

    @Test
    public void pinUnlocksOnEnterPasswordActivity() {
        setPinLock(PIN, EMAIL);
        EnterPasswordActivity screen = unlockScreen(EnterPasswordActivity.class);

        type(screen, WRONG_PIN);
        click(screen, R.id.buttonEnter);
        assertEquals(screen.getString(R.string.invalid_Pass), ShadowToast.getTextOfLatestToast());
        assertNothingStarted();

        type(screen, PIN);
        assertUnlocked();
    }

    @Test
    public void pinUnlocksOnPinThemeActivityWhenAThemeIsChosen() {
        setPinLock(PIN, EMAIL);
        chooseTheme("2");
        PinThemeActivity screen = unlockScreen(PinThemeActivity.class);

        type(screen.getWindow().getDecorView(), THEME_KEYPAD, WRONG_PIN);
        click(screen, R.id.submit_button);
        assertEquals(screen.getString(R.string.invalid_Pass), ShadowToast.getTextOfLatestToast());
        assertNothingStarted();

        type(screen.getWindow().getDecorView(), THEME_KEYPAD, PIN);
        assertUnlocked();
    }

    @Test
    public void patternUnlocksOnAdminPatternLockActivity() {
        setPatternLock(PATTERN, EMAIL);
        AdminPatternLockActivity screen = unlockScreen(AdminPatternLockActivity.class);

        draw(screen.findViewById(R.id.pl_pattern), WRONG_PATTERN);
        assertEquals(screen.getString(R.string.invalid_Pattern), ShadowToast.getTextOfLatestToast());
        assertNothingStarted();

        draw(screen.findViewById(R.id.pl_pattern), PATTERN);
        assertUnlocked();
    }

    @Test
    public void patternUnlocksOnAdminPatternLockThemeActivityWhenAThemeIsChosen() {
        setPatternLock(PATTERN, EMAIL);
        chooseTheme("1");
        AdminPatternLockThemeActivity screen = unlockScreen(AdminPatternLockThemeActivity.class);

        draw(screen.findViewById(R.id.pl_pattern), WRONG_PATTERN);
        assertEquals(screen.getString(R.string.invalid_Pattern), ShadowToast.getTextOfLatestToast());
        assertNothingStarted();

        draw(screen.findViewById(R.id.pl_pattern), PATTERN);
        assertUnlocked();
    }

    @Test
    public void fingerprintUnlocksOnAdminFingerprintActivityWhenTheFingerIsRead() {
        ShadowFingerprintManager sensor = setFingerprintLock();
        unlockScreen(AdminFingerprintActivity.class);

        sensor.authenticationSucceeds();
        assertUnlocked();
    }

    @Test
    public void fingerprintBackupPinUnlocksAndAWrongOneIsRefused() {
        setFingerprintLock();
        chooseTheme("3");
        AdminFingerprintThemeActivity screen = unlockScreen(AdminFingerprintThemeActivity.class);
        click(screen, R.id.passwordOptionsBtn);
        View root = screen.getWindow().getDecorView();

        type(root, FINGERPRINT_KEYPAD, WRONG_PIN);
        assertEquals(screen.getString(R.string.invalid_Pin), ShadowToast.getTextOfLatestToast());
        assertNothingStarted();

        type(root, FINGERPRINT_KEYPAD, PIN);
        assertUnlocked();
    }

    /** A fingerprint lock with a PIN backup, set as a new user sets it. */
    private static ShadowFingerprintManager setFingerprintLock() {
        ShadowFingerprintManager sensor = fingerprintSensor();
        SetPinActivity setPin = start(SetPinActivity.class, splashIntent());
        click(setPin, R.id.setup_fingerprint_LinearLayout);
        click(follow(FingerprintBackupPasswordActivity.class), R.id.lyt_password_pin);
        SetPinActivity backupPin = follow(SetPinActivity.class);
        type(backupPin, PIN);
        click(backupPin, R.id.buttonEnter);
        type(backupPin, PIN);
        click(backupPin, R.id.buttonEnter);
        SetupEmailActivity setupEmail = follow(SetupEmailActivity.class);
        enterText(setupEmail, R.id.editText_email, EMAIL);
        click(setupEmail, R.id.btn_emaildone);
        sensor.authenticationSucceeds();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        started(HomeActivity.class);
        assertEquals("fingerprint", prefs().getString("lockType", null));
        return sensor;
    }

    /** What the theme grids (PinThemeAdapter, PatternThemeAdapter) store. */
    private static void chooseTheme(String theme) {
        prefs().edit().putStringSet("Themes", Collections.singleton(theme)).commit();
    }

    private static <T extends Activity> T unlockScreen(Class<T> type) {
        Intent intent = exitLauncher();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    private static void assertUnlocked() {
        started(HomeActivity.class);
        assertEquals(0, prefs().getInt("userActivated", -1));
    }
}
