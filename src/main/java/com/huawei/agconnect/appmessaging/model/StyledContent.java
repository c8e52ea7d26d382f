/*
 * Reads the text and colour fields that banners and cards share from one server JSON object.
 * Banner and Card call this constructor first and then read their own keys from the same object,
 * and no value changes once built.
 */
package com.huawei.agconnect.appmessaging.model;

import org.json.JSONObject;

/**
 * Title, body and background of a banner or card: colours "#RRGGBB" with openness percentages.
 */
public class StyledContent {
    private final String title;
    private final String titleColor;
    private final int titleColorOpenness;
    private final String body;
    private final String bodyColor;
    private final int bodyColorOpenness;
    private final String backgroundColor;
    private final int backgroundColorOpenness;

    /**
     * A missing or JSON-null text or colour key gives null, and a missing openness key gives 100
     * through AppMessage.openness. For example, {"title":"Hi"} yields title "Hi", null body and
     * colours, and all three opennesses 100.
     */
    StyledContent(JSONObject json) {
        title = AppMessage.string(json, "title");
        titleColor = AppMessage.string(json, "titleColor");
        titleColorOpenness = AppMessage.openness(json, "titleColorOpenness");
        body = AppMessage.string(json, "body");
        bodyColor = AppMessage.string(json, "bodyColor");
        bodyColorOpenness = AppMessage.openness(json, "bodyColorOpenness");
        backgroundColor = AppMessage.string(json, "backgroundColor");
        backgroundColorOpenness = AppMessage.openness(json, "backgroundColorOpenness");
    }

    public String getTitle() {
        return title;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public int getTitleColorOpenness() {
        return titleColorOpenness;
    }

    public String getBody() {
        return body;
    }

    public String getBodyColor() {
        return bodyColor;
    }

    public int getBodyColorOpenness() {
        return bodyColorOpenness;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public int getBackgroundColorOpenness() {
        return backgroundColorOpenness;
    }
}
