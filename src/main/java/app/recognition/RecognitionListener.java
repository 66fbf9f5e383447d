/*
 * Receives OCR error messages or an iterator of blocks to draw on a canvas.
 */
package app.recognition;

import android.graphics.Canvas;

import java.util.Iterator;

public interface RecognitionListener {
    void onError(String error);
    void showBlocks(Iterator blocks, Canvas canvas);
}
