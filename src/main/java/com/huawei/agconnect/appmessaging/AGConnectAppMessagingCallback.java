package com.huawei.agconnect.appmessaging;

import com.huawei.agconnect.appmessaging.model.AppMessage;

/**
 * What a display reports about the message it was given.
 */
public interface AGConnectAppMessagingCallback {
    /**
     * Only this report marks the message read. The other reports leave it unread.
     */
    void onMessageDisplay(AppMessage appMessage);

    void onMessageClick(AppMessage appMessage);

    /**
     * The dismiss type is passed on unchanged to the dismiss listeners.
     */
    void onMessageDismiss(AppMessage appMessage, DismissType dismissType);

    void onMessageError(AppMessage appMessage);

    /**
     * How a message left the screen.
     */
    enum DismissType {
        CLICK, AUTO, BACK_BUTTON, CLICK_OUTSIDE, UNKNOWN_DISMISS_TYPE
    }
}
