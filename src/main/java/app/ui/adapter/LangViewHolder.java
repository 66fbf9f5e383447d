package app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds the language name view, set by LangAdapter after inflation, and the row's context.
 */
public final class LangViewHolder extends RecyclerView.ViewHolder {
    public TextView langNameView;
    public final Context context;

    public LangViewHolder(View itemView) {
        super(itemView);
        this.context = itemView.getContext();
    }
}
