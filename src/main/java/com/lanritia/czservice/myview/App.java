/*
 * Sets up the shared ImageLoader with its default configuration when the app process starts,
 * before any screen loads images.
 */
package com.lanritia.czservice.myview;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.Map;

public class App extends Application {
    public static Map<String,Long> map;

    @Override
    public void onCreate() {
        super.onCreate();
        // every displayImage call needs the loader set up first
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
