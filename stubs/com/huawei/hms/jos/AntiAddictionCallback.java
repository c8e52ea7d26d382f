// Stand-in for the HMS game anti-addiction callback (no registry serves it): told when a minor must leave the game.
package com.huawei.hms.jos;

public interface AntiAddictionCallback {
    void onExit();
}
