// Stand-in for Firebase Firestore's DocumentReference: get/set/update/delete and snapshot listeners on one document of the in-process DocumentStore.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.TaskExecutors;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;

public class DocumentReference {
    final FirebaseFirestore firestore;
    final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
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

    public CollectionReference getParent() {
        return new CollectionReference(firestore, path.substring(0, path.lastIndexOf('/')));
    }

    public CollectionReference collection(String collectionPath) {
        FirebaseFirestore.checkPath(collectionPath, "collection");
        return firestore.collection(path + "/" + DocumentStore.normalizePath(collectionPath));
    }

    public Task<DocumentSnapshot> get() {
        // The task is completed with the store's current data before it is returned; Firestore's
        // task completes later and can fail, for example when offline with nothing cached.
        TaskCompletionSource<DocumentSnapshot> source = new TaskCompletionSource<>();
        source.setResult(new DocumentSnapshot(firestore, path, firestore.store().read(path)));
        return source.getTask();
    }

    /** Replaces the document with data (a Map or an object whose getters and public fields are read). */
    public Task<Void> set(Object data) {
        return firestore.write(Collections.singletonList(setWrite(path, data, null)));
    }

    public Task<Void> set(Object data, SetOptions options) {
        return firestore.write(Collections.singletonList(setWrite(path, data, options)));
    }

    /** Changes the given fields (dotted paths reach into maps); fails with NOT_FOUND when the document is missing. */
    public Task<Void> update(Map<String, Object> data) {
        return firestore.write(Collections.singletonList(updateWrite(path, data)));
    }

    public Task<Void> update(String field, Object value, Object... moreFieldsAndValues) {
        return firestore.write(Collections.singletonList(updateWrite(path, pairs(field, value, moreFieldsAndValues))));
    }

    public Task<Void> delete() {
        return firestore.write(Collections.singletonList(new DocumentStore.Write(path, DocumentStore.Write.DELETE, null)));
    }

    /** The listener gets the current snapshot, then one after every change, on the main thread. */
    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        return addSnapshotListener(TaskExecutors.MAIN_THREAD, listener);
    }

    public ListenerRegistration addSnapshotListener(Executor executor, EventListener<DocumentSnapshot> listener) {
        return firestore.store().listen(firestore, path, executor, listener);
    }

    static DocumentStore.Write setWrite(String path, Object data, SetOptions options) {
        if (data == null) {
            throw new NullPointerException("Provided data must not be null.");
        }
        Object stored = DocumentStore.toStored(data);
        if (!(stored instanceof Map)) {
            throw new IllegalArgumentException("Invalid data. Data must be a Map<String, Object> or a suitable POJO object");
        }
        int kind = options != null && options.merge ? DocumentStore.Write.MERGE : DocumentStore.Write.SET;
        return new DocumentStore.Write(path, kind, (Map<String, Object>) stored);
    }

    static DocumentStore.Write updateWrite(String path, Map<String, Object> data) {
        Map<String, Object> stored = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            stored.put(entry.getKey(), DocumentStore.toStored(entry.getValue()));
        }
        return new DocumentStore.Write(path, DocumentStore.Write.UPDATE, stored);
    }

    static Map<String, Object> pairs(String field, Object value, Object[] more) {
        if (more.length % 2 != 0) {
            throw new IllegalArgumentException("Missing value in call to update(). There must be an even number of arguments that alternate between field names and values");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put(field, value);
        for (int i = 0; i < more.length; i += 2) {
            Object name = more[i];
            data.put(name instanceof FieldPath ? name.toString() : (String) name, more[i + 1]);
        }
        return data;
    }

    @Override
    public boolean equals(Object o) {
        // Only the path is compared here; Firestore also requires both references to belong to the
        // same FirebaseFirestore instance.
        return o instanceof DocumentReference && ((DocumentReference) o).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
