/*
 * Robolectric tests that drive real-time page translation in Search3Activity from start to finish.
 * Each test calls open, which serves a four-paragraph page from a MockWebServer, writes the user's
 * quota and preferences, goes from the splash through the browse tab's saved-site list and
 * language sheet into the browser, and paints the page into the WebView's background. Tests then
 * use helpText to switch real-time mode on and off, and await runs the looper until the view
 * model's processState reaches a given value. The drawn overlay is read back through
 * TesseractBridge and compared with EngineServer.translate. Engine keys are passed as system
 * properties, which stopWeb clears after each test as it shuts the web server down.
 */
package com.dorterio.mangatranslator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.search.ProcessState;
import app.translate.Translator;

import com.dorterio.mangatranslator.ui.SplashActivity;
import com.dorterio.mangatranslator.ui.main.MainActivity;
import com.dorterio.mangatranslator.ui.web.Search3Activity;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import localserver.EngineServer;
import np.NPFog;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.ocr.TesseractBridge;

/** Real-time translation of a web page (Search3Activity), reached from the browse tab. */
@RunWith(RobolectricTestRunner.class)
public class RealtimeTest {
    /**
     * Each line becomes one paragraph of the served page and one drawn line; tests expect each to
     * come back translated to French.
     */
    static final String[] LINES = {"THE QUICK BROWN", "FOX JUMPS OVER", "THE LAZY DOG AND", "THE SLEEPING CAT"};
    /**
     * System property names under which tests supply engine keys; they are set before open and
     * cleared by stopWeb.
     */
    static final String GEMINI = "secrets.getgeminibarulurhadehh", OPENAI = "secrets.getxikuntulkocarkacir1";
    MockWebServer web;
    /**
     * The Firestore user document whose quota field open writes before launch.
     */
    final DocumentReference user = FirebaseFirestore.getInstance().collection("users").document("device-1");
    AppHost host;
    /**
     * URL of the served page, set by open and compared against the browser's URL.
     */
    String pageUrl;

    @After
    public void stopWeb() throws Exception {
        web.shutdown();
        System.clearProperty(GEMINI);
        System.clearProperty(OPENAI);
    }

