package com.game.usdk.listener;

/**
 * Listener the game hands to the anti-addiction query; nothing calls it yet.
 */
public interface GameURealNameListener {
}
