/*
 * Reads phone contacts from the device's contacts provider. onChange runs on every contact change,
 * queries all contacts with the most recently updated first, and logs the id and name of the top
 * row. getContactsIntoArrayList separately rebuilds a map of name and number pairs from the phone
 * rows and logs each distinct entry. The two methods share no state, and each works through the
 * context it is given.
 */
package com.evmero.secureme.receiver;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.util.Log;

import com.evmero.secureme.database.DatabaseHelper;
import com.evmero.secureme.model.Contacts;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;

public class ContactsContentObserver extends ContentObserver {

    private Context context;
    private HashMap<String, Contacts> storeContacts = new HashMap<>();
    private static DatabaseHelper db;

    public ContactsContentObserver(Handler handler, Context context) {
        super(handler);
        this.context = context;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);

        // Sorting by CONTACT_LAST_UPDATED_TIMESTAMP in descending order puts the most recently
        // edited contact first, so the first row read is the one just changed.
        Cursor mCursor = context.getContentResolver().query(
                ContactsContract.Contacts.CONTENT_URI,
                null,
                null,
                null,
                ContactsContract.Contacts.CONTACT_LAST_UPDATED_TIMESTAMP + " Desc");

        // moveToNext is called once, so only the newest row is logged, and an empty contacts table
        // logs nothing.
        if (mCursor.moveToNext()) {
            String id = mCursor.getString(mCursor.getColumnIndex(ContactsContract.Contacts._ID));
            String name = mCursor.getString(mCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            Log.w("Contact ID", id);
            Log.w("Person Name", name);
        }
        mCursor.close();
    }

    /**
     * Rebuilds storeContacts from every phone row. Keys are display name and number, so each
     * number of a name is kept and only repeated rows share one key.
     */
    public void getContactsIntoArrayList(Context context) {
        // Cleared first so that contacts deleted since the last call do not stay in the map.
        storeContacts.clear();
        db = new DatabaseHelper(context);
        Cursor c = context.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                null, null, null);
        while (c.moveToNext()) {
            Contacts contacts = new Contacts();
            contacts.setName(c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)));
            contacts.setPhoneNumber(c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));

            storeContacts.put(contacts.getName() + "/" + contacts.getPhoneNumber(), contacts);
        }
        c.close();

        db.getAllAllowedContacts();
        db.getAllBlockedContacts();

        Collection<Contacts> c_contacts = storeContacts.values();
        ArrayList<Contacts> listOfContacts = new ArrayList<>(c_contacts);
        // Passing the values through a HashSet drops any that Contacts' equals treats as the same.
        // The rebuilt list then follows the set's order, not the provider's.
        HashSet<Contacts> hashsetContacts = new HashSet<>(listOfContacts);
        listOfContacts.clear();
        listOfContacts.addAll(hashsetContacts);

        if (listOfContacts.size() > 0) {
            for (Contacts contact : listOfContacts) {
                Log.e("NewContacts", "~~~ " + contact.getName() + " " + contact.getPhoneNumber());
            }
        }

    }
}
