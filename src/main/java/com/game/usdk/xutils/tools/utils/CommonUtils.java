/*
 * Encodes text for URLs as UTF-8, turning null into an empty string; URLEncoder writes spaces as
 * plus signs.
 */
package com.game.usdk.xutils.tools.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CommonUtils {

    /**
     * @return the text URL-encoded as UTF-8, "" for null
     */
    public static String urlEncode(String text) {
        if (text == null) {
            return "";
        }
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this branch returns the raw text only if that
            // ever fails.
            return text;
        }
    }
}
