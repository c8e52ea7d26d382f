// Stand-in for the HMS game service init client (no registry serves it): succeeds unless StubControl fails "init".
package com.huawei.hms.jos;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Tasks;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.api.client.Status;

import standin.StubControl;

/** Keeps the anti-addiction callback of the last successful init (per process). */
public class JosAppsClient {
    private static volatile AntiAddictionCallback antiAddictionCallback;

    JosAppsClient() {
    }

    public static AntiAddictionCallback getAntiAddictionCallback() {
        return antiAddictionCallback;
    }

    public static void reset() {
        antiAddictionCallback = null;
    }

    public Task<Void> init(AppParams params) {
        Integer failure = StubControl.failure("init");
        if (failure != null) {
            return Tasks.fromException(new ApiException(new Status(failure, "init failed")));
        }
        antiAddictionCallback = params.getAntiAddictionCallback();
        return Tasks.fromResult(null);
    }
}
