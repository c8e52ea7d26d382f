package com.huawei.agconnect.appmessaging;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.appmessaging.internal.AppMessagingImpl;

/**
 * Entry point of in-app messaging: switches fetching and display and takes the listeners.
 */
public abstract class AGConnectAppMessaging {

    /**
     * @return the one in-app messaging instance
     */
    public static AGConnectAppMessaging getInstance() {
        // Resolved through the AGConnect service registry, so callers get the same
        // AppMessagingImpl every time.
        return AGConnectInstance.getInstance().getService(AppMessagingImpl.class);
    }

    /**
     * Switching fetching on loads the published messages once.
     * @param enable true to fetch
     */
    public abstract void setFetchMessageEnable(boolean enable);

    /**
     * False stops new messages from being offered; a message already on screen stays.
     */
    public abstract void setDisplayEnable(boolean enable);

    /**
     * Listeners are kept in the order added and never removed. Adding one twice calls it twice.
     */
    public abstract void addOnDisplayListener(AGConnectAppMessagingOnDisplayListener listener);

    public abstract void addOnDismissListener(AGConnectAppMessagingOnDismissListener listener);

    public abstract void addOnErrorListener(AGConnectAppMessagingOnErrorListener listener);
}
