package com.torlarel.parallaxwallpaperlivebg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

/**
 * Places a layer on a page the size of the page area: layerBitmap when "type" is "list", else
 * erasedBitmap. A drag moves it and a pinch scales it. Done draws the page, transparent round the
 * layer, into layerBitmap and returns RESULT_OK; back closes with no result.
 */
public class AdjustLayerActivity extends EditPageActivity {
    /**
     * Screens hand bitmaps over through these static fields. The caller sets one before starting
     * this screen, and Done replaces layerBitmap with the placed page.
     */
    public static Bitmap layerBitmap;
    public static Bitmap erasedBitmap;
    LayerView layerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layerView = new LayerView(this,
                "list".equals(getIntent().getStringExtra("type")) ? layerBitmap : erasedBitmap);
        showPage(layerView);
    }

    @Override
    void onDone() {
        // The page is the view's own size, so the result matches what was shown. ARGB_8888 keeps
        // the area round the layer transparent.
        Bitmap page = Bitmap.createBitmap(layerView.getWidth(), layerView.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(page).drawBitmap(layerView.layer, layerView.layerMatrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        layerBitmap = page;
        setResult(RESULT_OK);
        finish();
    }

    static class LayerView extends View {
        final Bitmap layer;
        /** Where the layer stands on the page. */
        final Matrix layerMatrix = new Matrix();
        private float lastX;
        private float lastY;
        private float lastSpan;

        LayerView(Context context, Bitmap layer) {
            super(context);
            this.layer = layer;
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // Fits the whole layer in the view, centred and keeping its ratio. For example, a
            // 2000x1000 layer in a 1000x1600 view scales by 0.5 to 1000x500, with its top at 550.
            layerMatrix.setRectToRect(new RectF(0, 0, layer.getWidth(), layer.getHeight()), new RectF(0, 0, w, h),
                    Matrix.ScaleToFit.CENTER);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(layer, layerMatrix, null);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX(0);
            float y = event.getY(0);
            // A span of 0 means only one finger is down.
            float span = event.getPointerCount() > 1 ? (float) Math.hypot(event.getX(1) - x, event.getY(1) - y) : 0;
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                // A pinch scales about the fingers' midpoint by the span ratio: going from 200 to
                // 300 px apart scales by 1.5. The first move after a second finger lands has no
                // last span, so it only records one.
                if (span > 0 && lastSpan > 0) {
                    layerMatrix.postScale(span / lastSpan, span / lastSpan, (x + event.getX(1)) / 2, (y + event.getY(1)) / 2);
                } else if (span == 0) {
                    layerMatrix.postTranslate(x - lastX, y - lastY);
                }
            }
            // Updated on every event, DOWN included, so the next move measures from the current
            // touch and not from an old one.
            lastX = x;
            lastY = y;
            lastSpan = span;
            if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
                // the drag goes on from the finger that stays
                int stays = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(stays);
                lastY = event.getY(stays);
                // A later two-finger move starts a fresh pinch rather than comparing against the
                // span from before the lift.
                lastSpan = 0;
            }
            invalidate();
            return true;
        }
    }
}
