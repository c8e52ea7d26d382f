package com.huawei.agconnect.appmessaging.display;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import com.huawei.agconnect.appmessaging.model.MessageType;

/**
 * Builds the display context of a message for an activity.
 */
public final class DisplayContextFactory {
    private DisplayContextFactory() {
    }

    /** Orientation of the activity and width of its screen (screen: the activity's metrics). */
    public static DisplayContext create(Activity activity, MessageType type, DisplayMetrics screen,
            DisplayMetrics appScreen) {
        // Reads the configuration at the time of the call. A context built before a rotation keeps
        // the old orientation.
        boolean landscape = activity.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
        return new DisplayContext(landscape, screen.widthPixels);
    }
}
