package com.evmero.secureme.model;

/**
 * One row of DatabaseHelper's AllowedContacts table: a contact's display name and phone number as stored.
 */
public class AllowedContacts {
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
