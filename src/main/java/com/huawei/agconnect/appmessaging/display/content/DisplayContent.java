/*
 * Holds one message with its screen context and inflater, and has each subclass inflate and fill
 * its layout in bindContent, which the constructor calls. Subclasses then expose the root layout,
 * image view, picture URL and clickable actions to whatever shows the message. The helpers turn an
 * openness percentage and a colour into an ARGB string, set it as a background, and collect action
 * items in the order they are added.
 */
package com.huawei.agconnect.appmessaging.display.content;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.huawei.agconnect.appmessaging.display.ActionItem;
import com.huawei.agconnect.appmessaging.display.DisplayContext;
import com.huawei.agconnect.appmessaging.model.AppMessage;

import java.util.List;
import java.util.Locale;

/**
 * The views of one message: inflated and filled from the message when constructed.
 */
public abstract class DisplayContent {
    protected AppMessage message;
    protected DisplayContext displayContext;
    protected LayoutInflater inflater;

    /**
     * bindContent runs at the end of this constructor, before any subclass constructor body or
     * field initialiser, so subclass fields set there are still unset while binding.
     */
    public DisplayContent(AppMessage message, DisplayContext displayContext, LayoutInflater inflater) {
        this.message = message;
        this.displayContext = displayContext;
        this.inflater = inflater;
        bindContent();
    }

    public AppMessage getMessage() {
        return message;
    }

    /** True when the generated R class of in-app messaging is present. */
    protected boolean hasResourceClass() {
        try {
            Class.forName("com.huawei.agconnect.appmessaging.R");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * "#AARRGGBB" from an openness percentage and a "#RRGGBB" colour; IllegalArgumentException for another colour.
     */
    protected String buildColor(int openness, String colour) {
        // Only a hash followed by six hex digits passes; the short "#FFF" form and colours that
        // already carry alpha are rejected.
        if (colour == null || !colour.matches("#[0-9a-fA-F]{6}")) {
            throw new IllegalArgumentException("bad colour: " + colour);
        }
        // The alpha byte is openness*255/100, rounded; openness 50 gives 127.5, rounded to 128, so
        // "#336699" becomes "#80336699". Locale.ROOT keeps the hex digits ASCII.
        return String.format(Locale.ROOT, "#%02X%s", Math.round(openness * 255 / 100f), colour.substring(1));
    }

    protected void setBackgroundColor(View view, String colour) {
        view.setBackgroundColor(Color.parseColor(colour));
    }

    /**
     * A null url makes this item a dismiss action, per ActionItem.getActionType.
     */
    protected void addAction(View view, String url, List<ActionItem> actions) {
        actions.add(new ActionItem(view, url));
    }

    public abstract void bindContent();

    public abstract ViewGroup getLayout();

    public abstract ImageView getImage();

    public abstract String getPictureUrl();

    public abstract List<ActionItem> getActions();
}
