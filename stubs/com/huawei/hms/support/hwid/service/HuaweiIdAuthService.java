// Stand-in for the HMS ID sign-in service (no registry serves it): signs in the device account from StubControl.
package com.huawei.hms.support.hwid.service;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Tasks;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;

import standin.StubControl;

/** Holds which account the game has signed in (one per process). */
public class HuaweiIdAuthService {
    /** Action of the sign-in page's Intent. */
    public static final String ACTION_SIGN_IN = "com.huawei.hms.account.action.SIGN_IN";

    private static volatile String signedInAccount;

    /** The account the game has signed in, or null. */
    public static String getSignedInAccount() {
        return signedInAccount;
    }

    public static void reset() {
        signedInAccount = null;
    }

    /** Signs the device account in; the named call's failure status wins, no device account gives noAccountCode. */
    public static Task<AuthHuaweiId> signIn(String call, int noAccountCode) {
        Integer failure = StubControl.failure(call);
        String account = StubControl.getAccount();
        if (failure != null) {
            return Tasks.fromException(new ApiException(new Status(failure, call + " failed")));
        }
        if (account == null) {
            return Tasks.fromException(new ApiException(new Status(noAccountCode, "no account on the device")));
        }
        signedInAccount = account;
        return Tasks.fromResult(new AuthHuaweiId(account));
    }

    public Task<AuthHuaweiId> silentSignIn() {
        return signIn("silentSignIn", 2002);
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN);
    }

    public Task<Void> signOut() {
        signedInAccount = null;
        return Tasks.fromResult(null);
    }
}
