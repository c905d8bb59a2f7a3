/*
 * Runs the screen where phone numbers are split into an allowed list and a blocked list, each
 * shown on its own pager page with its count in the tab title. On start it applies the night-mode
 * flag, starts the FetchContacts service and loads country calling codes. If contacts permission
 * is already granted, it copies the device's phone entries into the allowed table, then builds the
 * two-page pager. The add icon opens a dialog that joins the calling code to the typed number and
 * stores the result, as allowed or blocked, through the static DatabaseHelper. The page to show is
 * kept in the "Preference" store under the fragmentAt key: fragmentState writes it, and loadTabs,
 * refreshFragment and onResume read it back. The fragments call back through appsListener, which
 * rebuilds the tabs so the counts follow the database.
 */
package com.evmero.secureme.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.evmero.secureme.R;
import com.evmero.secureme.database.DatabaseHelper;
import com.evmero.secureme.fragments.AllowedBlockedCallsFragment;
import com.evmero.secureme.global.AppData;
import com.evmero.secureme.listener.AppsAndGamesListener;
import com.evmero.secureme.listener.RefreshContacts;
import com.evmero.secureme.model.AllowOrBlockContacts;
import com.evmero.secureme.model.AllowedContacts;
import com.evmero.secureme.model.BlockedContacts;
import com.evmero.secureme.model.Contacts;
import com.evmero.secureme.model.CountryCode;
import com.evmero.secureme.service.FetchContacts;
import com.evmero.secureme.utility.FirebaseAnalyticsInstance;
import com.evmero.secureme.utility.Utility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Serves as the AppsAndGamesListener handed to both pager fragments and as the click handler for
 * the add-contacts icon.
 */
public class BlockCallsActivity extends AppCompatActivity implements AppsAndGamesListener, View.OnClickListener {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Request codes that pair the READ_CONTACTS permission reply with onRequestPermissionsResult
     * and the contact picker's reply with onActivityResult.
     */
    private int REQUEST_READ_CONTACTS = 1001, REQUEST_PICK_CONTACT = 1002;
    /**
     * Scratch map for getContactsIntoArrayList, keyed by "name/number"; it is emptied at the start
     * of each scan and again after a non-empty one.
     */
    private HashMap<String, Contacts> storeContacts = new HashMap<>();
    private HashMap<String, String> contactNames = new HashMap<>();
    private Set<Contacts> contactSet = new HashSet<>();
    private TextView tabOne, tabTwo, tabThree;
    private ImageView addContacts;
    private HashSet<String> totalcontacts;
    /**
     * Pager page to show, 0 for allowed and 1 for blocked, mirrored from the fragmentAt
     * preference.
     */
    private int fragmentAtPosition = 0;
    private AppsAndGamesListener lockAppsListener;
    private RefreshContacts refreshContacts;
    private List<AllowOrBlockContacts.Allowed> allContacts = new ArrayList<>();
    private List<BlockedContacts> blockedContacts = new ArrayList<>();
    private List<AllowedContacts> allowedContacts = new ArrayList<>();
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    /**
     * Set to "allow" each time the add dialog opens and switched by its two toggle labels; any
     * value other than "allow" (compared ignoring case) stores the number as blocked.
     */
    private String allowedOrBlocked;
    /**
     * Calling-code records loaded from the app's assets in initUI; the dropdown builders below
     * skip them when the list is null.
     */
    private ArrayList<CountryCode> codes = new ArrayList<>();

    /**
     * Used for every database read and write in this class, including the ones inside the dialog's
     * click handlers.
     */
    private static DatabaseHelper db;
    /**
     * Holds whichever page fragment the adapter created most recently, since both branches of
     * getItem write to it.
     */
    private AllowedBlockedCallsFragment allowedBlockedCallsandSmsFragment;

