/*
 * Receives a success flag and message from FingerprintHandler's fromService route.
 */
package com.evmero.secureme.listener;

public interface FingerPrintServiceListener {
    void success(boolean response, String message);

}
