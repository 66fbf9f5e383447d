/*
 * Adapts the remote site list to pages of the home banner's ViewPager2. Each page is inflated from
 * item_banner_page, and its icon and title views are cached in PageHolder. On bind it shows the
 * site's title, loads its icon with Glide, and routes a tap to HomeFragment.showLanguageDialog for
 * that site.
 */
package app.pager;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.browse.HomeFragment;

import com.bumptech.glide.Glide;
import com.dorterio.mangatranslator.R;
import com.dorterio.mangatranslator.model.BrowseModel;

import java.util.ArrayList;

/**
 * Pages of the home banner: one remote site each, icon and title. A tap opens the same language
 * sheet as a tap on the site's row.
 */
public final class BannerAdapter extends RecyclerView.Adapter<BannerAdapter.PageHolder> {
    public final HomeFragment fragment;
    public final ArrayList<BrowseModel> items;

    public BannerAdapter(HomeFragment fragment, ArrayList<BrowseModel> items) {
        this.fragment = fragment;
        this.items = items;
    }

    @Override
    public final int getItemCount() {
        // The page count always follows the list passed in; the adapter never changes that list.
        return this.items.size();
    }

    @NonNull
    @Override
    public final PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing false for attachToRoot lets ViewPager2's RecyclerView attach the page itself.
        View page = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_banner_page, parent, false);
        return new PageHolder(page);
    }

    @Override
    public final void onBindViewHolder(@NonNull PageHolder holder, int position) {
        BrowseModel model = this.items.get(position);
        holder.titleView.setText(model.getTitle());
        // Glide is tied to the fragment's lifecycle, so loads stop along with it. The same
        // drawable is used while loading and when loading fails.
        Glide.with(this.fragment).load(model.getIconUrl()).placeholder(2131165387).error(2131165387).into(holder.iconView);
        // The listener is set again on every bind, so a recycled page always opens the site it is
        // currently showing.
        holder.itemView.setOnClickListener(v -> HomeFragment.showLanguageDialog(this.fragment, model));
    }

    /**
     * Holds the page's views, looked up once when the holder is created.
     */
    public static final class PageHolder extends RecyclerView.ViewHolder {
        public final ImageView iconView;
        public final TextView titleView;

        public PageHolder(View itemView) {
            super(itemView);
            this.iconView = itemView.findViewById(R.id.banner_icon);
            this.titleView = itemView.findViewById(R.id.banner_title);
        }
    }
}
