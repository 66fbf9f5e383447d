package info;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.dialog.MultiClickListener;

import com.dorterio.mangatranslator.R;
import com.google.android.material.button.MaterialButton;

/**
 * Notice with a title, a message and one button that closes it (MultiClickListener kind 11).
 * Built with only a message, it keeps the layout's own title.
 */
public class InfoDialog extends DialogFragment {
    public String title;
    public String message;
    public TextView titleView;
    public TextView messageView;
    public MaterialButton closeButton;

    public InfoDialog() {
    }

    public InfoDialog(String title, String message) {
        this.title = title;
        this.message = message;
    }

    public InfoDialog(String message) {
        this.message = message;
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Dialog dialog = getDialog();
        // Transparent and untitled, like the app's other message dialogs, so the layout draws the
        // whole dialog.
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return layoutInflater.inflate(R.layout.dialog_info, viewGroup, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.titleView = view.findViewById(R.id.info_title);
        this.messageView = view.findViewById(R.id.info_message);
        this.closeButton = view.findViewById(R.id.info_close);
        if (this.title != null) {
            this.titleView.setText(this.title);
        }
        if (this.message != null) {
            this.messageView.setText(this.message);
        }
        this.closeButton.setOnClickListener(new MultiClickListener(11, this));
    }
}
