/*
 * Sends one form POST per call on a new thread. serverUrl first redirects the fixed URL to the
 * configured server. post then writes the UTF-8 form and reads the whole body, which is parsed as
 * {"code","msg","data"}. The outcome is posted to the main looper: code 0 calls onSuccess and any
 * other code calls onError. Any exception, such as a timeout, an HTTP error status or a body
 * without a JSON code, calls onNetError. Concurrent requests run independently, so their answers
 * may arrive in any order.
 */
package com.game.usdk.xutils.http.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.game.usdk.GameUSDK;
import com.game.usdk.model.GameUParams;
import com.game.usdk.xutils.tools.utils.CommonUtils;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Scanner;

/**
 * Form POSTs to the SDK server. The request runs on a background thread and the answer
 * {"code","msg","data"} comes back on the main thread.
 */
public class SDKNetworkApi {
    /**
     * Connect and read each get 10 s.
     */
    private static final int TIMEOUT_MS = 10 * 1000;

    /**
     * Bound to the main looper when the object is built, so it can be built on any thread and the
     * callbacks still run on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * @param showLoading kept for callers; this build shows no progress UI
     */
    public SDKNetworkApi(Context context, boolean showLoading) {
    }

    public void postRequest(final String url, final Map<String, String> params, final SDKNetworkCallback callback) {
        new Thread() {
            @Override
            public void run() {
                final int code;
                final String msg;
                final String data;
                try {
                    JSONObject json = new JSONObject(post(serverUrl(url), params));
                    // A missing code throws here and is reported as a network error.
                    code = json.getInt("code");
                    msg = json.optString("msg", "");
                    Object value = json.opt("data");
                    // data is passed on as text: an object becomes its JSON, a string stays as it
                    // is, and a missing or null value gives an empty string.
                    data = value == null || value == JSONObject.NULL ? "" : value.toString();
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onNetError("request failed: " + e);
                        }
                    });
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (code == 0) {
                            callback.onSuccess(code, msg, data);
                        } else {
                            callback.onError(code, msg, data);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Replaces scheme, host and port of the url with the server address setting; path and query kept.
     */
    private static String serverUrl(String url) throws Exception {
        GameUParams params = GameUSDK.getInstance().getParams();
        if (params == null || TextUtils.isEmpty(params.getServerUrl())) {
            return url;
        }
        // Trailing slashes are dropped from the setting before the URL's path and query are added,
        // so a setting ending in "/" and the path "/sdk/order/create" join with one slash.
        return params.getServerUrl().replaceAll("/+$", "") + new URL(url).getFile();
    }

    private static String post(String url, Map<String, String> params) throws Exception {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Entries join in the map's iteration order, with each key and value URL-encoded.
            form.append(form.length() > 0 ? "&" : "").append(CommonUtils.urlEncode(entry.getKey()))
                    .append('=').append(CommonUtils.urlEncode(entry.getValue()));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                // The \A delimiter makes the whole body one token; an empty body gives "", which
                // then fails JSON parsing.
                Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
                return scanner.hasNext() ? scanner.next() : "";
            }
        } finally {
            connection.disconnect();
        }
    }
}
