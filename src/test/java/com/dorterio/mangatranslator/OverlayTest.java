/*
 * Drives the home screen's overlay card through MainActivity and runs ScreenService under
 * Robolectric, with the screen capture fed from a bitmap the test draws. startHome opens
 * MainActivity on the home tab. prompt walks the card's language sheet to the capture request, and
 * startOverlay answers that request and starts the service from the intent the app sent. The
 * ScreenFrames shadow hands each capture the static bitmap that capture() stores, as a padded RGBA
 * Frame. inkIn then keeps only the black ink in the overlay's preview and reads it back with OCR.
 * startHome must run first, since every other helper uses the main and home fields it sets.
 */
package com.dorterio.mangatranslator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.media.Image;
import android.media.ImageReader;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.browse.HomeFragment;
import app.browse.HomeFragment2;
import app.browse.ProfileFragment;

import app.ui.settings.BrowseLanguageBottomSheet;

import com.dorterio.mangatranslator.services.ScreenService;
import com.dorterio.mangatranslator.ui.SplashActivity;
import com.dorterio.mangatranslator.ui.main.MainActivity;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import np.NPFog;

import standin.ocr.TesseractBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNativeImageReader;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/** The home screen's overlay card, the capture prompt and ScreenService. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OverlayTest.ScreenFrames.class, qualifiers = "xhdpi")
public class OverlayTest {
    /** The screen is drawn in dp on an xhdpi display: its drawn translations are large enough to read back. */
    static final int DENSITY = 2;

    /**
     * The host's part: Robolectric's ImageReader gets no pixels from its Surface (its images are
     * blank, and acquireLatestImage never returns once a frame is queued), and without a real
     * MediaProjection nothing mirrors the screen. The capture step gets the screen this test draws.
     */
    @Implements(value = ImageReader.class, isInAndroidSdk = false)
    public static class ScreenFrames extends ShadowNativeImageReader {
        /**
         * Static so the test can set it while Robolectric owns the shadow instance. Null makes
         * acquireLatestImage return null, which the tests expect to surface as a capture failure.
         * The value stays until a test changes it.
         */
        static Bitmap screen;

        @Implementation
        protected Image acquireLatestImage() {
            // Each call builds a fresh Frame from the current bitmap, so a new screen shows up on
            // the very next capture.
            return screen == null ? null : new Frame(screen);
        }
    }

    /** An RGBA_8888 image of the bitmap, rows padded as a display's buffers are. */
    static final class Frame extends Image {
        final Bitmap bitmap;
        /**
         * Bytes per row: the width plus 16 padding pixels, at 4 bytes each. A 300-pixel-wide
         * bitmap gives (300 + 16) * 4 = 1264 bytes, of which the last 64 are padding.
         */
        final int stride;
        final ByteBuffer buffer;

        Frame(Bitmap bitmap) {
            this.bitmap = bitmap;
            stride = (bitmap.getWidth() + 16) * 4;
            // A new buffer is zero-filled, and the padding bytes are never written, so they stay
            // zero.
            buffer = ByteBuffer.allocateDirect(stride * bitmap.getHeight());
            for (int y = 0; y < bitmap.getHeight(); y++) {
                for (int x = 0; x < bitmap.getWidth(); x++) {
                    int c = bitmap.getPixel(x, y);
                    // Pixels are placed by absolute position rather than appended, so every row
                    // starts at y * stride and the row's padding is skipped. In that 300-wide
                    // bitmap, pixel (2, 1) lands at 1264 + 8 = 1272.
                    buffer.position(y * stride + x * 4);
                    // getPixel gives a packed ARGB colour, and the bytes are written in R, G, B, A
                    // order to match the RGBA_8888 that getFormat reports.
                    buffer.put(new byte[]{(byte) Color.red(c), (byte) Color.green(c), (byte) Color.blue(c), (byte) Color.alpha(c)});
                }
            }
            // Resets the position to zero so a reader of getBuffer starts at the first pixel, not
            // after the last write.
            buffer.rewind();
        }

        @Override public int getWidth() { return bitmap.getWidth(); }
        @Override public int getHeight() { return bitmap.getHeight(); }
        @Override public int getFormat() { return PixelFormat.RGBA_8888; }
        @Override public long getTimestamp() { return 0; }
        @Override public int getTransform() { return 0; }
        @Override public int getScalingMode() { return 0; }
        @Override public void close() {}
        /**
         * One plane only. A reader must step rows by getRowStride, not width * 4, or every row
         * after the first drifts by the 64 padding bytes.
         */
        @Override public Plane[] getPlanes() {
            return new Plane[]{new Plane() {
                @Override public int getRowStride() { return stride; }
                @Override public int getPixelStride() { return 4; }
                @Override public ByteBuffer getBuffer() { return buffer; }
            }};
        }
    }

    private MainActivity main;
    private HomeFragment2 home;

    private void startHome(AppHost host) throws Exception {
        System.setProperty("secrets.getgeminibarulurhadehh", "gemini-key");
        // Marks the intro as done so the splash continues to MainActivity rather than the intro,
        // as the cast on the follow below requires.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.dorterio.mangatranslator", Context.MODE_PRIVATE)
                .edit().putBoolean("introComplete", true).commit();
        main = host.follow(host.launch(SplashActivity.class, new Intent()));
        main.bottomNav.setSelectedItemId(R.id.nav_home);
        // Idling runs the fragment transaction the tab switch posted; without it the tag lookup
        // below finds nothing.
        AppHost.idle();
        home = (HomeFragment2) main.getSupportFragmentManager().findFragmentByTag("main_home1");
    }

    /** Overlay card with the permission granted, the sheet (en -> id): the capture prompt. */
    private Intent prompt() {
        // With overlay drawing allowed, the card opens the language sheet instead of the overlay
        // settings that the first test's first click reaches.
        ShadowSettings.setCanDrawOverlays(true);
        home.screenOverlayCard.performClick();
        AppHost.idle();
        DialogFragment sheet = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dlg_lang_overlay");
        ((Spinner) sheet.requireView().findViewById(NPFog.d(2119701064))).setSelection(4);
        ((Spinner) sheet.requireView().findViewById(NPFog.d(2119701071))).setSelection(2);
        sheet.requireView().findViewById(NPFog.d(2119701061)).performClick();
        AppHost.idle();
        // Pops and discards the plain started-activity record. The for-result record supplies the
        // intent that receiveResult needs to match the request.
        shadowOf(main).getNextStartedActivity();
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    /** The prompt answered OK; the service started as the system would start it. */
    private ScreenService startOverlay() {
        // The data intent's action is only a marker; the checks below prove it reaches the
        // service's start intent unchanged.
        shadowOf(main).receiveResult(prompt(), Activity.RESULT_OK, new Intent("projection"));
        AppHost.idle();
        Intent start = shadowOf(main).getNextStartedService();
        // Extras "101" and "102" carry the prompt's result code and data intent into the service.
        assertEquals(Activity.RESULT_OK, start.getIntExtra("101", 0));
        assertEquals("projection", ((Intent) start.getParcelableExtra("102")).getAction());
        // Robolectric never runs a started service on its own, so it is built from the recorded
        // intent. startCommand(0, 1) passes no flags and start id 1.
        return Robolectric.buildService(ScreenService.class, start).create().startCommand(0, 1).get();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls at most 600 times at 50 ms, about 30 seconds. Each round idles the main looper so
        // work posted there from other threads is delivered. The final assert fails the test if
        // the condition never held.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            AppHost.idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void overlayCardAsksPermissionThenStartsAndStopsTheService() throws Exception {
        startHome(new AppHost());
        // The overlay permission is not granted yet, so this click only shows the toast and opens
        // the overlay settings.
        home.screenOverlayCard.performClick();
        AppHost.idle();
        assertEquals("Enable Manga Translator app", ShadowToast.getTextOfLatestToast());
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", shadowOf(main).getNextStartedActivity().getAction());
        // A cancelled prompt must start no service and leave the card's label unchanged.
        shadowOf(main).receiveResult(prompt(), Activity.RESULT_CANCELED, null);
        AppHost.idle();
        assertNull(shadowOf(main).getNextStartedService());
        assertEquals("Screen\nOverlay", home.statusText.getText().toString());
        ScreenService service = startOverlay();
        assertEquals("Screen\n(Active)", home.statusText.getText().toString());
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertTrue(service.overlayView.isAttachedToWindow());
        // A click while the service is active stops it instead of opening the sheet again.
        home.screenOverlayCard.performClick();
        assertEquals(ScreenService.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
        assertEquals("Screen\nOverlay", home.statusText.getText().toString());
    }

    /** The service's screen: two speech bubbles with grey text and one with three dots. */
    private static Bitmap screen(ScreenService service) {
        ImageReader reader = service.pendingImageReader;
        // Sized like the service's ImageReader so the frame has the capture's width and height.
        Bitmap bitmap = Bitmap.createBitmap(reader.getWidth(), reader.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Scaling by DENSITY lets every coordinate below be written in dp, the unit inkIn takes.
        canvas.scale(DENSITY, DENSITY);
        canvas.drawColor(Color.rgb(90, 90, 90));
        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        fill.setColor(Color.WHITE);
        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setTextSize(26);
        // A mid grey, lighter than the translation's black ink, so inkIn can drop the screen's own
        // letters.
        text.setColor(Color.rgb(110, 110, 110));
        text.setFakeBoldText(true);
        canvas.drawOval(new RectF(10, 40, 190, 140), fill);
        canvas.drawText("HELLO", 55, 100, text);
        canvas.drawOval(new RectF(120, 260, 300, 360), fill);
        canvas.drawText("GOODBYE", 150, 320, text);
        // The third bubble holds only three dots, at x 190, 220 and 250 dp, drawn with the text
        // paint.
        canvas.drawOval(new RectF(140, 150, 300, 230), fill);
        for (int i = 0; i < 3; i++) {
            canvas.drawCircle(190 + 30 * i, 190, 5, text);
        }
        return bitmap;
    }

    /** Hands the service the screen as its next frame and waits for the overlay's preview. */
    private static Bitmap capture(ScreenService service, Bitmap screen) throws Exception {
        // Set before the click so the service's next acquireLatestImage returns this screen.
        ScreenFrames.screen = screen;
        // Clearing the preview first stops waitFor from passing on the previous capture's bitmap.
        service.preview.setImageDrawable(null);
        service.overlayView.findViewById(R.id.overlay_translate).performClick();
        waitFor(() -> service.preview.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) service.preview.getDrawable()).getBitmap() != null);
        return ((BitmapDrawable) service.preview.getDrawable()).getBitmap();
    }

    /** What the drawn translation says (box in dp): the bubble's black ink (the screen's own text is grey). */
    private static String inkIn(Bitmap result, int left, int top, int right, int bottom) {
        // The box is in dp and is multiplied by DENSITY. For example, (10, 40, 190, 140) gives a
        // 360 by 200 pixel crop starting at pixel (20, 80).
        Bitmap ink = Bitmap.createBitmap((right - left) * DENSITY, (bottom - top) * DENSITY, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < ink.getHeight(); y++) {
            for (int x = 0; x < ink.getWidth(); x++) {
                int c = result.getPixel(left * DENSITY + x, top * DENSITY + y);
                // Only pixels whose channels sum below 180 count as ink. The background (270) and
                // the screen's text (330) both turn white.
                ink.setPixel(x, y, Color.red(c) + Color.green(c) + Color.blue(c) < 180 ? Color.BLACK : Color.WHITE);
            }
        }
        StringBuilder text = new StringBuilder();
        for (TesseractBridge.Block block : TesseractBridge.read(TesseractBridge.toImage(ink), "eng")) {
            for (TesseractBridge.Line line : block.lines) {
                // Every line is followed by '|', so "[id]|HELLO|" means exactly two lines were
                // read: "[id]", then "HELLO".
                text.append(line.text).append('|');
            }
        }
        return text.toString();
    }

    @Test
    public void capturedScreenComesBackTranslated() throws Exception {
        startHome(new AppHost());
        ScreenService service = startOverlay();
        // No new frame since the last capture: the capture fails, the service goes on.
        ScreenFrames.screen = null;
        service.overlayView.findViewById(R.id.overlay_translate).performClick();
        // The failure only raises a toast; the next capture on the same service still succeeds.
        waitFor(() -> "Failed to capture image".equals(ShadowToast.getTextOfLatestToast()));
        // Cleared so the final assertNull shows the successful capture raised no toast.
        ShadowToast.reset();
        Bitmap result = capture(service, screen(service));
        assertEquals("[id]|HELLO|", inkIn(result, 10, 40, 190, 140));
        assertEquals("[id]|GOODBYE|", inkIn(result, 120, 260, 300, 360));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** The bubble detector's path; the bubble whose marks are no text takes the code's fallback. */
    @Test
    public void advancedModelReadsEachBubble() throws Exception {
        startHome(new AppHost());
        ScreenService service = startOverlay();
        File models = new File(service.getFilesDir(), "paddle_models");
        models.mkdirs();
        for (String name : BrowseLanguageBottomSheet.MODEL_FILES) {
            // One byte per file: only the files' presence is set up, not usable model content.
            Files.write(new File(models, name).toPath(), new byte[]{1});
        }
        // As the full language sheet stores it (the overlay's compact sheet stores "default").
        service.app.preferences.edit().putString("visionModel", "advanced").commit();
        Bitmap result = capture(service, screen(service));
        // The same capture both raises this toast and yields the two readable bubbles, so failed
        // detection does not stop the translation being drawn.
        assertEquals("Failed to detect bubble dialog...", ShadowToast.getTextOfLatestToast());
        assertEquals("[id]|HELLO|", inkIn(result, 10, 40, 190, 140));
        assertEquals("[id]|GOODBYE|", inkIn(result, 120, 260, 300, 360));
    }

    @Test
    public void whileTheServiceRunsOtherActionsAreRefused() throws Exception {
        startHome(new AppHost());
        startOverlay();
        // The host's part: Robolectric's ActivityManager lists no started service by itself.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(main, ScreenService.class);
        // Makes a running-services query list ScreenService, which the refusals below depend on.
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Arrays.asList(running));
        String refused = "Turn off overlay mode first";

        HomeFragment browse = (HomeFragment) tab(R.id.nav_browse, "main_browse1");
        // laidOut makes the list's first child available; clicking its view must be refused.
        AppHost.laidOut(browse.browseList).getChildAt(0).findViewById(NPFog.d(2119701135)).performClick();
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();

        ProfileFragment profile = (ProfileFragment) tab(R.id.nav_profile, "main_profile1");
        profile.sourceLanguageRow.performClick();
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();

        home = (HomeFragment2) tab(R.id.nav_home, "main_home1");
        // The active label survives the switches between tabs.
        assertEquals("Screen\n(Active)", home.statusText.getText().toString());
        home.importCard.performClick();
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        home.browseButton.performClick();
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        AppHost.idle();
        // Each refusal may only show a toast; no dialog fragment may have been opened.
        assertTrue(main.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof DialogFragment));
    }

    private Fragment tab(int item, String tag) {
        main.bottomNav.setSelectedItemId(item);
        // Idling lets the tab's fragment transaction run before the lookup; otherwise the tag
        // lookup returns null.
        AppHost.idle();
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }
}
