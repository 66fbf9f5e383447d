/*
 * Handles the three actions on a row of HistoryActivity's list. Open decodes each saved page on a
 * background thread, then back on the UI thread puts the results in the activity's view model and
 * starts ResultActivity. Share sends FileProvider URIs of the pages to a chooser. Delete asks for
 * confirmation, then removes the entry, rewrites the saved history JSON and deletes the page
 * folder. Every page file is resolved under folder/saves/translated/<folder name>.
 */
package app.history;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.callback.ConfirmCallback;
import app.dialog.ConfirmDialog;
import app.ui.adapter.HistoryListener;
import app.ui.adapter.HistorySelectionAdapter;

import com.dorterio.mangatranslator.model.HistoryModel;
import com.dorterio.mangatranslator.model.ResultModel;
import com.dorterio.mangatranslator.ui.history.HistoryActivity;
import com.dorterio.mangatranslator.ui.result.ResultActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import np.NPFog;

/**
 * History row actions for HistoryActivity, the activity twin of app.browse.HistoryActionListener:
 * open (decode the saved pages, then the result screen), share, and delete after a confirmation.
 */
public final class HistoryItemListener implements HistoryListener {
    public final HistoryActivity activity;
    public final HistorySelectionAdapter adapter;
    public final File folder;

    public HistoryItemListener(HistoryActivity activity, HistorySelectionAdapter adapter, File folder) {
        this.activity = activity;
        this.adapter = adapter;
        this.folder = folder;
    }

    /**
     * For example, folder name "vol1" and file "p1.jpg" give folder/saves/translated/vol1/p1.jpg.
     */
    private File pageFile(HistoryModel model, String fileName) {
        String path = "saves" + File.separator + "translated" + File.separator + model.getFolderName() + File.separator + fileName;
        return new File(this.folder, path);
    }

    @Override
    public final void onHistoryOpen(HistoryModel model) {
        HistoryActivity a = this.activity;
        // The visible spinner marks a load in progress, so a second open is ignored.
        if (a.loadingIndicator.getVisibility() == View.VISIBLE) {
            return;
        }
        a.loadingIndicator.setVisibility(View.VISIBLE);
        // A single-use thread; calling shutdown right after execute lets the queued decode finish
        // and then ends the thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            ArrayList<ResultModel> results = new ArrayList<>();
            int missing = 0;
            for (HistoryModel.Item item : model.getItemList()) {
                Uri output = Uri.fromFile(pageFile(model, item.getFileName()));
                // A page that cannot be opened, such as a missing file, throws an IOException;
                // that page is counted as missing and the loop carries on.
                try (java.io.InputStream input = a.getContentResolver().openInputStream(output)) {
                    Bitmap bitmap = BitmapFactory.decodeStream(input);
                    results.add(new ResultModel(output, bitmap, model.getLangFrom(), model.getLangTo()));
                } catch (java.io.IOException e) {
                    e.printStackTrace();
                    missing++;
                }
            }
            // The count is copied into an effectively final local so the UI lambda can capture it.
            int missingCount = missing;
            a.runOnUiThread(() -> {
                a.loadingIndicator.setVisibility(View.GONE);
                // When no page loads, a message is shown and the result screen is not opened.
                if (results.isEmpty()) {
                    Toast.makeText(a, a.getString(NPFog.d(2118325028)), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (missingCount > 0) {
                    Toast.makeText(a, a.getString(NPFog.d(2118325029)), Toast.LENGTH_SHORT).show();
                }
                // The results are set before ResultActivity starts, and the folder name goes along
                // as "tlxName".
                a.viewModel.results.setValue(results);
                Intent intent = new Intent(a, ResultActivity.class);
                intent.putExtra("tlxName", model.getFolderName());
                a.startActivity(intent);
            });
        });
        executor.shutdown();
    }

    @Override
    public final void onHistoryAction(HistoryModel model) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (HistoryModel.Item item : model.getItemList()) {
            // getUriForFile throws IllegalArgumentException for a file outside the paths
            // configured for this authority.
            uris.add(FileProvider.getUriForFile(this.activity, "com.dorterio.mangatranslator.provider", pageFile(model, item.getFileName())));
        }
        if (uris.isEmpty()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/jpeg");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        // The read grant lets the receiving app open the content URIs.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        this.activity.startActivity(Intent.createChooser(intent, "MangaTranslator Share"));
    }

    @Override
    public final void onHistorySelected(HistoryModel model, int position) {
        HistoryActivity a = this.activity;
        ConfirmDialog confirm = new ConfirmDialog("Delete history", a.getString(2131886179, model.getFolderName()));
        // Runs only when the dialog confirms. The entry is removed from the list, the full list is
        // re-saved as JSON under "history", and then the page folder is deleted.
        confirm.listener = () -> {
            a.historyItems.remove(model);
            a.baseApplication.preferences.edit().putString("history", a.gson.toJson(a.historyItems)).apply();
            ConfirmCallback.deleteFiles(new File(this.folder, "saves" + File.separator + "translated" + File.separator + model.getFolderName()));
            this.adapter.notifyDataSetChanged();
            // When the last entry goes, the empty-state text and image are shown again.
            if (a.historyItems.isEmpty()) {
                a.emptyText.setVisibility(View.VISIBLE);
                a.emptyImage.setVisibility(View.VISIBLE);
            }
            confirm.dismiss();
        };
        confirm.show(a.getSupportFragmentManager(), "delete_dialog");
    }
}
