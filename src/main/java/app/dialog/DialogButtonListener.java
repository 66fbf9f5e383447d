/*
 * Click handler for ConfirmDialog's buttons, switching on kind: 0 calls the owner's
 * listener.onConfirm, and any other value dismisses the owner's dialog.
 */
package app.dialog;

import android.app.Dialog;
import android.view.View;

public final class DialogButtonListener implements View.OnClickListener {
    public final int kind;
    public final ConfirmDialog owner;

    public DialogButtonListener(ConfirmDialog owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                // The dialog is not dismissed here; closing it after confirming is left to the
                // callback.
                this.owner.listener.onConfirm();
                return;
            default:
                Dialog dialog = this.owner.getDialog();
                if (dialog != null) {
                    dialog.dismiss();
                }
                return;
        }
    }
}
