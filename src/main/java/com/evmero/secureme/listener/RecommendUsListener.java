/*
 * Single no-argument callback for the implementer to react to.
 */
package com.evmero.secureme.listener;

public interface RecommendUsListener {
    void responseListener();
}
