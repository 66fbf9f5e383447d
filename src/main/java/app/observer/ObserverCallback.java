/*
 * Watches the current-tab LiveData and moves MainActivity's bottom navigation to that tab.
 */
package app.observer;

import androidx.lifecycle.Observer;

import com.dorterio.mangatranslator.ui.main.MainActivity;

/**
 * Kind 28: MainActivity's current-tab observer; a tab position selects that bottom-navigation item,
 * whose listener shows the tab's fragment.
 */
public final class ObserverCallback implements Observer<Integer> {
    public final int kind;
    public final Object target;

    public ObserverCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onChanged(Integer position) {
        MainActivity activity = (MainActivity) target;
        // A null value is ignored, so no tab is selected.
        if (position == null) {
            return;
        }
        // Maps a position to a menu item id; a position at or past the menu size makes getItem
        // throw IndexOutOfBoundsException.
        activity.bottomNav.setSelectedItemId(activity.bottomNav.getMenu().getItem(position).getItemId());
    }
}
