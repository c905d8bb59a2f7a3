/*
 * Callback passing a list of Contacts models to the implementer.
 */
package com.evmero.secureme.listener;

import com.evmero.secureme.model.Contacts;

import java.util.List;

public interface RefreshContacts {
void refreshContacts(List<Contacts> contactsSearchList);
}
