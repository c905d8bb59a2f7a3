/*
 * Callback pair taking a color string, or a View with pixel value.
 */
package com.evmero.secureme.listener;

import android.view.View;

public interface GroupBgListener {
    void setGroupBg(String color);
    void setGroupBgView(View v, int px);
}
