/*
 * Upload completion listener that logs the outcome and passes the next value of a shared counter,
 * with the file list size as total, to the owning UploadImageDialog.
 */
package app.dialog;

import app.callbacks.HostCallback;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class UploadCompleteListener implements OnCompleteListener {
    public final HostCallback owner;
    public final AtomicInteger completed;
    public final List files;

    public UploadCompleteListener(HostCallback owner, AtomicInteger completed, List files) {
        this.owner = owner;
        this.completed = completed;
        this.files = files;
    }

    @Override
    public final void onComplete(Task taskResult) {
        // Success and failure both advance the count, so a failed upload still moves the dialog
        // toward closing.
        if (taskResult.isSuccessful()) {
            Log.d("UploadImageDialog", "onComplete: upload success");
        } else {
            Log.d("UploadImageDialog", "onComplete: upload unsuck");
        }
        ((UploadImageDialog) this.owner.owner).updateProgress(this.completed.incrementAndGet(), this.files.size());
    }
}
