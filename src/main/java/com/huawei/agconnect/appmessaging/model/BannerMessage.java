package com.huawei.agconnect.appmessaging.model;

import org.json.JSONObject;

/**
 * A message shown as a banner at the top of the screen.
 */
public class BannerMessage extends AppMessage {
    private final Banner banner;

    public BannerMessage(long id, Banner banner) {
        super(id, MessageType.BANNER);
        this.banner = banner;
    }

    public Banner getBanner() {
        return banner;
    }

    /**
     * Banner texts and colours, an optional picture and the link it opens.
     */
    public static class Banner extends StyledContent {
        private final String pictureUrl;
        private final String actionUrl;

        /**
         * Package-private, so only this package builds banners. Both URLs are null when their keys
         * are absent.
         */
        Banner(JSONObject json) {
            super(json);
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
