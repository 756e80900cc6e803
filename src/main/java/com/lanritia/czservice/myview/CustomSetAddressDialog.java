package com.lanritia.czservice.myview;

import android.content.Context;

/**
 * The input dialog for the address.
 */
public class CustomSetAddressDialog {

    public static class Builder extends CustomSetDialog.Builder {
        public Builder(Context context) {
            super(context);
        }
    }
}
