/*
 * Stand-in for the maker's log helper, which can't be had here: a small working replacement over
 * android.util.Log.
 */
package com.dbs;

import android.util.Log;

public class Logger {

    public static void e(String msg) {
        Log.e("Logger", String.valueOf(msg));
    }
}
