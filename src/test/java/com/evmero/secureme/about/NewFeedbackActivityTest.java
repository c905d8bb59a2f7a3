package com.evmero.secureme.about;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evmero.secureme.R;
import com.evmero.secureme.TestSupport;
import com.evmero.secureme.ui.NewFeedbackActivity;
import com.evmero.secureme.utility.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import stubs.server.BackendServer;

import static com.evmero.secureme.home.TestApps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The feedback screen: the questions come from the stand-in server
 * (stubs/server/data/feedback-questions.json), the user answers one question at a time and sends,
 * the answers reach the server's store, and the screen then goes home and opens the system's
 * uninstall dialog for this app.
 */
@RunWith(RobolectricTestRunner.class)
public class NewFeedbackActivityTest {

    private static final String ANSWERS = "saveQuotationsANSForFeedBack";

    private Application app;
    private int storedBefore;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        storedBefore = TestSupport.backend().getStore().get(ANSWERS).size();
    }

    @Test
    public void twoAnswersReachTheServerThenTheUninstallDialogOpens() throws Exception {
        // As HomeActivity's "Contact us" menu item opens it.
        NewFeedbackActivity feedback = open(new Intent(app, NewFeedbackActivity.class));
        assertEquals("How would you rate the app overall?", question(feedback));

        choose(feedback, "Good");
        assertEquals("Why are you leaving the app?", question(feedback));
        choose(feedback, "I no longer need it");
        // The third question is shown but left unanswered: its entry still holds the question's
        // text, so it is not sent.
        assertEquals("Which feature did you use most?", question(feedback));
        feedback.findViewById(R.id.doneButtonLayout).performClick();

        List<Map<String, Object>> sent = received(2);
        assertEquals("11", sent.get(0).get("quationid"));
        assertEquals("Good", sent.get(0).get("ans"));
        assertEquals("12", sent.get(1).get("quationid"));
        assertEquals("I no longer need it", sent.get(1).get("ans"));
        assertEquals(Constants.IMEI_NO, sent.get(0).get("imei"));
        assertFalse(Constants.IMEI_NO.isEmpty());
        assertTrue(waitFor(feedback::isFinishing));
        assertTrue(prefs().getBoolean(Constants.FEEDBACK_GIVEN, false));
        assertEndsInUninstallDialog();
    }

    @Test
    public void fromUninstallTheTypedOtherReasonIsSentAndMarked() throws Exception {
        Intent intent = new Intent(app, NewFeedbackActivity.class);
        intent.putExtra("isFromUninstall", true);
        NewFeedbackActivity feedback = open(intent);

        choose(feedback, "Poor");
        // The user writes the reason in the box under "Other", then picks "Other".
        otherBox(feedback).setText("Too many prompts");
        choose(feedback, "Other");
        choose(feedback, "Child launcher");
        // The last question takes a free comment, sent under that question's own id.
        commentBox(feedback).setText("Works well");
        feedback.findViewById(R.id.doneButtonLayout).performClick();

        List<Map<String, Object>> sent = received(4);
        assertEquals("Poor", sent.get(0).get("ans"));
        assertEquals("12", sent.get(1).get("quationid"));
        assertEquals("Too many prompts", sent.get(1).get("ans"));
        assertEquals("14", sent.get(3).get("quationid"));
        assertEquals("Any comments for us?", sent.get(3).get("quation"));
        assertEquals("Works well", sent.get(3).get("ans"));
        assertTrue(waitFor(feedback::isFinishing));
        assertTrue(prefs().getBoolean(Constants.UNINSTALL_FEEDBACK_GIVEN, false));
        assertFalse(prefs().getBoolean(Constants.FEEDBACK_GIVEN, false));
        assertEndsInUninstallDialog();
    }

    @Test
    public void otherPickedWithNothingTypedIsNotSent() throws Exception {
        NewFeedbackActivity feedback = open(new Intent(app, NewFeedbackActivity.class));

        choose(feedback, "Satisfied");
        choose(feedback, "Other");
        feedback.findViewById(R.id.doneButtonLayout).performClick();

        List<Map<String, Object>> sent = received(1);
        assertEquals("11", sent.get(0).get("quationid"));
        assertEquals("Satisfied", sent.get(0).get("ans"));
        assertTrue(waitFor(feedback::isFinishing));
        // Only the one answer arrived, none for the second question.
        assertEquals(storedBefore + 1, TestSupport.backend().getStore().get(ANSWERS).size());
    }

    private NewFeedbackActivity open(Intent intent) throws InterruptedException {
        NewFeedbackActivity feedback = Robolectric.buildActivity(NewFeedbackActivity.class, intent).setup().get();
        assertTrue("the questions did not arrive", waitFor(() -> !question(feedback).isEmpty()));
        return feedback;
    }

    private static String question(NewFeedbackActivity feedback) {
        return ((TextView) feedback.findViewById(R.id.questionTextView)).getText().toString();
    }

    /** Taps the option whose text starts with the given answer, then waits for the next question. */
    private static void choose(NewFeedbackActivity feedback, String answer) {
        RadioButton option = null;
        for (View view : answerViews(feedback)) {
            if (view instanceof RadioButton && ((RadioButton) view).getText().toString().startsWith(answer)) {
                option = (RadioButton) view;
            }
        }
        assertNotNull("no option " + answer + " on: " + question(feedback), option);
        assertTrue(option.performClick());
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);
    }

    /** The text box the screen shows under the "Other" option. */
    private static EditText otherBox(NewFeedbackActivity feedback) {
        for (View view : answerViews(feedback)) {
            if (view instanceof EditText) {
                return (EditText) view;
            }
        }
        throw new AssertionError("no text box under Other on: " + question(feedback));
    }

    /** The text box the screen shows under a comment question. */
    private static EditText commentBox(NewFeedbackActivity feedback) {
        ViewGroup answers = feedback.findViewById(R.id.dynamicLinearLayout);
        for (int i = 0; i < answers.getChildCount(); i++) {
            if (answers.getChildAt(i) instanceof EditText) {
                return (EditText) answers.getChildAt(i);
            }
        }
        throw new AssertionError("no comment box on: " + question(feedback));
    }

    private static List<View> answerViews(NewFeedbackActivity feedback) {
        List<View> views = new ArrayList<>();
        ViewGroup answers = feedback.findViewById(R.id.dynamicLinearLayout);
        for (int i = 0; i < answers.getChildCount(); i++) {
            View child = answers.getChildAt(i);
            if (child instanceof RadioGroup) {
                for (int j = 0; j < ((RadioGroup) child).getChildCount(); j++) {
                    views.add(((RadioGroup) child).getChildAt(j));
                }
            }
        }
        return views;
    }

    /** Waits for the given number of new answers in the stand-in server's store and returns them. */
    private List<Map<String, Object>> received(int count) throws Exception {
        BackendServer.Store store = TestSupport.backend().getStore();
        assertTrue("the server did not receive " + count + " answers",
                waitFor(() -> store.get(ANSWERS).size() >= storedBefore + count));
        List<Map<String, Object>> all = store.get(ANSWERS);
        return all.subList(storedBefore, all.size());
    }

    /** The screen goes to the home screen, and a second later opens the uninstall dialog for this app. */
    private void assertEndsInUninstallDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent home = shadowOf(app).getNextStartedActivity();
        assertNotNull("the home screen was not opened", home);
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent uninstall = shadowOf(app).getNextStartedActivity();
        assertNotNull("the uninstall dialog was not opened", uninstall);
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals(Uri.parse("package:" + app.getPackageName()), uninstall.getData());
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("Preference", 0);
    }
}
