/*
 * Receives the result of an app update check. When an upgrade is available and the activity that
 * started the check still exists, it shows the update dialog on that activity; every other outcome
 * is only logged.
 */
package com.game.usdk.platform;

import android.app.Activity;
import android.content.Intent;

import com.game.usdk.xutils.tools.log.LoggerU;
import com.huawei.hms.jos.JosApps;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

import java.io.Serializable;
import java.lang.ref.WeakReference;

public class UpdateCallBack implements CheckUpdateCallBack {
    /**
     * Weak, so a pending update check does not keep the activity alive.
     */
    private final WeakReference<Activity> weakActivity;

    UpdateCallBack(Activity activity) {
        this.weakActivity = new WeakReference<>(activity);
    }

    private static void writeLog(String message) {
        LoggerU.i("[HWHMS] log: " + message);
    }

    public void onUpdateInfo(Intent intent) {
        if (intent != null) {
            Activity activity = null;
            // If the activity has been collected, activity stays null and no dialog is shown.
            if (weakActivity != null && weakActivity.get() != null) {
                activity = weakActivity.get();
            }

            // The upgrade info is read from this extra; any other type or a missing value is
            // logged as a failed check.
            Serializable info = intent.getSerializableExtra("updatesdk_update_info");
            if (info instanceof ApkUpgradeInfo) {
                writeLog("check update success");
                if (activity != null) {
                    JosApps.getAppUpdateClient(activity).showUpdateDialog(activity, (ApkUpgradeInfo) info, false);
                }
            } else {
                // A missing int extra is logged as -1 and a missing reason as null.
                writeLog("check update failed:status=" + intent.getIntExtra("status", -1) + ", errorCode=" + intent.getIntExtra("failcause", -1) + ", msg=" + intent.getStringExtra("failreason"));
            }
        }
    }

    /**
     * Market install and store error results are only logged; no dialog is shown for them.
     */
    public void onMarketInstallInfo(Intent intent) {
        writeLog("info not instanceof ApkUpgradeInfo");
        writeLog("check update failed");
    }

    public void onMarketStoreError(int rtnCode) {
        writeLog("check update failed");
    }

    public void onUpdateStoreError(int rtnCode) {
        writeLog("check update failed");
    }
}
