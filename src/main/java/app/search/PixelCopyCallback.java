/*
 * Receives the outcome of a PixelCopy of the Search3Activity web view into bitmap. On success it
 * passes that bitmap to the activity's recognizer; the bitmap is the same object the copy request
 * filled.
 */
package app.search;

import app.concurrent.TaskRunnable;
import app.browse.CallbackAdapter;

import android.graphics.Bitmap;
import android.view.PixelCopy;

import app.recognition.LanguageTextRecognizer;
import com.dorterio.mangatranslator.ui.web.Search3Activity;

public final class PixelCopyCallback implements PixelCopy.OnPixelCopyFinishedListener {
   public final Search3Activity activity;
   public final Bitmap bitmap;

   public PixelCopyCallback(Search3Activity activity, Bitmap bitmap) {
      this.activity = activity;
      this.bitmap = bitmap;
   }

   public final void onPixelCopyFinished(int copyResult) {
      Search3Activity search3Activity = this.activity;
      // Any result other than PixelCopy.SUCCESS posts the failure message and skips
      // recognition of the bitmap.
      if (copyResult != PixelCopy.SUCCESS) {
         search3Activity.handler.post(new TaskRunnable(20, search3Activity, "Failed to capture screen", false));
         return;
      }
      // Results come back through a CallbackAdapter built with mode 24 and this callback.
      search3Activity.recognizer.recognize(this.bitmap, new CallbackAdapter(24, this));
   }
}
