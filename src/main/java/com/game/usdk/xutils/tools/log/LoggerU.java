package com.game.usdk.xutils.tools.log;

import android.util.Log;

/**
 * The SDK's log lines, under the tag "GameUSDK".
 */
public class LoggerU {
    /**
     * Filter logcat on this tag to see every line written through this class.
     */
    private static final String TAG = "GameUSDK";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
