/*
 * Reads and writes rows of the category table, where each row is found by its exact category name.
 * Inserts and single-column updates put values into that table, and paired lookups read each value
 * back. Every lookup resets a shared result field, scans the matching rows and returns the last
 * one's value. The background image and access updates first add five TEXT columns when the table
 * reports six or fewer columns. The wifi, mobile data and default apps updates and reads rely on
 * an earlier call having added those columns. All work goes through the database handle inherited
 * from BaseDBAdapter, which the static updateDefaultApps also uses, so every instance shares it.
 */
package com.evmero.secureme.database.dbaccess;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.evmero.secureme.database.AppDatabase;
import com.evmero.secureme.database.BaseDBAdapter;
import com.evmero.secureme.model.CategoryData;

import java.util.ArrayList;
import java.util.List;

/**
 * Category Database Access
 *
 */

public class CategoryDbAccess extends BaseDBAdapter {

    /**
     * Every query below is built by joining this table name and the column constants into SQL
     * text, so renaming one of them changes the schema each statement expects.
     */
    private static final String TABLE_CATEGORY = "tbl_category";

    private static final String CATEGORY_ID = "category_id";
    private static final String CATEGORY_NAME = "category_name";
    private static final String CATEGORY_APPS_COUNT = "category_apps_count";
    private static final String CATEGORY_STATUS = "category_status";
    private static final String CATEGORY_APPS = "category_apps";
    /**
     * This and the next four columns are the ones the alter helpers add as TEXT, so they hold text
     * even where the value is a flag.
     */
    private static final String CATEGORY_BG_IMAGE = "category_bg_image";
    private static final String CATEGORY_BG_ACCESS = "category_bg_access";
    private static final String CATEGORY_WIFI_ACCESS = "category_wifi_access";
    private static final String CATEGORY_DATA_ACCESS = "category_data_access";
    private static final String CATEGORY_DEFAULT_APPS = "category_default_apps";
    /**
     * Each single-row lookup below stores its result in one of these fields and returns that
     * field. Each first resets its field to null or 0, so a lookup with no matching row returns
     * that.
     */
    private int categoryID;

    private String categoryBgImage;

    private String categoryWallpaperAccess;

    private String categoryApps;

    private int categoryAppsCount;

    private String categoryMobileDataAccess;

    private String categoryWifiAccess;

    /**
     * getAppsList fills this from the same apps column that getAppsColum reads into categoryApps,
     * so for the same name both return equal text.
     */
    private String categoryAppsList;

    private String categoryDefaultApps;

    /**:::::::::::::::: Function which insert category data into DB. :::::::::::::::::*/
    public void insertUpdateAccountData(CategoryData categoryData) {
        ContentValues args;
        try {

            // Only name, apps count and status are written; the id and the other columns are left
            // out of the insert, so they take whatever the table supplies for them.
            args = new ContentValues();

            args.put(CATEGORY_NAME, categoryData.getCategoryName());
            args.put(CATEGORY_APPS_COUNT, categoryData.getCategoryAppsCount());
            args.put(CATEGORY_STATUS, categoryData.getCategoryStatus());

            // Always adds a new row; nothing here checks whether the name exists, so a duplicate
            // check such as isItemPressent has to run before this.
            database.insert(TABLE_CATEGORY, args);
        } catch (Exception e) {
            // Failures are only logged, so the caller gets no sign that the row was not stored.
            e.printStackTrace();
            Log.e("Database", "insertUpdateAccountData: " + e.getMessage());
        }

    }
    /**:::::::::::::::: Function which helps to update category name in database. :::::::::::::::::*/
    public void updateGroupName(String newGroupName, String oldGroupName) {
        ContentValues cv = new ContentValues();
        cv.put(CATEGORY_NAME, newGroupName);
        // Renames every row whose name equals the old one exactly and case-sensitively.
        // String.valueOf on a null String yields the text "null", so a null old name matches only
        // a row literally named "null".
        database.update(TABLE_CATEGORY, cv, CATEGORY_NAME + " = ?", new String[]{String.valueOf(oldGroupName)});

    }



