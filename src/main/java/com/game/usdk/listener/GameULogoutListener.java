package com.game.usdk.listener;

/**
 * Tells the game that the user logged out.
 */
public interface GameULogoutListener {
    /**
     * Platform.logout calls this at once, after clearing the SDK user.
     */
    void logoutSuccess();
}
