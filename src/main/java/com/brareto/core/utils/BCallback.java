package com.brareto.core.utils;

import java.io.IOException;

/**
 * BHttpUtil 的回调 收到响应体或网络异常
 */
public interface BCallback {
    void onResponse(String body);

    void onFailure(IOException e);
}
