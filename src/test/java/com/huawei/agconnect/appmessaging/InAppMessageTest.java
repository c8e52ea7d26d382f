/*
 * Drives in-app messages end to end: a test publishes JSON messages through StubControl, turns
 * fetching on, and a pause/resume of the activity makes a message window attach over it as a
 * HAMFrameLayout root view. Listeners added in start append display, dismiss-type and error
 * entries to seen, and each test compares seen.toString() against the expected order. Each later
 * message needs another pause/resume through nextMessage after the previous one leaves. The
 * read-message store's memory is cleared before every test, so read ids come only from
 * preferences.
 */
package com.huawei.agconnect.appmessaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.game.usdk.SdkTestBase;
import com.huawei.agconnect.appmessaging.display.MessageWindowManager;
import com.huawei.agconnect.appmessaging.display.layout.HAMFrameLayout;
import com.huawei.agconnect.appmessaging.internal.storage.ReadedMessageStore;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StubControl;

/** Messages from the stand-in server shown over the resumed activity, and how they leave it. */
public class InAppMessageTest extends SdkTestBase {
    /**
     * Base URL on the loopback interface for message pictures; the picture test points at
     * missing.png under it and expects loading to fail.
     */
    static final String IMAGES = "http://127.0.0.1:18931/appmessaging/image/";
    private final List<String> seen = new ArrayList<>();

    /**
     * Builds a CARD message with the given id and only a major button; majorUrl goes into
     * actionUrl as is, so card(2, "") gives a button with an empty link.
     */
    static String card(long id, String majorUrl) {
        return "{\"id\":" + id + ",\"type\":\"CARD\",\"card\":{\"title\":\"T\",\"titleColor\":\"#102030\","
                + "\"titleColorOpenness\":50,\"body\":\"B\",\"bodyColor\":\"#000000\",\"backgroundColor\":\"#FFFFFF\","
                + "\"portraitPictureUrl\":\"" + IMAGES + "card.png\",\"landscapePictureUrl\":\"" + IMAGES
                + "card_land.png\",\"majorButton\":{\"text\":\"Go\",\"textColor\":\"#FFFFFF\",\"actionUrl\":\""
                + majorUrl + "\"}}}";
    }

    @Before
    public void forgetReadMessages() throws Exception {
        // a new process: nothing read in memory (the preferences are new for each test)
        Field cache = ReadedMessageStore.class.getDeclaredField("cache");
        cache.setAccessible(true);
        cache.set(ReadedMessageStore.getInstance(), null);
    }

    /** Starts fetching with listeners that record, then resumes the activity so the display attaches. */
    private void start(String... messages) {
        // Messages are joined into one JSON array before fetching is turned on, so two cards give
        // "[{...},{...}]".
        StubControl.publishMessages("[" + String.join(",", messages) + "]");
        AGConnectAppMessaging messaging = AGConnectAppMessaging.getInstance();
        // Entries look like "display:1", a dismiss type name such as "CLICK", or "error:8".
        messaging.addOnDisplayListener(message -> seen.add("display:" + message.getId()));
        messaging.addOnDismissListener((message, type) -> seen.add(type.name()));
        messaging.addOnErrorListener(message -> seen.add("error:" + message.getId()));
        messaging.setFetchMessageEnable(true);
        controller.pause().resume();
    }

