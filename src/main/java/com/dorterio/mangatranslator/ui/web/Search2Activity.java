/*
 * Shows a web page in a WebView that opens on a search home page, with zooming, wide-viewport
 * layout and a toolbar that appears only while scrolling up. A progress indicator is shown at
 * creation, and here only the client's error callback hides it, replacing the page with an inline
 * error message.
 */
package com.dorterio.mangatranslator.ui.web;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.dorterio.mangatranslator.R;

import androidx.appcompat.app.AppCompatActivity;

import webclient.SearchWebViewClient;

public class Search2Activity extends AppCompatActivity {

    public static final int INITIAL_STATE;

    public WebView webView;
    public CircularProgressIndicator progressIndicator;
    public View overlayView;
    public View retryView;
    public Toolbar toolbar;
    public boolean isFirstLoad = true;

    static {
        INITIAL_STATE = 0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_2);
        // This call sets the whole system UI flag set, so any other flags on the decor view are
        // cleared and only dark status bar icons remain.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        webView = findViewById(R.id.webView);
        progressIndicator = findViewById(R.id.progress_indicator);
        overlayView = findViewById(R.id.overlay_view);
        retryView = findViewById(R.id.retry_view);
        toolbar = findViewById(R.id.toolbar);

        progressIndicator.setVisibility(View.VISIBLE);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setBuiltInZoomControls(true);
        // Pinch zoom stays enabled while the on-screen zoom buttons are hidden.
        settings.setDisplayZoomControls(false);
        settings.setSupportZoom(true);
        settings.setLoadWithOverviewMode(true);
        // Together with overview mode, the page is laid out at its viewport width and then zoomed
        // out to fit the screen.
        settings.setUseWideViewPort(true);

        SearchWebViewClient webViewClient = new SearchWebViewClient();
        webViewClient.errorListener = (formattedUrl, errorDescription) -> {
            progressIndicator.setVisibility(View.GONE);
            String errorHTML = "<html><body><h1>Error!</h1><p>" + errorDescription + "</p></body></html>";
            // Passing the failed URL as the history URL makes the back stack record that address
            // instead of a blank page.
            webView.loadDataWithBaseURL(null, errorHTML, "text/html", "UTF-8", formattedUrl);
        };
        webView.setWebViewClient(webViewClient);
        // For example, scrollY going from 300 to 250 shows the toolbar, and a purely horizontal
        // scroll, where Y is unchanged, hides it.
        webView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // show the toolbar only while scrolling up
                toolbar.setVisibility(oldScrollY > scrollY ? View.VISIBLE : View.GONE);
            }
        });
        // This load happens after the client is attached, so a failure here reaches the error
        // listener.
        webView.loadUrl("https://www.google.com");
    }
}
