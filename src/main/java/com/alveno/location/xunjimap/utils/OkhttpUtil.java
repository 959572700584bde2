/*
 * Sends JSON POST requests with one shared OkHttpClient and returns the outcome to a CallBackUtil.
 * OkHttp's callback thread runs onParseResponse, then the response is closed and the parsed object
 * is posted to the main looper. Failures are likewise posted to the main looper as onFailure.
 */
package com.alveno.location.xunjimap.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkhttpUtil {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * A single client for all calls, so its connection pool and threads are shared.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /** POSTs [json] to [url]; the answer (or the failure) goes to [callBack]. */
    public static void okHttpPostJson(String url, String json, final CallBackUtil callBack) {
        Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, json)).build();
        // Bound to the main looper, so posts reach the UI thread whichever thread called this
        // method.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(() -> callBack.onFailure(call, e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Parsing happens before close on the network thread, so onParseResponse must read
                // the body here. The body cannot be read later in onResponse.
                Object result = callBack.onParseResponse(call, response);
                response.close();
                mainHandler.post(() -> callBack.onResponse(result));
            }
        });
    }
}
