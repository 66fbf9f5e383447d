/*
 * Collects an iterator's elements into a new list, casting each to TlxBlockModel as it is taken.
 * An element of another type therefore throws midway, after the earlier elements are already
 * consumed.
 */
package app.common;

import com.dorterio.mangatranslator.model.tlx.TlxBlockModel;

import java.util.ArrayList;
import java.util.Iterator;

/** Iterator helpers. */
public final class IteratorUtils {
    private IteratorUtils() {}

    /**
     * Drains an iterator of text blocks into a new list, in order; a null iterator gives an empty
     * list.
     */
    public static ArrayList<TlxBlockModel> toList(Iterator<?> iterator) {
        ArrayList<TlxBlockModel> list = new ArrayList<>();
        if (iterator != null) {
            while (iterator.hasNext()) {
                list.add((TlxBlockModel) iterator.next());
            }
        }
        return list;
    }
}
