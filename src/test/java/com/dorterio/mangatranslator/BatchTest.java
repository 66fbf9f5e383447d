/*
 * End-to-end Robolectric tests of capturing a comic from a browser page, arranging pages on the
 * process screen, translating them and saving the results. `serve` puts PNG pages drawn by `page`
 * or `bubblePage` on a MockWebServer. `PageShadow` draws those images in place of WebView
 * rendering, so the app's capture code reads real pixels. Each test starts the app through the
 * splash screen with `startMain` and moves from screen to screen with `follow`, while `waitUntil`
 * advances the main looper's clock as background work runs. Translated pages are checked by ML Kit
 * OCR, which expects the drawn text to read as the target code and the source words, as in "id]
 * HELLO".
 */
package com.dorterio.mangatranslator;

import static com.dorterio.mangatranslator.AppHost.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupMenu;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.drawer.DefaultDrawer;
import app.dialog.ConfirmDialog;
import app.dialog.SelectedDetailDialog;
import process.ActivityAdapter;
import app.ui.settings.BrowseLanguageBottomSheet;
import config.SettingsBinding;
import info.InfoDialog;

import com.dorterio.mangatranslator.model.BrowseModel;
import com.dorterio.mangatranslator.model.FlagModel;
import com.dorterio.mangatranslator.model.ResultModel;
import com.dorterio.mangatranslator.model.SelectedModel;
import com.dorterio.mangatranslator.model.HistoryModel;
import com.dorterio.mangatranslator.model.tlx.TlxBlockModel;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;
import com.dorterio.mangatranslator.ui.SplashActivity;
import com.dorterio.mangatranslator.ui.main.MainActivity;
import com.dorterio.mangatranslator.ui.process.ProcessActivity;
import com.dorterio.mangatranslator.ui.result.ResultActivity;
import com.dorterio.mangatranslator.ui.translate.TranslateActivity;
import com.dorterio.mangatranslator.ui.web.SearchActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import np.NPFog;

