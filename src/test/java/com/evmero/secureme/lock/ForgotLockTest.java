/*
 * Robolectric tests for the forgotten-lock paths. Each test sets a lock and then opens an unlock
 * screen, either through the launcher's Exit (exitLauncher) or directly. It then taps the forgot
 * control and waits for a new mail to the admin in the back end's outbox. The digits at the end of
 * a line in the mail's body are typed on the screen. On PIN screens a dialog is confirmed first
 * and the mail carries the PIN itself. On pattern screens the mail carries a six-digit PIN and a
 * progress dialog stays open until the back end replies.
 */
package com.evmero.secureme.lock;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.TextView;

import com.evmero.secureme.R;
import com.evmero.secureme.ui.AdminPatternLockActivity;
import com.evmero.secureme.ui.AdminPatternLockThemeActivity;
import com.evmero.secureme.ui.EnterPasswordActivity;
import com.evmero.secureme.ui.HomeActivity;
import com.evmero.secureme.ui.PinThemeActivity;
import com.evmero.secureme.ui.SetPatternActivity;
import com.evmero.secureme.ui.SixDigitPinActivity;
import com.evmero.secureme.utility.PatternUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.server.BackendServer;

import static com.evmero.secureme.home.TestApps.waitFor;
import static com.evmero.secureme.lock.LockSteps.NEW_PATTERN;
import static com.evmero.secureme.lock.LockSteps.PATTERN;
import static com.evmero.secureme.lock.LockSteps.PIN;
import static com.evmero.secureme.lock.LockSteps.THEME_KEYPAD;
import static com.evmero.secureme.lock.LockSteps.app;
import static com.evmero.secureme.lock.LockSteps.assertNothingStarted;
import static com.evmero.secureme.lock.LockSteps.assertUnlocked;
import static com.evmero.secureme.lock.LockSteps.cells;
import static com.evmero.secureme.lock.LockSteps.chooseTheme;
import static com.evmero.secureme.lock.LockSteps.click;
import static com.evmero.secureme.lock.LockSteps.confirmPattern;
import static com.evmero.secureme.lock.LockSteps.exitLauncher;
import static com.evmero.secureme.lock.LockSteps.follow;
import static com.evmero.secureme.lock.LockSteps.giveEmail;
import static com.evmero.secureme.lock.LockSteps.newMailTo;
import static com.evmero.secureme.lock.LockSteps.outbox;
import static com.evmero.secureme.lock.LockSteps.prefs;
import static com.evmero.secureme.lock.LockSteps.setPatternLock;
import static com.evmero.secureme.lock.LockSteps.setPinLock;
import static com.evmero.secureme.lock.LockSteps.start;
import static com.evmero.secureme.lock.LockSteps.started;
import static com.evmero.secureme.lock.LockSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A forgotten PIN or pattern: the lock screen asks the back end (the stand-in server) to mail the
 * admin, and what the mail carries lets the admin in again or set a new lock.
 */
@RunWith(RobolectricTestRunner.class)
public class ForgotLockTest {

    /**
     * newMailTo matches mails on this exact address, and confirmForgotDialog checks that the
     * dialog shows its domain.
     */
    private static final String EMAIL = "parent.three@mail.example";

    @Before
    public void setUp() throws Exception {
        LockSteps.reset();
    }

    @Test
    public void forgotPinOnEnterPasswordActivityMailsThePinThatUnlocks() throws Exception {
        setPinLock(PIN, EMAIL);
        // exitLauncher stores "userActivated" 1, so assertUnlocked can see it drop to 0.
        EnterPasswordActivity screen = start(EnterPasswordActivity.class, exitLauncher());

        String mailed = mailedPin(screen);
        assertEquals(PIN, mailed);
        type(screen, mailed);
        assertUnlocked();
    }

    @Test
    public void forgotPinOnPinThemeActivityMailsThePin() throws Exception {
        setPinLock(PIN, EMAIL);
        // With the theme at position 1, the PIN unlock screen is PinThemeActivity, which has its
        // own keypad ids.
        chooseTheme(1);
        PinThemeActivity screen = start(PinThemeActivity.class, exitLauncher());

        String mailed = mailedPin(screen);
        assertEquals(PIN, mailed);
        type(screen.getWindow().getDecorView(), THEME_KEYPAD, mailed);
        assertUnlocked();
    }

