/*
 * Finds, off the main thread, the first page file of one history entry that still exists on disk
 * and hands its Uri back to the main thread. run walks the entry's item list in order and stops at
 * the first hit. It then posts a second runnable that carries that Uri, the code 4 and a
 * ThumbnailBinding of the adapter and holder.
 */
package app.tasks;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import app.ui.adapter.HistorySelectionAdapter;

import com.dorterio.mangatranslator.model.HistoryModel;

import history.ThumbnailBinding;

import java.io.File;

/**
 * Runs off the main thread for one history row (kind 15): finds the first saved page of the entry
 * that is still on disk and posts the Glide step (app.concurrent.TaskRunnable kind 4) that loads
 * it into the row's thumbnail. With no page left the Uri is null and the row shows the error
 * image.
 */
public final class TaskRunnable implements Runnable {
    /**
     * Held as Object and cast in run, which expects a HistorySelectionAdapter whose folder field
     * is a File.
     */
    public final Object adapter;
    public final Object model;
    public final Object holder;
    public final int kind;

    public TaskRunnable(Object adapter, Object model, Object holder, int kind) {
        this.adapter = adapter;
        this.model = model;
        this.holder = holder;
        this.kind = kind;
    }

    @Override
    public final void run() {
        HistorySelectionAdapter historyAdapter = (HistorySelectionAdapter) this.adapter;
        HistoryModel history = (HistoryModel) this.model;
        // Stays null when the item list is empty or none of its files exists, and the posted step
        // receives it as is.
        Uri firstPage = null;
        for (HistoryModel.Item item : history.getItemList()) {
            String path = "saves" + File.separator + "translated" + File.separator + history.getFolderName() + File.separator + item.getFileName();
            File file = new File((File) historyAdapter.folder, path);
            if (file.exists()) {
                firstPage = Uri.fromFile(file);
                break;
            }
        }
        // A Handler on the main looper is needed because view binding must run on the UI thread
        // while this scan runs elsewhere; the step is posted even when firstPage is null.
        new Handler(Looper.getMainLooper()).post(new app.concurrent.TaskRunnable(firstPage, 4, new ThumbnailBinding(historyAdapter, this.holder)));
    }
}
