package com.evmero.secureme.model;

/**
 * Groups the two kinds of entry kept in global.AppData's contact lists: contacts whose calls are
 * let through (Allowed) and contacts whose calls are ended (Blocked). The lists are only held and
 * counted; nothing reads or fills an entry's fields, so the entries have none.
 */
public class AllowOrBlockContacts {

    public static class Allowed {
    }

    public static class Blocked {
    }
}
