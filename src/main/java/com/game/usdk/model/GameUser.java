package com.game.usdk.model;

/**
 * The SDK user the server answered for a verified login.
 */
public class GameUser {
    /**
     * uid is required by the verify answer. uname and token are "" when the answer omits them.
     */
    private final String uid;
    private final String uname;
    private final String token;

    public GameUser(String uid, String uname, String token) {
        this.uid = uid;
        this.uname = uname;
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public String getUname() {
        return uname;
    }

    public String getToken() {
        return token;
    }
}
