package common;

import android.widget.TextView;

import app.dialog.ExtractionProgressDialog;

import com.dorterio.mangatranslator.model.SelectedModel;

/**
 * Progress step shown in an open ExtractionProgressDialog. Kind 13: one page has been loaded
 * (and cut if it was tall); its file name becomes the message.
 */
public final class DialogRunnable implements Runnable {
    public final ExtractionProgressDialog dialog;
    public final int kind;
    public final Object model;

    public DialogRunnable(ExtractionProgressDialog dialog, int kind, Object model) {
        this.dialog = dialog;
        this.kind = kind;
        this.model = model;
    }

    @Override
    public final void run() {
        TextView messageView = this.dialog.messageView;
        // The message view exists only once the dialog has been created.
        if (messageView != null) {
            messageView.setText("Loaded " + ((SelectedModel) this.model).getFileName());
        }
    }
}
