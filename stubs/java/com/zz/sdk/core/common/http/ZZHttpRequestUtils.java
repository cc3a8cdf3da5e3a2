/*
 * Stand-in for the zz SDK's HTTP helper, which can't be had here: a small working replacement that
 * makes the real request with HttpURLConnection and answers the callback on the calling thread.
 */
package com.zz.sdk.core.common.http;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class ZZHttpRequestUtils {

    public interface HttpRequestCallback {
        void onSuccess(Object result);

        void onFailed(Object reason);

        void onException(String reason);
    }

    public static void sendHttpRequestForGet(Context context, Map<String, String> headers, String url,
                                             Map<String, String> params, boolean useCaches, HttpRequestCallback callback) {
        StringBuilder fullUrl = new StringBuilder(url);
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                fullUrl.append(fullUrl.indexOf("?") < 0 ? '?' : '&').append(param.getKey()).append('=').append(param.getValue());
            }
        }
        request("GET", headers, fullUrl.toString(), null, useCaches, callback);
    }

    public static void sendAGHttpRequestForPost(Context context, Map<String, String> headers, String url,
                                                String body, HttpRequestCallback callback) {
        request("POST", headers, url, body, false, callback);
    }

    private static void request(String method, Map<String, String> headers, String url, String body,
                                boolean useCaches, HttpRequestCallback callback) {
        String answer;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setUseCaches(useCaches);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                callback.onFailed(status);
                return;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                answer = bytes.toString("UTF-8");
            }
        } catch (IOException e) {
            Log.w("ZZHttpRequestUtils", method + " " + url + " " + e);
            callback.onException(String.valueOf(e));
            return;
        }
        try {
            callback.onSuccess(new JSONObject(answer));
        } catch (JSONException e) {
            callback.onException(String.valueOf(e));
        }
    }
}
