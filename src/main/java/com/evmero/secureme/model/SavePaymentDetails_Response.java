package com.evmero.secureme.model;

/**
 * Reply to POST savePlanDetails. PaymentActivity only checks that a reply came. Holds the status fields the back end's replies share; gson
 * skips any other keys.
 */
public class SavePaymentDetails_Response {
    public String message;
    public String status;
    public String statusCode;
}
