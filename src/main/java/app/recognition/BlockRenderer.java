package app.recognition;

import android.graphics.Canvas;

import java.util.Iterator;

/**
 * Implementations receive blocks as an iterator, which can be consumed only once.
 */
public interface BlockRenderer {
    /**
     * Establishes how blocks are rendered on the UI.
     */
    void draw(Iterator blockList, Canvas canvas);
}
