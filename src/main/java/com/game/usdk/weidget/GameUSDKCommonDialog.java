/*
 * Inflates a fixed two-button layout once in the constructor and keeps its four views. Each setter
 * just writes text or a click listener into a view that already exists.
 */
package com.game.usdk.weidget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.game.usdk.R;

/**
 * A dialog with a title, a message and two buttons. The setters update the shown views, so they
 * may be called after show().
 */
public class GameUSDKCommonDialog extends Dialog {
    private final TextView titleView;
    private final TextView messageView;
    private final Button button1;
    private final Button button2;

    public GameUSDKCommonDialog(Context context) {
        super(context);
        // Must come before setContentView, because Android refuses window features once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gameusdk_common_dialog);
        // the layout draws its own rounded background
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // These lookups need the content set above, and the layout must hold all four ids or the
        // setters fail on null.
        titleView = findViewById(R.id.gameusdk_dialog_title);
        messageView = findViewById(R.id.gameusdk_dialog_message);
        button1 = findViewById(R.id.gameusdk_dialog_button1);
        button2 = findViewById(R.id.gameusdk_dialog_button2);
    }

    /**
     * An overload for String, not an override: a CharSequence argument still goes to Dialog's own
     * setTitle and leaves this view unchanged.
     */
    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setButton1(String text, View.OnClickListener listener) {
        button1.setText(text);
        // Replaces any earlier listener; the dialog stays open unless the listener dismisses it.
        button1.setOnClickListener(listener);
    }

    public void setButton2(String text, View.OnClickListener listener) {
        button2.setText(text);
        button2.setOnClickListener(listener);
    }
}
