// Stand-in for the HMS game players client (no registry serves it): player, play-time events and anti-addiction timers from StubControl.
package com.huawei.hms.jos.games;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Tasks;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.jos.AntiAddictionCallback;
import com.huawei.hms.jos.JosAppsClient;
import com.huawei.hms.jos.games.player.GameTrialProcess;
import com.huawei.hms.jos.games.player.Player;
import com.huawei.hms.jos.games.player.PlayerExtraInfo;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import standin.StubControl;

/**
 * State is per process, like the service behind it: a minor's open play sessions (transaction id ->
 * info, also the token of its 90-minute exit timer) and an unverified player's one trial hour.
 */
public class PlayersClient {
    private static final long TRIAL_TIME = 60 * 60 * 1000L;
    private static final long MINOR_PLAY_TIME = 90 * 60 * 1000L;
    private static final Object TRIAL_TOKEN = new Object();

    private static final Map<String, PlayerExtraInfo> sessions = new HashMap<>();
    private static GameTrialProcess trialProcess;
    private static boolean trialStarted;
    private static AppPlayerInfo savedPlayerInfo;
    private static Handler timers;

    PlayersClient() {
    }

    /** The last player info saved, for tests. */
    public static AppPlayerInfo getSavedPlayerInfo() {
        return savedPlayerInfo;
    }

    /** How many play sessions are open (GAMEBEGIN without GAMEEND), for tests. */
    public static int getOpenSessions() {
        return sessions.size();
    }

    public static void reset() {
        if (timers != null) {
            timers.removeCallbacksAndMessages(null);
            timers = null;
        }
        sessions.clear();
        trialProcess = null;
        trialStarted = false;
        savedPlayerInfo = null;
    }

    public Task<Player> getGamePlayer(boolean isRequirePlayerId) {
        Integer failure = StubControl.failure("getGamePlayer");
        String account = HuaweiIdAuthService.getSignedInAccount();
        if (failure != null) {
            return fail(failure, "getGamePlayer failed");
        }
        if (account == null) {
            return fail(7013, "no account signed in");
        }
        return Tasks.fromResult(new Player(account));
    }

    public void setGameTrialProcess(GameTrialProcess process) {
        trialProcess = process;
    }

    /** eventType "GAMEBEGIN" or "GAMEEND"; a GAMEEND's eventId is the transaction id GAMEBEGIN gave. */
    public Task<String> submitPlayerEvent(String playerId, String eventId, String eventType) {
        Integer failure = StubControl.failure("submitPlayerEvent");
        if (failure != null) {
            return fail(failure, "submitPlayerEvent failed");
        }
        if ("GAMEEND".equals(eventType)) {
            PlayerExtraInfo session = eventId == null ? null : sessions.remove(eventId);
            if (session == null) {
                return fail(7002, "unknown transaction");
            }
            timers().removeCallbacksAndMessages(session);
            return Tasks.fromResult("{\"transactionId\":\"" + eventId + "\"}");
        }
        if (!StubControl.isRealName()) {
            if (!trialStarted) {
                trialStarted = true;
                timers().postAtTime(PlayersClient::endTrial, TRIAL_TOKEN, SystemClock.uptimeMillis() + TRIAL_TIME);
            }
            return fail(7022, "player has not verified a real name");
        }
        if (StubControl.isAdult()) {
            return fail(7022, "player is an adult");
        }
        String account = HuaweiIdAuthService.getSignedInAccount();
        String transactionId = UUID.randomUUID().toString();
        PlayerExtraInfo session = new PlayerExtraInfo(true, false,
                account == null ? "" : new AuthHuaweiId(account).getOpenId(), playerId, SystemClock.elapsedRealtime());
        sessions.put(transactionId, session);
        timers().postAtTime(PlayersClient::exitMinor, session, SystemClock.uptimeMillis() + MINOR_PLAY_TIME);
        return Tasks.fromResult("{\"transactionId\":\"" + transactionId + "\"}");
    }

    public Task<PlayerExtraInfo> getPlayerExtraInfo(String transactionId) {
        Integer failure = StubControl.failure("getPlayerExtraInfo");
        if (failure != null) {
            return fail(failure, "getPlayerExtraInfo failed");
        }
        PlayerExtraInfo session = transactionId == null ? null : sessions.get(transactionId);
        if (session == null) {
            return fail(7002, "no extra info for this transaction");
        }
        return Tasks.fromResult(session);
    }

    public Task<Void> savePlayerInfo(AppPlayerInfo info) {
        Integer failure = StubControl.failure("savePlayerInfo");
        if (failure != null) {
            return fail(failure, "savePlayerInfo failed");
        }
        // The info is only kept in memory for getSavedPlayerInfo, whereas HMS sends the saved
        // player info to its game server.
        savedPlayerInfo = info;
        return Tasks.fromResult(null);
    }

    private static void endTrial() {
        if (trialProcess != null) {
            trialProcess.onTrialTimeout();
            trialProcess.onCheckRealNameResult(StubControl.isRealName());
        }
    }

    private static void exitMinor() {
        AntiAddictionCallback callback = JosAppsClient.getAntiAddictionCallback();
        if (callback != null) {
            callback.onExit();
        }
    }

    private static Handler timers() {
        if (timers == null) {
            timers = new Handler(Looper.getMainLooper());
        }
        return timers;
    }

    private static <T> Task<T> fail(int code, String message) {
        return Tasks.fromException(new ApiException(new Status(code, message)));
    }
}
