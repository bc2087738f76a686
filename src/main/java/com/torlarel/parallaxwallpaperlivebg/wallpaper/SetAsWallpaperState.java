package com.torlarel.parallaxwallpaperlivebg.wallpaper;

/** The layers handed from the wallpapers screen to SetAsWallpaperActivity. */
public class SetAsWallpaperState {
    /**
     * Static, so each layer is null until the wallpapers screen sets it.
     */
    public static String layerA;
    public static String layerB;
    public static String layerC;
    public static String layerD;
}
