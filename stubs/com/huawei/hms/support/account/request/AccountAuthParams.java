// Stand-in for the HMS account sign-in parameters (no registry serves it): only the game default exists.
package com.huawei.hms.support.account.request;

public class AccountAuthParams {
    /** Sign-in parameters for a game. */
    public static final AccountAuthParams DEFAULT_AUTH_REQUEST_PARAM_GAME = new AccountAuthParams();
}
