package com.huawei.agconnect.appmessaging.display.image;

import android.text.TextUtils;
import android.widget.ImageView;

import com.huawei.agconnect.appmessaging.model.MessageType;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/**
 * Loads message pictures with Picasso.
 */
public final class MessageImageLoader {
    private MessageImageLoader() {
    }

    /**
     * Loads the picture into the view, keeping the layout's placeholder until it arrives; an empty
     * url succeeds at once.
     */
    public static void load(MessageType type, String url, ImageView imageView, Object tag, Callback callback) {
        if (TextUtils.isEmpty(url)) {
            // Reporting success at once lets the caller show the message without a picture.
            callback.onSuccess();
            return;
        }
        // noPlaceholder keeps whatever the view already shows. The tag lets cancel stop every load
        // started with it.
        Picasso.get().load(url).noPlaceholder().tag(tag).into(imageView, callback);
    }

    public static void cancel(Object tag) {
        Picasso.get().cancelTag(tag);
    }
}
