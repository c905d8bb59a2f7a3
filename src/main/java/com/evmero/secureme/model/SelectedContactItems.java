package com.evmero.secureme.model;

/**
 * One row of the call-blocking list: the contact shown and whether its checkbox is ticked.
 */
public class SelectedContactItems {
    private String contactName;
    private String contactNumber;
    private boolean itemSelcted;

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public boolean isItemSelcted() {
        return itemSelcted;
    }

    public void setItemSelcted(boolean itemSelcted) {
        this.itemSelcted = itemSelcted;
    }
}
