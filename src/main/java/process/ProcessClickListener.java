/*
 * Handles clicks on the process screen, with kind choosing the action: 0 shows a tips dialog, 1
 * opens a sort popup served by SortMenuListener, and any other kind validates and starts a
 * translation run. Each failed check shows an InfoDialog and stops; on success the progress
 * indicator appears and either quota is deducted locally and in Firestore, or translation starts
 * directly.
 */
package process;

import com.google.firebase.firestore.FieldValue;

import android.view.View;
import android.widget.PopupMenu;

import com.dorterio.mangatranslator.model.UserModel;
import com.dorterio.mangatranslator.ui.process.ProcessActivity;

import info.InfoDialog;

import np.NPFog;

public final class ProcessClickListener implements View.OnClickListener {
    public final int kind;
    public final ProcessActivity activity;

    public ProcessClickListener(ProcessActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        String string;
        ProcessActivity activity = this.activity;

        switch (this.kind) {
            case 0:
                string = activity.getString(NPFog.d(2118324800));
                new InfoDialog("Tips & Info", string).show(
                        activity.getSupportFragmentManager(), "dialog_info");
                break;
            case 1:
                PopupMenu popupMenu = new PopupMenu(activity, view);
                // Item ids 0, 1 and 2 are what SortMenuListener switches on, so ids and labels
                // must stay in step with it.
                popupMenu.getMenu().add(0, 0, 0, "Default");
                popupMenu.getMenu().add(0, 1, 0, "Filename");
                popupMenu.getMenu().add(0, 2, 0, "Date");
                popupMenu.setOnMenuItemClickListener(new SortMenuListener(this));
                popupMenu.show();
                break;
            default:
                int limit;
                // Checks run in this order and stop at the first failure: empty list, a language
                // set to "none" on either side, equal source and target ids ignoring case, engine
                // 0, too little quota, too many images.
                if (activity.imageList.isEmpty()) {
                    string = activity.getString(NPFog.d(2118324801));
                    new InfoDialog("Info", string).show(
                            activity.getSupportFragmentManager(), "dialog_info");
                } else if (!activity.sourceFlag.getFlagId().equalsIgnoreCase("none") &&
                    !activity.targetFlag.getFlagId().equalsIgnoreCase("none")) {

                    if (activity.sourceFlag.getFlagId().equalsIgnoreCase(
                            activity.targetFlag.getFlagId())) {
                        string = activity.getString(NPFog.d(2118325176));
                        new InfoDialog("Info", string).show(
                                activity.getSupportFragmentManager(), "dialog_info");
                    } else if (activity.engine == 0) {
                        string = activity.getString(NPFog.d(2118325181));
                        new InfoDialog("Info", string).show(
                                activity.getSupportFragmentManager(), "dialog_info");
                    } else if (activity.user.getQuota() < activity.imageList.size() &&
                        activity.engine <= 3) {
                        // Quota only limits engines at or below 3, since 0 is already rejected;
                        // e.g. quota 5 with 8 images on engine 2 shows this message with 5, while
                        // engine 4 skips the check.
                        Object[] args = new Object[1];
                        long quota = activity.user.getQuota();
                        args[0] = quota;
                        string = activity.getString(NPFog.d(2118324803), args);
                        new InfoDialog("Info", string).show(
                                activity.getSupportFragmentManager(), "dialog_info");
                    } else {
                        // Premium users may submit up to 100 images per run, others 20; e.g. 21
                        // images from a non-premium user are refused with 20 in the message.
                        limit = activity.user.isPremium() ? 100 : 20;
                        if (activity.imageList.size() > limit) {
                            Object[] args = new Object[1];
                            args[0] = limit;
                            string = activity.getString(NPFog.d(2118325183), args);
                            new InfoDialog("Info", string).show(
                                    activity.getSupportFragmentManager(), "dialog_info");
                        } else {
                            activity.progressIndicator.setVisibility(View.VISIBLE);
                            activity.application.processedCount = 0;
                            if (activity.engine <= 3) {
                                UserModel userModel = activity.user;
                                // Quota drops on the local user at once and in Firestore through
                                // an atomic increment; e.g. quota 10 and 4 images gives 6 locally
                                // and a -4 increment remotely.
                                userModel.setQuota(userModel.getQuota() - activity.imageList.size());
                                // Translation is not started directly on this path; what follows
                                // is left to SyncCallback with kind 2 when the update completes.
                                activity.firestore.collection("users").document(activity.application.deviceId).update(
                                        "quota", FieldValue.increment((long) (-activity.imageList.size())))
                                        .addOnCompleteListener(new callbacks.SyncCallback(2, activity));
                            } else {
                                // Engines above 3 skip all quota handling.
                                activity.startTranslate();
                            }
                        }
                    }

                } else {
                    // Reached when either language id equals "none" ignoring case.
                    string = activity.getString(NPFog.d(2118325180));
                    new InfoDialog("Info", string).show(
                            activity.getSupportFragmentManager(), "dialog_info");
                }
        }
    }
}
