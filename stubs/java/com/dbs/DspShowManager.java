/*
 * Plain stand-in for the maker's ad display rules (an ad service, not rebuilt): every ad may show,
 * and shown splash ads are counted in the preferences.
 */
package com.dbs;

import android.content.Context;

public class DspShowManager {

    public static final String SPLASH_COUNT = "splash_count";

    private final Context context;

    private DspShowManager(Context context) {
        this.context = context;
    }

    public static DspShowManager getInstance(Context context) {
        return new DspShowManager(context);
    }

    public boolean show(int dspType) {
        return true;
    }

    public void addSplashCount() {
        ShareprefereUtil preferences = ShareprefereUtil.getInstance(context);
        preferences.saveData(SPLASH_COUNT, preferences.getData(SPLASH_COUNT, 0) + 1);
    }
}
