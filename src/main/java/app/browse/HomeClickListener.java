/*
 * Dispatches clicks on the home screen's premium icon, premium banner, trial button and
 * search-clear button, chosen by the action code HomeFragment gives each view (0 to 3). The trial
 * button branches on the fragment's current user: missing user data restarts through
 * SplashActivity, non-premium users see a message, and premium users get the add-site dialog.
 */
package app.browse;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.dialog.MessageDialog;
import popup.AddUrlDialog;

import com.google.firebase.firestore.FieldValue;
import com.dorterio.mangatranslator.model.UserModel;
import com.dorterio.mangatranslator.ui.SplashActivity;
import com.dorterio.mangatranslator.ui.premium.PremiumActivity;

import np.NPFog;

public final class HomeClickListener implements View.OnClickListener {

    public final HomeFragment fragment;
    public final int action;

    public HomeClickListener(HomeFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        HomeFragment f = this.fragment;
        switch (this.action) {

            case 0: // premium icon
                // Atomically adds one to the clickV2 counter in the app/subscription Firestore
                // document before opening the premium screen; the banner path does not count
                // clicks.
                f.firestore.collection("app").document("subscription").update("clickV2", FieldValue.increment(1L));
                FragmentActivity activityIcon = f.requireActivity();
                f.startActivity(new Intent(activityIcon, PremiumActivity.class));
                break;

            case 1: // premium banner
                FragmentActivity activityBanner = f.requireActivity();
                f.startActivity(new Intent(activityBanner, PremiumActivity.class));
                break;

            case 2: // trial button / add site
                UserModel user = f.user;
                // A null user or a quota of -1 sends the app back to SplashActivity and finishes
                // the current activity, so no dialog is shown.
                if (user == null || user.getQuota() == -1L) {
                    Context context = f.requireActivity();
                    FragmentActivity activity = f.requireActivity();
                    context.startActivity(new Intent(activity, SplashActivity.class));
                    f.requireActivity().finish();
                    break;
                }

                if (!f.user.isPremium()) {
                    String message = f.getString(NPFog.d(2118325033));
                    MessageDialog dialog = new MessageDialog("Premium Feature", message);
                    // DispatchHolder with code 1 runs when the message dialog is dismissed.
                    dialog.dismissHandler = new DispatchHolder(1, this);
                    dialog.show(f.getParentFragmentManager(), "dlg_trial");
                } else {
                    AddUrlDialog dialog = new AddUrlDialog();
                    // The add-site dialog reports back through CallbackAdapter with code 2 and
                    // this listener.
                    dialog.callback = new CallbackAdapter(2, this);
                    dialog.show(f.getParentFragmentManager(), "dlg_add");
                }
                break;

            default: // clear search button
                // Setting empty text fires SearchTextWatcher, and an empty query matches every
                // entry, so the full list comes back.
                f.searchField.setText("");
                break;
        }
    }

}
