package com.huawei.agconnect.appmessaging.display.layout;

/**
 * Told when the back key is released over a message.
 */
public interface OnBackButtonClickListener {
    /**
     * Called on the main thread, once per press.
     */
    void onBackButtonClick();
}
