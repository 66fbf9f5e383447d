// Stand-in for Firebase Storage's OnProgressListener: told the bytes moved so far by a download or upload.
package com.google.firebase.storage;

public interface OnProgressListener<ProgressT> {
    void onProgress(ProgressT snapshot);
}
