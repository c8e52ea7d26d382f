// Stand-in for the HMS Core package lookup (no registry serves it): asks the PackageManager for the HMS Core package.
package com.huawei.hms.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class HMSPackageManager {
    /** Package name of HMS Core. */
    public static final String HMS_PACKAGE = "com.huawei.hwid";

    private final Context context;

    private HMSPackageManager(Context context) {
        this.context = context;
    }

    public static HMSPackageManager getInstance(Context context) {
        return new HMSPackageManager(context);
    }

    public PackageManagerHelper.PackageStates getHMSPackageStates() {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(HMS_PACKAGE, 0);
            return info.enabled ? PackageManagerHelper.PackageStates.ENABLED
                    : PackageManagerHelper.PackageStates.DISABLED;
        } catch (PackageManager.NameNotFoundException e) {
            return PackageManagerHelper.PackageStates.NOT_INSTALLED;
        }
    }
}
