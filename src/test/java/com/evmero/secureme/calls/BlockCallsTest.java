/*
 * Robolectric tests that run BlockCallsActivity, the FetchContacts import service and
 * IncomingCallReceiver together. The PhoneContacts provider, registered under the contacts
 * authority, supplies the phone's contacts; the import writes their numbers to the allowed list in
 * DatabaseHelper, and the screen shows allowed and blocked pages in a ViewPager with counts on the
 * tab labels. Blocking or unblocking goes through a confirmation dialog and finishes in the
 * background, so tests wait for its toast. Phone-state broadcasts drive the receiver, which shows
 * Constants.CALLSBLOCKED for a blocked caller. setUp resets static state that would otherwise
 * carry over between tests in one JVM, and every helper idles the main looper after acting.
 */
package com.evmero.secureme.calls;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evmero.secureme.R;
import com.evmero.secureme.TestSupport;
import com.evmero.secureme.database.DatabaseHelper;
import com.evmero.secureme.model.AppData;
import com.evmero.secureme.receiver.IncomingCallReceiver;
import com.evmero.secureme.service.FetchContacts;
import com.evmero.secureme.ui.BlockCallsActivity;
import com.evmero.secureme.utility.Constants;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.evmero.secureme.home.TestApps.idle;
import static com.evmero.secureme.home.TestApps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Calls and contacts: the phone's contacts imported into the allowed list, a contact blocked and
 * one added by hand on the screen, and incoming calls screened against the blocked list.
 */
@RunWith(RobolectricTestRunner.class)
public class BlockCallsTest {

    /**
     * Full numbers with country code, so a call from ring(BOB) matches the number stored by the
     * import exactly.
     */
    private static final String ANN = "+15550001111";
    private static final String BOB = "+15550002222";

