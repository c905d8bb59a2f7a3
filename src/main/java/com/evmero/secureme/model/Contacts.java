package com.evmero.secureme.model;

import java.util.Objects;

/**
 * A contact read from the device's phone entries, or picked on the call-blocking screen. Two
 * contacts are equal when both name and phone number match, so a HashSet keeps one of each pair.
 */
public class Contacts {
    private String name;
    private String phoneNumber;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Contacts)) {
            return false;
        }
        Contacts contacts = (Contacts) o;
        return Objects.equals(name, contacts.name) && Objects.equals(phoneNumber, contacts.phoneNumber);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, phoneNumber);
    }
}
