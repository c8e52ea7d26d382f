/*
 * Root view of a message layout that takes the back key for its listener. Both the press and the
 * release are consumed, and the listener runs only on the release; without a listener, keys go
 * through normal FrameLayout dispatch.
 */
package com.huawei.agconnect.appmessaging.display.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;

/**
 * Root of a message layout; hands the back key to its listener.
 */
public class HAMFrameLayout extends FrameLayout {
    private OnBackButtonClickListener onBackButtonClickListener;

    public HAMFrameLayout(Context context) {
        super(context);
    }

    public HAMFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnBackButtonClickListener(OnBackButtonClickListener listener) {
        onBackButtonClickListener = listener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && onBackButtonClickListener != null) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                onBackButtonClickListener.onBackButtonClick();
            }
            // Consuming ACTION_DOWN as well keeps the back press from reaching anything behind the
            // message.
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
