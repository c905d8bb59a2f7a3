/*
 * Three public strings named option, id and quation, with no behaviour.
 */
package com.evmero.secureme.model;

public class Response_New {
    public String option;
    public String id;
    public String quation;
}
