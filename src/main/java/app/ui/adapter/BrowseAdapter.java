/*
 * Shows BrowseModel sites in a RecyclerView, one row each with a title, a web URL and an icon
 * loaded through Glide. An optional pin icon shows each site's pinned state. Taps on the pin or on
 * the row's card reach the BrowseListener given to the constructor through a BrowseClickListener
 * that carries the row's model.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.dorterio.mangatranslator.model.BrowseModel;

import java.util.ArrayList;

import np.NPFog;

import androidx.recyclerview.widget.RecyclerView;

public final class BrowseAdapter extends RecyclerView.Adapter {
    public final BrowseListener listener;
    /**
     * Each element is cast to BrowseModel when bound, and the list is read live, so changes to it
     * show only after the adapter is notified.
     */
    public ArrayList items;
    public final FragmentActivity context;
    public final boolean showPinButton;

    public BrowseAdapter(boolean showPinButton, ArrayList list, FragmentActivity activity, BrowseListener listener) {
        this.showPinButton = showPinButton;
        this.items = list;
        this.context = activity;
        this.listener = listener;
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BrowseViewHolder browseVH = (BrowseViewHolder) holder;
        BrowseModel item = (BrowseModel) this.items.get(position);
        ImageView iconView = browseVH.iconView;

        browseVH.titleView.setText(item.getTitle());
        browseVH.urlView.setText(item.getWebUrl());

        Context context = this.context;
        RequestManager requestManager = Glide.with(context);
        String iconUrl = item.getIconUrl();
        // The same drawable resource serves as the placeholder while loading and as the image when
        // loading fails.
        requestManager.as(Drawable.class).load(iconUrl).placeholder(2131165387).error(2131165387).into(iconView);

        // Visibility is set in both branches because holders are recycled, and a row bound after a
        // pinned one would otherwise keep the old pin.
        if (this.showPinButton) {
            browseVH.pinView.setVisibility(View.VISIBLE);

            // Icon and tint switch together, so a recycled pin never shows one state's icon with
            // the other state's color.
            if (item.isPinned()) {
                browseVH.pinView.setImageResource(2131165457);
                browseVH.pinView.setColorFilter(context.getColor(NPFog.d(2119438482)));
            } else {
                browseVH.pinView.setImageResource(2131165458);
                browseVH.pinView.setColorFilter(context.getColor(NPFog.d(2119439117)));
            }

            // Kind 0 routes the tap to onPinClick, while the card listener below uses kind 1 for
            // onItemClick.
            BrowseClickListener pinClick = new BrowseClickListener(this, item, 0);
            browseVH.pinView.setOnClickListener(pinClick);
        } else {
            browseVH.pinView.setVisibility(View.GONE);
        }

        BrowseClickListener itemClick = new BrowseClickListener(this, item, 1);
        browseVH.card.setOnClickListener(itemClick);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself, but the parent is still
        // passed so the row's layout params are built against it.
        View view = LayoutInflater.from(parent.getContext()).inflate(NPFog.d(2120028962), parent, false);
        BrowseViewHolder viewHolder = new BrowseViewHolder(view);
        viewHolder.titleView = view.findViewById(NPFog.d(2119701134));
        FrameLayout frame = (FrameLayout) view.findViewById(NPFog.d(2119701130));
        viewHolder.urlView = view.findViewById(NPFog.d(2119701133));
        viewHolder.iconView = (ImageView) view.findViewById(NPFog.d(2119701129));
        viewHolder.pinView = (ImageView) view.findViewById(NPFog.d(2119701128));
        viewHolder.card = (ConstraintLayout) view.findViewById(NPFog.d(2119701135));
        return viewHolder;
    }
}
