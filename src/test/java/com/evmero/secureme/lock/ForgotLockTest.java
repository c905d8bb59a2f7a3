package com.evmero.secureme.lock;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.TextView;

import com.evmero.secureme.R;
import com.evmero.secureme.TestSupport;
import com.evmero.secureme.ui.AdminPatternLockActivity;
import com.evmero.secureme.ui.AdminPatternLockThemeActivity;
import com.evmero.secureme.ui.EnterPasswordActivity;
import com.evmero.secureme.ui.HomeActivity;
import com.evmero.secureme.ui.PinThemeActivity;
import com.evmero.secureme.ui.SetPatternActivity;
import com.evmero.secureme.ui.SetupEmailActivity;
import com.evmero.secureme.ui.SixDigitPinActivity;
import com.evmero.secureme.utility.PatternUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.server.BackendServer;

import static com.evmero.secureme.lock.LockSteps.NEW_PATTERN;
import static com.evmero.secureme.lock.LockSteps.PATTERN;
import static com.evmero.secureme.lock.LockSteps.PIN;
import static com.evmero.secureme.lock.LockSteps.app;
import static com.evmero.secureme.lock.LockSteps.assertNothingStarted;
import static com.evmero.secureme.lock.LockSteps.click;
import static com.evmero.secureme.lock.LockSteps.draw;
import static com.evmero.secureme.lock.LockSteps.enterText;
import static com.evmero.secureme.lock.LockSteps.exitLauncher;
import static com.evmero.secureme.lock.LockSteps.follow;
import static com.evmero.secureme.lock.LockSteps.newMailTo;
import static com.evmero.secureme.lock.LockSteps.outbox;
import static com.evmero.secureme.lock.LockSteps.prefs;
import static com.evmero.secureme.lock.LockSteps.setPatternLock;
import static com.evmero.secureme.lock.LockSteps.setPinLock;
import static com.evmero.secureme.lock.LockSteps.start;
import static com.evmero.secureme.lock.LockSteps.started;
import static com.evmero.secureme.lock.LockSteps.type;
import static com.evmero.secureme.lock.LockSteps.waitFor;
import static com.evmero.secureme.lock.LockSteps.cells;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A forgotten PIN or pattern: the lock screen asks the back end (the stand-in server) to mail the
 * admin, and what the mail carries lets the admin in again or set a new lock.
 */
@RunWith(RobolectricTestRunner.class)
public class ForgotLockTest {

