/*
 * Runs on a background thread to turn an imported comic file into a list of page bitmaps, then
 * hands the result back to the UI thread. Mode 0 reads a ZIP stream and decodes each image entry,
 * and any other mode renders every page of a PDF. Progress, success and failure each go through
 * runOnUiThread. Progress updates the shared ExtractionProgressDialog, success goes to
 * OpenProcessRunnable, and failure goes to ImportErrorRunnable, each given the matching mode so
 * the messages name the right format.
 */
package app.browse;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import app.dialog.ExtractionProgressDialog;
import app.runners.CountRunnable;

import com.dorterio.mangatranslator.model.SelectedModel;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * FileImportCallback builds and runs this task on a single-thread executor. Every step calls
 * requireActivity, so the fragment has to stay attached for the whole run.
 */
public final class ArchiveImportTask implements Runnable {
    public final int mode;
    public final HomeFragment2 fragment;
    public final Uri uri;
    public final ExtractionProgressDialog dialog;

    public ArchiveImportTask(HomeFragment2 fragment, Uri uri, ExtractionProgressDialog dialog, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.uri = uri;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                Uri uri = this.uri;
                ExtractionProgressDialog extractionProgressDialog = this.dialog;
                HomeFragment2 homeFragment2Note = this.fragment;
                homeFragment2Note.getClass();
                // Both streams are closed on every path, the error path included.
                try (InputStream inputStream = homeFragment2Note.requireActivity().getContentResolver().openInputStream(uri);
                     ZipInputStream zipInputStream = new ZipInputStream(inputStream)) {
                    ArrayList<SelectedModel> pages = new ArrayList();
                    // i counts matching image entries, not pages kept, so numbering still advances
                    // past an entry that fails to decode. If the second image is unreadable, the
                    // list holds page-1 and page-3.
                    int i = 0;
                    while (true) {
                        ZipEntry nextEntry = zipInputStream.getNextEntry();
                        if (nextEntry == null) {
                            break;
                        } else if (!nextEntry.isDirectory() && (nextEntry.getName().endsWith(".jpg") || nextEntry.getName().endsWith(".jpeg") || nextEntry.getName().endsWith(".png"))) {
                            int i2 = i + 1;
                            // Only the running count is sent, because a ZipInputStream yields
                            // entries one at a time and has no total up front.
                            homeFragment2Note.requireActivity().runOnUiThread(new CountRunnable(extractionProgressDialog, i2, 3));
                            // decodeStream reads only the current entry, since ZipInputStream
                            // signals end of stream at each entry's end. A null bitmap drops that
                            // page.
                            Bitmap decodeStream = BitmapFactory.decodeStream(zipInputStream);
                            if (decodeStream != null) {
                                pages.add(new SelectedModel("page-" + i2, nextEntry.getName(), System.currentTimeMillis(), decodeStream, true));
                            }
                            i = i2;
                        }
                    }
                    zipInputStream.close();
                    homeFragment2Note.requireActivity().runOnUiThread(new OpenProcessRunnable(homeFragment2Note, extractionProgressDialog, pages, 0));
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    homeFragment2Note.requireActivity().runOnUiThread(new ImportErrorRunnable(homeFragment2Note, extractionProgressDialog, e, 0));
                    return;
                }
            default:
                Uri uri2 = this.uri;
                ExtractionProgressDialog extractionProgressDialog2 = this.dialog;
                HomeFragment2 homeFragment2Note2 = this.fragment;
                homeFragment2Note2.getClass();
                // The descriptor is closed on every path, the error path included.
                try (ParcelFileDescriptor openFileDescriptor = homeFragment2Note2.requireActivity().getContentResolver().openFileDescriptor(uri2, "r")) {
                    if (openFileDescriptor != null) {
                        PdfRenderer pdfRenderer = new PdfRenderer(openFileDescriptor);
                        ArrayList arrayList = new ArrayList();
                        // The page count is known up front, which lets progress show "n/total". An
                        // empty PDF gives an empty list, which is still handed to
                        // OpenProcessRunnable.
                        int pageCount = pdfRenderer.getPageCount();
                        int i3 = 0;
                        while (i3 < pageCount) {
                            homeFragment2Note2.requireActivity().runOnUiThread(new ExtractProgressRunnable(extractionProgressDialog2, i3, pageCount));
                            PdfRenderer.Page openPage = pdfRenderer.openPage(i3);
                            // Each bitmap uses the page size in PDF points as its pixel size. A
                            // 612 by 792 page therefore takes 612*792*4 = 1,938,816 bytes, and
                            // every page stays in memory until the list is handed over.
                            Bitmap createBitmap = Bitmap.createBitmap(openPage.getWidth(), openPage.getHeight(), Bitmap.Config.ARGB_8888);
                            // The null clip and null matrix make the page fill the whole bitmap.
                            openPage.render(createBitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                            int i4 = i3 + 1;
                            StringBuilder stringBuilder = new StringBuilder("page-");
                            stringBuilder.append(i4);
                            arrayList.add(new SelectedModel(stringBuilder.toString(), stringBuilder.toString(), System.currentTimeMillis(), createBitmap, true));
                            // PdfRenderer allows only one open page at a time, so each page is
                            // closed before the next openPage.
                            openPage.close();
                            i3 = i4;
                        }
                        pdfRenderer.close();
                        openFileDescriptor.close();
                        homeFragment2Note2.requireActivity().runOnUiThread(new OpenProcessRunnable(homeFragment2Note2, extractionProgressDialog2, arrayList, 1));
                        return;
                    }
                    // A null descriptor is turned into an IOException so it reaches the same catch
                    // and error toast as any other failure.
                    throw new IOException("Unable to open file descriptor for PDF");
                } catch (Exception e2) {
                    // Any failure, decoding included, discards the pages already rendered and is
                    // reported once on the UI thread.
                    e2.printStackTrace();
                    homeFragment2Note2.requireActivity().runOnUiThread(new ImportErrorRunnable(homeFragment2Note2, extractionProgressDialog2, e2, 1));
                    return;
                }
        }
    }
}
