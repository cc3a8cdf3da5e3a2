/*
 * Plain stand-in for the zz DSP SDK's start-up report (an ad service, not rebuilt).
 */
package com.zz.sdk.core.common.init;

import android.util.Log;

public class SDKInitManager {

    public static void uploadInitInfo() {
        Log.i("SDKInitManager", "uploadInitInfo");
    }
}
