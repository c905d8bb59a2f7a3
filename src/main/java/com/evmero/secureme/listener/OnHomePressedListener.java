/*
 * Callback pair for a home press and a home long press.
 */
package com.evmero.secureme.listener;

public interface OnHomePressedListener {
    public void onHomePressed();
    public void onHomeLongPressed();
}
