// Stand-in for the HMS game floating buoy (no registry serves it): only remembers whether it is shown.
package com.huawei.hms.jos.games.buoy;

import android.util.Log;

public class BuoyClient {
    private static volatile boolean shown;

    public static boolean isShown() {
        return shown;
    }

    public static void reset() {
        shown = false;
    }

    public void showFloatWindow() {
        shown = true;
        Log.i("BuoyClient", "float window shown");
    }

    public void hideFloatWindow() {
        shown = false;
        Log.i("BuoyClient", "float window hidden");
    }
}
