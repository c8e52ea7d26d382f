// Stand-in for the HMS game trial callback (no registry serves it): told when an unverified player's trial hour ends.
package com.huawei.hms.jos.games.player;

public interface GameTrialProcess {
    void onTrialTimeout();

    void onCheckRealNameResult(boolean isRealName);
}
