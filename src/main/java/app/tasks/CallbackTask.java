package app.tasks;

import app.helpers.Arguments;
import app.helpers.Requirements;
import app.helpers.ViewBitmaps;

import android.graphics.Bitmap;
import android.view.View;

import app.alert.AlertMessageDialog;
import app.common.RefHolder;
import app.dialog.UploadImageDialog;
import app.fonts.FontLoadCallback;
import app.init.InitCallback;
import app.paging.PageScroller;
import app.result.SaveCallback;
import app.results.ResultRequestor;
import app.search.CaptureRunnable;
import app.transport.RequestSender;

import app.trace.TraceHelper;
import app.trace.TraceImpl;

import com.dorterio.mangatranslator.model.SelectedModel;
import com.dorterio.mangatranslator.ui.result.ResultActivity;
import com.dorterio.mangatranslator.ui.web.SearchActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import app.rpc.InboundReader;
import app.rpc.StreamDispatcher;

public final class CallbackTask implements Runnable {
  public final int kind;
  public final int arg;
  public final Object owner;

  public CallbackTask(int result, ResultRequestor requestor) {
    kind = 1;
    this.arg = result;
    this.owner = requestor;
  }

  public CallbackTask(ClientConnection client, int result) {
    kind = 0;
    this.arg = result;
    this.owner = Objects.requireNonNull(client);
  }

  public CallbackTask(Object receiver, int resultCode, int kind) {
    this.kind = kind;
    this.owner = receiver;
    this.arg = resultCode;
  }

  public CallbackTask(List<? extends InitCallback> callbacks, int state, Throwable exception) {
    kind = 5;
    Requirements.notNull(callbacks, "initCallbacks cannot be null");
    this.owner = new ArrayList<InitCallback>(callbacks);
    this.arg = state;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 1:
        ((ResultRequestor)owner).onResult(arg);
        return;
      case 0:
        ((ClientConnection)owner).onSuspended(arg);
        return;
      case 5:
        ArrayList<InitCallback> callbacks = (ArrayList<InitCallback>) owner;
        int size = callbacks.size();
        for (int i = 0; i < size; i++) {
          InitCallback callback = callbacks.get(i);
          if (arg == 1) {
            callback.onInitialized();
          } else {
            callback.onFailed();
          }
        }
        return;
      case 7:
        SearchActivity activity = (SearchActivity) owner;
        Bitmap screenshot = ViewBitmaps.capture(activity.webView, Bitmap.Config.ARGB_8888);
        boolean isSame = false;
            if (activity.capturedBitmap != null) {
                isSame = true;
                loop:
                for (int x = 0; x < screenshot.getHeight(); x++) {
                    for (int y = 0; y < screenshot.getWidth(); y++) {
						if (activity.capturedBitmap.getPixel(y, x) != screenshot.getPixel(y, x)) {
							isSame = false;
							break loop;
						}
                    }
                }
            }
        if (!isSame) {
          activity.capturedBitmap = screenshot;
          final String title = "page-" + arg;
            activity.translationBlocks.add(
                new SelectedModel(title, title, System.currentTimeMillis(), screenshot, true));

            activity.webView.post(
                    new CaptureRunnable(this, 0));
            activity.webView.scrollBy(0, activity.webView.getHeight());
            activity.webView.postDelayed(
                    new CaptureRunnable(this, 1),
                    activity.captureIntervalMs);
            return;
        }
            activity.openProcessScreen();
        return;
      case 8:
        RequestSender helper = (RequestSender) owner;
        try {
          TraceHelper.begin();
          TraceImpl serviceHelper;
          try {
            serviceHelper = TraceHelper.impl;
            serviceHelper.getClass();
            InboundReader stats = helper.reader;
            int numMessages = arg;
            stats.getClass();
            Arguments.check("numMessages must be > 0", numMessages > 0);
            if (!stats.isClosed()) {
              stats.pendingDeliveries += numMessages;
              stats.deliver();
            }
          } catch (Throwable throwable) {
            try {
              TraceHelper.impl.getClass();
            } catch (Throwable suppressed) {
              throwable.addSuppressed(suppressed);
            }
            throw throwable;
          }
          serviceHelper.getClass();
        } catch (Throwable e) {
          helper.onReadFailed(e);
        }
        return;
      case 9:
        ((StreamDispatcher)owner).transport.request(arg);
        return;
      case 6:
		  final SaveCallback task = (SaveCallback) owner;
          task.activity.loadingView.setVisibility(View.GONE);
          final ResultActivity activity_ = task.activity;
          final String msg = arg + " Images failed to save: " + activity_.savePath;
          new AlertMessageDialog(msg)
              .showDialog(activity_.getSupportFragmentManager(), "dialog_save");
          activity_.finishSaving(activity_.savedItems);
          return;
      case 3:
        final int attempt = arg;
        final UploadImageDialog dialog = (UploadImageDialog) owner;
        dialog.statusText.setText(String.format(Locale.getDefault(), "Upload image (%d)", attempt));
        return;
      case 4:
        ((com.google.android.material.datepicker.j_2)owner).s.e0(arg);
        return;
      case 2:
		final RefHolder screen = (RefHolder) owner;
		final FontLoadCallback listener = (FontLoadCallback) screen.value;
		if (listener != null) listener.onFontRetrievalFailed(arg);
		return;
      default:
        ((PageScroller)owner).scrollTo(arg);
        return;
    }
  }
}
