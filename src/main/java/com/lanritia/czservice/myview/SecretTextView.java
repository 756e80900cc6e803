package com.lanritia.czservice.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that fades its text in and out.
 */
public class SecretTextView extends TextView {
    private boolean shown = true;

    public SecretTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show() {
        shown = true;
        animate().alpha(1f).setDuration(600);
    }

    public void hide() {
        shown = false;
        animate().alpha(0f).setDuration(600);
    }

    public void toggle() {
        if (shown) {
            hide();
        } else {
            show();
        }
    }
}
