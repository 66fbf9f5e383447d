/*
 * Any click dismisses the DialogFragment given as owner; the kind is stored but never changes the
 * action, and an owner of another type fails on the cast.
 */
package app.clicks;

import android.view.View;

import androidx.fragment.app.DialogFragment;

/**
 * Closes the dialog that owns the button. Kind 3 is the cancel button of the API key dialog.
 */
public final class ClickHandler implements View.OnClickListener {
    public final int kind;
    public final Object owner;

    public ClickHandler(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        ((DialogFragment) this.owner).dismiss();
    }
}
