package app.dialog;

import app.async.CompleteListener;
import app.async.TaskResult;
import app.coroutines.SuspendContinuation;
import app.runtime.CoroutineResults;

import android.app.Dialog;
import android.widget.Toast;

/**
 * One listener serving two roles, chosen by mode. Mode 0 finishes a report send; any other mode
 * resumes a suspended coroutine. target must match the mode or the cast fails.
 */
public final class TaskCallback implements CompleteListener {
    public final int mode;
    public final Object target;

    public TaskCallback(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onComplete(TaskResult taskResult) {
        switch (mode) {
            case 0:
                MultiClickListener listener = (MultiClickListener) target;
                ((ReportDialog) listener.owner).progressIndicator.setVisibility(8);
                Toast.makeText(((ReportDialog) listener.owner).requireActivity(), "Message sent.", Toast.LENGTH_SHORT).show();
                Dialog dialog = ((ReportDialog) listener.owner).w;
                if (dialog != null) {
                    dialog.dismiss();
                    return;
                }
                return;
            default:
                // Resumes the suspended caller with the task's outcome
                Exception e = taskResult.getException();
                SuspendContinuation continuation = (SuspendContinuation) target;
                if (e == null) {
                    // A cancelled task without an exception cancels the continuation rather than
                    // resuming it with a null result.
                    if (taskResult.isCanceled()) {
                        continuation.cancel(null);
                    } else {
                        continuation.resumeWith(taskResult.getResult());
                    }
                } else {
                    continuation.resumeWith(CoroutineResults.failure(e));
                }
        }
    }
}
