package com.evmero.secureme.awsmodel;

/**
 * An app-usage entry, the element type of the list AWSDeviceStatusCheck.PostAWS takes. Nothing
 * reads the list.
 */
public class AppsInfoModel {
}
