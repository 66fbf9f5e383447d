/*
 * Immutable OCR line. Its orientation is the value passed in, or, when that is null, is worked out
 * by getOrientation from the box shape and the language code.
 */
package com.dorterio.mangatranslator.model.tlx;

import android.graphics.Rect;

/** One recognised line of text with its box (image coordinates), confidence and glyph size. */
public class TlxLineModel {

    public enum OrientationStatus { HORIZONTAL, VERTICAL, UNKNOWN }

    private final String text;
    private final Rect boundingBox;
    private final float confidence;
    private final int minDim;
    private final OrientationStatus orientation;

    public TlxLineModel(String text, Rect boundingBox, float confidence, int minDim, OrientationStatus orientation) {
        this.text = text;
        this.boundingBox = boundingBox;
        this.confidence = confidence;
        this.minDim = minDim;
        this.orientation = orientation;
    }

    public String getText() {
        return text;
    }

    public Rect getBoundingBox() {
        return boundingBox;
    }

    public float getConfidence() {
        return confidence;
    }

    public int getMinDim() {
        return minDim;
    }

    /**
     * Japanese and Chinese lines taller than wide are vertical; every other line reads
     * horizontally. A line without a box has no orientation.
     */
    public OrientationStatus getOrientation(String language) {
        // A stored orientation wins over the box test, whatever the language.
        if (orientation != null) {
            return orientation;
        }
        // Rect.isEmpty is true when the width or height is zero or negative.
        if (boundingBox == null || boundingBox.isEmpty()) {
            return OrientationStatus.UNKNOWN;
        }
        // equalsIgnoreCase called on the literal accepts a null language and treats it as neither
        // ja nor zh.
        boolean cjk = "ja".equalsIgnoreCase(language) || "zh".equalsIgnoreCase(language);
        // Example: a 20 by 80 box with "ja" is VERTICAL, while the same box with "ko", or a square
        // box with "zh", is HORIZONTAL.
        return cjk && boundingBox.height() > boundingBox.width() ? OrientationStatus.VERTICAL : OrientationStatus.HORIZONTAL;
    }
}
