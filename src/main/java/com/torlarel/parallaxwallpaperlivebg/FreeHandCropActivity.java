/*
 * Cuts a free-drawn region out of sourceBitmap and passes it through EraseLayerActivity.
 * OutlineView maps touches from view to image pixels with the inverse of its fit matrix, so the
 * outline is already in the full-size bitmap's pixels when onDone uses it. onDone clips the
 * outline's bounds to the image and fills the outline as a mask. It then draws the image through
 * the mask with SRC_IN and starts EraseLayerActivity with request code 101.
 */
package com.torlarel.parallaxwallpaperlivebg;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

/**
 * Cuts a middle or top layer out of the image sourceBitmap along an outline that the user draws.
 * Done makes the pixels outside the outline transparent, cuts the image to the outline's bounds and hands it
 * to EraseLayerActivity; its RESULT_OK is passed back with its data.
 */
public class FreeHandCropActivity extends EditPageActivity {
    public static Bitmap sourceBitmap;
    OutlineView outlineView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        outlineView = new OutlineView(this);
        showPage(outlineView);
    }

    @Override
    void onDone() {
        Path outline = outlineView.outline;
        RectF bounds = new RectF();
        // A path with no points yet gives an all-zero bounds rect, which the intersect check below
        // turns into the toast.
        outline.computeBounds(bounds, true);
        Rect area = new Rect();
        // roundOut widens to whole pixels, e.g. bounds 10.4 to 99.2 become 10 to 100, so the
        // antialiased edge of the outline is not cut off.
        bounds.roundOut(area);
        // intersect clips the area to the image and returns false when the two do not overlap;
        // isEmpty covers a clipped area left with no width or height.
        if (!area.intersect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight()) || area.isEmpty()) {
            Toast.makeText(this, "Draw round the part to keep first", Toast.LENGTH_SHORT).show();
            return;
        }
        Bitmap cut = Bitmap.createBitmap(area.width(), area.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cut);
        // Shifting by the area's corner lets the path and bitmap be drawn in image coordinates
        // while only the area lands inside cut.
        canvas.translate(-area.left, -area.top);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The paint's default FILL style and opaque black fill the closed outline, giving the
        // alpha mask that SRC_IN keeps the image inside.
        canvas.drawPath(outline, paint);
        // only the pixels inside the filled outline take the image
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(sourceBitmap, 0, 0, paint);
        EraseLayerActivity.sourceBitmap = cut;
        // Request code 101 is the one onActivityResult checks for.
        startActivityForResult(new Intent(this, EraseLayerActivity.class), 101);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result leaves this screen open so the outline can be redrawn; RESULT_OK is
        // passed back with EraseLayerActivity's data unchanged.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    static class OutlineView extends View {
        /** The outline, in image pixels; a new touch starts a new one and lifting closes it. */
        final Path outline = new Path();
        /**
         * toView fits the image centred in the view; toImage is its inverse and brings touch
         * points back into image pixels.
         */
        private final Matrix toView = new Matrix();
        private final Matrix toImage = new Matrix();
        private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        OutlineView(Context context) {
            super(context);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setColor(Color.RED);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            toView.setRectToRect(new RectF(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight()),
                    new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
            toView.invert(toImage);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.concat(toView);
            canvas.drawBitmap(sourceBitmap, 0, 0, null);
            linePaint.setStrokeWidth(3 / toView.mapRadius(1));
            canvas.drawPath(outline, linePaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float[] point = {event.getX(), event.getY()};
            toImage.mapPoints(point);
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                // Each touch-down throws the previous outline away, so only the last one drawn is
                // cut out.
                outline.reset();
                outline.moveTo(point[0], point[1]);
            } else {
                // Every other action, moves and second-finger events included, adds a straight
                // segment to the first finger's point.
                outline.lineTo(point[0], point[1]);
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // close adds the segment back to the start so the red line shows the outline
                    // as it will be filled.
                    outline.close();
                }
            }
            invalidate();
            return true;
        }
    }
}
