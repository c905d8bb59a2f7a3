package com.evmero.secureme.ui;

import android.os.AsyncTask;
import android.util.Log;

import com.evmero.secureme.listener.RecommendUsListener;
import com.evmero.secureme.model.AppData;
import com.evmero.secureme.model.RecommendUsData;
import com.evmero.secureme.retrofit.BackendUrl;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Fetches the recommended apps from the back end into AppData's list, then tells the listener on
 * the UI thread. A failed fetch leaves AppData's list as it was and still calls the listener, so
 * the caller can hide its progress.
 */
public class RecommendUsTask extends AsyncTask<Void, Void, ArrayList<RecommendUsData>> {

    private static final String RECOMMEND_APPS_URL = "https://backend.example/secureme_api_v3/api/common/getRecommendApps";
    private final RecommendUsListener listener;

    public RecommendUsTask(RecommendUsListener listener) {
        this.listener = listener;
    }

    @Override
    protected ArrayList<RecommendUsData> doInBackground(Void... voids) {
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(BackendUrl.of(RECOMMEND_APPS_URL));
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setConnectTimeout(60000);
            urlConnection.setReadTimeout(60000);
            if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e("RecommendUsTask", "statusCode: " + urlConnection.getResponseCode());
                return null;
            }
            StringBuilder sb = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "utf-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            reader.close();
            // The reply is an array of objects whose keys are RecommendUsData's field names.
            return new Gson().fromJson(sb.toString(), new TypeToken<ArrayList<RecommendUsData>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(ArrayList<RecommendUsData> recommendUsDataArrayList) {
        if (recommendUsDataArrayList != null) {
            AppData.getInstance().setRecommendUsDataArrayList(recommendUsDataArrayList);
        }
        if (listener != null) {
            listener.responseListener();
        }
    }
}
