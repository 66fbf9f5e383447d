// Stand-in for the ncnn PP-OCR engine's OcrTextLineResult: one text line read by Tesseract, with its 4 corner points, confidence 0..1 and orientation (1 = vertical).
package com.equationl.ncnnandroidppocr.bean;

import android.graphics.Point;

import java.util.List;

public class OcrTextLineResult {
    private final String text;
    private final List<Point> points;
    private final float confidence;
    private final int orientation;

    public OcrTextLineResult(String text, List<Point> points, float confidence, int orientation) {
        this.text = text;
        this.points = points;
        this.confidence = confidence;
        this.orientation = orientation;
    }

    public String getText() {
        return text;
    }

    /** Corners clockwise from the top left, in the bitmap's pixels. */
    public List<Point> getPoints() {
        return points;
    }

    public float getConfidence() {
        return confidence;
    }

    /** 1 when the line runs top to bottom, else 0. */
    public int getOrientation() {
        return orientation;
    }
}
