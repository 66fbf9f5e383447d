/*
 * Holds a browse row's views; BrowseAdapter assigns all five fields right after inflating the row
 * and reads them on every bind.
 */
package app.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.recyclerview.widget.RecyclerView;

public final class BrowseViewHolder extends RecyclerView.ViewHolder {
    public TextView titleView;
    public ImageView iconView;
    public TextView urlView;
    public ConstraintLayout card;
    public ImageView pinView;

    public BrowseViewHolder(View view) {
        super(view);
    }
}
