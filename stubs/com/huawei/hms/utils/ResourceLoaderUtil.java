// Stand-in for the HMS resource loader (no registry serves it): only keeps the context it is given.
package com.huawei.hms.utils;

import android.content.Context;

public final class ResourceLoaderUtil {
    private static Context mContext;

    private ResourceLoaderUtil() {
    }

    public static void setmContext(Context context) {
        mContext = context;
    }
}
