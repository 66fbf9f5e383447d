/*
 * Runs on the UI thread after an import fails. It dismisses the progress dialog and shows a short
 * toast with the exception message, naming CBZ in mode 0 and PDF in any other mode.
 */
package app.browse;

import android.widget.Toast;

import app.dialog.ExtractionProgressDialog;

public final class ImportErrorRunnable implements Runnable {
    public final int mode;
    public final HomeFragment2 fragment;
    public final ExtractionProgressDialog dialog;
    public final Exception error;

    public ImportErrorRunnable(HomeFragment2 homeFragment2Note, ExtractionProgressDialog extractionProgressDialog, Exception exc, int i) {
        this.mode = i;
        this.fragment = homeFragment2Note;
        this.dialog = extractionProgressDialog;
        this.error = exc;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                HomeFragment2 homeFragment2Note = this.fragment;
                homeFragment2Note.getClass();
                this.dialog.dismiss();
                StringBuilder stringBuilder = new StringBuilder("Failed to extract CBZ: ");
                // When getMessage() returns null, StringBuilder appends the text "null", giving
                // "Failed to extract CBZ: null".
                stringBuilder.append(this.error.getMessage());
                Toast.makeText(homeFragment2Note.application, stringBuilder.toString(), Toast.LENGTH_SHORT).show();
                break;
            default:
                HomeFragment2 homeFragment2Note2 = this.fragment;
                homeFragment2Note2.getClass();
                this.dialog.dismiss();
                StringBuilder stringBuilder2 = new StringBuilder("Failed to extract PDF: ");
                stringBuilder2.append(this.error.getMessage());
                // The toast uses the fragment's application field as its context.
                Toast.makeText(homeFragment2Note2.application, stringBuilder2.toString(), Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
