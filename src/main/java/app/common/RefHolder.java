/*
 * Wraps one reference, set once in the constructor and never reassigned.
 */
package app.common;

/** One value handed to a task, e.g. the ScreenService whose latest frame DispatchTask 10 reads. */
public final class RefHolder {
    public final Object value;

    public RefHolder(Object value) {
        this.value = value;
    }
}
