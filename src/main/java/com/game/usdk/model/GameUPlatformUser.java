/*
 * Carries the four platform account values that login verification sends as puid, ptoken, puname
 * and pdata.
 */
package com.game.usdk.model;

import android.content.Context;

/**
 * The platform account sent to the SDK server for verification.
 */
public class GameUPlatformUser {
    /**
     * Each value starts as an empty string, so an unset one is sent empty rather than as null.
     */
    private String puid = "";
    private String ptoken = "";
    private String puname = "";
    private String pdata = "";

    /**
     * The context is not used.
     */
    public GameUPlatformUser(Context context) {
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getPtoken() {
        return ptoken;
    }

    public void setPtoken(String ptoken) {
        this.ptoken = ptoken;
    }

    public String getPuname() {
        return puname;
    }

    public void setPuname(String puname) {
        this.puname = puname;
    }

    public String getPdata() {
        return pdata;
    }

    public void setPdata(String pdata) {
        this.pdata = pdata;
    }
}
