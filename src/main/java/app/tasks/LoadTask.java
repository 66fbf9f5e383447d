/*
 * Shows the fetched remote site list on the home screen, on the main thread. It hands the list to
 * the fragment, keeps an unsorted copy for searching, attaches a search watcher, sorts pinned
 * sites first into a new BrowseAdapter, and fills the banner. The owner must be a WebListCallback
 * and the payload an ArrayList of BrowseModel; the boolean constructor argument is not stored.
 */
package app.tasks;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.browse.HomeFragment;
import app.browse.SearchTextWatcher;
import app.browse.WebListCallback;
import app.core.ActionHandler;
import app.pager.BannerAdapter;
import app.ui.adapter.BrowseAdapter;

import com.dorterio.mangatranslator.model.BrowseModel;

import java.util.ArrayList;

/**
 * Posted to the main thread by WebListCallback (kind 18) with the remote site list. It shows that
 * list the way HomeFragment.setupDefaultSites shows the built-in one (saved URLs and pins added,
 * pinned first, a search watcher in mode 1) and fills the banner pager with the remote sites.
 */
public final class LoadTask implements Runnable {
    public final int kind;
    public final Object owner;
    public final Object payload;

    public LoadTask(int kind, Object owner, Object payload, boolean flag) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public final void run() {
        HomeFragment f = ((WebListCallback) this.owner).fragment;
        ArrayList<BrowseModel> browseModels = (ArrayList<BrowseModel>) this.payload;

        // The list goes to the fragment before anything else.
        f.loadUrlList(browseModels);
        // The copy is taken before sorting, so allModels keeps the order the list arrived in.
        f.allModels = new ArrayList<>(browseModels);

        // The watcher is added on every run of this task.
        f.searchField.addTextChangedListener(new SearchTextWatcher(1, this));
        ActionHandler handler = new ActionHandler(14, f, browseModels, false);
        BrowseAdapter adapter = new BrowseAdapter(true, browseModels, f.requireActivity(), handler);
        // Sorts pinned entries first, the same way the built-in list is handled.
        HomeFragment.sortList(browseModels);
        f.browseList.setLayoutManager(new LinearLayoutManager(f.requireActivity()));
        f.browseList.setAdapter(adapter);

        // The banner shows the remote sites only; the page change handler starts its timer once
        // the first page is selected.
        f.bannerPager.setAdapter(new BannerAdapter(f, new ArrayList<>(f.loadedList)));
        // The spinner hides only after both the list and the banner are set.
        f.progressIndicator.setVisibility(View.GONE);
    }
}
