package com.evmero.secureme.model;

/**
 * The device details sent to the analytics back end: the same fields as
 * awsanalytics.models.DeviceDetailsModel, filled by awsanalytics.data.DeviceDetails. As a retrofit
 * body, gson names each JSON key after its field.
 */
public class UserDeviceDetails_Request {
    private String deviceName;
    private String deviceManufacturer;
    private String deviceInternalStorage;
    private String deviceRam;
    private String basebandVersion;
    private String serialNumber;
    private String macAddress;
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

    public String getDeviceSize() {
        return deviceSize;
    }

    public void setDeviceSize(String deviceSize) {
        this.deviceSize = deviceSize;
    }
}
