// Stand-in for the HMS instance id (no registry serves it): one random id per install, push tokens derived from it.
package com.huawei.hms.aaid;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Tasks;
import com.huawei.hms.aaid.entity.AAIDResult;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.api.client.Status;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import standin.StubControl;

public class HmsInstanceId {
    private final Context context;

    private HmsInstanceId(Context context) {
        this.context = context.getApplicationContext();
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    /** Blocking: hex SHA-256 of appId, scope and this install's id. */
    public String getToken(String appId, String scope) throws ApiException {
        // The real HmsInstanceId.getToken obtains a push token from HMS Core; this stub computes
        // it locally as a hash and throws ApiException only when StubControl names a failure or
        // appId is empty.
        Integer failure = StubControl.failure("getToken");
        if (failure != null) {
            throw new ApiException(new Status(failure, "getToken failed"));
        }
        if (TextUtils.isEmpty(appId)) {
            throw new ApiException(new Status(907135000, "appId is empty"));
        }
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256")
                    .digest((appId + "/" + scope + "/" + aaid(context)).getBytes(StandardCharsets.UTF_8));
            return String.format("%064x", new BigInteger(1, hash));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public Task<AAIDResult> getAAID() {
        return Tasks.fromResult(new AAIDResult(aaid(context)));
    }

    private static synchronized String aaid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("hms_aaid", Context.MODE_PRIVATE);
        String id = prefs.getString("aaid", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("aaid", id).apply();
        }
        return id;
    }
}
