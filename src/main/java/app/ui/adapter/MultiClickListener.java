/*
 * Serves two row types with one listener, chosen by kind. Kind 0 is a history row's menu icon: it
 * calls onHistorySelected on the HistorySelectionAdapter's listener with the entry and the
 * holder's binding position, or logs when that listener is null. Any other kind is a language row:
 * it sends a FlagModel of the row's name and code to the LangAdapter's listener. first and second
 * are cast by kind, so kind 0 needs a HistoryModel and a HistoryViewHolder, and the other kind
 * needs two strings.
 */
package app.ui.adapter;

import android.util.Log;
import android.view.View;

import com.dorterio.mangatranslator.model.FlagModel;
import com.dorterio.mangatranslator.model.HistoryModel;

import androidx.recyclerview.widget.RecyclerView;

public final class MultiClickListener implements View.OnClickListener {
    public final Object first;
    public final Object second;
    public final int kind;
    public final RecyclerView.Adapter adapter;

    public MultiClickListener(RecyclerView.Adapter adapter, Object first, Object second, int kind) {
        this.kind = kind;
        this.adapter = adapter;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                HistoryListener histListener = (HistoryListener) ((HistorySelectionAdapter) this.adapter).listener;
                if (histListener == null) {
                    Log.d("HistoryAdapter", "onClick: listener history null");
                } else {
                    HistoryModel historyModel = (HistoryModel) this.first;
                    HistoryViewHolder holder = (HistoryViewHolder) this.second;
                    // pos is -1 unless the row is bound to this adapter in an attached list.
                    int pos = holder.getBindingAdapterPosition();

                    histListener.onHistorySelected(historyModel, pos);
                }
                break;
            default:
                LangAdapter langAdapter = (LangAdapter) this.adapter;
                int mode = langAdapter.mode;
                int orderMode = langAdapter.orderMode;
                String langName = (String) this.first;

                Log.d("LangAdapter", "onClick: lang select " + mode + " ord: " + orderMode + " " + langName);
                // The LangAdapter's listener must be set before a tap. mode and orderMode are read
                // at click time and are only logged here.
                langAdapter.listener.onLanguageSelected(new FlagModel(langName, (String) this.second));
                break;
        }
    }
}
