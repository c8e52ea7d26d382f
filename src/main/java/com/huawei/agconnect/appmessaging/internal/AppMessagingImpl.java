/*
 * Drives in-app messaging. The first time fetching is enabled, it loads the message list on a
 * worker thread, then on the main thread stores that list and offers the first unread, unshown
 * message to the current display. A display reports back through one shared callback, which marks
 * reads in ReadedMessageStore and passes events on to the registered listeners. Lifecycle
 * callbacks registered at construction attach MessageDisplayController to each resumed activity
 * and detach it on pause. The list swap and every offer run on the main thread through
 * mainHandler.
 */
package com.huawei.agconnect.appmessaging.internal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.annotation.Singleton;
import com.huawei.agconnect.appmessaging.AGConnectAppMessaging;
import com.huawei.agconnect.appmessaging.AGConnectAppMessagingCallback;
import com.huawei.agconnect.appmessaging.AGConnectAppMessagingDisplay;
import com.huawei.agconnect.appmessaging.AGConnectAppMessagingOnDismissListener;
import com.huawei.agconnect.appmessaging.AGConnectAppMessagingOnDisplayListener;
import com.huawei.agconnect.appmessaging.AGConnectAppMessagingOnErrorListener;
import com.huawei.agconnect.appmessaging.display.MessageDisplayController;
import com.huawei.agconnect.appmessaging.internal.storage.ReadedMessageStore;
import com.huawei.agconnect.appmessaging.model.AppMessage;
import com.huawei.agconnect.common.api.Logger;
import com.huawei.agconnect.config.AGConnectServicesConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * In-app messaging: fetches the published messages, offers an unread one to the display that is set,
 * tells the listeners what the display reports, and attaches the display controller to each resumed
 * activity.
 */
@Singleton
public class AppMessagingImpl extends AGConnectAppMessaging {
    private static final String TAG = "AppMessagingImpl";

    /**
     * Listeners are called in the order added; adding one twice makes it called twice.
     */
    private final List<AGConnectAppMessagingOnDisplayListener> displayListeners = new ArrayList<>();
    private final List<AGConnectAppMessagingOnDismissListener> dismissListeners = new ArrayList<>();
    private final List<AGConnectAppMessagingOnErrorListener> errorListeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Replaced, not edited, on the main thread once a fetch succeeds; while it is empty,
     * offerMessage does nothing.
     */
    private List<AppMessage> messages = new ArrayList<>();
    private boolean displayEnable = true;
    /**
     * Set before the thread starts, so the list is fetched at most once per instance; a failed
     * fetch is not retried and a later false does not stop it.
     */
    private boolean fetched;
    /**
     * ReadedMessageStore's cache is fetched on the first offer that gets past the early checks.
     */
    private boolean storeLoaded;
    private AGConnectAppMessagingDisplay display;

    private final AGConnectAppMessagingCallback callback = new AGConnectAppMessagingCallback() {
        @Override
        public void onMessageDisplay(AppMessage appMessage) {
            // The message is marked read as soon as it is shown, so later offers skip it.
            ReadedMessageStore.getInstance().markReaded(appMessage.getId(), System.currentTimeMillis());
            for (AGConnectAppMessagingOnDisplayListener listener : displayListeners) {
                listener.onMessageDisplay(appMessage);
            }
        }

        @Override
        public void onMessageClick(AppMessage appMessage) {
            // Clicks are only logged; no listener is told.
            Logger.i(TAG, "message clicked, id is " + appMessage.getId());
        }

        @Override
        public void onMessageDismiss(AppMessage appMessage, DismissType dismissType) {
            for (AGConnectAppMessagingOnDismissListener listener : dismissListeners) {
                listener.onMessageDismiss(appMessage, dismissType);
            }
        }

        @Override
        public void onMessageError(AppMessage appMessage) {
            for (AGConnectAppMessagingOnErrorListener listener : errorListeners) {
                listener.onMessageError(appMessage);
            }
        }
    };

