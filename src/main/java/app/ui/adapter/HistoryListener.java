/*
 * Callbacks for taps on a history row's card, share icon and menu icon.
 */
package app.ui.adapter;

import com.dorterio.mangatranslator.model.HistoryModel;

public interface HistoryListener {
    void onHistoryOpen(HistoryModel model);

    void onHistoryAction(HistoryModel model);

    void onHistorySelected(HistoryModel model, int position);
}
