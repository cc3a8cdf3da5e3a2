/*
 * Plain stand-in for the zz DSP SDK's ad manager (an ad service, not rebuilt): it keeps the
 * context and logs the clicks it is told of.
 */
package com.zz.sdk.core;

import android.content.Context;
import android.util.Log;

import com.zz.sdk.core.common.dsp.ZZAdEntity;

import java.util.Map;

public class DspAdManager {

    public static boolean canUpload = true;

    private static DspAdManager instance;

    private Context context;

    public static synchronized DspAdManager getInstance() {
        if (instance == null) {
            instance = new DspAdManager();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public static void clickAd(ZZAdEntity ad, Map<String, Integer> coordinates) {
        Log.i("DspAdManager", "clickAd " + ad.getDspType() + " " + coordinates);
    }
}
