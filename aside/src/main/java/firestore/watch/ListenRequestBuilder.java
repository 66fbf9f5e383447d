/*
 * Passes the given message straight to its superclass constructor and adds nothing.
 */
package firestore.watch;

public final class ListenRequestBuilder extends com.google.protobuf.A_2 {
    public ListenRequestBuilder(com.google.protobuf.C_2 message) {
        super(message);
    }
}
