// Stand-in for the HMS game player (no registry serves it): every value derived from the signed-in account.
package com.huawei.hms.jos.games.player;

import com.huawei.hms.support.hwid.result.AuthHuaweiId;

import java.util.UUID;

/** Ids are fixed per account; the access token and signatures also depend on the sign time. */
public class Player {
    private final String account;
    private final String signTs = String.valueOf(System.currentTimeMillis());

    public Player(String account) {
        this.account = account;
    }

    private static String digest(String text) {
        return UUID.nameUUIDFromBytes(text.getBytes()).toString().replace("-", "");
    }

    public String getAccessToken() {
        return digest("accessToken/" + account + "/" + signTs);
    }

    public String getDisplayName() {
        return new AuthHuaweiId(account).getDisplayName();
    }

    public String getOpenId() {
        return new AuthHuaweiId(account).getOpenId();
    }

    public String getOpenIdSign() {
        return digest(getOpenId() + "/" + signTs);
    }

    public String getPlayerId() {
        return digest("playerId/" + account);
    }

    public String getPlayerSign() {
        return digest(getPlayerId() + "/" + signTs);
    }

    public String getSignTs() {
        return signTs;
    }

    public int getLevel() {
        // Always 1 in this stub; the real Player gives the player's level.
        return 1;
    }
}
