/*
 * Saves the app's version name in the "Preference" store, then posts the IMEI, version code and
 * version name to the version-details endpoint. The post goes under "launch", so
 * AWSURLConnectiontask ignores the response body. Its success flag is discarded here; callers get
 * only the JSON object that was built.
 */
package com.evmero.secureme.awsanalytics.jsonbuildfactory;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.evmero.secureme.awsanalytics.tasks.AWSURLConnectiontask;
import com.evmero.secureme.utility.Utility;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonLaunchScreenDataBuild {
    private Context ctx;
    private SharedPreferences sharedpreferences;
    private SharedPreferences.Editor editor;


    public JsonLaunchScreenDataBuild(Context ctx){
        this.ctx = ctx;
        sharedpreferences = ctx.getSharedPreferences("Preference", Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();
    }


    public JSONObject launchDetailsToJSon(){

        JSONObject jsonObject = new JSONObject();

        URL url = null;
        try {
            PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            editor.putString("walletVersionName",pInfo.versionName);
            // commit writes synchronously, so the version name is saved before any network work
            // starts.
            editor.commit();
            jsonObject.put("imei", Utility.getImeiNo(ctx));
            jsonObject.put("versionCode", pInfo.versionCode);
            jsonObject.put("versionName", pInfo.versionName);

            url = new URL("https://app.analytics-api.example/app_api_v3/api/common/saveVesionDetails");
            AWSURLConnectiontask _AWSURLConnectionTask = new AWSURLConnectiontask(url,ctx);
            _AWSURLConnectionTask.awsPost(jsonObject,"launch");
        }catch (JSONException|MalformedURLException|
                PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }

        // On NameNotFoundException the object comes back empty; after a JSONException it holds
        // whatever keys were put before the throw.
        return jsonObject;

    }
}
