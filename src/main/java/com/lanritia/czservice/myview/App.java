package com.lanritia.czservice.myview;

import android.app.Application;

import java.util.Map;

public class App extends Application {
    /**
     * Process-wide map; null until some code assigns it.
     */
    public static Map<String,Long> map;
}
