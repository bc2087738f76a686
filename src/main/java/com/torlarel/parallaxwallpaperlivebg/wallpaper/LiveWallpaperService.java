package com.torlarel.parallaxwallpaperlivebg.wallpaper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.torlarel.parallaxwallpaperlivebg.utils.AppUtils;

/**
 * Draws the saved layers A (bottom) to D (top). When the home screen scrolls, each layer slides
 * sideways, the higher layers further than the lower ones, by the parallax strength setting.
 */
public class LiveWallpaperService extends WallpaperService {
    @Override
    public Engine onCreateEngine() {
        return new ParallaxEngine();
    }

    class ParallaxEngine extends Engine {
        final Bitmap[] layers = new Bitmap[4];
        int width;
        int height;
        /**
         * 0.5 centres every layer until the launcher reports an offset.
         */
        float offset = 0.5f;

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (visible) {
                drawFrame();
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            this.width = width;
            this.height = height;
            // The surface size is known only here. The layers are scaled to it, so they are
            // reloaded on every size change.
            loadLayers();
            drawFrame();
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep,
                                     int xPixelOffset, int yPixelOffset) {
            // xOffset runs from 0 at the leftmost home page to 1 at the rightmost.
            offset = xOffset;
            drawFrame();
        }

        private void drawFrame() {
            SurfaceHolder holder = getSurfaceHolder();
            // lockCanvas returns null while the surface is not ready, and the frame is then
            // skipped.
            Canvas canvas = holder.lockCanvas();
            if (canvas != null) {
                try {
                    draw(canvas);
                } finally {
                    // Posting in finally releases the canvas even if drawing throws.
                    holder.unlockCanvasAndPost(canvas);
                }
            }
        }

        void draw(Canvas canvas) {
            // Other screens set this flag so that newly saved layers are picked up on the next
            // frame.
            if (LiveWallpaperState.needReload) {
                loadLayers();
            }
            float strength = AppUtils.getParallaxStrength() / 100f;
            canvas.drawColor(Color.BLACK);
            for (Bitmap layer : layers) {
                if (layer != null) {
                    // At offset 0.5 each layer is centred; the strength sets how much of its spare
                    // width a scroll from one end of the home screen to the other uses.
                    float room = layer.getWidth() - width;
                    // For a 1080-wide screen, layer D is 1620 wide, so room is 540. At strength
                    // 0.5, offset 1 gives x = -540 * 0.75 = -405 and offset 0 gives -135. At
                    // strength 0 the layer stays at -270.
                    canvas.drawBitmap(layer, -room * (0.5f + (offset - 0.5f) * strength),
                            (height - layer.getHeight()) / 2f, null);
                }
            }
        }

        /** Each layer is scaled to cover the screen plus room to slide: an eighth of the width more per layer up. */
        private void loadLayers() {
            // Cleared before the layers are read.
            LiveWallpaperState.needReload = false;
            String[] paths = {AppUtils.getLayerA(), AppUtils.getLayerB(), AppUtils.getLayerC(), AppUtils.getLayerD()};
            for (int i = 0; i < layers.length; i++) {
                Bitmap bitmap = paths[i] == null ? null : BitmapFactory.decodeFile(paths[i]);
                // Cleared first, so a layer whose path was removed or cannot be decoded leaves no
                // old bitmap behind.
                layers[i] = null;
                if (bitmap != null) {
                    // Integer maths: for a 1080-wide screen, A is 1080 + 135 = 1215 wide and D is
                    // 1080 + 540 = 1620.
                    int coverWidth = width + width * (i + 1) / 8;
                    // Taking the larger scale makes the layer cover both the width and the height,
                    // so there are no black edges.
                    float scale = Math.max((float) coverWidth / bitmap.getWidth(), (float) height / bitmap.getHeight());
                    layers[i] = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                            Math.round(bitmap.getHeight() * scale), true);
                }
            }
        }
    }
}
