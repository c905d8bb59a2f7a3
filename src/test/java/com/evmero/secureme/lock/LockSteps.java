package com.evmero.secureme.lock;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.evmero.secureme.R;
import com.evmero.secureme.TestSupport;
import com.evmero.secureme.ui.FingerprintBackupPasswordActivity;
import com.evmero.secureme.ui.SetPinActivity;
import com.evmero.secureme.ui.SetPatternActivity;
import com.evmero.secureme.ui.SetupEmailActivity;
import com.evmero.secureme.ui.HomeActivity;
import com.evmero.secureme.ui.ThemesActivity;
import com.evmero.secureme.ui.UserLanucherAppsActivity;
import com.evmero.secureme.view.PatternView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.util.ArrayList;
import java.util.List;

import stubs.server.BackendServer;

import static com.evmero.secureme.home.TestApps.idle;
import static com.evmero.secureme.home.TestApps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What a user does on the lock screens, shared by the lock tests: typing on a keypad, drawing on a
 * pattern view, following the screen the app starts, and setting a lock the way a new user does.
 */
final class LockSteps {

    /** Keypad of SetPinActivity, EnterPasswordActivity, SixDigitPinActivity and the pattern screens' PIN view. */
    static final int[] KEYPAD = {R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
            R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9};

    /** Keypad of the themed PIN screens (PinThemeActivity). */
    static final int[] THEME_KEYPAD = {R.id.zero_button, R.id.one_button, R.id.two_button,
            R.id.three_button, R.id.four_button, R.id.five_button, R.id.six_button, R.id.seven_button,
            R.id.eight_button, R.id.nine_button};

    /** The two PINs and two patterns the tests set, and the wrong entries they try. */
    static final String PIN = "2580";
    static final String NEW_PIN = "1379";
    static final String WRONG_PIN = "4444";
    static final int[] PATTERN = {0, 1, 2, 5, 8};
    static final int[] NEW_PATTERN = {0, 3, 6, 7, 8};
    static final int[] WRONG_PATTERN = {2, 4, 6, 7};

    private LockSteps() {
    }

