// Stand-in for Firebase Storage's UploadTask: writes a file: / content: Uri or bytes as an object's file under the local storage folder (-Dfirebase.storage.dir).
package com.google.firebase.storage;

import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Nothing here checks sign-in or storage security rules, so every reference is written; Firebase's
 * UploadTask can instead fail with a not-authorized StorageException.
 */
public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {
    public class TaskSnapshot extends StorageTask.SnapshotBase {
        TaskSnapshot(Exception error, long bytesTransferred, long totalByteCount) {
            super(UploadTask.this, error, bytesTransferred, totalByteCount);
        }
    }

    private final Uri uri;
    private final byte[] bytes;

    UploadTask(StorageReference reference, Uri uri, byte[] bytes) {
        super(reference);
        this.uri = uri;
        this.bytes = bytes;
    }

    /** content: Uris are read through the running application's ContentResolver. */
    private InputStream open() throws IOException {
        if (bytes != null) {
            return new ByteArrayInputStream(bytes);
        }
        if ("file".equals(uri.getScheme())) {
            return new FileInputStream(uri.getPath());
        }
        Context context;
        try {
            context = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IOException("No application to open " + uri, e);
        }
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Cannot open " + uri);
        }
        return in;
    }

    @Override
    void run() {
        File target = reference.localFile();
        long total = bytes != null ? bytes.length
                : "file".equals(uri.getScheme()) ? new File(uri.getPath()).length() : -1;
        long done = 0;
        target.getParentFile().mkdirs();
        try (InputStream in = open(); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[256 * 1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                done += n;
                progress(new TaskSnapshot(null, done, total));
            }
        } catch (IOException e) {
            // Every read or write failure becomes an unknown-code StorageException here, while
            // Firebase reports specific codes such as object-not-found or not-authorized.
            StorageException error = StorageException.unknown(e);
            fail(new TaskSnapshot(error, done, total), error);
            return;
        }
        // The final snapshot carries no StorageMetadata or upload session Uri, both of which
        // Firebase's TaskSnapshot provides.
        succeed(new TaskSnapshot(null, done, done));
    }
}
