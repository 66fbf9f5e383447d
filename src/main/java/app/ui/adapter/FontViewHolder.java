/*
 * Holds a font row's single text view, which FontAdapter sets after inflation.
 */
package app.ui.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class FontViewHolder extends RecyclerView.ViewHolder {
    public TextView fontNameView;

    public FontViewHolder(View view) {
        super(view);
    }
}
