package com.torlarel.parallaxwallpaperlivebg.utils;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/** The content server's calls: each is a GET of the base URL plus the action, answered as JSON text. */
public interface ApiService {
    /**
     * The four calls differ only in name. The action alone chooses the resource fetched.
     */
    @GET("{action}")
    Call<String> getData(@Path("action") String action);

    @GET("{action}")
    Call<String> getParallaxBottom(@Path("action") String action);

    @GET("{action}")
    Call<String> getParallaxMiddle(@Path("action") String action);

    @GET("{action}")
    Call<String> getParallaxTop(@Path("action") String action);
}
