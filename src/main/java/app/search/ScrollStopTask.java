/*
 * Polls the Search3Activity web view every 100 ms until its scroll position holds still, then
 * captures the visible web view with PixelCopy and hands the bitmap to PixelCopyCallback. Mode 0
 * runs that poll. Any other mode hides the overlay and restores the Start Realtime label.
 */
package app.search;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.PixelCopy;
import android.view.View;

import com.dorterio.mangatranslator.ui.web.Search3Activity;

public final class ScrollStopTask implements Runnable {
   public final int mode;
   public final Search3Activity activity;

   public ScrollStopTask(Search3Activity activity, int mode) {
      this.mode = mode;
      this.activity = activity;
   }

   public final void run() {
      switch (this.mode) {
         case 0: {
            Search3Activity activity = this.activity;
            int scrollY = activity.webView.getScrollY();
            // lastScrollY holds the last seen scrollY. If it was seeded at 0 and this run sees 240,
            // it stores 240 and re-posts; the next run seeing 240 starts the capture.
            int lastScrollY = activity.lastScrollY;
            // keep polling until the scroll position stops changing
            if (lastScrollY != scrollY) {
               activity.lastScrollY = scrollY;
               Log.d("Search2Activity", "run: detect scroll new change: " + activity.lastScrollY);
               activity.handler.postDelayed(this, 100);
               return;
            }

            Log.d("Search2Activity", "run: detect scroll stop: " + lastScrollY);
            // Setting PROCESS before the copy lets a touch during the copy or recognition mark
            // isNewChanges.
            activity.viewModel.processState.setValue(ProcessState.PROCESS);

            Bitmap bitmap = Bitmap.createBitmap(activity.webView.getWidth(), activity.webView.getHeight(), Bitmap.Config.ARGB_8888);
            Rect rect = new Rect();
            int[] location = new int[2];
            // PixelCopy.request with a Window takes its source rectangle in window coordinates,
            // hence the view's location in the window.
            activity.webView.getLocationInWindow(location);

            int left = location[0];
            int top = location[1];
            int right = activity.webView.getWidth() + location[0];
            int bottom = activity.webView.getHeight() + location[1];

            // A view at (0, 150) that is 1080 by 1800 gives the rectangle left 0, top 150, right
            // 1080, bottom 1950.
            rect.left = left;
            rect.top = top;
            rect.right = right;
            rect.bottom = bottom;

            Looper mainLooper = Looper.getMainLooper();

            // The main-looper handler delivers the result on the main thread, where the callback
            // can touch views.
            PixelCopy.request(activity.getWindow(), rect, bitmap, new PixelCopyCallback(activity, bitmap), new Handler(mainLooper));
            return;
         }
         default: {
            Search3Activity activity = this.activity;
            activity.overlayContainer.setVisibility(View.GONE);
            activity.helpText.setText("Start Realtime");
         }
      }
   }
}
