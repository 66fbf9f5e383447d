package app.ui.adapter;

import android.view.View;
import android.widget.TextView;

import w0.c0_2;

/**
 * Holds the font-name text view, set after inflation.
 */
public final class FontViewHolder extends c0_2 {
    public TextView fontNameView;

    public FontViewHolder(View view) {
        super(view);
    }
}
