/*
 * Stand-in for the zz SDK's request parameter helper, which can't be had here: a small working
 * replacement that reads the values from the device, or gives "" where the platform refuses them.
 */
package com.zz.sdk.core.common.http;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class ZZHttpParameUtils {

    public static String getIMEI(Context context) {
        try {
            return telephony(context).getDeviceId();
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getIMSI(Context context) {
        try {
            return telephony(context).getSubscriberId();
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getMId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getAppId(Context context) {
        return context.getPackageName();
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
