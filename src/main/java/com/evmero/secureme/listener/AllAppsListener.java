/*
 * Callback that hands a list of strings to its implementer.
 */
package com.evmero.secureme.listener;

import java.util.List;

public interface AllAppsListener {
    void allAppsListener(List<String> appsList);
}
