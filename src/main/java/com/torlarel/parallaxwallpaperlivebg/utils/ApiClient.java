/*
 * Builds one shared Retrofit instance on first use, with the base URL taken from resources and
 * replies converted to plain strings. It reads AppUtils.context, so AppUtils.init must have run
 * before the first call.
 */
package com.torlarel.parallaxwallpaperlivebg.utils;

import android.os.Handler;
import android.os.Looper;

import com.torlarel.parallaxwallpaperlivebg.R;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ApiClient {
    private static Retrofit retrofit;

    public static Retrofit getClient() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(AppUtils.context.getString(R.string.base_url))
                    .addConverterFactory(ScalarsConverterFactory.create())
                    // callbacks run on the main thread, where the screens touch their views
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
        }
        return retrofit;
    }
}
