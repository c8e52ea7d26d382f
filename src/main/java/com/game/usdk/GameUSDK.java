/*
 * Holds one process-wide SDK state: the context and params given to init, the switch-account
 * listener, and the platform that init creates. Call init first. Until then, every call except the
 * listener setter and the getters finds no platform and returns without effect, and getAppId
 * returns an empty string. After init, each game call and lifecycle hook goes unchanged to the
 * platform, which does the work.
 */
package com.game.usdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.game.usdk.listener.GameUExitListener;
import com.game.usdk.listener.GameUInitListener;
import com.game.usdk.listener.GameULoginListener;
import com.game.usdk.listener.GameULogoutListener;
import com.game.usdk.listener.GameUPayListener;
import com.game.usdk.listener.GameURealNameListener;
import com.game.usdk.listener.GameUSwitchAccountListener;
import com.game.usdk.model.GameUGameData;
import com.game.usdk.model.GameUOrder;
import com.game.usdk.model.GameUParams;
import com.game.usdk.platform.HwhmsPlatformSDK;
import com.game.usdk.platform.Platform;

/**
 * The game's entry to the SDK. Set the switch-account listener, call init with the game's activity,
 * then forward the calls and the activity's lifecycle here.
 */
public class GameUSDK {
    private static final GameUSDK INSTANCE = new GameUSDK();

    /**
     * Read by EventManager as the context for its event requests.
     */
    private Context context;
    /**
     * Also read by the network layer to send every request to the configured server address.
     */
    private GameUParams params;
    private GameUSwitchAccountListener switchAccountListener;
    /**
     * Null until init; every forwarding method checks it.
     */
    private Platform platform;

    public static GameUSDK getInstance() {
        return INSTANCE;
    }

    public GameUParams getParams() {
        return params;
    }

    /** @return the activity given to init */
    public Context getContext() {
        return context;
    }

    public String getAppId() {
        return params == null ? "" : params.getAppId();
    }

    public GameUSwitchAccountListener getSwitchAccountListener() {
        return switchAccountListener;
    }

    /**
     * Stored here rather than on the platform, so it can be set before init, as the example does.
     */
    public void setSwitchAccountListener(GameUSwitchAccountListener listener) {
        switchAccountListener = listener;
    }

    /**
     * Each call builds a new platform, so a second init drops the earlier one together with its
     * logged-in user. Params are stored before the platform is created, so any request made from
     * here on reads this app id and server address.
     */
    public void init(Activity activity, GameUParams params, GameUInitListener listener) {
        this.context = activity;
        this.params = params;
        platform = new HwhmsPlatformSDK(activity);
        platform.init(activity, listener);
    }

    public void login(Activity activity, GameULoginListener listener) {
        // A null platform means init was never called; the listener then gets no answer at all.
        if (platform != null) platform.login(activity, listener);
    }

    public void pay(Activity activity, GameUOrder order, GameUPayListener listener) {
        if (platform != null) platform.pay(activity, order, listener);
    }

    public void reportData(GameUGameData data) {
        if (platform != null) platform.reportData(data);
    }

    public void logout(Activity activity, GameULogoutListener listener) {
        if (platform != null) platform.logout(activity, listener);
    }

    public void exit(Activity activity, GameUExitListener listener) {
        if (platform != null) platform.exit(activity, listener);
    }

    public void queryAntiAddiction(Activity activity, GameURealNameListener listener) {
        if (platform != null) platform.queryAntiAddiction(activity, listener);
    }

    public void showFXRealNameView() {
        if (platform != null) platform.showFXRealNameView();
    }

    /**
     * Before init this call is lost, so a game must call init earlier in its own onCreate.
     */
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        if (platform != null) platform.onCreate(activity, savedInstanceState);
    }

    public void onRestart() {
        if (platform != null) platform.onRestart();
    }

    public void onStart() {
        if (platform != null) platform.onStart();
    }

    public void onResume() {
        if (platform != null) platform.onResume();
    }

    public void onPause() {
        if (platform != null) platform.onPause();
    }

    public void onStop() {
        if (platform != null) platform.onStop();
    }

    public void onDestroy() {
        if (platform != null) platform.onDestroy();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (platform != null) platform.onActivityResult(requestCode, resultCode, data);
    }

    public void onNewIntent(Intent intent) {
        if (platform != null) platform.onNewIntent(intent);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (platform != null) platform.onConfigurationChanged(newConfig);
    }

    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (platform != null) platform.onRequestPermissionResult(requestCode, permissions, grantResults);
    }
}
