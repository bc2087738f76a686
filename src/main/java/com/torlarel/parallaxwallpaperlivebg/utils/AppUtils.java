/*
 * Holds process-wide state behind static fields: the application context, a shared-preferences
 * file named "settings", and at most one progress dialog. init fills these and creates the
 * wallpaper and layer folders under internal storage; the helpers that touch context or
 * preferences depend on it having run. The other helpers cover pixel sizes, status-bar height,
 * connectivity, bundled JSON assets, permissions, URI paths, and bitmap orientation and scaling.
 * The rest are getters and setters for the saved layer paths, the wallpaper type and the parallax
 * strength.
 */
package com.torlarel.parallaxwallpaperlivebg.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * Shared helpers and settings. init(Context) must run first, which the Application subclass does.
 */
public class AppUtils {
    /** Holds the downloaded wallpapers, one folder each under "wallpaper". */
    public static File rootDir;
    /** Holds the layers: "p1" Bottom, "p2" Middle, "p3" Top, and "bg" for the finished images. */
    public static File baseDir;

    /**
     * The application context, so holding it statically does not keep an activity alive.
     */
    static Context context;
    private static SharedPreferences preferences;
    private static ProgressDialog progressDialog;

    public static void init(Context context) {
        AppUtils.context = context.getApplicationContext();
        preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Both roots are the app's internal files directory, so the wallpaper folder and p1 to p3
        // sit side by side in it.
        rootDir = context.getFilesDir();
        baseDir = context.getFilesDir();
        // mkdirs does nothing when a folder already exists, so running init again is fine.
        new File(rootDir, "wallpaper").mkdirs();
        for (String folder : new String[]{"p1", "p2", "p3"}) {
            new File(baseDir, folder).mkdirs();
        }
    }

    public static int dpToPx(int dp) {
        // Example: 16 dp at density 2.75 gives round(44.0) = 44 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getStatusBarHeight(Context context) {
        // Looks the framework dimension up by name; an id of 0 means it was not found, and then 0
        // is returned.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static void showProgress(Context context, String message) {
        // Any dialog already showing is dismissed first, so only one exists and hideProgress
        // always closes the latest.
        hideProgress();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message == null ? "Please wait" : message);
        // Not cancelable, so only hideProgress closes it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public static String getFileName(String path) {
        // With no slash, lastIndexOf gives -1 and the whole string is returned; with a trailing
        // slash the result is empty. For example, "a/b/c.png" gives "c.png".
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static boolean checkInternet(Context context, boolean showToast) {
        // getActiveNetworkInfo is null when no network is active, which counts as offline.
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        if (network != null && network.isConnected()) {
            return true;
        }
        if (showToast) {
            Toast.makeText(context, "No internet connection", Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    public static String getDefaultJson() {
        return readAsset("default_wallpapers.json");
    }

    public static String getDefaultBottom() {
        return readAsset("default_bottom.json");
    }

    public static String getDefaultMiddle() {
        return readAsset("default_middle.json");
    }

    public static String getDefaultTop() {
        return readAsset("default_top.json");
    }

    private static String readAsset(String name) {
        try (InputStream in = context.getAssets().open(name)) {
            // The \A delimiter matches only at the start of the input, so next() returns the whole
            // asset as one token; an IOException, such as a missing asset, prints its trace and
            // returns an empty string.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void saveWallpaperType(int type) {
        preferences.edit().putInt("wallpaper_type", type).apply();
    }

    public static void saveLayerA(String path) {
        preferences.edit().putString("layer_a", path).apply();
    }

    public static void saveLayerB(String path) {
        preferences.edit().putString("layer_b", path).apply();
    }

    public static void saveLayerC(String path) {
        preferences.edit().putString("layer_c", path).apply();
    }

    public static void saveLayerD(String path) {
        preferences.edit().putString("layer_d", path).apply();
    }

    /**
     * Each layer getter returns null until its setter has stored a path; LiveWallpaperService
     * leaves a null layer undrawn.
     */
    public static String getLayerA() {
        return preferences.getString("layer_a", null);
    }

    public static String getLayerB() {
        return preferences.getString("layer_b", null);
    }

    public static String getLayerC() {
        return preferences.getString("layer_c", null);
    }

    public static String getLayerD() {
        return preferences.getString("layer_d", null);
    }

    /** How far the live wallpaper's layers slide, from 0 (not at all) to 100. */
    public static void saveParallaxStrength(int strength) {
        preferences.edit().putInt("parallax_strength", strength).apply();
    }

    public static int getParallaxStrength() {
        // 50 until the seek bar in the settings screen has been moved.
        return preferences.getInt("parallax_strength", 50);
    }

    /** Returns true when every permission is held already; otherwise asks for them and returns false. */
    public static boolean requestPermissionsIfNeeded(Activity activity, String[] permissions, int requestCode) {
        // Stops at the first permission not granted and requests the whole array, granted ones
        // included; the answer arrives in the activity's onRequestPermissionsResult with
        // requestCode. An empty array returns true.
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(permissions, requestCode);
                return false;
            }
        }
        return true;
    }

    public static void openAppSettings(Activity activity) {
        // Opens this app's page in system settings, where permissions can be changed by hand.
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }

    public static String getPathFromUri(Context context, Uri uri) {
        // A file URI carries the path itself; any other is queried for the MediaStore DATA column.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            // A null cursor, no rows or any exception during the query all end in a null return.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /** Turns the bitmap upright by the image's EXIF orientation. */
    public static Bitmap fixOrientation(Context context, Bitmap bitmap, Uri uri) throws IOException {
        int orientation;
        // EXIF is read from a fresh stream of the URI, which is closed before the bitmap is
        // rotated.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        }
        Matrix matrix = new Matrix();
        // Only the three plain rotations are handled; any other value, mirrored ones included,
        // leaves the matrix as identity, so no rotation is applied.
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            matrix.postRotate(90);
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            matrix.postRotate(180);
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            matrix.postRotate(270);
        }
        // A 90 or 270 degree turn swaps the sides, e.g. 4000x3000 becomes 3000x4000; filter set to
        // true smooths the result.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** The bitmap scaled to fit inside width x height, keeping its aspect ratio. */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        // Taking the smaller ratio makes both sides fit: 4000x3000 into 1080x1920 gives scale
        // min(0.27, 0.64) = 0.27 and a 1080x810 result. The result is larger than the source when
        // both ratios exceed 1.
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        // Math.max keeps each side at least 1 pixel, because createScaledBitmap rejects a zero
        // size.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }
}
