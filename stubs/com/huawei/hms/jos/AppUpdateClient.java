// Stand-in for the HMS app update client (no registry serves it): offers a newer version when StubControl publishes one.
package com.huawei.hms.jos;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

import standin.StubControl;

public class AppUpdateClient {
    /** Status of a check that found no update. */
    public static final int STATUS_NO_UPDATE = 3;

    private static volatile ApkUpgradeInfo lastShown;

    AppUpdateClient() {
    }

    /** The update the last dialog offered, for tests. */
    public static ApkUpgradeInfo getLastShown() {
        return lastShown;
    }

    public static void reset() {
        lastShown = null;
    }

    /** Answers on the main thread: version 2.0.0 (code 2) when an update is published, else the no-update status. */
    public void checkAppUpdate(Context context, final CheckUpdateCallBack callBack) {
        final Intent intent = new Intent();
        if (StubControl.isUpdatePublished()) {
            intent.putExtra("updatesdk_update_info", new ApkUpgradeInfo("2.0.0"));
        } else {
            intent.putExtra("status", STATUS_NO_UPDATE);
            intent.putExtra("failcause", 0);
            intent.putExtra("failreason", "no update published");
        }
        new Handler(Looper.getMainLooper()).post(() -> callBack.onUpdateInfo(intent));
    }

    /** Shows a dialog naming the new version; a forced update has no way to put it off. */
    public void showUpdateDialog(Context context, ApkUpgradeInfo info, boolean isForceUpdate) {
        lastShown = info;
        // The update button has no listener here, so pressing it does nothing; the real dialog
        // starts the update.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("发现新版本")
                .setMessage("新版本 " + info.getVersionName() + " 已发布。")
                .setPositiveButton("立即更新", null)
                .setCancelable(!isForceUpdate);
        if (!isForceUpdate) {
            builder.setNegativeButton("以后再说", null);
        }
        builder.show();
    }
}
