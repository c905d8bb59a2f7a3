/*
 * This is a plain holder filled field by field from a table row. It does no checks or conversions,
 * so the hour, minute and AM/PM values stay as text, and any caller that compares or calculates
 * with them parses them itself.
 */
package com.evmero.secureme.database;

/**
 * One row of DatabaseHelper's restrictappstimer table. Every value is kept as the text stored;
 * the two permissions read back as "1" or "0".
 */
public class RestrictApps {
    private String GroupName;
    private String WallpaperPermission;
    private String RestrictMode;
    /**
     * The From and To fields each keep an hour, a minute and an AM/PM value separately. Nothing
     * here checks that they form a valid time or that From comes before To.
     */
    private String FromHour;
    private String FromMinute;
    private String FromAmPm;
    private String ToHour;
    private String ToMinute;
    private String ToAmPm;

    public void setGroupName(String groupName) {
        GroupName = groupName;
    }

    /**
     * The value is text, so a test should compare it with "1" as a string. It is null when the
     * setter was never called.
     */
    public String getWallpaperPermission() {
        return WallpaperPermission;
    }

    public void setWallpaperPermission(String wallpaperPermission) {
        WallpaperPermission = wallpaperPermission;
    }

    /**
     * The mode is stored as text exactly as set, with no check against a fixed set of values.
     */
    public String getRestrictMode() {
        return RestrictMode;
    }

    public void setRestrictMode(String restrictMode) {
        RestrictMode = restrictMode;
    }

    public String getFromHour() {
        return FromHour;
    }

    public void setFromHour(String fromHour) {
        FromHour = fromHour;
    }

    public String getFromMinute() {
        return FromMinute;
    }

    public void setFromMinute(String fromMinute) {
        FromMinute = fromMinute;
    }

    public String getFromAmPm() {
        return FromAmPm;
    }

    public void setFromAmPm(String fromAmPm) {
        FromAmPm = fromAmPm;
    }

    public String getToHour() {
        return ToHour;
    }

    public void setToHour(String toHour) {
        ToHour = toHour;
    }

    public String getToMinute() {
        return ToMinute;
    }

    public void setToMinute(String toMinute) {
        ToMinute = toMinute;
    }

    public String getToAmPm() {
        return ToAmPm;
    }

    public void setToAmPm(String toAmPm) {
        ToAmPm = toAmPm;
    }
}
