/*
 * Checks that the adjust screen turns touches into changes of its layer view's layerMatrix. A
 * one-finger drag adds to the x translation, and spreading two fingers scales the layer. The
 * matrix is read before any touch, so both checks are relative to where the screen first placed
 * the bitmap.
 */
package com.torlarel.parallaxwallpaperlivebg;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AdjustLayerActivityTest extends AppTest {
    /**
     * Pointer ids are 0 and 1 at the given x and y 0. The later obtain arguments are meta and
     * button state, x and y precision of 1, device, edge flags, source and flags.
     */
    static MotionEvent twoFingers(int action, float x0, float x1) {
        MotionEvent.PointerProperties[] pointers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        pointers[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = x0;
        coords[1].x = x1;
        return MotionEvent.obtain(0, 0, action, 2, pointers, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    static float[] values(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values;
    }

    @Test
    public void aDragMovesTheLayerAndAPinchScalesIt() {
        // The bitmap reaches the activity through a static field, so it is set before the activity
        // is built.
        AdjustLayerActivity.layerBitmap = bands(100, 100, Color.BLUE);
        AdjustLayerActivity activity = Robolectric.buildActivity(AdjustLayerActivity.class,
                new Intent().putExtra("type", "list")).setup().get();
        View view = activity.layerView;
        float[] placed = values(activity.layerView.layerMatrix);
        drag(view, 100, 100, 120, 100);
        assertEquals(placed[Matrix.MTRANS_X] + 20, values(activity.layerView.layerMatrix)[Matrix.MTRANS_X], 0.01);

        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 0, 0));
        // The pointer index sits in the action's upper bits. The fingers are 50 pixels apart here
        // and 100 apart at the move, and that doubled distance doubles the scale.
        view.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 150));
        view.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 100, 200));
        assertEquals(2 * placed[Matrix.MSCALE_X], values(activity.layerView.layerMatrix)[Matrix.MSCALE_X], 0.01);
    }
}
