/*
 * Failure listener that, like a completion, advances the shared upload counter and passes it with
 * the file count to the owning UploadImageDialog.
 */
package app.dialog;

import app.callbacks.HostCallback;

import com.google.android.gms.tasks.OnFailureListener;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class UploadProgressCallback implements OnFailureListener {
    public final HostCallback owner;
    public final AtomicInteger completed;
    public final List files;

    public UploadProgressCallback(HostCallback owner, AtomicInteger completed, List files) {
        this.owner = owner;
        this.completed = completed;
        this.files = files;
    }

    /**
     * Counting failures lets the progress still reach the total, so the dialog closes even when
     * uploads fail.
     */
    @Override
    public final void onFailure(Exception e) {
        ((UploadImageDialog) this.owner.owner).updateProgress(this.completed.incrementAndGet(), this.files.size());
    }
}
