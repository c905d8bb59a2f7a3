/*
 * Holds one subscription purchase as plain strings: the amount, product id, period and currency
 * from the store listing, the app version, device name, IMEI and OS version, the buyer's e-mail,
 * and the order id, purchase token and purchase time once the order is placed. Nothing is parsed
 * or checked, so amounts and times keep whatever format the caller passes, and a field that was
 * never set reads as null.
 */
package com.evmero.secureme.model;

/**
 * Purchase details gathered on the payment screen (Commondata.subscriptionPurchaseDetails): the
 * product from the store's SKU details, the device, and the order once bought. All values are
 * text as given.
 */
public class SubscriptionPurchaseDetails {
    /**
     * The price as text, for example with a currency symbol or decimal separator as given; it is
     * not a number, so callers must parse it themselves before doing any arithmetic.
     */
    private String subAmount;
    private String productID;
    private String appVersion;
    private String deviceName;
    private String imei;
    private String osVersion;
    private String subscriptionPeriod;
    private String currencyCode;
    private String userEmailID;
    private String purchaseToken;
    private String orderID;
    /**
     * Kept as text like every other field, so its unit and format are whatever the caller stored.
     */
    private String purchaseTime;

    public String getSubAmount() {
        return subAmount;
    }

    public void setSubAmount(String subAmount) {
        this.subAmount = subAmount;
    }

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getSubscriptionPeriod() {
        return subscriptionPeriod;
    }

    public void setSubscriptionPeriod(String subscriptionPeriod) {
        this.subscriptionPeriod = subscriptionPeriod;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public void setUserEmailID(String userEmailID) {
        this.userEmailID = userEmailID;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getPurchaseTime() {
        return purchaseTime;
    }

    public void setPurchaseTime(String purchaseTime) {
        this.purchaseTime = purchaseTime;
    }
}
