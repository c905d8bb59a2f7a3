/*
 * The constructor resolves the address through BackendUrl.of and turns the body into text. It then
 * starts a named thread that runs post and hands the result back through runOnUiThread. The url
 * and body fields are final and are set before the thread starts, so the thread reads them without
 * further locking. Any failure inside post ends in null, so the listener cannot tell a network
 * failure from a reply that is not JSON.
 */
package com.evmero.secureme.apirequests;

import android.app.Activity;
import android.util.Log;

import com.evmero.secureme.listener.ResponseListener;
import com.evmero.secureme.retrofit.BackendUrl;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a JSON object to a URL as soon as it is constructed. The request runs on a background
 * thread; the reply is handed to the listener on the activity's UI thread, parsed as a JSON
 * object, or null when the request failed or the reply is not a JSON object.
 */
public class APIHandler {
    private static final String TAG = "APIHandler";
    private static final int TIMEOUT_MS = 60000;

    private final String url;
    private final String body;

    public APIHandler(final Activity activity, String url, final ResponseListener responseListener, JSONObject jsonObject) {
        this.url = BackendUrl.of(url);
        // A null object is sent as "{}", an empty JSON object.
        this.body = jsonObject == null ? "{}" : jsonObject.toString();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Android does not allow network calls on the main thread, so post runs here.
                final JSONObject response = post();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A screen closed while the request ran gets no callback.
                        if (responseListener != null && !activity.isDestroyed()) {
                            // The callback runs on the UI thread, so the listener can update views
                            // directly.
                            responseListener.responseListener(response);
                        }
                    }
                });
            }
        }, TAG).start();
    }

    private JSONObject post() {
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) new URL(url).openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("content-type", "application/json");
            // The connect step and each read can each wait up to 60000 ms, one minute, before a
            // timeout ends in null.
            urlConnection.setConnectTimeout(TIMEOUT_MS);
            urlConnection.setReadTimeout(TIMEOUT_MS);
            urlConnection.setDoOutput(true);

            OutputStreamWriter outputStream = new OutputStreamWriter(urlConnection.getOutputStream(), "utf-8");
            outputStream.write(body);
            outputStream.flush();
            outputStream.close();

            int statusCode = urlConnection.getResponseCode();
            // getInputStream throws for codes of 400 and above, so an error body is read from the
            // error stream. That stream can be null when there is no body, which leaves the text
            // empty.
            InputStream inputStream = statusCode < 400 ? urlConnection.getInputStream() : urlConnection.getErrorStream();
            StringBuilder sb = new StringBuilder();
            if (inputStream != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append("\n");
                }
                reader.close();
            }
            Log.d(TAG, statusCode + " " + url);
            // The status code is not passed on: a 500 reply with a JSON body comes back as an
            // ordinary object. Empty text fails to parse and ends in null.
            return new JSONObject(sb.toString());
        } catch (JSONException e) {
            Log.e(TAG, "Reply from " + url + " is not a JSON object", e);
        } catch (Exception e) {
            Log.e(TAG, "POST " + url + " failed", e);
        } finally {
            if (urlConnection != null) {
                // The finally block releases the connection on every path, including the failure
                // paths.
                urlConnection.disconnect();
            }
        }
        // This line is reached only after one of the caught exceptions.
        return null;
    }
}
