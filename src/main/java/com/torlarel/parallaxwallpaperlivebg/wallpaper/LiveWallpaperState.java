package com.torlarel.parallaxwallpaperlivebg.wallpaper;

/**
 * The layers handed from the wallpapers screen to the system live wallpaper picker, and the flag
 * that tells LiveWallpaperService to reload its layers from the saved settings.
 */
public class LiveWallpaperState {
    /**
     * Static and never assigned here, so each starts as null until the wallpapers screen sets it.
     */
    public static String layerA;
    public static String layerB;
    public static String layerC;
    public static String layerD;
    public static boolean needReload;
}
