// Stand-in for the HMS ad channel info client (no registry serves it): channel from the install source, time from the package.
package com.huawei.hms.pps;

import android.content.Context;
import android.content.pm.PackageManager;

public final class AdChannelInfoClient {
    /** Channel of an app that no store installed. */
    public static final String DEFAULT_CHANNEL = "direct";

    private AdChannelInfoClient() {
    }

    /** Reads the app's installer and first install time; the flag changes nothing in the stand-in. */
    public static Info getAdChannelInfo(Context context, boolean flag) throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        String installer = pm.getInstallerPackageName(context.getPackageName());
        long installTime = pm.getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        return new Info(installer == null || installer.isEmpty() ? DEFAULT_CHANNEL : installer, installTime);
    }

    /** The app's channel and install time. */
    public static final class Info {
        private final String channelInfo;
        private final long installTimestamp;

        Info(String channelInfo, long installTimestamp) {
            this.channelInfo = channelInfo;
            this.installTimestamp = installTimestamp;
        }

        public String getChannelInfo() {
            return channelInfo;
        }

        public long getInstallTimestamp() {
            return installTimestamp;
        }

        @Override
        public String toString() {
            return "Info{channelInfo=" + channelInfo + ", installTimestamp=" + installTimestamp + "}";
        }
    }
}
