/*
 * Single no-argument callback, closeDialog, for the implementer to handle.
 */
package com.evmero.secureme.listener;

public interface CloseDialog {
    void closeDialog();
}