/** Comic browser capture, the process screen, batch translation and the results. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BatchTest.PageShadow.class)
public class BatchTest {
    /**
     * Server started by serve; it stays null in tests that never serve a page, which stopSite
     * allows for.
     */
    private MockWebServer site;

    /**
     * The host's part: Robolectric's WebView renders nothing, so this draws the images of the
     * loaded page (fetched from the page's server) one under the other, scaled to the view's width,
     * at the view's scroll position (clamped at the page's end, as a browser does).
     */
    @Implements(WebView.class)
    public static class PageShadow extends ShadowWebView {
        /**
         * Decoded images per page URL. The map is static, so repeated draws fetch a page only
         * once, and stopSite clears it so one test's images are never drawn in the next.
         */
        private static final Map<String, List<Bitmap>> PAGES = new HashMap<>();
        @RealObject private WebView view;

        /** Laid out as a plain View: a real WebView fills its box, Robolectric's stays 0x0. */
        @Implementation
        protected boolean setFrame(int left, int top, int right, int bottom) {
            // Calls View.setFrame directly through the reflector, so the view takes the bounds its
            // parent lays out and onDraw gets a real width and height.
            return reflector(Frame.class, view).setFrame(left, top, right, bottom);
        }

        @ForType(View.class)
        interface Frame {
            @Direct
            boolean setFrame(int left, int top, int right, int bottom);
        }

        @Implementation
        protected void onDraw(Canvas canvas) {
            // Each image is scaled to the view's width with its aspect ratio kept, so a 320x280
            // image in a 1080-wide view is 280*1080/320 = 945 px tall; total is the summed height,
            // with integer division truncating.
            List<Bitmap> images = images(getLastLoadedUrl());
            int width = view.getWidth(), total = 0;
            for (Bitmap b : images) total += b.getHeight() * width / b.getWidth();
            // The scroll is clamped to 0..total-height. With total 1890 and a 1200 px view it
            // stops at 690, so a scroll of 1000 still shows the last 1200 px.
            int scroll = Math.min(view.getScrollY(), Math.max(0, total - view.getHeight()));
            // The canvas comes in shifted by the view's own scroll; shifting it back by the excess
            // over the clamp draws the content at the clamped position.
            canvas.translate(0, view.getScrollY() - scroll);
            int y = 0;
            for (Bitmap b : images) {
                int h = b.getHeight() * width / b.getWidth();
                canvas.drawBitmap(b, null, new Rect(0, y, width, y + h), null);
                y += h;
            }
        }

        /**
         * synchronized guards the shared map. On the first use of a URL it blocks to fetch the
         * HTML and then each img src, resolved against the page URL: "p0.png" on /comic becomes
         * /p0.png. Any failure is rethrown as an AssertionError, so the test fails instead of
         * showing an empty page.
         */
        private static synchronized List<Bitmap> images(String url) {
            return PAGES.computeIfAbsent(url, u -> {
                List<Bitmap> list = new ArrayList<>();
                try {
                    OkHttpClient client = new OkHttpClient();
                    String html = client.newCall(new Request.Builder().url(u).build()).execute().body().string();
                    Matcher m = Pattern.compile("<img src=\"([^\"]+)\"").matcher(html);
                    while (m.find()) {
                        byte[] png = client.newCall(new Request.Builder().url(HttpUrl.get(u).resolve(m.group(1))).build()).execute().body().bytes();
                        list.add(BitmapFactory.decodeByteArray(png, 0, png.length));
                    }
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
                return list;
            });
        }
    }

    @After
    public void stopSite() throws Exception {
        // Clearing the cache is needed because it is static and would otherwise outlive this test.
        PageShadow.PAGES.clear();
        if (site != null) site.shutdown();
    }

    static Paint paint(int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        // Size 34 is large enough for OCR to read once read() doubles it.
        paint.setTextSize(34);
        return paint;
    }

    /** A page of the comic: big dark text lines on white. */
    static Bitmap page(int width, int height, String... lines) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        // Lines start at x 30 with baselines 80, 140, 200 and so on, 60 px apart; a 280 px page
        // holds four lines.
        for (int i = 0; i < lines.length; i++) canvas.drawText(lines[i], 30, 80 + i * 60, paint(Color.BLACK));
        return bitmap;
    }

    /** A grey page with one white speech bubble holding a word. */
    static Bitmap bubblePage(String word) {
        Bitmap bitmap = Bitmap.createBitmap(320, 280, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.GRAY);
        // The bubble covers 60..250 across and 90..180 down, with corner radius 30; the word's
        // baseline at 148 falls inside it.
        canvas.drawRoundRect(60, 90, 250, 180, 30, 30, paint(Color.WHITE));
        canvas.drawText(word, 80, 148, paint(Color.BLACK));
        return bitmap;
    }

    /** The page as decoded from a file (an archive import decodes so): an immutable bitmap. */
    static Bitmap decoded(Bitmap page) {
        // A PNG round trip through BitmapFactory gives an immutable bitmap with the same pixels,
        // unlike the mutable one page() draws on.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        page.compress(Bitmap.CompressFormat.PNG, 100, png);
        return BitmapFactory.decodeByteArray(png.toByteArray(), 0, png.size());
    }

    static Bitmap decode(File file) throws Exception {
        try (InputStream in = Files.newInputStream(file.toPath())) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /** Serves /comic: an HTML page holding the given page images. */
    String serve(Bitmap... pages) throws Exception {
        StringBuilder html = new StringBuilder("<html><body>");
        Map<String, Buffer> files = new HashMap<>();
        // Page i is served at /p<i>.png and referenced by that relative src in the HTML, in order.
        for (int i = 0; i < pages.length; i++) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            pages[i].compress(Bitmap.CompressFormat.PNG, 100, png);
            files.put("/p" + i + ".png", new Buffer().write(png.toByteArray()));
            html.append("<img src=\"p").append(i).append(".png\">");
        }
        String page = html.append("</body></html>").toString();
        site = new MockWebServer();
        site.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                Buffer file = files.get(request.getPath());
                // Every path that is not an image, /comic included, gets the HTML. The image
                // buffer is cloned because sending a response drains its body, which lets the same
                // image be served again.
                return file == null ? new MockResponse().setBody(page) : new MockResponse().setBody(file.clone());
            }
        });
        site.start();
        return site.url("/comic").toString();
    }

    static void waitUntil(String what, BooleanSupplier done) throws InterruptedException {
        // Up to 1500 rounds, each advancing the looper clock 100 ms (so delayed tasks such as
        // capture intervals fire) and sleeping 20 ms of real time for background threads: about 30
        // s real and 150 s of looper time.
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // The assertion names what was awaited, so a timeout reads "waited for <what>".
        assertTrue("waited for " + what, done.getAsBoolean());
    }

    /** App start to the main screen, with the comic site saved as the browse model. */
    MainActivity startMain(AppHost host, String url) throws Exception {
        // Skips the intro and stores the comic site as the browse model JSON, which the home
        // screen's browser button opens.
        ProfileTest.app().preferences.edit().putBoolean("introComplete", true)
                .putString("browser_model", new Gson().toJson(new BrowseModel("Comic", "", url))).apply();
        System.setProperty("secrets.getgeminibarulurhadehh", "gemini-test-key");
        // The splash screen is launched, and whatever it starts is followed, which the return type
        // expects to be MainActivity.
        return host.follow(host.launch(SplashActivity.class, new Intent()));
    }

    /** Home tab -> browser button -> language sheet (English to Indonesian) -> capture browser. */
    SearchActivity openBrowser(AppHost host, MainActivity main, boolean advanced) throws Exception {
        main.bottomNav.setSelectedItemId(R.id.nav_home);
        AppHost.idle();
        main.findViewById(NPFog.d(2119701029)).performClick();
        AppHost.idle();
        BrowseLanguageBottomSheet sheet = (BrowseLanguageBottomSheet) main.getSupportFragmentManager().findFragmentByTag("dlg_browse_lang");
        // Spinner positions 4 and 2 select English and Indonesian, as the process screen's
        // language texts later confirm.
        sheet.sourceSpinner.setSelection(4);
        sheet.targetSpinner.setSelection(2);
        if (advanced) {
            // The advanced model has to be downloaded first: the confirm dialog's positive button
            // starts the download, and the button is checked once it is done.
            sheet.advancedModelButton.performClick();
            AppHost.idle();
            ((ConfirmDialog) sheet.getChildFragmentManager().findFragmentByTag("confirm-download-model")).positiveButton.performClick();
            waitUntil("model download", sheet.advancedModelButton::isChecked);
        }
        // The language button starts the capture browser, which follow then launches.
        sheet.languageButton.performClick();
        return host.follow(main);
    }

    /** Process screen -> start -> translate screen -> result screen, once the pages are saved. */
    static ResultActivity translate(AppHost host, ProcessActivity process) throws Exception {
        process.startButton.performClick();
        // Translation runs in the background; the translate screen and then the result screen are
        // started only once work has been posted back, so each start is awaited before it is
        // followed.
        waitUntil("translate screen", () -> started(process));
        TranslateActivity translate = host.follow(process);
        waitUntil("result screen", () -> started(translate));
        // The status is read before following, while the translate screen still shows the run's
        // progress text.
        assertTrue(translate.statusText.getText().toString().startsWith("Translating...\n"));
        ResultActivity result = host.follow(translate);
        // The result screen is ready once its progress indicator hides, after the pages are saved.
        return ready(result, () -> result.progressIndicator.getVisibility() != View.VISIBLE);
    }

    /** OCR reads the text on the page (at twice its size, for the small drawn text). */
    static void assertReads(String text, Bitmap page) throws Exception {
        String read = read(page);
        assertTrue(read, read.contains(text));
    }

    static String read(Bitmap page) throws Exception {
        // Doubling with filtering turns the 34 px text into about 68 px before OCR.
        Bitmap big = Bitmap.createScaledBitmap(page, page.getWidth() * 2, page.getHeight() * 2, true);
        Task<Text> task = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS).process(InputImage.fromBitmap(big, 0));
        waitUntil("ocr", task::isComplete);
        // Runs of whitespace, line breaks included, become single spaces, so a phrase split over
        // lines still matches "id] HELLO".
        return task.getResult().getText().replaceAll("\\s+", " ");
    }

    /** Scan button; the page script's result is handed back as the page would ("null"). */
    static void scan(SearchActivity browser) throws Exception {
        browser.captureButton.performClick();
        // Robolectric runs no page script, so the capture's callback is handed "null" as the page
        // would return it, and the capture goes on.
        shadowOf(browser.webView).getLastEvaluatedJavascriptCallback().onReceiveValue("null");
        waitUntil("process screen", () -> started(browser));
    }

    static <T extends Activity> T ready(T activity, BooleanSupplier done) throws Exception {
        waitUntil(activity.getClass().getSimpleName(), done);
        return activity;
    }

    /** The process screen fed as the capture browser feeds it: pages in the view model. */
    static ProcessActivity process(AppHost host, MainActivity main, SelectedModel... pages) throws Exception {
        // The pages are put in the shared view model and the screen is opened with from_browser
        // set, as the capture browser does. It is ready once imageAdapter exists.
        main.viewModel.selectedModels.setValue(new ArrayList<>(Arrays.asList(pages)));
        ProcessActivity process = host.launch(ProcessActivity.class, new Intent(main, ProcessActivity.class).putExtra("from_browser", true));
        return ready(process, () -> process.imageAdapter != null);
    }

    /** A page as the capture browser makes it: one name in both roles. */
    static SelectedModel captured(String name, long date, Bitmap page) {
        // The date is what the sort menu's item 2 orders by.
        return new SelectedModel(name, name, date, page, true);
    }

    /** The process screen's sort menu: 0 default, 1 file name, 2 date. */
    static void sort(ProcessActivity process, int item) {
        process.optionText.performClick();
        // Robolectric shows no real menu, so the item is chosen through the menu's click listener.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(item));
    }

    static List<String> names(ProcessActivity process) {
        List<String> names = new ArrayList<>();
        // imageList holds plain Objects, and each is cast to SelectedModel to read its name.
        for (Object page : process.imageList) names.add(((SelectedModel) page).getFileName());
        return names;
    }

    static long quota() {
        // The quota stored for user device-1. The tests expect 20 before a run that spends quota
        // and 18 after two pages are translated.
        return FirebaseFirestore.getInstance().collection("users").document("device-1").get().getResult().getLong("quota");
    }

    static String info(FragmentActivity activity) {
        // Idling first commits the dialog fragment so the tag lookup finds it.
        AppHost.idle();
        return ((InfoDialog) activity.getSupportFragmentManager().findFragmentByTag("dialog_info")).message;
    }

    @Test
    public void scannedPagesAreTranslatedSavedAndListed() throws Exception {
        AppHost host = new AppHost();
        // Two served pages: the first with two lines, the second with one.
        MainActivity main = startMain(host, serve(page(320, 280, "HELLO FRIEND", "WHERE ARE YOU"), page(320, 280, "THE CAT IS HERE")));
        SearchActivity browser = openBrowser(host, main, false);
        assertEquals(site.url("/comic").toString(), shadowOf(browser.webView).getLastLoadedUrl());
        ((SettingsBinding) browser.getSupportFragmentManager().findFragmentByTag("config_dlg")).getView().findViewById(R.id.button_save_settings).performClick();
        // Page by page until a capture equals the last one (the page's end).
        scan(browser);
        // The two served images become two captured pages.
        ProcessActivity process = host.follow(browser);
        ready(process, () -> process.imageAdapter != null);
        assertEquals("Selected Image (2)", process.countText.getText().toString());
        assertEquals("English", process.sourceLanguageText.getText().toString());
        assertEquals("Indonesian", process.targetLanguageText.getText().toString());
        assertEquals(2, process.imagesRecyclerView.getChildCount());
        ResultActivity result = translate(host, process);
        // The quota of 20 went down by one for each of the two pages.
        assertEquals(18, quota());
        assertEquals("2 Image Translated", result.countText.getText().toString());
        assertEquals(2, result.resultList.getAdapter().getItemCount());
        // Saved pages are named page_1.jpg, page_2.jpg and so on, in order, under
        // saves/translated/<tlxName> in external files.
        File dir = new File(result.getExternalFilesDir(null), "saves/translated/" + result.tlxName);
        assertReads("id] HELLO", decode(new File(dir, "page_1.jpg")));
        assertReads("id] THE CAT", decode(new File(dir, "page_2.jpg")));
        HistoryModel[] history = new Gson().fromJson(result.app.preferences.getString("history", ""), HistoryModel[].class);
        assertEquals(result.tlxName, history[0].getFolderName());
        assertEquals(2, history[0].getItemList().size());
    }

    @Test
    public void scanningStopsAtTheFreeLimit() throws Exception {
        AppHost host = new AppHost();
        Bitmap strip = Bitmap.createBitmap(320, 12000, Bitmap.Config.ARGB_8888);
        // 40 px bands whose colour follows y (red y mod 256, green y/256 mod 256; y = 280 gives
        // rgb(24, 1, 90)), so no two captures are alike and the scan never finds a repeat. It
        // stops at 30 pages instead.
        for (int y = 0; y < 12000; y += 40) new Canvas(strip).drawRect(0, y, 320, y + 40, paint(Color.rgb(y % 256, y / 256 % 256, 90)));
        SearchActivity browser = openBrowser(host, startMain(host, serve(strip)), false);
        scan(browser);
        assertEquals(30, browser.capturedPages.size());
    }

    @Test
    public void manualCapturesWithTheAdvancedModel() throws Exception {
        AppHost host = new AppHost();
        SearchActivity browser = openBrowser(host, startMain(host, serve(bubblePage("HELLO"), bubblePage("GOODBYE"))), true);
        SettingsBinding settings = (SettingsBinding) browser.getSupportFragmentManager().findFragmentByTag("config_dlg");
        settings.manualSwitch.setChecked(true);
        // Only the 49 save shows the range toast; it is still the latest toast after the 500 save.
        for (String interval : new String[] {"49", "500"}) {
            settings.intervalInput.setText(interval);
            settings.getView().findViewById(R.id.button_save_settings).performClick();
            AppHost.idle();
        }
        assertEquals("Interval range 50 - 5000", ShadowToast.getTextOfLatestToast());
        // In manual mode the capture button reads DONE, and the search button takes each capture
        // and shows the running count.
        assertEquals("DONE", browser.captureButton.getText().toString());
        for (int i = 1; i <= 2; i++) {
            browser.searchButton.performClick();
            shadowOf(browser.webView).getLastEvaluatedJavascriptCallback().onReceiveValue("null");
            assertEquals("Capture (" + i + ")", browser.searchButton.getText().toString());
        }
        browser.captureButton.performClick();
        // The advanced choice made in the language sheet is stored as the visionModel preference.
        assertEquals("advanced", browser.app.preferences.getString("visionModel", ""));
        ProcessActivity process = host.follow(browser);
        ResultActivity result = translate(host, ready(process, () -> process.imageAdapter != null));
        assertEquals("2 Image Translated", result.countText.getText().toString());
        assertReads("id] HELLO", (Bitmap) result.translatedItems.get(0));
        assertReads("id] GOODBYE", (Bitmap) result.translatedItems.get(1));
    }

    @Test
    public void tallPagesAreCutSortedReorderedAndTheirPartsTranslated() throws Exception {
        AppHost host = new AppHost();
        MainActivity main = startMain(host, "");
        main.viewModel.sourceFlag.setValue(new FlagModel("English", "en"));
        main.viewModel.targetFlag.setValue(new FlagModel("Indonesian", "id"));
        Bitmap tall = page(320, 900, "TOP TEXT");
        // The bottom text's baseline lands at 660+80 = 740, inside the second slice (640..900), so
        // each slice holds one text.
        new Canvas(tall).drawBitmap(page(320, 200, "BOTTOM TEXT"), 0, 660, null);
        // Dates are page-10 = 1, page-2 = 2 and page-1 = 3; before sorting the list keeps the
        // given order, with the slices in place of the tall page.
        ProcessActivity process = process(host, main, captured("page-2", 2, page(320, 280, "GOOD NIGHT")),
                captured("page-10", 1, tall), captured("page-1", 3, decoded(page(320, 280, "SEE YOU"))));
        // 320x900 is taller than 2.5 widths: cut into slices at most two widths tall.
        assertEquals(Arrays.asList("page-2", "page-10_part1", "page-10_part2", "page-1"), names(process));
        // The count is of pages after cutting: three captured, four listed.
        assertEquals("Selected Image (4)", process.countText.getText().toString());
        // The first slice is 2*320 = 640 px and the second holds the rest, 900-640 = 260.
        assertEquals(260, ((SelectedModel) process.imageList.get(2)).getBitmap().getHeight());
        // By date: both page-10 slices (1), then page-2 (2), then page-1 (3).
        sort(process, 2);
        assertEquals(Arrays.asList("page-10_part1", "page-10_part2", "page-2", "page-1"), names(process));
        AppHost.idle();
        RecyclerView list = process.imagesRecyclerView;
        // Moving 0 to 3 swaps the two ends rather than shifting the rows between them: part1 and
        // page-1 change places.
        new ActivityAdapter(process).onMove(list, list.findViewHolderForAdapterPosition(0), list.findViewHolderForAdapterPosition(3));
        assertEquals(Arrays.asList("page-1", "page-10_part2", "page-2", "page-10_part1"), names(process));
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(NPFog.d(2119701158)).performClick();
        AppHost.idle();
        // The tapped view in the first row opens the page's detail dialog.
        assertTrue(process.getSupportFragmentManager().findFragmentByTag("selected_detail_dialog") instanceof SelectedDetailDialog);
        process.actionImage.performClick();
        assertEquals(process.getString(NPFog.d(2118324800)), info(process));
        // A page decoded immutable is still drawn on.
        assertFalse(((SelectedModel) process.imageList.get(0)).getBitmap().isMutable());
        ResultActivity result = translate(host, process);
        assertEquals("4 Image Translated", result.countText.getText().toString());
        // Results follow the reordered list: index 0 is page-1 ("SEE YOU"), 1 the lower slice, 3
        // the upper slice.
        assertReads("id] SEE", (Bitmap) result.translatedItems.get(0));
        assertReads("id] BOTTOM", (Bitmap) result.translatedItems.get(1));
        assertReads("id] TOP", (Bitmap) result.translatedItems.get(3));
    }

    @Test
    public void confirmedExitStopsTheRun() throws Exception {
        AppHost host = new AppHost();
        MainActivity main = startMain(host, "");
        main.viewModel.sourceFlag.setValue(new FlagModel("English", "en"));
        main.viewModel.targetFlag.setValue(new FlagModel("Indonesian", "id"));
        ProcessActivity process = process(host, main, captured("page-1", 1, page(320, 280, "HELLO")),
                captured("page-2", 2, page(320, 280, "GOOD NIGHT")), captured("page-3", 3, page(320, 280, "SEE YOU")));
        process.startButton.performClick();
        waitUntil("translate screen", () -> started(process));
        TranslateActivity translate = host.follow(process);
        // Cancelled: the run goes on; confirmed: the page in flight ends and no other starts.
        for (int button = 0; button < 2; button++) {
            translate.getOnBackPressedDispatcher().onBackPressed();
            AppHost.idle();
            ConfirmDialog dialog = (ConfirmDialog) translate.getSupportFragmentManager().findFragmentByTag("dialog_close");
            (button == 0 ? dialog.negativeButton : dialog.positiveButton).performClick();
            AppHost.idle();
            // Cancelling leaves the screen open; confirming finishes it.
            assertEquals(button == 1, translate.isFinishing());
        }
        // index is read after the confirm; once results reaches that count, the page in flight has
        // ended, and index staying the same shows no other page began.
        int inFlight = translate.index;
        waitUntil("page in flight", () -> translate.results.size() == inFlight);
        AppHost.idle();
        assertEquals(inFlight, translate.index);
        // No result screen is started after the exit.
        assertFalse(started(translate));
    }

    @Test
    public void startChecksGiveTheirMessagesInOrder() throws Exception {
        AppHost host = new AppHost();
        MainActivity main = startMain(host, "");
        // 21 pages, one more than a single run allows.
        SelectedModel[] pages = new SelectedModel[21];
        for (int i = 0; i < pages.length; i++) pages[i] = captured("page-" + i, i, page(220, 100, "HELLO"));
        ProcessActivity process = process(host, main, pages);
        main.viewModel.sourceFlag.setValue(new FlagModel("Select language", "none"));
        main.viewModel.targetFlag.setValue(new FlagModel("English", "en"));
        // Each step changes one input and expects the next check's message, so the checks run in a
        // fixed order and stop at the first that fails.
        process.startButton.performClick();
        assertEquals(process.getString(NPFog.d(2118325180)), info(process));
        main.viewModel.sourceFlag.setValue(new FlagModel("English", "EN"));
        process.startButton.performClick();
        assertEquals(process.getString(NPFog.d(2118325176)), info(process));
        main.viewModel.sourceFlag.setValue(new FlagModel("Japanese", "ja"));
        process.engine = 0;
        process.startButton.performClick();
        assertEquals(process.getString(NPFog.d(2118325181)), info(process));
        process.engine = 2;
        process.startButton.performClick();
        // Engine 2 spends quota: 21 pages against the 20 left.
        assertEquals("Not enough quota: 20 pages left today.", info(process));
        process.engine = 5;
        process.startButton.performClick();
        // Engine 5 skips the quota check but is still held to 20 pages per run.
        assertEquals("At most 20 pages can be translated at once.", info(process));
        // Removing a page brings the batch to the limit; engines above 3 spend no quota.
        process.imagesRecyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(NPFog.d(2119701163)).performClick();
        assertEquals("Selected Image (20)", process.countText.getText().toString());
        process.startButton.performClick();
        // The started intent carries the source code and engine, and the quota is untouched at 20.
        Intent next = shadowOf(process).getNextStartedActivity();
        assertEquals("ja", next.getStringExtra("langFrom"));
        assertEquals(5, next.getIntExtra("engine", 0));
        assertEquals(20, quota());
        // No DeepL key: each page's translation fails with the engine's message and is left out.
        TranslateActivity translate = host.launch(TranslateActivity.class, next);
        waitUntil("result screen", () -> started(translate));
        assertEquals("DeepL Failed: DeepL Error: 403 Client Error", ShadowToast.getTextOfLatestToast());
        // With every page failed, the result screen has nothing to show and finishes at once.
        assertTrue(host.follow(translate).isFinishing());
    }

    static ResultActivity result(AppHost host, MainActivity main, String name) throws Exception {
        // Two 100x100 results and an empty history; the result screen saves them itself when it
        // opens with the given tlxName.
        main.viewModel.results.setValue(Arrays.asList(new ResultModel(null, page(100, 100, "A"), "en", "id"), new ResultModel(null, page(100, 100, "B"), "en", "id")));
        main.viewModel.history.setValue(new ArrayList<>());
        ResultActivity result = host.launch(ResultActivity.class, new Intent(main, ResultActivity.class).putExtra("tlxName", name));
        return ready(result, () -> result.progressIndicator.getVisibility() != View.VISIBLE);
    }

    @Test
    public void resultsAreSavedOnceFailuresReportedAndBackClears() throws Exception {
        AppHost host = new AppHost();
        MainActivity main = startMain(host, "");
        File saves = new File(main.getExternalFilesDir(null), "saves");
        // A plain file named saves stands where the folder must go, so creating
        // saves/translated/run-1 fails for both images, and no history entry is written.
        Files.write(saves.toPath(), new byte[0]);
        ResultActivity failed = result(host, main, "run-1");
        AppHost.idle();
        assertEquals("2 Images failed to save: Stored: /Android/data/com.dorterio.mangatranslator/files/saves/translated/run-1",
                ((InfoDialog) failed.getSupportFragmentManager().findFragmentByTag("dialog_save")).message);
        assertEquals("[]", main.baseApplication.preferences.getString("history", "[]"));
        // Once the file is removed, run-2 can create its folder and save.
        saves.delete();
        ResultActivity saved = result(host, main, "run-2");
        assertEquals("Name: run-2\nSource: English\nTarget: Indonesian", saved.detailText.getText().toString());
        // Saving run-2 a second time adds no second history entry and no extra files.
        result(host, main, "run-2");
        assertEquals(1, new Gson().fromJson(main.baseApplication.preferences.getString("history", ""), HistoryModel[].class).length);
        assertEquals(2, new File(saves, "translated/run-2").list().length);
        saved.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(saved.isFinishing());
        // Back clears the results in the view model as the screen finishes.
        assertNull(main.viewModel.results.getValue());
    }

    /** A translation too long for its block at the block's own size is set smaller, inside its box. */
    @Test
    public void longTranslationIsFittedInsideItsBox() {
        // A 400x300 white page with a 100x40 block at (150,120); the text is far too long to fit
        // at the block's size.
        Bitmap page = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        page.eraseColor(Color.WHITE);
        new DefaultDrawer(Typeface.DEFAULT).drawBlock(new TlxBlockModel(new Rect(150, 120, 250, 160)), 400, 300,
                "This translation is much longer than the little bubble it came from", new Canvas(page), false);
        // 40% of the 40 px height is 16: 120-16 = 104 and 160+16 = 176, with the width unchanged.
        Rect box = new Rect(150, 104, 250, 176); // the block with the 40% of its height added above and below
        int inked = 0;
        for (int y = 0; y < page.getHeight(); y++) {
            for (int x = 0; x < page.getWidth(); x++) {
                // A pixel with red below 128 counts as ink on the white page; ink outside the box
                // fails with its coordinates.
                if (Color.red(page.getPixel(x, y)) < 128) {
                    assertTrue("ink at " + x + "," + y, box.contains(x, y));
                    inked++;
                }
            }
        }
        // More than 100 inked pixels shows the text was drawn, not dropped to fit.
        assertTrue(inked > 100);
    }
}