    @Test
    public void forgotPatternOnAdminPatternLockActivityMailsASixDigitPinThatUnlocks() throws Exception {
        setPatternLock(PATTERN, EMAIL);
        AdminPatternLockActivity screen = start(AdminPatternLockActivity.class, exitLauncher());

        String mailed = mailedSixDigitPin(screen, R.id.forgotPassword);
        // The six-digit PIN view only becomes visible after the tap; type asserts that each key is
        // shown.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.include_six_digit_pin).getVisibility());

        // wrong keeps the length, so all six digits are typed, yet nothing opens until Enter is
        // pressed and rejects them.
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
        chooseTheme(2);
        AdminPatternLockThemeActivity screen = start(AdminPatternLockThemeActivity.class, exitLauncher());

        type(screen, mailedSixDigitPin(screen, R.id.forgotPassword));
        assertUnlocked();
    }

    @Test
    public void mailedPinOnSixDigitPinActivityLetsTheUserSetANewPattern() throws Exception {
        setPatternLock(PATTERN, EMAIL);
        // Opened directly rather than through the launcher; here the forgot control is resendPin.
        SixDigitPinActivity screen = start(SixDigitPinActivity.class);

        String mailed = mailedSixDigitPin(screen, R.id.resendPin);
        type(screen, wrong(mailed));
        click(screen, R.id.buttonEnter);
        assertEquals(screen.getString(R.string.invalid_Pin), ShadowToast.getTextOfLatestToast());
        assertNothingStarted();

        type(screen, mailed);
        // The right mailed PIN opens SetPatternActivity, and the new pattern then goes through the
        // e-mail setup as in a first setup.
        confirmPattern(follow(SetPatternActivity.class), NEW_PATTERN);
        giveEmail(EMAIL);

        started(HomeActivity.class);
        assertEquals(PatternUtils.convertPattern(cells(NEW_PATTERN)),
                prefs().getString(app().getString(R.string.pattern), null));
    }

    /**
     * Forgot PIN on a PIN screen, then OK on the dialog: returns the PIN the mail to the admin carries,
     * once the screen says it was sent.
     */
    private static String mailedPin(Activity screen) throws Exception {
        // Taking the outbox snapshot before the tap means newMailTo ignores any mail that was
        // already there.
        List<BackendServer.Mail> before = outbox();
        click(screen, R.id.forgotPinTxtView);
        confirmForgotDialog();
        String mailed = secret(newMailTo(EMAIL, before));
        // The toast is polled with waitFor, since the mail may be in the outbox before the screen
        // reports that it was sent.
        assertTrue(waitFor(() -> screen.getString(R.string.forgotPassword).equals(ShadowToast.getTextOfLatestToast())));
        return mailed;
    }

    /** The tap on forgotId asks for a six-digit PIN: returns the one the mail carries, once the back end replied. */
    private static String mailedSixDigitPin(Activity screen, int forgotId) throws Exception {
        // No confirmation dialog is expected here: the tap alone sends the request.
        List<BackendServer.Mail> before = outbox();
        click(screen, forgotId);
        String mailed = secret(newMailTo(EMAIL, before));
        // This must run right after the mail is found, while the latest dialog is still the
        // request's progress dialog.
        awaitReply();
        assertEquals(6, mailed.length());
        return mailed;
    }

    /** Presses OK on the dialog that names the mailbox the PIN goes to. */
    private static void confirmForgotDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("the forgot dialog did not open", dialog != null && dialog.isShowing());
        String info = ((TextView) dialog.findViewById(R.id.emailInfo)).getText().toString();
        // The emailInfo text must show the admin address's domain before OK is pressed.
        assertTrue(info, info.contains("@mail.example"));
        dialog.findViewById(R.id.okBtn).performClick();
    }

    /** The reply of the back end closes the progress dialog the request showed. */
    private static void awaitReply() throws InterruptedException {
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        // waitFor polls the condition and returns false if the dialog never closes.
        assertTrue("no reply from the back end", waitFor(() -> !progress.isShowing()));
    }

    /** The PIN or password the mail carries, at the end of its line. */
    private static String secret(BackendServer.Mail mail) {
        // The pattern matches a colon, optional spaces, digits and optional spaces at the end of a
        // line. MULTILINE makes $ match at each line's end, so the first such line anywhere in the
        // body counts; a line "Code: 123456" yields "123456".
        Matcher matcher = Pattern.compile(":\\s*(\\d+)\\s*$", Pattern.MULTILINE).matcher(mail.body);
        assertTrue(mail.body, matcher.find());
        return matcher.group(1);
    }

    /** The same number of digits, not the mailed PIN. */
    private static String wrong(String pin) {
        // Only the first digit is changed: a 9 becomes 0, and any other digit goes up by one. For
        // example, "904512" becomes "004512" and "2580" becomes "3580".
        return (pin.charAt(0) == '9' ? "0" : String.valueOf(pin.charAt(0) - '0' + 1)) + pin.substring(1);
    }
}
