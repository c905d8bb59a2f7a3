/*
 * Holds one default-app choice for a named group, with constants naming a DefaultApps table and
 * its CREATE TABLE statement; the instance fields mirror the table's three columns.
 */
package com.evmero.secureme.database;

public class DefaultAppsModel {
    public static final String TABLE_DEFAULTAPP = "DefaultApps";
    public static final String KEY_ID = "id";
    public static final String GROUPNAME = "GROUPNAME";
    public static final String DEFAULTAPP = "DEFAULTAPP";


    public int id;
    public String mGroupName;

    public String mDefaultAppName;

    /**
     * Expands to CREATE TABLE DefaultApps(id INTEGER PRIMARY KEY,GROUPNAME TEXT,DEFAULTAPP TEXT);
     * the id column has no AUTOINCREMENT.
     */
    public static final String CREATE_TABLE_DEFAULTAPP =
            "CREATE TABLE " + TABLE_DEFAULTAPP
                    + "(" + KEY_ID + " INTEGER PRIMARY KEY,"  + GROUPNAME + " TEXT," + DEFAULTAPP + " TEXT)";

    /**
     * The fields are public as well as reachable through getters and setters, so writes through
     * either path change the same state.
     */
    public DefaultAppsModel(int id,String mGroupName,String mDefaultAppName) {
        this.id = id;
        this.mGroupName = mGroupName;
        this.mDefaultAppName = mDefaultAppName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getmGroupName() {
        return mGroupName;
    }

    public void setmGroupName(String mGroupName) {
        this.mGroupName = mGroupName;
    }

    public String getmDefaultAppName() {
        return mDefaultAppName;
    }

    public void setmDefaultAppName(String mDefaultAppName) {
        this.mDefaultAppName = mDefaultAppName;
    }
}
