// Stand-in for Firebase Firestore's FieldPath: a field name made of segments, read by DocumentSnapshot.get(FieldPath).
package com.google.firebase.firestore;

public final class FieldPath {
    final String[] segments;

    private FieldPath(String[] segments) {
        this.segments = segments;
    }

    public static FieldPath of(String... fieldNames) {
        if (fieldNames.length == 0) {
            throw new IllegalArgumentException("Invalid field path. Provided path must not be empty.");
        }
        for (String name : fieldNames) {
            if (name == null || name.isEmpty()) {
                throw new IllegalArgumentException("Invalid field name. Field names must not be null or empty.");
            }
        }
        return new FieldPath(fieldNames.clone());
    }

    /**
     * Joins the names unquoted, whereas Firestore's FieldPath backquotes any name that isn't a
     * plain identifier.
     */
    @Override
    public String toString() {
        return String.join(".", segments);
    }
}
