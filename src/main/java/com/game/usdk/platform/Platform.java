/*
 * Does the SDK-server part for every platform. The subclass's sign-in hands a platform account to
 * loginVerifyToken, and the server's answer becomes the SDK user. pay first creates an order on
 * the SDK server and only then calls the subclass's payPlatform with that answer. The user's uid
 * is shared by pay and the exit event, and logout clears it. The lifecycle and feature hooks are
 * empty, so a call forwarded from GameUSDK does nothing unless the subclass overrides it.
 */
package com.game.usdk.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.game.usdk.GameUSDK;
import com.game.usdk.listener.GameUExitListener;
import com.game.usdk.listener.GameUInitListener;
import com.game.usdk.listener.GameULoginListener;
import com.game.usdk.listener.GameULogoutListener;
import com.game.usdk.listener.GameUPayListener;
import com.game.usdk.listener.GameURealNameListener;
import com.game.usdk.listener.GameUSwitchAccountListener;
import com.game.usdk.manager.EventManager;
import com.game.usdk.model.GameUGameData;
import com.game.usdk.model.GameUOrder;
import com.game.usdk.model.GameUPlatformUser;
import com.game.usdk.model.GameUser;
import com.game.usdk.weidget.GameUSDKCommonDialog;
import com.game.usdk.xutils.http.net.SDKNetworkApi;
import com.game.usdk.xutils.http.net.SDKNetworkCallback;
import com.game.usdk.xutils.tools.log.LoggerU;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The SDK side of a platform: login verification, SDK orders, logout and the exit dialog. A
 * subclass does the platform's own sign-in and payment and may override the lifecycle hooks.
 */
public abstract class Platform {
    private static final String LOGIN_VERIFY_URL = "https://sdk-api.example/sdk/login/verify";
    private static final String ORDER_CREATE_URL = "https://sdk-api.example/sdk/order/create";

    protected Context platformContext;
    protected GameUSwitchAccountListener switchAccountListener;
    /**
     * Sent as pay_ext with every order; stays empty unless the subclass sets it.
     */
    protected String payExtData = "";
    /**
     * Replaced only by a non-empty addiction_extdata in a login answer, so a later login without
     * it keeps the earlier value.
     */
    protected String addictionExtdata = "";
    /**
     * Overwritten by every readable login answer, with an empty string when the answer lacks it.
     */
    protected String verifyTokenExtdata = "";

    /** The SDK user of the last verified login; null when logged out. */
    private GameUser sdkUser;

    public Platform(Context context) {
        platformContext = context;
    }

    /**
     * Nothing in this class answers the init listener, so only the subclass can report how init
     * ended.
     */
    protected abstract void initPlatform(Context context, GameUInitListener listener);

    protected abstract void loginPlatform(Context context, GameULoginListener listener);

    protected abstract void payPlatform(Context context, GameUOrder order, String currencyString,
                                        String payData, GameUPayListener listener);

    public void init(Context context, GameUInitListener listener) {
        initPlatform(context, listener);
    }

    public void login(Context context, GameULoginListener listener) {
        loginPlatform(context, listener);
    }

    /**
     * Sends the platform account to the SDK server; a verified account becomes the SDK user.
     */
    protected void loginVerifyToken(Context context, GameUPlatformUser user, final GameULoginListener l) {
        HashMap<String, String> params = new HashMap<>();
        params.put("appid", GameUSDK.getInstance().getAppId());
        params.put("puid", user.getPuid());
        params.put("ptoken", user.getPtoken());
        params.put("puname", user.getPuname());
        params.put("pdata", user.getPdata());
        // The request runs in the background, and the listener is answered on the main thread. A
        // refused login gets the server's code; a failed request or an unreadable answer gets -1.
        new SDKNetworkApi(context, true).postRequest(LOGIN_VERIFY_URL, params, new SDKNetworkCallback() {
            @Override
            public void onSuccess(int code, String msg, String data) {
                loginSuccess(data, l);
            }

            @Override
            public void onError(int code, String msg, String data) {
                l.loginFail(code, msg);
            }

            @Override
            public void onNetError(String msg) {
                l.loginFail(-1, msg);
            }
        });
    }

