package app.helpers;

import android.graphics.Bitmap;
import android.view.View;

import androidx.core.view.ViewKt;

/**
 * Draws a laid-out view, at its current scroll position, into a new bitmap of the view's size.
 */
public final class ViewBitmaps {
    private ViewBitmaps() {
    }

    public static Bitmap capture(View view, Bitmap.Config config) {
        return ViewKt.drawToBitmap(view, config);
    }
}
