package com.brareto.core.interfaces;

/**
 * The outcome of an SDK request: the result, or a text that tells the caller what went wrong.
 */
public interface UnionCallBack<T> {
    void onSuccess(T result);

    void onFailure(String msg);
}
