/*
 * Exposes an enum's constants array as a read-only, serializable list whose membership and
 * position checks use the element's ordinal in constant time instead of scanning.
 */
package enums

import java.io.Serializable

class EnumEntriesList<T : Enum<T>>(
    val entries: Array<T>
) : EnumEntries<T>, AbstractList<T>(), Serializable {
    override val size: Int get() = entries.size

    override fun get(index: Int): T {
        if (index < 0 || index >= entries.size) {
            throw IndexOutOfBoundsException("index: $index, size: ${entries.size}")
        }
        return entries[index]
    }

    override fun contains(element: T): Boolean {
        // Check by ordinal
        val ordinal = element.ordinal
        // This holds only if entries is in ordinal order; e.g. with entries [B] and B's ordinal 1,
        // the ordinal is out of range and B is reported absent.
        return ordinal in entries.indices && entries[ordinal] === element
    }

    override fun indexOf(element: T): Int {
        val ordinal = element.ordinal
        return if (ordinal in entries.indices && entries[ordinal] === element) ordinal else -1
    }

    /**
     * The ordinal check can match at most one slot, so the first and last index are the same.
     */
    override fun lastIndexOf(element: T): Int = indexOf(element)
}