    /** The phone's contacts provider with two contacts, each with one number unless a test adds one. */
    public static class PhoneContacts extends ContentProvider {
        /**
         * Static so a test can set it before the import queries the provider; setUp puts it back
         * to null.
         */
        static String bobsSecondNumber;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Ignores the URI, projection and selection: every query to the authority gets the
            // same rows, whatever FetchContacts asks for.
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER});
            cursor.addRow(new Object[]{1, "Ann", ANN});
            cursor.addRow(new Object[]{2, "Bob", BOB});
            if (bobsSecondNumber != null) {
                // Reuses Bob's _ID 2, so it is a second number of the same contact rather than a
                // new contact.
                cursor.addRow(new Object[]{2, "Bob", bobsSecondNumber});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The provider is read-only: type, insert, delete and update do nothing.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
        // A new process: no call seen yet, nothing selected on the contacts screen.
        TestSupport.setStatic(IncomingCallReceiver.class, "lastState", TelephonyManager.CALL_STATE_IDLE);
        TestSupport.setStatic(FetchContacts.class, "contactObserver", null);
        AppData.getInstance().getCommonAllowContacts().clear();
        PhoneContacts.bobsSecondNumber = null;
        // Registers PhoneContacts under ContactsContract.AUTHORITY, so contacts queries resolve to
        // it.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        // Granted on the application shadow, so permission checks made by the import and by call
        // screening pass.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CALL_LOG, Manifest.permission.ANSWER_PHONE_CALLS);
    }

    @Test
    public void contactsImportedOneBlockedOneAddedAndTheBlockedCallerIsCutOff() throws Exception {
        BlockCallsActivity screen = openScreenAndImport();
        // Runs the import a second time; because setUp cleared contactObserver, the first import
        // registered one observer and the second must not add another.
        Robolectric.buildIntentService(FetchContacts.class, new Intent(app(), FetchContacts.class)).create().handleIntent().destroy();
        assertEquals("a second import does not watch the contacts once", 1,
                shadowOf(app().getContentResolver()).getContentObservers(ContactsContract.Contacts.CONTENT_URI).size());
        assertTabs(screen, "Allowed - 2", "Blocked - 0");
        assertEquals(Arrays.asList("Ann", "Bob"), names(page(screen, 0)));

        select(page(screen, 0), "Bob");
        // With Bob selected, the button opens a confirmation dialog whose text is the
        // block_contacts string.
        click(page(screen, 0).findViewById(R.id.unblockorblockButton));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(app().getString(R.string.block_contacts), ((TextView) confirm.findViewById(R.id.popupTextView)).getText().toString());
        click(confirm.findViewById(R.id.yesBtn));
        // The move runs in the background; waitFor polls until the SelectContactsBlock toast shows
        // it has finished.
        assertTrue("blocking did not finish", waitFor(() -> app().getString(R.string.SelectContactsBlock).equals(ShadowToast.getTextOfLatestToast())));
        assertTabs(screen, "Allowed - 1", "Blocked - 1");
        assertEquals(Arrays.asList("Ann"), names(page(screen, 0)));
        assertEquals(Arrays.asList("Bob"), names(page(screen, 1)));

        Dialog add = openAddContact(screen);
        ((EditText) add.findViewById(R.id.nameEt)).setText("Carol");
        pickCountryCode(add, "+1 - United States");
        ((EditText) add.findViewById(R.id.numberEt)).setText("5550003333");
        // blockTv was not tapped, so Carol goes to the allowed tab, raising it from 1 to 2.
        click(add.findViewById(R.id.yesBtn));
        assertFalse(add.isShowing());
        assertTabs(screen, "Allowed - 2", "Blocked - 1");

        // Opening the screen again imports again: the blocked contact stays blocked.
        screen = openScreenAndImport();
        // The new import neither puts Bob back into the allowed list nor duplicates Ann or Carol.
        assertTabs(screen, "Allowed - 2", "Blocked - 1");

        int toasts = ShadowToast.shownToastCount();
        // Carol's number is the picked +1 joined to the typed digits, so this call is from an
        // allowed number and shows no toast.
        ring("+15550003333");
        assertEquals("a call from an allowed number was cut off", toasts, ShadowToast.shownToastCount());
        ring(BOB);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(Constants.CALLSBLOCKED, ShadowToast.getTextOfLatestToast());
        // A call whose idle state comes without the number: the next ring is cut off too.
        broadcast(TelephonyManager.EXTRA_STATE_RINGING, BOB);
        broadcast(TelephonyManager.EXTRA_STATE_IDLE, null);
        ring(BOB);
        // Three toasts in all: one for the call at 420, one for the ringing at 424 and one for
        // this ring.
        assertEquals(toasts + 3, ShadowToast.shownToastCount());
    }

    @Test
    public void unblockingMovesTheContactBackToTheAllowedTab() throws Exception {
        new DatabaseHelper(app()).insertAllowedContacts("Ann", ANN);
        // Database seeded before the screen opens, with Bob already blocked.
        new DatabaseHelper(app()).insertBlockedContacts("Bob", BOB);
        BlockCallsActivity screen = openScreenAndImport();

        View blocked = page(screen, 1);
        click(blocked.findViewById(R.id.unblockorblockButton));
        // With nothing selected the button shows a toast and opens no dialog.
        assertEquals(app().getString(R.string.pleaseSelectContacts), ShadowToast.getTextOfLatestToast());
        select(blocked, "Bob");
        click(blocked.findViewById(R.id.unblockorblockButton));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.yesBtn));

        assertTrue("unblocking did not finish", waitFor(() -> app().getString(R.string.SelectContactsUnblock).equals(ShadowToast.getTextOfLatestToast())));
        assertTabs(screen, "Allowed - 2", "Blocked - 0");
        ring(BOB);
        // After unblocking, Bob's call no longer ends in the blocked-call toast.
        assertFalse(Constants.CALLSBLOCKED.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void eachNumberOfAContactIsImportedAndBlockedOnItsOwn() throws Exception {
        PhoneContacts.bobsSecondNumber = "+15550002223";
        BlockCallsActivity screen = openScreenAndImport();
        // Three allowed rows: Ann and each of Bob's two numbers.
        assertTabs(screen, "Allowed - 3", "Blocked - 0");

        // select stops at the first row named Bob, so only that number is blocked.
        select(page(screen, 0), "Bob");
        click(page(screen, 0).findViewById(R.id.unblockorblockButton));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.yesBtn));
        assertTrue("blocking did not finish", waitFor(() -> app().getString(R.string.SelectContactsBlock).equals(ShadowToast.getTextOfLatestToast())));
        assertTabs(screen, "Allowed - 2", "Blocked - 1");
        // Bob is still listed as allowed under his other number.
        assertEquals(Arrays.asList("Ann", "Bob"), names(page(screen, 0)));
    }

    @Test
    public void turningThePhoneWhileContactsMoveStillMovesThem() throws Exception {
        new DatabaseHelper(app()).insertBlockedContacts("Bob", BOB);
        BlockCallsActivity screen = openScreenAndImport();
        select(page(screen, 1), "Bob");
        click(page(screen, 1).findViewById(R.id.unblockorblockButton));
        // The move is held until the phone has turned.
        List<Runnable> moves = new ArrayList<>();
        // Collects the background task instead of running it, so it can run only after the
        // activity has been recreated.
        ShadowPausedAsyncTask.overrideExecutor(moves::add);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.yesBtn));
        screen.recreate();
        // The held move runs after recreate(); the check is that it still reaches the database.
        moves.get(0).run();
        idle();
        assertTrue(new DatabaseHelper(app()).getAllBlockedContacts().isEmpty());
    }

    @Test
    public void addingByHandNeedsEveryFieldAndTenDigits() {
        BlockCallsActivity screen = openScreenAndImport();
        Dialog add = openAddContact(screen);
        EditText number = add.findViewById(R.id.numberEt);
        ((EditText) add.findViewById(R.id.nameEt)).setText("Dave");
        // Tapping blockTv makes the hand-added contact go to the blocked list.
        click(add.findViewById(R.id.blockTv));

        click(add.findViewById(R.id.yesBtn));
        // No country code was picked yet, so the dialog refuses the entry.
        assertEquals("Please enter all fields.", ShadowToast.getTextOfLatestToast());

        pickCountryCode(add, "+44 - United Kingdom");
        number.setText("770090012");
        click(add.findViewById(R.id.yesBtn));
        // Nine digits set an error on the number field, the dialog stays open and nothing is
        // stored.
        assertNotNull("a nine-digit number was not refused", number.getError());
        assertTrue(add.isShowing());
        assertTrue(new DatabaseHelper(app()).getAllBlockedContacts().isEmpty());

        number.setText("7700900123");
        click(add.findViewById(R.id.yesBtn));
        assertFalse(add.isShowing());
        assertTabs(screen, "Allowed - 2", "Blocked - 1");
        // Stored as the picked code followed by the ten digits: "+44" + "7700900123".
        assertEquals("+447700900123", new DatabaseHelper(app()).getAllBlockedContacts().get(0).getNumber());
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void click(View view) {
        // performClick returns true only if the view had a click listener, so clicking a view with
        // none fails the test.
        assertTrue(view.performClick());
        // Runs work the click posted before the caller asserts.
        idle();
    }

    /** Opens the calls screen from Home and runs the contacts import it starts. */
    private static BlockCallsActivity openScreenAndImport() {
        BlockCallsActivity screen = Robolectric.buildActivity(BlockCallsActivity.class).setup().get();
        // The screen only asks for the import; the shadow records the start without running the
        // service.
        Intent fetch = shadowOf(app()).getNextStartedService();
        assertNotNull("the screen started no contacts import", fetch);
        assertEquals(FetchContacts.class.getName(), fetch.getComponent().getClassName());
        // Runs the recorded import with the same intent, then idles so the screen shows its
        // result.
        Robolectric.buildIntentService(FetchContacts.class, fetch).create().handleIntent().destroy();
        idle();
        return screen;
    }

    private static void assertTabs(BlockCallsActivity screen, String allowed, String blocked) {
        TabLayout tabs = screen.findViewById(R.id.tabs);
        assertEquals(allowed, ((TextView) tabs.getTabAt(0).getCustomView()).getText().toString());
        assertEquals(blocked, ((TextView) tabs.getTabAt(1).getCustomView()).getText().toString());
    }

    /** The view of the allowed (0) or blocked (1) tab. */
    private static View page(BlockCallsActivity screen, int position) {
        // Idles first so pending fragment transactions have run before the lookup.
        idle();
        ViewPager pager = screen.findViewById(R.id.viewPager);
        // The tag form FragmentPagerAdapter gives each page: the pager's id and the page position.
        Fragment fragment = screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + position);
        assertNotNull("no page " + position, fragment);
        return fragment.getView();
    }

    private static List<String> names(View page) {
        RecyclerView list = page.findViewById(R.id.recyclerView);
        List<String> names = new ArrayList<>();
        // Counts only the rows laid out as children, which covers the whole list for the few
        // contacts used here.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tvcontactName)).getText().toString());
        }
        return names;
    }

    private static void select(View page, String name) {
        RecyclerView list = page.findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tvcontactName)).getText().toString().equals(name)) {
                // Selects by tapping the row's rr_contact view.
                click(row.findViewById(R.id.rr_contact));
                return;
            }
        }
        // Fails the test when no row shows the name.
        throw new AssertionError(name + " is not listed");
    }

    private static Dialog openAddContact(BlockCallsActivity screen) {
        click(screen.findViewById(R.id.addContacts));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Taps the country-code field and picks the entry from its list. */
    private static void pickCountryCode(Dialog dialog, String entry) {
        AutoCompleteTextView field = dialog.findViewById(R.id.countryCodeAutoCmpletTv);
        // Tapped first, as a user would, before an entry is chosen.
        click(field);
        ListAdapter countries = field.getAdapter();
        for (int i = 0; i < countries.getCount(); i++) {
            // Adapter items are strings of the form "+44 - United Kingdom".
            if (entry.equals(countries.getItem(i))) {
                field.setListSelection(i);
                field.performCompletion();
                idle();
                // After completion the field holds only the part before " - ", e.g. "+44" for "+44
                // - United Kingdom".
                assertEquals(entry.split(" - ")[0], field.getText().toString());
                return;
            }
        }
        throw new AssertionError(entry + " is not in the list");
    }

    /** An incoming call from the number, as the phone broadcasts it: ringing, then idle. */
    private static void ring(String number) {
        broadcast(TelephonyManager.EXTRA_STATE_RINGING, number);
        // The idle state carries the number too; the test at 425 covers an idle state without it.
        broadcast(TelephonyManager.EXTRA_STATE_IDLE, number);
    }

    private static void broadcast(String state, String number) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intent.putExtra(TelephonyManager.EXTRA_STATE, state);
        // A null number still adds the extra, with a null value.
        intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        app().sendBroadcast(intent);
        // Idles so the receiver has handled the broadcast before the next step.
        idle();
    }}
