package android.app.wallpaper;

/**
 * Robolectric 4.18.1's WallpaperManager shadow refers to this class, which android-all 15 lacks;
 * without it the first use of WallpaperManager throws NoClassDefFoundError.
 */
public class WallpaperDescription {
}
