/*
 * Resolves layout and view ids from their resource names at run time, in the package of the
 * context that AGConnectInstance holds.
 */
package com.huawei.agconnect.appmessaging.display;

import android.content.Context;

import com.huawei.agconnect.AGConnectInstance;

/**
 * Looks resources of the app up by name.
 */
public final class ResourceUtil {
    private ResourceUtil() {
    }

    public static int getLayoutId(String name) {
        return getIdentifier(name, "layout");
    }

    public static int getId(String name) {
        return getIdentifier(name, "id");
    }

    /**
     * Resources.getIdentifier returns 0 when no resource of that name and type exists, so callers
     * get 0 rather than an exception.
     */
    private static int getIdentifier(String name, String type) {
        Context context = AGConnectInstance.getInstance().getContext();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
