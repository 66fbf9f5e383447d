/*
 * Holds what a confirmation needs (owner, model, list position, the confirm dialog and a kind) and
 * acts on it in onConfirm, casting the owner to the type its kind implies. The delete path removes
 * the entry in memory, persists the shortened list, then removes the folder and only then updates
 * the adapter and the empty state. The download path wires a fresh dialog's views into the sheet
 * before it starts the first file.
 */
package app.callback;

import android.view.View;

import app.alert.DownloadDialog;
import app.browse.HistoryActionListener;
import app.browse.HistoryFragment;
import app.dialog.ConfirmDialog;
import app.dialog.DismissCallback;
import app.ui.settings.BrowseLanguageBottomSheet;

import com.dorterio.mangatranslator.model.HistoryModel;

import java.io.File;

/**
 * Positive answer of a ConfirmDialog. Kind 4 deletes a history entry: from the list, from the
 * "history" preference and its saved pages on disk. Kind 5 starts the advanced model download of
 * the language sheet.
 */
public final class ConfirmCallback implements DismissCallback {
    public final Object owner;
    public final Object model;
    public final int position;
    public final ConfirmDialog dialog;
    public final int kind;

    public ConfirmCallback(Object owner, Object model, int position, ConfirmDialog dialog, int kind) {
        this.owner = owner;
        this.model = model;
        this.position = position;
        this.dialog = dialog;
        this.kind = kind;
    }

    /**
     * Short form for callbacks without a row: model is null and position is -1, which takes the
     * full-refresh path in kind 4.
     */
    public ConfirmCallback(Object owner, int kind, ConfirmDialog dialog) {
        this(owner, null, -1, dialog, kind);
    }

    @Override
    public final void onConfirm() {
        switch (this.kind) {
            case 4: {
                HistoryActionListener listener = (HistoryActionListener) this.owner;
                HistoryFragment f = listener.fragment;
                HistoryModel history = (HistoryModel) this.model;
                f.historyItems.remove(history);
                // The preference holds the whole list, so each delete rewrites all of it; apply
                // saves in the background without blocking the click.
                f.application.preferences.edit().putString("history", f.json.toJson(f.historyItems)).apply();
                // For example, folder name "abc" gives saves/translated/abc under the listener's
                // folder.
                String path = "saves" + File.separator + "translated" + File.separator + history.getFolderName();
                deleteFiles(new File(listener.folder, path));
                // The rows after the removed one are renumbered, so they are rebound too.
                if (this.position != -1) {
                    listener.adapter.notifyItemRemoved(this.position);
                    // Worked example: with 5 rows and position 1 removed, 4 remain, so rows 1 to 3
                    // are rebound.
                    listener.adapter.notifyItemRangeChanged(this.position, f.historyItems.size() - this.position);
                } else {
                    listener.adapter.notifyDataSetChanged();
                }
                if (f.historyItems.isEmpty()) {
                    f.emptyIcon.setVisibility(View.VISIBLE);
                    f.emptyText.setVisibility(View.VISIBLE);
                }
                this.dialog.dismiss();
                break;
            }
            case 5: {
                // The download dialog's views become the sheet's progress views; the sheet's
                // download chain fills them and dismisses the dialog after the last file.
                BrowseLanguageBottomSheet sheet = (BrowseLanguageBottomSheet) this.owner;
                DownloadDialog download = new DownloadDialog(sheet.requireContext());
                sheet.progressDialog = download;
                sheet.progressBar = download.progressBar;
                sheet.progressText = download.progressText;
                sheet.statusText = download.statusText;
                download.show();
                this.dialog.dismiss();
                sheet.downloadModelFile(0);
                break;
            }
            default:
                break;
        }
    }

    /** Deletes a file, or a folder with everything in it. */
    public static void deleteFiles(File file) {
        // listFiles gives null for a plain file or a missing path, which ends the recursion.
        // Children go first because File.delete cannot remove a folder that still has contents,
        // and failed deletes are not reported.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFiles(child);
            }
        }
        file.delete();
    }
}
