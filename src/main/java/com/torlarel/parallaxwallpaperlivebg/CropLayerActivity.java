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
 * Crops a bottom layer to the screen's aspect ratio: a frame as large as fits in the image C is
 * dragged over the part to keep. Done leaves the crop in AdjustLayerActivity.C and returns
 * RESULT_OK; back closes with no result.
 */
public class CropLayerActivity extends EditPageActivity {
    public static Bitmap C;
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
        AdjustLayerActivity.C = Bitmap.createBitmap(C, (int) frame.left, (int) frame.top,
                (int) frame.width(), (int) frame.height());
        setResult(RESULT_OK);
        finish();
    }

    static class CropView extends View {
        /** The part to keep, in image pixels. */
        final RectF frame = new RectF();
        private final Paint framePaint = new Paint();
        private float scale;
        private float left;
        private float top;
        private float lastX;
        private float lastY;

        CropView(Context context) {
            super(context);
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            float aspect = (float) metrics.widthPixels / metrics.heightPixels;
            float width = Math.min(C.getWidth(), C.getHeight() * aspect);
            float height = width / aspect;
            frame.set((C.getWidth() - width) / 2, (C.getHeight() - height) / 2,
                    (C.getWidth() + width) / 2, (C.getHeight() + height) / 2);
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setColor(Color.WHITE);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            scale = Math.min((float) w / C.getWidth(), (float) h / C.getHeight());
            left = (w - C.getWidth() * scale) / 2;
            top = (h - C.getHeight() * scale) / 2;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.translate(left, top);
            canvas.scale(scale, scale);
            canvas.drawBitmap(C, 0, 0, null);
            framePaint.setStrokeWidth(4 / scale);
            canvas.drawRect(frame, framePaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                // the frame follows the finger but stays inside the image
                float dx = Math.max(-frame.left, Math.min(C.getWidth() - frame.right, (event.getX() - lastX) / scale));
                float dy = Math.max(-frame.top, Math.min(C.getHeight() - frame.bottom, (event.getY() - lastY) / scale));
                frame.offset(dx, dy);
                invalidate();
            }
            lastX = event.getX();
            lastY = event.getY();
            return true;
        }
    }
}
