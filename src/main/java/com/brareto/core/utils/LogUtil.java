package com.brareto.core.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "UnionSDK";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }
}
