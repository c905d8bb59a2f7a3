/*
 * Callback pair: a no-argument notice, and one passing ImageView, count, string.
 */
package com.evmero.secureme.listener;

import android.widget.ImageView;

public interface AppsAndGamesListener {
    void appsListener();
    void appsCount(ImageView allCheckBox, int num, String s);
}
