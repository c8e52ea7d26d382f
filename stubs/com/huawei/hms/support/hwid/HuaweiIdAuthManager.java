// Stand-in for the HMS ID sign-in entry point (no registry serves it): signs the device account in from StubControl.
package com.huawei.hms.support.hwid;

import android.content.Context;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;

public final class HuaweiIdAuthManager {
    private HuaweiIdAuthManager() {
    }

    public static HuaweiIdAuthService getService(Context context, HuaweiIdAuthParams params) {
        return new HuaweiIdAuthService();
    }

    /** The sign-in page's answer: the device account signs in; with none, the user left the page (2012). */
    public static Task<AuthHuaweiId> parseAuthResultFromIntent(Intent intent) {
        // Intent ignored here; the real call parses it.
        return HuaweiIdAuthService.signIn("parseAuthResultFromIntent", 2012);
    }
}
