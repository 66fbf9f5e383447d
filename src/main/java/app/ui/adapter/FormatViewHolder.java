/*
 * Holds a format row's label, icon and card views, set by FormatAdapter after inflation; the
 * card's alpha marks a locked format.
 */
package app.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class FormatViewHolder extends RecyclerView.ViewHolder {
    public TextView labelView;
    public ImageView iconView;
    public com.google.android.material.card.MaterialCardView cardView;

    public FormatViewHolder(View itemView) {
        super(itemView);
    }
}
