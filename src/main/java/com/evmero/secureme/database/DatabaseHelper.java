/*
 * Keeps the app's local SQLite store of app categories, per-group restriction timers, three
 * contact lists and captured notifications, with one method per insert, read, update or delete.
 * Each method opens its own database handle through SQLiteOpenHelper and runs one statement or
 * query, and most then close the handle, so callers share no state beyond the file on disk. The
 * read methods step a Cursor from moveToFirst through moveToNext and copy named columns into model
 * objects. Schema changes go through DATABASE_VERSION, and onUpgrade drops and rebuilds every
 * table.
 */
package com.evmero.secureme.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evmero.secureme.model.AllowedContacts;
import com.evmero.secureme.model.BlockedContacts;
import com.evmero.secureme.model.Notifications_Model;
import com.evmero.secureme.model.TotalContacts;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {

private static final String DATABASE_NAME = "appscategorydb";
/**
 * Raising this number makes onUpgrade run on the next open, which drops all six tables, so every
 * stored row is lost rather than migrated.
 */
private static final int DATABASE_VERSION = 2;
public static final String NOTIFICATION_TABLE_NAME = "notifications";
public static final String COLUMN_ID = "id";
public static final String TITLE = "title";
public static final String DESCRIPTIONS = "description";
public static final String PACKAGE_NAME = "packagename";
public static final String TIME = "time";
/**
 * Built from the column constants, so insertNotifications and fetchNotifications use the same
 * names; AUTOINCREMENT gives each new row an id larger than any used before, even after deletes.
 */
public static final String NOTIFICATIONS_CREATE_TABLE =
        "CREATE TABLE " + NOTIFICATION_TABLE_NAME + "(" + COLUMN_ID +
                " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + TITLE + " TEXT, "
                + DESCRIPTIONS + " TEXT, "
                + PACKAGE_NAME + " TEXT, "
                + TIME + " TEXT "
                + ")";

public DatabaseHelper(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
}

@Override
public void onCreate(SQLiteDatabase db) {
    // apppackagename is NOT NULL UNIQUE, so insertAppsCategorys fails with a package already
    // stored or a null package, and insert returns -1 rather than throwing; the restrictappstimer
    // and contact tables have no unique column, so their rows may repeat.
    db.execSQL("CREATE TABLE appspcategory(id INTEGER PRIMARY KEY,appname TEXT,appcategory TEXT,apppackagename TEXT NOT NULL UNIQUE)");
    db.execSQL("CREATE TABLE restrictappstimer(id INTEGER PRIMARY KEY,GroupName TEXT,WallpaperAccessPermission TEXT,RestrictMode TEXT,FromHour TEXT,FromMinute TEXT,FromAmPm TEXT,ToHour TEXT,ToMinute TEXT,ToAmPm TEXT )");
    db.execSQL( "CREATE TABLE TotalContacts(ID INTEGER PRIMARY KEY,NAME TEXT,NUMBER TEXT)");
    db.execSQL( "CREATE TABLE AllowedContacts(ID INTEGER PRIMARY KEY,NAME TEXT,NUMBER TEXT)");
    db.execSQL( "CREATE TABLE BlockedContacts(ID INTEGER PRIMARY KEY,NAME TEXT,NUMBER TEXT)");
    db.execSQL(NOTIFICATIONS_CREATE_TABLE);
}

@Override
public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // The drops must come before onCreate because its CREATE TABLE statements have no IF NOT
    // EXISTS and would fail on a table of the same name.
    db.execSQL("DROP TABLE IF EXISTS appspcategory");
    db.execSQL("DROP TABLE IF EXISTS restrictappstimer");
    db.execSQL("DROP TABLE IF EXISTS TotalContacts");
    db.execSQL("DROP TABLE IF EXISTS AllowedContacts");
    db.execSQL("DROP TABLE IF EXISTS BlockedContacts");
    db.execSQL("DROP TABLE IF EXISTS notifications");
    onCreate(db);
}

/**
 * A failed insert, such as a duplicate package name, goes unnoticed because insert's -1 result is
 * ignored.
 */
