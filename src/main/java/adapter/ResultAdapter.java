/*
 * Shows a list of bitmaps in a RecyclerView: each row is inflated from item_result_page, and its
 * image view, found once in the holder, gets the bitmap at the row's position. items is read on
 * every count and bind, so whoever replaces or edits it must notify the adapter for the rows to
 * follow.
 */
package adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorterio.mangatranslator.R;

import java.util.List;

/** Lists the translated pages of one run (items: their Bitmaps), one full-width image a row. */
public final class ResultAdapter extends RecyclerView.Adapter<ResultAdapter.PageHolder> {
    public List items;

    @Override
    public final int getItemCount() {
        // A null items gives zero rows, so the adapter can be attached before any results exist.
        return items == null ? 0 : items.size();
    }

    @Override
    public final PageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_result_page, parent, false);
        return new PageHolder(view);
    }

    @Override
    public final void onBindViewHolder(PageHolder holder, int position) {
        holder.pageImage.setImageBitmap((Bitmap) items.get(position));
    }

    public static final class PageHolder extends RecyclerView.ViewHolder {
        public final ImageView pageImage;

        public PageHolder(View itemView) {
            super(itemView);
            pageImage = itemView.findViewById(R.id.result_page_image);
        }
    }
}
