/*
 * Plain stand-in for the Baidu splash ad SDK (an ad service, not rebuilt): the ad is presented on
 * the main thread, then dismissed three seconds later.
 */
package com.baidu.mobads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public class SplashAd {

    public static void setMaxVideoCacheCapacityMb(int megabytes) {
    }

    public SplashAd(Context context, ViewGroup container, final SplashAdListener listener, String placeId, boolean canClick) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdPresent();
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onAdDismissed();
            }
        }, 3000);
    }
}
