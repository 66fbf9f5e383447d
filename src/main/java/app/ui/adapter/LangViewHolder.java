package app.ui.adapter;

import android.view.View;
import android.widget.TextView;

import w0.c0_2;

/**
 * Holds the language name view, set by LangAdapter after inflation.
 */
public final class LangViewHolder extends c0_2 {
    public TextView langNameView;

    public LangViewHolder(View itemView) {
        super(itemView);
    }
}
