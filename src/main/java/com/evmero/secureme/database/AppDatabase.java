package com.evmero.secureme.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.evmero.secureme.ui.MyApp;

/**
 * Process-wide wrapper over the SQLite file that holds the group (category) table. One
 * SQLiteDatabase is opened on first use and kept open for the life of the process; callers close
 * only the cursors they get back. The app categories, timers, contacts and notifications live in
 * DatabaseHelper's own file, not here.
 */
public class AppDatabase {

    private static final String TAG = "AppDatabase";
    private static final String DATABASE_NAME = "categorydb";
    private static final int DATABASE_VERSION = 1;

    /**
     * Five columns on a new install. CategoryDbAccess adds its five TEXT columns by ALTER TABLE
     * while PRAGMA table_info lists six columns or fewer, and getAllItemsData reads the background
     * image only once there are more than five, so this column list must stay as it is.
     */
    private static final String CREATE_TABLE_CATEGORY = "CREATE TABLE tbl_category("
            + "category_id INTEGER PRIMARY KEY,"
            + "category_name TEXT,"
            + "category_apps_count INT,"
            + "category_status INT,"
            + "category_apps TEXT)";

    private static AppDatabase appDatabase;

    private final Object lock;
    private final SQLiteDatabase sqLiteDatabase;

    private AppDatabase(Context context, Object lock) {
        this.lock = lock;
        this.sqLiteDatabase = new OpenHelper(context.getApplicationContext()).getWritableDatabase();
    }

    /**
     * Opens the database once. Later calls keep the first instance, so the lock object given
     * first is the one every read and write holds.
     */
    public static synchronized void initialized(Context context, Object lock) {
        if (appDatabase == null) {
            appDatabase = new AppDatabase(context, lock);
        }
    }

    /**
     * Screens reached without the splash (the launcher after a reboot, a restarted process) get
     * the database opened here from the application. Returns null only when that fails.
     */
    public static synchronized AppDatabase getDatabase() {
        if (appDatabase == null) {
            try {
                initialized(MyApp.getInstance(), new Object());
            } catch (RuntimeException e) {
                Log.e(TAG, "getDatabase: " + e.getMessage());
            }
        }
        return appDatabase;
    }

    /**
     * Returns the new row id, or -1 when the insert fails.
     */
    public long insert(String table, ContentValues values) {
        synchronized (lock) {
            return sqLiteDatabase.insert(table, null, values);
        }
    }

    /**
     * Returns the number of rows changed, or -1 when the statement fails (for example a column
     * that the migration has not added yet).
     */
    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        synchronized (lock) {
            try {
                return sqLiteDatabase.update(table, values, whereClause, whereArgs);
            } catch (SQLException e) {
                Log.e(TAG, "update: " + e.getMessage());
                return -1;
            }
        }
    }

    /**
     * Returns the number of rows deleted, or -1 when the statement fails.
     */
    public int delete(String table, String whereClause, String[] whereArgs) {
        synchronized (lock) {
            try {
                return sqLiteDatabase.delete(table, whereClause, whereArgs);
            } catch (SQLException e) {
                Log.e(TAG, "delete: " + e.getMessage());
                return -1;
            }
        }
    }

    public Cursor rawQuery(String sql) {
        return rawQuery(sql, null);
    }

    /**
     * Returns null when the query fails. The caller closes the cursor.
     */
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        synchronized (lock) {
            try {
                return sqLiteDatabase.rawQuery(sql, selectionArgs);
            } catch (SQLException e) {
                Log.e(TAG, "rawQuery: " + e.getMessage());
                return null;
            }
        }
    }

    public void executeSQL(String sql) {
        synchronized (lock) {
            try {
                sqLiteDatabase.execSQL(sql);
            } catch (SQLException e) {
                Log.e(TAG, "executeSQL: " + e.getMessage());
            }
        }
    }

    private static class OpenHelper extends SQLiteOpenHelper {

        OpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_TABLE_CATEGORY);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only version 1 exists; columns are added by CategoryDbAccess's own migration.
        }
    }
}
