package com.game.usdk.xutils.http.net;

/**
 * The SDK server's answer, delivered on the main thread.
 */
public interface SDKNetworkCallback {
    /** code 0. */
    void onSuccess(int code, String msg, String data);

    /** Any other code. */
    void onError(int code, String msg, String data);

    /** No answer, an IO error or an answer that is not the expected JSON. */
    void onNetError(String msg);
}
