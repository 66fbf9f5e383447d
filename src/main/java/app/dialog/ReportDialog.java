/*
 * Feedback dialog that adds itself under a fixed fragment tag and drops the platform title and
 * background. Once its view exists, it grabs Firestore plus the message field, send button and
 * progress indicator, and leaves sending to a click listener that gets this fragment. TaskCallback
 * reads progressIndicator and sendButton through these public fields.
 */
package app.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.firebase.firestore.FirebaseFirestore;

import np.NPFog;

public class ReportDialog extends DialogFragment {
    public FirebaseFirestore firestore;
    public EditText messageInput;
    public MaterialButton sendButton;
    public CircularProgressIndicator progressIndicator;

    @Override
    public final void show(FragmentManager fragmentManager, String str) {
        // The tag argument is ignored in favor of "report_dlg". If commit throws
        // IllegalStateException, such as after the host saved its state, the trace is printed and
        // no dialog appears.
        try {
            fragmentManager.beginTransaction().add(this, "report_dlg").commit();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        // getDialog is null when the fragment is not shown as a dialog, so the window setup is
        // skipped then.
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return inflater.inflate(2131492945, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.firestore = FirebaseFirestore.getInstance();
        this.messageInput = (EditText) view.findViewById(NPFog.d(2119700559));
        this.sendButton = (MaterialButton) view.findViewById(NPFog.d(2119700553));
        this.progressIndicator = (CircularProgressIndicator) view.findViewById(NPFog.d(2119700558));
        this.sendButton.setOnClickListener(new MultiClickListener(2, this));
    }
}
