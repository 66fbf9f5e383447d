/*
 * Firestore transaction body for one device's user document. apply reads the document and keeps
 * its stored quota when present; otherwise it writes a fresh quota chosen by plan. It then copies
 * the quota and the document id onto the activity's current user and returns goPremium unchanged
 * for UserDocCallback.
 */
package app.userdoc;

import com.dorterio.mangatranslator.model.UserModel;
import com.dorterio.mangatranslator.ui.main.MainActivity;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Transaction;

import java.util.HashMap;
import java.util.Map;

/**
 * Transaction on the user document users/{deviceId}: reads the stored quota into the current
 * user, or creates the document with the plan's quota (1000 premium, 20 free) when the device has
 * none yet. The result is whether the premium screen is to be opened afterwards.
 */
public final class UserDocListener implements Transaction.Function<Boolean> {
    public final MainActivity activity;
    public final DocumentReference docRef;
    public final boolean goPremium;

    public UserDocListener(MainActivity activity, DocumentReference docRef, boolean goPremium) {
        this.activity = activity;
        this.docRef = docRef;
        this.goPremium = goPremium;
    }

    @Override
    public Boolean apply(Transaction transaction) throws FirebaseFirestoreException {
        // Inside a transaction every read must come before any write.
        DocumentSnapshot snapshot = transaction.get(docRef);
        UserModel user = activity.currentUser;
        // A missing document and a document without a numeric quota field both give null and are
        // handled alike, so the set below replaces the whole document.
        Long quota = snapshot.exists() ? snapshot.getLong("quota") : null;
        if (quota == null) {
            quota = user.isPremium() ? 1000L : 20L;
            Map<String, Object> data = new HashMap<>();
            data.put("quota", quota);
            transaction.set(docRef, data);
        }
        // Firestore may retry apply on contention, and each retry sets the same fields on the user
        // again.
        user.setQuota(quota);
        user.setUid(docRef.getId());
        return goPremium;
    }
}
