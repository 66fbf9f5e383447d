/*
 * Robolectric tests for the history tab. saveRuns writes JPEG pages under the app's external
 * saves/translated folder and a Gson-serialised HistoryModel list under the "history" preference.
 * historyTab then launches Splash into Main and selects the history navigation item, so saveRuns
 * must run first, before the fragment reads that state. The tests check row binding, thumbnail
 * loading on worker threads, opening a run into ResultActivity, the messages for missing pages,
 * sharing through the app's content provider, and deletion after confirmation.
 */
package com.dorterio.mangatranslator;

import static com.dorterio.mangatranslator.AppHost.idle;
import static com.dorterio.mangatranslator.AppHost.started;
import static com.dorterio.mangatranslator.AppHost.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.browse.HistoryActionListener;
import app.browse.HistoryLoader;
import app.ui.adapter.HistorySelectionAdapter;

import com.dorterio.mangatranslator.base.BaseApplication;
import com.dorterio.mangatranslator.model.HistoryModel;
import com.dorterio.mangatranslator.ui.SplashActivity;
import com.dorterio.mangatranslator.ui.main.MainActivity;
import com.dorterio.mangatranslator.ui.result.ResultActivity;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import np.NPFog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The history tab (HistoryFragment) over two saved runs, made as SaveResultsTask makes them. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    /**
     * View ids resolved through NPFog.d, used for the history list, its empty and loading views,
     * row fields and the delete dialog's two answers.
     */
    static final int LIST = NPFog.d(2119701021), EMPTY_TEXT = NPFog.d(2119701027), LOADING = NPFog.d(2119701023),
            CARD = NPFog.d(2119701150), INDEX = NPFog.d(2119701153), FOLDER = NPFog.d(2119701159),
            LANGS = NPFog.d(2119701151), COUNT = NPFog.d(2119701144), MENU = NPFog.d(2119701146),
            THUMB = NPFog.d(2119701145), SHARE = NPFog.d(2119701152), YES = NPFog.d(2119701413), NO = NPFog.d(2119701414);

    AppHost host;
    BaseApplication app;
    File saves;
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        app = ProfileTest.app();
        app.preferences.edit().putBoolean("introComplete", true).commit();
        // The folder sits under getExternalFilesDir(null); each run is a subfolder named as the
        // HistoryModel's folder.
        saves = new File(app.getExternalFilesDir(null), "saves/translated");
    }

    /** Two runs as SaveResultsTask leaves them: pages page_N.jpg (first green) and "history" oldest first. */
    void saveRuns() throws Exception {
        List<HistoryModel> history = new ArrayList<>();
        for (String folder : new String[]{"run-old", "run-new"}) {
            List<HistoryModel.Item> items = new ArrayList<>();
            new File(saves, folder).mkdirs();
            // run-old gets two pages and run-new one, so the two rows show different counts, "2
            // Items" and "1 Items".
            for (int i = 1; i <= (folder.equals("run-old") ? 2 : 1); i++) {
                Bitmap page = Bitmap.createBitmap(60, 90, Bitmap.Config.ARGB_8888);
                // Page 1 is green and page 2 blue, so the thumbnail check can tell that the first
                // page was loaded.
                new Canvas(page).drawColor(i == 1 ? Color.GREEN : Color.BLUE);
                try (FileOutputStream out = new FileOutputStream(new File(saves, folder + "/page_" + i + ".jpg"))) {
                    page.compress(Bitmap.CompressFormat.JPEG, 95, out);
                }
                // An item holds only its file name; the folder comes from the HistoryModel, so
                // paths are saves/<folder>/<name>.
                items.add(new HistoryModel.Item("page_" + i + ".jpg"));
            }
            history.add(new HistoryModel(folder, "ja", "en", items));
        }
        // The list is stored in order run-old then run-new, so adapter position 0 is the oldest
        // run.
        app.preferences.edit().putString("history", new Gson().toJson(history)).commit();
    }

    /** From the app's start: Splash, Main, then the history item of the bottom navigation. */
    void historyTab() throws Exception {
        main = host.follow(host.launch(SplashActivity.class, new Intent()));
        // Selecting the item alone does not show the fragment until the looper runs, hence the
        // idle.
        main.bottomNav.setSelectedItemId(R.id.nav_history);
        idle();
    }

    RecyclerView list() {
        return AppHost.laidOut(main.findViewById(LIST));
    }

    View row(int position) {
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    void answerDelete(int position, int button) {
        // The menu button opens the delete_dialog fragment; idling commits it before it is looked
        // up.
        row(position).findViewById(MENU).performClick();
        idle();
        ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("delete_dialog")).requireView()
                .findViewById(button).performClick();
        // Idling after the answer lets the deletion and the list refresh land before the test
        // reads them.
        idle();
    }

    /** Live threads of executors made by the default thread factory. */
    static long poolThreads() {
        // Executors' default thread factory names its threads "pool-N-thread-M", which is what the
        // prefix matches.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("pool-")).count();
    }

    @Test
    public void listsRunsNewestFirstWithDetailsAndThumbnail() throws Exception {
        saveRuns();
        // Counted before the tab opens, so only threads started by the tab's rows are measured.
        long threads = poolThreads();
        historyTab();
        assertEquals(2, list().getAdapter().getItemCount());
        View newest = row(1);
        // Adapter position 1 (the newest run) is drawn above position 0, so the screen shows the
        // stored oldest-first list newest first.
        assertTrue(newest.getTop() < row(0).getTop());
        // The index is the adapter position plus one, so the newest run shows "# 2".
        assertEquals("# 2", text(newest, INDEX));
        assertEquals("run-new", text(newest, FOLDER));
        assertEquals("Source: ja\nTarget: en", text(newest, LANGS));
        assertEquals("1 Items", text(newest, COUNT));
        assertEquals("2 Items", text(row(0), COUNT));
        ImageView thumb = newest.findViewById(THUMB);
        // Thresholds rather than exact colours, because JPEG compression shifts the pure green
        // slightly; red below 50 rules out a placeholder.
        until(() -> thumb.getDrawable() instanceof BitmapDrawable // the first page (green), not placeholder/error
                && Color.green(((BitmapDrawable) thumb.getDrawable()).getBitmap().getPixel(10, 10)) > 200
                && Color.red(((BitmapDrawable) thumb.getDrawable()).getBitmap().getPixel(10, 10)) < 50);
        assertEquals(View.GONE, main.findViewById(EMPTY_TEXT).getVisibility());
        // Each row's thumbnail thread ends with its work.
        until(() -> poolThreads() <= threads);
    }

    @Test
    public void noSavedRunsShowsEmptyState() throws Exception {
        historyTab();
        assertEquals(View.VISIBLE, main.findViewById(EMPTY_TEXT).getVisibility());
        // With no history the adapter is never set, so the list has none.
        assertNull(list().getAdapter());
    }

    @Test
    public void openLoadsPagesIntoResultScreen() throws Exception {
        saveRuns();
        historyTab();
        View second = row(1);
        // Row 0 opens run-old, which has two pages.
        row(0).findViewById(CARD).performClick();
        second.findViewById(CARD).performClick(); // ignored while the first one loads
        until(() -> started(main));
        // The result screen gets run-old's folder name and both pages.
        ResultActivity result = host.follow(main);
        assertEquals("run-old", result.tlxName);
        assertEquals("2 Image Translated", result.countText.getText().toString());
        until(() -> main.findViewById(LOADING).getVisibility() == View.GONE);
        // The short wait and idle give an ignored second open time to start something, which the
        // last check would catch.
        Thread.sleep(200);
        idle();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void loadOfTabLeftBeforeItRanStopsWithoutOpening() throws Exception {
        saveRuns();
        historyTab();
        HistorySelectionAdapter adapter = (HistorySelectionAdapter) list().getAdapter();
        // Leaving for the profile tab detaches the history fragment before the load below runs.
        main.bottomNav.setSelectedItemId(R.id.nav_profile);
        idle();
        // The open's worker runs only now, for a history fragment that is no longer attached.
        new HistoryLoader((HistoryActionListener) adapter.listener, (HistoryModel) ((List<?>) adapter.items).get(0)).run();
        idle();
        // Nothing is started for a fragment that is no longer attached.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void openWithMissingPagesGivesTheMessages() throws Exception {
        saveRuns();
        // run-old loses one of its two pages, and run-new loses its only page.
        new File(saves, "run-old/page_2.jpg").delete();
        new File(saves, "run-new/page_1.jpg").delete();
        historyTab();

        row(0).findViewById(CARD).performClick();
        until(() -> started(main));
        DialogFragment error = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog_error");
        // A run with some pages missing still opens and shows the error dialog with this message.
        assertEquals(app.getString(NPFog.d(2118325029)), text(error.requireView(), R.id.info_message));
        // Only the surviving page reaches the result screen.
        assertEquals("1 Image Translated", host.<ResultActivity>follow(main).countText.getText().toString());
        until(() -> main.findViewById(LOADING).getVisibility() == View.GONE);
        // Dismissed now, so the dialog found below belongs to the second open.
        error.dismissNow();

        row(1).findViewById(CARD).performClick();
        until(() -> main.findViewById(LOADING).getVisibility() == View.GONE);
        error = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog_error");
        // A run with no page left gives a different message and starts no activity.
        assertEquals(app.getString(NPFog.d(2118325028)), text(error.requireView(), R.id.info_message));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void shareSendsPagesAsContentUris() throws Exception {
        saveRuns();
        historyTab();
        row(0).findViewById(SHARE).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The share goes through a chooser that wraps a multiple-item send of JPEG files.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("image/jpeg", send.getType());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Both of run-old's pages are shared, in page order.
        assertEquals(2, uris.size());
        // Pages are given as content URIs of the app's provider, not as file paths.
        assertEquals("com.dorterio.mangatranslator.provider", uris.get(0).getAuthority());
        assertTrue(uris.get(1).getPath().endsWith("run-old/page_2.jpg"));
        try (Cursor page = app.getContentResolver().query(uris.get(0), null, null, null, null)) { // the provider serves the file
            page.moveToFirst();
            // The provider reports the SIZE column equal to the saved file's length, so the URI
            // resolves to that page.
            assertEquals(new File(saves, "run-old/page_1.jpg").length(), page.getLong(page.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void deleteAfterConfirmRemovesEntryFolderAndRowCancelKeepsAll() throws Exception {
        saveRuns();
        historyTab();
        // Answering NO keeps the entry, its folder and its row.
        answerDelete(0, NO);
        assertEquals(2, list().getAdapter().getItemCount());
        assertTrue(new File(saves, "run-old").exists());

        answerDelete(0, YES);
        // YES removes run-old's whole folder but leaves the other run's files.
        assertFalse(new File(saves, "run-old").exists());
        assertTrue(new File(saves, "run-new/page_1.jpg").exists());
        assertFalse(app.preferences.getString("history", "").contains("run-old"));
        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals("run-new", text(row(0), FOLDER));
        // The remaining row is renumbered from its new position, so run-new shows "# 1".
        assertEquals("# 1", text(row(0), INDEX));
        assertEquals(View.GONE, main.findViewById(EMPTY_TEXT).getVisibility());

        answerDelete(0, YES);
        // Deleting the last run leaves an empty JSON array and shows the empty text.
        assertEquals("[]", app.preferences.getString("history", ""));
        assertEquals(View.VISIBLE, main.findViewById(EMPTY_TEXT).getVisibility());
    }
}