public void insertAppsCategorys(String appname, String appcategory, String apppackagename)
{
    SQLiteDatabase db = this.getWritableDatabase();

    ContentValues values = new ContentValues();
    values.put("appname",appname);
    values.put("appcategory",appcategory);
    values.put("apppackagename",apppackagename);

    db.insert("appspcategory",null,values);
    db.close();
}
    /**
     * Adds a row even when the same name and number already exist; the new ID differs, so
     * getAllTotalContacts returns both.
     */
    public void insertTotalContacts(String name, String number)
    {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("NAME",name);
        values.put("NUMBER",number);

        db.insert("TotalContacts",null,values);
        db.close();
    }

    /**
     * Stores the exact NAME and NUMBER values that removeAllowedContacts later matches on to
     * delete.
     */
    public void insertAllowedContacts(String name, String number)
    {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("NAME",name);
        values.put("NUMBER",number);

        db.insert("AllowedContacts",null,values);
        db.close();
    }

    public void removeAllowedContacts(String name, String number)
    {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // This matches name and number, so the contact's other numbers and others of the same
            // name stay. String.valueOf turns a null into the text "null". Failures are printed
            // and not passed to the caller.
            db.delete("AllowedContacts", "NAME = ? AND NUMBER = ?",new String[]{String.valueOf(name), String.valueOf(number)});
            db.close();
        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    public void removeBlockedContacts(String name, String number)
    {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // This matches name and number, as removeAllowedContacts does. A null becomes the
            // text "null".
            db.delete("BlockedContacts", "NAME = ? AND NUMBER = ?",new String[]{String.valueOf(name), String.valueOf(number)});
            db.close();
        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Pairs with removeBlockedContacts; nothing here checks AllowedContacts, so one number can be
     * in both lists.
     */
    public void insertBlockedContacts(String name, String number)
    {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("NAME",name);
        values.put("NUMBER",number);

        db.insert("BlockedContacts",null,values);
        db.close();
    }

    public List<TotalContacts> getAllTotalContacts()
    {
        List<TotalContacts> totalContacts = new ArrayList<TotalContacts>();
        // DISTINCT * also compares the ID primary key, so no two rows are ever equal and
        // duplicates survive: rows (ID 1, NAME "a", NUMBER "5") and (ID 2, NAME "a", NUMBER "5")
        // both come back.
        String selectQuery = "SELECT DISTINCT * FROM TotalContacts";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery,null);
        // moveToFirst returns false on an empty table, so the do-while body never reads a row that
        // does not exist and an empty list is returned.
        if (c.moveToFirst())
        {
            do {
                TotalContacts totalContacts1 = new TotalContacts();
                totalContacts1.setName(c.getString(c.getColumnIndex("NAME")));
                totalContacts1.setNumber(c.getString(c.getColumnIndex("NUMBER")));

                totalContacts.add(totalContacts1);
            }
            while (c.moveToNext());
        }
        c.close();
        db.close();
        return totalContacts;
    }

    public List<AllowedContacts> getAllAllowedContacts()
    {
        List<AllowedContacts> allowedContacts = new ArrayList<AllowedContacts>();
        // As in getAllTotalContacts, the ID column makes every row distinct; only NAME and NUMBER
        // are copied out.
        String selectQuery = "SELECT DISTINCT * FROM AllowedContacts";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery,null);
        if (c.moveToFirst())
        {
            do {
                AllowedContacts allowedContacts1 = new AllowedContacts();
                allowedContacts1.setName(c.getString(c.getColumnIndex("NAME")));
                allowedContacts1.setNumber(c.getString(c.getColumnIndex("NUMBER")));

                allowedContacts.add(allowedContacts1);
            }
            while (c.moveToNext());
        }
        c.close();
        db.close();
        return allowedContacts;
    }

    public List<BlockedContacts> getAllBlockedContacts()
    {
        List<BlockedContacts> blockedContacts = new ArrayList<BlockedContacts>();
        // The same DISTINCT-with-ID rule applies, so repeated blocked entries each appear.
        String selectQuery = "SELECT DISTINCT * FROM BlockedContacts";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery,null);
        if (c.moveToFirst())
        {
            do {
                BlockedContacts blockedContacts1 = new BlockedContacts();
                blockedContacts1.setName(c.getString(c.getColumnIndex("NAME")));
                blockedContacts1.setNumber(c.getString(c.getColumnIndex("NUMBER")));

                blockedContacts.add(blockedContacts1);
            }
            while (c.moveToNext());
        }
        c.close();
        db.close();
        return blockedContacts;
    }

/**
 * Returns the new row id, or -1 when insert fails. The two booleans are bound as 1 or 0 and, in
 * these TEXT columns, are read back by getTableDetails as the strings "1" or "0". Calling this
 * twice for one group adds a second row, which updateRestrictTimerTable and deleteItem then treat
 * together.
 */
