/*
 * Logs errors and info through android.util.Log, under the "Xtrans" tag unless a tag is passed.
 */
package com.veltanix.android.xtrans.utils;

import android.util.Log;

public final class Debug {

    private static final String TAG = "Xtrans";

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        // String.valueOf logs a null message as the text "null".
        Log.e(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
