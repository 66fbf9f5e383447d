/*
 * Background step over the selected images, with mode choosing the work: mode 0 loads bitmaps
 * through BitmapLoader and, if any image is more than 2.5 times taller than wide, rebuilds the
 * list with such images cut into slices, posting per-image progress and the new list to the UI
 * thread. Other modes dismiss the dialog and call setupImageList.
 */
package process;

import android.graphics.Bitmap;
import android.util.Log;

import app.dialog.ExtractionProgressDialog;

import com.dorterio.mangatranslator.model.SelectedModel;
import com.dorterio.mangatranslator.ui.process.ProcessActivity;

import common.DialogRunnable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

public final class SplitImagesTask implements Runnable {
    public final int mode;
    public final ProcessActivity activity;
    public final ExtractionProgressDialog dialog;

    public SplitImagesTask(ProcessActivity activity, ExtractionProgressDialog dialog,
            int mode) {
        this.mode = mode;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        ProcessActivity activity = this.activity;
        switch (this.mode) {
            case 0:
                ArrayList splitModels = new ArrayList();
                // imageList is replaced by a new list holding the same model objects, now with
                // bitmaps loaded.
                activity.imageList =
                        (List) activity.imageList.stream().map(new BitmapLoader(activity))
                                .collect(Collectors.toList());
                Iterator iterator = activity.imageList.iterator();
                boolean needsSplit = false;
                while (iterator.hasNext()) {
                    SelectedModel selectedModel = (SelectedModel) iterator.next();
                    if (selectedModel.getBitmap() == null) continue;
                    Bitmap bitmap = selectedModel.getBitmap();
                    if (bitmap == null) continue;
                    float ratio = (float) bitmap.getHeight() / (float) bitmap.getWidth();
                    // Only a ratio above 2.5 counts: 800x2000 gives exactly 2.5 and is kept whole,
                    // 800x2400 gives 3.0 and is split.
                    if (!(ratio > 2.5f)) continue;
                    needsSplit = true;
                    // One tall image is enough to send the whole list through the split pass.
                    break;
                }
                Log.d("ProcessActivity",
                        "checkAndSplitImages: check split call " + needsSplit);
                if (needsSplit) {
                    for (SelectedModel selectedModel : (List<SelectedModel>) activity.imageList) {
                        Bitmap bitmap;
                        if (selectedModel.getBitmap() != null && (bitmap =
                                selectedModel.getBitmap()) != null && (float) bitmap.getHeight()
                                / (float) bitmap.getWidth() > 2.5f) {
                            Bitmap source = selectedModel.getBitmap();
                            ArrayList parts = new ArrayList();
                            // Cut the image into slices at most twice as tall as it is wide
                            if (source != null) {
                                int width = source.getWidth();
                                int height = source.getHeight();
                                // sliceLimit is twice the width; e.g. an 800x4000 image gives
                                // 1600, so slices of 1600, 1600 and 800 rows.
                                int sliceLimit = (int) (width * 2.0f);
                                // A zero or too-large limit keeps the image whole as a single
                                // part.
                                if (sliceLimit < height && sliceLimit > 0) {
                                    int sliceHeight;
                                    for (int top = 0; top < height; top += sliceHeight) {
                                        if (top + sliceLimit > height) {
                                            sliceHeight = height - top;
                                        } else {
                                            sliceHeight = sliceLimit;
                                        }
                                        parts.add(Bitmap.createBitmap(source, 0, top, width, sliceHeight));
                                    }
                                } else {
                                    parts.add(source);
                                }
                            }
                            for (int index = 0; index < parts.size(); ++index) {
                                String fileName = selectedModel.getFileName();
                                // Parts take the original name with a 1-based suffix, e.g.
                                // page_part1 and page_part2, and keep the original's date.
                                String partName = fileName + "_part" + (index + 1);
                                splitModels.add(new SelectedModel(partName, partName,
                                        selectedModel.getDate(), (Bitmap) parts.get(index), true));
                            }
                        } else {
                            // Images that are not tall, or have no bitmap, are carried over
                            // unchanged in their list position.
                            splitModels.add(selectedModel);
                        }
                        // Progress is reported once per original image, split or not.
                        activity.runOnUiThread(new DialogRunnable(dialog, 13, selectedModel));
                    }
                    // After the loop the new list reaches the UI thread through ActivityRunnable
                    // with mode 6.
                    activity.runOnUiThread(new tasks.ActivityRunnable(activity, dialog, splitModels, 6));
                } else {
                    // With nothing to split, a mode-1 copy of this task runs on the UI thread to
                    // dismiss the dialog and set up the list.
                    activity.runOnUiThread(new SplitImagesTask(activity, dialog, 1));
                }
                break;
            default:
                // The progress dialog is dismissed before setupImageList is called.
                dialog.dismiss();
                activity.setupImageList();
        }
    }
}
