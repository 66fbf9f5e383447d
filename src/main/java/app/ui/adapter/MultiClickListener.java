package app.ui.adapter;

import android.util.Log;
import android.view.View;

import com.dorterio.mangatranslator.model.FlagModel;
import com.dorterio.mangatranslator.model.HistoryModel;

import w0.E_2;

/**
 * Kind 0 handles the history row's menu button; any other kind selects a language. first and
 * second are cast differently per kind.
 */
public final class MultiClickListener implements View.OnClickListener {
    public final Object first;
    public final Object second;
    public final int kind;
    public final E_2 adapter;

    public MultiClickListener(E_2 adapter, Object histModel, Object holder, int kind) {
        this.kind = kind;
        this.adapter = adapter;
        this.first = histModel;
        this.second = holder;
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
                    // pos stays -1 unless both holder fields are set, an adapter is attached, G
                    // returns a position other than -1, and holder.s is that same adapter.
                    int pos = -1;

                    if (holder.s != null && holder.r != null) {
                        E_2 currentAdapter = holder.r.getAdapter();
                        if (currentAdapter != null) {
                            pos = holder.r.G(holder);
                            if (pos == -1 || holder.s != currentAdapter) {
                                pos = -1;
                            }
                        }
                    }

                    histListener.onHistorySelected(historyModel, pos);
                }
                break;
            default:
                LangAdapter langAdapter = (LangAdapter) this.adapter;
                int mode = langAdapter.mode;
                int orderMode = langAdapter.orderMode;
                String langName = (String) this.first;

                Log.d("LangAdapter", "onClick: lang select " + mode + " ord: " + orderMode + " " + langName);
                // first is the language name, second its code.
                langAdapter.listener.onFlagSelected(new FlagModel(langName, (String) this.second));
                break;
        }
    }
}
