/*
 * Stand-in for the maker's preferences helper, which can't be had here: a small working
 * replacement over SharedPreferences.
 */
package com.dbs;

import android.content.Context;
import android.content.SharedPreferences;

public class ShareprefereUtil {

    private final SharedPreferences preferences;

    private ShareprefereUtil(Context context) {
        preferences = context.getSharedPreferences("share_data", Context.MODE_PRIVATE);
    }

    public static ShareprefereUtil getInstance(Context context) {
        return new ShareprefereUtil(context);
    }

    public int getData(String key, int fallback) {
        return preferences.getInt(key, fallback);
    }

    public void saveData(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }
}
