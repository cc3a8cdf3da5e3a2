/*
 * Plain stand-in for the maker's app-open listener (an ad service, not rebuilt).
 */
package com.dbs.service;

import android.content.Context;

public class AppOpenListener {

    private static AppOpenListener instance;

    public static synchronized AppOpenListener getInstance(Context context) {
        if (instance == null) {
            instance = new AppOpenListener();
        }
        return instance;
    }
}
