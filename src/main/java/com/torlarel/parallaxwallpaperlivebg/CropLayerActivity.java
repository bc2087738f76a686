/*
 * Lets the user pick a screen-shaped part of sourceBitmap and hands it on as
 * AdjustLayerActivity.layerBitmap. CropView keeps the frame in image pixels and draws the image
 * fitted and centred in the view. Touch moves are turned into image pixels by dividing by the
 * fitted scale. onDone cuts the bitmap at the frame's truncated coordinates. sourceBitmap must be
 * set before the screen starts, because the view's constructor already reads it.
 */
package com.torlarel.parallaxwallpaperlivebg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

/**
 * Crops a bottom layer to the screen's aspect ratio: a frame as large as fits in the image
 * sourceBitmap is dragged over the part to keep. Done leaves the crop in
 * AdjustLayerActivity.layerBitmap and returns RESULT_OK; back closes with no result.
 */
public class CropLayerActivity extends EditPageActivity {
    public static Bitmap sourceBitmap;
    CropView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cropView = new CropView(this);
        showPage(cropView);
    }

    @Override
    void onDone() {
        RectF frame = cropView.frame;
        // Casting truncates the frame's edges, so the cut can be up to a pixel smaller than the
        // frame; since the frame stays inside the image, (int) left + (int) width never passes the
        // bitmap's width.
        AdjustLayerActivity.layerBitmap = Bitmap.createBitmap(sourceBitmap, (int) frame.left,
                (int) frame.top, (int) frame.width(), (int) frame.height());
        setResult(RESULT_OK);
        finish();
    }

    static class CropView extends View {
        /** The part to keep, in image pixels. */
        final RectF frame = new RectF();
        private final Paint framePaint = new Paint();
        /**
         * Image-to-view scale and the view position of the image's top-left corner, all set in
         * onSizeChanged and used by both drawing and touch.
         */
        private float scale;
        private float left;
        private float top;
        private float lastX;
        private float lastY;

        CropView(Context context) {
            super(context);
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // Example: a 1080x1920 screen gives aspect 0.5625; for a 4000x3000 image the width is
            // min(4000, 3000 * 0.5625 = 1687.5) = 1687.5 and the height 3000, so the frame spans
            // the full height from x 1156.25 to 2843.75.
            float aspect = (float) metrics.widthPixels / metrics.heightPixels;
            float width = Math.min(sourceBitmap.getWidth(), sourceBitmap.getHeight() * aspect);
            float height = width / aspect;
            frame.set((sourceBitmap.getWidth() - width) / 2, (sourceBitmap.getHeight() - height) / 2,
                    (sourceBitmap.getWidth() + width) / 2, (sourceBitmap.getHeight() + height) / 2);
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setColor(Color.WHITE);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // Fits the whole image in the view: a 4000x3000 image in a 1080x1600 view gives scale
            // min(0.27, 0.533) = 0.27, left 0 and top (1600 - 810) / 2 = 395.
            scale = Math.min((float) w / sourceBitmap.getWidth(), (float) h / sourceBitmap.getHeight());
            left = (w - sourceBitmap.getWidth() * scale) / 2;
            top = (h - sourceBitmap.getHeight() * scale) / 2;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.translate(left, top);
            canvas.scale(scale, scale);
            canvas.drawBitmap(sourceBitmap, 0, 0, null);
            framePaint.setStrokeWidth(4 / scale);
            canvas.drawRect(frame, framePaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                // the frame follows the finger but stays inside the image
                float dx = Math.max(-frame.left,
                        Math.min(sourceBitmap.getWidth() - frame.right, (event.getX() - lastX) / scale));
                float dy = Math.max(-frame.top,
                        Math.min(sourceBitmap.getHeight() - frame.bottom, (event.getY() - lastY) / scale));
                // The clamps stop the move at the image edge: if the finger asks for 50 image
                // pixels to the right but only 20 remain past frame.right, the frame moves 20.
                frame.offset(dx, dy);
                invalidate();
            }
            // The last position is stored on every event, ACTION_DOWN included, so the first move
            // after touching down is measured from the touch point and the frame does not jump.
            lastX = event.getX();
            lastY = event.getY();
            return true;
        }
    }
}
