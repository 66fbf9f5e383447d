/*
 * Runs one of three UI follow-ups chosen by kind, casting owner to the object that branch expects
 * and reading arg as a page number, a failure count or an attempt number. Kind 7 drives a
 * scroll-and-capture loop over a web page by posting CaptureRunnable instances that wrap this
 * task.
 */
package app.tasks;

import android.graphics.Bitmap;
import android.view.View;

import androidx.core.view.ViewKt;

import info.InfoDialog;
import app.dialog.UploadImageDialog;
import app.result.SaveCallback;
import app.search.CaptureRunnable;

import com.dorterio.mangatranslator.model.SelectedModel;
import com.dorterio.mangatranslator.ui.result.ResultActivity;
import com.dorterio.mangatranslator.ui.web.SearchActivity;

import java.util.Locale;

public final class CallbackTask implements Runnable {
  /**
   * Selects the branch in run; values other than 7, 6 and 3 make run do nothing.
   */
  public final int kind;
  public final int arg;
  public final Object owner;

  public CallbackTask(Object receiver, int resultCode, int kind) {
    this.kind = kind;
    this.owner = receiver;
    this.arg = resultCode;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 7:
        SearchActivity activity = (SearchActivity) owner;
        // Each pass snapshots the web view as it looks now and compares it with the previous
        // pass's snapshot.
        Bitmap screenshot = ViewKt.drawToBitmap(activity.webView, Bitmap.Config.ARGB_8888);
        boolean isSame = false;
            // With no earlier snapshot, isSame stays false, so the first pass is always kept as a
            // page.
            if (activity.capturedBitmap != null) {
                isSame = true;
                loop:
                for (int y = 0; y < screenshot.getHeight(); y++) {
                    for (int x = 0; x < screenshot.getWidth(); x++) {
						if (activity.capturedBitmap.getPixel(x, y) != screenshot.getPixel(x, y)) {
							isSame = false;
							break loop;
						}
                    }
                }
            }
        // An unchanged view means the last scroll moved nothing, which ends the loop and opens the
        // processing screen instead.
        if (!isSame) {
          activity.capturedBitmap = screenshot;
          final String title = "page-" + arg;
            activity.capturedPages.add(
                new SelectedModel(title, title, System.currentTimeMillis(), screenshot, true));

            activity.webView.post(
                    new CaptureRunnable(this, 0));
            // Scrolls down by one viewport height; the delayed runnable fires after
            // captureIntervalMs so the next snapshot sees the scrolled content.
            activity.webView.scrollBy(0, activity.webView.getHeight());
            activity.webView.postDelayed(
                    new CaptureRunnable(this, 1),
                    activity.captureIntervalMs);
            return;
        }
            activity.openProcessScreen();
        return;
      case 6:
		  final SaveCallback task = (SaveCallback) owner;
          task.activity.progressIndicator.setVisibility(View.GONE);
          final ResultActivity activity_ = task.activity;
          // For example, arg 2 gives "2 Images failed to save: " followed by storedText.
          final String msg = arg + " Images failed to save: " + task.storedText;
          new InfoDialog(msg)
              .show(activity_.getSupportFragmentManager(), "dialog_save");
          // The results list is shown again after the dialog, whatever the failure count.
          activity_.showResults(activity_.translatedItems);
          return;
      case 3:
        final int attempt = arg;
        final UploadImageDialog dialog = (UploadImageDialog) owner;
        dialog.statusText.setText(String.format(Locale.getDefault(), "Upload image (%d)", attempt));
        return;
    }
  }
}
