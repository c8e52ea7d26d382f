// Stand-in for the HMS push messaging switch (no registry serves it): turning push on succeeds unless StubControl fails "turnOnPush".
package com.huawei.hms.push;

import android.content.Context;
import android.util.Log;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Tasks;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.api.client.Status;

import standin.StubControl;

public class HmsMessaging {
    private HmsMessaging() {
    }

    public static HmsMessaging getInstance(Context context) {
        return new HmsMessaging();
    }

    /**
     * Only logs here; the real call switches automatic push-token generation.
     */
    public void setAutoInitEnabled(boolean enabled) {
        Log.i("HmsMessaging", "auto init " + enabled);
    }

    public Task<Void> turnOnPush() {
        Integer failure = StubControl.failure("turnOnPush");
        if (failure != null) {
            return Tasks.fromException(new ApiException(new Status(failure, "turnOnPush failed")));
        }
        return Tasks.fromResult(null);
    }
}
