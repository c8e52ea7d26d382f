package com.huawei.agconnect.appmessaging;

import com.huawei.agconnect.appmessaging.model.AppMessage;

/**
 * Told when a message has been displayed.
 */
public interface AGConnectAppMessagingOnDisplayListener {
    /**
     * Called after the message has already been marked read.
     */
    void onMessageDisplay(AppMessage appMessage);
}
