/*
 * Maps an engine apiType to a zero-based list index with a range check; for example 4 gives 3,
 * while 0 or 11 give -1.
 */
package app.values;

/**
 * Position of a translation engine (the apiType sent to the translator, 1..10) in the list of
 * engines: apiType 1 is 0, 2 is 1 ... 10 is 9. Any other value has no position (-1).
 */
public final class Ordinals {
    private Ordinals() {}

    public static int ordinalOf(int apiType) {
        if (apiType < 1 || apiType > 10) {
            return -1;
        }
        return apiType - 1;
    }
}
