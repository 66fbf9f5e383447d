/*
 * Click handler for the Search3Activity browser controls, chosen by mode: 0 goes back, 1 goes
 * forward, 2 toggles realtime capture, and any other value closes the activity. Back and forward
 * act only when the history allows it. They then copy the new current URL into urlInput and reset
 * the capture state.
 */
package app.search;

import android.util.Log;
import android.view.View;

import com.dorterio.mangatranslator.ui.web.Search3Activity;

public final class NavigationClickListener implements View.OnClickListener {
   public final int mode;
   public final Search3Activity activity;

   public NavigationClickListener(Search3Activity activity, int mode) {
      this.mode = mode;
      this.activity = activity;
   }

   public final void onClick(View view) {
      switch (this.mode) {
         case 0: {
            Search3Activity activity = this.activity;
            if (activity.webView.canGoBack()) {
               activity.webView.goBack();
               // The address bar is filled from the history list's current item rather than from a
               // page-load event.
               activity.urlInput.setText(activity.webView.copyBackForwardList().getCurrentItem().getUrl());

               Log.d("Search2Activity", "onClick: back url: " + activity.webView.copyBackForwardList().getCurrentItem().getUrl());

               Search3Activity.resetState(activity);
            }
            return;
         }
         case 1: {
            Search3Activity activity = this.activity;
            if (activity.webView.canGoForward()) {
               activity.webView.goForward();
               activity.urlInput.setText(activity.webView.copyBackForwardList().getCurrentItem().getUrl());

               Log.d("Search2Activity", "onClick: forward: " + activity.webView.copyBackForwardList().getCurrentItem().getUrl());

               Search3Activity.resetState(activity);
            }
            return;
         }
         case 2: {
            Search3Activity activity = this.activity;
            // Starting realtime sets state to START, seeds the scroll and schedules a single 100
            // ms scroll-stop poll. Stopping resets the state and hides the overlay.
            if (!activity.isRealtimeOn) {
               activity.viewModel.processState.setValue(ProcessState.START);
               // Seeding lastScrollY with the present position lets the first poll see no change
               // on a still page, so a capture can start right away.
               activity.lastScrollY = activity.webView.getScrollY();
               // Removing any pending poll first keeps a single scroll-stop check queued on the
               // handler.
               activity.handler.removeCallbacks(activity.delayedTask);
               activity.handler.postDelayed(activity.delayedTask, 100);
               activity.overlayContainer.setVisibility(View.VISIBLE);
               activity.helpText.setText("Stop Realtime");
            } else {
               Search3Activity.resetState(activity);
               activity.overlayContainer.setVisibility(View.GONE);
               activity.helpText.setText("Start Realtime");
            }
            // The flag flips only after the branch, so each branch reads the state from before
            // this click.
            activity.isRealtimeOn = !activity.isRealtimeOn;
            break;
         }
         default:
            this.activity.finish();
      }
   }
}
