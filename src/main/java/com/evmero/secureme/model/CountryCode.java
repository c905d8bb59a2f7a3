package com.evmero.secureme.model;

/**
 * One entry of the country-code list in assets, read by Utility.loadJSONFromAsset and shown on
 * the add-contact dialog as "callingCode - country", for example "+44 - United Kingdom".
 */
public class CountryCode {
    private String callingCode;
    private String country;

    public String getCallingCode() {
        return callingCode;
    }

    public void setCallingCode(String callingCode) {
        this.callingCode = callingCode;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
