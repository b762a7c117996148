package com.minotia.Intelligentplant.synchttp;

import android.os.Handler;
import android.os.Looper;

/**
 * Stands in for the missing synchttp package: the response callback of AsyncHttpClient. The
 * callbacks run on the thread (Looper) that created the handler, or on the worker thread when
 * that thread has no Looper.
 */
public class AsyncHttpResponseHandler {
    private final Handler handler;

    public AsyncHttpResponseHandler() {
        Looper looper = Looper.myLooper();
        handler = looper != null ? new Handler(looper) : null;
    }

    public void onSuccess(String content) {
    }

    public void onSuccess(int statusCode, String content) {
        onSuccess(content);
    }

    public void onFailure(Throwable error, String content) {
    }

    void sendSuccessMessage(final int statusCode, final String content) {
        deliver(new Runnable() {
            @Override
            public void run() {
                onSuccess(statusCode, content);
            }
        });
    }

    void sendFailureMessage(final Throwable error, final String content) {
        deliver(new Runnable() {
            @Override
            public void run() {
                onFailure(error, content);
            }
        });
    }

    private void deliver(Runnable runnable) {
        if (handler != null) {
            handler.post(runnable);
        } else {
            runnable.run();
        }
    }
}
