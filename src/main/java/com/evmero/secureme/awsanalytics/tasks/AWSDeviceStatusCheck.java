/*
 * PostAWS stores the context, starts PostAsync on the shared thread-pool executor, and then builds
 * DeviceDetails on the calling thread. The background task opens the "Preference" store, takes an
 * editor from it, reads the "fcm_token" value and returns null.
 */
package com.evmero.secureme.awsanalytics.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.evmero.secureme.awsanalytics.data.DeviceDetails;
import com.evmero.secureme.awsmodel.AppsInfoModel;
import com.evmero.secureme.model.UserDeviceDetails_Request;
import com.evmero.secureme.utility.Utility;

import java.util.ArrayList;
import java.util.Set;

public class AWSDeviceStatusCheck {
    Set<String> awsSet = null;
    UserDeviceDetails_Request deviceDetailsModel = new UserDeviceDetails_Request();
    DeviceDetails dd;
    private Context ctx;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    public void PostAWS(Context context, ArrayList<AppsInfoModel> mAppUsageList) {
        // ctx must be assigned before the task starts, because doInBackground reads this field
        // from another thread.
        ctx = context;
        new PostAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        dd = new DeviceDetails(ctx);
        // Replaces the empty request created at field initialization with the values from
        // DeviceDetails.
        deviceDetailsModel = dd.getuserDeviceDetails();

    }
    private class PostAsync extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                sharedPreferences = ctx.getSharedPreferences("Preference", Context.MODE_PRIVATE);
                editor = sharedPreferences.edit();
                Utility.getSharedPreferences(ctx).getString("fcm_token",null);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }


    }


}
