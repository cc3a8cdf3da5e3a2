/*
 * Plain stand-in for the maker's ad request helper (an ad service, not rebuilt): it hands the
 * request on to the DSP SDK.
 */
package com.dbs;

import android.widget.RelativeLayout;

import com.zz.sdk.core.DspAdApi;

public class RequestManager {

    public static void commonRequest(int dspType, RelativeLayout layout, DspAdApi.ICallback callback) {
        DspAdApi.showAd(layout, 0, 0, dspType, callback);
    }
}