    /**
     * @param respData the verify answer's data: uid, uname, token, verify_token_extdata, addiction_extdata
     */
    protected void loginSuccess(String respData, GameULoginListener l) {
        GameUser user;
        try {
            JSONObject json = new JSONObject(respData);
            // uid is required: getString throws when it is missing, and the login then fails with
            // -1. uname and token default to empty, so {"uid":"7"} gives user 7 with an empty name
            // and token.
            user = new GameUser(json.getString("uid"), json.optString("uname", ""), json.optString("token", ""));
            verifyTokenExtdata = json.optString("verify_token_extdata", "");
            String addiction = json.optString("addiction_extdata", "");
            if (!TextUtils.isEmpty(addiction)) {
                addictionExtdata = addiction;
            }
        } catch (Exception e) {
            LoggerU.e("login answer unreadable: " + respData);
            l.loginFail(-1, "login answer unreadable");
            return;
        }
        // The user is replaced only after the whole answer was read, so a failed parse leaves the
        // earlier user and its uid in place.
        sdkUser = user;
        l.loginSuccess(user);
    }

    /**
     * Creates the SDK order, then hands its payData to the platform's payment.
     */
    public void pay(final Context context, final GameUOrder order, final GameUPayListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("appid", GameUSDK.getInstance().getAppId());
        // Empty when no login has been verified; the order is still requested.
        params.put("uid", getUid());
        params.put("cp_order_id", order.getCpOrderId());
        params.put("product_id", order.getProductId());
        params.put("product_name", order.getProductName());
        params.put("money", String.valueOf(order.getMoney()));
        params.put("ext", order.getExt());
        params.put("pay_ext", payExtData);
        new SDKNetworkApi(context, true).postRequest(ORDER_CREATE_URL, params, new SDKNetworkCallback() {
            @Override
            public void onSuccess(int code, String msg, String data) {
                // The currency comes from pay_data.currency in the data. It falls back to CNY when
                // either is missing or the data is not JSON, so {"pay_data":{"currency":"USD"}}
                // gives USD.
                String currency = "CNY";
                try {
                    JSONObject payJson = new JSONObject(data).optJSONObject("pay_data");
                    if (payJson != null) {
                        currency = payJson.optString("currency", "CNY");
                    }
                } catch (Exception e) {
                    LoggerU.e("order payData unreadable: " + data);
                }
                // The platform gets the whole data text, not only pay_data, and is called even
                // when that text could not be read.
                payPlatform(context, order, currency, data, listener);
            }

            @Override
            public void onError(int code, String msg, String data) {
                listener.payFail(code, msg);
            }

            @Override
            public void onNetError(String msg) {
                listener.payFail(-1, msg);
            }
        });
    }

    public void logout(Context context, GameULogoutListener listener) {
        // Local only: no request is made, and from here on pay and the exit event send an empty
        // uid.
        sdkUser = null;
        if (listener != null) {
            listener.logoutSuccess();
        }
    }

    /** Posts the SDK's exit event with the current uid. */
    protected void reportSDKExitEvent() {
        HashMap<String, String> params = new HashMap<>();
        // The uid is read when the button is pressed, so it is empty after logout.
        params.put("uid", getUid());
        EventManager.postEvent(EventManager.EVENT_EXIT_GAME, params);
    }

    /**
     * Asks whether to leave the game; leaving reports the exit event and calls exitSuccess().
     */
    protected void showExitDialog(Context context, final GameUExitListener listener) {
        final GameUSDKCommonDialog dialog = new GameUSDKCommonDialog(context);
        dialog.show();
        dialog.setTitle("退出游戏");
        dialog.setMessage("确定要退出游戏吗？");
        dialog.setButton1("退出游戏", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exit event is posted in the background and exitSuccess follows at once,
                // without waiting for the server's answer.
                dialog.dismiss();
                reportSDKExitEvent();
                listener.exitSuccess();
            }
        });
        // Staying only closes the dialog; the exit listener is then never called.
        dialog.setButton2("继续游戏", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private String getUid() {
        return sdkUser == null ? "" : sdkUser.getUid();
    }

    // Hooks a platform may override; the subclass calls them through super.

    public void exit(Context context, GameUExitListener listener) {
    }

    public void reportData(GameUGameData data) {
    }

    public void queryAntiAddiction(Context context, GameURealNameListener listener) {
    }

    public void showFXRealNameView() {
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
    }

    public void onRestart() {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
