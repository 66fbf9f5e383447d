/*
 * Robolectric tests for importing local images, PDF and CBZ/ZIP from the home tab. The Docs
 * provider, registered under test.docs, serves files by their path with a type and a display name.
 * uri() builds such a URI and also registers an input stream for it. startHome launches into
 * Main's home fragment, and pickFormat goes through the language sheet to the format picker, where
 * row 0 is images, row 1 PDF and row 2 CBZ. importFile catches the ExtractionProgressDialog when
 * it attaches and answers the system picker; premium() must run before startHome, because PDF and
 * CBZ are refused for free users.
 */
package com.dorterio.mangatranslator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.browse.HomeFragment2;
import app.dialog.ExtractionProgressDialog;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.dorterio.mangatranslator.model.SelectedModel;
import com.dorterio.mangatranslator.ui.SplashActivity;
import com.dorterio.mangatranslator.ui.main.MainActivity;
import com.dorterio.mangatranslator.ui.process.ProcessActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import np.NPFog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Local images, PDF and CBZ/ZIP imported from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class ImportTest {

    /** The system picker's documents: files served with a type and a display name. */
    public static class Docs extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) {
            String p = uri.getPath();
            // The type comes from the suffix alone; anything else, such as notes.txt, is reported
            // as text/plain.
            return p.endsWith(".pdf") ? "application/pdf" : p.endsWith(".cbz") ? "application/x-cbz"
                    : p.endsWith(".png") ? "image/png" : "text/plain";
        }
        @Override public Cursor query(Uri uri, String[] c, String s, String[] a, String o) {
            // One row per query: the display name is the URI's last segment, with a fixed
            // last_modified of 1000.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_display_name", "last_modified"});
            cursor.addRow(new Object[]{uri.getLastPathSegment(), 1000L});
            return cursor;
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The URI path is the file's absolute path, as uri() builds it, so the file is opened
            // directly.
            return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private MainActivity main;
    private HomeFragment2 home;

    private void startHome(AppHost host) throws Exception {
        // Registered before launch, so URIs under test.docs resolve to Docs.
        Robolectric.setupContentProvider(Docs.class, "test.docs");
        RuntimeEnvironment.getApplication().getSharedPreferences("com.dorterio.mangatranslator", Context.MODE_PRIVATE)
                .edit().putBoolean("introComplete", true).commit();
        main = host.follow(host.launch(SplashActivity.class, new Intent()));
        main.bottomNav.setSelectedItemId(R.id.nav_home);
        AppHost.idle();
        // The home fragment is found by its tag main_home1 once the navigation change has been
        // idled.
        home = (HomeFragment2) main.getSupportFragmentManager().findFragmentByTag("main_home1");
    }

    /** Local card, language sheet (ja -> en), then the format picker's row. */
    private void pickFormat(int row) {
        home.importCard.performClick();
        AppHost.idle();
        DialogFragment sheet = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dlg_lang_overlay");
        ((Spinner) sheet.requireView().findViewById(NPFog.d(2119701064))).setSelection(1);
        ((Spinner) sheet.requireView().findViewById(NPFog.d(2119701071))).setSelection(1);
        sheet.requireView().findViewById(NPFog.d(2119701061)).performClick();
        AppHost.idle();
        DialogFragment formats = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dlg_format");
        // The format list is looked up through the picker's Dialog and laid out before a row is
        // clicked.
        RecyclerView list = AppHost.laidOut(formats.getDialog().findViewById(NPFog.d(2119701491)));
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        AppHost.idle();
    }

    private static File file(String name, byte[] bytes) throws Exception {
        // Written into the cache dir; a later call with the same name overwrites the file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    /**
     * The document's Uri. Its bytes are also handed to the resolver as a stream: Robolectric on Java
     * 17 cannot close the provider's ParcelFileDescriptor (that needs java.io opened to it, which in
     * turn stops PdfRenderer short of the code's error path), and the app closes what it reads.
     */
    private static Uri uri(File file) {
        Uri uri = Uri.parse("content://test.docs" + file.getPath());
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(file);
            } catch (FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
        return uri;
    }

    private static byte[] png(String text) {
        // A 400x300 white image with the text drawn on it, so each page differs and the width of
        // 400 can be checked after import.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setTextSize(40);
        canvas.drawText(text, 20, 150, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** A CBZ: the pages (in name order), a folder and a text file between them. */
    private static byte[] cbz() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // A folder and a text entry sit between the images, so the import must skip both and
            // still keep 001, 002, 003 in order.
            String[] names = {"001.png", "002.jpg", "extra/", "notes.txt", "003.png"};
            for (String name : names) {
                zip.putNextEntry(new ZipEntry(name));
                // Folder entries get no data.
                if (!name.endsWith("/")) {
                    // Every image entry holds PNG bytes, whatever its suffix.
                    zip.write(name.endsWith("txt") ? "notes".getBytes() : png(name));
                }
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private void premium() throws Exception {
        // An owned lifetime purchase with purchaseState 1, so PDF and CBZ rows open the system
        // picker instead of the premium screen.
        BillingClient.setOwnedPurchaseForTest(new Purchase(
                "{\"productId\":\"mangatranslatorx_lifetime\",\"purchaseToken\":\"t1\",\"purchaseState\":1}", "sig"));
    }

    /** Picks the format row and answers the system picker with the file. */
    private ExtractionProgressDialog importFile(int row, Uri file) throws Exception {
        // An array, because the listener lambda can only assign into an effectively final holder.
        ExtractionProgressDialog[] dialog = new ExtractionProgressDialog[1];
        // Registered before the format is picked, so the dialog is caught the moment it attaches;
        // it stays null when no extraction starts.
        main.getSupportFragmentManager().addFragmentOnAttachListener((fm, f) -> {
            if (f instanceof ExtractionProgressDialog) {
                dialog[0] = (ExtractionProgressDialog) f;
            }
        });
        pickFormat(row);
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        // Removes the same picker start from the plain started-activity queue, so later checks see
        // only what starts after it.
        shadowOf(main).getNextStartedActivity();
        assertEquals(row == 1 ? "application/pdf" : "application/*", picker.intent.getType());
        // Answers the picker with the file as the result's data URI.
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(file));
        AppHost.idle();
        return dialog[0];
    }

    @Test
    public void importsPickedImagesAsPages() throws Exception {
        AppHost host = new AppHost();
        startHome(host);
        pickFormat(0);
        // The sheet's choice is already stored on the application before any file is picked.
        assertEquals("ja", home.application.getLangSrc().getFlagId());
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).getNextStartedActivity();
        assertEquals("image/*", picker.intent.getType());
        // Three picks sent as ClipData items, which is how a multiple selection comes back.
        ClipData clip = ClipData.newRawUri("", uri(file("night_market.png", png("ONE"))));
        clip.addItem(new ClipData.Item(uri(file("harbor_view.png", png("TWO")))));
        clip.addItem(new ClipData.Item(uri(file("tower_climb.png", png("THREE")))));
        Intent answer = new Intent();
        answer.setClipData(clip);
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, answer);
        ProcessActivity process = host.follow(main);
        // The process screen fills its images on another thread, so the test waits for its
        // adapter.
        AppHost.until(() -> process.imageAdapter != null);
        List<SelectedModel> pages = process.imageList;
        assertEquals(3, pages.size());
        // The second page keeps the source width of 400.
        assertEquals(400, pages.get(1).getBitmap().getWidth());
        // "Filename" orders by the picked files' names, "Default" by pick order (file-1, file-2, ...).
        BatchTest.sort(process, 1);
        assertEquals(Arrays.asList("harbor_view.png", "night_market.png", "tower_climb.png"), BatchTest.names(process));
        BatchTest.sort(process, 0);
        assertEquals(Arrays.asList("night_market.png", "harbor_view.png", "tower_climb.png"), BatchTest.names(process));
    }

    @Test
    public void languageSheetRecreatedWithItsScreenCloses() throws Exception {
        startHome(new AppHost());
        // A second MainActivity under its own controller, so it can be recreated while the sheet
        // is open.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup();
        screen.get().bottomNav.setSelectedItemId(R.id.nav_home);
        AppHost.idle();
        ((HomeFragment2) screen.get().getSupportFragmentManager().findFragmentByTag("main_home1")).importCard.performClick();
        AppHost.idle();
        assertTrue(screen.get().getSupportFragmentManager().findFragmentByTag("dlg_lang_overlay") instanceof DialogFragment);
        // As after a rotation: the framework makes the sheet again, without its site and listener.
        screen.recreate();
        AppHost.idle();
        // The recreated screen has no language sheet left, so a sheet rebuilt without its listener
        // is closed.
        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("dlg_lang_overlay"));
    }

    @Test
    public void freeUserGetsPremiumScreenForPdfAndCbz() throws Exception {
        startHome(new AppHost());
        for (int row = 1; row <= 2; row++) {
            pickFormat(row);
            // Each of the PDF and CBZ rows opens the premium screen instead of a picker.
            ProfileTest.opensPremium(main);
            // Nothing else starts, so the system picker is never opened.
            assertNull(shadowOf(main).getNextStartedActivity());
        }
    }

    @Test
    public void premiumImportsCbzImagesInOrder() throws Exception {
        AppHost host = new AppHost();
        premium();
        startHome(host);
        // Uses a file URI, so the bytes are read without Docs.
        ExtractionProgressDialog dialog = importFile(2, Uri.fromFile(file("book.cbz", cbz())));
        assertEquals("Extracting CBZ/ZIP...", dialog.title);
        AppHost.until(() -> AppHost.started(main));
        // The last progress message counts three images, so the folder and the text entry were not
        // counted.
        assertEquals("Extracting image 3", dialog.message);
        ProcessActivity process = host.follow(main);
        AppHost.until(() -> process.imageAdapter != null);
        List<SelectedModel> pages = process.imageList;
        assertEquals(3, pages.size());
        assertEquals("001.png", pages.get(0).getFileName());
        assertEquals("002.jpg", pages.get(1).getFileName());
        // Pages keep their entry names and the archive's name order.
        assertEquals("003.png", pages.get(2).getFileName());
    }

    /**
     * Robolectric cannot open a PDF: PdfRenderer has no shadow, and its constructor fails in
     * ParcelFileDescriptor.detachFd (java.io is not opened to Robolectric on Java 17); past that,
     * the native PDF library (PdfDocumentProxy.createFromFd) answers null. The code's own error
     * path follows.
     */
    @Test
    public void pdfImportRunsToRobolectricsPdfRenderer() throws Exception {
        AppHost host = new AppHost();
        premium();
        startHome(host);
        // The PDF comes from the test resources and is served through a test.docs URI.
        ExtractionProgressDialog dialog = importFile(1, uri(file("book.pdf", getClass().getResourceAsStream("/import/two-pages.pdf").readAllBytes())));
        assertEquals("Extracting PDF...", dialog.title);
        AppHost.until(() -> ShadowToast.getTextOfLatestToast() != null);
        // The failure is shown as a toast with this prefix.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Failed to extract PDF: "));
        // The progress dialog is removed and no screen starts.
        assertFalse(dialog.isAdded());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void brokenFilesGiveTheCodesMessages() throws Exception {
        AppHost host = new AppHost();
        premium();
        startHome(host);
        byte[] whole = cbz();
        // Half of a valid archive, so reading fails partway through the entries.
        ExtractionProgressDialog dialog = importFile(2, Uri.fromFile(file("broken.cbz", Arrays.copyOf(whole, whole.length / 2))));
        AppHost.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Failed to extract CBZ: "));
        assertFalse(dialog.isAdded());
        assertNull(shadowOf(main).getNextStartedActivity());
        // A text file served as text/plain starts no extraction, so no progress dialog attaches
        // and importFile returns null.
        assertNull(importFile(2, uri(file("notes.txt", "text".getBytes()))));
        // The refusal is reported with this toast.
        assertEquals("File format invalid", ShadowToast.getTextOfLatestToast());
    }
}
