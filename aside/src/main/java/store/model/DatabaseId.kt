/*
 * Identifies a database by project and name, ordering by project id first and using both strings
 * for equality and hashing.
 */
package store.model

class DatabaseId(val projectId: String, val databaseName: String) : Comparable<DatabaseId> {
    override fun compareTo(other: DatabaseId): Int {
        val c = projectId.compareTo(other.projectId)
        // Example: ("p", "a") against ("p", "b") ties on project, so the names decide and the
        // result is negative.
        return if (c == 0) databaseName.compareTo(other.databaseName) else c
    }

    override fun equals(other: Any?) = when(other) {
        is DatabaseId -> projectId == other.projectId && databaseName == other.databaseName
        else -> false
    }

    override fun hashCode(): Int {
        return projectId.hashCode() * 31 + databaseName.hashCode()
    }

    override fun toString(): String {
        return "DatabaseId($projectId, $databaseName)"
    }

}
