package com.evmero.secureme.model;

/**
 * One row of DatabaseHelper's notifications table. NotificationAdapter reads title, descrptions
 * and time directly; the id is the row id as text, which deleteNotificastionRecord takes back.
 */
public class Notifications_Model {
    private String id;
    public String title;
    public String descrptions;
    private String packageName;
    public String time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescrptions(String descrptions) {
        this.descrptions = descrptions;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
