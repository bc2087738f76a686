package com.torlarel.parallaxwallpaperlivebg.model;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * One brush stroke of the erase screen. It keeps copies of its path, matrix and paint, because the
 * screen resets the path and changes the paint after each stroke, and replays the strokes later.
 */
public class PathStroke {
    private final Path path;
    private final Matrix matrix;
    private final Paint paint;

    public PathStroke(Path path, Matrix matrix, Paint paint) {
        // The copies keep this stroke unchanged when the caller later resets its path or changes
        // its paint.
        this.path = new Path(path);
        this.matrix = new Matrix(matrix);
        this.paint = new Paint(paint);
    }

    /**
     * Returns this stroke's own copy, so changing it changes the stroke.
     */
    public Path getPath() {
        return path;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public Paint getPaint() {
        return paint;
    }
}
