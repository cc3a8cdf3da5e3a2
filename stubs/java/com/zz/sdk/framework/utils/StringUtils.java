/*
 * Stand-in for the zz SDK's string helper, which can't be had here: a small working replacement.
 */
package com.zz.sdk.framework.utils;

import org.json.JSONObject;

public class StringUtils {

    public static String toString(JSONObject object) {
        return object == null ? "" : object.toString();
    }

    /**
     * @return the value without its fraction, or fallback when it is not a finite number
     */
    public static int floatToInt(float value, int fallback) {
        if (Float.isNaN(value) || Float.isInfinite(value)) {
            return fallback;
        }
        return (int) value;
    }
}
