// Stand-in for the HMS game player's anti-addiction info (no registry serves it): minutes played since GAMEBEGIN.
package com.huawei.hms.jos.games.player;

import android.os.SystemClock;

public class PlayerExtraInfo {
    private final boolean isRealName;
    private final boolean isAdult;
    private final String openId;
    private final String playerId;
    private final long beginTime;

    /** @param beginTime SystemClock.elapsedRealtime() of the GAMEBEGIN event */
    public PlayerExtraInfo(boolean isRealName, boolean isAdult, String openId, String playerId, long beginTime) {
        this.isRealName = isRealName;
        this.isAdult = isAdult;
        this.openId = openId;
        this.playerId = playerId;
        this.beginTime = beginTime;
    }

    public boolean getIsRealName() {
        return isRealName;
    }

    public boolean getIsAdult() {
        return isAdult;
    }

    public String getOpenId() {
        return openId;
    }

    public String getPlayerId() {
        return playerId;
    }

    /** Whole minutes played since GAMEBEGIN. */
    public int getPlayerDuration() {
        return (int) ((SystemClock.elapsedRealtime() - beginTime) / 60000L);
    }
}
