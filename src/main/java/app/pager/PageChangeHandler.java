/*
 * Listens to the home banner pager and reschedules its auto-advance task every time a page is
 * selected.
 */
package app.pager;

import androidx.viewpager2.widget.ViewPager2;

import app.browse.HomeFragment;

/**
 * Page change callback of the home banner pager (kind 2). Every page selection, the first one and
 * the ones the user swipes to included, restarts the 4 s timer of the auto-advance task.
 */
public final class PageChangeHandler extends ViewPager2.OnPageChangeCallback {
    public final Object owner;
    public final int kind;
    public final Runnable task;

    public PageChangeHandler(Object owner, int kind, Runnable task) {
        this.owner = owner;
        this.kind = kind;
        this.task = task;
    }

    @Override
    public final void onPageSelected(int position) {
        // owner must be a HomeFragment, because of this cast.
        HomeFragment f = (HomeFragment) this.owner;
        // Removing the pending run first keeps at most one run queued, so quick swipes do not
        // stack timers.
        f.mainHandler.removeCallbacks(this.task);
        f.mainHandler.postDelayed(this.task, 4000);
    }
}