    /**
     * From the app's start to the real-time browser: a saved site (the local page) is picked in
     * the browse tab, English -> French in the language sheet. quota: the user's stored quota;
     * engine: the stored engine choice, or null.
     */
    Search3Activity open(long quota, Integer engine) throws Exception {
        host = new AppHost();
        Translator.instance = null; // a new app process starts with an empty translation memo
        StringBuilder html = new StringBuilder("<html><body>");
        for (String line : LINES) html.append("<p>").append(line).append("</p>");
        String body = html.append("</body></html>").toString();
        web = new MockWebServer();
        // Every request gets the same page, so /page.html, /second.html and any later load show
        // the same four paragraphs.
        web.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setHeader("Content-Type", "text/html").setBody(body);
            }
        });
        web.start();
        pageUrl = web.url("/page.html").toString();
        // The quota is written before launch, so the app's first read sees it.
        user.set(Collections.singletonMap("quota", quota));
        SharedPreferences.Editor prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences(RuntimeEnvironment.getApplication().getPackageName(), Context.MODE_PRIVATE).edit()
                .putBoolean("introComplete", true).putString("url_list", "[\"" + pageUrl + "\"]");
        // With null, no engine is stored and the default engine is used.
        if (engine != null) prefs.putInt("engine", engine);
        prefs.commit();

        MainActivity main = host.follow(host.launch(SplashActivity.class, new Intent()));
        RecyclerView sites = main.findViewById(NPFog.d(2119701468));
        // The list is scrolled to its last row and the looper is run for 100 ms, so the row with
        // the page URL is attached; only attached children are searched.
        sites.scrollToPosition(sites.getAdapter().getItemCount() - 1);
        idleFor(100);
        for (int i = 0; i < sites.getChildCount(); i++) {
            View row = sites.getChildAt(i);
            if (pageUrl.equals(((TextView) row.findViewById(NPFog.d(2119701134))).getText().toString())) {
                // The click goes to a separate view inside the row whose URL text matches.
                row.findViewById(NPFog.d(2119701135)).performClick();
            }
        }
        AppHost.idle();
        // The browse language sheet opened by the site click; its apply button starts
        // Search3Activity, which host.follow returns.
        DialogFragment sheet = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dlg_browse_lang");
        ((Spinner) sheet.getDialog().findViewById(NPFog.d(2119701064))).setSelection(4); // English
        ((Spinner) sheet.getDialog().findViewById(NPFog.d(2119701071))).setSelection(4); // French
        sheet.getDialog().findViewById(NPFog.d(2119701061)).performClick();
        Search3Activity browser = host.follow(main);
        showPage(browser);
        return browser;
    }

    /**
     * The host's part Robolectric lacks: its WebView takes no frame from its parent and renders
     * no page. The WebView gets its parent's frame, and the page it loaded (fetched from the
     * local server) is drawn as its pixels, one paragraph a line; PixelCopy then captures it.
     */
    static void showPage(Search3Activity browser) throws Exception {
        // Without these edges the WebView has zero size, and PixelCopy would have no area to
        // capture.
        View parent = (View) browser.webView.getParent();
        browser.webView.setRight(parent.getWidth());
        browser.webView.setBottom(parent.getHeight());
        // The page is fetched again from the URL the WebView reports; each paragraph is drawn in
        // 20 px black text on white, at x 20 and from y 60 in 30 px steps, so the four lines sit
        // at 60, 90, 120 and 150.
        String html = new OkHttpClient().newCall(new Request.Builder().url(browser.webView.getUrl()).build()).execute().body().string();
        Bitmap page = Bitmap.createBitmap(parent.getWidth(), parent.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(page);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(20);
        // The non-greedy group keeps paragraphs apart; a greedy one would match from the first <p>
        // to the last </p>.
        Matcher p = Pattern.compile("<p>(.*?)</p>").matcher(html);
        for (int y = 60; p.find(); y += 30) canvas.drawText(p.group(1), 20, y, paint);
        // As its background, the bitmap becomes the pixels the WebView draws.
        browser.webView.setBackground(new BitmapDrawable(browser.getResources(), page));
    }

    static void idleFor(long ms) {
        // Moves the main looper's clock forward by ms and runs every task due in that time, so
        // delayed posts fire without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper (with time) while OCR and engine calls work on their threads. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // At most 300 rounds, each moving the looper clock 100 ms and sleeping 20 ms of real time:
        // up to 30 s of looper time and about 6 s of wall time before the timeout assert.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            idleFor(100);
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    static Object state(Search3Activity browser) {
        // Returned as Object; tests compare it with ProcessState constants.
        return browser.viewModel.processState.getValue();
    }

    /** The text drawn into the translated overlay, read back with OCR. */
    static String overlayText(Search3Activity browser) {
        // The overlay's background must be a BitmapDrawable; the text of each OCR block read as
        // English is joined with newlines, so tests can check contains for each expected line.
        Bitmap drawn = ((BitmapDrawable) browser.overlayContainer.getBackground()).getBitmap();
        StringBuilder text = new StringBuilder();
        for (TesseractBridge.Block block : TesseractBridge.read(TesseractBridge.toImage(drawn), "eng")) {
            text.append(block.text).append('\n');
        }
        return text.toString();
    }

    @Test
    public void realtimeToggleDrawsTranslationOfPageAndSpendsQuota() throws Exception {
        System.setProperty(GEMINI, "gemini-key");
        Search3Activity browser = open(20, null);
        assertEquals(pageUrl, browser.webView.getUrl());
        assertEquals(pageUrl, browser.urlInput.getText().toString());
        // Opening the browser adds the guide dialog, and the status shows the quota in
        // parentheses.
        assertNotNull(browser.getSupportFragmentManager().findFragmentByTag("dlg_realtime_guide"));
        assertEquals("(20)", browser.statusText.getText().toString());

        // helpText is the real-time toggle; its label changes to the stop text at once, before the
        // first capture finishes.
        browser.helpText.performClick();
        assertEquals("Stop Realtime", browser.helpText.getText().toString());
        await(() -> state(browser) == ProcessState.COMPLETE);

        String drawn = overlayText(browser);
        for (String line : LINES) {
            // Each source line must appear in the OCR text as its French translation from
            // EngineServer, so capture, OCR, translation and drawing are all covered.
            assertTrue(drawn, drawn.contains(EngineServer.translate(line, "fr")));
        }
        assertEquals(View.VISIBLE, browser.overlayContainer.getVisibility());
        assertEquals(NPFog.d(2119570327), shadowOf(browser.overlayIcon.getDrawable()).getCreatedFromResId());
        // One more idle lets the quota update settle: the finished frame costs one unit, 20 to 19,
        // and the status shows it too.
        AppHost.idle();
        assertEquals(19, BatchTest.quota());
        assertEquals("(19)", browser.statusText.getText().toString());
    }

    @Test
    public void quotaAtZeroStopsTheLoopWithDialogLeadingToPremium() throws Exception {
        System.setProperty(GEMINI, "gemini-key");
        Search3Activity browser = open(0, null);
        browser.helpText.performClick();
        // With zero quota, the loop stops before translating: the state goes back to START, the
        // toggle reads Start again, nothing is drawn and the quota stays 0.
        await(() -> browser.getSupportFragmentManager().findFragmentByTag("dlg_quotanotneought1") != null);
        assertEquals(ProcessState.START, state(browser));
        assertEquals("Start Realtime", browser.helpText.getText().toString());
        assertEquals(View.GONE, browser.overlayContainer.getVisibility());
        assertNull(browser.overlayContainer.getBackground());
        assertEquals(0, BatchTest.quota());

        DialogFragment dialog = (DialogFragment) browser.getSupportFragmentManager().findFragmentByTag("dlg_quotanotneought1");
        // The dialog's button opens PremiumActivity.
        dialog.getDialog().findViewById(NPFog.d(2119701242)).performClick();
        AppHost.idle();
        ProfileTest.opensPremium(browser);
    }

    /** Engines 1 and 3 take the built-in OpenAI key; engine 1 goes through moderation first. */
    @Test
    public void enginesOneAndThreeUseTheBuiltInKey() throws Exception {
        System.setProperty(OPENAI, "openai-key");
        // One round per engine; each open makes a new host and web server, and clears
        // Translator.instance so a memo from round one cannot answer round two. The round's server
        // is shut down at its end.
        for (int engine : new int[] {1, 3}) {
            Search3Activity browser = open(20, engine);
            browser.helpText.performClick();
            await(() -> state(browser) == ProcessState.COMPLETE);
            assertTrue(overlayText(browser).contains(EngineServer.translate(LINES[1], "fr")));
            web.shutdown();
        }
    }

    /** A key the engine refuses, then no connection to the engine: the code's toasts, no quota spent. */
    @Test
    public void engineFailuresToastAndKeepQuota() throws Exception {
        // https.proxyPort is set back to this server's port in finally, after the second round
        // points it at a closed port.
        String proxyPort = String.valueOf(EngineServer.start().getPort());
        // Binding port 0 takes a free port; closing the socket leaves a port where nothing
        // listens, so engine calls through the proxy cannot connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            // No key property is set in this test; round one expects the refused-request toast,
            // round two the connection-failure toast.
            for (String expected : new String[] {"Request Fail, try again: 403", "Gemini Failed: "}) {
                Search3Activity browser = open(20, null);
                if (expected.startsWith("Gemini")) {
                    closed.close();
                    System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
                }
                browser.helpText.performClick();
                await(() -> ShadowToast.getTextOfLatestToast() != null);
                assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith(expected));
                // A failure leaves the state at PROCESS, draws nothing and spends no quota.
                assertEquals(ProcessState.PROCESS, state(browser));
                assertNull(browser.overlayContainer.getBackground());
                assertEquals(20, BatchTest.quota());
                // Toasts are reset so the next round's await waits for a new one.
                ShadowToast.reset();
                web.shutdown();
            }
        } finally {
            System.setProperty("https.proxyPort", proxyPort);
        }
    }

    /**
     * A touch while a frame is read drops that frame; after release the page is captured only once
     * scrolling has stopped; scrolling down hides the bottom card; a touch hides the translation;
     * the toggle stops the loop.
     */
    @Test
    public void touchScrollAndToggleDriveTheLoop() throws Exception {
        System.setProperty(GEMINI, "gemini-key");
        Search3Activity browser = open(20, null);
        List<Integer> captures = new ArrayList<>(); // scroll position at each capture
        // Records the scroll position each time the state enters PROCESS, that is, at each
        // capture.
        browser.viewModel.processState.observeForever(s -> {
            if (s == ProcessState.PROCESS) captures.add(browser.webView.getScrollY());
        });
        browser.helpText.performClick();
        await(() -> state(browser) == ProcessState.PROCESS);
        assertEquals(View.VISIBLE, browser.translationProgress.getVisibility());
        // A touch while a frame is processed drops it: after isNewChanges turns false, the state
        // is START, the icon has changed and no overlay is drawn.
        touch(browser, MotionEvent.ACTION_DOWN);
        await(() -> !browser.isNewChanges.get());
        assertEquals(ProcessState.START, state(browser));
        assertEquals(NPFog.d(2119570021), shadowOf(browser.overlayIcon.getDrawable()).getCreatedFromResId());
        assertNull(browser.overlayContainer.getBackground());

        // The page is at 80 when the finger lifts; the three posts then move it to 120, 160 and
        // 200 at 50, 150 and 250 ms, so a capture taken before scrolling ends would record a
        // smaller value.
        browser.webView.scrollTo(0, 80);
        touch(browser, MotionEvent.ACTION_UP);
        Handler handler = new Handler(Looper.getMainLooper());
        for (int i = 1; i <= 3; i++) { // the page goes on scrolling after release
            int y = 80 + 40 * i;
            handler.postDelayed(() -> browser.webView.scrollTo(0, y), 100 * i - 50);
        }
        await(() -> state(browser) == ProcessState.COMPLETE);
        // Exactly two captures, 0 from the first start and 200 at the final position, so no frame
        // was taken mid-scroll.
        assertEquals(Arrays.asList(0, 200), captures);
        // Scrolling down moved the bottom card by its full height, out of view.
        assertEquals(browser.cardView.getHeight(), browser.cardView.getTranslationY(), 0f);
        assertEquals(View.VISIBLE, browser.overlayContainer.getVisibility());

        // A new touch hides the overlay and resets the state; scrolling back to 0 plus 400 ms of
        // looper time brings the card back.
        touch(browser, MotionEvent.ACTION_DOWN);
        assertEquals(View.GONE, browser.overlayContainer.getVisibility());
        assertEquals(ProcessState.START, state(browser));
        browser.webView.scrollTo(0, 0);
        idleFor(400);
        assertEquals(0f, browser.cardView.getTranslationY(), 0f);
        // With the loop stopped by the toggle, a release and 500 ms more produce no third capture.
        browser.helpText.performClick();
        assertEquals("Start Realtime", browser.helpText.getText().toString());
        touch(browser, MotionEvent.ACTION_UP);
        idleFor(500);
        assertEquals(2, captures.size());
    }

    static void touch(Search3Activity browser, int action) {
        // A single-pointer event at (10, 10), with down time and event time both now, sent
        // straight to the WebView.
        long now = SystemClock.uptimeMillis();
        browser.webView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
    }

    /** URL box, back and forward through the page history, and the double back press to leave. */
    @Test
    public void browserControls() throws Exception {
        Search3Activity browser = open(20, null);
        browser.urlInput.setText("manga raw");
        // Text that is not a URL becomes a search query with the space percent-encoded; a full URL
        // is loaded as given.
        browser.urlInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("https://www.google.com/search?q=manga%20raw", browser.webView.getUrl());
        String second = web.url("/second.html").toString();
        browser.urlInput.setText(second);
        browser.urlInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(second, browser.webView.getUrl());

        // History entries are pushed on the WebView's shadow so back and forward have somewhere to
        // go; the URL box follows each step.
        shadowOf(browser.webView).pushEntryToHistory(pageUrl);
        shadowOf(browser.webView).pushEntryToHistory(second);
        browser.backButton.performClick();
        assertEquals(pageUrl, browser.urlInput.getText().toString());
        browser.forwardButton.performClick();
        assertEquals(second, browser.urlInput.getText().toString());

        DialogFragment guide = (DialogFragment) browser.getSupportFragmentManager().findFragmentByTag("dlg_realtime_guide");
        guide.getDialog().findViewById(NPFog.d(2119701242)).performClick(); // the guide closed
        AppHost.idle();
        // Closing the guide starts no activity.
        assertNull(shadowOf(browser).getNextStartedActivity());
        // Window focus and field focus are needed before typing, so the URL field's suggestion
        // popup can show.
        browser.getWindow().getDecorView().getViewRootImpl().windowFocusChanged(true);
        browser.urlInput.requestFocus();
        browser.urlInput.setText("rawk");
        await(browser.urlInput::isPopupShowing);
        // The popup is reached through the private mPopup field so its first row can be tapped;
        // that suggestion loads its site.
        ListView rows = ((ListPopupWindow) ReflectionHelpers.getField(browser.urlInput, "mPopup")).getListView();
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0); // the suggestion tapped
        assertEquals("https://rawkuma.com", browser.webView.getUrl());
        // The first press goes back in the page history; after that, one press only shows a toast
        // and a second within the window finishes the activity; waiting 2.1 s lets the window
        // lapse, so the next press only opens a new window.
        browser.getOnBackPressedDispatcher().onBackPressed(); // back in the page history
        assertEquals(pageUrl, browser.webView.getUrl());
        browser.getOnBackPressedDispatcher().onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(browser.isFinishing());
        idleFor(2100);
        browser.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(browser.isFinishing()); // the 2 s window had passed
        browser.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(browser.isFinishing());
    }
}
