package com.huawei.agconnect.appmessaging.model;

import org.json.JSONObject;

/**
 * An in-app message as published by the messaging server.
 */
public class AppMessage {
    private final long id;

    private final MessageType messageType;

    public AppMessage(long id, MessageType messageType) {
        this.id = id;
        this.messageType = messageType;
    }

    /**
     * Builds the message from its server JSON; an unknown type gives an UN_SUPPORT message.
     * @param json message object
     * @return the message
     */
    public static AppMessage parse(JSONObject json) {
        // optLong gives 0 when the id is missing or not a number, so 0 can reach callers as an id.
        long id = json.optLong("id");
        String type = json.optString("type");
        // A known type whose content object is missing or not an object falls through to
        // UN_SUPPORT, as an unknown type does.
        if ("CARD".equals(type) && json.optJSONObject("card") != null) {
            return new CardMessage(id, new CardMessage.Card(json.optJSONObject("card")));
        }
        if ("BANNER".equals(type) && json.optJSONObject("banner") != null) {
            return new BannerMessage(id, new BannerMessage.Banner(json.optJSONObject("banner")));
        }
        if ("PICTURE".equals(type) && json.optJSONObject("picture") != null) {
            return new PictureMessage(id, new PictureMessage.Picture(json.optJSONObject("picture")));
        }
        return new AppMessage(id, MessageType.UN_SUPPORT);
    }

    /**
     * The string value of a key, null when absent.
     */
    static String string(JSONObject json, String key) {
        // A missing key and a JSON null both give null. Any other value comes back as its string
        // form, so an empty string stays empty.
        return json.isNull(key) ? null : json.optString(key);
    }

    /**
     * An openness percentage, fully opaque when absent.
     */
    static int openness(JSONObject json, String key) {
        // optInt also gives 100 for a non-numeric value. There is no range check, so numbers
        // outside 0 to 100 pass through.
        return json.optInt(key, 100);
    }

    public long getId() {
        return id;
    }

    public MessageType getMessageType() {
        return messageType;
    }
}
