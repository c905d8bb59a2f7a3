package com.evmero.secureme.model;

/**
 * One row of DatabaseHelper's TotalContacts table.
 */
public class TotalContacts extends StoredContact {
}
