/*
 * A process-wide singleton that adds app and device fields to JSON the caller supplies, then posts
 * it over HTTP on one background thread. init must run before handStatisticData, which reads the
 * context. initUpload must also run first, because the send is queued on the executor it creates.
 * The single thread sends queued posts one after another.
 */
package com.synovia.blackbird.utils;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.synovia.blackbird.BuildConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Posts the app's and the device's facts as JSON to BuildConfig.STATISTIC_URL on a worker thread.
 */
public class StatisticHandler {

    private static final String TAG = "StatisticHandler";
    private static StatisticHandler instance;
    private Context context;
    private ExecutorService executor;

    public static synchronized StatisticHandler getInstance() {
        if (instance == null) {
            instance = new StatisticHandler();
        }
        return instance;
    }

    public void init(Context context) {
        // Keeps the application context rather than the caller's, so the singleton does not hold
        // on to an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Starts the worker thread the sends run on.
     */
    public void initUpload() {
        if (executor == null) {
            // Created only once. Later calls reuse the same single thread, so sends keep the order
            // they were queued in.
            executor = Executors.newSingleThreadExecutor();
        }
    }

    /**
     * Adds the facts to data and queues the send; a failure is only logged.
     */
    public void handStatisticData(final JSONObject data) {
        try {
            // put changes the caller's object and overwrites any keys of these names that are
            // already in it.
            data.put("appId", context.getPackageName());
            data.put("versionName", BuildConfig.VERSION_NAME);
            data.put("versionCode", BuildConfig.VERSION_CODE);
            data.put("brand", Build.BRAND);
            data.put("model", Build.MODEL);
            data.put("osVersion", Build.VERSION.RELEASE);
            data.put("sdkInt", Build.VERSION.SDK_INT);
        } catch (JSONException e) {
            Log.e(TAG, "statistic data failed", e);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // data is turned into text on the worker thread, so changes made to it after this
                // call may still be sent.
                send(data.toString());
            }
        });
    }

    private void send(String body) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(BuildConfig.STATISTIC_URL).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
            // getResponseCode completes the request. Any status other than 200 is logged and not
            // retried.
            int code = conn.getResponseCode();
            conn.disconnect();
            if (code != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "statistic send to " + BuildConfig.STATISTIC_URL + " answered " + code);
            }
        } catch (IOException e) {
            Log.e(TAG, "statistic send to " + BuildConfig.STATISTIC_URL + " failed", e);
        }
    }
}
