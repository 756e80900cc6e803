package com.lanritia.czservice.myview;

import android.content.Context;
import android.text.Editable;

/**
 * A CustomDialog with an input field, read by getText().
 */
public class CustomSetDialog {

    public static class Builder extends CustomDialog.Builder {
        public Builder(Context context) {
            super(context);
        }

        @Override
        protected boolean hasInput() {
            return true;
        }

        public Editable getText() {
            return input.getText();
        }
    }
}
