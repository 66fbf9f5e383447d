/*
 * Passes the given message straight to its superclass constructor and adds nothing.
 */
package firestore.watch;

public final class ExistenceFilterBuilder extends com.google.protobuf.A_2 {
    public ExistenceFilterBuilder(com.google.protobuf.C_2 message) {
        super(message);
    }
}
