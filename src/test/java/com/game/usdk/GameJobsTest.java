/*
 * Runs each main SDK job once through GameUSDK.getInstance(), as a game would: init, login, pay,
 * role reports, logout, exit, play-time checks and update prompts. Each test sets platform
 * behaviour through StubControl and makes the calls. It then uses await until the tags in calls,
 * the requests StubServer recorded or the clients' static state show the outcome.
 */
package com.game.usdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Pair;

import com.game.usdk.model.GameUGameData;
import com.game.usdk.model.GameUParams;
import com.huawei.hms.analytics.HiAnalyticsInstance;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.jos.AppUpdateClient;
import com.huawei.hms.jos.games.PlayersClient;
import com.huawei.hms.jos.games.buoy.BuoyClient;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.StubControl;

/** One test a job, through GameUSDK as a game calls it. */
public class GameJobsTest extends SdkTestBase {

    @Test
    public void initSucceedsOnlyWithASwitchAccountListener() {
        init();
        assertTrue(BuoyClient.isShown());

        // calls is cleared so that only the answer of the second init is compared; without a
        // switch-account listener, that answer must be initFail with code -1.
        calls.clear();
        GameUSDK.getInstance().setSwitchAccountListener(null);
        GameUSDK.getInstance().init(activity, new GameUParams("104857600", "app-key"), this);
        assertEquals("[initFail:-1]", calls.toString());
    }

    @Test
    public void loginGivesTheServersUidAndBeginsAMinorsPlay() throws Exception {
        // A minor's login opens one player session and leads to an anti-addiction report whose
        // extdata JSON holds the uid from login.
        StubControl.setAdult(false);
        initAndLogin();
        assertEquals(1, PlayersClient.getOpenSessions());
        await(() -> !server.antiAddictionReports().isEmpty());
        String extdata = server.antiAddictionReports().get(0).get("extdata");
        assertEquals(uid, new JSONObject(extdata).getString("uid"));
    }

    @Test
    public void unpaidPurchasePageIsReportedAsCancelled() {
        // Payment is not set to succeed, so answering the page with its own intent counts as a
        // cancel: event 6044 and no paySuccess. The page must carry the first order number in
        // server.orders() as developerPayload.
        initAndLogin();
        pay("coin_60");
        ShadowActivity.IntentForResult page = awaitPage();
        String orderNo = server.orders().keySet().iterator().next();
        assertEquals(orderNo, page.intent.getStringExtra("developerPayload"));
        assertEquals("coin_60", page.intent.getStringExtra("productId"));
        answer(page);
        await(() -> eventCodes().contains("6044"));
        assertFalse(calls.contains("paySuccess"));
    }

    @Test
    public void paidPurchaseIsDeliveredAndConsumed() {
        StubControl.setPay(true);
        initAndLogin();
        pay("coin_60");
        answer(awaitPage());
        // Success needs both a delivery with the same order id and the owned purchase consumed,
        // which leaves the owned list empty.
        await(() -> !server.deliveries().isEmpty() && IapClient.getOwnedPurchases().isEmpty());
        assertTrue(calls.contains("paySuccess"));
        assertEquals(server.orders().keySet().iterator().next(), server.deliveries().get(0).get("order_id"));
    }

    @Test
    public void ownedPurchaseFoundAtLoginIsDelivered() {
        initAndLogin();
        pay("coin_300");
        ShadowActivity.IntentForResult page = awaitPage();
        // the page took the money but its answer never reached the game
        StubControl.setPay(true);
        // Parsing the intent directly, instead of answering the activity, leaves one owned
        // purchase that the SDK has not handled; the next login must deliver and consume it.
        Iap.getIapClient(activity).parsePurchaseResultInfoFromIntent(page.intent);
        assertEquals(1, IapClient.getOwnedPurchases().size());

        GameUSDK.getInstance().login(activity, this);
        await(() -> server.deliveries().size() == 1 && IapClient.getOwnedPurchases().isEmpty());
        assertEquals("coin_300", server.deliveries().get(0).get("productId"));
    }

