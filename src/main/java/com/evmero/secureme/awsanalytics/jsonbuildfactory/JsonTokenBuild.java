/*
 * Requests an auth token from the token endpoint when the network is available and returns whether
 * the server answered HTTP 200; with no network it returns false without trying.
 * AWSURLConnectiontask stores the returned token, and each instance created afterwards reads it
 * back and sends it as the authToken header on JSON array posts.
 */
package com.evmero.secureme.awsanalytics.jsonbuildfactory;

import android.content.Context;

import com.evmero.secureme.awsanalytics.tasks.AWSURLConnectiontask;
import com.evmero.secureme.utility.Utility;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonTokenBuild {
    private final Context ctx;

    public JsonTokenBuild(Context context){
        this.ctx = context;
    }

    public boolean buildJson() {
        boolean isNetwork = Utility.isNetworkAvailable(ctx);
        boolean _status = false;
        if (isNetwork) {
            try {
                JSONObject jsonObject = new JSONObject();
                URL url = null;
                jsonObject.put("imei", Utility.getImeiNo(ctx));
                // The token field is always sent as an empty string.
                jsonObject.put("token","");
                url = new URL("https://app.analytics-api.example/app_api_v3/api/common/token");
                AWSURLConnectiontask _AWSURLConnectionTask = new AWSURLConnectiontask(url, ctx);
                // Under "awsToken" the response is parsed and its token stored in preferences.
                _status = _AWSURLConnectionTask.awsPost(jsonObject, "awsToken");
            } catch (MalformedURLException | JSONException e) {
                e.printStackTrace();
            }
        }
        return _status;

    }
}
