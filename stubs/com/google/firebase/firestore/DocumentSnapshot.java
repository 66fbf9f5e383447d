// Stand-in for Firebase Firestore's DocumentSnapshot: a copy of one document's fields from the in-process DocumentStore.
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {
    private final FirebaseFirestore firestore;
    private final String path;
    private final Map<String, Object> data;

    DocumentSnapshot(FirebaseFirestore firestore, String path, Map<String, Object> data) {
        this.firestore = firestore;
        this.path = path;
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public DocumentReference getReference() {
        return new DocumentReference(firestore, path);
    }

    /** All fields, or null when the document does not exist. */
    public Map<String, Object> getData() {
        return data == null ? null : (Map<String, Object>) DocumentStore.deepCopy(data);
    }

    public boolean contains(String field) {
        // A field stored with a null value counts as absent here, since lookup returns null for
        // it, whereas Firestore's contains is true for any field present, null included.
        return lookup(field.split("\\.")) != null;
    }

    /** A field's value (dotted paths reach into maps), or null when absent. */
    public Object get(String field) {
        // A date comes back as the java.util.Date that was written, where Firestore returns dates
        // as Timestamp.
        return DocumentStore.deepCopy(lookup(field.split("\\.")));
    }

    public Object get(FieldPath fieldPath) {
        return DocumentStore.deepCopy(lookup(fieldPath.segments));
    }

    public <T> T get(String field, Class<T> valueType) {
        return DocumentStore.convert(get(field), valueType);
    }

    public String getString(String field) {
        return typed(field, String.class);
    }

    public Boolean getBoolean(String field) {
        return typed(field, Boolean.class);
    }

    public Long getLong(String field) {
        Number number = typed(field, Number.class);
        return number == null ? null : number.longValue();
    }

    public Double getDouble(String field) {
        Number number = typed(field, Number.class);
        return number == null ? null : number.doubleValue();
    }

    /** The document as a new instance of valueType (no-argument constructor, setters or public fields); null when missing. */
    public <T> T toObject(Class<T> valueType) {
        return data == null ? null : DocumentStore.mapToBean(getData(), valueType);
    }

    private <T> T typed(String field, Class<T> type) {
        Object value = get(field);
        if (value != null && !type.isInstance(value)) {
            throw new RuntimeException("Field '" + field + "' is not a " + type.getName());
        }
        return (T) value;
    }

    private Object lookup(String[] segments) {
        Object current = data;
        for (String segment : segments) {
            if (!(current instanceof Map)) {
                return null;
            }
            current = ((Map<?, ?>) current).get(segment);
        }
        return current;
    }

    @Override
    public String toString() {
        return "DocumentSnapshot{key=" + path + ", data=" + data + "}";
    }
}
