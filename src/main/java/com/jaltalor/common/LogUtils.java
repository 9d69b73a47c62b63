/*
 * Writes messages to the Android log under one fixed tag, and can also show them as a short toast.
 */
package com.jaltalor.common;

import android.util.Log;
import android.widget.Toast;

public class LogUtils {
    private static final String TAG = "jaltalor";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(Object obj) {
        e(String.valueOf(obj));
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void toast(String msg) {
        e(msg);
        // Uses the App instance, which is only set once App.onCreate has run.
        Toast.makeText(Utils.getApp(), msg, Toast.LENGTH_SHORT).show();
    }
}
