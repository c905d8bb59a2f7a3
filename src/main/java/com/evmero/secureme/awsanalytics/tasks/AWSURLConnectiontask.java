/*
 * Sends JSON in HttpURLConnection POSTs to a URL passed through BackendUrl.of and reports success
 * as a boolean. The constructor loads the stored token and string set from the "Preference" store
 * and mirrors the token into Utility's preferences as "headerToken". awsPost with a JSONObject
 * routes "awsToken" to getResponseStream, which saves a returned token, and sends any other key to
 * getResponseStream2. awsPost with a JSONArray goes to getResponseStreamJsonArray, the only path
 * that sends authToken and imei headers. Every path catches IOException and returns false for it.
 */
package com.evmero.secureme.awsanalytics.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.evmero.secureme.retrofit.BackendUrl;
import com.evmero.secureme.utility.Utility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AWSURLConnectiontask {
    Set<String> awsSet = null;
    protected URL mURL;
    private JSONArray jsonArray;
    private Context context;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private JSONObject jsonObject;
    /**
     * Overwritten by each post with the response code of the latest request.
     */
    private int statusCode;
    private String token;
    private String apiKey;

    public AWSURLConnectiontask(URL mURL, Context mContext) {
        this.context = mContext;
        this.mURL = BackendUrl.of(mURL);
        this.preferences = context.getSharedPreferences("Preference", Context.MODE_PRIVATE);
        this.awsSet = preferences.getStringSet("awsSet", null);
        this.editor = preferences.edit();
        // Read once here, so a token saved later, even by this instance's getResponseStream, only
        // reaches instances constructed afterwards.
        this.token = preferences.getString("awsToken",null);

        SharedPreferences.Editor editor = Utility.getSharedPreferences(this.context).edit();
        // When no token is stored, putString with null removes "headerToken" rather than storing a
        // null.
        editor.putString("headerToken", this.token);
        editor.apply();
    }

    /**
     * apiKeys appears in log output. For "awsToken", the key the token is kept under, the returned
     * token is stored (getResponseStream). Other posts send no auth headers and ignore the
     * response body.
     */
    public boolean awsPost(JSONObject pJsonObject, String apiKeys) {
        // The post methods read the body and key from these fields, so they are set before
        // dispatch; overlapping calls on one instance would overwrite each other's values.
        this.jsonObject = pJsonObject;
        this.apiKey = apiKeys;
        return "awsToken".equals(apiKeys) ? getResponseStream() : getResponseStream2();
    }

    public boolean awsPost(JSONArray jsonArray) {
        this.jsonArray = jsonArray;
        return getResponseStreamJsonArray();

    }


    /**
     * Posts the stored JSONObject, and on HTTP 200 reads the body as a JSON object and saves its
     * "token" under "awsToken". A 200 whose body does not parse as a JSON object reaches the outer
     * catch and yields false. A 200 body without "token" still returns true but leaves the stored
     * token unchanged.
     */
    public boolean getResponseStream() {
        JSONObject jsonObjectResp = null;
        boolean _status = false;
        HttpURLConnection urlConnection = null;
        try{
        urlConnection = (HttpURLConnection) mURL.openConnection();
        urlConnection.setRequestMethod("POST");
        urlConnection.setDoOutput(true);
        urlConnection.setRequestProperty("content-type", "application/json");
        // 60000 ms is a one-minute connect timeout; no read timeout is set.
        urlConnection.setConnectTimeout(60000);

        // OutputStreamWriter is built without a charset, so the body is encoded with the platform
        // default.
        OutputStreamWriter outputStream = new OutputStreamWriter(urlConnection.getOutputStream());
        outputStream.write(jsonObject.toString());
        outputStream.flush();
        outputStream.close();

        if (urlConnection.getResponseCode() == 200) {
            InputStream inputStream = urlConnection.getInputStream();
            StringBuilder sb = new StringBuilder();
            BufferedReader reader =new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
            String line = null;
            while (( line = reader.readLine()) != null){
                sb.append(line + "\n");
            }
            reader.close();
            jsonObjectResp = new JSONObject(sb.toString());

            String strTokenResp;
            try {
                strTokenResp = jsonObjectResp.getString("token");
                if (strTokenResp != null) {
                    editor.putString("awsToken", strTokenResp);
                    // awsSet is the value loaded in the constructor; if it was null, putStringSet
                    // removes the key.
                    editor.putStringSet("awsSet", awsSet).commit();
                    editor.commit();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        statusCode = urlConnection.getResponseCode();
        Log.e("======statusCode=======", statusCode + "\n");
        Log.e("======Url=======", urlConnection.getURL()+"\n");
        Log.e("======jsonObject=======", jsonObject+"\n");
        Log.e("======jsonObjResp=====", jsonObjectResp+"\n");

        if (statusCode == 200) {
            _status = true;
        }
    } catch (JSONException | IOException e) {
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return _status;
    }

    /**
     * Posts the stored JSONObject with no auth headers and returns true only on HTTP 200. A 200
     * body is read into sb only for logging; on any other code only the response message is
     * logged.
     */
    private boolean getResponseStream2() {
        boolean _status = false;
        HttpURLConnection urlConnection = null;
        try{
            urlConnection = (HttpURLConnection) mURL.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("content-type", "application/json");
            // 300000 ms gives a five-minute connect timeout, five times that of the other paths.
            urlConnection.setConnectTimeout(300000);

            OutputStreamWriter outputStream = new OutputStreamWriter(urlConnection.getOutputStream());
            outputStream.write(jsonObject.toString());
            outputStream.flush();
            outputStream.close();
            StringBuilder sb = new StringBuilder();
            if (urlConnection.getResponseCode() == 200) {
                InputStream inputStream = urlConnection.getInputStream();
                BufferedReader reader =new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
                String line = null;
                while (( line = reader.readLine()) != null){
                    sb.append(line + "\n");
                }
                reader.close();
            }else {
                Log.e("Response"," "+urlConnection.getResponseMessage());
            }
            statusCode = urlConnection.getResponseCode();

            if (statusCode == 200) {
                _status = true;
            }

            Log.e("======jsonObject=======", jsonObject+"\n");
            Log.e("======statusCode=======", statusCode + "\n");
            Log.e("======Url=======", urlConnection.getURL()+"\n");
            Log.e("======APIKey=======",apiKey+"\n");
            Log.e("======sb=======",sb+"\n");

        } catch (IOException e) {
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return _status;
    }


    /**
     * Posts the stored JSONArray and traces as follows. A 200 with body
     * {"Status":{"status":"true"}} parses the flag, and the later 200 check then sets true. A 200
     * with no Status makes optString return "", new JSONObject("") throws, and the inner catch
     * returns false. A 200 whose body is not JSON fails at parsing and ends false. A non-200
     * leaves jsonObjectResp null, the NullPointerException lands in the generic catch, and the
     * code check leaves false.
     */
    public boolean getResponseStreamJsonArray() {
        JSONObject jsonObjectResp = null;
        boolean _status = false;
        HttpURLConnection urlConnection = null;
        try{
            try {
                urlConnection = (HttpURLConnection) mURL.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("content-type", "application/json");
                // token is the value read in the constructor and is null if no token was ever
                // stored.
                urlConnection.setRequestProperty("authToken", token);
                urlConnection.setRequestProperty("imei", Utility.getImeiNo(context));

                urlConnection.setConnectTimeout(60000);

                OutputStreamWriter outputStream = new OutputStreamWriter(urlConnection.getOutputStream());
                outputStream.write(jsonArray.toString());
                outputStream.flush();
                outputStream.close();
                StringBuilder sb = new StringBuilder();
                if (urlConnection.getResponseCode() == 200) {
                    InputStream inputStream = urlConnection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    reader.close();
                    jsonObjectResp = new JSONObject(sb.toString());

                } else {
                    Log.e("Response", " " + urlConnection.getResponseMessage());
                }

                // The "Status" field holds a nested JSON object with the actual "status" flag
                try {
                    String resp = jsonObjectResp.toString();
                    JSONObject jsonObject = new JSONObject(resp);
                    String status = jsonObject.optString("Status");
                    JSONObject jsonObjectStatus = new JSONObject(status);
                    // parseBoolean yields true only for "true" in any letter case; anything else,
                    // including a missing key that optString turns into "", gives false.
                    boolean isTrue = Boolean.parseBoolean(jsonObjectStatus.optString("status"));
                    _status = isTrue;
                } catch (JSONException e) {
                    // The finally block still disconnects before this value is returned.
                    return _status;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                statusCode = urlConnection.getResponseCode();
                if (statusCode == 200) {
                    _status = true;
                }

            } catch (JSONException e) {
            }

        } catch (IOException e) {
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return _status;
    }
}
