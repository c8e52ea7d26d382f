package com.huawei.agconnect.appmessaging.display;

import android.view.View;

/**
 * A clickable view of a message and the link it opens; without a link it only dismisses.
 */
public class ActionItem {
    private final View view;

    private final String link;

    public ActionItem(View view, String link) {
        this.view = view;
        this.link = link;
    }

    public View getView() {
        return view;
    }

    public ActionType getActionType() {
        // Only a null link means DISMISS. An empty string still counts as CLICK.
        return link == null ? ActionType.DISMISS : ActionType.CLICK;
    }

    public String getLink() {
        return link;
    }

    /**
     * CLICK opens the link, DISMISS only closes the message.
     */
    public enum ActionType {
        CLICK, DISMISS
    }
}
