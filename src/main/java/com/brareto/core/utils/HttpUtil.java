package com.brareto.core.utils;

import java.util.Map;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Form POSTs on one shared OkHttpClient. The callback runs on an OkHttp background thread.
 */
public class HttpUtil {
    /**
     * System property naming the server (e.g. http://127.0.0.1:8090) that takes every request in
     * place of the URL's own host; the URL's path is kept.
     */
    private static final String SERVER_PROPERTY = "union.server";

    private static HttpUtil mInstance;

    private final OkHttpClient mClient = new OkHttpClient();

    public static HttpUtil getInstance() {
        if (mInstance == null) {
            mInstance = new HttpUtil();
        }
        return mInstance;
    }

    private HttpUtil() {
    }

    public void post(String url, Map<String, Object> params, Callback callback) {
        HttpUrl target = HttpUrl.get(url);
        String server = System.getProperty(SERVER_PROPERTY);
        if (server != null && !server.isEmpty()) {
            target = HttpUrl.get(server).newBuilder().encodedPath(target.encodedPath()).build();
        }
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            body.add(entry.getKey(), String.valueOf(entry.getValue()));
        }
        Request request = new Request.Builder().url(target).post(body.build()).build();
        mClient.newCall(request).enqueue(callback);
    }
}
