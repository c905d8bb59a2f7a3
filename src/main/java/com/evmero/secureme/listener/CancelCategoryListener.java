/*
 * Callback passing a list of selected strings to its implementer.
 */
package com.evmero.secureme.listener;

import java.util.List;

public interface CancelCategoryListener {
    void cancelCategoryListener(List<String> selectedApps);
}
