/*
 * Runs on the UI thread to show PDF extraction progress as "Extracting page n/total" in the
 * progress dialog.
 */
package app.browse;

import android.view.View;

import app.dialog.ExtractionProgressDialog;
import app.runners.TextRunnable;

public final class ExtractProgressRunnable implements Runnable {
    public final ExtractionProgressDialog dialog;
    public final int pageIndex;
    public final int pageCount;

    public ExtractProgressRunnable(ExtractionProgressDialog extractionProgressDialog, int i, int i2) {
        this.dialog = extractionProgressDialog;
        this.pageIndex = i;
        this.pageCount = i2;
    }

    @Override
    public final void run() {
        StringBuilder s = new StringBuilder("Extracting page ");
        // The index is zero-based, so pageIndex 0 with pageCount 12 reads "Extracting page 1/12".
        s.append(this.pageIndex + 1);
        s.append("/");
        s.append(this.pageCount);
        String text = s.toString();
        ExtractionProgressDialog extractionProgressDialog = this.dialog;
        // The text is stored on the dialog even when messageView is still null and nothing is
        // posted.
        extractionProgressDialog.message = text;
        View view = extractionProgressDialog.messageView;
        if (view != null) {
            view.post(new TextRunnable(extractionProgressDialog, 11, text));
        }
    }
}
