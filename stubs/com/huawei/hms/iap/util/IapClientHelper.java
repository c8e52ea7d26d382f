// Stand-in for the HMS in-app purchases helper (no registry serves it): reads the agreement page's answer.
package com.huawei.hms.iap.util;

import android.content.Intent;

public final class IapClientHelper {
    private IapClientHelper() {
    }

    /** The page's int extra "returnCode"; 1 (not agreed) when there is none. */
    public static int parseRespCodeFromIntent(Intent intent) {
        return intent == null ? 1 : intent.getIntExtra("returnCode", 1);
    }
}
