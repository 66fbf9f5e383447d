/*
 * Text block built either from recognised lines, whose boxes are merged into one bounding box, or
 * from a given box with no lines. getText joins the line texts, adding spaces only for horizontal
 * blocks. avgSize averages the lines' minDim and falls back to the box's shorter side. The bubble
 * rect, sub-bubble rects, merged flag and background flag are filled in later by other code.
 */
package com.dorterio.mangatranslator.model.tlx;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/**
 * A block of text to translate and redraw: the union of its lines, or a detected bubble box. The
 * drawer records whether its background is dark.
 */
public class TlxBlockModel {
    private final List<TlxLineModel> lines;
    private final boolean vertical;
    /**
     * In the lines constructor this is the union of the line boxes; in the box constructor it is
     * the caller's Rect itself, not a copy.
     */
    private final Rect boundingBox;
    private Rect bubbleRect;
    private boolean backgroundBlack;
    /**
     * A Boolean object that starts as FALSE, so isMerged returns null only after setMerged(null).
     */
    private Boolean merged = Boolean.FALSE;
    /**
     * Null until setSubBubbleRects is called.
     */
    private ArrayList<Rect> subBubbleRects;

    public TlxBlockModel(List<TlxLineModel> lines, boolean vertical) {
        this.lines = lines;
        this.vertical = vertical;
        // Starts empty; Rect.union ignores an empty argument, and an empty rect takes the other's
        // bounds, so the first line sets the box. Example: lines at (0,0,10,10) and (20,5,30,40)
        // give (0,0,30,40).
        this.boundingBox = new Rect();
        for (TlxLineModel line : lines) {
            boundingBox.union(line.getBoundingBox());
        }
    }

    public TlxBlockModel(Rect boundingBox) {
        this.lines = new ArrayList<>();
        this.vertical = false;
        this.boundingBox = boundingBox;
    }

    /** Lines in reading order; vertical (CJK) columns join without spaces. */
    public String getText() {
        StringBuilder text = new StringBuilder();
        for (TlxLineModel line : lines) {
            // Example: horizontal lines "Hi" and "there" give "Hi there", while vertical ones give
            // "Hithere".
            if (text.length() > 0 && !vertical) {
                text.append(' ');
            }
            text.append(line.getText());
        }
        return text.toString();
    }

    public Rect getBoundingBox() {
        return boundingBox;
    }

    public boolean isVertical() {
        return vertical;
    }

    /** Mean glyph size of the lines; the box's shorter side when the block has no lines. */
    public int avgSize() {
        if (lines.isEmpty()) {
            // A block made from a box alone has no lines; a 40 by 90 box gives 40.
            return Math.min(width(), height());
        }
        int sum = 0;
        for (TlxLineModel line : lines) {
            sum += line.getMinDim();
        }
        // Integer division: minDims 10 and 15 give 12.
        return sum / lines.size();
    }

    public int width() {
        return boundingBox.width();
    }

    public int height() {
        return boundingBox.height();
    }

    public Rect getBubbleRect() {
        return bubbleRect;
    }

    public void setBubbleRect(Rect bubbleRect) {
        this.bubbleRect = bubbleRect;
    }

    public boolean isBackgroundBlack() {
        return backgroundBlack;
    }

    public void setBackgroundBlack(boolean backgroundBlack) {
        this.backgroundBlack = backgroundBlack;
    }

    public Boolean isMerged() {
        return merged;
    }

    public void setMerged(Boolean merged) {
        this.merged = merged;
    }

    public ArrayList<Rect> getSubBubbleRects() {
        return subBubbleRects;
    }

    public void setSubBubbleRects(ArrayList<Rect> subBubbleRects) {
        this.subBubbleRects = subBubbleRects;
    }
}
