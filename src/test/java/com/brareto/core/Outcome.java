package com.brareto.core;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brareto.core.interfaces.UnionCallBack;

/**
 * Records one callback outcome; await() idles the main looper, as an app's main thread would run,
 * until it has come.
 */
public class Outcome implements UnionCallBack<Object> {
    public volatile Object result;
    public volatile String failure;
    private volatile boolean done;

    @Override
    public void onSuccess(Object result) {
        this.result = result;
        done = true;
    }

    @Override
    public void onFailure(String msg) {
        failure = msg;
        done = true;
    }

    public Outcome await() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue("no callback came", done);
        return this;
    }

    @Override
    public String toString() {
        return failure != null ? "failure: " + failure : "success: " + result;
    }
}
