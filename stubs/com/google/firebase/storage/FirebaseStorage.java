// Stand-in for Firebase Storage's FirebaseStorage entry point: the bucket is a local folder named by -Dfirebase.storage.dir (default <java.io.tmpdir>/firebase-storage).
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {
    static final String DIR_PROPERTY = "firebase.storage.dir";

    private static FirebaseStorage instance;

    private FirebaseStorage() {}

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    /** The folder standing for the bucket, read from the setting at each use. */
    File rootDirectory() {
        String dir = System.getProperty(DIR_PROPERTY);
        if (dir == null || dir.isEmpty()) {
            return new File(System.getProperty("java.io.tmpdir"), "firebase-storage");
        }
        return new File(dir);
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    public StorageReference getReference(String location) {
        if (location == null || location.isEmpty()) {
            throw new IllegalArgumentException("location must not be null or empty");
        }
        String lower = location.toLowerCase();
        if (lower.startsWith("gs://") || lower.startsWith("https://") || lower.startsWith("http://")) {
            throw new IllegalArgumentException("location should not be a full URL.");
        }
        return getReference().child(location);
    }
}
