// Library internals moved out of src/main/java/app/ui/screens/FragmentPagerStateAdapter.java: viewpager2's FragmentStateAdapter written out over the page array; the adapter now extends the real FragmentStateAdapter. Not built.
import android.util.ArraySet;
import android.util.LongSparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.callbacks.PlacementTask;
import app.observers.StateChangeObserver;
import app.pager.AttachListener;
import app.pager.BindStateRunnable;
import app.pager.DataChangeObserver;
import app.pager.FragmentHolder;
import app.pager.PageChangeCallback;
import app.pager.PagerMediator;

/**
 * RecyclerView adapter hosting one Fragment per entry of a fixed page array. Item ids equal
 * positions, fragments are keyed by id, and holderItemIds maps each bound id to its container view
 * id.
 */
public final class FragmentPagerStateAdapter extends RecyclerView.Adapter<FragmentHolder> {
    public final LongSparseArray<Fragment> fragments;
    public final LongSparseArray<Fragment.SavedState> savedStates;
    public final FragmentManager fragmentManager;
    public final Lifecycle lifecycle;

    public PagerMediator mediator;

        this.fragments = new LongSparseArray<Fragment>();
        this.savedStates = new LongSparseArray<Fragment.SavedState>();
        this.lifecycle = activity.getLifecycle();
        holderItemIds = new LongSparseArray<Integer>();
        this.isGcBlocked = false;
        this.hasDeferredGc = false;
        fragmentManager = activity.getSupportFragmentManager();
        // Stable ids may only change while no observers are registered, so this check and the call
        // run in the constructor.
        if (this.hasObservers()) throw new IllegalStateException("Cannot change whether this adapter has stable IDs while the adapter has registered observers.");
        this.setHasStableIds(true);
    }

    @Override
    }

    @Override
    public final long getItemId(int n) {
        // Id equals position; this stays stable because the page array is final and never changes
        // length.
        return n;
    }

    @Override
    public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Only one RecyclerView may be attached at a time; onDetachedFromRecyclerView clears
        // mediator.
        if (mediator != null) throw new IllegalArgumentException();
        PagerMediator mediator = new PagerMediator(this);
        this.mediator = mediator;
        ViewPager2 viewPager = PagerMediator.getPager(recyclerView);
        mediator.pager = viewPager;
        mediator.pageChangeCallback = new PageChangeCallback(mediator);
        viewPager.registerOnPageChangeCallback(mediator.pageChangeCallback);
        mediator.dataObserver = new DataChangeObserver(0, mediator);
        this.registerAdapterDataObserver(mediator.dataObserver);
        mediator.lifecycleObserver = new StateChangeObserver(1, mediator);
        this.lifecycle.addObserver(mediator.lifecycleObserver);
    }

    @Override
    public final void onBindViewHolder(FragmentHolder fragmentHolder, int n) {
        long l = fragmentHolder.getItemId();
        FrameLayout frameLayout = (FrameLayout)fragmentHolder.itemView;
        int id = frameLayout.getId();
        Long itemId = this.findItemIdForView(id);
        // A reused container still mapped to another item: that item's fragment is removed before
        // rebinding.
        if (itemId != null && itemId != l) {
            this.removeFragment(itemId);
            holderItemIds.remove(itemId);
        }
        holderItemIds.put(l, id);
        long l2 = n;
        // The fragment entry is created once per id, restoring any state saved when it was last
        // removed.
        if (fragments.indexOfKey(l2) < 0) {
            Fragment fragment = pages[n];
            fragment.setInitialSavedState(savedStates.get(l2));
            fragments.put(l2, fragment);
        }
        // For a container already in a window, the fragment is placed after its next layout
        // change.
        if (frameLayout.isAttachedToWindow()) {
            if (frameLayout.getParent() != null) throw new IllegalStateException("Design assumption violated.");
            frameLayout.addOnLayoutChangeListener(new AttachListener(this, frameLayout, fragmentHolder));
        }
        this.removeStaleFragments();
    }

    @Override
    public final FragmentHolder onCreateViewHolder(ViewGroup viewGroup, int n) {
        FrameLayout container = new FrameLayout(viewGroup.getContext());
        // -1 is MATCH_PARENT for both width and height.
        container.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        // Each container needs a unique id, since holderItemIds and findItemIdForView identify
        // containers by it.
        container.setId(View.generateViewId());
        // View saving is off because fragment state lives in savedStates, not in the container
        // hierarchy.
        container.setSaveEnabled(false);
        return new FragmentHolder(container);
    }

    @Override
    public final void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        PagerMediator mediator = this.mediator;
        ViewPager2 viewPager = PagerMediator.getPager(recyclerView);
        viewPager.unregisterOnPageChangeCallback(mediator.pageChangeCallback);
        FragmentPagerStateAdapter adapter = mediator.adapter;
        adapter.unregisterAdapterDataObserver(mediator.dataObserver);
        adapter.lifecycle.removeObserver(mediator.lifecycleObserver);
        mediator.pager = null;
        this.mediator = null;
    }

    @Override
    public final boolean onFailedToRecycleView(FragmentHolder fragmentHolder) {
        // Returning true lets RecyclerView recycle the holder despite transient state;
        // onViewRecycled then removes its fragment.
        return true;
    }

    @Override
    public final void onViewAttachedToWindow(FragmentHolder fragmentHolder) {
        this.bindFragmentToHolder(fragmentHolder);
        this.removeStaleFragments();
    }

    @Override
    public final void onViewRecycled(FragmentHolder fragmentHolder) {
        Long itemId = this.findItemIdForView(((FrameLayout)fragmentHolder.itemView).getId());
        if (itemId != null) {
            this.removeFragment(itemId);
            holderItemIds.remove(itemId);
        }
    }

    public final LongSparseArray<Integer> holderItemIds;
    public boolean isGcBlocked;
    public boolean hasDeferredGc;

    public final boolean isItemIdValid(long l) {
        // Valid ids run from 0 to pages.length - 1, e.g. 0 to 3 for four pages.
        return l >= 0L && l < (long)pages.length;
    }

    // Removes fragments whose items are gone or whose views are no longer bound to a holder.
    public final void removeStaleFragments() {
        // Runs only after a removal was deferred, and never while FragmentManager state is saved,
        // since transactions would then fail.
        if (!this.hasDeferredGc || this.fragmentManager.isStateSaved()) {
            return;
        }
        ArraySet<Long> arraySet = new ArraySet<Long>();
        int n;
        // First pass: fragments whose ids fall outside the page range are always removed.
        for (n = 0; n < this.fragments.size(); ++n) {
            long l = this.fragments.keyAt(n);
            if (this.isItemIdValid(l)) continue;
            arraySet.add(l);
            holderItemIds.remove(l);
        }
        // Second pass, skipped while isGcBlocked is set: unbound fragments are removed unless
        // their view still has a parent.
        if (!this.isGcBlocked) {
            int n2;
            this.hasDeferredGc = false;
            for (n2 = 0; n2 < this.fragments.size(); ++n2) {
                long l = this.fragments.keyAt(n2);
                boolean bl = holderItemIds.indexOfKey(l) >= 0;
                if (!bl) {
                    Fragment fragment = this.fragments.get(l);
                    if (fragment != null) {
                        View view = fragment.getView();
                        if (view != null && view.getParent() != null) continue;
                    }
                    arraySet.add(l);
                }
            }
        }
        // Removal happens after both scans so the fragments array is not modified while it is
        // iterated.
        for (Long l2 : arraySet) {
            this.removeFragment(l2.longValue());
        }
    }

    public final Long findItemIdForView(int n) {
        Long value = null;
        // Linear scan; two items claiming the same container is treated as a broken state and
        // throws.
        for (int i = 0; i < holderItemIds.size(); ++i) {
            if (holderItemIds.valueAt(i) == n) {
                if (value != null) throw new IllegalStateException("Design assumption violated: a ViewHolder can only be bound to one item at a time.");
                value = Long.valueOf(holderItemIds.keyAt(i));
            }
        }
        return value;
    }

    /**
     * Makes view the only child of frameLayout, detaching it from any previous parent first; does
     * nothing if it is already there.
     */
    public static void attachViewToParent(View view, FrameLayout frameLayout) {
        if (frameLayout.getChildCount() > 1) throw new IllegalStateException("Design assumption violated.");
        if (view.getParent() == frameLayout) {
            return;
        }
        if (frameLayout.getChildCount() > 0) {
            frameLayout.removeAllViews();
        }
        if (view.getParent() != null) {
            ((ViewGroup)view.getParent()).removeView(view);
        }
        frameLayout.addView(view);
    }

    /**
     * Places the holder's fragment in its container according to the fragment's state. If added
     * without a view, it waits for view creation. If added with a view, the view is reparented. If
     * not added, it is added now, or deferred when state is saved.
     */
    public final void bindFragmentToHolder(FragmentHolder fragmentHolder) {
        long l = fragmentHolder.getItemId();
        Fragment fragment = fragments.get(l);
        // onBindViewHolder always creates the entry before attachment, so a missing fragment means
        // binding order was broken.
        if (fragment == null) throw new IllegalStateException("Design assumption violated.");
        FrameLayout frameLayout = (FrameLayout)fragmentHolder.itemView;
        View view = fragment.getView();
        if (!fragment.isAdded() && view != null) throw new IllegalStateException("Design assumption violated.");
        boolean bl = fragment.isAdded();
        if (bl && view == null) {
            this.registerFragmentLifecycleCallbacks(fragment, frameLayout);
            return;
        }
        if (fragment.isAdded() && view.getParent() != null) {
            if (view.getParent() != frameLayout) {
                attachViewToParent(view, frameLayout);
            }
            return;
        }
        if (fragment.isAdded()) {
            attachViewToParent(view, frameLayout);
            return;
        }
        bl = fragmentManager.isStateSaved();
        if (bl) {
            // After state is saved, a transaction would throw, so binding is retried from a
            // lifecycle observer unless the manager is destroyed.
            if (fragmentManager.isDestroyed()) return;
            BindStateRunnable bindStateRunnable = new BindStateRunnable(this, fragmentHolder);
            this.lifecycle.addObserver(bindStateRunnable);
            return;
        }
        // Callbacks are registered before the commit so the view-created event cannot be missed.
        this.registerFragmentLifecycleCallbacks(fragment, frameLayout);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Tag is "f" plus the item id, e.g. "f2" for page 2.
        transaction.add(fragment, "f" + fragmentHolder.getItemId());
        // The page is capped at STARTED; updateFragmentMaxLifecycle runs right after the commit.
        transaction.setMaxLifecycle(fragment, Lifecycle.State.STARTED);
        // commitNow makes the fragment added before this method returns.
        transaction.commitNow();
        mediator.updateFragmentMaxLifecycle(false);
    }

    /**
     * Removes the fragment for id l. State is kept for valid ids so a later bind restores it, and
     * dropped for ids outside the page range.
     */
    public final void removeFragment(long l) {
        Fragment fragment = fragments.get(l);
        if (fragment == null) {
            return;
        }
        if (fragment.getView() != null) {
            ViewParent viewParent = fragment.getView().getParent();
            if (viewParent != null) {
                ((FrameLayout)viewParent).removeAllViews();
            }
        }
        boolean bl = this.isItemIdValid(l);
        if (!bl) {
            savedStates.remove(l);
        }
        if (!fragment.isAdded()) {
            fragments.remove(l);
            return;
        }
        bl = fragmentManager.isStateSaved();
        // Removal after state save is deferred; removeStaleFragments retries it once hasDeferredGc
        // is set.
        if (bl) {
            this.hasDeferredGc = true;
            return;
        }
        if (fragment.isAdded() && (bl = this.isItemIdValid(l))) {
            // Saving instance state requires the fragment to still be added, so it happens before
            // the remove transaction.
            savedStates.put(l, fragmentManager.saveFragmentInstanceState(fragment));
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.remove(fragment);
        transaction.commitNow();
        fragments.remove(l);
    }

    private final void registerFragmentLifecycleCallbacks(Fragment fragment, FrameLayout frameLayout) {
        PlacementTask placementTask = new PlacementTask(this, fragment, frameLayout, 3, false);
        fragmentManager.registerFragmentLifecycleCallbacks(placementTask, false);
    }

}
