/*
 * Copies the phone's contacts into the local database as allowed contacts and registers an
 * observer on the contacts provider. getContactsIntoArrayList reads every phone row into a map
 * keyed by name and number. If both the allowed and blocked tables are empty it inserts every
 * contact; otherwise it inserts only those whose name appears in neither table. The observer field
 * is static, so a single observer serves the process after the first successful registration.
 */
package com.evmero.secureme.service;

import android.Manifest;
import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.evmero.secureme.database.DatabaseHelper;
import com.evmero.secureme.model.AllowedContacts;
import com.evmero.secureme.model.BlockedContacts;
import com.evmero.secureme.model.Contacts;
import com.evmero.secureme.receiver.ContactsContentObserver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class FetchContacts extends IntentService {

    /**
     * Keyed by "name/number", so one name with two numbers gives two entries, while a repeated
     * name and number pair collapses into one.
     */
    private HashMap<String, Contacts> storeContacts = new HashMap<>();
    /**
     * Static, and replaced with a new helper on each run of getContactsIntoArrayList.
     */
    private static DatabaseHelper db;
    private static ContactsContentObserver contactObserver;

    public FetchContacts() {
        super("Fetch Contacts");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // From Android M on, contacts are read only when the runtime permission is
                // granted; otherwise the copy is skipped but the observer is still registered.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                    getContactsIntoArrayList();
                }
            } else {
                getContactsIntoArrayList();
            }
            startContactObserver();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startContactObserver() {
        try {
            // The static guard keeps later runs from registering a second observer. Registration
            // goes through the application's resolver, so it is not tied to this short-lived
            // service instance.
            if (contactObserver == null) {
                ContactsContentObserver observer = new ContactsContentObserver
                        (new Handler(Looper.getMainLooper()), getApplicationContext());
                getApplication().getContentResolver().registerContentObserver(
                        ContactsContract.Contacts.CONTENT_URI,
                        true,
                        observer);
                contactObserver = observer;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // below method use to fetch contacts from mobile.
    public void getContactsIntoArrayList() {

        // Emptied first so that leftovers from an earlier run cannot be inserted again.
        storeContacts.clear();

        db = new DatabaseHelper(this);

        // A null projection and selection return every column of every phone-number row, so a
        // contact with several numbers yields several rows.
        Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);

        while (phones.moveToNext()) {
            Contacts item = new Contacts();
            item.setName(phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)));
            item.setPhoneNumber((phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))));
            storeContacts.put(item.getName() + "/" + item.getPhoneNumber(), item);
        }
        phones.close();

        List<AllowedContacts> dbAllowedContactsList;
        dbAllowedContactsList = db.getAllAllowedContacts();

        List<BlockedContacts> dbBlockedContactsList;
        dbBlockedContactsList = db.getAllBlockedContacts();

        Collection < Contacts > valuesCollection = storeContacts.values( );
        ArrayList < Contacts > valueArrayList = new ArrayList< > ( valuesCollection );

        // The HashSet drops duplicates only as far as the equals and hashCode of Contacts define
        // them.
        HashSet<Contacts> uniqueList = new HashSet<Contacts>(valueArrayList);

        valueArrayList.clear();
        valueArrayList.addAll(uniqueList);
        if(valueArrayList.size()>0) {

            // First-run case: when both tables are empty, every phone contact is inserted as
            // allowed without any name checks.
            if (dbAllowedContactsList.size() == 0 && dbBlockedContactsList.size() == 0) {

                for (Contacts contacts : valueArrayList) {
                    db.insertAllowedContacts(contacts.getName(), String.valueOf(contacts.getPhoneNumber()));

                    Log.e("FreshContacts", "~~~ " + contacts.getName() + " " + contacts.getPhoneNumber());
                }

            } else {
                for (Contacts contacts : valueArrayList) {

                    // Matching is by name only. Example: if "Sam" is already in the allowed or
                    // blocked table, a phone entry "Sam" with a different number is not added.
                    if (!containsBlockedName(dbBlockedContactsList, contacts.getName()) && !containsAllowedName(dbAllowedContactsList, contacts.getName())) {

                        db.insertAllowedContacts(contacts.getName(), String.valueOf(contacts.getPhoneNumber()));

                        Log.e("UpdatedContacts", "~~~ " + contacts.getName() + " " + contacts.getPhoneNumber());

                    }

                }

            }

            // Cleared only when contacts were found; the map is also cleared at the start of each
            // run.
            storeContacts.clear();
        }

    }

    // below method use to check user already exists or not.
    public boolean containsAllowedName(final List<AllowedContacts> list, final String name){
        // Linear scan that skips null entries and returns true at the first stored name equal to
        // the given one; a null name never matches.
        for(AllowedContacts object : list) {
            if(object != null && object.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same scan as containsAllowedName, applied to the blocked list.
     */
    public boolean containsBlockedName(final List<BlockedContacts> list, final String name){
        for(BlockedContacts object : list) {
            if(object != null && object.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

}
