/*
 * Drives the URL box's drop-down through its own Filter: performFiltering tests every entry of
 * items against the typed text, and publishResults replaces the adapter's shown list with the
 * matches and redraws. The constructor copies the given list into items because the shown list is
 * cleared on every publish.
 */
package app.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * URL box suggestions. items is the full list; typing shows the entries that contain the typed
 * text, in any case, while the adapter's own list holds only the current matches.
 */
public class SuggestionAdapter extends ArrayAdapter<String> {
    public List<String> items;

    private final Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<String> matches = new ArrayList<>();
            // Both sides are lower-cased with Locale.ROOT, so typing "EX" matches "Example.com". A
            // null constraint becomes "", which every entry contains, so an empty box shows all
            // entries.
            String typed = constraint == null ? "" : constraint.toString().toLowerCase(Locale.ROOT);
            for (String item : items) {
                if (item.toLowerCase(Locale.ROOT).contains(typed)) {
                    matches.add(item);
                }
            }
            FilterResults results = new FilterResults();
            results.values = matches;
            results.count = matches.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            clear();
            addAll((List<String>) results.values);
            notifyDataSetChanged();
        }
    };

    public SuggestionAdapter(Context context, int resource, List<String> objects) {
        super(context, resource, objects);
        this.items = new ArrayList<>(objects);
    }

    @Override
    public Filter getFilter() {
        return filter;
    }
}
