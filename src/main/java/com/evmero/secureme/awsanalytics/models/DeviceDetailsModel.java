/*
 * Holds device and hardware attributes as plain String fields, each with a getter and setter and
 * no other logic. Nothing is computed or checked here: setters store any value, including null,
 * and getters return exactly what was last set, or null if nothing was set. Sizes and memory
 * figures are Strings too, so their units and format depend entirely on the code that fills the
 * object.
 */
package com.evmero.secureme.awsanalytics.models;

/**
 * No constructor is declared, so the default one leaves every field null until its setter is
 * called.
 */
public class DeviceDetailsModel {
    private String deviceName;
    private String deviceManufacturer;
    /**
     * Stored as text, so callers that compare or sort these values must parse them themselves.
     */
    private String deviceInternalStorage;
    private String deviceRam;
    private String basebandVersion;
    private String serialNumber;
    private String macAddress;
    /**
     * Its getter and setter keep the same blutoothAddress spelling.
     */
    private String blutoothAddress;
    private String deviceId;
    private String cpuMake;
    private String cpuModel;
    private String deviceType;
    private String deviceLanguage;
    private String deviceDisplay;
    private String deviceSize;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceManufacturer() {
        return deviceManufacturer;
    }

    public void setDeviceManufacturer(String deviceManufacturer) {
        this.deviceManufacturer = deviceManufacturer;
    }

    public String getDeviceInternalStorage() {
        return deviceInternalStorage;
    }

    public void setDeviceInternalStorage(String deviceInternalStorage) {
        this.deviceInternalStorage = deviceInternalStorage;
    }

    public String getDeviceRam() {
        return deviceRam;
    }

    public void setDeviceRam(String deviceRam) {
        this.deviceRam = deviceRam;
    }

    public String getBasebandVersion() {
        return basebandVersion;
    }

    public void setBasebandVersion(String basebandVersion) {
        this.basebandVersion = basebandVersion;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getBlutoothAddress() {
        return blutoothAddress;
    }

    public void setBlutoothAddress(String blutoothAddress) {
        this.blutoothAddress = blutoothAddress;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getCpuMake() {
        return cpuMake;
    }

    public void setCpuMake(String cpuMake) {
        this.cpuMake = cpuMake;
    }

    public String getCpuModel() {
        return cpuModel;
    }

    public void setCpuModel(String cpuModel) {
        this.cpuModel = cpuModel;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceLanguage() {
        return deviceLanguage;
    }

    public void setDeviceLanguage(String deviceLanguage) {
        this.deviceLanguage = deviceLanguage;
    }

    public String getDeviceDisplay() {
        return deviceDisplay;
    }

    public void setDeviceDisplay(String deviceDisplay) {
        this.deviceDisplay = deviceDisplay;
    }

    /**
     * Returns null until setDeviceSize has been called.
     */
    public String getDeviceSize() {
        return deviceSize;
    }

    /**
     * Like every setter here, it replaces the value outright with no check on content.
     */
    public void setDeviceSize(String deviceSize) {
        this.deviceSize = deviceSize;
    }
}