public long setRestrictTimeForGroup(String groupname,boolean wallpaperPermission,boolean restrictmode,String FromHourSetRestrictTime,String FromMinuteSetRestrictTime,String FromAmPmSetRestrictTime,String ToHourSetRestrictTime,String ToMinuteSetRestrictTime,String ToAmPmSetRestrctTime)
{
    SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
    ContentValues contentValues = new ContentValues();
    contentValues.put("GroupName",groupname);
    contentValues.put("WallpaperAccessPermission",wallpaperPermission);
    contentValues.put("RestrictMode",restrictmode);
    contentValues.put("FromHour",FromHourSetRestrictTime);
    contentValues.put("FromMinute",FromMinuteSetRestrictTime);
    contentValues.put("FromAmPm",FromAmPmSetRestrictTime);
    contentValues.put("ToHour",ToHourSetRestrictTime);
    contentValues.put("ToMinute",ToMinuteSetRestrictTime);
    contentValues.put("ToAmPm",ToAmPmSetRestrctTime);

    long i = sqLiteDatabase.insert("restrictappstimer",null,contentValues);
    sqLiteDatabase.close();
    return i;

}

    public List<AppsCategoryModelDB> getAllCategoryApps()
    {
        List<AppsCategoryModelDB> appsCategoryList = new ArrayList<AppsCategoryModelDB>();
        // Copies every row with no category filter; getAllAppsByCategory is the filtered form.
        String selectQuery = "SELECT DISTINCT * FROM appspcategory";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery,null);
        if (c.moveToFirst())
        {
            do {

                AppsCategoryModelDB appscategory = new AppsCategoryModelDB();

                appscategory.setAppname(c.getString(c.getColumnIndex("appname")));
                appscategory.setAppcategory(c.getString(c.getColumnIndex("appcategory")));
                appscategory.setApppackagename(c.getString(c.getColumnIndex("apppackagename")));
                appsCategoryList.add(appscategory);
            }
            while (c.moveToNext());
        }
            c.close();
            db.close();
            return appsCategoryList;

    }

    /**
     * Fills only apppackagename in each returned model. The list is created before any database
     * work, so on an exception the caller gets the rows read so far, often none, and never null.
     */
    public List<AppsCategoryModelDB> getAllAppsByCategory(String appCategory)
    {
        List<AppsCategoryModelDB> categoryApps = null;
        try {
            categoryApps = new ArrayList<AppsCategoryModelDB>();
            String selectQuery = "SELECT DISTINCT * FROM appspcategory WHERE appcategory = ?";
            SQLiteDatabase db = this.getReadableDatabase();
            // A null category becomes the text "null", so it matches only rows holding that text,
            // not rows whose category is SQL NULL.
            Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(appCategory)});
            if (c.moveToFirst()) {
                do {

                    AppsCategoryModelDB appscategory = new AppsCategoryModelDB();

                    appscategory.setApppackagename(c.getString(c.getColumnIndex("apppackagename")));
                    categoryApps.add(appscategory);
                }
                while (c.moveToNext());
            }
            c.close();
            db.close();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        return categoryApps;

    }

    public void deleteTable()
    {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every row but keeps the table, unlike onUpgrade, which drops it.
        db.execSQL("delete from appspcategory");
        db.close();
    }

    public void deleteRestrictTimerTable()
    {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from restrictappstimer");
        db.close();
    }

    /**
     * Updates every row whose GroupName matches and leaves GroupName unchanged; when no row
     * matches, nothing is written and nothing signals it, so a group must first be added with
     * setRestrictTimeForGroup.
     */
    public void updateRestrictTimerTable(String groupname,boolean wallpaperPermission,boolean restrictmode,String FromHourSetRestrictTime,String FromMinuteSetRestrictTime,String FromAmPmSetRestrictTime,String ToHourSetRestrictTime,String ToMinuteSetRestrictTime,String ToAmPmSetRestrctTime)
    {
        // Opened outside the try, so a failure to open reaches the caller, while update errors are
        // only printed.
        SQLiteDatabase db = this.getWritableDatabase();
        try {

            ContentValues values = new ContentValues();
            values.put("WallpaperAccessPermission", wallpaperPermission);
            values.put("RestrictMode", restrictmode);
            values.put("FromHour", FromHourSetRestrictTime);
            values.put("FromMinute", FromMinuteSetRestrictTime);
            values.put("FromAmPm", FromAmPmSetRestrictTime);
            values.put("ToHour", ToHourSetRestrictTime);
            values.put("ToMinute", ToMinuteSetRestrictTime);
            values.put("ToAmPm", ToAmPmSetRestrctTime);

            db.update("restrictappstimer", values,"GroupName = ?",new String[]{String.valueOf(groupname)});
            db.close();
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns every row of the group with all timer fields as strings; on an exception the error
     * is printed and the rows read before it are returned.
     */
    public List<RestrictApps> getTableDetails(String groupname)
    {
        List<RestrictApps> restrictAppsList = new ArrayList<RestrictApps>();
        try {
            String selectQuery = "SELECT DISTINCT * FROM restrictappstimer WHERE GroupName = ?";
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(groupname)});
            if (c.moveToFirst()) {
                do {
                    RestrictApps restrictAppsList1 = new RestrictApps();
                    restrictAppsList1.setGroupName(c.getString(c.getColumnIndex("GroupName")));
                    restrictAppsList1.setWallpaperPermission(c.getString(c.getColumnIndex("WallpaperAccessPermission")));
                    restrictAppsList1.setRestrictMode(c.getString(c.getColumnIndex("RestrictMode")));
                    restrictAppsList1.setFromHour(c.getString(c.getColumnIndex("FromHour")));
                    restrictAppsList1.setFromMinute(c.getString(c.getColumnIndex("FromMinute")));
                    restrictAppsList1.setFromAmPm(c.getString(c.getColumnIndex("FromAmPm")));
                    restrictAppsList1.setToHour(c.getString(c.getColumnIndex("ToHour")));
                    restrictAppsList1.setToMinute(c.getString(c.getColumnIndex("ToMinute")));
                    restrictAppsList1.setToAmPm(c.getString(c.getColumnIndex("ToAmPm")));
                    restrictAppsList.add(restrictAppsList1);

                }
                        while (c.moveToNext());
            }
            c.close();
            db.close();

        }catch (Exception e)
        {
            e.printStackTrace();
        }
            return restrictAppsList;
    }

    /**
     * Runs the same query as getTableDetails but fills only GroupName, so the result has one entry
     * per stored row of that group, each holding the name passed in, and is empty when the group
     * has no row.
     */
    public List<RestrictApps> getCategoryName(String groupname)
    {
        List<RestrictApps> appsGroup = new ArrayList<RestrictApps>();

        try {
            String selectQuery = "SELECT DISTINCT * FROM restrictappstimer WHERE GroupName = ?";
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(groupname)});
            if (c.moveToFirst()) {
                do {
                    RestrictApps restrictAppsList1 = new RestrictApps();
                    restrictAppsList1.setGroupName(c.getString(c.getColumnIndex("GroupName")));

                    appsGroup.add(restrictAppsList1);

                }
                while (c.moveToNext());
            }
            c.close();
            db.close();

        }catch (Exception e)
        {
            e.printStackTrace();
        }
        return appsGroup;
    }

    public void deleteItem(String groupname)
    {
        try {

            SQLiteDatabase db = this.getWritableDatabase();
            // Deletes all rows of the group, including repeats added by setRestrictTimeForGroup.
            db.delete("restrictappstimer", "GroupName= ?",new String[]{String.valueOf(groupname)});
            db.close();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns the AUTOINCREMENT id of the new row, or -1 when insert fails; time is stored as
     * given, as text.
     */
    public long insertNotifications(String title,String description,String pkgName,String time)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(TITLE, title);
        contentValues.put(DESCRIPTIONS, description);
        contentValues.put(PACKAGE_NAME, pkgName);
        contentValues.put(TIME, time);
        long id = db.insert(NOTIFICATION_TABLE_NAME, null, contentValues);
        db.close();
        return id;
    }

    public ArrayList<Notifications_Model> fetchNotifications()
    {
        SQLiteDatabase db = this.getReadableDatabase();
        // Without an ORDER BY, SQLite guarantees no particular row order.
        String selectQuery = "SELECT * FROM " + NOTIFICATION_TABLE_NAME;
        Cursor c = db.rawQuery(selectQuery, null);
        ArrayList<Notifications_Model> notifications = new ArrayList<>();
        if (c.moveToFirst()) {
            do {
                Notifications_Model notifications_model = new Notifications_Model();
                // The id is read as text; deleteNotificastionRecord binds this same string back to
                // match the row.
                notifications_model.setId(c.getString(c.getColumnIndex(COLUMN_ID)));
                notifications_model.setTitle(c.getString(c.getColumnIndex(TITLE)));
                notifications_model.setDescrptions(c.getString(c.getColumnIndex(DESCRIPTIONS)));
                notifications_model.setPackageName(c.getString(c.getColumnIndex(PACKAGE_NAME)));
                notifications_model.setTime(c.getString(c.getColumnIndex(TIME)));
                notifications.add(notifications_model);
            }
            while (c.moveToNext());

        }
        c.close();
        db.close();
        return notifications;
    }

    public void deleteNotificationData(){
        SQLiteDatabase Notification_DB = this.getWritableDatabase();
        // A null where clause deletes every row; the AUTOINCREMENT counter is not reset, so later
        // ids keep rising.
        Notification_DB.delete(NOTIFICATION_TABLE_NAME, null, null);
    }

    /**
     * Returns the number of rows deleted, which is 0 when the id is absent. The model's id must be
     * non-null, because Android rejects a null bind argument with an IllegalArgumentException.
     */
    public int deleteNotificastionRecord(Notifications_Model notifications_model){
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        return sqLiteDatabase.delete(NOTIFICATION_TABLE_NAME,COLUMN_ID + "= ?",new String[]{notifications_model.getId()});
    }
}
