/*
 * Four public strings for response, message, status and status code, with no behaviour.
 */
package com.evmero.secureme.model;

public class ResponseValue {
    public String response;
    public String message;
    public String status;
    public String statusCode;
}
