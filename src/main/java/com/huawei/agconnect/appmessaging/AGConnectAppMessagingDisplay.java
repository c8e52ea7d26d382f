package com.huawei.agconnect.appmessaging;

import com.huawei.agconnect.appmessaging.model.AppMessage;

/**
 * Shows a message and reports on it through the callback.
 */
public interface AGConnectAppMessagingDisplay {
    /**
     * The display must report through the callback. Otherwise the message is never marked read and
     * the listeners hear nothing.
     */
    void displayMessage(AppMessage appMessage, AGConnectAppMessagingCallback callback);
}
