package com.huawei.agconnect.appmessaging;

import com.huawei.agconnect.appmessaging.model.AppMessage;

/**
 * Told when a message could not be shown.
 */
public interface AGConnectAppMessagingOnErrorListener {
    /**
     * The message is not marked read on an error, so it can be offered again.
     */
    void onMessageError(AppMessage appMessage);
}
