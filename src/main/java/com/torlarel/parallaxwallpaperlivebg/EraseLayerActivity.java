/*
 * Lets the user erase parts of a layer image with a finger brush, restore erased pixels, and pan,
 * zoom and rotate the view, then passes the edited bitmap to AdjustLayerActivity. The caller puts
 * the image in the static sourceBitmap. After the first layout pass it is scaled to the page and
 * given to an inner EraseView, whose onSizeChanged builds a page-sized result bitmap with the
 * image centred. Each finger stroke is drawn into that bitmap through the inverse of the view
 * matrix and kept in a list, so undo and redo rebuild the bitmap from an untouched copy plus the
 * remaining strokes.
 */
package com.torlarel.parallaxwallpaperlivebg;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.torlarel.parallaxwallpaperlivebg.model.PathStroke;
import com.torlarel.parallaxwallpaperlivebg.utils.AppUtils;

import java.util.ArrayList;

public class EraseLayerActivity extends AppCompatActivity {

    /**
     * Input image, set by the caller before this activity starts. On first layout it is replaced
     * by the copy scaled to the page, which reset later reloads.
     */
    public static Bitmap sourceBitmap;
    ImageView restoreButton;
    FrameLayout pageLayout;
    LinearLayout eraseToolbar;
    SeekBar sizeSeekBar;
    SeekBar offsetSeekBar;
    Bitmap resultBitmap;
    EraseView eraseView;
    ImageView backButton;
    ImageView doneButton;
    ImageView zoomButton;
    ImageView eraseButton;
    ImageView undoButton;
    ImageView redoButton;
    ImageView resetButton;
    /**
     * Strokes applied to resultBitmap, oldest first, replayed by redrawAll. Undone strokes move to
     * redoStrokes and come back in reverse order. Both lists belong to the activity but the inner
     * view changes them.
     */
    ArrayList<PathStroke> strokes = new ArrayList<>();
    ArrayList<PathStroke> redoStrokes = new ArrayList<>();
    /**
     * True while the view is in erase mode. It is cleared in zoom mode and while restoring, and
     * that decides which branch the zoom and erase buttons take next.
     */
    boolean toolbarVisible = true;
    /**
     * Guards the one-time setup in the global layout listener, which fires again on later layout
     * passes.
     */
    boolean layoutReady = false;
    private AdView adView;

