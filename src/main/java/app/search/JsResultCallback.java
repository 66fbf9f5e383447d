/*
 * Receives the result of the script that strips fixed and sticky elements, then continues a
 * SearchActivity capture; the script's returned value is not read. Mode 0 begins a capture
 * sequence, either at once or after scrolling to the top, and any other mode grabs the current web
 * view as one page. Both modes cast the listener to ToolbarClickListener to reach the activity.
 */
package app.search;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;

import androidx.core.view.ViewKt;

import com.dorterio.mangatranslator.model.SelectedModel;
import com.dorterio.mangatranslator.ui.web.SearchActivity;

import app.common.ClickAction;

public final class JsResultCallback implements ValueCallback {
   public final int mode;
   public final View.OnClickListener listener;

   public JsResultCallback(View.OnClickListener listener, int mode) {
      this.mode = mode;
      this.listener = listener;
   }

   public final void onReceiveValue(Object value) {
      switch (this.mode) {
         case 0: {
            ToolbarClickListener clickListener = (ToolbarClickListener)this.listener;

            if (clickListener.activity.isStartTop) {
               Log.d("SearchActivity", "run: scroll top");
               // With start-top on, the view scrolls to the top and continues 500 ms later,
               // so capture starts from the top of the page.
               clickListener.activity.webView.setScrollY(0);

               clickListener.activity.webView.postDelayed(new ClickAction(6, this), 500L);

               return;
            }
            SearchActivity.onCaptureStep(clickListener.activity, 0);
            break;
         }
         default: {
            ToolbarClickListener clickListener = (ToolbarClickListener)this.listener;
            Bitmap bitmap = ViewKt.drawToBitmap(clickListener.activity.webView, Bitmap.Config.ARGB_8888);
            // Names use the count before adding, so the first page is page-0 and the third is
            // page-2.
            String name = "page-" + clickListener.activity.capturedPages.size();
            clickListener.activity.capturedPages.add(new SelectedModel(name, name, System.currentTimeMillis(), bitmap, true));

            if (clickListener.activity.isJumpPage) {
               // Scrolling by one view height puts the next screen of the page in view for a
               // following capture.
               clickListener.activity.webView.scrollBy(0, clickListener.activity.webView.getHeight());
            }

            // The label shows the count after adding, so after the first page it reads Capture
            // (1).
            String text = "Capture (" + clickListener.activity.capturedPages.size() + ")";
            clickListener.activity.searchButton.setText(text);
         }
      }
   }
}
