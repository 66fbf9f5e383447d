/*
 * Spinner adapter that limits how many entries are shown by overriding the count. getCount returns
 * the full flags length when showAll is set, else the size of the six-entry free list.
 */
package app.ui.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.Arrays;
import java.util.List;

/**
 * Source-language spinner. Without showAll (premium) only the first entries, the languages open
 * to every user, are offered; they lead FLAG_FROM_FULL, so positions still index its arrays.
 */
public final class LanguageSpinnerAdapter extends ArrayAdapter<String> {
    public Context context;
    public String[] flags;
    public boolean showAll;
    public final List<String> freeLanguages = Arrays.asList("none", "ja", "ko", "en", "zh", "id");

    public LanguageSpinnerAdapter(Context context, int resource, String[] flags) {
        super(context, resource, flags);
    }

    @Override
    public final int getCount() {
        // Example: with showAll false the count is 6, so only positions 0 to 5 appear, whatever
        // the flags array holds.
        return this.showAll ? this.flags.length : this.freeLanguages.size();
    }
}
