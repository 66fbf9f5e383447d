/*
 * Completion listener for the user-document transaction, which receives the transaction's Boolean
 * result. On success it publishes the activity's current user, already updated inside the
 * transaction, and opens PremiumActivity when the result is true. On failure it logs and shows a
 * short toast. Either way it then queues DispatchTask 13 on the UI thread.
 */
package app.userdoc;

import app.tasks.DispatchTask;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.dorterio.mangatranslator.ui.main.MainActivity;
import com.dorterio.mangatranslator.ui.premium.PremiumActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * End of MainActivity's user-document transaction (kind 0): publishes the user with its quota,
 * opens the premium screen when the start asked for it, and ends the loading state.
 */
public final class UserDocCallback implements OnCompleteListener<Boolean> {
    public final int kind;
    public final MainActivity activity;

    public UserDocCallback(int kind, MainActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onComplete(Task<Boolean> task) {
        if (task.isSuccessful()) {
            // setValue must run on the main thread; Task listeners added without an executor are
            // called there.
            activity.viewModel.userData.setValue(activity.currentUser);
            // Boolean.TRUE.equals treats a null result as false.
            if (Boolean.TRUE.equals(task.getResult())) {
                activity.startActivity(new Intent(activity, PremiumActivity.class));
            }
        } else {
            Log.d("MainActivity", "onComplete: user doc failed", task.getException());
            Toast.makeText(activity, "Failed to load user data", Toast.LENGTH_SHORT).show();
        }
        activity.runOnUiThread(new DispatchTask(13, activity));
    }
}