    /**:::::::::::::::: Function which helps to update category background image path in database. :::::::::::::::::*/
    public void updateGroupBgImage(CategoryData categoryData, String categoryName) {
        Log.e("Update~~~~~ImagePath", "~~~ " + categoryData.getCategoryBgImage() + "CategoryName~~~~~~~~~~~" + categoryName);
        if (!isFieldExist(TABLE_CATEGORY)) {
            alterQuery();
            alterQueryBGAccess();
            alterWifiColumnQuery();
            alterMobileDataColumnQuery();
            alterDefaultAppsColumnQuery();
        }
        ContentValues args = new ContentValues();
        args.put(CATEGORY_BG_IMAGE, categoryData.getCategoryBgImage());
        // When the handle is null this call only fetches it from AppDatabase and does no update,
        // so the image path is not stored until a later call.
        if (null != database) {
            database.update(TABLE_CATEGORY, args, CATEGORY_NAME + " = ?", new String[]{String.valueOf(categoryName)});
        } else {
            database = AppDatabase.getDatabase();
        }

    }

    /**:::::::::::::::: Function which helps to update category background wallpaper access in database. :::::::::::::::::*/
    public void updateGroupBgImageAccess(CategoryData categoryData, String categoryName) {
        Log.e("CategoryName", "~~~" + categoryName);
        Log.e("Access", "~~~ " + categoryData.getCategoryBgAccess());
        // Same column check as updateGroupBgImage, so either method can be the first one that
        // extends the table.
        if (!isFieldExist(TABLE_CATEGORY)) {
            alterQuery();
            alterQueryBGAccess();
            alterWifiColumnQuery();
            alterMobileDataColumnQuery();
            alterDefaultAppsColumnQuery();
        }
        ContentValues args = new ContentValues();
        args.put(CATEGORY_BG_ACCESS, categoryData.getCategoryBgAccess());
        // Unlike updateGroupBgImage, there is no null check on the handle here before the update.
        database.update(TABLE_CATEGORY, args, CATEGORY_NAME + " = ?", new String[]{String.valueOf(categoryName)});

    }


    /**:::::::::::::::: Function which helps in create new column category bg access. :::::::::::::::::*/
    private void alterQueryBGAccess() {
        // Goes through alterTable, which sends nothing when there is no database handle.
        alterTable("ALTER TABLE " + TABLE_CATEGORY + " ADD COLUMN " + CATEGORY_BG_ACCESS + " TEXT");
    }

    /**:::::::::::::::: Function which helps in create new column category bg image. :::::::::::::::::*/
    private void alterQuery() {
        alterTable("ALTER TABLE " + TABLE_CATEGORY + " ADD COLUMN " + CATEGORY_BG_IMAGE + " TEXT");
    }
    /**:::::::::::::::: Function which helps to update category wifi access in database. :::::::::::::::::*/
    public void updateWifiAccess(CategoryData categoryData, String categoryName) {
        Log.e("CategoryName", "~~~" + categoryName);
        Log.e("WiFiAccess", "~~~ " + categoryData.getCategoryWifiAccess());
        ContentValues args = new ContentValues();
        args.put(CATEGORY_WIFI_ACCESS, categoryData.getCategoryWifiAccess());
        // No column check runs here, so the wifi column must already exist, for example from an
        // earlier updateGroupBgImage or updateGroupBgImageAccess call.
        database.update(TABLE_CATEGORY, args, CATEGORY_NAME + " = ?", new String[]{String.valueOf(categoryName)});

    }
    /**:::::::::::::::: Function which helps to create new column category wifi access. :::::::::::::::::*/
    private void alterWifiColumnQuery() {
        alterTable("ALTER TABLE " + TABLE_CATEGORY + " ADD COLUMN " + CATEGORY_WIFI_ACCESS + " TEXT");
    }
    /**:::::::::::::::: Function which helps to update category mobile data access into database. :::::::::::::::::*/
    public void updateDataAccess(CategoryData categoryData, String categoryName) {
        Log.e("CategoryName", "~~~" + categoryName);
        Log.e("DataAccess", "~~~ " + categoryData.getCategoryDataAccess());
        ContentValues args = new ContentValues();
        args.put(CATEGORY_DATA_ACCESS, categoryData.getCategoryDataAccess());
        // Like updateWifiAccess, this writes a column that only the background-image methods add.
        database.update(TABLE_CATEGORY, args, CATEGORY_NAME + " = ?", new String[]{String.valueOf(categoryName)});

    }
    /**:::::::::::::::: Function which helps to create new column mobile data access into database. :::::::::::::::::*/
    private void alterMobileDataColumnQuery() {
        alterTable("ALTER TABLE " + TABLE_CATEGORY + " ADD COLUMN " + CATEGORY_DATA_ACCESS + " TEXT");
    }

