/*
 * Two-button confirmation dialog that shows a title and message in a custom layout with a
 * transparent, untitled window. Button clicks go to DialogButtonListener. The positive button
 * calls the listener field's onConfirm and the negative one dismisses the dialog, so listener must
 * be set before the positive button can be pressed. Title and message come from the two-argument
 * constructor.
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
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.button.MaterialButton;

import np.NPFog;

public class ConfirmDialog extends DialogFragment {
    /**
     * Set by the caller and read only when the positive button is clicked.
     */
    public DismissCallback listener;
    public TextView messageView;
    public MaterialButton negativeButton;
    public MaterialButton positiveButton;
    public TextView titleView;
    public String title;
    public String message;

    // Shows the dialog; a failing commit (e.g. after the state was saved) is only logged
    @Override
    public final void show(FragmentManager manager, String tag) {
        try {
            manager.beginTransaction().add(this, tag).commit();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Dialog dialog = getDialog();
        // The window is changed only when both the dialog and its window exist. requestFeature has
        // to come before content is added to the window, which is why it runs here ahead of
        // inflation.
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return layoutInflater.inflate(2131492936, viewGroup, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.titleView = (TextView) view.findViewById(NPFog.d(2119701418));
        this.messageView = (TextView) view.findViewById(NPFog.d(2119701419));
        this.positiveButton = (MaterialButton) view.findViewById(NPFog.d(2119701413));
        this.negativeButton = (MaterialButton) view.findViewById(NPFog.d(2119701414));
        String titleText = this.title;
        // The texts are applied only when both are non-null, so the no-argument constructor leaves
        // the layout's own texts showing.
        if (titleText != null && this.message != null) {
            this.titleView.setText(titleText);
            this.messageView.setText(this.message);
        }
        // In DialogButtonListener, kind 0 confirms and kind 1 dismisses.
        this.positiveButton.setOnClickListener(new DialogButtonListener(this, 0));
        this.negativeButton.setOnClickListener(new DialogButtonListener(this, 1));
    }

    public ConfirmDialog(String title, String message) {
        this.title = title;
        this.message = message;
    }

    /**
     * Fragments need a public no-argument constructor to be recreated; title and message stay null
     * in that case.
     */
    public ConfirmDialog() {
    }
}
