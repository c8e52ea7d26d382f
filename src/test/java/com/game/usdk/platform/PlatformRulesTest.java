/*
 * Checks the SDK's timing and error rules for minors' play-time checks, order delivery, payment,
 * sign-in, init failures and update prompts. Most tests set a failure code on one platform call
 * with StubControl.fail. They then read the result from the next scheduled delay, the latest
 * dialog or toast, the page started for a result, or the requests the servers recorded.
 */
package com.game.usdk.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.util.Base64;

import com.game.usdk.GameUSDK;
import com.game.usdk.R;
import com.game.usdk.SdkTestBase;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.jos.AppUpdateClient;
import com.huawei.hms.jos.JosApps;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import standin.StubControl;

/** The rules and error paths that login, pay, play-time checks and delivery rest on. */
public class PlatformRulesTest extends SdkTestBase {
    /**
     * nextDelay returns seconds, so 15 * MINUTE is 900.
     */
    private static final long MINUTE = 60;

    private void awaitReports(int count) {
        await(() -> server.antiAddictionReports().size() == count);
    }

    @Test
    public void antiAddictionChecksAtLeastTenMinutesApartAndStopsAtNinety() throws Exception {
        // Reports 1 to 6 come 15 minutes apart. The query 9 minutes later sends report 7 and moves
        // the next check to ten minutes after it: nothing after 9 minutes, report 8 after 10, then
        // nothing within an hour. The earlier exit() does not stop the checks.
        StubControl.setAdult(false);
        initAndLogin();
        GameUSDK.getInstance().exit(activity, this);
        awaitReports(1);
        assertEquals(15 * MINUTE, nextDelay());
        for (int report = 2; report <= 6; report++) {
            idleFor(Duration.ofMinutes(15));
            awaitReports(report);
        }
        idleFor(Duration.ofMinutes(9));
        GameUSDK.getInstance().queryAntiAddiction(activity, null);
        awaitReports(7);
        idleFor(Duration.ofMinutes(9));
        assertTrue(calls.contains("exit"));
        // The real sleep gives any request sent from another thread time to reach the server
        // before the count is checked.
        Thread.sleep(200);
        assertEquals(7, server.antiAddictionReports().size());
        idleFor(Duration.ofMinutes(1));
        awaitReports(8);
        idleFor(Duration.ofHours(1));
        Thread.sleep(200);
        assertEquals(8, server.antiAddictionReports().size());
    }

    @Test
    public void antiAddictionFailuresRetryOnlyForSomeCodes() {
        // Code 7002 makes the next task the minor's exit, over 89 minutes ahead, and 7006 keeps
        // that delay. Code 7001 retries in 10 seconds, and 7023 sets the normal 15-minute check.
        // No report is sent in any case.
        StubControl.setAdult(false);
        StubControl.fail("getPlayerExtraInfo", 7002);
        initAndLogin();
        long minorExit = nextDelay();
        assertTrue(minorExit > 89 * MINUTE);
        StubControl.fail("getPlayerExtraInfo", 7006);
        GameUSDK.getInstance().queryAntiAddiction(activity, null);
        assertEquals(minorExit, nextDelay());
        StubControl.fail("getPlayerExtraInfo", 7001);
        GameUSDK.getInstance().queryAntiAddiction(activity, null);
        assertEquals(10, nextDelay());
        StubControl.fail("getPlayerExtraInfo", 7023);
        GameUSDK.getInstance().queryAntiAddiction(activity, null);
        assertEquals(15 * MINUTE, nextDelay());
        assertTrue(server.antiAddictionReports().isEmpty());
    }

    /** Waits until the answer to the last request scheduled the next try after that many seconds. */
    private static void awaitRetry(long seconds) {
        // nextDelay idles the looper too, so each poll also runs tasks that have come due.
        await(() -> nextDelay() == seconds);
    }

