/*
 * Orders browse entries so that pinned ones come before unpinned ones.
 */
package app.sort;

import com.dorterio.mangatranslator.model.BrowseModel;

import java.util.Comparator;

/**
 * Kind 10 orders browse entries pinned first. Entries with the same pin state keep their order,
 * since List.sort is stable.
 */
public final class SortComparator implements Comparator<Object> {
    public final int kind;

    public SortComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object first, Object second) {
        // The arguments are swapped so that true sorts before false. Both objects must be
        // BrowseModel, or the casts throw ClassCastException.
        return Boolean.compare(((BrowseModel) second).isPinned(), ((BrowseModel) first).isPinned());
    }
}
