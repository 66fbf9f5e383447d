/*
 * Wraps a timestamp as a comparable version whose ordering, equality and hash all come from that
 * timestamp; ZERO has zero seconds and zero nanos.
 */
package store.model

import time.Timestamp2

class SnapshotVersion(val timestamp: Timestamp2) : Comparable<SnapshotVersion> {
    override fun compareTo(other: SnapshotVersion) = compareVersion(other)

    fun compareVersion(other: SnapshotVersion) = timestamp.compareTo(other.timestamp)

    override fun equals(other: Any?) = when {
        other === this -> true
        other !is SnapshotVersion -> false
        // Equality follows the comparison, so two instances holding equal timestamps are equal.
        compareVersion(other) != 0 -> false
        else -> true
    }

    override fun hashCode() = timestamp.hashCode()

    override fun toString() = "SnapshotVersion(seconds=${timestamp.seconds}, nanos=${timestamp.nanos})"

    companion object {

        @JvmField
        val ZERO = SnapshotVersion(Timestamp2(0, 0L))

    }

}
