package app.notice;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

/**
 * A short bar at the bottom of the screen telling that the page asked for has no address.
 */
public final class NoticeBar {
    public final Snackbar snackbar;

    private NoticeBar(Snackbar snackbar) {
        this.snackbar = snackbar;
    }

    public static NoticeBar create(View view) {
        return new NoticeBar(Snackbar.make(view, "Url not found", Snackbar.LENGTH_SHORT));
    }

    public final void show() {
        snackbar.show();
    }
}
