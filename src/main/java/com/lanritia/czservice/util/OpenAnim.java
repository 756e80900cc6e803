package com.lanritia.czservice.util;

import android.app.Activity;

import com.lanritia.czservice.R;

/**
 * Screen transitions: a new screen slides in from the right, a closing one slides out to the right.
 */
public class OpenAnim {
    public static void right_left_open(Activity activity) {
        activity.overridePendingTransition(R.anim.base_slide_right_in, 0);
    }

    public static void left_right_finish(Activity activity) {
        activity.overridePendingTransition(0, R.anim.base_slide_right_out);
    }
}
