/*
 * Stand-in for the zz SDK's log helper, which can't be had here: a small working replacement over
 * android.util.Log.
 */
package com.zz.sdk.framework.utils;

import android.util.Log;

public class LogUtils {

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void printStackTrace(Throwable t) {
        Log.e("LogUtils", String.valueOf(t.getMessage()), t);
    }
}
