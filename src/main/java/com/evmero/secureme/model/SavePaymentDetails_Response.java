package com.evmero.secureme.model;

/**
 * Reply to POST savePlanDetails. PaymentActivity only checks that a reply came and reads none of
 * its fields, so it has none; gson skips every key.
 */
public class SavePaymentDetails_Response {
}
