/*
 * Starts one storage upload per picked Uri and gives every upload's listeners the same counter and
 * Uri list, so together they can tell when the whole batch has finished. The uploads run side by
 * side, and this method returns as soon as all of them are started.
 */
package app.callbacks;

import android.net.Uri;
import android.view.View;

import androidx.activity.result.ActivityResultCallback;

import app.dialog.UploadCompleteListener;
import app.dialog.UploadImageDialog;
import app.dialog.UploadProgressCallback;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Result of the image picker of UploadImageDialog (kind 29): uploads every picked image to
 * Firebase Storage under "uploads/". Each finished upload is counted by UploadCompleteListener,
 * and a failed one by UploadProgressCallback as well.
 */
public final class HostCallback implements ActivityResultCallback<List<Uri>> {
    public final int kind;
    public final Object owner;

    public HostCallback(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onActivityResult(List<Uri> uris) {
        UploadImageDialog dialog = (UploadImageDialog) this.owner;
        // Nothing picked: the dialog stays as it was.
        if (uris == null || uris.isEmpty()) {
            return;
        }
        // While the progress shows, the pick button does nothing (MultiClickListener kind 3).
        dialog.progressBar.setVisibility(View.VISIBLE);
        // The counter starts at 0 and is shared by every listener of the batch.
        AtomicInteger completed = new AtomicInteger(0);
        // One time for the whole batch plus the index keeps names unique within it: a batch at
        // time T gives uploads/T_0, uploads/T_1 and so on.
        long batch = System.currentTimeMillis();
        for (int i = 0; i < uris.size(); i++) {
            dialog.storageRef.child("uploads/" + batch + "_" + i).putFile(uris.get(i))
                    .addOnCompleteListener(new UploadCompleteListener(this, completed, uris))
                    .addOnFailureListener(new UploadProgressCallback(this, completed, uris));
        }
    }
}
