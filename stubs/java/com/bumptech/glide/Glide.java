// Stand-in for Glide: with(context).load(path or URL).into(view) shows the image. A local path is
// decoded at once; an http(s) URL is downloaded on a background thread and set on the main thread.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

public final class Glide {
    /** The last source asked for each view, so a late download never covers a newer image. */
    private static final Map<ImageView, String> requested = new WeakHashMap<>();
    private String model;

    private Glide() {
    }

    public static Glide with(Context context) {
        return new Glide();
    }

    public Glide load(String model) {
        this.model = model;
        return this;
    }

    public void into(ImageView view) {
        String source = model;
        requested.put(view, source);
        if (source == null || !source.startsWith("http")) {
            view.setImageBitmap(source == null ? null : BitmapFactory.decodeFile(source));
            return;
        }
        new Thread(() -> {
            Bitmap bitmap = null;
            try (InputStream in = new URL(source).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Bitmap result = bitmap;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (source.equals(requested.get(view))) {
                    view.setImageBitmap(result);
                }
            });
        }).start();
    }
}
