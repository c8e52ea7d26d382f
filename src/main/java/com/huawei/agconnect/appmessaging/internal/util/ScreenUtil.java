package com.huawei.agconnect.appmessaging.internal.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.huawei.agconnect.AGConnectInstance;

/**
 * Screen sizes; the methods without a context use the application's.
 */
public final class ScreenUtil {
    private ScreenUtil() {
    }

    /**
     * @return the display metrics (size in pixels, density) of the context
     */
    public static DisplayMetrics getScreenInfo(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static DisplayMetrics getDisplayMetrics() {
        return getScreenInfo(AGConnectInstance.getInstance().getContext());
    }

    /**
     * @return status bar height in pixels, 0 when the system does not name one
     */
    public static int getTopInset() {
        Resources resources = AGConnectInstance.getInstance().getContext().getResources();
        // Looked up by name in the "android" package because the height is a system resource.
        // getIdentifier gives 0 when the name is missing.
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id == 0 ? 0 : resources.getDimensionPixelSize(id);
    }

    /**
     * @return screen height in pixels
     */
    public static int getScreenHeight() {
        return getDisplayMetrics().heightPixels;
    }
}
