/*
 * Shows in-app messages over the current activity, one at a time. attachToActivity registers a
 * display with the app messaging service; an arriving message is stored with its callback, and
 * inflation is posted to the activity's content view. inflateLayout builds the card, banner or
 * picture layout, wires outside touches, back presses and action clicks to dismissMessage, and
 * loads the image. The window is added and the timers started only after the image loads.
 * Dismissals go through dismissMessage, which removes the window, reports to the callback and
 * clears message, callback and messageShown so the next message can be accepted.
 */
package com.huawei.agconnect.appmessaging.display;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.annotation.Singleton;
import com.huawei.agconnect.appmessaging.AGConnectAppMessaging;
import com.huawei.agconnect.appmessaging.AGConnectAppMessagingCallback;
import com.huawei.agconnect.appmessaging.AGConnectAppMessagingDisplay;
import com.huawei.agconnect.appmessaging.display.image.MessageImageLoader;
import com.huawei.agconnect.appmessaging.display.content.BannerContent;
import com.huawei.agconnect.appmessaging.display.content.CardContent;
import com.huawei.agconnect.appmessaging.display.content.DisplayContent;
import com.huawei.agconnect.appmessaging.display.content.PictureContent;
import com.huawei.agconnect.appmessaging.display.layout.HAMFrameLayout;
import com.huawei.agconnect.appmessaging.display.layout.OnBackButtonClickListener;
import com.huawei.agconnect.appmessaging.internal.AppMessagingImpl;
import com.huawei.agconnect.appmessaging.internal.util.ScreenUtil;
import com.huawei.agconnect.appmessaging.model.AppMessage;
import com.huawei.agconnect.appmessaging.model.MessageType;
import com.huawei.agconnect.common.api.Logger;

import java.util.ArrayList;
import java.util.List;

@Singleton
public class MessageDisplayController {

    /**
     * Cast to the implementation type to reach isDisplayEnable and setDisplay.
     */
    private AppMessagingImpl appMessaging = (AppMessagingImpl) AGConnectAppMessaging.getInstance();
    /**
     * Ids added by onMessageLoadError for messages whose image failed to load; getShownMessageIds
     * returns this list itself.
     */
    private List<Long> shownMessageIds = new ArrayList<>();
    /**
     * Set by notifyDisplayed so onMessageDisplay is reported at most once per message; cleared by
     * resetState and by each new message.
     */
    private boolean messageShown = false;
    /**
     * Class name and hashCode of the registered activity; isActivityChanged compares both to drop
     * work posted for an activity that is no longer current.
     */
    private String activityName;
    private int activityHash;
    /**
     * The message being shown or waiting to be shown; while it is non-null, displayMessage drops
     * new messages.
     */
    private AppMessage message;
    private AGConnectAppMessagingCallback callback;
    /**
     * Started when the window is added: this one reports the display, and bannerDismissTimer
     * closes banners.
     */
    private MessageTimer autoDismissTimer = new MessageTimer();
    private MessageTimer bannerDismissTimer = new MessageTimer();

    /**
     * The instance comes from the AGConnect service registry rather than a static field.
     */
    public static MessageDisplayController getInstance() {
        return AGConnectInstance.getInstance().getService(MessageDisplayController.class);
    }

    /**
     * Returns null for any type other than CARD, BANNER or PICTURE.
     */
    private DisplayContent createLayout(MessageType type, DisplayContext context, LayoutInflater inflater) {
        DisplayContent layout = null;
        switch (type) {
            case CARD:
                layout = new CardContent(message, context, inflater);
                break;
            case BANNER:
                layout = new BannerContent(message, context, inflater);
                break;
            case PICTURE:
                layout = new PictureContent(message, context, inflater);
                break;
            default:
                break;
        }
        return layout;
    }

    /**
     * Image loads for this activity class and both timers are cancelled even when no window
     * exists; the callback hears only of a window that was actually removed.
     */
    private void dismissMessage(Activity activity, AGConnectAppMessagingCallback.DismissType type) {
        MessageImageLoader.cancel(activity.getClass());
        cancelTimers();
        if (MessageWindowManager.getInstance().hasWindow(activity)) {
            Logger.d("AGConnectAppMessagingDisplayImpl", "dismiss message, type is " + type.name());
            MessageWindowManager.getInstance().removeWindow(activity);
            // an unknown dismissal is only reported once the message has been displayed
            if (type == AGConnectAppMessagingCallback.DismissType.UNKNOWN_DISMISS_TYPE) {
                if (!messageShown) {
                    // Returning here skips resetState, so the undisplayed message stays set and
                    // registerForActivity inflates it again when an activity is attached.
                    return;
                }
            }
            notifyDismiss(type);
        }
    }

