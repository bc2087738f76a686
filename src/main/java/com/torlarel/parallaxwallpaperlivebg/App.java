/*
 * Runs AppUtils.init once when the process starts, before any screen or service uses AppUtils.
 */
package com.torlarel.parallaxwallpaperlivebg;

import android.app.Application;

import com.torlarel.parallaxwallpaperlivebg.utils.AppUtils;

public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppUtils.init(this);
    }
}
