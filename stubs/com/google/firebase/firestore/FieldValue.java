// Stand-in for Firebase Firestore's FieldValue (increment, arrayUnion, arrayRemove, delete sentinels), applied by the in-process DocumentStore.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A sentinel written in place of a value; the store resolves it against the field's current value. */
public abstract class FieldValue {
    FieldValue() {}

    boolean isDelete() {
        return false;
    }

    /** The field's new value, given its current value (null when absent). */
    abstract Object applyTo(Object current);

    public static FieldValue delete() {
        return new FieldValue() {
            @Override
            boolean isDelete() {
                return true;
            }

            @Override
            Object applyTo(Object current) {
                return null;
            }
        };
    }

    /** Adds to a number field; a missing or non-numeric field becomes the operand. */
    public static FieldValue increment(long l) {
        return new Increment(l);
    }

    public static FieldValue increment(double l) {
        return new Increment(l);
    }

    /** Adds each element not already present; a missing or non-array field becomes the elements. */
    public static FieldValue arrayUnion(Object... elements) {
        List<Object> values = storedList(elements);
        return new FieldValue() {
            @Override
            Object applyTo(Object current) {
                List<Object> result = current instanceof List ? new ArrayList<>((List<?>) current) : new ArrayList<>();
                for (Object value : values) {
                    if (!result.contains(value)) {
                        result.add(value);
                    }
                }
                return result;
            }
        };
    }

    /** Removes every instance of each element; a missing or non-array field becomes empty. */
    public static FieldValue arrayRemove(Object... elements) {
        List<Object> values = storedList(elements);
        return new FieldValue() {
            @Override
            Object applyTo(Object current) {
                List<Object> result = current instanceof List ? new ArrayList<>((List<?>) current) : new ArrayList<>();
                result.removeAll(values);
                return result;
            }
        };
    }

    private static List<Object> storedList(Object[] elements) {
        return (List<Object>) DocumentStore.toStored(Arrays.asList(elements));
    }

    private static final class Increment extends FieldValue {
        private final Number operand;

        Increment(Number operand) {
            this.operand = operand;
        }

        @Override
        Object applyTo(Object current) {
            if (!(current instanceof Long || current instanceof Double)) {
                return operand;
            }
            if (current instanceof Long && operand instanceof Long) {
                return (Long) current + (Long) operand;
            }
            return ((Number) current).doubleValue() + operand.doubleValue();
        }
    }
}
