/*
 * Routes a tap on a browse row to the adapter's BrowseListener. Kind 0 calls onPinClick and any
 * other kind calls onItemClick, each with the BrowseModel captured when the row was bound.
 */
package app.ui.adapter;

import android.view.View;

import com.dorterio.mangatranslator.model.BrowseModel;

public final class BrowseClickListener implements View.OnClickListener {
    public final BrowseModel model;
    public final int kind;
    public final BrowseAdapter adapter;

    public BrowseClickListener(BrowseAdapter adapter, BrowseModel model, int kind) {
        this.kind = kind;
        this.adapter = adapter;
        this.model = model;
    }

    @Override
    public final void onClick(View v) {
        // The listener is looked up on the adapter at click time, not stored here.
        switch (kind) {
            case 0:
                BrowseAdapter browseAdapter = this.adapter;
                browseAdapter.listener.onPinClick(this.model);
                break;
            default:
                browseAdapter = this.adapter;
                browseAdapter.listener.onItemClick(this.model);
                break;
        }
    }
}