    @Test
    public void deliveryRetriesDoublingSixTimesForRetryableCodesOnly() throws Exception {
        // Code -2 is retried six times with doubling gaps of 4 to 128 seconds, 7 requests in all,
        // and never again within an hour. A new requestDelivery starts over at 4 seconds, while
        // with code 5 the request is sent once and not retried.
        AtomicInteger requests = new AtomicInteger();
        int[] code = {-2};
        // Port 0 picks a free port; every answer carries the current code[0], which the test
        // changes later.
        HttpServer delivery = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        delivery.createContext("/", exchange -> {
            requests.incrementAndGet();
            byte[] body = ("{\"code\":" + code[0] + ",\"msg\":\"busy\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        delivery.start();
        try {
            init();
            // The URL changes after init, which used StubServer, so only delivery goes to this
            // server.
            GameUSDK.getInstance().getParams().setServerUrl("http://127.0.0.1:" + delivery.getAddress().getPort());
            OrderManager orders = new OrderManager("6");
            String purchase = "{\"developerPayload\":\"SDK1\",\"purchaseState\":0}";
            orders.requestDelivery(purchase, "sig");
            for (long delay = 4; delay <= 128; delay *= 2) {
                // Waits until the retry is delay seconds ahead, then moves the clock that far to
                // fire it.
                awaitRetry(delay);
                idleFor(Duration.ofSeconds(delay));
            }
            Thread.sleep(300);
            idleFor(Duration.ofHours(1));
            assertEquals(7, requests.get());

            orders.requestDelivery(purchase, "sig");
            awaitRetry(4);
            assertEquals(8, requests.get());

            code[0] = 5;
            orders.requestDelivery(purchase, "other");
            await(() -> requests.get() == 9);
            Thread.sleep(300);
            idleFor(Duration.ofHours(1));
            assertEquals(9, requests.get());
        } finally {
            delivery.stop(0);
        }
    }

    @Test
    public void unknownProductFallsBackToPricePaymentAndPagesResolveFailures() {
        initAndLogin();
        pay("not_in_store");
        ShadowActivity.IntentForResult page = awaitPage();
        assertEquals(3003, page.requestCode);
        assertEquals("6.00", page.intent.getStringExtra("amount"));

        StubControl.fail("createPurchaseIntent", 60055);
        pay("coin_60");
        page = awaitPage();
        assertEquals(IapClient.ACTION_AGREEMENT, page.intent.getAction());
        assertEquals(3002, page.requestCode);

        StubControl.fail("isEnvReady", 60050);
        pay("coin_60");
        page = awaitPage();
        assertEquals(HuaweiIdAuthService.ACTION_SIGN_IN, page.intent.getAction());
        assertEquals(3000, page.requestCode);
        assertTrue(eventCodes().contains("6043"));
    }

    @Test
    public void ownedOrUnsupportedPaymentsAskThePlayer() {
        // 60051 and 60054 each end in a toast instead of a page, with exactly two server events
        // over both pays and no paySuccess.
        initAndLogin();
        StubControl.fail("createPurchaseIntent", 60051);
        pay("coin_60");
        await(() -> "请重新点击购买".equals(ShadowToast.getTextOfLatestToast()));

        StubControl.fail("isEnvReady", 60054);
        pay("coin_60");
        await(() -> "当前国家不支持结算业务".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, eventCodes().size());
        assertFalse(calls.contains("paySuccess"));
    }

    @Test
    public void serverRefusalAndSilenceReachTheGame() {
        // Without login, the server refuses the pay with 1002; with the URL on port 1, login fails
        // with -1.
        init();
        pay("coin_60");
        await(() -> calls.contains("payFail:1002"));

        GameUSDK.getInstance().getParams().setServerUrl("http://127.0.0.1:1");
        GameUSDK.getInstance().login(activity, this);
        await(() -> calls.contains("loginFail:-1"));
    }

    @Test
    public void signInPageAnswersCancelRepeatAndError() {
        // With no account, login opens the sign-in page, and answering it unchanged counts as a
        // cancel (event 6023). button2 reopens the page. Code 2013 then adds no dialog, while 2005
        // shows an error dialog naming the code, sends 6022 and leaves uid null.
        StubControl.setAccount(null);
        init();
        GameUSDK.getInstance().login(activity, this);
        answer(awaitPage());
        await(() -> eventCodes().contains("6023"));
        assertEquals("您取消了登录操作。", dialogMessage());

        ShadowDialog.getLatestDialog().findViewById(R.id.gameusdk_dialog_button2).performClick();
        ShadowActivity.IntentForResult page = awaitPage();
        StubControl.fail("parseAuthResultFromIntent", 2013);
        int dialogs = ShadowDialog.getShownDialogs().size();
        answer(page);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        StubControl.fail("parseAuthResultFromIntent", 2005);
        answer(page);
        await(() -> eventCodes().contains("6022"));
        assertEquals("[2005]登录出错。", dialogMessage());
        assertTrue(uid == null);
    }

    @Test
    public void initFailuresOfferAgreementInstallAndUpgrade() {
        // 7401 shows the agreement dialog, and button2 then retries init. With 907135003, init
        // asks to install the platform service until package com.huawei.hwid exists, and then asks
        // to upgrade it. Code -10 also ends in the upgrade dialog, and init never succeeds.
        StubControl.fail("init", 7401);
        GameUSDK.getInstance().init(activity, new com.game.usdk.model.GameUParams("104857600", "k"), this);
        await(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(dialogMessage().startsWith("若您选择不同意联运游戏隐私协议"));

        StubControl.fail("init", 907135003);
        ShadowDialog.getLatestDialog().findViewById(R.id.gameusdk_dialog_button2).performClick();
        await(() -> dialogMessage().startsWith("需要先安装HMS Core"));

        PackageInfo hmsCore = new PackageInfo();
        hmsCore.packageName = "com.huawei.hwid";
        shadowOf(activity.getPackageManager()).installPackage(hmsCore);
        ShadowDialog.getLatestDialog().findViewById(R.id.gameusdk_dialog_button2).performClick();
        await(() -> dialogMessage().startsWith("需要先升级HMS Core"));

        StubControl.fail("init", -10);
        // Clears the recorded dialogs so that the wait below sees only a new one.
        ShadowDialog.reset();
        GameUSDK.getInstance().init(activity, GameUSDK.getInstance().getParams(), this);
        await(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(dialogMessage().startsWith("需要先升级HMS Core"));
        assertFalse(calls.contains("initSuccess"));
    }

    @Test
    public void updateFoundAfterTheActivityIsGoneShowsNoDialog() {
        StubControl.publishUpdate(true);
        // With a null argument to UpdateCallBack no update dialog is shown, even though an update
        // is published.
        JosApps.getAppUpdateClient(activity).checkAppUpdate(activity, new UpdateCallBack(null));
        idleFor(Duration.ZERO);
        assertNull(AppUpdateClient.getLastShown());
    }
}
