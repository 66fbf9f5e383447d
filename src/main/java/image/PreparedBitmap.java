package image;

import android.graphics.Bitmap;

/**
 * A bitmap made ready for OCR (see MultiHandler.cleanBitmap) and how far its content was shifted
 * from the source: offsetX / offsetY are subtracted from the boxes found in it.
 */
public class PreparedBitmap {
    public Bitmap bitmap;
    public int offsetX;
    public int offsetY;
}
