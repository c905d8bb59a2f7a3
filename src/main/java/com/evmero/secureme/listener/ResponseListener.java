/*
 * Callback delivering a JSONObject response to its implementer to handle.
 */
package com.evmero.secureme.listener;

import org.json.JSONObject;

public interface ResponseListener {
    void responseListener(JSONObject response);
}
