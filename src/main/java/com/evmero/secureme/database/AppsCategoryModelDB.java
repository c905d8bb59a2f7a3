package com.evmero.secureme.database;

/**
 * One row of DatabaseHelper's appspcategory table: an installed app's label, its store category
 * and its package name.
 */
public class AppsCategoryModelDB {
    private String appname;
    private String appcategory;
    private String apppackagename;

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public String getAppcategory() {
        return appcategory;
    }

    public void setAppcategory(String appcategory) {
        this.appcategory = appcategory;
    }

    public String getApppackagename() {
        return apppackagename;
    }

    public void setApppackagename(String apppackagename) {
        this.apppackagename = apppackagename;
    }
}
