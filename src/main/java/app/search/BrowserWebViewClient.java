/*
 * Forwards WebView navigation and page-load events to the BrowserCallbacks in listener. Every
 * handler calls the listener directly, so it must be set before the first event. A navigation
 * whose URL does not start with "http" is consumed; any other is reported and then left to the
 * default WebViewClient decision.
 */
package app.search;

import android.graphics.Bitmap;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class BrowserWebViewClient extends WebViewClient {
   public BrowserCallbacks listener;

   @Override
   public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
      if (request.getUrl() != null) {
         String url = request.getUrl().toString();
         // non-web schemes are swallowed
         if (!url.startsWith("http") && !url.startsWith("https")) {
            // Returning true tells the WebView not to load this URL, and the listener hears
            // nothing.
            return true;
         }

         this.listener.onUrlChanged(url);
      } else {
         // A request without a URL is reported as missing, then still falls through to the default
         // decision.
         this.listener.onUrlMissing();
      }

      return super.shouldOverrideUrlLoading(view, request);
   }

   @Override
   public final void onPageStarted(WebView view, String url, Bitmap favicon) {
      super.onPageStarted(view, url, favicon);
      this.listener.onPageStarted();
   }

   @Override
   public final void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
      this.listener.onPageFinished();
   }
}
