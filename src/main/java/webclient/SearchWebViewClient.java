/*
 * Forwards main-frame load errors from a WebView to a listener as a URL string and a description
 * string.
 */
package webclient;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Client of the plain browser: a page that fails to load is reported to errorListener with its
 * address and the WebView's description of the error.
 */
public final class SearchWebViewClient extends WebViewClient {
    public ErrorListener errorListener;

    public interface ErrorListener {
        void onError(String formattedUrl, String errorDescription);
    }

    @Override
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // super is called first, so the WebView's own error handling still runs.
        super.onReceivedError(view, request, error);
        // Failed images, scripts and frames inside a page leave the page as it is.
        if (request.isForMainFrame()) {
            // errorListener must be set before the first main-frame error; a null description
            // arrives as the text "null" through String.valueOf.
            errorListener.onError(request.getUrl().toString(), String.valueOf(error.getDescription()));
        }
    }
}