    /**
     * Every click reports the display first; CLICK actions with a callback then report the click
     * and open the link, and every action dismisses with type CLICK.
     */
    private void bindClickListeners(final Activity activity, final DisplayContent content) {
        for (final ActionItem item : content.getActions()) {
            item.getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    notifyDisplayed();
                    if (callback != null && item.getActionType() == ActionItem.ActionType.CLICK) {
                        callback.onMessageClick(content.getMessage());
                        openLink(activity, item.getLink());
                    }
                    dismissMessage(activity, AGConnectAppMessagingCallback.DismissType.CLICK);
                }
            });
        }
    }

    /**
     * Starts the view intent only when some activity can handle it, so an unresolvable link is
     * ignored instead of throwing.
     */
    private void openLink(Activity activity, String link) {
        if (!TextUtils.isEmpty(link)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(intent);
            }
        }
    }

    /**
     * The callback runs before resetState because resetState clears both callback and message.
     */
    private void notifyDismiss(AGConnectAppMessagingCallback.DismissType type) {
        if (callback != null && message != null) {
            callback.onMessageDismiss(message, type);
        }
        resetState();
    }

    private void showMessageWindow(final DisplayContent content, final Activity activity) {
        Logger.d("AGConnectAppMessagingDisplayImpl", "download image success, start to add message window");
        // The image loads asynchronously, so the activity may have changed before this runs.
        if (isActivityChanged(activity)) {
            Logger.d("AGConnectAppMessagingDisplayImpl", "activity changed, stop show message");
            return;
        }
        // No window and no timers if the message was cleared meanwhile or the window manager
        // refuses the window.
        if (message == null || !MessageWindowManager.getInstance().addWindow(content, activity)) {
            return;
        }
        // Reports the display when this timer fires (first argument 5000L) unless an interaction
        // already did; notifyDisplayed ignores repeat calls.
        autoDismissTimer.start(new MessageTimer.TimerCallback() {
            @Override
            public void onTimeout() {
                notifyDisplayed();
            }
        }, 5000L, 1000L);
        // Only banners close on their own, through a second timer (15000L) that dismisses with
        // type AUTO.
        if (message.getMessageType() == MessageType.BANNER) {
            bannerDismissTimer.start(new MessageTimer.TimerCallback() {
                @Override
                public void onTimeout() {
                    dismissMessage(activity, AGConnectAppMessagingCallback.DismissType.AUTO);
                }
            }, 15000L, 1000L);
        }
    }

    /**
     * Reports the error, records the id, then clears state so the next message can be accepted.
     */
    private void onMessageLoadError() {
        if (message != null && callback != null) {
            callback.onMessageError(message);
        }
        recordShownId();
        resetState();
        cancelTimers();
    }

    private void scheduleInflate(final Activity activity) {
        if (!appMessaging.isDisplayEnable()) {
            Logger.i("AGConnectAppMessagingDisplayImpl", "displayEnable is false");
            return;
        }
        // Posting to the content view runs the inflation later on the UI thread.
        View mainView = activity.findViewById(android.R.id.content);
        mainView.post(new Runnable() {
            @Override
            public void run() {
                Logger.d("AGConnectAppMessagingDisplayImpl", "start to inflater layout");
                inflateLayout(activity);
            }
        });
    }

    private void notifyDisplayed() {
        if (!messageShown) {
            if (callback != null && message != null) {
                callback.onMessageDisplay(message);
            }
            messageShown = true;
        }
    }

    private void inflateLayout(final Activity activity) {
        // The message may have been dismissed or reset between posting and running.
        if (message == null || callback == null) {
            Logger.d("AGConnectAppMessagingDisplayImpl",
                    "message has been clean" + activity.getLocalClassName());
            return;
        }
        if (isActivityChanged(activity)) {
            Logger.d("AGConnectAppMessagingDisplayImpl", "activity changed, stop inflater message");
            return;
        }
        final MessageType type = message.getMessageType();
        // Unsupported types stop here without any callback.
        if (type == MessageType.UN_SUPPORT) {
            Logger.e("AGConnectAppMessagingDisplayImpl", "un_support message type");
            return;
        }
        // The display context is built from the screen info of both the activity and the
        // application.
        DisplayContext context = DisplayContextFactory.create(activity, type, ScreenUtil.getScreenInfo(activity),
                ScreenUtil.getScreenInfo(activity.getApplication()));
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            Logger.e("AGConnectAppMessagingDisplayImpl", "get LAYOUT_INFLATER_SERVICE error");
            return;
        }
        final DisplayContent content = createLayout(type, context, inflater);
        // The cast expects the content layout to be an HAMFrameLayout, which supplies the
        // back-button hook used below.
        HAMFrameLayout msgLayout = (HAMFrameLayout) content.getLayout();
        msgLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // ACTION_OUTSIDE marks a touch outside the message window; that touch is consumed
                // and reports display before dismissing, while other touches pass through.
                if (motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    notifyDisplayed();
                    dismissMessage(activity, AGConnectAppMessagingCallback.DismissType.CLICK_OUTSIDE);

                    return true;
                }
                return false;
            }
        });
        msgLayout.setOnBackButtonClickListener(new OnBackButtonClickListener() {
            @Override
            public void onBackButtonClick() {
                notifyDisplayed();
                dismissMessage(activity, AGConnectAppMessagingCallback.DismissType.BACK_BUTTON);
            }
        });
        bindClickListeners(activity, content);
        // The window is added only from the success callback, so a failed image download never
        // shows the message.
        final String url = content.getPictureUrl();
        com.squareup.picasso.Callback picassoCallback = new com.squareup.picasso.Callback() {
            @Override
            public void onSuccess() {
                showMessageWindow(content, activity);
            }

            @Override
            public void onError(Exception e) {
                Logger.e("AGConnectAppMessagingDisplayImpl", "download message image error, url is " + url);
                onMessageLoadError();
            }
        };
        // Loads are tagged with the activity class, the same key dismissMessage and
        // detachFromActivity use to cancel them.
        MessageImageLoader.load(type, url, content.getImage(), activity.getClass(), picassoCallback);
    }

    private void resetState() {
        callback = null;
        message = null;
        messageShown = false;
    }

    /**
     * Registers a new display only when the activity class name differs from the stored one; the
     * anonymous display captures this activity, so messages are inflated into it.
     */
    private void registerForActivity(final Activity activity) {
        if (!appMessaging.isDisplayEnable()) {
            Logger.i("AGConnectAppMessagingDisplayImpl", "displayEnable is false");
            return;
        }
        if (activityName == null || !activityName.equals(activity.getLocalClassName())) {
            appMessaging.setDisplay(new AGConnectAppMessagingDisplay() {
                @Override
                public void displayMessage(AppMessage appMessage, AGConnectAppMessagingCallback callback) {
                    // A second message arriving while one is set is dropped, not queued.
                    if (message != null) {
                        Logger.i("AGConnectAppMessagingDisplayImpl", "message is being shown");
                        return;
                    }
                    message = appMessage;
                    messageShown = false;
                    MessageDisplayController.this.callback = callback;
                    scheduleInflate(activity);
                }
            });
            activityName = activity.getLocalClassName();
            activityHash = activity.hashCode();
        }
        // a pending message that has not been displayed yet is shown again
        if (message != null && !messageShown) {
            Logger.d("AGConnectAppMessagingDisplayImpl", "continue to display message");
            scheduleInflate(activity);
        }
    }

    private void cancelTimers() {
        autoDismissTimer.cancel();
        bannerDismissTimer.cancel();
    }

    /**
     * Acts only when the detaching activity's class name matches the registered one; the
     * UNKNOWN_DISMISS_TYPE dismissal reports nothing if the message was never displayed.
     */
    private void unregisterForActivity(Activity activity) {
        if (activityName != null && activityName.equals(activity.getLocalClassName())) {
            dismissMessage(activity, AGConnectAppMessagingCallback.DismissType.UNKNOWN_DISMISS_TYPE);
            appMessaging.setDisplay(null);
            activityName = null;
            activityHash = -1;
        }
    }

    private void recordShownId() {
        if (message != null) {
            shownMessageIds.add(message.getId());
        }
    }

    /**
     * Class name and hashCode must both match, so a new instance of the same activity class counts
     * as changed.
     */
    private boolean isActivityChanged(Activity activity) {
        return activityName == null || !activityName.equals(activity.getLocalClassName())
                || activity.hashCode() != activityHash;
    }

    public void attachToActivity(Activity activity) {
        registerForActivity(activity);
    }

    /**
     * Returns the live list, so callers see later additions and can modify it.
     */
    public List<Long> getShownMessageIds() {
        return shownMessageIds;
    }

    /**
     * Cancels image loads for the activity class and both timers before unregistering.
     */
    public void detachFromActivity(Activity activity) {
        MessageImageLoader.cancel(activity.getClass());
        cancelTimers();
        unregisterForActivity(activity);
    }
}
