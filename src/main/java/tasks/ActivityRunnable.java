/*
 * Applies finished loading results to a ProcessActivity on the UI thread; run does the same thing
 * whatever kind is.
 */
package tasks;

import app.dialog.ExtractionProgressDialog;

import com.dorterio.mangatranslator.ui.process.ProcessActivity;

import java.util.List;

import np.NPFog;

/**
 * Runs on the UI thread once loading is done. Kind 6: the pages with the tall ones cut into
 * slices replace the activity's list, the count is shown again, the progress dialog closes and
 * the list is set up.
 */
public final class ActivityRunnable implements Runnable {
    public final ProcessActivity activity;
    public final ExtractionProgressDialog dialog;
    public final List pages;
    public final int kind;

    public ActivityRunnable(ProcessActivity activity, ExtractionProgressDialog dialog, List pages, int kind) {
        this.activity = activity;
        this.dialog = dialog;
        this.pages = pages;
        this.kind = kind;
    }

    @Override
    public final void run() {
        ProcessActivity activity = this.activity;
        // Replaced first, so the count and setupImageList both work from the new pages rather than
        // the old list.
        activity.imageList = this.pages;
        activity.countText.setText(activity.getString(NPFog.d(2118324802), this.pages.size()));
        // The dialog closes only after the activity already holds the new list.
        this.dialog.dismiss();
        activity.setupImageList();
    }
}
