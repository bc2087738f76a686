/*
 * Tests the parallax wallpaper engine under Robolectric with native graphics by drawing it onto an
 * 80 x 160 bitmap and reading pixels back. setUp writes real PNG layer files into AppUtils.rootDir
 * and saves their paths, then builds the engine and gives it the surface size before any test
 * draws. Tests then scroll, raise the strength on the settings screen, or save other layer paths
 * and set LiveWallpaperState.needReload, and check which colours land where.
 */
package com.torlarel.parallaxwallpaperlivebg.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.SeekBar;

import com.torlarel.parallaxwallpaperlivebg.R;
import com.torlarel.parallaxwallpaperlivebg.SettingActivity;
import com.torlarel.parallaxwallpaperlivebg.utils.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveWallpaperServiceTest {
    LiveWallpaperService.ParallaxEngine engine;

    /** An 80 x 160 layer: a 4 px upright stripe in the middle, on the background colour. */
    static String layer(String name, int background, int stripe) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(80, 160, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(background);
        // Columns 38 to 41 make the stripe; their mean x is 39.5, which the tests round to 40 when
        // measuring shifts.
        for (int x = 38; x < 42; x++) {
            for (int y = 0; y < 160; y++) {
                bitmap.setPixel(x, y, stripe);
            }
        }
        File file = new File(AppUtils.rootDir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so colours read back exactly as set, which the exact pixel
            // comparisons rely on.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** Layer A black with a red stripe, D clear with a blue one, as a set on the wallpapers screen saves them. */
    @Before
    public void setUp() throws Exception {
        AppUtils.saveLayerA(layer("a.png", Color.BLACK, Color.RED));
        AppUtils.saveLayerD(layer("d.png", Color.TRANSPARENT, Color.BLUE));
        engine = (LiveWallpaperService.ParallaxEngine) Robolectric.setupService(LiveWallpaperService.class).onCreateEngine();
        // The holder is null; width 80 and height 160 match the layer files and the frame bitmap,
        // so no scaling enters the pixel checks.
        engine.onSurfaceChanged(null, 0, 80, 160);
    }

    Bitmap frame() {
        Bitmap frame = Bitmap.createBitmap(80, 160, Bitmap.Config.ARGB_8888);
        // draw is called straight onto a bitmap-backed canvas, with no surface involved.
        engine.draw(new Canvas(frame));
        return frame;
    }

    /** The mean x of the pixels of that colour across the middle row. */
    static float centre(Bitmap frame, int color) {
        float sum = 0;
        int count = 0;
        for (int x = 0; x < frame.getWidth(); x++) {
            // Row 80 is the middle of the 160 px height, where every stripe runs.
            if (frame.getPixel(x, 80) == color) {
                sum += x;
                count++;
            }
        }
        // If no pixel has that colour, count is 0 and 0f / 0 gives NaN, so any comparison with it
        // is false and the calling assertion fails.
        return sum / count;
    }

    @Test
    public void drawsTheSavedLayersBottomToTop() {
        Bitmap frame = frame();
        // At x = 40, D's blue stripe covers A's red one, so D is drawn above A; at x = 10, D is
        // clear and A's black shows through.
        assertEquals(Color.BLUE, frame.getPixel(40, 80));
        assertEquals(Color.BLACK, frame.getPixel(10, 80));
    }

    @Test
    public void aScrollMovesTheTopLayerFurtherAndMoreWithAHigherStrength() {
        engine.onOffsetsChanged(0, 0, 0.25f, 0, 0, 0);
        Bitmap frame = frame();
        // Each stripe starts centred near x = 40, so subtracting 40 gives how far the scroll moved
        // that layer.
        float bottomShift = centre(frame, Color.RED) - 40;
        float topShift = centre(frame, Color.BLUE) - 40;
        assertTrue(bottomShift > 0);
        assertTrue(topShift > 2 * bottomShift);

        // The engine is not rebuilt, so it must pick up the new strength from the settings screen
        // on the next frame.
        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
        ((SeekBar) settings.findViewById(R.id.sbStrength)).setProgress(100);
        assertTrue(centre(frame(), Color.BLUE) - 40 > 1.5f * topShift);
    }

    @Test
    public void reloadsTheLayersOnlyWhenAskedTo() throws Exception {
        AppUtils.saveLayerA(layer("a2.png", Color.GREEN, Color.GREEN));
        // Still black: the engine keeps the layers it already loaded even though A's saved path
        // changed.
        assertEquals(Color.BLACK, frame().getPixel(10, 80));
        LiveWallpaperState.needReload = true;
        assertEquals(Color.GREEN, frame().getPixel(10, 80));
        // The engine clears the flag once it has reloaded.
        assertFalse(LiveWallpaperState.needReload);
    }

    @Test
    public void aMissingLayerIsSkippedAndTheRestStillDraw() {
        // Layer B points at a file that is never written.
        AppUtils.saveLayerB(new File(AppUtils.rootDir, "missing.png").getPath());
        LiveWallpaperState.needReload = true;
        Bitmap frame = frame();
        // With B unreadable, A and D still draw as in the first test.
        assertEquals(Color.BLUE, frame.getPixel(40, 80));
        assertEquals(Color.BLACK, frame.getPixel(10, 80));
    }
}
