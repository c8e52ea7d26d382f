package com.huawei.agconnect.appmessaging.display;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.annotation.Singleton;
import com.huawei.agconnect.appmessaging.display.content.DisplayContent;
import com.huawei.agconnect.appmessaging.model.MessageType;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the message window of each activity: a panel over the activity that sees outside touches.
 */
@Singleton
public class MessageWindowManager {
    /**
     * Keyed by activity, so each activity holds at most one message window. An entry keeps its
     * activity referenced until removeWindow.
     */
    private final Map<Activity, View> windows = new HashMap<>();

    private MessageWindowManager() {
    }

    public static MessageWindowManager getInstance() {
        return AGConnectInstance.getInstance().getService(MessageWindowManager.class);
    }

    public boolean hasWindow(Activity activity) {
        return windows.containsKey(activity);
    }

    /**
     * Adds the message layout as a panel over the activity; a banner sits at the top, others in the
     * centre.
     * @return false when the activity already has a message window or is finishing
     */
    public boolean addWindow(DisplayContent content, Activity activity) {
        if (hasWindow(activity) || activity.isFinishing()) {
            return false;
        }
        // FLAG_NOT_TOUCH_MODAL passes touches outside the panel on to the activity.
        // FLAG_WATCH_OUTSIDE_TOUCH still sends ACTION_OUTSIDE to the panel, so a click outside can
        // be noticed.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);
        // A panel needs the token of the activity's window. That token is null until the decor
        // view is attached, and addView then fails.
        params.token = activity.getWindow().getDecorView().getWindowToken();
        params.gravity = content.getMessage().getMessageType() == MessageType.BANNER ? Gravity.TOP : Gravity.CENTER;
        View view = content.getLayout();
        activity.getWindowManager().addView(view, params);
        // Recorded only after addView returns, so a throw from addView leaves no entry.
        windows.put(activity, view);
        return true;
    }

    /**
     * Removes the activity's message window, if it has one.
     */
    public void removeWindow(Activity activity) {
        View view = windows.remove(activity);
        if (view != null) {
            // Removed synchronously, so the view is gone when this call returns.
            activity.getWindowManager().removeViewImmediate(view);
        }
    }
}
