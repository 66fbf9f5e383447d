// Stand-in for Firebase Storage's OnPausedListener: told when a transfer pauses (the local transfers never pause).
package com.google.firebase.storage;

public interface OnPausedListener<ProgressT> {
    void onPaused(ProgressT snapshot);
}
