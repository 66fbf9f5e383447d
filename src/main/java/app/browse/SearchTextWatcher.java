/*
 * Runs the home screen's search filter on each text change, with the mode deciding how the
 * HomeFragment is reached from the owner object. The before and after callbacks only reach empty
 * hooks.
 */
package app.browse;

import android.text.Editable;
import android.text.TextWatcher;

import app.tasks.LoadTask;

public final class SearchTextWatcher implements TextWatcher {

    /**
     * With mode 0 the owner is a HomeFragment; with any other value it is a LoadTask whose owner
     * is a WebListCallback.
     */
    public final int mode;
    public final Object owner;

    public SearchTextWatcher(int i, Object obj) {
        this.mode = i;
        this.owner = obj;
    }

    private final void onAfterEditHook(Editable editable) {
    }

    private final void onBeforeEditHook(Editable editable) {
    }

    private final void onChangeHook(int i, int i2, int i3, CharSequence charSequence) {
    }

    private final void onChangeAltHook(int i, int i2, int i3, CharSequence charSequence) {
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        switch (this.mode) {

            default:
                this.onAfterEditHook(editable);
                break;
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        switch (this.mode) {

            default:
                this.onChangeHook(i, i2, i3, charSequence);
                break;
        }
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        switch (this.mode) {

            case 0:
                // Filters with the full current text, not only the changed range.
                HomeFragment.filterList((HomeFragment) this.owner, charSequence.toString());
                break;

            default:
                // The chain of casts throws ClassCastException if the owner does not match this
                // mode.
                HomeFragment.filterList(((WebListCallback) ((LoadTask) this.owner).owner).fragment, charSequence.toString());
                break;
        }
    }
}
