/*
 * Completion listener whose mode picks the reaction, and modes other than 0 do nothing. Mode 0
 * finishes a report send by hiding the progress indicator. On failure it re-enables send and shows
 * a toast; on success it shows a toast and dismisses the dialog.
 */
package app.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class TaskCallback implements OnCompleteListener {
    public final int mode;
    public final Object target;

    public TaskCallback(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onComplete(Task taskResult) {
        switch (mode) {
            case 0:
                // The target must be a MultiClickListener whose owner is a ReportDialog, or these
                // casts throw.
                MultiClickListener listener = (MultiClickListener) target;
                ((ReportDialog) listener.owner).progressIndicator.setVisibility(View.GONE);
                // A failed write keeps the dialog and its message, and lets the user send again.
                if (!taskResult.isSuccessful()) {
                    ((ReportDialog) listener.owner).sendButton.setEnabled(true);
                    Toast.makeText(((ReportDialog) listener.owner).requireActivity(), "Message not sent.", Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(((ReportDialog) listener.owner).requireActivity(), "Message sent.", Toast.LENGTH_SHORT).show();
                Dialog dialog = ((ReportDialog) listener.owner).getDialog();
                // The dialog can be gone already, so dismiss only when present.
                if (dialog != null) {
                    dialog.dismiss();
                    return;
                }
                return;
        }
    }
}
