/*
 * Holds response, message, status and status code strings, plus an inner class with one email
 * field.
 */
package com.evmero.secureme.model;

public class Response {

    public String response;
    public String message;
    public String status;
    public String statusCode;

    class response{
        public String email;
    }

}
