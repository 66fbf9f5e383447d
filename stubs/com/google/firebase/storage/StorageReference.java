// Stand-in for Firebase Storage's StorageReference: an object path that maps to a file under the local storage folder (-Dfirebase.storage.dir).
package com.google.firebase.storage;

import android.net.Uri;

import java.io.File;

public class StorageReference {
    final FirebaseStorage storage;
    /** Slash-separated, without leading or trailing slash; "" is the root. */
    final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        if (pathString == null || pathString.isEmpty()) {
            throw new IllegalArgumentException("childName cannot be null or empty");
        }
        StringBuilder joined = new StringBuilder(path);
        for (String segment : pathString.split("/")) {
            if (segment.isEmpty()) {
                continue;
            }
            if (joined.length() > 0) {
                joined.append('/');
            }
            joined.append(segment);
        }
        return new StorageReference(storage, joined.toString());
    }

    public StorageReference getParent() {
        if (path.isEmpty()) {
            return null;
        }
        int slash = path.lastIndexOf('/');
        return new StorageReference(storage, slash < 0 ? "" : path.substring(0, slash));
    }

    public StorageReference getRoot() {
        return new StorageReference(storage, "");
    }

    public String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public String getPath() {
        return "/" + path;
    }

    public FirebaseStorage getStorage() {
        return storage;
    }

    File localFile() {
        return path.isEmpty() ? storage.rootDirectory() : new File(storage.rootDirectory(), path);
    }

    /** Copies the object into destinationFile; fails with ERROR_OBJECT_NOT_FOUND when there is no such object. */
    public FileDownloadTask getFile(File destinationFile) {
        FileDownloadTask task = new FileDownloadTask(this, destinationFile);
        // Firebase starts the transfer in the background and returns at once; here it runs to
        // completion on the calling thread, so the returned task is already complete.
        task.run();
        return task;
    }

    public FileDownloadTask getFile(Uri destinationUri) {
        return getFile(new File(destinationUri.getPath()));
    }

    /** Stores the content behind uri (file: or content:) as this object. */
    public UploadTask putFile(Uri uri) {
        UploadTask task = new UploadTask(this, uri, null);
        task.run();
        return task;
    }

    public UploadTask putBytes(byte[] bytes) {
        UploadTask task = new UploadTask(this, null, bytes);
        task.run();
        return task;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StorageReference && ((StorageReference) o).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        // The bucket is always the fixed name local here, where Firebase shows the real bucket
        // name.
        return "gs://local/" + path;
    }
}
