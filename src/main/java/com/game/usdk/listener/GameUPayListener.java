package com.game.usdk.listener;

/**
 * Tells the game how a payment ended.
 */
public interface GameUPayListener {
    void paySuccess();

    /**
     * code is the order server's nonzero code, or -1 when the request failed.
     */
    void payFail(int code, String msg);
}
