/*
 * Plain holder for two String values with getters and setters; both start null and are stored
 * without checks.
 */
package com.evmero.secureme.awsanalytics.models;

public class DeviceSimDetailsModel {
    private String simId;
    private String simMeid;

    public String getSimId() {
        return simId;
    }

    public void setSimId(String simId) {
        this.simId = simId;
    }

    public String getSimMeid() {
        return simMeid;
    }

    public void setSimMeid(String simMeid) {
        this.simMeid = simMeid;
    }
}
