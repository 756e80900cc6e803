package com.lanritia.czservice.myview;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    public static void TextToast(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }
}
