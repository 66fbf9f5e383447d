/*
 * Maps a click to an action by the index fixed at construction: it finishes the about activity or
 * shows one of three dialog fragments through its support fragment manager. Each row gets its own
 * instance. An index the switch does not list reaches the empty default branch, and the click does
 * nothing.
 */
package app.about;

import android.view.View;

import app.dialog.ReportDialog;
import app.dialog.SupportDialog;
import app.dialog.UploadImageDialog;

import com.dorterio.mangatranslator.ui.about.AboutActivity;

/**
 * Clicks on the about screen: 0 is the back button; rows 1 to 3 open the feedback, community and
 * image-upload dialogs. Rows 4 to 6 have no action in the app.
 */
public final class MenuClickListener implements View.OnClickListener {
    public final AboutActivity activity;
    public final int index;

    public MenuClickListener(AboutActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public final void onClick(View view) {
        switch (this.index) {
            case 0:
                this.activity.finish();
                break;
            case 1:
                // ReportDialog shows itself under its own tag.
                new ReportDialog().show(this.activity.getSupportFragmentManager(), "report_dlg");
                break;
            case 2:
                // Each dialog is shown under its own tag, so the fragment manager can find it
                // apart from the others.
                new SupportDialog().show(this.activity.getSupportFragmentManager(), "support_dlg");
                break;
            case 3:
                new UploadImageDialog().show(this.activity.getSupportFragmentManager(), "upload_dlg");
                break;
            default:
                break;
        }
    }
}