    /**:::::::::::::::: Function which helps to update category default apps  into database. :::::::::::::::::*/
    public static void updateDefaultApps(CategoryData categoryData, String categoryName) {
        Log.e("DefaultAppName", "~~~" + categoryName);
        Log.e("Defaultapp", "~~~ " + categoryData.getCategoryDefaultApp());
        ContentValues args = new ContentValues();
        args.put(CATEGORY_DEFAULT_APPS, categoryData.getCategoryDefaultApp());
        // This method is static yet uses database, so that handle is a static field of the base
        // class and is shared by every instance.
        database.update(TABLE_CATEGORY, args, CATEGORY_NAME + " = ?", new String[]{String.valueOf(categoryName)});

    }
    /**:::::::::::::::: Function which helps to create new column category default apps. :::::::::::::::::*/
    private void alterDefaultAppsColumnQuery() {
        // The last of the five columns added when isFieldExist reports the table as not extended.
        alterTable("ALTER TABLE " + TABLE_CATEGORY + " ADD COLUMN " + CATEGORY_DEFAULT_APPS + " TEXT");
    }


    /**
     * Returns true when the statement was passed to the handle and false when there is no handle;
     * the return value does not report whether the SQL itself ran.
     */
    public boolean alterTable(String statement) {
        if (null != database) {
            database.executeSQL(statement);
            return true;
        } else {

            return false;
        }
    }

    /**:::::::::::::::: Function which helps to update category apps and apps count into database. :::::::::::::::::*/
    public void updateAppsColum(CategoryData appCountsData, String categoryName) {
        ContentValues cv = new ContentValues();
        cv.put(CATEGORY_APPS, appCountsData.getCategoryApps());
        cv.put(CATEGORY_APPS_COUNT, appCountsData.getCategoryAppsCount());
        // Also writes the name from the passed data, so a different name there renames the row
        // matched by categoryName.
        cv.put(CATEGORY_NAME, appCountsData.getCategoryName());
        database.update(TABLE_CATEGORY, cv, CATEGORY_NAME + " = ?", new String[]{String.valueOf(categoryName)});
    }

    /**:::::::::::::::: Function which helps to update category apps count into database. :::::::::::::::::*/
    public void updateAppsCountCol(CategoryData appCountsData, String categoryName) {
        ContentValues cv = new ContentValues();
        cv.put(CATEGORY_APPS, appCountsData.getCategoryApps());
        cv.put(CATEGORY_APPS_COUNT, appCountsData.getCategoryAppsCount());
        // Same as updateAppsColum but leaves the name as it is.
        database.update(TABLE_CATEGORY, cv, CATEGORY_NAME + " = ?", new String[]{String.valueOf(categoryName)});
    }

    /**:::::::::::::::: Function which helps to check the category table exists. :::::::::::::::::*/
    private boolean isTableExists() {
        // Looks the table up in SQLite's schema catalog; the table exists when at least one row
        // comes back.
        String sql = "select DISTINCT tbl_name from sqlite_master where tbl_name = '" + TABLE_CATEGORY + "'";
        // There is no null check on the handle here, so a null database throws instead of
        // returning false.
        Cursor c = database.rawQuery(sql, null);
        if (c != null) {
            if (c.getCount() > 0) {
                c.close();
                return true;
            }
            c.close();
        }
        return false;
    }

