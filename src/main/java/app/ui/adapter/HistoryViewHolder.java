/*
 * Holds a history row's views, namely four texts, a thumbnail, menu and share icons and the card,
 * all assigned by HistorySelectionAdapter after inflation.
 */
package app.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.recyclerview.widget.RecyclerView;

public final class HistoryViewHolder extends RecyclerView.ViewHolder {
    public TextView indexView;
    public TextView folderView;
    public TextView languagesView;
    public TextView itemCountView;
    public ImageView thumbView;
    public ImageView menuView;
    public ImageView shareView;
    public ConstraintLayout card;

    public HistoryViewHolder(View itemView) {
        super(itemView);
    }
}
