/*
 * Events a browser client reports: a changed or missing URL, and page start and finish.
 */
package app.search;

public interface BrowserCallbacks {
   void onUrlMissing();

   void onUrlChanged(String url);

   void onPageStarted();

   void onPageFinished();
}
