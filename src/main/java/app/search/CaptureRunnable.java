/*
 * A posted step of the SearchActivity page capture, working on the activity held by its
 * CallbackTask. Mode 0 writes the captured-page count into the title, and any other mode continues
 * the capture sequence.
 */
package app.search;

import app.tasks.CallbackTask;

import com.dorterio.mangatranslator.ui.web.SearchActivity;

public final class CaptureRunnable implements Runnable {
   public final int mode;
   public final CallbackTask task;

   public CaptureRunnable(CallbackTask task, int mode) {
      this.mode = mode;
      this.task = task;
   }

   public final void run() {
      switch (this.mode) {
         case 0: {
            CallbackTask task = this.task;
            String text = "Captured (" + ((SearchActivity)task.owner).capturedPages.size() + ")";
            ((SearchActivity)task.owner).titleText.setText(text);
            return;
         }
         default: {
            CallbackTask task = this.task;
            // The next step is one past the task's argument, so an arg of 2 continues with step 3.
            SearchActivity.onCaptureStep((SearchActivity)task.owner, task.arg + 1);
         }
      }
   }
}
