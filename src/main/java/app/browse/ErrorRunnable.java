/*
 * Shows history-load errors and hides the spinner once a load ends. It runs on the main thread,
 * because HistoryLoader posts each instance through the fragment's progress indicator and supplies
 * the action code.
 */
package app.browse;

import android.view.View;

import info.InfoDialog;

import np.NPFog;

public final class ErrorRunnable implements Runnable {
    public final int action;
    public final HistoryLoader owner;

    /**
     * The owner chain leads from this loader, through its HistoryActionListener, to the
     * HistoryFragment whose views are touched.
     */
    public ErrorRunnable(HistoryLoader owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.action) {

            // Some pages failed but others loaded, so the spinner stays on until the success path
            // posts action 2.
            case 0:
                new InfoDialog("Error", this.owner.owner.fragment.getString(NPFog.d(2118325029))).show(this.owner.owner.fragment.getParentFragmentManager(), "dialog_error");
                break;

            // No page loaded at all, and this is the last step of that load, so the spinner is
            // hidden as well.
            case 1:
                new InfoDialog("Error", this.owner.owner.fragment.getString(NPFog.d(2118325028))).show(this.owner.owner.fragment.getParentFragmentManager(), "dialog_error");
                this.owner.owner.fragment.progressIndicator.setVisibility(View.GONE);
                break;

            default:
                this.owner.owner.fragment.progressIndicator.setVisibility(View.GONE);
                break;
        }
    }
}
