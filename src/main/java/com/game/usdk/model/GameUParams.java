package com.game.usdk.model;

import java.util.HashMap;
import java.util.Map;

/**
 * The game's SDK settings: app id and key, the SDK server address and extra named values.
 */
public class GameUParams {
    private final String appId;
    private final String appKey;
    /**
     * An empty value means no override, and SDKNetworkApi then uses each request's own URL.
     */
    private String serverUrl = "";
    /**
     * Keys are unique, and put replaces an earlier value.
     */
    private final Map<String, String> values = new HashMap<>();

    public GameUParams(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    /**
     * @param serverUrl scheme, host and port every SDK request goes to, e.g. "http://127.0.0.1:18931"
     */
    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void put(String key, String value) {
        values.put(key, value);
    }

    /**
     * @return the value as an int, 0 when absent or not a number
     */
    public int getInt(String key) {
        try {
            // For an absent key values.get returns null, and Integer.parseInt(null) throws
            // NumberFormatException. Absent keys and text such as " 5" therefore both give 0.
            return Integer.parseInt(values.get(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
