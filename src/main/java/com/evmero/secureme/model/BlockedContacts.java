package com.evmero.secureme.model;

/**
 * One row of DatabaseHelper's BlockedContacts table.
 */
public class BlockedContacts extends StoredContact {
}
