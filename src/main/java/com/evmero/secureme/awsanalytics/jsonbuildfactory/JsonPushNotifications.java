/*
 * Posts a push-registration record to the notification endpoint and reports whether the server
 * returned HTTP 200. The record holds the IMEI, the given token as "reg_Id" and the given status.
 */
package com.evmero.secureme.awsanalytics.jsonbuildfactory;

import android.content.Context;

import com.evmero.secureme.awsanalytics.tasks.AWSURLConnectiontask;
import com.evmero.secureme.utility.Utility;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonPushNotifications {
    private final String status;
    private final String token;
    private Context ctx;

    /**
     * token and status are stored as given; a null value makes org.json omit that key from the
     * payload.
     */
    public JsonPushNotifications(Context context,String token,String status){
        this.ctx = context;
        this.token = token;
        this.status = status;
    }

    public boolean sendReg(){
        JSONObject jsonObject = new JSONObject();
        boolean _status = false;
        URL url = null;
        try {

            jsonObject.put("imei", Utility.getImeiNo(ctx));
            jsonObject.put("reg_Id",token);
            jsonObject.put("status",status);

            url = new URL("https://app.analytics-api.example/app_api_v3/api/common/notification");

            AWSURLConnectiontask _AWSURLConnectionTask = new AWSURLConnectiontask(url, ctx);
            // The "userDeviceInfo" key sends the body without auth headers, and only the response
            // code decides the result.
            _status = _AWSURLConnectionTask.awsPost(jsonObject,"userDeviceInfo");
            return _status;
        } catch (JSONException e) {
            // A JSONException falls through to the final return with _status still false.
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return false;
        }
        return _status;
    }
}
