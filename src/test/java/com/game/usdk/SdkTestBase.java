/*
 * Hosts every SDK test and records the SDK's answers. Before each test it starts StubServer,
 * resets StubControl and creates the app's content providers. It then builds a GameActivity that
 * forwards lifecycle calls and activity results to GameUSDK, and registers a switch-account
 * listener. The class is itself each listener the SDK calls back: callbacks append tags to calls,
 * and loginSuccess stores the uid. await, idleFor and nextDelay step the main looper's clock, so
 * timed SDK work runs without real waiting.
 */
package com.game.usdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.game.usdk.listener.GameUExitListener;
import com.game.usdk.listener.GameUInitListener;
import com.game.usdk.listener.GameULoginListener;
import com.game.usdk.listener.GameULogoutListener;
import com.game.usdk.listener.GameUPayListener;
import com.game.usdk.model.GameUOrder;
import com.game.usdk.model.GameUParams;
import com.game.usdk.model.GameUser;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.StubControl;
import standin.StubServer;

/** Host for the tests: the stand-in server, the game's activity, and listeners that record what they get. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase implements GameUInitListener, GameULoginListener, GameUPayListener,
        GameULogoutListener, GameUExitListener {

    /** The game's activity: forwards its lifecycle and the pages' answers to the SDK. */
    public static class GameActivity extends Activity {
        @Override
        protected void onStart() {
            super.onStart();
            GameUSDK.getInstance().onStart();
        }

        @Override
        protected void onResume() {
            super.onResume();
            GameUSDK.getInstance().onResume();
        }

        @Override
        protected void onPause() {
            super.onPause();
            GameUSDK.getInstance().onPause();
        }

        @Override
        protected void onStop() {
            super.onStop();
            GameUSDK.getInstance().onStop();
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Without this forward, answers from pages started for a result never reach the SDK,
            // and answer() would have no effect.
            GameUSDK.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * A thread-safe list, since await reads it on the test thread while callbacks may come from
     * the SDK's other threads.
     */
    protected final List<String> calls = new CopyOnWriteArrayList<>();
    protected StubServer server;
    protected ActivityController<GameActivity> controller;
    protected GameActivity activity;
    protected String uid;

    @Before
    public void startHost() throws Exception {
        server = StubServer.start();
        StubControl.reset();
        // Android creates the manifest's providers when the app starts; Robolectric on first use.
        Application app = RuntimeEnvironment.getApplication();
        for (ProviderInfo provider : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            // Acquiring a client and closing it at once serves only to get each provider created.
            app.getContentResolver().acquireContentProviderClient(provider.authority).close();
        }
        // setup() runs create, start and resume, so the SDK has had onStart and onResume before
        // any test call.
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
        // Registered before any init, since init answers -1 without a switch-account listener.
        GameUSDK.getInstance().setSwitchAccountListener(() -> calls.add("switchAccount"));
    }

    protected void init() {
        GameUParams params = new GameUParams("104857600", "app-key");
        // Points the SDK at StubServer's local port.
        params.setServerUrl("http://127.0.0.1:" + StubServer.PORT);
        GameUSDK.getInstance().init(activity, params, this);
        await(() -> calls.contains("initSuccess"));
    }

    protected void initAndLogin() {
        init();
        GameUSDK.getInstance().login(activity, this);
        await(() -> uid != null);
    }

    protected void pay(String productId) {
        GameUOrder order = new GameUOrder();
        // The ids of two pays differ only if calls grew in between. The money 600 shows as amount
        // "6.00" on a price-payment page.
        order.setCpOrderId("cp-" + calls.size());
        order.setProductId(productId);
        order.setProductName("60 coins");
        order.setMoney(600);
        GameUSDK.getInstance().pay(activity, order, this);
    }

    /** The page the SDK started for a result, or null. */
    protected ShadowActivity.IntentForResult awaitPage() {
        ShadowActivity shadow = shadowOf(activity);
        // Peeks so that waiting does not take the start off the queue; the get then removes it, so
        // a later call waits for a newer page.
        await(() -> shadow.peekNextStartedActivityForResult() != null);
        return shadow.getNextStartedActivityForResult();
    }

    /** Hands the page's own intent back as its answer, as the page does. */
    protected void answer(ShadowActivity.IntentForResult page) {
        // The page's intent is both the request being answered and the result data the SDK parses.
        shadowOf(activity).receiveResult(page.intent, Activity.RESULT_OK, page.intent);
    }

    protected List<String> eventCodes() {
        List<String> codes = new ArrayList<>();
        for (Map<String, String> event : server.events()) {
            codes.add(event.get("event"));
        }
        return codes;
    }

    /** Runs the main looper until the condition holds; the other threads answer meanwhile. */
    protected static void await(BooleanSupplier condition) {
        // Allows at most 500 rounds of 10 ms looper time plus 10 ms real sleep, about 5 s of wall
        // time, before the last check fails with "timed out".
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt fails the test rather than being swallowed.
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The message of the dialog shown last. */
    protected static String dialogMessage() {
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.gameusdk_dialog_message);
        return message.getText().toString();
    }

    /** Seconds until the main looper's next scheduled task. */
    protected static long nextDelay() {
        // Tasks already due run first, so the next one lies ahead. Its distance from uptime is
        // rounded to whole seconds; for example, 899600 ms gives 900.
        idleFor(Duration.ZERO);
        long millis = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
        return Math.round(millis / 1000.0);
    }

    protected static void idleFor(Duration duration) {
        // Moves the main looper's clock forward and runs every task due by then, with no real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    @Override
    public void initSuccess() {
        calls.add("initSuccess");
    }

    @Override
    public void initFail(int code, String msg) {
        calls.add("initFail:" + code);
    }

    @Override
    public void loginSuccess(GameUser user) {
        // Stores the uid instead of adding a tag; initAndLogin waits for it.
        uid = user.getUid();
    }

    @Override
    public void loginFail(int code, String msg) {
        calls.add("loginFail:" + code);
    }

    @Override
    public void paySuccess() {
        calls.add("paySuccess");
    }

    @Override
    public void payFail(int code, String msg) {
        calls.add("payFail:" + code);
    }

    @Override
    public void logoutSuccess() {
        calls.add("logout");
    }

    @Override
    public void exitSuccess() {
        calls.add("exit");
    }
}
