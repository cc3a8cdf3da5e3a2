/*
 * Plain stand-in for the zz DSP SDK's download manager (an ad service, not rebuilt).
 */
package com.zz.sdk.core.common.download;

import android.util.Log;

public class DownloadFileManager {

    public static void init() {
        Log.i("DownloadFileManager", "init");
    }
}
