/*
 * Finishes saving on the UI thread: it shows the storage text and either lists the saved pages or
 * hands off to CallbackTask kind 6 to report the failed count.
 */
package app.result;

import android.view.View;

import app.tasks.CallbackTask;

import com.dorterio.mangatranslator.ui.result.ResultActivity;

/**
 * End of SaveResultsTask, on the UI thread: the folder is shown. When every page was written the
 * spinner hides and the pages are listed; otherwise CallbackTask 6 also reports how many pages
 * failed.
 */
public final class SaveCallback implements Runnable {
    public final ResultActivity activity;
    public final String storedText;
    public final int failed;

    public SaveCallback(ResultActivity activity, String storedText, int failed) {
        this.activity = activity;
        this.storedText = storedText;
        this.failed = failed;
    }

    @Override
    public final void run() {
        ResultActivity activity = this.activity;
        activity.storedText.setText(this.storedText);
        // If any page failed, the method returns right after CallbackTask, so the spinner-hiding
        // and listing below are left to that path.
        if (this.failed > 0) {
            new CallbackTask(this, this.failed, 6).run();
            return;
        }
        activity.progressIndicator.setVisibility(View.GONE);
        activity.showResults(activity.translatedItems);
    }
}
