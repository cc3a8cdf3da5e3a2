/*
 * Singleton that starts the ad modules and fetches an "ip" value from a configuration endpoint.
 * getInstance keeps only the context passed on its first call; later calls return the same
 * instance with that context. init schedules the IP request on a background executor and then,
 * without waiting, sets up the listener, the DSP ad manager, the init-info upload, the download
 * manager and polling, in that order. A successful JSON reply stores its "ip" field in
 * SplashScreenActivity.IP. getAdToLoad hands a layout and callback to DspAdApi.
 */
package com.zz.sdk;

import android.content.Context;
import android.widget.RelativeLayout;

import com.dbs.Logger;
import com.dbs.service.AppOpenListener;
import com.evvario.rootcheck.SplashScreenActivity;
import com.zz.sdk.core.DspAdApi;
import com.zz.sdk.core.DspAdManager;
import com.zz.sdk.core.common.download.DownloadFileManager;
import com.zz.sdk.core.common.http.ZZHttpParameUtils;
import com.zz.sdk.core.common.http.ZZHttpRequestUtils;
import com.zz.sdk.core.common.init.SDKInitManager;
import com.zz.sdk.framework.thread.ThreadExecutorProxy;
import com.zz.sdk.framework.utils.LogUtils;
import com.zz.sdk.framework.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AdInitManager {


    /**
     * Null until the first getInstance call.
     */
    public static AdInitManager adInitManager;
    private static Context mContext;

    private AdInitManager() {

    }

    public static AdInitManager getInstance(Context context) {
        if (adInitManager == null) {
            adInitManager = new AdInitManager();
            // The context is captured only when the instance is created; contexts passed later are
            // ignored.
            mContext = context;
        }

        return adInitManager;
    }

    public void init() {

        Logger.e("初始化广告模块");
        // Only schedules the request and returns at once, so the remaining setup does not depend
        // on the IP having arrived.
        getIP();

        //初始化SDK
        AppOpenListener.getInstance(mContext);
        DspAdManager.getInstance().init(mContext);
        SDKInitManager.uploadInitInfo();
        DownloadFileManager.init();
        DspAdApi.onPolling();
    }

    public void getIP() {
        ThreadExecutorProxy.execute(new Runnable() {
            @Override
            public void run() {
                // If a put fails, the JSONException is printed and the body is sent with whatever
                // fields were already added.
                JSONObject object = new JSONObject();
                try {
                    object.put("imei",ZZHttpParameUtils.getIMEI(mContext));
                    object.put("imsi",ZZHttpParameUtils.getIMSI(mContext));
                    object.put("mid",ZZHttpParameUtils.getMId(mContext));
                    object.put("appid",ZZHttpParameUtils.getAppId(mContext));
                    object.put("version", "2.4.5");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String requestPara = StringUtils.toString(object);
                LogUtils.i("DSP_CONFIG", "<DSP配置>DSP配置信息请求链接[http://config.adhost.example/domain/domainConfig.do], 参数::->" + requestPara);

                ZZHttpRequestUtils.sendAGHttpRequestForPost(mContext, null, "http://config.adhost.example/domain/domainConfig.do", requestPara, new ZZHttpRequestUtils.HttpRequestCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        // The instanceof test is already false for null. Results that are not
                        // JSONObjects are ignored.
                        if(result != null && result instanceof JSONObject){
                            JSONObject jsonObject = (JSONObject)result;
                            try {
                                // optString returns an empty string when "ip" is missing, so IP
                                // becomes "" rather than null.
                                SplashScreenActivity.IP = jsonObject.optString("ip");
                                Logger.e("[配置公网IP onSuccess]  " + SplashScreenActivity.IP);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    @Override
                    public void onFailed(Object reason) {
                        Logger.e("[配置公网IP onFailed]  " + reason);
                    }
                    @Override
                    public void onException(String reason) {
                        Logger.e("[配置公网IP onException]  " + reason);
                    }
                });
            }
        });
    }

    /**
     * Forwards the layout and callback to DspAdApi.showAd with fixed numeric arguments.
     */
    public void getAdToLoad(RelativeLayout relativeLayout, DspAdApi.ICallback callback) {
        DspAdApi.showAd(relativeLayout,0,
                0,3, callback);
    }





}
