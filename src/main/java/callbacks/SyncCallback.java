/*
 * One class filling two Task listener roles, picked by which interface method the task calls.
 * onComplete casts the held activity to ProcessActivity and starts translation once the task
 * finishes, whatever its outcome. onSuccess casts it to Search3Activity, takes one from its user's
 * quota and posts that user to the shared view model.
 */
package callbacks;

import com.dorterio.mangatranslator.model.UserModel;
import com.dorterio.mangatranslator.ui.process.ProcessActivity;
import com.dorterio.mangatranslator.ui.web.Search3Activity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

/**
 * Runs once the quota stored in users/{id} has been lowered. Kind 2 (ProcessActivity, whose
 * local quota was already lowered): the batch starts when the write completes. Kind 3
 * (Search3Activity, one unit used by real-time translation): the local user follows the stored
 * quota and is published again, so the quota label updates.
 */
public final class SyncCallback implements OnCompleteListener, OnSuccessListener {
    public final int kind;
    /**
     * Typed Object; the listener method called decides the cast, so an activity of the other type
     * throws ClassCastException.
     */
    public final Object activity;

    public SyncCallback(int kind, Object activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onComplete(Task task) {
        ((ProcessActivity) this.activity).startTranslate();
    }

    @Override
    public final void onSuccess(Object result) {
        Search3Activity search3Activity = (Search3Activity) this.activity;
        UserModel user = search3Activity.user;
        user.setQuota(user.getQuota() - 1);
        // postValue works from any thread; the same UserModel object, changed in place, is
        // published again.
        search3Activity.appViewModel.userData.postValue(user);
    }
}
