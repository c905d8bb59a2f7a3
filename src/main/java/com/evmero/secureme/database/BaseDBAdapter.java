package com.evmero.secureme.database;

/**
 * Base of the table access classes. The handle is static so that static helpers such as
 * CategoryDbAccess.updateDefaultApps can use it without an instance.
 */
public class BaseDBAdapter {

    protected static AppDatabase database = AppDatabase.getDatabase();

    public BaseDBAdapter() {
        // Fetched again when the first fetch, at class load, could not open the database.
        if (null == database) {
            database = AppDatabase.getDatabase();
        }
    }
}
