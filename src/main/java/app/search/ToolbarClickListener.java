/*
 * Toolbar actions of the SearchActivity page browser, chosen by mode: 0 closes it, 1 and 2 go back
 * and forward and show the new URL as the subtitle, 3 opens the capture settings dialog, 4 starts
 * a capture or hands pages on, 5 hands the captured pages on, and any other mode captures one more
 * page. Mode 4 and the default run the same script that removes fixed and sticky elements, then
 * continue in JsResultCallback: its mode 0 begins the capture sequence and its mode 1 grabs a
 * single page.
 */
package app.search;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.dorterio.mangatranslator.ui.process.ProcessActivity;
import com.dorterio.mangatranslator.ui.web.SearchActivity;

import config.SettingsBinding;

public final class ToolbarClickListener implements View.OnClickListener {
   public final int mode;
   public final SearchActivity activity;

   public ToolbarClickListener(SearchActivity activity, int mode) {
      this.mode = mode;
      this.activity = activity;
   }

   public final void onClick(View view) {
      switch (this.mode) {
         case 0:
            this.activity.finish();
            return;
         case 1: {
            SearchActivity activity = this.activity;
            if (activity.webView.canGoBack()) {
               activity.webView.goBack();
               activity.toolbar.setSubtitle(activity.webView.copyBackForwardList().getCurrentItem().getUrl());
               Log.d("SearchActivity", "onClick: back url: " + activity.webView.copyBackForwardList().getCurrentItem().getUrl());
            }

            return;
         }
         case 2: {
            SearchActivity activity = this.activity;
            if (activity.webView.canGoForward()) {
               activity.webView.goForward();
               activity.toolbar.setSubtitle(activity.webView.copyBackForwardList().getCurrentItem().getUrl());
               Log.d("SearchActivity", "onClick: forward: " + activity.webView.copyBackForwardList().getCurrentItem().getUrl());
            }

            return;
         }
         case 3: {
            SearchActivity activity = this.activity;
            // The settings dialog stays closed once a selection is under way.
            if (!activity.isSelecting) {
               (new SettingsBinding()).show(activity.getSupportFragmentManager(), "dlg_search_config");
            }

            return;
         }
         case 4: {
            SearchActivity activity = this.activity;
            // In manual mode, the collected pages go to ProcessActivity instead of a new
            // selection starting. finish() takes the browser off the back stack.
            if (activity.isManual) {
               // postValue delivers the list to observers on the main thread later, not during
               // this call.
               activity.viewModel.selectedModels.postValue(activity.capturedPages);
               Intent intent = new Intent(activity, ProcessActivity.class);
               // The from_browser extra marks that ProcessActivity was opened from this browser.
               intent.putExtra("from_browser", true);
               activity.startActivity(intent);
               activity.finish();
               return;
            }

            // Setting isSelecting here is what blocks the settings dialog of mode 3.
            activity.isSelecting = true;
            activity.overlayContainer.setVisibility(View.VISIBLE);
            // The overlay appears and the capture button goes away before the script runs.
            activity.captureButton.setVisibility(View.GONE);
            // strip fixed and sticky elements before capturing
            activity.webView.evaluateJavascript("(function () {  document.querySelectorAll('body *').forEach(el => {    const s = getComputedStyle(el);    if (s.position === 'fixed' || s.position === 'sticky') { el.remove(); }  });})();", new JsResultCallback(this, 0));
            return;
         }
         case 5: {
            SearchActivity activity = this.activity;
            // Setting isFinished is the only difference from the manual hand-off path of mode 4.
            activity.isFinished = true;
            activity.viewModel.selectedModels.postValue(activity.capturedPages);
            Intent intent = new Intent(activity, ProcessActivity.class);
            intent.putExtra("from_browser", true);
            activity.startActivity(intent);
            activity.finish();
            return;
         }
         default: {
            SearchActivity activity = this.activity;
            activity.webView.evaluateJavascript("(function () {  document.querySelectorAll('body *').forEach(el => {    const s = getComputedStyle(el);    if (s.position === 'fixed' || s.position === 'sticky') { el.remove(); }  });})();", new JsResultCallback(this, 1));
         }
      }
   }
}
