/*
 * On the UI thread, puts a given progress text into the extraction dialog's message view.
 */
package app.runners;

import app.dialog.ExtractionProgressDialog;

/**
 * Posted to the extraction dialog's message view (kind 11): shows the given progress text.
 */
public final class TextRunnable implements Runnable {
    public final ExtractionProgressDialog dialog;
    public final int kind;
    public final String text;

    public TextRunnable(ExtractionProgressDialog dialog, int kind, String text) {
        this.dialog = dialog;
        this.kind = kind;
        this.text = text;
    }

    @Override
    public final void run() {
        // Unlike CountRunnable, this does not check for null, so messageView must already exist
        // when this runs.
        this.dialog.messageView.setText(this.text);
    }
}
