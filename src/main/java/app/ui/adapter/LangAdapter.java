/*
 * Lists language names for selection, with names and codes as parallel lists that must be the same
 * length. Rows past maxSelection can be greyed out under a restrictive mode. Every other row sends
 * a FlagModel of its name and code to listener through MultiClickListener kind 1. All fields are
 * set from outside before binding.
 */
package app.ui.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.browse.DispatchHolder;

import java.util.List;

import np.NPFog;

import androidx.recyclerview.widget.RecyclerView;

public final class LangAdapter extends RecyclerView.Adapter {
    public boolean allowAll;
    public int maxSelection;
    public List names;
    public List codes;
    public int mode;
    public int orderMode;
    public DispatchHolder listener;

    @Override
    public final int getItemCount() {
        return this.names.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LangViewHolder vh = (LangViewHolder) holder;
        String langName = (String) this.names.get(position);
        String langCode = (String) this.codes.get(position);
        vh.langNameView.setText(langName);

        int currentPos = vh.getLayoutPosition();
        int maxLimit = this.maxSelection;

        // Rows whose position exceeds maxSelection are greyed with a separate listener only when
        // allowAll is false, mode is 1 or 2 and orderMode is 1.
        if (currentPos > maxLimit && !this.allowAll) {
            int restrictMode = this.mode;
            if ((restrictMode == 1 || restrictMode == 2) && this.orderMode == 1) {
                vh.langNameView.setBackgroundColor(Color.parseColor("#EDEDED"));
                // A greyed row gets the listener from the dialog package instead, and returning
                // here skips the reset below.
                View.OnClickListener disabledListener = new app.dialog.MultiClickListener(6, this);
                vh.langNameView.setOnClickListener(disabledListener);
                return;
            }
        }

        // The background and enabled state are reset because a recycled holder may still carry the
        // grey color and the other listener from an earlier row.
        vh.langNameView.setBackgroundColor(Color.parseColor("#03FFFFFF"));
        vh.langNameView.setEnabled(true);
        MultiClickListener listener = new MultiClickListener(this, langName, langCode, 1);
        vh.langNameView.setOnClickListener(listener);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(NPFog.d(2120028969), parent, false);
        LangViewHolder vh = new LangViewHolder(view);
        vh.langNameView = (TextView) view.findViewById(NPFog.d(2119701160));
        return vh;
    }
}
