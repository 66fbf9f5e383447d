// Stand-in for Firebase Firestore's SetOptions: merge() makes set() merge into the document instead of replacing it.
package com.google.firebase.firestore;

public final class SetOptions {
    final boolean merge;

    private SetOptions(boolean merge) {
        this.merge = merge;
    }

    public static SetOptions merge() {
        return new SetOptions(true);
    }
}
