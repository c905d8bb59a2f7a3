package com.evmero.secureme.model;

/**
 * Reply to POST common/userDeviceInfo. Holds the status fields the back end's replies share; gson
 * skips any other keys.
 */
public class UserDeviceDetails_Response {
    public String message;
    public String status;
    public String statusCode;
}
