/*
 * Dialog that lets the user pick several images and tracks their upload. The button's click
 * listener and the picker's HostCallback get this fragment, and per-upload listeners call
 * updateProgress with a running count. When the count reaches the total, the dialog dismisses
 * itself.
 */
package app.dialog;

import app.callbacks.HostCallback;
import app.tasks.CallbackTask;
import app.tasks.DispatchTask;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import np.NPFog;

public class UploadImageDialog extends DialogFragment {
    public StorageReference storageRef;
    public TextView statusText;
    public CircularProgressIndicator progressBar;
    /**
     * Registered in a field initializer, during construction, because activity-result launchers
     * must be registered before the fragment is created; the chosen content URIs go to
     * HostCallback mode 29.
     */
    public final ActivityResultLauncher<String> imagePicker = registerForActivityResult(new ActivityResultContracts.GetMultipleContents(), new HostCallback(29, this));

    // Called once per finished upload; closes the dialog when all are done
    public final void updateProgress(int progress, int total) {
        // Posting queues the status update on the status view's thread rather than running it
        // here.
        this.statusText.post(new CallbackTask(this, progress, 3));
        // With three files, the third callback passes progress 3 and total 3, so this branch runs
        // once the last upload reports, successful or not.
        if (progress >= total) {
            this.statusText.post(new DispatchTask(15, this));
            Dialog dialog = getDialog();
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog is null when the fragment is not shown as a dialog, so the window tweaks apply
        // only when it is.
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return inflater.inflate(2131492948, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The Storage root reference, status text and progress bar are looked up only once the
        // view exists.
        this.storageRef = FirebaseStorage.getInstance().getReference();
        this.statusText = (TextView) view.findViewById(NPFog.d(2119700639));
        this.progressBar = (CircularProgressIndicator) view.findViewById(NPFog.d(2119700633));
        ((MaterialButton) view.findViewById(NPFog.d(2119700634))).setOnClickListener(new MultiClickListener(3, this));
    }
}
