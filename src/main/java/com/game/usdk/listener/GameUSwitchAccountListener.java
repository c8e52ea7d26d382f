package com.game.usdk.listener;

/**
 * Tells the game that the account was signed out, so it can show its login again.
 */
public interface GameUSwitchAccountListener {
    /**
     * GameUSDK stores this listener and passes it out through getSwitchAccountListener.
     */
    void logoutSuccess();
}
