package com.evmero.secureme.service;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

/**
 * The accessibility service that onboarding asks the user to turn on. The app's screens only check that it is enabled
 * (Utility.isAccessibilityEnabled and the group adapters look for this class in Settings.Secure).
 */
public class MyAccessibilityService extends AccessibilityService {

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }
}
