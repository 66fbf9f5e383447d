/*
 * Touch listener for the Search3Activity web view that drives realtime capture; only mode 0 does
 * anything. A press cancels any pending scroll-stop poll and puts the state back to START. A
 * release or cancel restarts the 100 ms poll from the current scroll position. Moves and other
 * actions are ignored, and every path returns false.
 */
package app.search;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.dorterio.mangatranslator.ui.web.Search3Activity;


public final class TouchHandler implements View.OnTouchListener {
   public final int mode;
   public final Object target;

   public TouchHandler(int mode, Object target) {
      this.mode = mode;
      this.target = target;
   }

   public final boolean onTouch(View view, MotionEvent motionEvent) {
      switch (this.mode) {
         case 0: {
            Search3Activity search3Activity = (Search3Activity)this.target;
            // With realtime off, touches are only logged.
            if (!search3Activity.isRealtimeOn) {
               Log.d("Search2Activity", "onTouch: detect touch disabled");
               break;
            }

            int action = motionEvent.getAction();
            // A cancelled gesture counts as a
            // release, so the scroll-stop poll still starts.
            if (action != MotionEvent.ACTION_DOWN) {
               if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                  Log.d("Search2Activity", "onTouch: detect touch, ACTION: RELEASE (Up)");
                  // Seeding with the current position means a page that has stopped moving is
                  // captured on the first poll.
                  search3Activity.lastScrollY = search3Activity.webView.getScrollY();
                  search3Activity.handler.removeCallbacks(search3Activity.delayedTask);
                  search3Activity.handler.postDelayed(search3Activity.delayedTask, 100);
               }

            } else {
               // A press hides a finished translation and returns state to START; a press during
               // PROCESS sets isNewChanges first.
               if (search3Activity.viewModel.processState.getValue() == ProcessState.COMPLETE) {
                  search3Activity.overlayContainer.setVisibility(View.GONE);
               }
               if (search3Activity.viewModel.processState.getValue() == ProcessState.PROCESS) {
                  search3Activity.isNewChanges.set(true);
               }
               search3Activity.viewModel.processState.setValue(ProcessState.START);
               // Removing the pending poll stops a capture from starting while the finger is down.
               search3Activity.handler.removeCallbacks(search3Activity.delayedTask);

               Log.d("Search2Activity", "onTouch: detect touch, ACTION: TOUCH (Down)");
            }
            break;
         }
      }

      // Returning false leaves the event unconsumed, so the web view still receives it and
      // scrolls.
      return false;
   }
}
