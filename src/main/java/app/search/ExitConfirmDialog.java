/*
 * Confirmation dialog with a fixed title and message, shown before leaving a translation that is
 * still running.
 */
package app.search;

import app.dialog.ConfirmDialog;

/**
 * Asks before a running translation is left. The positive button reports to listener (the
 * screen then closes); the negative button only dismisses.
 */
public class ExitConfirmDialog extends ConfirmDialog {
    public final int kind;

    /**
     * Gives kind 0 and the same title and message as the other constructor.
     */
    public ExitConfirmDialog() {
        this(0);
    }

    public ExitConfirmDialog(int kind) {
        super("Stop translating?", "Pages that are not finished yet will be lost.");
        this.kind = kind;
    }
}
