// Stand-in for the signed-in HMS ID (no registry serves it): ids derived from the device account.
package com.huawei.hms.support.hwid.result;

import java.util.UUID;

public class AuthHuaweiId {
    private final String account;

    public AuthHuaweiId(String account) {
        this.account = account;
    }

    public String getOpenId() {
        return UUID.nameUUIDFromBytes(("openId/" + account).getBytes()).toString();
    }

    public String getDisplayName() {
        return account;
    }
}
