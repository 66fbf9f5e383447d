/*
 * Immutable detection result. The constructor stores the caller's RectF itself, so changing that
 * object elsewhere changes this bubble's box.
 */
package com.dorterio.mangatranslator.model;

import android.graphics.RectF;

/** A speech bubble found by the detector: its box, confidence and class. */
public class BubbleModel {
    private final RectF rectF;
    private final float conf;
    private final float cls;

    public BubbleModel(RectF rectF, float conf, float cls) {
        this.rectF = rectF;
        this.conf = conf;
        this.cls = cls;
    }

    public RectF getRectF() {
        return rectF;
    }

    public float getConf() {
        return conf;
    }
}
