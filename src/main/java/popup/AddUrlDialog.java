/*
 * A dialog fragment whose view holds one URL field and two buttons. onViewCreated stores the
 * application, a Gson instance and the field in public fields. It then gives the Add button a
 * MultiClickListener of kind 8 that holds this dialog, so the adding itself happens in that
 * listener.
 */
package popup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import app.browse.CallbackAdapter;
import com.google.gson.Gson;
import app.dialog.MultiClickListener;

import com.dorterio.mangatranslator.R;
import com.dorterio.mangatranslator.base.BaseApplication;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

/**
 * Asks for a site URL. Add saves it to the "url_list" preference (MultiClickListener 8), which also
 * rebuilds the home list when callback is set; Cancel only closes.
 */
public class AddUrlDialog extends DialogFragment {
    public TextInputEditText urlInput;
    public Gson jsonMapper;
    public BaseApplication app;
    /**
     * Not assigned anywhere here, so it stays null unless whoever shows the dialog sets it.
     */
    public CallbackAdapter callback;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_add_url, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These fields are filled before any listener is attached, so a click never finds them
        // null.
        this.app = (BaseApplication) requireActivity().getApplication();
        this.jsonMapper = new Gson();
        this.urlInput = view.findViewById(R.id.add_url_input);
        MaterialButton addButton = view.findViewById(R.id.add_url_confirm);
        MaterialButton cancelButton = view.findViewById(R.id.add_url_cancel);
        addButton.setOnClickListener(new MultiClickListener(8, this));
        cancelButton.setOnClickListener(v -> dismiss());
    }
}
