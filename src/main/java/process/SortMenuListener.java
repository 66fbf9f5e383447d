/*
 * Applies the sort chosen in the popup built by ProcessClickListener: items 0, 1 and 2, labelled
 * Default, Filename and Date, sort the activity's imageList in place with SortComparator modes 11,
 * 12 and 13.
 */
package process;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.dorterio.mangatranslator.ui.process.ProcessActivity;

import java.util.Collections;

public final class SortMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final ProcessClickListener parent;

    public SortMenuListener(ProcessClickListener container) {
        this.parent = container;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        ProcessClickListener listener = this.parent;

        int itemId = menuItem.getItemId();
        ProcessActivity activity = listener.activity;

        if (itemId != 0) {
            if (itemId != 1) {
                if (itemId == 2) {
                    Collections.sort(activity.imageList, new compare.SortComparator(13));
                }
            } else {
                Collections.sort(activity.imageList, new compare.SortComparator(12));
            }
        } else {
            Collections.sort(activity.imageList, new compare.SortComparator(11));
        }
        // The adapter is refreshed even for an unknown id, which leaves the order unchanged, and
        // the click is always reported as handled.
        activity.imageAdapter.notifyDataSetChanged();
        return true;
    }
}
