/*
 * On the UI thread, shows the running count of images found during archive extraction in the
 * progress dialog.
 */
package app.runners;

import app.dialog.ExtractionProgressDialog;

/**
 * Run on the UI thread while a CBZ/ZIP is read (kind 3): shows how many images have been found
 * so far in the extraction dialog.
 */
public final class CountRunnable implements Runnable {
    public final ExtractionProgressDialog dialog;
    public final int count;
    public final int kind;

    public CountRunnable(ExtractionProgressDialog dialog, int count, int kind) {
        this.dialog = dialog;
        this.count = count;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // For example, a count of 5 gives "Extracting image 5".
        String text = "Extracting image " + this.count;
        // The text is always stored on the dialog; the view is updated only when it already
        // exists.
        this.dialog.message = text;
        if (this.dialog.messageView != null) {
            this.dialog.messageView.setText(text);
        }
    }
}
