// Stand-in for Firebase Firestore's CollectionReference: names documents of one collection in the in-process DocumentStore.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike Firestore, where CollectionReference extends Query, this stub has no where, orderBy or
 * limit, and get() always returns every document directly in the collection.
 */
public class CollectionReference {
    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    final FirebaseFirestore firestore;
    final String path;

    CollectionReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public String getPath() {
        return path;
    }

    public FirebaseFirestore getFirestore() {
        return firestore;
    }

    public DocumentReference document(String documentPath) {
        FirebaseFirestore.checkPath(documentPath, "document");
        String relative = DocumentStore.normalizePath(documentPath);
        if (relative.isEmpty() || DocumentStore.segments(relative) % 2 != 1) {
            throw new IllegalArgumentException("Invalid document path: " + documentPath);
        }
        return new DocumentReference(firestore, path + "/" + relative);
    }

    /** A reference with a new random 20-character id. */
    public DocumentReference document() {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            id.append(ID_CHARS.charAt(RANDOM.nextInt(ID_CHARS.length())));
        }
        return new DocumentReference(firestore, path + "/" + id);
    }

    public Task<DocumentReference> add(Object data) {
        DocumentReference reference = document();
        TaskCompletionSource<DocumentReference> source = new TaskCompletionSource<>();
        reference.set(data).addOnCompleteListener(Runnable::run, task -> {
            if (task.isSuccessful()) {
                source.setResult(reference);
            } else {
                source.setException(task.getException());
            }
        });
        return source.getTask();
    }

    /** All documents of this collection, ordered by id. */
    public Task<QuerySnapshot> get() {
        DocumentStore store = firestore.store();
        List<DocumentSnapshot> documents = new ArrayList<>();
        synchronized (store) {
            for (String documentPath : store.documentPathsIn(path)) {
                documents.add(new DocumentSnapshot(firestore, documentPath, store.read(documentPath)));
            }
        }
        // The task is already complete when it is returned, whereas Firestore completes it later,
        // from the server or the cache.
        TaskCompletionSource<QuerySnapshot> source = new TaskCompletionSource<>();
        source.setResult(new QuerySnapshot(documents));
        return source.getTask();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CollectionReference && ((CollectionReference) o).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
