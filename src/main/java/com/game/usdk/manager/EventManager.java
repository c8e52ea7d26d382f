/*
 * Builds an event request from the app id, the event code and the caller's parameters as one JSON
 * string, posts it, and only logs the answer. logAnswer supplies the same logging callback to
 * other managers.
 */
package com.game.usdk.manager;

import com.game.usdk.GameUSDK;
import com.game.usdk.xutils.http.net.SDKNetworkApi;
import com.game.usdk.xutils.http.net.SDKNetworkCallback;
import com.game.usdk.xutils.tools.log.LoggerU;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Posts SDK events (login/pay failures, exit) to the SDK server.
 */
public class EventManager {
    private static final String EVENT_URL = "https://sdk-api.example/sdk/event/post";

    /** The SDK's exit event. */
    public static final int EVENT_EXIT_GAME = 6050;

    public static void postEvent(int code, HashMap<String, String> params) {
        HashMap<String, String> request = new HashMap<>();
        request.put("appid", GameUSDK.getInstance().getAppId());
        request.put("event", String.valueOf(code));
        // The parameters travel as JSON text in one form field, and null becomes {}. For example,
        // postEvent(6050, {uid=7}) sends event "6050" with data {"uid":"7"}.
        request.put("data", new JSONObject(params == null ? new HashMap<String, String>() : params).toString());
        new SDKNetworkApi(GameUSDK.getInstance().getContext(), false)
                .postRequest(EVENT_URL, request, logAnswer("event " + code));
    }

    /** A callback that only logs the answer of the named request. */
    static SDKNetworkCallback logAnswer(final String what) {
        // Each of the three outcomes is logged with the request's name in front; none reaches the
        // game.
        return new SDKNetworkCallback() {
            @Override
            public void onSuccess(int code, String msg, String data) {
                LoggerU.i(what + " ok, data:" + data);
            }

            @Override
            public void onError(int code, String msg, String data) {
                LoggerU.e(what + " error, code:" + code + ", msg:" + msg);
            }

            @Override
            public void onNetError(String msg) {
                LoggerU.e(what + " net error:" + msg);
            }
        };
    }
}
