/*
 * Lists formats by name and icon, dimming the formats that need premium when the premium flag is
 * off, and hands each row's tap to FormatClickListener. items and icons are parallel, so icons
 * needs at least as many entries as items. context, listener and premium must be set before
 * binding.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.browse.CallbackAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.util.List;

import np.NPFog;

import androidx.recyclerview.widget.RecyclerView;

public final class FormatAdapter extends RecyclerView.Adapter {
    public boolean premium;
    public Context context;
    public CallbackAdapter listener;
    public List items;
    public int[] icons;

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FormatViewHolder vh = (FormatViewHolder) holder;
        String formatName = (String) this.items.get(position);
        TextView labelView = vh.labelView;
        labelView.setText(formatName);

        boolean isPremium = this.premium;
        // A row is locked only when premium is false and the name either equals "PDF" in any
        // letter case or contains "CBZ" exactly; for example "pdf" locks but "cbz" does not.
        boolean isLocked = !isPremium && (formatName.equalsIgnoreCase("PDF") || formatName.contains("CBZ"));

        ImageView iconView = vh.iconView;
        RequestManager requestManager = Glide.with(this.context);
        int iconRes = this.icons[position];
        // The icon is a drawable resource id, and another resource is shown if it fails to load.
        requestManager.load(iconRes).error(2131165411).into(iconView);

        View cardContainer = vh.cardView;
        float alpha = isLocked ? 0.5f : 1.0f;
        cardContainer.setAlpha(alpha);

        // The listener's premium argument receives this locked flag, not the adapter's premium
        // field.
        FormatClickListener clickListener = new FormatClickListener(this, isLocked, formatName);
        vh.itemView.setOnClickListener(clickListener);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(NPFog.d(2120028966), parent, false);
        FormatViewHolder vh = new FormatViewHolder(view);
        vh.labelView = (TextView) view.findViewById(NPFog.d(2119701140));
        vh.iconView = (ImageView) view.findViewById(NPFog.d(2119701141));
        vh.cardView = (com.google.android.material.card.MaterialCardView) view.findViewById(NPFog.d(2119701142));
        return vh;
    }
}