    /**:::::::::::::::: Function which helps to clear category values from database. :::::::::::::::::*/
    public int clearAllAccounts() {
        // The existence check lets a missing table return 0 rows removed instead of failing in the
        // delete.
        if (isTableExists()) {
            return deleteAll(TABLE_CATEGORY);

        } else
            return 0;
    }

    /**:::::::::::::::: Function which helps clear category data. :::::::::::::::::*/
    public int deleteAll(String tableName) {

        // The where clause "1" is true for every row, so the whole table is emptied.
        return (int) database.delete(tableName, "1", null);

    }

    /**:::::::::::::::: Function which helps to check field exists in a table or not :::::::::::::::::*/
    public boolean isFieldExist(String tableName) {
        boolean isExist;
        try {
            Cursor fields = checkField(tableName);
            // More than 6 columns counts as extended: 7 columns gives true, while 6 gives false
            // and the caller adds the columns.
            isExist = fields.getCount() > 6 ? true : false;
            fields.close();
        } catch (Exception e) {
            // A null cursor from checkField throws on getCount and lands here, so a missing handle
            // also reads as not extended.
            isExist = false;
            e.printStackTrace();

        }

        return isExist;
    }

    /**:::::::::::::::: Function which checks the details of category table columns :::::::::::::::::*/
    public Cursor checkField(String table) {
        if (null != database)
            return database.rawQuery("PRAGMA table_info(" + table + ")", null);
        else
            return null;
    }

    /**:::::::::::::::: Function which retrieve all category data from database. :::::::::::::::::*/
    public List<CategoryData> getAllItemsData(Context context) {
        Cursor cursor = null;
        List<CategoryData> categoryDatas = new ArrayList<>();
        // COLLATE NOCASE sorts names without regard to case, so "apple" and "Apple" sort together
        // ahead of "banana".
        String query = "SELECT * FROM " + TABLE_CATEGORY + " ORDER BY " + CATEGORY_NAME + " Collate NOCASE ";

        try {
            if (null != database) {
                cursor = database.rawQuery(query);
                if (null != cursor) {
                    if (cursor.getCount() > 0) {

                        // Each row becomes one CategoryData in name order; the access and
                        // default-app columns are not read into it.
                        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                            CategoryData categoryData = new CategoryData();

                            categoryData.setCategoryName(cursor.getString(cursor.getColumnIndex(CATEGORY_NAME)));
                            categoryData.setCategoryAppsCount(cursor.getInt(cursor.getColumnIndex(CATEGORY_APPS_COUNT)));
                            categoryData.setCategoryStatus(cursor.getInt(cursor.getColumnIndex(CATEGORY_STATUS)));
                            categoryData.setCategoryApps(cursor.getString(cursor.getColumnIndex(CATEGORY_APPS)));
                            // The image column is read only when the result has more than 5
                            // columns, so on a table with five columns the image is left unset
                            // instead of the lookup failing.
                            if (cursor.getColumnCount() > 5) {
                                categoryData.setCategoryBgImage(cursor.getString(cursor.getColumnIndex(CATEGORY_BG_IMAGE)));
                            }
                            categoryDatas.add(categoryData);
                        }
                    }
                }

            }

        } catch (Exception e) {
            // On an exception, the rows already added to the list are still returned.
            Log.e("Exception on retriving", e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return categoryDatas;
    }

    /**:::::::::::::::: Function which helps to delete category details from database. :::::::::::::::::*/
    public void deleteItem(String categoryName) {
        // Deletes every row whose name matches exactly; unlike the lookups, exceptions here are
        // not caught.
        database.delete(TABLE_CATEGORY, CATEGORY_NAME + " = ?", new String[]{String.valueOf(categoryName)});
    }

    /**:::::::::::::::: Function which delete category data. :::::::::::::::::*/
    public int delete(String tableName, String selection, String[] whereArgs) {

        // A general delete on any table and condition, passed straight through with its affected
        // count cast to int.
        return (int) database.delete(tableName, selection, whereArgs);

    }

    /**:::::::::::::::: Function which get category count from database. :::::::::::::::::*/
    public int getAccountsCount() {
        Cursor cursor = null;
        int count = 0;
        String query;

        query = "SELECT Count(*) FROM " + " " + TABLE_CATEGORY;
        try {
            cursor = database.rawQuery(query);
            if (null != cursor) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // Count(*) always yields one row, so column 0 is the row count; the count
                    // stays 0 only if the query throws.
                    count = cursor.getInt(0);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor)
                cursor.close();
        }
        return count;
    }


