package app.browse;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import androidx.core.content.FileProvider;

import app.callback.ConfirmCallback;
import app.dialog.ConfirmDialog;
import app.ui.adapter.HistoryListener;
import app.ui.adapter.HistorySelectionAdapter;

import com.dorterio.mangatranslator.model.HistoryModel;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class HistoryActionListener implements HistoryListener {
    public final HistoryFragment fragment;
    public final HistorySelectionAdapter adapter;
    /**
     * Root for saved pages; HistoryFragment passes the app's external files directory here.
     */
    public final File folder;

    public HistoryActionListener(HistoryFragment fragment, HistorySelectionAdapter adapter, File folder) {
        this.fragment = fragment;
        this.adapter = adapter;
        this.folder = folder;
    }

    @Override
    public final void onHistoryOpen(HistoryModel history) {
        HistoryFragment fragment = this.fragment;

        // A visible spinner means a load is still running, so a second tap is ignored rather than
        // starting a parallel load.
        if (fragment.progressIndicator.getVisibility() == View.VISIBLE) {
            String msg = "openHistory: history load...";
            Log.d("HistoryFragment", msg);
            return;
        }

        fragment.progressIndicator.setVisibility(View.VISIBLE);
        // Each open gets its own single-thread executor, whose thread ends with the load.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new HistoryLoader(this, history));
        // Shutdown does not cancel the loader just queued; it only refuses further tasks.
        executor.shutdown();
    }

    @Override
    public final void onHistoryAction(HistoryModel model) {
        HistoryFragment f = this.fragment;
        ArrayList<Uri> uris = new ArrayList<>();
        // Builds one content URI per page through the FileProvider authority, using the same path
        // HistoryLoader reads. A history with no items produces no URIs.
        for (int index = 0; index < model.getItemList().size(); ++index) {
            HistoryModel.Item item = (HistoryModel.Item) model.getItemList().get(index);
            String path = "saves" + File.separator + "translated" + File.separator + model.getFolderName() + File.separator + item.getFileName();
            File file = new File(this.folder, path);
            Context context = f.requireActivity();
            Uri uri = FileProvider.getUriForFile(context, "com.dorterio.mangatranslator.provider", file);
            uris.add(uri);
        }

        // With no pages there is nothing to share, so no chooser opens.
        if (uris.isEmpty()) {
            return;
        }

        Intent intent = new Intent("android.intent.action.SEND_MULTIPLE");
        // All pages go out together as JPEG images in one multi-item send.
        intent.setType("image/jpeg");
        intent.putParcelableArrayListExtra("android.intent.extra.STREAM", uris);
        // This flag lets the receiving app read the shared URIs.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        String title = "MangaTranslator Share";
        f.startActivity(Intent.createChooser(intent, title));
    }

    @Override
    public final void onHistorySelected(HistoryModel model, int position) {
        // Deletion waits for confirmation. ConfirmCallback receives the model, position and the dialog
        // itself.
        ConfirmDialog confirm = new ConfirmDialog("Delete history", this.fragment.getString(2131886179, new Object[]{model.getFolderName()}));
        confirm.listener = new ConfirmCallback(this, model, position, confirm, 4);
        confirm.show(this.fragment.requireActivity().getSupportFragmentManager(), "delete_dialog");
    }
}