    private static final String EMAIL = "parent.three@mail.example";
    private static final int[] THEME_KEYPAD = {R.id.zero_button, R.id.one_button, R.id.two_button,
            R.id.three_button, R.id.four_button, R.id.five_button, R.id.six_button, R.id.seven_button,
            R.id.eight_button, R.id.nine_button};

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
        TestSupport.backend();
        shadowOf(app()).checkActivities(true);
    }

    @Test
    public void forgotPinOnEnterPasswordActivityMailsThePinThatUnlocks() throws Exception {
        setPinLock(PIN, EMAIL);
        EnterPasswordActivity screen = start(EnterPasswordActivity.class, exitLauncher());
        List<BackendServer.Mail> before = outbox();

        click(screen, R.id.forgotPinTxtView);
        confirmForgotDialog();
        String mailed = secret(newMailTo(EMAIL, before));
        assertTrue(waitFor(() -> screen.getString(R.string.forgotPassword).equals(ShadowToast.getTextOfLatestToast())));

        assertEquals(PIN, mailed);
        type(screen, mailed);
        assertUnlocked();
    }

    @Test
    public void forgotPinOnPinThemeActivityMailsThePin() throws Exception {
        setPinLock(PIN, EMAIL);
        prefs().edit().putStringSet("Themes", Collections.singleton("1")).commit();
        PinThemeActivity screen = start(PinThemeActivity.class, exitLauncher());
        List<BackendServer.Mail> before = outbox();

        click(screen, R.id.forgotPinTxtView);
        confirmForgotDialog();
        String mailed = secret(newMailTo(EMAIL, before));
        assertTrue(waitFor(() -> screen.getString(R.string.forgotPassword).equals(ShadowToast.getTextOfLatestToast())));

        assertEquals(PIN, mailed);
        type(screen.getWindow().getDecorView(), THEME_KEYPAD, mailed);
        assertUnlocked();
    }

    @Test
    public void forgotPatternOnAdminPatternLockActivityMailsASixDigitPinThatUnlocks() throws Exception {
        setPatternLock(PATTERN, EMAIL);
        AdminPatternLockActivity screen = start(AdminPatternLockActivity.class, exitLauncher());
        List<BackendServer.Mail> before = outbox();

        click(screen, R.id.forgotPassword);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.include_six_digit_pin).getVisibility());
        String mailed = secret(newMailTo(EMAIL, before));
        awaitReply();
        assertEquals(6, mailed.length());

        type(screen, wrong(mailed));
        assertNothingStarted();
        click(screen, R.id.buttonEnter);
        assertEquals(screen.getString(R.string.invalid_Pin), ShadowToast.getTextOfLatestToast());
        assertNothingStarted();

        type(screen, mailed);
        assertUnlocked();
    }

    @Test
    public void forgotPatternOnAdminPatternLockThemeActivityMailsASixDigitPinThatUnlocks() throws Exception {
        setPatternLock(PATTERN, EMAIL);
        prefs().edit().putStringSet("Themes", Collections.singleton("2")).commit();
        AdminPatternLockThemeActivity screen = start(AdminPatternLockThemeActivity.class, exitLauncher());
        List<BackendServer.Mail> before = outbox();

        click(screen, R.id.forgotPassword);
        String mailed = secret(newMailTo(EMAIL, before));
        awaitReply();
        assertEquals(6, mailed.length());

        type(screen, mailed);
        assertUnlocked();
    }

    @Test
    public void mailedPinOnSixDigitPinActivityLetsTheUserSetANewPattern() throws Exception {
        setPatternLock(PATTERN, EMAIL);
        SixDigitPinActivity screen = start(SixDigitPinActivity.class);
        List<BackendServer.Mail> before = outbox();

        click(screen, R.id.resendPin);
        String mailed = secret(newMailTo(EMAIL, before));
        awaitReply();
        assertEquals(6, mailed.length());
        type(screen, wrong(mailed));
        click(screen, R.id.buttonEnter);
        assertEquals(screen.getString(R.string.invalid_Pin), ShadowToast.getTextOfLatestToast());
        assertNothingStarted();

        type(screen, mailed);
        SetPatternActivity setPattern = follow(SetPatternActivity.class);
        draw(setPattern.findViewById(R.id.pl_pattern), NEW_PATTERN);
        click(setPattern, R.id.pl_right_button);
        draw(setPattern.findViewById(R.id.pl_pattern), NEW_PATTERN);
        click(setPattern, R.id.pl_right_button);
        SetupEmailActivity setupEmail = follow(SetupEmailActivity.class);
        enterText(setupEmail, R.id.editText_email, EMAIL);
        click(setupEmail, R.id.btn_emaildone);

        started(HomeActivity.class);
        assertEquals(PatternUtils.convertPattern(cells(NEW_PATTERN)),
                prefs().getString(app().getString(R.string.pattern), null));
    }

    /** Presses OK on the dialog that names the mailbox the PIN goes to. */
    private static void confirmForgotDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("the forgot dialog did not open", dialog != null && dialog.isShowing());
        String info = ((TextView) dialog.findViewById(R.id.emailInfo)).getText().toString();
        assertTrue(info, info.contains("@mail.example"));
        dialog.findViewById(R.id.okBtn).performClick();
    }

    /** The reply of the back end closes the progress dialog the request showed. */
    private static void awaitReply() throws InterruptedException {
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        assertTrue("no reply from the back end", waitFor(() -> !progress.isShowing()));
    }

    /** The PIN or password the mail carries, at the end of its line. */
    private static String secret(BackendServer.Mail mail) {
        Matcher matcher = Pattern.compile(":\\s*(\\d+)\\s*$", Pattern.MULTILINE).matcher(mail.body);
        assertTrue(mail.body, matcher.find());
        return matcher.group(1);
    }

    /** The same number of digits, not the mailed PIN. */
    private static String wrong(String pin) {
        return (pin.charAt(0) == '9' ? "0" : String.valueOf(pin.charAt(0) - '0' + 1)) + pin.substring(1);
    }

    private static void assertUnlocked() {
        started(HomeActivity.class);
        assertEquals(0, prefs().getInt("userActivated", -1));
    }
}
