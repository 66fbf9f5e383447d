package history;

/**
 * One history row waiting for its thumbnail: the adapter (HistorySelectionAdapter) and the row's
 * holder (HistoryViewHolder) that the loaded image goes into.
 */
public final class ThumbnailBinding {
    public final Object adapter;
    public final Object holder;

    public ThumbnailBinding(Object adapter, Object holder) {
        this.adapter = adapter;
        this.holder = holder;
    }
}
