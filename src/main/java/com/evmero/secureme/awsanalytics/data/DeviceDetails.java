package com.evmero.secureme.awsanalytics.data;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;

import com.evmero.secureme.model.UserDeviceDetails_Request;

import java.util.Locale;

/**
 * Reads this device's model, maker, storage, memory, form and language into a
 * UserDeviceDetails_Request for the device-details posts.
 */
public class DeviceDetails {
    private final Context context;

    public DeviceDetails(Context context) {
        this.context = context;
    }

    /**
     * Storage and RAM are totals formatted for reading, such as "5.82 GB".
     */
    public UserDeviceDetails_Request getuserDeviceDetails() {
        UserDeviceDetails_Request userDeviceDetails = new UserDeviceDetails_Request();
        userDeviceDetails.setDeviceName(Build.MODEL);
        userDeviceDetails.setDeviceManufacturer(Build.MANUFACTURER);
        userDeviceDetails.setDeviceInternalStorage(getInternalStorage());
        userDeviceDetails.setDeviceRam(getRam());
        userDeviceDetails.setDeviceType(getDeviceType());
        userDeviceDetails.setDeviceLanguage(Locale.getDefault().getDisplayLanguage());
        return userDeviceDetails;
    }

    private String getInternalStorage() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        return Formatter.formatFileSize(context, statFs.getTotalBytes());
    }

    private String getRam() {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return Formatter.formatFileSize(context, memoryInfo.totalMem);
    }

    /**
     * A smallest width of 600dp or more is taken as a tablet, as Android's own resource buckets do.
     */
    private String getDeviceType() {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600 ? "Tablet" : "Phone";
    }
}