    /**
     * Only activities resumed after this registration get the display controller; one already in
     * the foreground waits for its next resume.
     */
    public AppMessagingImpl() {
        Context context = AGConnectInstance.getInstance().getContext();
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new LifecycleCallbacks());
    }

    @Override
    public void setFetchMessageEnable(boolean enable) {
        if (enable && !fetched) {
            fetched = true;
            // The network call runs off the main thread, where Android forbids network I/O.
            new Thread(this::fetchMessages).start();
        }
    }

    @Override
    public void setDisplayEnable(boolean enable) {
        // Only offerMessage reads this flag, so turning it off does not take down a message
        // already on screen.
        displayEnable = enable;
    }

    public boolean isDisplayEnable() {
        return displayEnable;
    }

    /**
     * Sets the display that shows messages; a new display is offered a message on the main thread's next
     * turn, after the activity that set it has taken up a pending one.
     * @param display the display, null when no activity shows messages
     */
    public void setDisplay(AGConnectAppMessagingDisplay display) {
        this.display = display;
        if (display != null) {
            // Posting rather than offering at once lets the activity that set the display finish
            // its own setup first.
            mainHandler.post(this::offerMessage);
        }
    }

    @Override
    public void addOnDisplayListener(AGConnectAppMessagingOnDisplayListener listener) {
        displayListeners.add(listener);
    }

    @Override
    public void addOnDismissListener(AGConnectAppMessagingOnDismissListener listener) {
        dismissListeners.add(listener);
    }

    @Override
    public void addOnErrorListener(AGConnectAppMessagingOnErrorListener listener) {
        errorListeners.add(listener);
    }

    /**
     * Runs on a background thread: GET the published messages, then offer one on the main thread.
     */
    private void fetchMessages() {
        final List<AppMessage> result = new ArrayList<>();
        HttpURLConnection connection = null;
        try {
            Context context = AGConnectInstance.getInstance().getContext();
            // The base address comes from the "appmessaging/url" entry of the AGConnect services
            // config, and the path is appended to it.
            String address = AGConnectServicesConfig.fromContext(context).getString("appmessaging/url");
            connection = (HttpURLConnection) new URL(address + "/appmessaging/messages").openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // The "\\A" delimiter makes the scanner return the whole body as one token; an empty
            // body gives "", which JSONObject rejects with JSONException.
            Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
            JSONObject answer = new JSONObject(scanner.hasNext() ? scanner.next() : "");
            // A missing code reads as -1, so only an explicit code 0 is accepted.
            if (answer.optInt("code", -1) != 0) {
                Logger.e(TAG, "fetch messages failed: " + answer);
                return;
            }
            JSONArray array = answer.optJSONArray("messages");
            // A missing messages array gives an empty list; an entry that is not a JSON object
            // throws JSONException and discards the whole result.
            for (int i = 0; array != null && i < array.length(); i++) {
                result.add(AppMessage.parse(array.getJSONObject(i)));
            }
        } catch (IOException | JSONException e) {
            Logger.e(TAG, "fetch messages failed: " + e);
            return;
        } finally {
            // The finally block runs on the early returns too, so the connection is released on
            // every path.
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Swapping the list on the main thread keeps it from changing while offerMessage walks it.
        mainHandler.post(() -> {
            messages = result;
            offerMessage();
        });
    }

    /**
     * Gives the first message that is neither read nor already shown to the display.
     */
    private void offerMessage() {
        // Nothing is offered until display is enabled, a display is set and a fetch has delivered
        // messages; both setDisplay and fetch completion call this again.
        if (!displayEnable || display == null || messages.isEmpty()) {
            return;
        }
        if (!storeLoaded) {
            ReadedMessageStore.getInstance().getCache();
            storeLoaded = true;
        }
        // Messages the controller has already shown are skipped even if they are not yet marked
        // read.
        List<Long> shownIds = MessageDisplayController.getInstance().getShownMessageIds();
        for (AppMessage message : messages) {
            if (!ReadedMessageStore.getInstance().isReaded(message.getId()) && !shownIds.contains(message.getId())) {
                Logger.d(TAG, "display message, id is " + message.getId());
                // At most one message is offered per call; the next unread one waits for another
                // setDisplay or fetch.
                display.displayMessage(message, callback);
                return;
            }
        }
    }

    /**
     * Only resume and pause are used: the controller is attached while an activity is in the
     * foreground and detached as soon as it pauses.
     */
    private static class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            MessageDisplayController.getInstance().attachToActivity(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            MessageDisplayController.getInstance().detachFromActivity(activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
