/*
 * Dialog for entering a credential for a named translation service. It titles itself after
 * serviceName, sets a format hint, prefills any savedKey, and wires save and cancel buttons to
 * click handlers that receive this fragment. The caller must set serviceName before the dialog is
 * created.
 */
package app.dialog;

import app.clicks.ClickHandler;
import app.listeners.KeySavedCallback;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import np.NPFog;

public final class ApiKeyDialog extends DialogFragment {

    /**
     * Must be non-null when onCreateDialog runs: the title line would show "null", but the
     * equalsIgnoreCase check just after it would throw.
     */
    public String serviceName;
    public String savedKey;

    public KeySavedCallback keyCallback;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());

        View view = requireActivity().getLayoutInflater().inflate(NPFog.d(2120028943), null);

        TextView titleView = view.findViewById(NPFog.d(2119701079));

        TextInputEditText keyInput = view.findViewById(NPFog.d(2119701074));
        TextInputLayout keyLayout = view.findViewById(NPFog.d(2119701073));

        MaterialButton saveButton = view.findViewById(NPFog.d(2119701075));
        MaterialButton cancelButton = view.findViewById(NPFog.d(2119701072));

        String service = serviceName;
        titleView.setText(service + " Key");

        // The expected key format depends on the translation service
        if (service.equalsIgnoreCase("Papago")) {
            // These services need two values joined by a colon; any other name gets a single-key
            // hint.
            keyLayout.setHint("ClientID:ClientSecret");
        } else if (service.equalsIgnoreCase("Baidu")) {
            keyLayout.setHint("AppID:SecretKey");
        } else {
            keyLayout.setHint("SecretKey");
        }

        String saved = savedKey;
        // Null or empty leaves the field blank so the hint shows.
        if (saved != null && !saved.isEmpty()) {
            keyInput.setText(saved);
        }

        // Both listeners hold this fragment, and the save listener also holds the input view
        // itself rather than its current text.
        saveButton.setOnClickListener(new TranslatorClickListener(this, 0, keyInput));
        cancelButton.setOnClickListener(new ClickHandler(3, this));

        builder.setView(view);
        Dialog dialog = builder.create();

        // A transparent window background lets the custom layout draw its own shape.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }
}
