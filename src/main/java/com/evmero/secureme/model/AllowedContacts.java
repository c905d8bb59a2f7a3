package com.evmero.secureme.model;

/**
 * One row of DatabaseHelper's AllowedContacts table.
 */
public class AllowedContacts extends StoredContact {
}