    /**:::::::::::::::: Function which check the category is already present in database. :::::::::::::::::*/
    public boolean isItemPressent(String category) {

        Cursor cur = null;
        boolean isPresent = false;
        // Only the stored name is lower-cased, so the argument must already be in lower case: a
        // row "Games" matches "games" but not "Games".
        String query = "SELECT " + CATEGORY_NAME + " FROM " + TABLE_CATEGORY + " WHERE lower(" + CATEGORY_NAME
                + ")  = ?";

        try {
            cur = database.rawQuery(query, new String[]{String.valueOf(category)});
            if (cur != null && cur.getCount() > 0) {

                cur.moveToFirst();
                isPresent = true;

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null)
                cur.close();

        }

        return isPresent;

    }

    /**:::::::::::::::: Function which check the category is already exists or not :::::::::::::::::*/
    public boolean isItemPressentUpdateGroupName(String category, int groupId) {

        Cursor cur = null;
        boolean isPresent = false;
        // Same case-folded name check as isItemPressent, but rows with the given id are left out,
        // so the row being renamed is not reported as its own duplicate.
        String query = "SELECT * FROM " + TABLE_CATEGORY + " WHERE lower(" + CATEGORY_NAME
                + ")  = ? AND " + CATEGORY_ID + "  != " + " ' " + groupId + " ' ";

        try {
            cur = database.rawQuery(query, new String[]{String.valueOf(category)});
            if (cur != null && cur.getCount() > 0) {

                cur.moveToFirst();
                isPresent = true;

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null)
                cur.close();

        }

        return isPresent;

    }


    /**:::::::::::::::: Checks the package name is present in category :::::::::::::::::*/
    public boolean isItemPresentCategoryAppPackageName(String category, String packageName) {

        Cursor cur = null;
        boolean isPresent = false;
        // Unlike the other presence checks, the name here must match exactly, case included.
        String query = "SELECT * FROM " + TABLE_CATEGORY + " WHERE " + CATEGORY_NAME
                + "  = ? AND " + CATEGORY_APPS + " LIKE ? ";

        try {
            // The package name is wrapped in % signs, so it matches anywhere in the stored apps
            // text: "com.a" also matches text holding "com.ab".
            cur = database.rawQuery(query, new String[]{String.valueOf(category), "%" + packageName + "%"});
            if (cur != null && cur.getCount() > 0) {

                cur.moveToFirst();
                isPresent = true;

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null)
                cur.close();

        }

        return isPresent;

    }


    /**:::::::::::::::: Function which get the category apps from database :::::::::::::::::*/
    public String getAppsColum(String categoryName) {
        Cursor cursor = null;
        // Reset first so that a name with no row returns null instead of the value left by a
        // previous lookup.
        categoryApps = null;
        String query = "SELECT  * FROM " + TABLE_CATEGORY + " WHERE " + CATEGORY_NAME + " = ?";
        try {
            if (null != database) {
                cursor = database.rawQuery(query, new String[]{String.valueOf(categoryName)});
                if (null != cursor) {
                    if (cursor.getCount() > 0) {

                        // If several rows share the name, the loop overwrites the field each time
                        // and the last row's apps text is returned.
                        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                            CategoryData categoryData = new CategoryData();
                            categoryData.setCategoryApps(cursor.getString(cursor.getColumnIndex(CATEGORY_APPS)));
                            categoryApps = categoryData.getCategoryApps();
                        }
                    }
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor)
                cursor.close();
        }

        return categoryApps;

    }

