/*
 * Applies a font choice when a font row is tapped. It saves the row index as the "font"
 * preference, shows the chosen name in the profile fragment's fontText (reached through the
 * ItemListFragment's adapterCallback), and dismisses the dialog if one is showing. host.target
 * must be that ItemListFragment.
 */
package app.ui.adapter;

import app.browse.CallbackAdapter;
import app.browse.DispatchHolder;
import app.browse.ProfileClickListener;
import app.ui.settings.ItemListFragment;

import android.app.Dialog;
import android.view.View;

import com.dorterio.mangatranslator.util.Const;

public final class FontClickListener implements View.OnClickListener {
    public final FontAdapter adapter;
    public final int index;

    public FontClickListener(FontAdapter adapter, int index) {
        this.adapter = adapter;
        this.index = index;
    }

    @Override
    public final void onClick(View view) {
        DispatchHolder host = this.adapter.host;
        if (host != null) {
            int index = this.index;
            ItemListFragment fragment = (ItemListFragment) host.target;
            // apply() updates the in-memory value at once and writes to disk in the background, so
            // a later rebind already sees the new index.
            fragment.app.preferences.edit().putInt("font", index).apply();
            CallbackAdapter callback = fragment.adapterCallback;
            String fontName = Const.FONT_NAME[index];
            ((ProfileClickListener) callback.target).fragment.fontText.setText(fontName);
            Dialog dialog = fragment.getDialog();
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }
}
