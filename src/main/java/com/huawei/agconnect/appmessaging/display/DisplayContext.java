package com.huawei.agconnect.appmessaging.display;

/**
 * Screen facts a message layout is bound with.
 */
public class DisplayContext {
    /**
     * Fixed when the context is built. A later rotation does not change it.
     */
    private final boolean landscape;

    private final int screenWidth;

    public DisplayContext(boolean landscape, int screenWidth) {
        this.landscape = landscape;
        this.screenWidth = screenWidth;
    }

    public boolean isLandscape() {
        return landscape;
    }

    /**
     * @return screen width in pixels
     */
    public int getScreenWidth() {
        return screenWidth;
    }
}
