package com.evmero.secureme.model;

/**
 * Reply to POST common/userDeviceInfo. Utility.sendUserDeviceDetailstoserver only checks the HTTP
 * status and reads none of its fields, so it has none; gson skips every key.
 */
public class UserDeviceDetails_Response {
}
