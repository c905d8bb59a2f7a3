package com.evmero.secureme.model;

/**
 * Reply to GET verifyOTP. Holds the status fields the back end's replies share; gson
 * skips any other keys.
 */
public class OtpBean {
    public String message;
    public String status;
    public String statusCode;
}