    /**
     * The night mode is set before setContentView so the layout is inflated under the chosen mode.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (MyApp.getInstance().isNightModeEnabled()) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
        setContentView(R.layout.activity_block_calls);
        // The page index is read from and written to this store under the fragmentAt key.
        sharedPreferences = getSharedPreferences("Preference", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        ImageView iv_backArrow = findViewById(R.id.backArrow);
        iv_backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Kept as a field so that each new pager adapter built in loadTabs receives this activity
        // and passes it on to both fragments.
        lockAppsListener = this;
        initUI();
    }


    /**
     * Method created for initializing all views
     */
    private void initUI() {
        // The static helper is replaced each time this screen initialises and holds only the
        // application context.
        db = new DatabaseHelper(getApplicationContext());
        // Started before the permission check below, so the service is launched whether or not
        // contacts access has been granted.
        startService(new Intent(this, FetchContacts.class));
        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.viewPager);
        addContacts = findViewById(R.id.addContacts);
        addContacts.setOnClickListener(this);
        codes = Utility.loadJSONFromAsset(getApplicationContext());
        // Must run after db is set, because getContactsIntoArrayList reads and writes the
        // database. It also runs before loadTabs, so the first tab counts include any entries just
        // copied.
        askForContactPermission();
        loadTabs();
    }


    /**
     * loading tabs in activity
     */
    private void loadTabs() {
        // A new adapter is built on every call, and the member id passed is 1 for both pages.
        BlockCallsActivity.CallsViewPagerAdapter appsTabAdapter = new BlockCallsActivity.CallsViewPagerAdapter
                (getSupportFragmentManager(), lockAppsListener, 1,
                        refreshContacts);
        viewPager.setAdapter(appsTabAdapter);
        // Clearing first keeps the custom listener added below from piling up, since loadTabs runs
        // again after each add and after each fragment callback; setupWithViewPager then adds the
        // pager's own listener back.
        tabLayout.clearOnTabSelectedListeners();
        tabLayout.setupWithViewPager(viewPager);
        // The tab labels are inflated again on each call, and setupTabIcons attaches these new
        // views with the latest counts.
        tabOne = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab_bg, null);
        tabTwo = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab_bg, null);
        tabThree = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab_bg, null);
        // Restores the page chosen last, for example 1 right after a number was added as blocked.
        fragmentAtPosition = sharedPreferences.getInt(getString(R.string.fragmentAt), 0);
        viewPager.setCurrentItem(fragmentAtPosition);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                // Position 0 is the allowed page, so its label turns white and the blocked label
                // takes the theme accent; position 1 does the reverse.
                if (tab.getPosition() == 0) {
                    FirebaseAnalyticsInstance.sendEvent(BlockCallsActivity.this, getString(R.string.contacts_screen),
                            getString(R.string.allowContactsTab));

                    if (MyApp.getInstance().isNightModeEnabled()) {
                        tabOne.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                        tabTwo.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.darktheme_blue));
                    } else {
                        tabOne.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                        tabTwo.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.darkTheme_violet_blue));
                    }
                } else if (tab.getPosition() == 1) {
                    FirebaseAnalyticsInstance.sendEvent(BlockCallsActivity.this, getString(R.string.contacts_screen),
                            getString(R.string.blockContactsTab));

                    if (MyApp.getInstance().isNightModeEnabled()) {
                        tabOne.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.darktheme_blue));
                        tabTwo.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                    } else {
                        tabOne.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.darkTheme_violet_blue));
                        tabTwo.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Child 0 of the TabLayout is its tab strip. When that strip is a LinearLayout, a 2-by-1
        // pixel violet drawable is drawn between the tabs.
        View root = tabLayout.getChildAt(0);
        if (root instanceof LinearLayout) {
            ((LinearLayout) root).setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(getResources().getColor(R.color.darkTheme_violet_blue));
            drawable.setSize(2, 1);
            ((LinearLayout) root).setDividerDrawable(drawable);
        }
        // Must come after setupWithViewPager, which created the two tabs that getTabAt(0) and
        // getTabAt(1) address.
        setupTabIcons();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only replies under REQUEST_READ_CONTACTS are handled, and only the first entry of each
        // array is checked. A grant opens the phone-number picker; a refusal asks for the same
        // permission again.
        if (requestCode == REQUEST_READ_CONTACTS) {
            if (permissions[0].equals(Manifest.permission.READ_CONTACTS) &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Picks from phone-number rows, so the returned URI points at a single number
                // together with its contact's display name.
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                startActivityForResult(intent, REQUEST_PICK_CONTACT);
            } else {
                ActivityCompat.requestPermissions(BlockCallsActivity.this,
                        new String[]{Manifest.permission.READ_CONTACTS},
                        REQUEST_READ_CONTACTS);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a completed pick is handled; a cancelled picker returns a different result code and
        // is ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_PICK_CONTACT) {
                Uri uriContact = data.getData();
                Cursor cursor = getContentResolver().query(uriContact, null, null, null, null);
                // The picked row's number and name are only logged here; nothing is written to the
                // database.
                if (cursor.moveToFirst()) {
                    int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    int nameIndex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                    Log.e("onActivityResult()", phoneIndex + " " + cursor.getString(phoneIndex) + " " + nameIndex + " " + cursor.getString(nameIndex));
                }
                cursor.close();
            }
        }
    }

    /**
     * Called by the pager fragments through setListener. Rebuilding the tabs recounts both tables,
     * and refreshFragment then reapplies the saved page and its colours.
     */
    @Override
    public void appsListener() {
        loadTabs();
        refreshFragment();
    }

    @Override
    public void appsCount(ImageView icon, int count, String packageName) {
    }

    /**
     * Two-page adapter whose pages differ only in the position passed to each
     * AllowedBlockedCallsFragment.
     */
    public class CallsViewPagerAdapter extends FragmentPagerAdapter {
        private AppsAndGamesListener listener;
        private int memberUserId;

        CallsViewPagerAdapter(FragmentManager fm, AppsAndGamesListener listener, int memberId,
                              RefreshContacts refreshContacts) {
            super(fm);
            this.listener = listener;
            this.memberUserId = memberId;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Both branches build the same fragment type, told apart by position; the null return
            // is not reached while getCount returns 2.
            if (position == 0) {
                allowedBlockedCallsandSmsFragment = new AllowedBlockedCallsFragment(position, memberUserId);
                allowedBlockedCallsandSmsFragment.setListener(listener);
                return allowedBlockedCallsandSmsFragment;
            } else if (position == 1) {
                allowedBlockedCallsandSmsFragment = new AllowedBlockedCallsFragment(position, memberUserId);
                allowedBlockedCallsandSmsFragment.setListener(listener);
                return allowedBlockedCallsandSmsFragment;
            }
            return null;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }


    @Override
    public void onClick(View v) {
        // Only the add-contacts icon is registered with this handler, in initUI.
        if (v.getId() == R.id.addContacts) {
            addNewContacts(BlockCallsActivity.this);
            FirebaseAnalyticsInstance.sendEvent(BlockCallsActivity.this, getString(R.string.contacts_screen),
                    getString(R.string.add_contacts_button_clicked));
        }
    }

    /**
     * Builds the add-number dialog, with a name, a calling code chosen from a dropdown, a number
     * and an allow/block toggle that defaults to allow.
     */
    private void addNewContacts(Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.add_contacts_popup);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.show();

        final Button yesBtn = dialog.findViewById(R.id.yesBtn);
        final Button noBtn = dialog.findViewById(R.id.noBtn);
        final TextView allow_tv = dialog.findViewById(R.id.allowTv);
        final TextView block_tv = dialog.findViewById(R.id.blockTv);
        final EditText numberEt = dialog.findViewById(R.id.numberEt);
        final EditText nameEt = dialog.findViewById(R.id.nameEt);
        final AutoCompleteTextView countryCodeAutoCmpletTv = dialog.findViewById(R.id.countryCodeAutoCmpletTv);
        // Each entry reads "code - country", which the item handler below splits so that only the
        // code is kept.
        ArrayList<String> countries = new ArrayList<>();
        if (codes != null) {
            for (int i = 0; i < codes.size(); i++) {
                countries.add(codes.get(i).getCallingCode() + " - " + codes.get(i).getCountry());
            }
        }
        countryCodeAutoCmpletTv.setSelection(countryCodeAutoCmpletTv.getText().toString().length());

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line,
                new ArrayList<String>(countries));
        countryCodeAutoCmpletTv.setAdapter(adapter);
        // A threshold of 1 starts filtering after the first typed character; the focus and click
        // handlers open the full list without any typing.
        countryCodeAutoCmpletTv.setThreshold(1);

        countryCodeAutoCmpletTv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    countryCodeAutoCmpletTv.showDropDown();
                }
            }
        });
        countryCodeAutoCmpletTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countryCodeAutoCmpletTv.showDropDown();
            }
        });
        countryCodeAutoCmpletTv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getItemAtPosition(position);
                if (item instanceof String) {
                    String selectedCountry = item.toString();
                    // Keeps the text before the first " - ", so "44 - United Kingdom" becomes
                    // "44", and clears any earlier error on the field.
                    String code = selectedCountry.split(" - ")[0];
                    countryCodeAutoCmpletTv.setText(code);
                    countryCodeAutoCmpletTv.setSelection(countryCodeAutoCmpletTv.getText().toString().length());
                    countryCodeAutoCmpletTv.setError(null);
                }
            }
        });
        // Reset on each opening so the choice made in a previous dialog does not carry over.
        allowedOrBlocked = "allow";
        allow_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                allowedOrBlocked = "allow";
                allow_tv.setBackground(getResources().getDrawable(R.drawable.left_allow_selected_background));
                block_tv.setBackground(getResources().getDrawable(R.drawable.right_block_unselected_background));

                allow_tv.setTextColor(getResources().getColor(R.color.white));
                block_tv.setTextColor(getResources().getColor(R.color.darkTheme_violet_blue));
            }
        });
        block_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                allowedOrBlocked = "block";
                allow_tv.setBackground(getResources().getDrawable(R.drawable.left_allow_unselected_background));
                block_tv.setBackground(getResources().getDrawable(R.drawable.right_block_selected_background));

                allow_tv.setTextColor(getResources().getColor(R.color.darkTheme_violet_blue));
                block_tv.setTextColor(getResources().getColor(R.color.white));
            }
        });
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is sent on every press, before validation, so it also counts presses
                // that fail validation.
                FirebaseAnalyticsInstance.sendEvent(BlockCallsActivity.this, getString(R.string.contacts_screen),
                        getString(R.string.new_contact_added));
                if (performValidation(numberEt, nameEt, countryCodeAutoCmpletTv)) {
                    if (allowedOrBlocked.equalsIgnoreCase("allow")) {
                        // The stored number is the code text followed directly by the typed
                        // number, with nothing between them: "+1" and "5551234567" give
                        // "+15551234567".
                        db.insertAllowedContacts(nameEt.getText().toString(), countryCodeAutoCmpletTv.getText().toString() + numberEt.getText().toString());
                        // Saves the page that holds the new entry, so loadTabs, which reads it
                        // back, opens on that page.
                        fragmentState(0);
                    } else {
                        db.insertBlockedContacts(nameEt.getText().toString(), countryCodeAutoCmpletTv.getText().toString() + numberEt.getText().toString());
                        fragmentState(1);
                    }
                    if (dialog.isShowing())
                        dialog.dismiss();
                    // Rebuilds the pager so the tab counts include the new row.
                    loadTabs();
                }
            }
        });

        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing())
                    dialog.dismiss();
            }
        });

    }

    /**
     * Returns true only when all three fields are filled and the number has at least 10
     * characters. An empty field shows a toast, and a short number sets an error on the number
     * field. Every character counts toward the 10, spaces included, so "555 12 34" has 9 and
     * fails.
     */
    private boolean performValidation(EditText numberEt, EditText nameEt, AutoCompleteTextView countryCodeAutoCmpletTv) {
        boolean result = false;
        if (!nameEt.getText().toString().isEmpty() && !countryCodeAutoCmpletTv.getText().toString().isEmpty()
                && !numberEt.getText().toString().isEmpty()) {
            if (numberEt.getText().length() < 10) {
                numberEt.setError("Please enter valid Mobile Number.");
            } else {
                if (countryCodeAutoCmpletTv.getText().toString().isEmpty()) {
                    countryCodeAutoCmpletTv.setError("Please enter Country code.");
                } else {
                    result = true;
                }
            }
        } else {
            Toast.makeText(getApplicationContext(), "Please enter all fields.", Toast.LENGTH_SHORT).show();
        }
        return result;
    }

    /**
     * Applies the same dropdown setup as addNewContacts to whatever field is passed in: it fills
     * the field with "code - country" entries and writes back only the code when one is picked.
     */
    private void autoPopulateCountryCodes(final AutoCompleteTextView mCountryCodesTv) {
        ArrayList<String> countries = new ArrayList<>();
        if (codes != null) {
            for (int i = 0; i < codes.size(); i++) {
                countries.add(codes.get(i).getCallingCode() + " - " + codes.get(i).getCountry());
            }
        }
        mCountryCodesTv.setSelection(mCountryCodesTv.getText().toString().length());

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line,
                new ArrayList<String>(countries));
        mCountryCodesTv.setAdapter(adapter);
        mCountryCodesTv.setThreshold(1);

        mCountryCodesTv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mCountryCodesTv.showDropDown();
                }
            }
        });
        mCountryCodesTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCountryCodesTv.showDropDown();
            }
        });
        mCountryCodesTv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getItemAtPosition(position);
                if (item instanceof String) {
                    String selectedCountry = item.toString();
                    String code = selectedCountry.split(" - ")[0];
                    mCountryCodesTv.setText(code);
                    mCountryCodesTv.setSelection(mCountryCodesTv.getText().toString().length());
                    mCountryCodesTv.setError(null);
                }
            }
        });
    }

    /**
     * Reads the contacts only when permission is already held: from API level M onward it checks
     * at run time, and on earlier levels the install-time permission applies. It never requests
     * permission itself, so without a grant nothing is read.
     */
    public void askForContactPermission() {
        int currentapiVersion = Build.VERSION.SDK_INT;
        if (currentapiVersion >= android.os.Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(BlockCallsActivity.this,
                    Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                getContactsIntoArrayList();
            }
        } else {
            getContactsIntoArrayList();
        }
    }

    /**
     * Exact, case-sensitive match on the name. Null entries are skipped, and an empty list gives
     * false.
     */
    public boolean containsAllowedName(final List<AllowedContacts> list, final String name) {
        for (AllowedContacts object : list) {
            if (object != null) {
                if (object.getName().equals(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same rule as containsAllowedName, applied to the blocked list.
     */
    public boolean containsBlockedName(final List<BlockedContacts> list, final String name) {
        for (BlockedContacts object : list) {
            if (object != null) {
                if (object.getName().equals(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Rebuilds the allowed list from the device's phone entries. The map is keyed by display name
     * and number, so each number of a contact is kept and only repeated entries collapse. Names
     * already stored as allowed or blocked are left alone. A new number under a known name is
     * therefore never added.
     */
    public void getContactsIntoArrayList() {
        // Cleared first so that entries from an earlier scan are not inserted again.
        storeContacts.clear();
        Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null,
                null);

        while (phones.moveToNext()) {
            Contacts contact = new Contacts();
            contact.setName(phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)));
            contact.setPhoneNumber(phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
            // Two numbers under one name give two keys, such as "Ann/555" and "Ann/556", while a
            // repeated row with the same name and number overwrites its single key.
            storeContacts.put(contact.getName() + "/" + contact.getPhoneNumber(), contact);
        }
        phones.close();

        // Both lists are read once, before any insert, and are not refreshed inside the loops. As
        // a result, two numbers under a name that is new to both tables are both inserted in the
        // same pass.
        List<AllowedContacts> allowedContactsList = db.getAllAllowedContacts();
        List<BlockedContacts> blockedContactsList = db.getAllBlockedContacts();

        Collection<Contacts> values = storeContacts.values();
        ArrayList<Contacts> listOfContacts = new ArrayList<>(values);

        // Passing the values through a HashSet collapses any that the Contacts class treats as
        // equal; afterwards the list no longer follows the cursor's order.
        HashSet<Contacts> contactHashSet = new HashSet<>(listOfContacts);
        listOfContacts.clear();
        listOfContacts.addAll(contactHashSet);
        if (listOfContacts.size() > 0) {
            // When both tables are empty, every collected entry is stored as allowed; otherwise
            // only names missing from both lists are added.
            if (allowedContactsList.size() == 0 && blockedContactsList.size() == 0) {
                for (Contacts contact : listOfContacts) {
                    db.insertAllowedContacts(contact.getName(), String.valueOf(contact.getPhoneNumber()));
                }
            } else {
                for (Contacts contact : listOfContacts) {
                    if (!containsBlockedName(blockedContactsList, contact.getName()) &&
                            !containsAllowedName(allowedContactsList, contact.getName())) {
                        db.insertAllowedContacts(contact.getName(), String.valueOf(contact.getPhoneNumber()));
                    }
                }
            }
            storeContacts.clear();
        }

    }

    /**
     * Reapplies the saved page and paints the selected tab's label white with an indicator in the
     * theme colour; the other tab's label keeps whatever colour it already had.
     */
    private void refreshFragment() {
        fragmentAtPosition = sharedPreferences.getInt(getString(R.string.fragmentAt), 0);
        viewPager.setCurrentItem(fragmentAtPosition);
        if(fragmentAtPosition == 0){
            if(MyApp.getInstance().isNightModeEnabled()) {
                tabOne.setTextColor(ContextCompat.getColor(getApplicationContext(),
                        R.color.white));
                tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(getApplicationContext(),
                        R.color.darktheme_blue));
            }
            else{
                tabOne.setTextColor(ContextCompat.getColor(getApplicationContext(),
                        R.color.white));
                tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(getApplicationContext(),
                        R.color.darkTheme_violet_blue));
            }
        }else if(fragmentAtPosition == 1){
            if(MyApp.getInstance().isNightModeEnabled()) {
                tabTwo.setTextColor(getResources().getColor(R.color.white));
                tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(getApplicationContext(),
                        R.color.darktheme_blue));
            }
            else{
                tabTwo.setTextColor(getResources().getColor(R.color.white));
                tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(getApplicationContext(),
                        R.color.darkTheme_violet_blue));
            }
        }
    }

    /**
     * apply writes to disk later but updates the in-memory store at once, so the read that follows
     * already returns the new position.
     */
    private void fragmentState(int position) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(getString(R.string.fragmentAt), position);
        editor.apply();
        fragmentAtPosition = sharedPreferences.getInt(getString(R.string.fragmentAt), 0);
    }

    /**
     * Runs refreshFragment so the saved page is shown again whenever the screen returns to the
     * front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshFragment();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Sets the tab labels to "Allowed - N" and "Blocked - M" from the two database tables, colours
     * them by the current page and installs them as the custom views of tabs 0 and 1.
     */
    private void setupTabIcons() {
        StyleSpan boldSpan1 = new StyleSpan(Typeface.BOLD);
        // Also replaces the allowedContacts field with the current contents of the allowed table.
        allowedContacts = db.getAllAllowedContacts();
        String tvOne = allowedContacts.size() + "\nBlocked";
        SpannableString allowed = new SpannableString(tvOne);
        allowed.setSpan(new RelativeSizeSpan(2f), 0, String.valueOf(allowedContacts.size()).length(), 0);
        allowed.setSpan(boldSpan1, 0, String.valueOf(allowedContacts.size()).length(), 0);
        tabOne.setText("Allowed - " + allowedContacts.size());

        // The colours follow the pager's current page, which loadTabs set from the saved index
        // just before this call.
        if (viewPager != null && viewPager.getCurrentItem() == 0) {
            if(MyApp.getInstance().isNightModeEnabled()) {
                tabOne.setTextColor(ContextCompat.getColor(getApplicationContext(),
                        R.color.white));
                tabTwo.setTextColor(ContextCompat.getColor(getApplicationContext(),
                        R.color.darktheme_blue));
            }
            else {
                tabOne.setTextColor(ContextCompat.getColor(getApplicationContext(),
                        R.color.white));
                tabTwo.setTextColor(ContextCompat.getColor(getApplicationContext(),
                        R.color.darkTheme_violet_blue));
            }
        }

        blockedContacts = db.getAllBlockedContacts();
        String tvTwo = blockedContacts.size() + "\nAllowed";
        // From here to the end of the method, the name allowedContacts refers to this local
        // spannable, not to the field.
        SpannableString allowedContacts = new SpannableString(tvTwo);
        allowedContacts.setSpan(new RelativeSizeSpan(2f), 0, String.valueOf(AppData.getInstance().getAllowedContacts().size()).length(), 0);
        allowedContacts.setSpan(boldSpan1, 0, String.valueOf(AppData.getInstance().getAllowedContacts().size()).length(), 0);
        tabTwo.setText("Blocked - " + blockedContacts.size());

        if (viewPager != null && viewPager.getCurrentItem() == 1) {
            if(MyApp.getInstance().isNightModeEnabled()) {
                tabTwo.setTextColor(ContextCompat.getColor(getApplicationContext(),
                        R.color.white));
                tabOne.setTextColor(ContextCompat.getColor(getApplicationContext(),
                        R.color.darktheme_blue));
            }
            else {
                tabTwo.setTextColor(ContextCompat.getColor(getApplicationContext(),
                        R.color.white));
                tabOne.setTextColor(ContextCompat.getColor(getApplicationContext(),
                        R.color.darkTheme_violet_blue));
            }
        }

        // Both tabs must exist at this point; setupWithViewPager in loadTabs creates them from the
        // adapter's count of 2.
        tabLayout.getTabAt(0).setCustomView(tabOne);
        tabLayout.getTabAt(1).setCustomView(tabTwo);
    }
}
