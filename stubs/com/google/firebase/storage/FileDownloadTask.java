// Stand-in for Firebase Storage's FileDownloadTask: copies an object's local file (under -Dfirebase.storage.dir) to a destination file, reporting progress.
package com.google.firebase.storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileDownloadTask extends StorageTask<FileDownloadTask.TaskSnapshot> {
    public class TaskSnapshot extends StorageTask.SnapshotBase {
        TaskSnapshot(Exception error, long bytesTransferred, long totalByteCount) {
            super(FileDownloadTask.this, error, bytesTransferred, totalByteCount);
        }
    }

    private final File destination;

    FileDownloadTask(StorageReference reference, File destination) {
        super(reference);
        this.destination = destination;
    }

    @Override
    void run() {
        // The object is read from a local file under the storage folder rather than fetched from a
        // bucket, and a missing file fails as not-found.
        File source = reference.localFile();
        if (!source.isFile()) {
            StorageException error = StorageException.notFound();
            fail(new TaskSnapshot(error, 0, -1), error);
            return;
        }
        long total = source.length();
        long done = 0;
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(destination)) {
            byte[] buffer = new byte[256 * 1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                done += n;
                progress(new TaskSnapshot(null, done, total));
            }
        } catch (IOException e) {
            StorageException error = StorageException.unknown(e);
            fail(new TaskSnapshot(error, done, total), error);
            return;
        }
        succeed(new TaskSnapshot(null, done, total));
    }
}
