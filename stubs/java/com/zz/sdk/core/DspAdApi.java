/*
 * Plain stand-in for the zz DSP SDK's ad API (an ad service, not rebuilt): showAd puts a
 * placeholder ad view into the layout and answers later on the main thread, as the SDK would.
 */
package com.zz.sdk.core;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zz.sdk.core.common.dsp.ZZAdEntity;

public class DspAdApi {

    public interface ICallback {
        void onSuccess(String msg, Bundle bundle);

        void onFail(String msg, Bundle bundle);
    }

    public static void showAd(final RelativeLayout layout, int width, int height, final int dspType, final ICallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                TextView adView = new TextView(layout.getContext());
                adView.setText("AD");
                adView.setGravity(Gravity.CENTER);
                adView.setTextColor(Color.WHITE);
                adView.setBackgroundColor(Color.rgb(0xFB, 0x8C, 0x00));
                layout.addView(adView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                Bundle bundle = new Bundle();
                bundle.putSerializable("zzAdEntity", new ZZAdEntity(dspType));
                callback.onSuccess("placeholder ad " + dspType, bundle);
            }
        });
    }

    public static void onPolling() {
        Log.i("DspAdApi", "onPolling");
    }
}
