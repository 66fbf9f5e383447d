// Stand-in for Firebase Firestore's Transaction: reads from and queues writes to the in-process DocumentStore; FirebaseFirestore.runTransaction applies them together.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Transaction {
    /** The work of a transaction; its return value becomes the result of runTransaction's Task. */
    public interface Function<TResult> {
        TResult apply(Transaction transaction) throws FirebaseFirestoreException;
    }

    private final FirebaseFirestore firestore;
    final List<DocumentStore.Write> writes = new ArrayList<>();

    Transaction(FirebaseFirestore firestore) {
        this.firestore = firestore;
    }

    /**
     * Unlike Firestore, neither this read nor the queued writes reject a reference that belongs to
     * another FirebaseFirestore instance.
     */
    public DocumentSnapshot get(DocumentReference documentRef) throws FirebaseFirestoreException {
        if (!writes.isEmpty()) {
            throw new FirebaseFirestoreException("Firestore transactions require all reads to be executed before all writes.",
                    FirebaseFirestoreException.Code.INVALID_ARGUMENT);
        }
        return new DocumentSnapshot(firestore, documentRef.path, firestore.store().read(documentRef.path));
    }

    public Transaction set(DocumentReference documentRef, Object data) {
        writes.add(DocumentReference.setWrite(documentRef.path, data, null));
        return this;
    }

    public Transaction set(DocumentReference documentRef, Object data, SetOptions options) {
        writes.add(DocumentReference.setWrite(documentRef.path, data, options));
        return this;
    }

    public Transaction update(DocumentReference documentRef, Map<String, Object> data) {
        writes.add(DocumentReference.updateWrite(documentRef.path, data));
        return this;
    }

    public Transaction update(DocumentReference documentRef, String field, Object value, Object... moreFieldsAndValues) {
        writes.add(DocumentReference.updateWrite(documentRef.path, DocumentReference.pairs(field, value, moreFieldsAndValues)));
        return this;
    }

    public Transaction delete(DocumentReference documentRef) {
        writes.add(new DocumentStore.Write(documentRef.path, DocumentStore.Write.DELETE, null));
        return this;
    }
}
