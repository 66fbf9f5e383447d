/*
 * Handles a click on a suggestion in Search3Activity's URL box: it resets the screen's state, then
 * loads the chosen text as an address or a search.
 */
package app.listeners;

import android.view.View;
import android.widget.AdapterView;

import com.dorterio.mangatranslator.ui.web.Search3Activity;

/**
 * Kind 1: a suggestion picked in the real-time browser's URL box opens like a typed address.
 */
public final class SuggestionClickListener implements AdapterView.OnItemClickListener {
    public final int kind;
    public final Object target;

    /**
     * target must be a Search3Activity, because onItemClick casts it; kind is stored but never
     * read.
     */
    public SuggestionClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Search3Activity activity = (Search3Activity) this.target;
        // The adapter's items are expected to be Strings, because of this cast.
        String selected = (String) parent.getItemAtPosition(position);
        Search3Activity.resetState(activity);
        activity.loadUrlOrSearch(selected);
    }
}
