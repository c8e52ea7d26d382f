package com.game.usdk.listener;

/**
 * Tells the game how SDK init ended.
 */
public interface GameUInitListener {
    void initSuccess();

    /**
     * The code and message are whatever the platform subclass reports.
     */
    void initFail(int code, String msg);
}
