/*
 * Plain view holder for one selected-image row. Its four view fields start null and are filled by
 * the code that inflates the row, so they must be set before any binding reads them.
 */
package app.ui.selection;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

/**
 * One row of the selected-images list (HistorySelectionAdapter mode 1): its number, card, thumbnail
 * and remove button, set right after inflation.
 */
public final class SelectedItemHolder extends RecyclerView.ViewHolder {
    public TextView indexView;
    public MaterialCardView card;
    public ImageView thumbView;
    public ImageView removeView;

    public SelectedItemHolder(View itemView) {
        super(itemView);
    }
}
