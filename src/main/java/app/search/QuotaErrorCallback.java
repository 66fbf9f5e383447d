/*
 * Failure listener whose target type depends on mode. Mode 0 expects a Search3Activity and posts a
 * failure message through its handler; any other mode expects a RecognitionListener and forwards
 * the error to it.
 */
package app.search;

import com.google.android.gms.tasks.OnFailureListener;
import app.concurrent.TaskRunnable;

import com.dorterio.mangatranslator.ui.web.Search3Activity;

import app.recognition.RecognitionListener;

public final class QuotaErrorCallback implements OnFailureListener {
   public final int mode;
   public final Object target;

   public QuotaErrorCallback(int mode, Object target) {
      this.mode = mode;
      this.target = target;
   }

   @Override
   public final void onFailure(Exception exception) {
      switch (this.mode) {
         case 0:
            Search3Activity activity = (Search3Activity)this.target;
            activity.handler.post(new TaskRunnable(20, activity, "Failed to calculate Quota", false));
            break;
         default:
            RecognitionListener adapter = (RecognitionListener)this.target;
            // Throwable.getMessage can return null, so onError may receive null.
            adapter.onError(exception.getMessage());
      }
   }
}
