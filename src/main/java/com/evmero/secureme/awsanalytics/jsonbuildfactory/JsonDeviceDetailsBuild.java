/*
 * Builds a JSON object of device attributes and posts it to the device-details endpoint through
 * AWSURLConnectiontask, returning whether the server answered HTTP 200. The constructor reads a
 * UserDeviceDetails_Request from DeviceDetails once. deviceDetailsToJSon adds the IMEI, the
 * SCREEN_SIZE constant, the AppData screen display, the stored admin email and the Firebase token
 * to those values. The post is made under the key "userDeviceInfo", so it takes the path that
 * sends no auth headers and ignores the response body.
 */
package com.evmero.secureme.awsanalytics.jsonbuildfactory;

import android.content.Context;
import android.util.Log;

import com.evmero.secureme.awsanalytics.data.DeviceDetails;
import com.evmero.secureme.awsanalytics.tasks.AWSURLConnectiontask;
import com.evmero.secureme.firebase.MyFirebaseMessagingService;
import com.evmero.secureme.global.AppData;
import com.evmero.secureme.model.UserDeviceDetails_Request;
import com.evmero.secureme.utility.Constants;
import com.evmero.secureme.utility.Utility;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonDeviceDetailsBuild {
    private final Context ctx;
    private final UserDeviceDetails_Request params;
    private DeviceDetails dd;

    public JsonDeviceDetailsBuild(Context ctx){
        this.ctx = ctx;
        this.dd = new DeviceDetails(ctx);
        // params is captured here, so later calls keep working after deviceDetailsToJSon sets dd
        // to null.
        params = dd.getuserDeviceDetails();
    }

    public boolean deviceDetailsToJSon(){

        JSONObject jsonObject = new JSONObject();
        boolean _status = false;
        URL url = null;
        try {
            jsonObject.put("imei", Utility.getImeiNo(ctx));
            jsonObject.put("deviceName", params.getDeviceName());
            jsonObject.put("deviceManufacturer", params.getDeviceManufacturer());
            jsonObject.put("deviceInternalStorage", params.getDeviceInternalStorage());
            jsonObject.put("deviceRam", params.getDeviceRam());
            jsonObject.put("screenSize", Constants.SCREEN_SIZE);
            jsonObject.put("screenDisplay", AppData.getInstance().getScreenDisplay());
            jsonObject.put("deviceType", params.getDeviceType());
            jsonObject.put("deviceLanguage", params.getDeviceLanguage());
            // With no stored adminEmail the value is null, and org.json's put with a null value
            // leaves the key out of the payload.
            jsonObject.put("email", Utility.getSharedPreferences(ctx).getString("adminEmail",null));
            jsonObject.put("fcmId", MyFirebaseMessagingService.getToken_2(ctx));

            url = new URL("https://app.analytics-api.example/app_api_v3/api/common/devicedetails");
            AWSURLConnectiontask _AWSURLConnectiontask = new AWSURLConnectiontask(url, ctx);
            Log.e("DeviceDetails","deviceDetailsToJSon: "+jsonObject+"\n");
            _status = _AWSURLConnectiontask.awsPost(jsonObject,"userDeviceInfo");
        }catch (JSONException e){
            // A JSONException leaves _status false but still falls through to clearing dd, unlike
            // the MalformedURLException branch, which returns before it.
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return false;
        }

        if(dd!=null){
            dd = null;
        }
        return _status;
    }
}
