package process;

import com.dorterio.mangatranslator.ui.process.ProcessActivity;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;

/**
 * Holds the ProcessActivity; a drag moves an image to a new place in the list (no swipe).
 */
public final class ActivityAdapter extends ItemTouchHelper.Callback {
    public final ProcessActivity activity;

    public ActivityAdapter(ProcessActivity container) {
        this.activity = container;
    }

    @Override
    public final int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN
                | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
    }

    @Override
    public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
            RecyclerView.ViewHolder target) {
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        Collections.swap(activity.imageList, from, to);
        activity.imageAdapter.notifyItemMoved(from, to);
        return true;
    }

    @Override
    public final void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {}

    @Override
    public final void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Rows show their number in the list, so they are bound again once the drag ends.
        activity.imageAdapter.notifyDataSetChanged();
    }
}
