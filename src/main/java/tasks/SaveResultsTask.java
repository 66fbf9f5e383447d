/*
 * Saves every translated bitmap as a JPEG and collects the names that were written. When any were
 * written, it appends one HistoryModel to the JSON array stored under "history". Failures are
 * counted rather than thrown, and SaveCallback is posted in every case.
 */
package tasks;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;

import app.result.SaveCallback;

import com.dorterio.mangatranslator.model.HistoryModel;
import com.dorterio.mangatranslator.ui.result.ResultActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs off the UI thread. Writes the run's pages as page_1.jpg, page_2.jpg ... into the
 * activity's folder saves/translated/<tlxName>, adds the run to the "history" preference (newest
 * last) and hands the outcome to a SaveCallback on the UI thread.
 */
public final class SaveResultsTask implements Runnable {
    public final ResultActivity activity;
    public final String storedText;

    public SaveResultsTask(ResultActivity activity, String storedText) {
        this.activity = activity;
        this.storedText = storedText;
    }

    @Override
    public final void run() {
        ResultActivity activity = this.activity;
        List pages = activity.translatedItems;
        ArrayList<HistoryModel.Item> items = new ArrayList<>();
        int failed = 0;
        for (int i = 0; i < pages.size(); i++) {
            // Names follow list position, not success. With three pages where the second fails,
            // page_1.jpg and page_3.jpg are written, items holds those two names and failed is 1.
            String fileName = "page_" + (i + 1) + ".jpg";
            try (FileOutputStream out = new FileOutputStream(new File(activity.sDir, fileName))) {
                // A false return from compress becomes an IOException, so both kinds of failure
                // take the same catch path.
                if (!((Bitmap) pages.get(i)).compress(Bitmap.CompressFormat.JPEG, 95, out)) {
                    throw new IOException("compress failed");
                }
                items.add(new HistoryModel.Item(fileName));
            } catch (IOException e) {
                Log.d("ResultActivity", "save: " + fileName + " failed: " + e.getMessage());
                failed++;
            }
        }
        // A run is listed in the history only when at least one page was written.
        if (!items.isEmpty()) {
            SharedPreferences preferences = activity.app.preferences;
            // The read, append and write happen under one class lock, so two of these tasks in the
            // process cannot drop each other's entry.
            synchronized (SaveResultsTask.class) {
                // A missing key reads as an empty array, so the first saved run starts the list.
                HistoryModel[] saved = activity.gson.fromJson(preferences.getString("history", "[]"), HistoryModel[].class);
                ArrayList<HistoryModel> history = new ArrayList<>(Arrays.asList(saved));
                history.add(new HistoryModel(activity.tlxName, activity.langFrom, activity.langTo, items));
                preferences.edit().putString("history", activity.gson.toJson(history)).apply();
            }
        }
        activity.runOnUiThread(new SaveCallback(activity, this.storedText, failed));
    }
}
