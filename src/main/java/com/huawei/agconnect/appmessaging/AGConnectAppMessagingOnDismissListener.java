package com.huawei.agconnect.appmessaging;

import com.huawei.agconnect.appmessaging.model.AppMessage;

/**
 * Told when a message has been dismissed, and how.
 */
public interface AGConnectAppMessagingOnDismissListener {
    /**
     * Receives the same dismiss type that the display passed to the callback.
     */
    void onMessageDismiss(AppMessage appMessage, AGConnectAppMessagingCallback.DismissType dismissType);
}
