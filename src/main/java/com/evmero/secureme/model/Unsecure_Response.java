/*
 * Carries a list of Response_New items. The list starts empty, not null.
 */
package com.evmero.secureme.model;

import java.util.ArrayList;

public class Unsecure_Response {

    public ArrayList<Response_New> feedBackQuations = new ArrayList<>();

}
