package com.evmero.secureme.about;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evmero.secureme.R;
import com.evmero.secureme.TestSupport;
import com.evmero.secureme.home.TestApps;
import com.evmero.secureme.model.AppData;
import com.evmero.secureme.retrofit.BackendUrl;
import com.evmero.secureme.ui.AboutUs;
import com.evmero.secureme.ui.TermsOfServiceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.evmero.secureme.home.TestApps.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The about screen as HomeActivity's menu opens it (no extras): the recommended apps
 * that RecommendUsTask fetches from the stand-in server, the terms link and button, contact us,
 * and what an offline user sees.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutUsTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        app = RuntimeEnvironment.getApplication();
        // The fetched list is kept in a process-wide holder; each test starts as a fresh process.
        TestSupport.setStatic(AppData.class, "instance", null);
    }

    @Test
    public void recommendedAppsFromTheServerFillTheGrid() throws Exception {
        AboutUs about = open();
        RecyclerView grid = about.findViewById(R.id.recommendUsRecyclerView);

        // The fetch runs off the main thread, so waitFor polls until the adapter holds all three
        // items.
        assertTrue("no recommended apps arrived", waitFor(() -> grid.getAdapter().getItemCount() == 3));
        // Gives the main looper time to lay out the new items as child views, which the title loop
        // below reads.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        assertEquals(View.VISIBLE, about.findViewById(R.id.recommendsLyt).getVisibility());
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, about.findViewById(R.id.progressgbar).getVisibility());
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            titles.add(((TextView) grid.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        assertEquals(Arrays.asList("Sample Notes", "Sample Timer", "Sample Weather"), titles);
    }

    @Test
    public void termsLinkOpensTheMakersPageAndTermsButtonTheTerms() {
        AboutUs about = open();
        TextView info = about.findViewById(R.id.secureMEUnfoldLabsinfoTV);
        // A ClickableSpan reacts to taps only when the TextView uses LinkMovementMethod.
        assertTrue("taps on the text would not reach its link", info.getMovementMethod() instanceof LinkMovementMethod);
        Spanned text = (Spanned) info.getText();
        ClickableSpan[] links = text.getSpans(0, info.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        // The link's fixed character range falls on whole words.
        assertEquals("company website", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());

        // Calling onClick directly stands for a tap on the linked words.
        links[0].onClick(info);
        Intent link = started(TermsOfServiceActivity.class);
        // The link marks its intent with Open_EvmeRo_URL, and with that extra the terms screen
        // loads the server's root page.
        assertTrue(link.getBooleanExtra("Open_EvmeRo_URL", false));
        assertEquals(backend() + "/", loadedUrl(link));

        about.findViewById(R.id.termsOfServiceBtn).performClick();
        Intent button = started(TermsOfServiceActivity.class);
        // The button's intent lacks the extra, and the terms screen then loads the
        // terms-of-service path instead.
        assertFalse(button.hasExtra("Open_EvmeRo_URL"));
        assertEquals(backend() + "/terms-of-service", loadedUrl(button));
    }

    @Test
    public void contactUsOpensAnEmailChooser() {
        // Unlike the test below, an app for a mailto SENDTO intent is set up first through
        // TestApps.answers.
        TestApps.answers(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), "com.example.mail", "com.example.mail.Main");
        AboutUs about = open();

        about.findViewById(R.id.contactUsBtn).performClick();

        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertNotNull("contact us opened nothing", chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(app.getString(R.string.sendviaEmail), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        // The chooser wraps the real mail intent in EXTRA_INTENT, which carries the address,
        // subject and mailto scheme.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertArrayEquals(new String[]{app.getString(R.string.uflgmail)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("SecureME", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void contactUsWithoutAnEmailAppSaysSo() {
        AboutUs about = open();

        about.findViewById(R.id.contactUsBtn).performClick();

        // With no mail app set up, nothing is started and a toast says so.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(R.string.noemail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineTheScreenSaysNoNetworkAndKeepsTheTermsClosed() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing both the active network info and the default network's state makes the screen
        // see no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        shadowOf(connectivity).setDefaultNetworkActive(false);
        AboutUs about = open();

        assertEquals(View.VISIBLE, about.findViewById(R.id.nonetWorkTextView).getVisibility());
        assertEquals(View.GONE, about.findViewById(R.id.recommendsLyt).getVisibility());
        assertEquals(View.GONE, about.findViewById(R.id.progressgbar).getVisibility());

        about.findViewById(R.id.termsOfServiceBtn).performClick();
        // Offline, the terms button shows the no-network toast instead of starting the terms
        // screen.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(R.string.noNetwork), ShadowToast.getTextOfLatestToast());
    }

    /** As HomeActivity's "About us" menu item opens it. */
    private AboutUs open() {
        // The intent has no extras, as from HomeActivity's menu.
        AboutUs about = Robolectric.buildActivity(AboutUs.class, new Intent(app, AboutUs.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return about;
    }

    private Intent started(Class<?> type) {
        // Idles first so any start the screen posted has happened; getNextStartedActivity then
        // takes the oldest started intent off the queue.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no screen was started, expected " + type.getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Opens the terms screen with the intent AboutUs started and returns the page it loads. */
    private String loadedUrl(Intent intent) {
        TermsOfServiceActivity terms = Robolectric.buildActivity(TermsOfServiceActivity.class, intent).setup().get();
        // The terms screen's WebView is read as the first child of the content frame.
        WebView page = (WebView) ((ViewGroup) terms.findViewById(android.R.id.content)).getChildAt(0);
        return shadowOf(page).getLastLoadedUrl();
    }

    /** The stand-in server that every back-end and web address of the app goes to in tests. */
    private static String backend() {
        // The address that TestSupport.backend also reads for the server's port.
        return System.getProperty(BackendUrl.PROPERTY);
    }
}
