/*
 * Single no-argument refresh callback for the implementer to handle.
 */
package com.evmero.secureme.listener;

public interface SelectAllRefreshListener {
    void refreshSelectAllrefreshlistener();
}
