/*
 * Holds an in-app message made of one picture. AppMessage.parse builds a Picture from the server's
 * "picture" object and wraps it here with type PICTURE, and callers read the picture URL and the
 * link it opens.
 */
package com.huawei.agconnect.appmessaging.model;

import org.json.JSONObject;

/**
 * A message made of one picture.
 */
public class PictureMessage extends AppMessage {
    private final Picture picture;

    public PictureMessage(long id, Picture picture) {
        super(id, MessageType.PICTURE);
        this.picture = picture;
    }

    public Picture getPicture() {
        return picture;
    }

    /**
     * The picture and the link it opens.
     */
    public static class Picture {
        private final String pictureUrl;

        private final String actionUrl;

        /**
         * Each key that is absent or JSON null gives a null field, through AppMessage.string.
         */
        Picture(JSONObject json) {
            pictureUrl = string(json, "pictureUrl");
            actionUrl = string(json, "actionUrl");
        }

        public String getPictureUrl() {
            return pictureUrl;
        }

        public String getActionUrl() {
            return actionUrl;
        }
    }
}
