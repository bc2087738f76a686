package com.torlarel.parallaxwallpaperlivebg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Runs the server stand-in on the sample folder, at the port of the base_url string, for each test. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    /**
     * A relative path, resolved from the working directory, so tests must run from the module
     * root.
     */
    static final File SAMPLE = new File("stubs/server/sample");
    HttpServer server;

    @Before
    public void startServer() throws Exception {
        // ApiServer is in the default package, which can only be reached by name
        server = (HttpServer) Class.forName("ApiServer").getMethod("start", File.class, int.class)
                .invoke(null, SAMPLE, 8089);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Runs the main thread until the condition holds, while downloads finish on their own threads. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // A 10 s limit, so a hung download fails the test instead of blocking the run.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Moves the main looper's clock on a second so delayed callbacks run; the sleep gives
            // the other threads time.
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            Thread.sleep(20);
        }
    }

    /** Starts the activity that `from` started for a result, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T startNext(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).peekNextStartedActivityForResult().intent;
        // Needs an explicit component; for an implicit intent getComponent() is null and this
        // throws NullPointerException.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the result of the finished activity `to` back to `from`. */
    static void returnResult(Activity from, Activity to) {
        // Takes the started intent off the queue, so each started activity can be answered only
        // once.
        Intent started = shadowOf(from).getNextStartedActivityForResult().intent;
        shadowOf(from).receiveResult(started, shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A view of the grid's cell at that position, once the grid shows it. */
    static View cell(RecyclerView list, int position, int id) throws InterruptedException {
        // The RecyclerView's first child is the GridView that holds the cells.
        waitFor(() -> ((GridView) list.getChildAt(0)).getChildCount() > position);
        return ((GridView) list.getChildAt(0)).getChildAt(position).findViewById(id);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger drag through the points {x, y, x, y, ...}, the view drawn after each event as the screen would. */
    static void drag(View view, float... points) {
        Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, points[0], points[1], 0));
        for (int p = 2; p < points.length; p += 2) {
            // Each segment becomes 10 moves, and at i = 10 the move lands exactly on the next
            // point.
            for (int i = 1; i <= 10; i++) {
                view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE,
                        points[p - 2] + (points[p] - points[p - 2]) * i / 10,
                        points[p - 1] + (points[p + 1] - points[p - 1]) * i / 10, 0));
                view.draw(new Canvas(screen));
            }
        }
        // Needs at least one x, y pair; with just one the loop is skipped and the finger lifts
        // where it went down.
        int last = points.length - 2;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, points[last], points[last + 1], 0));
        view.draw(new Canvas(screen));
    }

    /** An image of equal upright bands, left to right, in the given colours. */
    static Bitmap bands(int width, int height, int... colors) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // x * n / width picks the band; for width 210 and 3 colours, x 69 gives 0 and x 70
                // gives 1.
                bitmap.setPixel(x, y, colors[x * colors.length / width]);
            }
        }
        return bitmap;
    }

    static File save(Bitmap bitmap, File file) throws Exception {
        // FileOutputStream does not create folders.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the colours read back exactly; the quality value is ignored for
            // PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
