package com.evmero.secureme.model;

/**
 * One row of DatabaseHelper's contact tables (TotalContacts, AllowedContacts, BlockedContacts),
 * which share their columns: a contact's display name and phone number as stored.
 */
public abstract class StoredContact {
    private String name;
    private String number;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
