package com.evmero.secureme.model;

import com.evmero.secureme.awsanalytics.models.DeviceDetailsModel;

/**
 * The device details sent to the back end: the fields of awsanalytics.models.DeviceDetailsModel,
 * filled by awsanalytics.data.DeviceDetails. As a retrofit body, gson names each JSON key after its field.
 */
public class UserDeviceDetails_Request extends DeviceDetailsModel {
}
