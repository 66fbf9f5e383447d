/*
 * Callbacks for a tap on a browse row's card or its pin icon.
 */
package app.ui.adapter;

import com.dorterio.mangatranslator.model.BrowseModel;

public interface BrowseListener {
    void onItemClick(BrowseModel model);

    void onPinClick(BrowseModel model);
}
