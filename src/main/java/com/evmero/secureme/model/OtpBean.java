package com.evmero.secureme.model;

/**
 * Reply to GET verifyOTP, the type ApiInterface.otpverify declares. Nothing reads the reply's
 * fields, so it has none; gson skips every key.
 */
public class OtpBean {
}
