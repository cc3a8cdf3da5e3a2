/*
 * Shows a full-screen splash image, may overlay a splash ad, and finishes itself after a
 * countdown, when an ad is dismissed, or when a close broadcast arrives. onCreate registers the
 * close receiver and asks for phone-state and storage permissions on Android M and later. Once
 * phone-state access is available, it starts a background public-IP lookup and ad polling, then
 * builds the view and starts the timeout chain. Two one-second Handler chains share the isOnPause
 * flag: the one started from onResume picks an ad source on its first tick and finishes at zero,
 * while the timeOut chain finishes on its own. Every exit goes through jumpNextActivity, whose
 * isToMain flag lets finish run only once.
 */
package com.evvario.rootcheck;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.baidu.mobads.SplashAd;
import com.baidu.mobads.SplashAdListener;
import com.dbs.DspShowManager;
import com.dbs.Logger;
import com.dbs.RequestManager;
import com.dbs.ShareprefereUtil;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.zz.sdk.core.DspAdApi;
import com.zz.sdk.core.DspAdManager;
import com.zz.sdk.core.common.dsp.ZZAdEntity;
import com.zz.sdk.core.common.http.ZZHttpParameUtils;
import com.zz.sdk.core.common.http.ZZHttpRequestUtils;
import com.zz.sdk.framework.thread.ThreadExecutorProxy;
import com.zz.sdk.framework.utils.DeviceUtils;
import com.zz.sdk.framework.utils.LogUtils;
import com.zz.sdk.framework.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also receives the ad callbacks for requestAd, because it passes itself to
 * RequestManager.commonRequest.
 */
public class SplashScreenActivity extends Activity implements View.OnClickListener, DspAdApi.ICallback {


    /**
     * Requested as one group, but only READ_PHONE_STATE decides whether the IP lookup and polling
     * start.
     */
    private String[] permissionArray = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Ticks left for the onResume chain; at one tick per second, 6 means about six unpaused
     * seconds before finishing, and the value 5 marks the first tick.
     */
    private int countdown = 6;
    /**
     * Set in onPause and onStop; a pending tick that sees it true does nothing and does not
     * reschedule, so that chain ends.
     */
    boolean isOnPause = false;
    /**
     * Holds the live instance from onCreate until onDestroy clears it, so it is null when no
     * splash is alive.
     */
    public static SplashScreenActivity splashScreenActivity;
    public final static int RESULT_CODE = 0x455;
    /**
     * Starts as the local host address at class load and is replaced by the "ip" field when getIP
     * succeeds.
     */
    public static String IP = DeviceUtils.getHostIP();
    /**
     * Default value only; onCreate overwrites it with the device WebView's user agent.
     */
    public static String UA = "Mozilla/5.0 (Linux; Android 6.0.1; Nexus 4 Build/MOB31K; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/51.0.2704.106 Mobile Safari/537.36";
    /**
     * Ticks left for the timeOut chain; it is separate from countdown, so either chain can end the
     * splash.
     */
    int timeoutCountdown = 6;
    /**
     * Broadcasts with this action finish the splash through closeReceiver.
     */
    public static String INTER_VIEW_CLOSE_ACTION = "com.action.CLOSE_INTER_VIEW";

    public final static String APPID = "YOUR_GDT_APP_ID";//这个gdtAD工具提供的APPid
    public final static String AD_ID = "YOUR_GDT_SPLASH_AD_ID";//开屏广告id


    private RelativeLayout container;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered before super.onCreate and unregistered in onDestroy, so a close broadcast
        // works for the whole lifetime.
        registerCloseReceiver();
        readApplicationMetaData();

