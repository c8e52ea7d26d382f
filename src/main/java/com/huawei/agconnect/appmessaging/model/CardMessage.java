package com.huawei.agconnect.appmessaging.model;

import org.json.JSONObject;

/**
 * A message shown as a card with a picture and one or two buttons.
 */
public class CardMessage extends AppMessage {
    private final Card card;

    public CardMessage(long id, Card card) {
        super(id, MessageType.CARD);
        this.card = card;
    }

    public Card getCard() {
        return card;
    }

    /**
     * Card texts and colours, a picture per orientation and buttons; the minor button may be null.
     */
    public static class Card extends StyledContent {
        private final String portraitPictureUrl;
        private final String landscapePictureUrl;
        private final Button majorButton;
        private final Button minorButton;

        Card(JSONObject json) {
            super(json);
            // Each orientation's picture may be missing on its own, and that URL is then null.
            portraitPictureUrl = string(json, "portraitPictureUrl");
            landscapePictureUrl = string(json, "landscapePictureUrl");
            // Button.parse gives null for a missing object, so the major button can be null as
            // well as the minor one.
            majorButton = Button.parse(json.optJSONObject("majorButton"));
            minorButton = Button.parse(json.optJSONObject("minorButton"));
        }

        public String getPortraitPictureUrl() {
            return portraitPictureUrl;
        }

        public String getLandscapePictureUrl() {
            return landscapePictureUrl;
        }

        public Button getMajorButton() {
            return majorButton;
        }

        public Button getMinorButton() {
            return minorButton;
        }
    }

    /**
     * A card button: its text, text colour and the link it opens (none: it only closes the card).
     */
    public static class Button {
        private final String text;
        private final String textColor;
        private final int textColorOpenness;
        private final String actionUrl;

        /**
         * Private, so Button.parse is the only way to build one, and it maps a missing object to
         * null.
         */
        private Button(JSONObject json) {
            text = string(json, "text");
            textColor = string(json, "textColor");
            // A missing openness means fully opaque, 100.
            textColorOpenness = openness(json, "textColorOpenness");
            actionUrl = string(json, "actionUrl");
        }

        static Button parse(JSONObject json) {
            return json == null ? null : new Button(json);
        }

        public String getText() {
            return text;
        }

        public String getTextColor() {
            return textColor;
        }

        public int getTextColorOpenness() {
            return textColorOpenness;
        }

        public String getActionUrl() {
            return actionUrl;
        }
    }
}
