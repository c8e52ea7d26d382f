package com.game.usdk.xutils.tools.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtil {

    /**
     * Shows a short toast on the main thread, from any thread.
     */
    public static void toast(final Context context, final String msg) {
        // Toasts need a Looper thread. Posting to the main looper lets background threads call
        // this, and the toast appears after the main thread's current work.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