        splashScreenActivity = this;
        // Before Android M, permissions are granted at install, so the lookup and polling start at
        // once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
//            判断是否有读取手机状态权限
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                // Work that needs the phone state is deferred to onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, permissionArray, 0);
            }else {
                getIP();
//            开启一个列表获取广告
                DspAdApi.onPolling();

            }
        }else {
            getIP();
//            开启一个列表获取广告
            DspAdApi.onPolling();
        }
        // Creating a WebView here reads the real user-agent string into the shared static UA.
        UA = new WebView(this).getSettings().getUserAgentString();
        super.onCreate(savedInstanceState);
        setMainView();
        timeOut();
        // Set up front, so the caller receives RESULT_CODE however the activity later finishes.
        setResult(RESULT_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Rechecks the permission itself rather than reading grantResults; if it is denied, no
        // lookup or polling runs this launch.
        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            getIP();
//            开启一个列表获取广告
            DspAdApi.onPolling();
        }
    }

    private void readApplicationMetaData() {
        try {
            getPackageManager()
                    .getApplicationInfo(getPackageName(),
                            PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private RelativeLayout rootView;

    /**
     * The splash image fills the root layout, which requestAd and the ad SDKs later use as their
     * parent.
     */
    private void setMainView() {
        rootView = new RelativeLayout(this);

        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LayoutParams imageParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(imageParam);
        imageView.setImageResource(R.drawable.splash);
        rootView.addView(imageView);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(layoutParams);
        setContentView(rootView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isOnPause = false;
        try {
            if (!isOnPause) {
                // Each resume starts a fresh tick chain, since a pause ends the previous one.
                autoMainScreen();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    @Override
    protected void onStop() {
        super.onStop();
        isOnPause = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isOnPause = true;
    }

    /**
     * Posts one tick a second later; each tick that is not paused posts the next, so the chain
     * keeps going until countdown reaches zero or a pause stops it.
     */
    private void autoMainScreen() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isOnPause) {
                    countdown = countdown - 1;
                    if (countdown <= 0) {
                        jumpNextActivity();
                    } else {
                        autoMainScreen();
                        // countdown is never reset, so this branch runs at most once per activity:
                        // the first tick after launch, when countdown drops from 6 to 5.
                        if (countdown == 5) {
//                        判断是否展示开屏
                            boolean isshow = DspShowManager.getInstance(SplashScreenActivity.this).show(3);
                            // The stored source flag defaults to 2, so on the first launch the
                            // SplashAd path runs and stores 0, the next launch uses requestAd and
                            // stores 2 again, and so on.
                            if (isshow) {

                                // 百度与IAD开屏广告轮流请求
                                if (ShareprefereUtil.getInstance(SplashScreenActivity.this).getData("PROP_KEY_SDK_INIT_AD_FROM", 2) == 2) {
                                    Logger.e("开始请求开屏广告[BAIDU]");
                                    ShareprefereUtil.getInstance(SplashScreenActivity.this).saveData("PROP_KEY_SDK_INIT_AD_FROM", 0);
                                    getBD_AD();
                                } else {
                                    Logger.e("开始请求开屏广告[IAD]");
                                    requestAd();
                                    ShareprefereUtil.getInstance(SplashScreenActivity.this).saveData("PROP_KEY_SDK_INIT_AD_FROM", 2);
                                }
                            }
                        }
                    }

                }
            }
        }, 1000);

    }

    /**
     * Guards jumpNextActivity so that the timer chains, ad dismissals and broadcasts together
     * finish at most once.
     */
    boolean isToMain = false;

    private void jumpNextActivity() {
        try {
            if (!isToMain) {

                DspAdManager.getInstance();
                // Cleared on the way out, after getInstance has made sure the manager exists.
                DspAdManager.canUpload = false;
                finish();
                isToMain = true;
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Swallowing BACK keeps the user from skipping the splash; every other key goes to the
        // default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns a NinePatchDrawable only when the path contains ".9." past its first character and
     * the decoded bitmap carries a valid nine-patch chunk. Otherwise it returns a plain
     * BitmapDrawable; "bg.9.png" qualifies, but ".9.png" does not, because indexOf gives 0.
     */
    public static Drawable getDrawableByAssets(Context context, String path) {
        Drawable bg = null;
        Bitmap bmp = getAssetsBitmap(context, path);
        if (path.indexOf(".9.") > 0) {
            byte[] chunk = bmp.getNinePatchChunk();
            boolean result = NinePatch.isNinePatchChunk(chunk);
            Resources resources = context.getResources();
            if (result) {
                // An empty Rect is passed, so the drawable gets zero padding.
                Rect rect = new Rect();
                bg = new NinePatchDrawable(resources, bmp, chunk, rect, path);
            } else {
                bg = new BitmapDrawable(resources, bmp);
            }
        } else {
            bg = new BitmapDrawable(context.getResources(), bmp);
        }
        return bg;
    }

    public static Bitmap getAssetsBitmap(Context context, String path) {
        // Returns null for null arguments, and also when the asset cannot be opened or decoded.
        if (context == null || path == null) {
            return null;
        }
        Bitmap bitmap = null;
        try {
            InputStream inputStream = context.getResources().getAssets().open(path);
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public void requestAd() {
        // Adds a full-size layer over the splash image so the requested ad has its own parent
        // view.
        container = new RelativeLayout(this);
        LayoutParams adParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        container.setLayoutParams(adParams);
        rootView.addView(container);
        setContentView(rootView);
        // The type 3 here matches the show(3) check and the getDspType() == 3 test in onSuccess.
        RequestManager.commonRequest(3, container, this);
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Unlike the onResume chain, this one is started only from onCreate. After a pause ends it,
     * only autoMainScreen can finish the splash.
     */
    public void timeOut() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isOnPause) {
                    timeoutCountdown = timeoutCountdown - 1;
                    if (timeoutCountdown <= 0) {

                        jumpNextActivity();
                    } else {
                        // Stops rescheduling once the splash has finished by another path.
                        if (!isToMain) {
                            timeOut();
                        }
                    }
                }
            }
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        splashScreenActivity = null;
        try {
            // Any exception from unregistering is caught, so a receiver that is no longer
            // registered does not crash onDestroy.
            unregisterReceiver(closeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(String s, Bundle bundle) {
        if (bundle != null) {
            ZZAdEntity zzAdEntity = (ZZAdEntity) bundle.getSerializable("zzAdEntity");
            // Only entities of type 3 trigger the display update; other types and a missing entity
            // are ignored.
            if (zzAdEntity != null && zzAdEntity.getDspType() == 3) {
                Logger.e("<展示开屏> 广告:   getDspType:" + zzAdEntity.getDspType());
                // Routed through jumpHandler so the view changes run on the thread that built the
                // handler, the main thread, even if the callback comes from elsewhere.
                jumpHandler.sendEmptyMessage(0);
            }
        }
    }

    @Override
    public void onFail(String s, Bundle bundle) {

    }

    /**
     * Created when the activity is constructed, so it is bound to the main thread's looper.
     */
    Handler jumpHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (rootView != null) {
                rootView.setVisibility(View.VISIBLE);
                // Gives the ad layer an opaque background so the splash image below does not show
                // through.
                container.setBackgroundColor(Color.WHITE);
            }

        }
    };


    //    开启一个获取公网IP的请求
    public void getIP() {
        // Runs off the main thread because it sends a network request.
        ThreadExecutorProxy.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = new JSONObject();
                try {
                    // Puts the device identifiers into the request body; getIP is called only
                    // where phone-state access is granted or not needed.
                    jsonObject.put("imei", ZZHttpParameUtils.getIMEI(SplashScreenActivity.this));
                    jsonObject.put("imsi", ZZHttpParameUtils.getIMSI(SplashScreenActivity.this));
                    jsonObject.put("mid", ZZHttpParameUtils.getMId(SplashScreenActivity.this));
                    jsonObject.put("appid", ZZHttpParameUtils.getAppId(SplashScreenActivity.this));
                    jsonObject.put("version", "2.4.5");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String requestIP_param = StringUtils.toString(jsonObject);
                LogUtils.i("DSP_CONFIG", "<DSP配置>DSP配置信息请求链接[http://ic.config.example/domain/domainConfig.do], 参数::->" + requestIP_param);
                ZZHttpRequestUtils.sendAGHttpRequestForPost(SplashScreenActivity.this, null, "http://ic.config.example/domain/domainConfig.do", requestIP_param, new ZZHttpRequestUtils.HttpRequestCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        // Only a JSONObject response is read; optString yields an empty string
                        // when "ip" is missing, which then replaces the earlier value.
                        if (response != null && response instanceof JSONObject) {
                            try {
                                IP = ((JSONObject) response).optString("ip");
                                Logger.e("[配置公网IP onSuccess]  " + IP);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailed(Object response) {
                        Logger.e("[配置公网IP onFailed]  " + response);
                    }

                    @Override
                    public void onException(String ex) {
                        Logger.e("[配置公网IP onException]  " + ex);
                    }
                }
                );
            }
        });
    }

    /**
     * Lets other components end the splash by broadcasting INTER_VIEW_CLOSE_ACTION.
     */
    BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            jumpNextActivity();
        }
    };


    public void registerCloseReceiver() {
        IntentFilter closeFilter = new IntentFilter();
        closeFilter.addAction(INTER_VIEW_CLOSE_ACTION);
        registerReceiver(closeReceiver, closeFilter);
    }

    public void gdtAD() {
        // Shows the ad inside rootView; dismissal finishes the splash, and a present event counts
        // it toward DspShowManager's splash tally.
        new SplashAD(this, rootView, APPID, AD_ID, new SplashADListener() {

            @Override
            public void onADDismissed() {
                jumpNextActivity();
            }

            @Override
            public void onNoAD(AdError error) {
                // A missing ad is only logged; the countdown chains still finish the splash.
                Logger.e("[GDT_ERRROR  code：" + error.getErrorCode() + "]  " + error.getErrorMsg());
            }

            @Override
            public void onADPresent() {  //开屏展示时调用此适配器方法。
                DspShowManager.getInstance(SplashScreenActivity.this).addSplashCount();
            }

            @Override
            public void onADClicked() {
            }

            @Override
            public void onADTick(long millisUntilFinished) {
            }

            @Override
            public void onADExposure() {
            }
        }, 5000);
    }


    public void getBD_AD() {
        // Applied before building SplashAd, so the cap is in place for this ad request.
        SplashAd.setMaxVideoCacheCapacityMb(50);    //设置开屏广告的视频缓存大小
        SplashAdListener listener = new SplashAdListener() {
            @Override
            public void onAdPresent() {
                //记录广告状态
                DspShowManager.getInstance(SplashScreenActivity.this).addSplashCount();
            }

            @Override
            public void onAdDismissed() {
                // Ending the ad ends the splash; a failed ad falls back to the countdown chains.
                jumpNextActivity();
            }

            @Override
            public void onAdFailed(String reason) {
            }

            @Override
            public void onAdClick() {
            }
        };
        new SplashAd(this, rootView, listener, "YOUR_BAIDU_AD_PLACE_ID", true);

    }

}