    /**:::::::::::::::: Function which get the category apps count from database :::::::::::::::::*/
    public int getAppsCountColum(String categoryName) {
        Cursor cursor = null;
        categoryAppsCount = 0;
        String query = "SELECT  * FROM " + TABLE_CATEGORY + " WHERE " + CATEGORY_NAME + " = ?";
        try {
            if (null != database) {
                cursor = database.rawQuery(query, new String[]{String.valueOf(categoryName)});
                if (null != cursor) {
                    if (cursor.getCount() > 0) {

                        // Last matching row wins. With no match, 0 is returned.
                        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                            CategoryData categoryData = new CategoryData();

                            categoryData.setCategoryAppsCount(cursor.getInt(cursor.getColumnIndex(CATEGORY_APPS_COUNT)));
                            categoryAppsCount = categoryData.getCategoryAppsCount();
                        }
                    }
                }

            }

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (null != cursor)
                cursor.close();
        }

        return categoryAppsCount;

    }

    /**:::::::::::::::: Function which get the category apps List from database :::::::::::::::::*/
    public String getAppsList(String categoryName) {
        Cursor cursor = null;
        // Reads the same column as getAppsColum, with the same null reset and the last row
        // winning.
        categoryAppsList = null;
        String query = "SELECT  * FROM " + TABLE_CATEGORY + " WHERE " + CATEGORY_NAME + " = ?";
        try {
            if (null != database) {
                cursor = database.rawQuery(query, new String[]{String.valueOf(categoryName)});
                if (null != cursor) {
                    if (cursor.getCount() > 0) {

                        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                            CategoryData categoryData = new CategoryData();

                            categoryData.setCategoryApps(cursor.getString(cursor.getColumnIndex(CATEGORY_APPS)));
                            categoryAppsList = categoryData.getCategoryApps();
                        }
                    }
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor)
                cursor.close();
        }

        return categoryAppsList;

    }


    /**:::::::::::::::: Function which get the category bg image from database :::::::::::::::::*/

    public String getCategoryAppsBgImage(String categoryName) {
        Cursor cursor = null;
        // Reset to null so that a missing row, or an exception while reading, returns null rather
        // than an older path.
        categoryBgImage = null;
        String query = "SELECT  * FROM " + TABLE_CATEGORY + " WHERE " + CATEGORY_NAME + " = ?";
        try {
            if (null != database) {
                cursor = database.rawQuery(query, new String[]{String.valueOf(categoryName)});
                if (null != cursor) {
                    if (cursor.getCount() > 0) {

                        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                            CategoryData categoryData = new CategoryData();

                            // If the image column has never been added, reading it fails and the
                            // catch leaves the result null.
                            categoryData.setCategoryBgImage(cursor.getString(cursor.getColumnIndex(CATEGORY_BG_IMAGE)));
                            categoryBgImage = categoryData.getCategoryBgImage();
                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor)
                cursor.close();
        }
        return categoryBgImage;
    }
    /**:::::::::::::::: Function which get the category bg access from database :::::::::::::::::*/

    public String getCategoryAppsSetWallpaperAccess(String categoryName) {
        Cursor cursor = null;
        // Returns the stored access text as written by updateGroupBgImageAccess; null when no row
        // matches.
        categoryWallpaperAccess = null;
        String query = "SELECT  * FROM " + TABLE_CATEGORY + " WHERE " + CATEGORY_NAME + " = ?";
        try {
            if (null != database) {
                cursor = database.rawQuery(query, new String[]{String.valueOf(categoryName)});
                if (null != cursor) {
                    if (cursor.getCount() > 0) {

                        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                            CategoryData categoryData = new CategoryData();

                            categoryData.setCategoryBgAccess(cursor.getString(cursor.getColumnIndex(CATEGORY_BG_ACCESS)));
                            categoryWallpaperAccess = categoryData.getCategoryBgAccess();
                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor)
                cursor.close();
        }

        return categoryWallpaperAccess;
    }
    /**:::::::::::::::: Function which get the category mobile data access from database :::::::::::::::::*/

    public String getCategoryAppsMobileDataAccess(String categoryName) {
        Cursor cursor = null;
        categoryMobileDataAccess = null;
        String query = "SELECT  * FROM " + TABLE_CATEGORY + " WHERE " + CATEGORY_NAME + " = ?";
        try {
            if (null != database) {
                cursor = database.rawQuery(query, new String[]{String.valueOf(categoryName)});
                if (null != cursor) {
                    if (cursor.getCount() > 0) {

                        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                            CategoryData categoryData = new CategoryData();

                            // Reads the column written by updateDataAccess, keeping the value from
                            // the last matching row.
                            categoryData.setCategoryDataAccess(cursor.getString(cursor.getColumnIndex(CATEGORY_DATA_ACCESS)));
                            categoryMobileDataAccess = categoryData.getCategoryDataAccess();
                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor)
                cursor.close();
        }

        return categoryMobileDataAccess;
    }


    /**:::::::::::::::: Function which get the category Wifi access from database :::::::::::::::::*/
    public String getCategoryAppsWifiAccess(String categoryName) {
        Cursor cursor = null;
        // Reset so that each call reports only the current table state; e.g. an unknown name
        // returns null, not the previous category's wifi value.
        categoryWifiAccess = null;
        String query = "SELECT  * FROM " + TABLE_CATEGORY + " WHERE " + CATEGORY_NAME + " = ?";
        try {
            if (null != database) {
                cursor = database.rawQuery(query, new String[]{String.valueOf(categoryName)});
                if (null != cursor) {
                    if (cursor.getCount() > 0) {

                        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                            CategoryData categoryData = new CategoryData();

                            categoryData.setCategoryWifiAccess(cursor.getString(cursor.getColumnIndex(CATEGORY_WIFI_ACCESS)));
                            categoryWifiAccess = categoryData.getCategoryWifiAccess();
                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor)
                cursor.close();
        }

        return categoryWifiAccess;
    }

    /**:::::::::::::::: Function which get the category ID from database :::::::::::::::::*/
    public int getCategoryID(String categoryName) {
        Cursor cursor = null;
        // Starts at 0, so 0 is the result both for an unknown name and for a failed query.
        categoryID = 0;
        String query = "SELECT  * FROM " + TABLE_CATEGORY + " WHERE " + CATEGORY_NAME + " = ?";
        try {
            if (null != database) {
                cursor = database.rawQuery(query, new String[]{String.valueOf(categoryName)});
                if (null != cursor) {
                    if (cursor.getCount() > 0) {

                        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                            CategoryData categoryData = new CategoryData();

                            // Last matching row wins. With no match, 0 is returned.
                            categoryData.setCategoryID(cursor.getInt(cursor.getColumnIndex(CATEGORY_ID)));
                            categoryID = categoryData.getCategoryID();
                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor)
                cursor.close();
        }

        return categoryID;
    }

    /**:::::::::::::::: Function which get the default apps from database :::::::::::::::::*/
    public String getDefaultAppsColum(String categoryName) {
        Cursor cursor = null;
        // Reset to null before the scan; the default apps column is one of the five that may not
        // exist until the background-image methods add it.
        categoryDefaultApps = null;
        String query = "SELECT  * FROM " + TABLE_CATEGORY + " WHERE " + CATEGORY_NAME + " = ?";
        try {
            if (null != database) {
                cursor = database.rawQuery(query, new String[]{String.valueOf(categoryName)});
                if (null != cursor) {
                    if (cursor.getCount() > 0) {

                        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                            CategoryData categoryData = new CategoryData();
                            // Like the other lookups, each row overwrites the result, so the last
                            // matching row's default apps text is returned.
                            categoryData.setCategoryDefaultApp(cursor.getString(cursor.getColumnIndex(CATEGORY_DEFAULT_APPS)));
                            categoryDefaultApps = categoryData.getCategoryDefaultApp();
                        }
                    }
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor)
                cursor.close();
        }

        return categoryDefaultApps;

    }


}
