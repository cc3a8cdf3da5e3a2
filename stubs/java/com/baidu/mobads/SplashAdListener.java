/*
 * Plain stand-in for the Baidu splash ad SDK's listener (an ad service, not rebuilt).
 */
package com.baidu.mobads;

public interface SplashAdListener {
    void onAdPresent();

    void onAdDismissed();

    void onAdFailed(String reason);

    void onAdClick();
}
