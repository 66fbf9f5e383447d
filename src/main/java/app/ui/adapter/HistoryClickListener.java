/*
 * Handles taps on a history row's card and share icon. Kind 0 calls onHistoryOpen and any other
 * kind calls onHistoryAction, each on the HistorySelectionAdapter's listener and with the row's
 * HistoryModel. The listener is read at click time and cast to HistoryListener; when it is null,
 * kind 0 logs a debug line and the other kind does nothing.
 */
package app.ui.adapter;

import android.util.Log;
import android.view.View;

import com.dorterio.mangatranslator.model.HistoryModel;

public final class HistoryClickListener implements View.OnClickListener {
    public final HistoryModel model;
    public final HistorySelectionAdapter adapter;
    public final int kind;

    public HistoryClickListener(HistorySelectionAdapter adapter, HistoryModel model, int kind) {
        this.kind = kind;
        this.adapter = adapter;
        this.model = model;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                HistoryListener listener = (HistoryListener) adapter.listener;
                if (listener == null) {
                    Log.d("HistoryAdapter", "onClick: listener history null");
                } else {
                    listener.onHistoryOpen(model);
                }
                break;
            default:
                if (adapter.listener != null) {
                    ((HistoryListener) adapter.listener).onHistoryAction(model);
                }
                break;
        }
    }
}
