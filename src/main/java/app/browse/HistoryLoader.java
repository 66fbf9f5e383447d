/*
 * Runs on a single-use background thread to turn one history entry into decoded pages and then
 * open the result screen. Each saved page file is read through the activity's ContentResolver and
 * decoded to a bitmap; files that cannot be read are counted and skipped. Outcomes go back to the
 * main thread as ErrorRunnable posts on the progress indicator. Decoded pages reach the shared
 * view model through postValue before ResultActivity starts.
 */
package app.browse;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.fragment.app.FragmentActivity;

import info.InfoDialog;

import com.dorterio.mangatranslator.model.HistoryModel;
import com.dorterio.mangatranslator.model.ResultModel;
import com.dorterio.mangatranslator.ui.result.ResultActivity;

import java.util.ArrayList;

import np.NPFog;

public final class HistoryLoader implements Runnable {

    public final HistoryActionListener owner;
    public final HistoryModel history;

    public HistoryLoader(HistoryActionListener owner, HistoryModel history) {
        this.owner = owner;
        this.history = history;
    }

    @Override
    public final void run() {
        HistoryActionListener owner = this.owner;
        android.content.ContentResolver cr;
        try {
            // requireActivity throws IllegalStateException once the fragment has lost its
            // activity, which is the case the catch handles.
            android.content.Context context = owner.fragment.requireActivity();
            cr = context.getContentResolver();
        } catch (java.lang.IllegalStateException e) {
            // The detached fragment has no resources of its own, so the text comes from the app.
            String message = owner.fragment.application.getString(NPFog.d(2118325030));
            new InfoDialog("Error", message);
            return;
        }

        // Counts pages whose file could not be opened or read.
        int fileNotFoundCount = 0;
        java.io.File directory = owner.folder;
        ArrayList<ResultModel> results = new ArrayList<>();
        HistoryModel model = this.history;

        for (int index = 0; index < model.getItemList().size(); ++index) {
            HistoryModel.Item item = (HistoryModel.Item) model.getItemList().get(index);
            // This is the same relative path the share action uses, under the external files
            // directory.
            String outputName = "saves" + java.io.File.separator + "translated" + java.io.File.separator + model.getFolderName() + java.io.File.separator + item.getFileName();
            // A file-scheme URI, which ContentResolver opens straight from disk;
            // try-with-resources closes each page's stream.
            android.net.Uri output = android.net.Uri.fromFile(new java.io.File(directory, outputName));
            try (java.io.InputStream input = cr.openInputStream(output)) {
                Bitmap bitmap = BitmapFactory.decodeStream(input);

                ResultModel result = new ResultModel(
                        output,
                        bitmap,
                        model.getLangFrom(),
                        model.getLangTo()
                );
                results.add(result);

            } catch (java.io.IOException e) {
                e.printStackTrace();
                // One failing page does not stop the loop, so the remaining pages are still
                // decoded.
                ++fileNotFoundCount;
            }
        }

        HistoryFragment fragment = owner.fragment;
        // The two checks are independent. With 3 pages and 1 unreadable, action 0 is posted and
        // action 2 follows later; with all 3 unreadable, action 0 and then action 1 are posted.
        if (fileNotFoundCount > 0) {
            fragment.progressIndicator.post(new ErrorRunnable(this, 0));
        }

        if (results.size() == 0) {
            fragment.progressIndicator.post(new ErrorRunnable(this, 1));
            return;
        }

        // postValue is used because this runs off the main thread; the value is delivered on the
        // main thread later.
        fragment.viewModel.results.postValue(results);
        // A fragment detached while the pages were decoded has no screen to open them from, and
        // loading stops there, as at the start.
        FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        android.content.Intent intent = new android.content.Intent(activity, ResultActivity.class);
        // The folder name is passed to the result screen under the key tlxName.
        intent.putExtra("tlxName", model.getFolderName());
        fragment.startActivity(intent);

        // Hiding the spinner also lets onHistoryOpen accept the next tap.
        fragment.progressIndicator.post(new ErrorRunnable(this, 2));
    }
}
