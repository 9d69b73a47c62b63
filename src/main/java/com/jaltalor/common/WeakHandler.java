/*
 * Wraps a plain Handler bound to the given looper, or to the main looper when none is given, and
 * only exposes delayed posting.
 */
package com.jaltalor.common;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts callbacks to a looper; without one, to the main looper.
 */
public class WeakHandler {
    private final Handler handler;

    public WeakHandler() {
        this(Looper.getMainLooper());
    }

    public WeakHandler(Looper looper) {
        handler = new Handler(looper);
    }

    /**
     * Handler.postDelayed returns false when the looper is quitting, and the runnable is then
     * dropped.
     */
    public boolean postDelayed(Runnable runnable, long delayMillis) {
        return handler.postDelayed(runnable, delayMillis);
    }
}
