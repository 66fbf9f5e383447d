/*
 * Non-cancelable progress dialog built with MaterialAlertDialogBuilder around an inflated layout
 * that holds a title view and a message view. The title and message fields have defaults and are
 * read once, when the dialog is created. messageView is kept in a field so its text can be changed
 * later while the dialog is showing.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import np.NPFog;

public class ExtractionProgressDialog extends DialogFragment {
    public TextView messageView;
    public String title = "Extracting...";
    public String message = "Processing file...";

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireContext());
        View content = requireActivity().getLayoutInflater().inflate(NPFog.d(2120028940), null);
        TextView titleView = (TextView) content.findViewById(NPFog.d(2119700551));
        this.messageView = (TextView) content.findViewById(NPFog.d(2119700544));
        titleView.setText(this.title);
        this.messageView.setText(this.message);
        builder.setView(content);
        // Back presses and outside taps cannot close it, so whoever shows it must dismiss it.
        builder.setCancelable(false);
        return builder.create();
    }
}
