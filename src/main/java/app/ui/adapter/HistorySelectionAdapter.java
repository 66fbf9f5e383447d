/*
 * Drives two different lists with one adapter, and the constructor fixes which one. viewType 0
 * shows saved history entries and viewType 1 shows thumbnails of selected images. The untyped
 * fields change meaning with the mode and every method casts them to match, so with the
 * no-argument form, selected must be set to a List of SelectedModel and items to the
 * BaseApplication before the list is shown. History rows send menu, card and share taps to
 * listener through MultiClickListener and HistoryClickListener. Selected rows hand card and remove
 * taps to ActionClickListener.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.dorterio.mangatranslator.base.BaseApplication;
import com.dorterio.mangatranslator.model.HistoryModel;
import com.dorterio.mangatranslator.model.SelectedModel;

import app.tasks.TaskRunnable;
import app.ui.screens.ActionClickListener;
import app.ui.selection.SelectedItemHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import np.NPFog;

import androidx.recyclerview.widget.RecyclerView;

public final class HistorySelectionAdapter extends RecyclerView.Adapter {
    /**
     * Mode 0 stores the constructor's Context here, while mode 1 reads this field as the list of
     * SelectedModel behind the count and each bind.
     */
    public Object selected;
    /**
     * This is 0 from the three-argument constructor and 1 from the other one. It alone picks the
     * layout, holder and data, since getItemViewType is not overridden and every row gets
     * RecyclerView's default type.
     */
    public final int viewType;
    /**
     * In mode 0 this is the ArrayList of HistoryModel; in mode 1 it is the BaseApplication that
     * Glide loads with.
     */
    public Object items;
    public Object folder;
    /**
     * May stay null; the click listeners read it at click time and cast it to HistoryListener.
     */
    public Object listener;

    public HistorySelectionAdapter(Context context, ArrayList itemList, File outputDir) {
        super();
        this.viewType = 0;
        this.selected = context;
        this.items = itemList;
        this.folder = outputDir;
    }

    /**
     * Leaves selected and items null, so both must be set before the adapter is attached, or
     * getItemCount throws.
     */
    public HistorySelectionAdapter() {
        super();
        this.viewType = 1;
    }

    @Override
    public final int getItemCount() {
        switch (viewType) {
            case 0:
                return ((ArrayList) this.items).size();
            default:
                return ((List) this.selected).size();
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (viewType) {
            case 0:
                HistoryViewHolder historyHolder = (HistoryViewHolder) holder;
                Object[] args = new Object[1];
                HistoryModel historyModel = (HistoryModel) ((ArrayList) this.items).get(position);

                // Labels count from one: position 0 shows "# 1" and position 9 shows "# 10".
                historyHolder.indexView.setText(String.format(Locale.getDefault(), "# %d", position + 1));
                historyHolder.folderView.setText(historyModel.getFolderName());

                String langInfo = "Source: " + historyModel.getLangFrom() + "\nTarget: " + historyModel.getLangTo();
                historyHolder.languagesView.setText(langInfo);

                args[0] = historyModel.getItemList().size();
                // args is passed directly as the varargs array, so its single element fills %d; an
                // entry with 3 items shows "3 Items".
                historyHolder.itemCountView.setText(String.format(Locale.getDefault(), "%d Items", args));

                // Work for this row runs on a separate thread, so the bind returns before it
                // finishes; TaskRunnable kind 15 gets the adapter, entry and holder. The thread ends
                // with it.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(new TaskRunnable(this, historyModel, historyHolder, 15));
                executor.shutdown();

                // The menu listener also gets the holder, so a tap can report the row's position
                // at click time rather than the one bound here.
                historyHolder.menuView.setOnClickListener(new MultiClickListener(this, historyModel, historyHolder, 0));
                // Card taps use kind 0 to open the entry, and share taps use kind 1 for
                // onHistoryAction.
                historyHolder.card.setOnClickListener(new HistoryClickListener(this, historyModel, 0));
                historyHolder.shareView.setOnClickListener(new HistoryClickListener(this, historyModel, 1));
                break;

            default:
                SelectedItemHolder selectedHolder = (SelectedItemHolder) holder;
                SelectedModel selectedModel = (SelectedModel) ((List) this.selected).get(position);

                // The label is the holder's layout position plus one, not the position argument.
                selectedHolder.indexView.setText(String.valueOf(selectedHolder.getLayoutPosition() + 1));

                boolean capturedMode = selectedModel.isCaptured();
                // In this mode items must hold the BaseApplication; an ArrayList left there would
                // fail this cast.
                BaseApplication app = (BaseApplication) this.items;

                // Captured items load from their in-memory Bitmap, others from their Uri; both go
                // through the same centerCrop() call into thumbView.
                if (capturedMode) {
                    android.graphics.Bitmap bitmap = selectedModel.getBitmap();
                    RequestBuilder<Drawable> glideImage = Glide.with(app).load(bitmap);
                    glideImage.centerCrop().into(selectedHolder.thumbView);
                } else {
                    Uri imageUri = selectedModel.getUri();
                    RequestBuilder<Drawable> glideImage = Glide.with(app).load(imageUri);
                    glideImage.centerCrop().into(selectedHolder.thumbView);
                }

                // The card's listener gets the model and the remove icon's listener gets the
                // holder, each with its own kind.
                ActionClickListener actionListener = new ActionClickListener(this, 2, selectedModel);
                selectedHolder.card.setOnClickListener(actionListener);

                ActionClickListener removeListener = new ActionClickListener(this, 3, selectedHolder);
                selectedHolder.removeView.setOnClickListener(removeListener);
                break;
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The viewType parameter is ignored and this.viewType decides, so onCreateViewHolder and
        // onBindViewHolder always agree on the holder class.
        switch (this.viewType) {
            case 0:
                View historyItemView = LayoutInflater.from(parent.getContext())
                        .inflate(NPFog.d(2120028964), parent, false);
                HistoryViewHolder holder = new HistoryViewHolder(historyItemView);
                // Each lookup fills a holder field that onBindViewHolder reads later; an id not
                // found in the layout would leave the field null and the bind would fail.
                holder.card = historyItemView.findViewById(NPFog.d(2119701150));
                holder.indexView = historyItemView.findViewById(NPFog.d(2119701153));
                holder.folderView = historyItemView.findViewById(NPFog.d(2119701159));
                holder.languagesView = historyItemView.findViewById(NPFog.d(2119701151));
                holder.itemCountView = historyItemView.findViewById(NPFog.d(2119701144));
                holder.menuView = historyItemView.findViewById(NPFog.d(2119701146));
                holder.thumbView = historyItemView.findViewById(NPFog.d(2119701145));
                holder.shareView = historyItemView.findViewById(NPFog.d(2119701152));
                return holder;

            default:
                View selectedItemView = LayoutInflater.from(parent.getContext())
                        .inflate(NPFog.d(2120028970), parent, false);
                SelectedItemHolder selectedHolder = new SelectedItemHolder(selectedItemView);
                selectedHolder.indexView = selectedItemView.findViewById(NPFog.d(2119701161));
                selectedHolder.card = (com.google.android.material.card.MaterialCardView) selectedItemView.findViewById(NPFog.d(2119701158));
                selectedHolder.thumbView = (ImageView) selectedItemView.findViewById(NPFog.d(2119701162));
                selectedHolder.removeView = (ImageView) selectedItemView.findViewById(NPFog.d(2119701163));
                return selectedHolder;
        }
    }
}
