// Stand-in for the HMS ID sign-in parameters (no registry serves it): only the game default exists.
package com.huawei.hms.support.hwid.request;

public class HuaweiIdAuthParams {
    /** Sign-in parameters for a game. */
    public static final HuaweiIdAuthParams DEFAULT_AUTH_REQUEST_PARAM_GAME = new HuaweiIdAuthParams();
}
