/*
 * Tests the erase screen on an opaque red 100×100 image. Each test checks pixels of resultBitmap
 * around the page centre (x, y), where the image is centred. Strokes erase or restore pixels,
 * undo, redo and reset work on the strokes history, and zoom mode turns drags into moves of
 * imageMatrix. open runs before each test, so every test starts with no history.
 */
package com.torlarel.parallaxwallpaperlivebg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class EraseLayerActivityTest extends AppTest {
    EraseLayerActivity activity;
    int x;
    int y;

    /** An opaque red image, with (x, y) the middle of the page it is centred on. */
    @Before
    public void open() {
        EraseLayerActivity.sourceBitmap = bands(100, 100, Color.RED);
        activity = Robolectric.buildActivity(EraseLayerActivity.class).setup().get();
        x = activity.pageLayout.getWidth() / 2;
        y = activity.pageLayout.getHeight() / 2;
    }

    /** A stroke across the middle; the brush draws brushOffset (140 px) above the finger. */
    void strokeAcrossTheMiddle() {
        // The finger runs 140 pixels below the centre, so with the brush offset the erased line
        // passes through the centre. The stroke is 80 pixels long.
        drag(activity.eraseView, x - 40, y + 140, x + 40, y + 140);
    }

    int alphaAt(int dy) {
        return Color.alpha(activity.resultBitmap.getPixel(x, y + dy));
    }

    @Test
    public void aStrokeClearsThePixelsAlongItAboveTheFinger() {
        strokeAcrossTheMiddle();
        // The centre is cleared, 60 pixels below it is still opaque, and so is the finger's own
        // path at 140.
        assertEquals(0, alphaAt(0));
        assertEquals(255, alphaAt(60));
        assertEquals(255, alphaAt(140));
    }

    @Test
    public void brushSizeAndOffsetSeekBarsSetTheBrush() {
        // An offset of 0 puts the brush under the finger. A size of 80 clears 35 pixels from the
        // stroke but not 45, so the brush edge lies between them.
        activity.offsetSeekBar.setProgress(0);
        activity.sizeSeekBar.setProgress(80);
        drag(activity.eraseView, x - 40, y, x + 40, y);
        assertEquals(0, alphaAt(35));
        assertEquals(255, alphaAt(45));
    }

    @Test
    public void undoBringsTheStrokeBackAndRedoClearsItAgain() {
        strokeAcrossTheMiddle();
        click(activity, R.id.ivUndo);
        assertEquals(Color.RED, activity.resultBitmap.getPixel(x, y));
        click(activity, R.id.ivRedo);
        assertEquals(0, alphaAt(0));
        // After one redo nothing is left to redo, so the second one only shows a toast.
        click(activity, R.id.ivRedo);
        assertEquals("No more redo", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restorePaintsTheOriginalPixelsBack() {
        strokeAcrossTheMiddle();
        // Restore mode makes the next stroke paint red back. A second click switches back to
        // erasing.
        click(activity, R.id.ivRestore);
        strokeAcrossTheMiddle();
        assertEquals(Color.RED, activity.resultBitmap.getPixel(x, y));
        click(activity, R.id.ivRestore);
        strokeAcrossTheMiddle();
        assertEquals(0, alphaAt(0));
    }

    @Test
    public void resetGoesBackToTheLoadedImageAndSaysWhenThereIsNoHistory() {
        // With no strokes yet, undo and reset each only show a toast.
        click(activity, R.id.ivUndo);
        assertEquals("No more undo", ShadowToast.getTextOfLatestToast());
        click(activity, R.id.ivReset);
        assertEquals("No more reset", ShadowToast.getTextOfLatestToast());
        strokeAcrossTheMiddle();
        click(activity, R.id.ivReset);
        assertEquals(Color.RED, activity.resultBitmap.getPixel(x, y));
        // Reset also empties the strokes list, not just the pixels.
        assertTrue(activity.strokes.isEmpty());
    }

    @Test
    public void zoomHidesTheToolbarAndADragMovesTheImage() {
        // In zoom mode the stroke erases nothing. An x translation of 80 equals the drag's length,
        // so the image started untranslated.
        click(activity, R.id.ivZoom);
        assertEquals(View.GONE, activity.eraseToolbar.getVisibility());
        strokeAcrossTheMiddle();
        assertEquals(Color.RED, activity.resultBitmap.getPixel(x, y));
        float[] values = new float[9];
        activity.eraseView.imageMatrix.getValues(values);
        assertEquals(80, values[Matrix.MTRANS_X], 0.01);
        click(activity, R.id.ivZoom);
        assertEquals(View.VISIBLE, activity.eraseToolbar.getVisibility());
    }

    @Test
    public void backAsksFirstAndClosesOnYes() {
        // Back only opens the confirmation; the screen finishes after the positive button and a
        // looper idle.
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to go back without erase image?", shadowOf(dialog).getMessage().toString());
        assertFalse(activity.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
