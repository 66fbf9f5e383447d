/*
 * Launches Search2Activity directly and checks its toolbar, progress indicator and start page. It
 * also checks that scrolling down hides the toolbar and scrolling up shows it, and that only a
 * main-frame load error replaces the page with an error page. The WebView client's error callback
 * is called directly, with the small request and error objects built at the end of the file.
 */
package com.dorterio.mangatranslator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;

import com.dorterio.mangatranslator.ui.web.Search2Activity;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/**
 * The plain browser (Search2Activity). Nothing in the app starts it; the host starts it by an intent
 * naming it.
 */
@RunWith(RobolectricTestRunner.class)
public class PlainBrowserTest {
    Search2Activity open() throws Exception {
        // An empty intent is all the activity needs to load its start page.
        return new AppHost().launch(Search2Activity.class, new Intent());
    }

    @Test
    public void opensWithToolbarProgressAndStartPage() throws Exception {
        Search2Activity browser = open();
        assertEquals(View.VISIBLE, browser.toolbar.getVisibility());
        assertEquals(View.VISIBLE, browser.progressIndicator.getVisibility());
        assertEquals("https://www.google.com", shadowOf(browser.webView).getLastLoadedUrl());
    }

    @Test
    public void scrollingDownHidesToolbarAndUpShowsIt() throws Exception {
        Search2Activity browser = open();
        // Scrolling down by 300 px hides the toolbar. Scrolling back to 120 moves up by 180 px and
        // shows it again, even though the page is not back at the top.
        browser.webView.scrollTo(0, 300);
        assertEquals(View.GONE, browser.toolbar.getVisibility());
        browser.webView.scrollTo(0, 120);
        assertEquals(View.VISIBLE, browser.toolbar.getVisibility());
    }

    /** The WebView's part: it reports failed loads to its client, as a device's would. */
    @Test
    public void mainPageLoadErrorShowsErrorPageWithDescription() throws Exception {
        Search2Activity browser = open();
        ShadowWebView web = shadowOf(browser.webView);
        // A failed sub-resource load leaves the page alone: no error page is loaded and the
        // progress indicator stays shown.
        web.getWebViewClient().onReceivedError(browser.webView, request("https://www.google.com/logo.png", false), error("net::ERR_TIMED_OUT"));
        assertNull(web.getLastLoadDataWithBaseURL());
        assertEquals(View.VISIBLE, browser.progressIndicator.getVisibility());

        web.getWebViewClient().onReceivedError(browser.webView, request("https://www.google.com", true), error("net::ERR_NAME_NOT_RESOLVED"));
        ShadowWebView.LoadDataWithBaseURL page = web.getLastLoadDataWithBaseURL();
        // The failure's description is embedded in the HTML; the data is also the assertion
        // message, so a failure prints the page.
        assertTrue(page.data, page.data.contains("<h1>Error!</h1><p>net::ERR_NAME_NOT_RESOLVED</p>"));
        assertEquals("text/html", page.mimeType);
        // The history entry keeps the failed address rather than the error page.
        assertEquals("https://www.google.com", page.historyUrl);
        assertEquals(View.GONE, browser.progressIndicator.getVisibility());
    }

    static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            // Only the address and the main-frame flag vary; the other methods return fixed
            // values.
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    static WebResourceError error(String description) {
        return new WebResourceError() {
            // Always a host-lookup code, because the tests read only the description.
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return description; }
        };
    }
}
