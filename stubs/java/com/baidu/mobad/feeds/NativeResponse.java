/*
 * Plain stand-in for one Baidu feed ad (an ad service, not rebuilt): a placeholder whose
 * impression and click are logged.
 */
package com.baidu.mobad.feeds;

import android.util.Log;
import android.view.View;

/**
 * The package-private constructor fixes every field, and recordImpression and handleClick ignore
 * the view; the real SDK instead reports the impression and acts on the click.
 */
public class NativeResponse {

    private final String title;
    private final String desc;
    private final int mainPicWidth;
    private final int mainPicHeight;
    private final String imageUrl;
    private final String baiduLogoUrl;

    NativeResponse(String title, String desc, int mainPicWidth, int mainPicHeight, String imageUrl, String baiduLogoUrl) {
        this.title = title;
        this.desc = desc;
        this.mainPicWidth = mainPicWidth;
        this.mainPicHeight = mainPicHeight;
        this.imageUrl = imageUrl;
        this.baiduLogoUrl = baiduLogoUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public int getMainPicWidth() {
        return mainPicWidth;
    }

    public int getMainPicHeight() {
        return mainPicHeight;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getBaiduLogoUrl() {
        return baiduLogoUrl;
    }

    public void recordImpression(View view) {
        Log.i("NativeResponse", "recordImpression " + title);
    }

    public void handleClick(View view) {
        Log.i("NativeResponse", "handleClick " + title);
    }
}
