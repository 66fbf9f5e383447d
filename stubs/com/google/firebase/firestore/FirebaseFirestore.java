// Stand-in for Firebase Firestore's FirebaseFirestore entry point: collections, documents, transactions over the in-process DocumentStore (seed: -Dfirestore.seed).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.List;

/**
 * Work is done at call time; every Task completes through play-services-tasks, so listeners added
 * without an executor run on the main looper as with Firebase.
 */
public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    private FirebaseFirestore() {}

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    DocumentStore store() {
        return DocumentStore.get();
    }

    public CollectionReference collection(String collectionPath) {
        checkPath(collectionPath, "collection");
        String path = DocumentStore.normalizePath(collectionPath);
        if (DocumentStore.segments(path) % 2 != 1) {
            throw new IllegalArgumentException("Invalid collection reference. Collection references must have an odd number of segments, but "
                    + path + " has " + DocumentStore.segments(path));
        }
        return new CollectionReference(this, path);
    }

    public DocumentReference document(String documentPath) {
        checkPath(documentPath, "document");
        String path = DocumentStore.normalizePath(documentPath);
        if (path.isEmpty() || DocumentStore.segments(path) % 2 != 0) {
            throw new IllegalArgumentException("Invalid document reference. Document references must have an even number of segments, but "
                    + path + " has " + DocumentStore.segments(path));
        }
        return new DocumentReference(this, path);
    }

    static void checkPath(String path, String kind) {
        if (path == null) {
            throw new NullPointerException("Provided " + kind + " path must not be null.");
        }
    }

    /**
     * Runs the function with the current data; its writes are applied together when it returns,
     * or not at all when it throws or a write fails.
     */
    public <TResult> Task<TResult> runTransaction(Transaction.Function<TResult> updateFunction) {
        TaskCompletionSource<TResult> source = new TaskCompletionSource<>();
        DocumentStore store = store();
        // Unlike Firestore, which runs the function on a background thread and retries it when the
        // documents it read change, this runs it once on the calling thread while holding the
        // store's lock.
        synchronized (store) {
            Transaction transaction = new Transaction(this);
            try {
                TResult result = updateFunction.apply(transaction);
                store.commit(this, transaction.writes);
                source.setResult(result);
            } catch (Exception e) {
                source.setException(e);
            }
        }
        return source.getTask();
    }

    /** Drops all data and snapshot listeners and loads the seed file (-Dfirestore.seed) again. */
    public Task<Void> clearPersistence() {
        // Firestore clears only the local cache, and fails with FAILED_PRECONDITION while the
        // instance is in use; this stub always succeeds.
        store().reset();
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }

    Task<Void> write(List<DocumentStore.Write> writes) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        try {
            store().commit(this, writes);
            source.setResult(null);
        } catch (FirebaseFirestoreException e) {
            source.setException(e);
        }
        return source.getTask();
    }
}
