package com.brareto.core.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Posts through HttpUtil and hands the response body, whatever its status, to a BCallback.
 */
public class BHttpUtil {
    private static BHttpUtil mInstance;

    public static BHttpUtil getInstance() {
        if (mInstance == null) {
            mInstance = new BHttpUtil();
        }
        return mInstance;
    }

    private BHttpUtil() {
    }

    public void post(String url, Map<String, Object> params, BCallback callback) {
        post(url, params, true, true, callback);
    }

    /**
     * @param isLog        log the url and params
     * @param isMainThread run the callback on the main looper instead of OkHttp's thread
     */
    public void post(String url, Map<String, Object> params, boolean isLog, final boolean isMainThread, final BCallback callback) {
        if (isLog) {
            LogUtil.d("post " + url + " params = " + params);
        }
        HttpUtil.getInstance().post(url, params, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                deliver(isMainThread, () -> callback.onFailure(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    final String body = response.body().string();
                    deliver(isMainThread, () -> callback.onResponse(body));
                } catch (IOException e) {
                    onFailure(call, e);
                }
            }
        });
    }

    private static void deliver(boolean isMainThread, Runnable runnable) {
        if (isMainThread) {
            new Handler(Looper.getMainLooper()).post(runnable);
        } else {
            runnable.run();
        }
    }
}
