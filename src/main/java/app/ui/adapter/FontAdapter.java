/*
 * Lists one row per entry of Const.FONT_NAME, drawing each name in its own typeface from the
 * application. The row matching the saved "font" preference gets a highlight color. app must be
 * set before any bind. host may stay null, and then FontClickListener ignores taps.
 */
package app.ui.adapter;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.browse.DispatchHolder;

import com.dorterio.mangatranslator.base.BaseApplication;
import com.dorterio.mangatranslator.util.Const;

import np.NPFog;

import androidx.recyclerview.widget.RecyclerView;

public final class FontAdapter extends RecyclerView.Adapter {
    public BaseApplication app;
    public DispatchHolder host;

    @Override
    public final int getItemCount() {
        // The count comes from the name array, so getTypeface must accept every index from 0 up to
        // that length minus one.
        return Const.FONT_NAME.length;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int adapterPosition) {
        FontViewHolder vh = (FontViewHolder) holder;
        int position = adapterPosition;
        String fontName = Const.FONT_NAME[position];
        vh.fontNameView.setText(fontName);

        BaseApplication application = this.app;
        Typeface typeface = application.getTypeface(position);
        TextView fontNameView = vh.fontNameView;
        fontNameView.setTypeface(typeface);

        // With no saved value, the default 0 highlights the first row; both branches set a color
        // so that a recycled row loses a stale highlight.
        if (position == application.preferences.getInt("font", 0)) {
            fontNameView.setTextColor(application.getColor(NPFog.d(2119438483)));
        } else {
            fontNameView.setTextColor(application.getColor(NPFog.d(2119439117)));
        }

        FontClickListener fontClick = new FontClickListener(this, position);
        vh.itemView.setOnClickListener(fontClick);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(NPFog.d(2120028967), parent, false);
        FontViewHolder vh = new FontViewHolder(view);
        View v = view;
        vh.fontNameView = (TextView) v.findViewById(NPFog.d(2119701143));
        return vh;
    }
}
