/*
 * Plain stand-in for the Baidu feed ad SDK (an ad service, not rebuilt): makeRequest answers later
 * on the main thread with one placeholder ad, or fails when the device has no network.
 */
package com.baidu.mobad.feeds;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;

/**
 * makeRequest ignores its parameters and reads only connectivity; when connected, the one ad
 * always has the title "Baidu ad " plus placeId and a fixed 600 by 300 picture.
 */
public class BaiduNative {

    public interface BaiduNativeNetworkListener {
        void onNativeFail(NativeErrorCode errorCode);

        void onNativeLoad(List<NativeResponse> list);
    }

    private final Context context;
    private final String placeId;
    private final BaiduNativeNetworkListener listener;

    public BaiduNative(Context context, String placeId, BaiduNativeNetworkListener listener) {
        this.context = context;
        this.placeId = placeId;
        this.listener = listener;
    }

    public void makeRequest(RequestParameters parameters) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        final boolean connected = network != null && network.isConnected();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (connected) {
                    listener.onNativeLoad(Collections.singletonList(new NativeResponse("Baidu ad " + placeId,
                            "placeholder feed ad", 600, 300, "http://mobads.baidu.example/main.png",
                            "http://mobads.baidu.example/logo.png")));
                } else {
                    listener.onNativeFail(NativeErrorCode.LOAD_AD_FAILED);
                }
            }
        });
    }
}