    /**
     * Waits until MessageWindowManager reports a window for the activity, then returns the first
     * root view that is a HAMFrameLayout, failing the test if there is none.
     */
    private HAMFrameLayout awaitWindow() {
        await(() -> MessageWindowManager.getInstance().hasWindow(activity));
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            View view = WindowManagerGlobal.getInstance().getRootView(name);
            if (view instanceof HAMFrameLayout) {
                return (HAMFrameLayout) view;
            }
        }
        throw new AssertionError("no message window");
    }

    /**
     * The tests bring up the next queued message with another pause/resume once the previous one
     * is dismissed; listeners and published messages from start are not added again.
     */
    private void nextMessage() {
        controller.pause().resume();
    }

    @Test
    public void publishedMessageIsShownAfterInitAndDismissedOffTheScreen() {
        init();
        controller.pause().resume();
        HAMFrameLayout window = awaitWindow();
        assertTrue(window.isAttachedToWindow());
        // Five idle seconds with the window attached are enough for message 1001 to be marked
        // read.
        idleFor(Duration.ofSeconds(5));
        assertTrue(ReadedMessageStore.getInstance().isReaded(1001));

        // Clicking the minor button must both detach the view and clear the manager's record of a
        // window.
        window.findViewById(R.id.agc_iam_card_btn_minor).performClick();
        assertFalse(window.isAttachedToWindow());
        assertFalse(MessageWindowManager.getInstance().hasWindow(activity));
        String log = ShadowLog.getLogsForTag("GameUSDK").toString();
        assertTrue(log.contains("显示应用内消息"));
        assertTrue(log.contains("应用内消息已销毁"));
    }

    @Test
    public void backOutsideTouchAndClickDismissWithTheirTypes() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://game.example/event"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Registers a browser activity for the event link, so the intent started by card 3's major
        // button resolves and can be read back with getNextStartedActivity.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(view, browser);
        // Card 1 leaves by the back key, card 2 (empty link) by a touch outside, and card 3 by its
        // major button.
        start(card(1, "https://game.example/event"), card(2, ""), card(3, "https://game.example/event"));

        awaitWindow().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        nextMessage();
        // ACTION_OUTSIDE at (0,0) is reported as CLICK_OUTSIDE.
        awaitWindow().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        nextMessage();
        awaitWindow().findViewById(R.id.agc_iam_card_btn_major).performClick();

        assertEquals("[display:1, BACK_BUTTON, display:2, CLICK_OUTSIDE, display:3, CLICK]", seen.toString());
        assertEquals(view.getData(), shadowOf(activity).getNextStartedActivity().getData());
        assertFalse(MessageWindowManager.getInstance().hasWindow(activity));
    }

    /** An activity of another class than the game's. */
    public static class OtherActivity extends Activity {
    }

    @Test
    public void nextMessageOnAnotherActivityClassIsInflatedOnce() {
        start(card(1, ""), card(2, ""));
        awaitWindow().findViewById(R.id.agc_iam_card_btn_major).performClick();
        controller.pause();
        // Clearing the log here makes the count below cover only the layout inflated for the other
        // activity.
        ShadowLog.clear();
        Activity other = Robolectric.buildActivity(OtherActivity.class).setup().get();
        await(() -> MessageWindowManager.getInstance().hasWindow(other));

        // The second card's display is not yet recorded when its window appears on OtherActivity.
        assertEquals("[display:1, CLICK]", seen.toString());
        assertEquals(1, ShadowLog.getLogsForTag("AGConnectAppMessagingDisplayImpl").stream()
                .filter(log -> log.msg.equals("start to inflater layout")).count());
    }

    @Test
    public void bannerLeavesByItselfAfterFifteenSeconds() {
        start("{\"id\":5,\"type\":\"BANNER\",\"banner\":{\"title\":\"B\",\"titleColor\":\"#000000\","
                + "\"bodyColor\":\"#000000\",\"backgroundColor\":\"#FFEEDD\"}}");
        HAMFrameLayout window = awaitWindow();
        // With no action URL and no input, the banner dismisses itself with type AUTO after
        // fifteen idle seconds.
        idleFor(Duration.ofSeconds(15));
        assertEquals("[display:5, AUTO]", seen.toString());
        assertFalse(window.isAttachedToWindow());
    }

    @Test
    public void pauseBeforeDisplayTakesTheWindowAwayAndShowsItAgainLater() {
        start(card(7, ""));
        HAMFrameLayout first = awaitWindow();
        // Pausing right after the window appears detaches it and records neither a display nor a
        // dismiss.
        controller.pause();
        assertFalse(first.isAttachedToWindow());
        assertEquals("[]", seen.toString());

        controller.resume();
        awaitWindow();
        idleFor(Duration.ofSeconds(5));
        // Pausing after five idle seconds dismisses with UNKNOWN_DISMISS_TYPE, after display:7 has
        // been recorded.
        controller.pause();
        assertEquals("[display:7, UNKNOWN_DISMISS_TYPE]", seen.toString());
    }

    @Test
    public void pictureThatFailsToLoadIsReportedAndSkipped() {
        start("{\"id\":8,\"type\":\"PICTURE\",\"picture\":{\"pictureUrl\":\"" + IMAGES + "missing.png\"}}",
                card(9, ""));
        // Picture 8 yields error:8 and no window, and the read store's cache is still null
        // afterwards.
        await(() -> seen.contains("error:8"));
        assertFalse(MessageWindowManager.getInstance().hasWindow(activity));
        assertNull(ReadedMessageStore.getInstance().getCache());

        // Card 9 still shows on the next resume, so the failed picture does not block the queue.
        nextMessage();
        awaitWindow();
    }
}
