/*
 * Sends one anti-addiction report per call and only logs the server's answer. The report carries
 * the app id, the data last given to setPushPdata and the extdata passed in.
 */
package com.game.usdk.manager;

import android.content.Context;

import com.game.usdk.GameUSDK;
import com.game.usdk.xutils.http.net.SDKNetworkApi;

import java.util.HashMap;

/**
 * Reports the player's anti-addiction data to the SDK server.
 */
public class AntiAddictionManager {
    private static final String REPORT_URL = "https://sdk-api.example/sdk/anti_addiction/report";
    private static final AntiAddictionManager INSTANCE = new AntiAddictionManager();

    /**
     * Empty until set; every later report reuses it until it is replaced.
     */
    private String pushPdata = "";

    public static AntiAddictionManager getInstance() {
        return INSTANCE;
    }

    /**
     * @param pdata the anti-addiction data the next report carries
     */
    public void setPushPdata(String pdata) {
        this.pushPdata = pdata;
    }

    public void fxAuthControllerRequest(Context context, String verifyTokenExtdata) {
        HashMap<String, String> params = new HashMap<>();
        params.put("appid", GameUSDK.getInstance().getAppId());
        params.put("pdata", pushPdata);
        params.put("extdata", verifyTokenExtdata);
        // SDKNetworkApi swaps the fixed URL's scheme, host and port for the configured server, and
        // the answer arrives on the main thread.
        new SDKNetworkApi(context, false).postRequest(REPORT_URL, params, EventManager.logAnswer("anti-addiction report"));
    }
}