    @Test
    public void reportDataSavesRolesButNotOtherTypes() {
        initAndLogin();
        GameUGameData data = new GameUGameData();
        // Type 1001 saves nothing. Type 1002 saves the role name set earlier on the same object,
        // with the role level as the rank string "7".
        data.setDataType(1001);
        data.setRoleName("knight");
        GameUSDK.getInstance().reportData(data);
        assertNull(PlayersClient.getSavedPlayerInfo());

        data.setDataType(1002);
        data.setZoneId("s1");
        data.setRoleLevel(7);
        GameUSDK.getInstance().reportData(data);
        await(() -> PlayersClient.getSavedPlayerInfo() != null);
        assertEquals("knight", PlayersClient.getSavedPlayerInfo().role);
        assertEquals("7", PlayersClient.getSavedPlayerInfo().rank);
    }

    @Test
    public void logoutEndsPlaySignsOutAndTellsTheGame() {
        // Logout must also fire the switch-account callback; the last super_logout event carries
        // the analytics user id read before logout and the uid from login.
        StubControl.setAdult(false);
        initAndLogin();
        String playerId = HiAnalyticsInstance.getUserId();
        GameUSDK.getInstance().logout(activity, this);
        await(() -> calls.contains("logout") && calls.contains("switchAccount"));
        assertNull(HuaweiIdAuthService.getSignedInAccount());
        assertEquals(0, PlayersClient.getOpenSessions());
        assertFalse(BuoyClient.isShown());
        Bundle logout = lastEvent("super_logout");
        assertEquals(playerId, logout.getString("player_id"));
        assertEquals(uid, logout.getString("uid"));
    }

    @Test
    public void exitDialogPostsTheExitEventAndExits() {
        init();
        GameUSDK.getInstance().exit(activity, this);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // button1 confirms the exit: event 6050 reaches the server, exitSuccess reaches the game,
        // and the dialog closes.
        dialog.findViewById(R.id.gameusdk_dialog_button1).performClick();
        await(() -> eventCodes().contains("6050"));
        assertTrue(calls.contains("exit"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void antiAddictionReportsPlayTimeAndChecksAgain() throws Exception {
        StubControl.setAdult(false);
        initAndLogin();
        await(() -> server.antiAddictionReports().size() == 1);
        JSONObject first = new JSONObject(server.antiAddictionReports().get(0).get("pdata"));
        assertEquals("0", first.getString("IsAdult"));
        assertEquals("1", first.getString("IsRealName"));

        // Moves the looper clock 15 minutes so that the next scheduled report runs; that report
        // gives PlayerDuration "15".
        idleFor(Duration.ofMinutes(15));
        await(() -> server.antiAddictionReports().size() == 2);
        JSONObject second = new JSONObject(server.antiAddictionReports().get(1).get("pdata"));
        assertEquals("15", second.getString("PlayerDuration"));
    }

    @Test
    public void unverifiedPlayerIsAskedToVerifyAfterTheTrialHour() {
        StubControl.setRealName(false);
        initAndLogin();
        // After 60 minutes an unverified player gets the trial-limit dialog; its button2 signs out
        // and fires the switch-account callback.
        idleFor(Duration.ofMinutes(60));
        assertTrue(dialogMessage().startsWith("试玩体验时长已达1小时上限"));
        ShadowDialog.getLatestDialog().findViewById(R.id.gameusdk_dialog_button2).performClick();
        await(() -> calls.contains("switchAccount"));
        assertNull(HuaweiIdAuthService.getSignedInAccount());
    }

    @Test
    public void publishedUpdateReachesTheUpdateDialog() {
        StubControl.publishUpdate(true);
        init();
        assertTrue(AppUpdateClient.getLastShown() != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Keeps the last matching event in recorded order, so a repeated event yields its newest
     * bundle; the result is null when none matches.
     */
    static Bundle lastEvent(String name) {
        Bundle found = null;
        for (Pair<String, Bundle> event : HiAnalyticsInstance.getEvents()) {
            if (event.first.equals(name)) {
                found = event.second;
            }
        }
        return found;
    }
}
