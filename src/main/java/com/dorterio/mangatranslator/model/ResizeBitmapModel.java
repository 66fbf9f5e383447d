/*
 * Immutable result of letterboxing a page. The bitmap, offsets and scale are stored as given, so
 * the code that letterboxes and the code that maps boxes back must agree on what they mean.
 */
package com.dorterio.mangatranslator.model;

import android.graphics.Bitmap;

/** A page letterboxed into the detector's square input: the bitmap, its padding and scale. */
public class ResizeBitmapModel {
    private final Bitmap bitmap;
    private final int padX;
    private final int padY;
    private final float scale;

    public ResizeBitmapModel(Bitmap bitmap, int padX, int padY, float scale) {
        this.bitmap = bitmap;
        this.padX = padX;
        this.padY = padY;
        this.scale = scale;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getPadX() {
        return padX;
    }

    public int getPadY() {
        return padY;
    }

    public float getScale() {
        return scale;
    }
}
