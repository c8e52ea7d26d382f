package com.game.usdk.listener;

/**
 * Tells the game that the player chose to leave.
 */
public interface GameUExitListener {
    /**
     * From showExitDialog, this is called after the exit event is posted. Declining calls nothing.
     */
    void exitSuccess();
}
