/*
 * Untitled dialog with a transparent window, built from a fixed layout with one button. That
 * button gets a MultiClickListener of kind 1, which opens an external link through an ACTION_VIEW
 * intent started from this fragment.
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

import androidx.fragment.app.DialogFragment;

import com.google.android.material.button.MaterialButton;

import np.NPFog;

public class SupportDialog extends DialogFragment {
    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Dialog dialog = getDialog();
        // getDialog can be null, for example when the fragment is not shown as a dialog, so the
        // window is changed only when both exist.
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        // The inflated view becomes the dialog's content; onViewCreated then wires the button.
        return layoutInflater.inflate(2131492937, viewGroup, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        ((MaterialButton) view.findViewById(NPFog.d(2119701080))).setOnClickListener(new MultiClickListener(1, this));
    }
}