    /** The @Before of the lock tests: a fresh database, the stand-in back end, and only declared screens. */
    static void reset() throws Exception {
        TestSupport.resetDatabase();
        TestSupport.backend();
        shadowOf(app()).checkActivities(true);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return app().getSharedPreferences("Preference", 0);
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(app(), type));
    }

    /** The activity the app started last, which must be of the given type. */
    static Intent started(Class<? extends Activity> type) {
        idle();
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertNotNull("no screen was started, expected " + type.getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Starts the screen the app started last, with the extras it was given. */
    static <T extends Activity> T follow(Class<T> type) {
        return start(type, started(type));
    }

    static void assertNothingStarted() {
        idle();
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals("no screen should open", null, intent == null ? null : intent.getComponent().getClassName());
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + activity.getResources().getResourceEntryName(id), view);
        assertTrue(view.performClick());
        idle();
    }

    static void type(View root, int[] keys, String digits) {
        for (char digit : digits.toCharArray()) {
            View key = root.findViewById(keys[digit - '0']);
            assertTrue(key.isShown());
            key.performClick();
        }
        idle();
    }

    static void type(Activity activity, String digits) {
        type(activity.getWindow().getDecorView(), KEYPAD, digits);
    }

    static void enterText(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Drags a finger over the dots of a 3x3 pattern view, given by number: 0 1 2 on the top row,
     * 3 4 5 in the middle, 6 7 8 at the bottom.
     */
    static void draw(View patternView, int... dots) {
        idle();
        assertTrue("the pattern view is not shown", patternView.isShown());
        assertTrue("the pattern view has no size", patternView.getWidth() > 0 && patternView.getHeight() > 0);
        float cellWidth = (patternView.getWidth() - patternView.getPaddingLeft() - patternView.getPaddingRight()) / 3f;
        float cellHeight = (patternView.getHeight() - patternView.getPaddingTop() - patternView.getPaddingBottom()) / 3f;
        long downTime = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length; i++) {
            float x = patternView.getPaddingLeft() + (dots[i] % 3 + 0.5f) * cellWidth;
            float y = patternView.getPaddingTop() + (dots[i] / 3 + 0.5f) * cellHeight;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            touch(patternView, downTime, action, x, y);
            if (i == dots.length - 1) {
                touch(patternView, downTime, MotionEvent.ACTION_UP, x, y);
            }
        }
        idle();
    }

    private static void touch(View view, long downTime, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The mails in the stand-in server's outbox so far. */
    static List<BackendServer.Mail> outbox() throws Exception {
        return TestSupport.backend().getOutbox();
    }

    /** Waits for a mail to the address that was not in the outbox before. */
    static BackendServer.Mail newMailTo(String address, List<BackendServer.Mail> before) throws Exception {
        List<String> old = new ArrayList<>();
        for (BackendServer.Mail mail : before) {
            old.add(mail.file.getFileName().toString());
        }
        final BackendServer.Mail[] found = new BackendServer.Mail[1];
        waitFor(() -> {
            try {
                for (BackendServer.Mail mail : outbox()) {
                    if (mail.to.equals(address) && !old.contains(mail.file.getFileName().toString())) {
                        found[0] = mail;
                        return true;
                    }
                }
                return false;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        assertNotNull("no mail reached " + address, found[0]);
        return found[0];
    }

    /** The setup a new user goes through when Splash opens SetPinActivity: a PIN, then the e-mail. */
    static void setPinLock(String pin, String email) {
        confirmPin(start(SetPinActivity.class, splashIntent()), pin);
        giveEmail(email);
        started(HomeActivity.class);
    }

    /** As setPinLock, switching to a pattern on SetPinActivity. */
    static void setPatternLock(int[] pattern, String email) {
        confirmPattern(choosePattern(), pattern);
        giveEmail(email);
        started(HomeActivity.class);
    }

    /** On SetPinActivity as Splash opens it: the pattern lock. Returns the SetPatternActivity it opens. */
    static SetPatternActivity choosePattern() {
        SetPinActivity setPin = start(SetPinActivity.class, splashIntent());
        click(setPin, R.id.setup_pattern_LinearLayout);
        return follow(SetPatternActivity.class);
    }

    /** On SetPinActivity as Splash opens it: the fingerprint lock, then the backup (PIN or pattern layout) it asks for. */
    static void chooseFingerprintWithBackup(int backupId) {
        SetPinActivity setPin = start(SetPinActivity.class, splashIntent());
        click(setPin, R.id.setup_fingerprint_LinearLayout);
        click(follow(FingerprintBackupPasswordActivity.class), backupId);
    }

    /** Types the PIN and Enter on SetPinActivity, then again to confirm it. */
    static void confirmPin(SetPinActivity setPin, String pin) {
        type(setPin, pin);
        click(setPin, R.id.buttonEnter);
        type(setPin, pin);
        click(setPin, R.id.buttonEnter);
    }

    /** Draws the pattern and confirms on SetPatternActivity, then again. */
    static void confirmPattern(SetPatternActivity setPattern, int[] pattern) {
        draw(setPattern.findViewById(R.id.pl_pattern), pattern);
        click(setPattern, R.id.pl_right_button);
        draw(setPattern.findViewById(R.id.pl_pattern), pattern);
        click(setPattern, R.id.pl_right_button);
    }

    /** On the SetupEmailActivity the app opened last: the e-mail, then Done. */
    static SetupEmailActivity giveEmail(String email) {
        SetupEmailActivity setupEmail = follow(SetupEmailActivity.class);
        enterText(setupEmail, R.id.editText_email, email);
        click(setupEmail, R.id.btn_emaildone);
        return setupEmail;
    }

    /** Opens Home's menu and taps the item. Returns the screen it starts. */
    static <T extends Activity> T fromHomeMenu(int itemId, Class<T> type) {
        click(start(HomeActivity.class), R.id.menu_icon);
        ListView items = (ListView) shadowOf(app()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getItemAtPosition(i)).getItemId() == itemId) {
                items.performItemClick(null, i, items.getItemIdAtPosition(i));
            }
        }
        return follow(type);
    }

    /** The lock-screen theme at the position (0 to 3), tapped on the themes screen opened from Home. */
    static ThemesActivity chooseTheme(int position) {
        ThemesActivity themes = fromHomeMenu(R.id.themes, ThemesActivity.class);
        tapTheme(themes, position);
        return themes;
    }

    static void tapTheme(ThemesActivity themes, int position) {
        RecyclerView grid = themes.findViewById(R.id.themesRV);
        assertEquals(4, grid.getAdapter().getItemCount());
        assertTrue(grid.findViewHolderForAdapterPosition(position).itemView.performClick());
        idle();
    }

    /** The unlock opened HomeActivity and ended the child mode. */
    static void assertUnlocked() {
        started(HomeActivity.class);
        assertEquals(0, prefs().getInt("userActivated", -1));
    }

    /**
     * The admin leaves the child launcher: with a group active ("userActivated" 1, as the app has
     * it when the launcher shows), Exit in the launcher's menu opens the unlock screen of the lock.
     */
    static Intent exitLauncher() {
        // "rateUsCount" 1 keeps the launcher from asking for a review on this start.
        prefs().edit().putInt("userActivated", 1).putString("launcherUser", "Kids").putInt("rateUsCount", 1).commit();
        UserLanucherAppsActivity launcher = start(UserLanucherAppsActivity.class);
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // only the unlock screen matters here
        }
        click(launcher, R.id.menu_icon);
        PopupWindow menu = shadowOf(app()).getLatestPopupWindow();
        assertNotNull("the launcher's menu did not open", menu);
        assertTrue(menu.getContentView().findViewById(R.id.exitTv).performClick());
        idle();
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertNotNull("Exit opened no unlock screen", intent);
        return intent;
    }

    /** A device with a sensor and one enrolled finger. */
    static ShadowFingerprintManager fingerprintSensor() {
        shadowOf(app()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        ShadowFingerprintManager sensor = Shadow.extract(app().getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        return sensor;
    }

    /** The cells of dots numbered as draw() numbers them. */
    static List<PatternView.Cell> cells(int[] dots) {
        List<PatternView.Cell> cells = new ArrayList<>();
        for (int dot : dots) {
            cells.add(new PatternView.Cell(dot / 3, dot % 3));
        }
        return cells;
    }

    /** The intent SplashActivity opens SetPinActivity with when no lock is set. */
    static Intent splashIntent() {
        Intent intent = new Intent(app(), SetPinActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("splashscreen", "splashscreen");
        return intent;
    }
}