    /**
     * One listener serves all toolbar buttons and tells them apart by identity. Whenever drawing
     * is turned back on, inverseMatrix is recomputed from imageMatrix so new strokes land under
     * the brush after any pan or zoom. This step is skipped until loadImage has created
     * resultBitmap and inverseMatrix.
     */
    private View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == backButton) {
                    onBackPressed();
                } else if (v == zoomButton) {
                    // Leaving erase or restore mode for zoom turns drawing off, so touches move
                    // the image instead of painting. Pressing again from zoom mode returns to
                    // erasing.
                    if (toolbarVisible || eraseView.restoreMode) {
                        eraseView.setRestoreMode(false);
                        toolbarVisible = false;
                        eraseView.enableZoom();
                        zoomButton.setImageResource(R.drawable.zoom2);
                        eraseButton.setImageResource(R.drawable.erase);
                    } else {
                        toolbarVisible = true;
                        eraseView.setEraseMode();
                        if (eraseView.isDrawing()) {
                            if (resultBitmap != null) {
                                eraseView.imageMatrix
                                        .invert(eraseView.inverseMatrix);
                            }
                        }
                        zoomButton.setImageResource(R.drawable.zoom);
                        eraseButton.setImageResource(R.drawable.erase2);
                    }
                    eraseToolbar.setVisibility(toolbarVisible ? View.VISIBLE
                            : View.GONE);
                    restoreButton.setImageResource(eraseView.restoreMode ? R.drawable.restore2 : R.drawable.restore);
                } else if (v == eraseButton) {
                    // Restore is always cancelled first. This button then either enters zoom mode
                    // from erase mode, or returns to erase mode from zoom or restore mode.
                    eraseView.setRestoreMode(false);
                    if (toolbarVisible) {
                        // hide
                        toolbarVisible = false;
                        eraseView.enableZoom();
                        zoomButton.setImageResource(R.drawable.zoom2);
                        eraseButton.setImageResource(R.drawable.erase);
                    } else {
                        // show
                        toolbarVisible = true;
                        eraseView.setEraseMode();
                        if (eraseView.isDrawing()) {
                            if (resultBitmap != null) {
                                eraseView.imageMatrix
                                        .invert(eraseView.inverseMatrix);
                            }
                        }
                        zoomButton.setImageResource(R.drawable.zoom);
                        eraseButton.setImageResource(R.drawable.erase2);
                    }
                    eraseToolbar.setVisibility(toolbarVisible ? View.VISIBLE
                            : View.GONE);
                    restoreButton.setImageResource(eraseView.restoreMode ? R.drawable.restore2 : R.drawable.restore);
                } else if (v == undoButton) {
                    eraseView.undo();
                } else if (v == redoButton) {
                    eraseView.redo();
                } else if (v == resetButton) {
                    // Reset only acts when there is stroke history. loadImage rebuilds
                    // resultBitmap from the scaled source and clears both lists, but leaves the
                    // current view matrix as it is.
                    if (!strokes.isEmpty() || !redoStrokes.isEmpty()) {
                        strokes.clear();
                        redoStrokes.clear();
                        eraseView.loadImage(sourceBitmap);
                    } else {
                        Toast.makeText(EraseLayerActivity.this, "No more reset", Toast.LENGTH_SHORT).show();
                    }
                } else if (v == restoreButton) {
                    zoomButton.setImageResource(R.drawable.zoom);
                    if (eraseView.restoreMode) {
                        eraseView.setRestoreMode(false);
                        eraseView.setEraseMode();
                        toolbarVisible = true;
                        eraseButton.setImageResource(R.drawable.erase2);
                    } else {
                        eraseView.setRestoreMode(true);
                        // toolbarVisible is cleared while restoring even though the toolbar stays
                        // shown. So the next erase press takes its show branch and returns to
                        // erase mode.
                        toolbarVisible = false;
                        eraseButton.setImageResource(R.drawable.erase);
                    }
                    if (eraseView.isDrawing()) {
                        if (resultBitmap != null) {
                            eraseView.imageMatrix.invert(eraseView.inverseMatrix);
                        }
                    }
                    restoreButton.setImageResource(eraseView.restoreMode ? R.drawable.restore2 : R.drawable.restore);
                    eraseToolbar.setVisibility(View.VISIBLE);
                } else if (v == doneButton) {
                    // The result is passed in a static field. It is in page coordinates with the
                    // image centred and carries none of the on-screen pan, zoom or rotation, which
                    // only affect onDraw.
                    AdjustLayerActivity.erasedBitmap = resultBitmap;
                    Intent intent = new Intent(EraseLayerActivity.this, AdjustLayerActivity.class);
                    intent.putExtra("isFromMiddle", getIntent().getBooleanExtra("isFromMiddle", false));
                    intent.putExtra("isFromTop", getIntent().getBooleanExtra("isFromTop", false));
                    // Request code 101 is matched in onActivityResult.
                    startActivityForResult(intent, 101);
                }
            }
        };
    }

    /**
     * Both bars write straight into the view's brush fields and redraw it so the cursor updates at
     * once. They do nothing before the view exists.
     */
    private SeekBar.OnSeekBarChangeListener createSeekBarListener() {
        return new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar,
                                          int progress, boolean fromUser) {
                if (seekBar == sizeSeekBar) {
                    if (eraseView == null) {
                        return;
                    }
                    // Values of 25 or below are ignored, so the brush keeps its last size. Above
                    // that, progress is the stroke width and brushSize is half of it, the radius:
                    // 60 gives a width of 60 and a radius of 30.
                    if (progress > 25) {
                        eraseView.erasePaint.setStrokeWidth(progress);
                        eraseView.brushSize = progress * 1.0f / 2;
                    }
                    eraseView.invalidate();
                } else if (seekBar == offsetSeekBar) {
                    if (eraseView == null) {
                        return;
                    }
                    // Progress is doubled into pixels: 70 gives the default 140 between finger and
                    // brush.
                    eraseView.brushOffset = progress * 2;
                    eraseView.invalidate();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
    }

    /**
     * When AdjustLayerActivity finishes with RESULT_OK, its data becomes this activity's result
     * and this one closes too, so the chain returns to the caller. Any other outcome leaves the
     * user here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 101:
                    setResult(RESULT_OK, data);
                    finish();
                    break;
            }
        }

    }

    /**
     * Asks for confirmation before leaving. Yes closes without a result; No only dismisses the
     * dialog. The back toolbar button routes here too.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage("Are you sure you want to go back without erase image?");
        alertDialogBuilder
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        });

        alertDialogBuilder.setNegativeButton("No", null);
        alertDialogBuilder.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erase_layer);
        // Initialises the ads SDK with the id from resources and loads the banner.
        MobileAds.initialize(EraseLayerActivity.this, getString(R.string.shining_app_id));
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // Sizes the top spacer to the status bar height.
        EraseLayerActivity.this.findViewById(R.id.ivSb).getLayoutParams().height = AppUtils.getStatusBarHeight(EraseLayerActivity.this);
        backButton = findViewById(R.id.ivBack);
        doneButton = findViewById(R.id.ivDone);
        pageLayout = findViewById(R.id.flPage);
        eraseToolbar = findViewById(R.id.llErase);
        sizeSeekBar = findViewById(R.id.sbSize);
        offsetSeekBar = findViewById(R.id.sbOffset);
        zoomButton = findViewById(R.id.ivZoom);
        eraseButton = findViewById(R.id.ivErase);
        undoButton = findViewById(R.id.ivUndo);
        redoButton = findViewById(R.id.ivRedo);
        resetButton = findViewById(R.id.ivReset);
        restoreButton = findViewById(R.id.ivRestore);
        View.OnClickListener clickListener = createClickListener();
        backButton.setOnClickListener(clickListener);
        zoomButton.setOnClickListener(clickListener);
        eraseButton.setOnClickListener(clickListener);
        undoButton.setOnClickListener(clickListener);
        redoButton.setOnClickListener(clickListener);
        resetButton.setOnClickListener(clickListener);
        restoreButton.setOnClickListener(clickListener);
        doneButton.setOnClickListener(clickListener);
        SeekBar.OnSeekBarChangeListener seekBarListener = createSeekBarListener();
        sizeSeekBar.setOnSeekBarChangeListener(seekBarListener);
        offsetSeekBar.setOnSeekBarChangeListener(seekBarListener);

        // The view is created only after pageLayout has a size, because the bitmap is scaled to it
        // and loadImage allocates resultBitmap at the page's width and height.
        ViewTreeObserver vto = pageLayout.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (layoutReady) {
                    return;
                }
                layoutReady = true;
                // The static field is overwritten with the scaled copy so that reset reloads the
                // same size.
                sourceBitmap = AppUtils.scaleBitmap(sourceBitmap, pageLayout.getWidth(), pageLayout.getHeight());
                eraseView = new EraseView(
                        EraseLayerActivity.this,
                        EraseLayerActivity.this, sourceBitmap);
                // Adding the view leads to onSizeChanged, which calls loadImage. Until then
                // resultBitmap may still be null.
                pageLayout.addView(eraseView);
                eraseView.setEraseMode();
                if (eraseView.isDrawing()) {
                    if (resultBitmap != null) {
                        eraseView.imageMatrix.invert(eraseView.inverseMatrix);
                    }
                }
            }
        });
    }

    /**
     * Shows resultBitmap through imageMatrix and edits it. In drawing mode a touch builds a path
     * offset above the finger, and onDraw paints it into resultBitmap on every frame. Otherwise
     * one finger drags and two fingers scale and rotate the image.
     */
    class EraseView extends View {

        private final EraseLayerActivity activity;
        public Matrix imageMatrix;
        public Matrix savedMatrix;
        /**
         * 0 means no gesture yet, 1 a one-finger drag, 2 a two-finger pinch and rotate.
         */
        int touchMode;
        PointF lastTouch;
        PointF pinchCenter;
        float initialPinchDistance;
        float[] initialPointers;
        float initialAngle;
        float currentAngle;
        private Matrix cursorMatrix;
        Canvas maskCanvas;
        /**
         * Vertical distance in pixels from the finger up to the brush centre.
         */
        int brushOffset;
        /**
         * Brush radius; the erase paint's stroke width is twice this.
         */
        float brushSize;
        boolean restoreMode = false;
        /**
         * Inverse of imageMatrix, mapping view coordinates to bitmap coordinates. It must be
         * recomputed after imageMatrix changes and before drawing again.
         */
        Matrix inverseMatrix;
        Paint erasePaint;
        Path currentPath;
        private Shader brushShader;
        boolean drawing;
        private int viewWidth;
        private int viewHeight;

        float touchX;
        float touchY;
        float cursorX;
        float cursorY;
        float cursorScale;
        private float strokeX;
        private float strokeY;

        private Bitmap cursorThumb;
        Paint cursorPaint;
        /**
         * Unedited page-sized snapshot of the loaded image. It is the backdrop for redrawAll and
         * the source pixels for restore mode.
         */
        Bitmap baseBitmap;
        private Bitmap sourceBitmap;
        float rotationDegrees;
        float pinchDistance;

        /**
         * Sets the starting brush: radius 25, stroke width 50, 140 pixels above the finger, with a
         * CLEAR transfer mode so strokes remove pixels. The cursor starts at 60,150 so it shows
         * before the first touch. The activity reference is used for toasts.
         */
        public EraseView(EraseLayerActivity activity, Context context, Bitmap bitmap) {
            super(context);

            drawing = true;

            imageMatrix = new Matrix();
            savedMatrix = new Matrix();
            touchMode = 0;
            lastTouch = new PointF();
            pinchCenter = new PointF();
            initialPinchDistance = 1.0f;
            initialPointers = null;
            initialAngle = 0.0f;
            currentAngle = 0.0f;
            brushOffset = 140;
            brushSize = 25.0f;
            this.activity = activity;
            sourceBitmap = bitmap;
            cursorScale = 0.0f;

            touchX = 60.0f;
            touchY = 150.0f;

            erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            erasePaint.setStyle(Paint.Style.STROKE);
            erasePaint.setColor(context.getResources().getColor(R.color.black));
            erasePaint.setDither(true);
            erasePaint.setStrokeJoin(Paint.Join.ROUND);
            erasePaint.setStrokeWidth(brushSize * 2);
            this.erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

            cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            cursorPaint.setStyle(Paint.Style.FILL);
            cursorPaint.setStrokeWidth(5.0f);
            cursorPaint.setColor(context.getResources().getColor(R.color.c1));

            currentPath = new Path();
            cursorThumb = BitmapFactory.decodeResource(this.getResources(), R.drawable.erase_thumb);
            cursorMatrix = new Matrix();
        }

        /**
         * Distance between the first two pointers, also stored in a field. If the event has no
         * second pointer, reading it throws and the last stored distance is returned instead.
         */
        @SuppressLint({"FloatMath"})
        private float getPinchDistance(MotionEvent event) {
            try {
                float x = event.getX(0) - event.getX(1);
                float y = event.getY(0) - event.getY(1);
                this.pinchDistance = (float) Math.sqrt((x * x) + (y * y));
                return this.pinchDistance;
            } catch (Exception e) {
                return this.pinchDistance;
            }
        }

        /**
         * Begins a new path at the offset point and remembers it as the last point for smoothing.
         */
        private void startStroke(float x, float y) {
            currentPath.reset();
            currentPath.moveTo(x, y);
            this.strokeX = x;
            this.strokeY = y;
        }

        /**
         * Builds a fresh page-sized result bitmap and draws the image centred in it: a 1080 by
         * 1440 image on a 1080 by 1920 page gets dx 0 and dy 240. Both stroke lists are cleared.
         * baseBitmap is then replaced with a copy of the whole page, so redraws can draw it at
         * 0,0.
         */
        private void loadImage(Bitmap bitmap) {
            baseBitmap = bitmap;
            resultBitmap = Bitmap.createBitmap(pageLayout.getWidth(),
                    pageLayout.getHeight(), Bitmap.Config.ARGB_8888);
            maskCanvas = new Canvas(resultBitmap);
            int dx = (maskCanvas.getWidth() - bitmap.getWidth()) / 2;
            int dy = (maskCanvas.getHeight() - bitmap.getHeight()) / 2;
            inverseMatrix = new Matrix();
            this.imageMatrix.invert(this.inverseMatrix);
            maskCanvas.drawBitmap(bitmap, dx, dy, null);
            brushShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            brushShader.setLocalMatrix(new Matrix(imageMatrix));
            strokes.clear();
            redoStrokes.clear();
            baseBitmap = resultBitmap.copy(Bitmap.Config.ARGB_8888, false);
            invalidate();
        }

        /**
         * Midpoint of the first two pointers, used as the centre for pinch scaling.
         */
        private void computeMidpoint(PointF point, MotionEvent event) {
            point.set((event.getX(0) + event.getX(1)) / 2,
                    (event.getY(0) + event.getY(1)) / 2);
        }

        /**
         * Angle in degrees, from -180 to 180, of the line from the second pointer to the first:
         * pointers at 200,100 and 100,0 give 45. A missing second pointer returns the last stored
         * angle.
         */
        private float getRotation(MotionEvent event) {
            try {
                this.rotationDegrees = (float) Math.toDegrees(Math.atan2(
                        event.getY(0) - event.getY(1),
                        event.getX(0) - event.getX(1)));
                return this.rotationDegrees;
            } catch (Exception e) {
                return this.rotationDegrees;
            }
        }

        public void setEraseMode() {
            restoreMode = false;
            setDrawing(true);
            // A transparent colour together with CLEAR removes pixels. The shader is dropped so a
            // leftover restore shader does not change the erase.
            erasePaint.setColor(Color.TRANSPARENT);
            erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            erasePaint.setShader(null);
        }

        /**
         * Turning restore on paints with a shader of baseBitmap instead of clearing. The shader's
         * local matrix is imageMatrix and the mask canvas draws through inverseMatrix. When both
         * come from the same matrix they cancel, so original pixels are painted back at their own
         * positions. Turning it off clears the flag but leaves the paint unchanged until
         * setEraseMode.
         */
        public void setRestoreMode(boolean restoreMode) {
            this.restoreMode = restoreMode;
            setDrawing(true);
            if (restoreMode) {
                brushShader = new BitmapShader(baseBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                brushShader.setLocalMatrix(new Matrix(imageMatrix));
                erasePaint.setShader(brushShader);
                erasePaint.setColor(Color.WHITE);
                erasePaint.setXfermode(null);
            }
        }

        /**
         * Drawing mode decides whether touches paint or move the image, and whether onDraw shows
         * the brush cursor.
         */
        public void setDrawing(boolean drawing) {
            this.drawing = drawing;
            invalidate();
        }

        public boolean isDrawing() {
            return drawing;
        }

        /**
         * Rebuilds resultBitmap from scratch. The canvas matrix is reset so the backdrop lands at
         * 0,0, the bitmap is cleared and baseBitmap drawn. Then each remaining stroke is replayed
         * in order with its own matrix and paint.
         */
        public void redrawAll() {
            maskCanvas.setMatrix(new Matrix());
            maskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            maskCanvas.drawBitmap(baseBitmap, 0, 0, null);
            for (PathStroke stroke : strokes) {
                maskCanvas.setMatrix(stroke.getMatrix());
                maskCanvas.drawPath(stroke.getPath(), stroke.getPaint());
            }
        }

        /**
         * Moves the most recently undone stroke back onto the stroke list and rebuilds. A new
         * stroke empties the redo list in onTouchEvent.
         */
        public void redo() {
            if (!redoStrokes.isEmpty()) {
                strokes.add(redoStrokes.remove(redoStrokes.size() - 1));
                redrawAll();
                invalidate();
            } else {
                Toast.makeText(activity, "No more redo", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Ignores moves under 4 pixels on both axes, so small jitter adds no segment. Otherwise it
         * adds a quadratic curve with the last point as control and the midpoint as end: from
         * 100,100, a move to 108,100 curves to 104,100.
         */
        private void extendStroke(float x, float y) {
            float dx = Math.abs(x - this.strokeX);
            float dy = Math.abs(y - this.strokeY);
            if (dx >= 4.0f || dy >= 4.0f) {
                this.currentPath.quadTo(this.strokeX, this.strokeY, (this.strokeX + x) / 2, (this.strokeY + y) / 2);
                this.strokeX = x;
                this.strokeY = y;
            }
        }

        /**
         * Closes the gap from the last midpoint to the last point. It then hands the path, the
         * current inverse matrix and the paint to a PathStroke, which redrawAll replays.
         */
        private void finishStroke() {
            this.currentPath.lineTo(this.strokeX, this.strokeY);
            strokes.add(new PathStroke(this.currentPath, this.inverseMatrix, this.erasePaint));
            this.currentPath.reset();
        }

        /**
         * Moves the last stroke to the redo list and rebuilds the bitmap from baseBitmap and the
         * strokes left.
         */
        public void undo() {
            if (!strokes.isEmpty()) {
                redoStrokes.add(strokes.remove(strokes.size() - 1));
                redrawAll();
                invalidate();
            } else {
                Toast.makeText(activity, "No more undo", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Zoom mode is just drawing off: touches then pan, scale and rotate.
         */
        public void enableZoom() {
            setDrawing(false);
        }

        /**
         * The result bitmap is shown through imageMatrix, so pan and zoom change only the display.
         * In drawing mode it also draws the brush cursor and paints the current path into
         * resultBitmap, so erasing shows while the finger is still moving.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (resultBitmap != null) {
                canvas.drawBitmap(resultBitmap, this.imageMatrix, null);
                if (drawing) {
                    // the brush cursor sits above the finger by the brush offset
                    cursorX = touchX;
                    cursorY = touchY - brushOffset;
                    // Scales the thumb so its width equals the brush diameter: with radius 25, a
                    // 100-pixel-wide thumb gets 0.5. The translate puts its top-left corner at the
                    // top-left of the brush circle's bounds.
                    cursorScale = brushSize * 2 / cursorThumb.getWidth();
                    Paint brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    brushPaint.setStyle(Paint.Style.FILL);
                    brushPaint.setStrokeWidth(5.0f);
                    brushPaint.setColor(getResources().getColor(R.color.colorPrimary));
                    cursorMatrix.setScale(cursorScale, cursorScale);
                    cursorMatrix.postTranslate(cursorX - brushSize, cursorY - brushSize);
                    canvas.drawCircle(cursorX, cursorY, brushSize, brushPaint);
                    canvas.drawBitmap(cursorThumb, cursorMatrix, null);
                    // Marks the finger itself, with a radius of a fortieth of the view width in
                    // integer division.
                    canvas.drawCircle(touchX, touchY, viewWidth / 40, cursorPaint);
                    // The whole current path is painted again each frame through inverseMatrix,
                    // which maps its view points into bitmap space.
                    maskCanvas.setMatrix(inverseMatrix);
                    maskCanvas.drawPath(currentPath, erasePaint);
                }
            } else {
                // Shown until loadImage has created resultBitmap.
                erasePaint.setTextSize(50.0f);
                canvas.drawText("No image", viewWidth / 4, viewHeight / 2, erasePaint);
            }
        }

        /**
         * Records the view size and loads the image, so the result bitmap is created on this
         * view's first layout.
         */
        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            viewWidth = w;
            viewHeight = h;
            loadImage(sourceBitmap);
        }

        /**
         * Strokes use the touch point moved up by brushOffset so the finger does not cover what is
         * erased. Every event redraws the view and is consumed.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            touchX = event.getX();
            touchY = event.getY();
            float x = touchX;
            float y = touchY - brushOffset;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    if (drawing) {
                        // A new stroke discards the redo history, since undone strokes would no
                        // longer follow from the current state.
                        if (!redoStrokes.isEmpty()) {
                            redoStrokes.clear();
                        }
                        startStroke(x, y);
                        break;
                    }
                    // Starts a drag from the current matrix. Each move translates from this saved
                    // state, so offsets do not accumulate.
                    savedMatrix.set(imageMatrix);
                    lastTouch.set(event.getX(), event.getY());
                    touchMode = 1;
                    break;
                case MotionEvent.ACTION_UP:
                    if (drawing) {
                        finishStroke();
                        break;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (drawing) {
                        extendStroke(x, y);
                        break;
                    }
                    // When one finger of a pinch lifts, a drag restarts from the current matrix
                    // and the remaining finger, so the image does not jump.
                    if (touchMode == 2 && event.getPointerCount() == 1) {
                        savedMatrix.set(imageMatrix);
                        lastTouch.set(event.getX(), event.getY());
                        touchMode = 1;
                    }
                    if (touchMode == 2) {
                        // Scale is the current finger distance over the starting one, applied to
                        // the saved matrix about the pinch midpoint: 200 apart at the start and
                        // 300 now gives 1.5. Distances of 10 pixels or less are skipped.
                        float pinchDistance = getPinchDistance(event);
                        if (pinchDistance > 10f) {
                            imageMatrix.set(savedMatrix);
                            float scale = (pinchDistance / initialPinchDistance);
                            imageMatrix.postScale(scale, scale, pinchCenter.x, pinchCenter.y);
                        }
                        // Adds the change in finger angle since the second finger went down,
                        // rotating about the view centre.
                        if (initialPointers != null) {
                            currentAngle = getRotation(event);
                            imageMatrix.postRotate(currentAngle
                                    - initialAngle, getMeasuredWidth() / 2,
                                    getMeasuredHeight() / 2);
                        } else {
                            imageMatrix.set(savedMatrix);
                            imageMatrix
                                    .postTranslate(event.getX()
                                                    - lastTouch.x,
                                            event.getY()
                                                    - lastTouch.y);
                        }
                    } else {
                        // Drag: the saved matrix moved by how far the finger has travelled since
                        // it went down.
                        imageMatrix.set(savedMatrix);
                        imageMatrix
                                .postTranslate(event.getX()
                                                - lastTouch.x,
                                        event.getY()
                                                - lastTouch.y);
                    }
                    break;
                // In zoom mode, a second finger starts a pinch only if the fingers are more than
                // 10 pixels apart. The starting positions and angle are recorded either way.
                case MotionEvent.ACTION_POINTER_DOWN:
                    if (!drawing) {
                        initialPinchDistance = getPinchDistance(event);
                        if (initialPinchDistance > 10f) {
                            savedMatrix.set(imageMatrix);
                            computeMidpoint(pinchCenter, event);
                            touchMode = 2;
                        }
                        initialPointers = new float[4];
                        initialPointers[0] = event.getX(0);
                        initialPointers[1] = event.getX(1);
                        initialPointers[2] = event.getY(0);
                        initialPointers[3] = event.getY(1);
                        initialAngle = getRotation(event);
                        break;
                    }
                    break;
            }
            invalidate();
            return true;
        }
    }

}
