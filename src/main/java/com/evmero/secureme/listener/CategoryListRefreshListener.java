/*
 * Single no-argument refresh callback for the implementer to handle.
 */
package com.evmero.secureme.listener;

public interface CategoryListRefreshListener {
    void refreshCategorysListener();
}
