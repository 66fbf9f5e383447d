/*
 * A per-page callback that is also a TranslationPipeline and fills its inherited activity, blocks,
 * drawer, model and bitmap fields. The first constructor sets canvas for the translation step and
 * leaves bubbles null. The second sets bubbles for the detection step and leaves canvas null, so
 * each step must use only its own field. Whichever way translation ends, processNextImage is
 * posted, so one page never stops the run.
 */
package translation;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import app.common.IteratorUtils;
import app.concurrent.TaskRunnable;
import app.drawer.DefaultDrawer;
import app.recognition.BlockRenderer;

import com.dorterio.mangatranslator.model.ResultModel;
import com.dorterio.mangatranslator.model.SelectedModel;
import com.dorterio.mangatranslator.ui.translate.TranslateActivity;

import common.TranslationPipeline;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The two steps of one page in TranslateActivity. Kind 9 receives the translations of the page's
 * blocks: they are drawn onto the page, the page joins the results and the next page starts; a
 * failed translation is shown (TaskRunnable 19) and the page is left out. Kind 8 receives the
 * bubbles found by the BubbleDetector and reads them one by one (TranslationPipeline), keeping
 * them in bubbles and the text blocks found in them in blocks.
 */
public final class TranslationCallback extends TranslationPipeline
        implements app.translate.TranslationCallback, BlockRenderer {
    public final int kind;
    public final Canvas canvas;
    public final ArrayList bubbles;

    public TranslationCallback(TranslateActivity activity, ArrayList blocks, DefaultDrawer drawer,
            Canvas canvas, SelectedModel model, Bitmap bitmap, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.blocks = blocks;
        this.drawer = drawer;
        this.canvas = canvas;
        this.model = model;
        this.bitmap = bitmap;
        this.bubbles = null;
    }

    public TranslationCallback(TranslateActivity activity, ArrayList blocks, Bitmap bitmap,
            DefaultDrawer drawer, SelectedModel model, ArrayList bubbles, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.blocks = blocks;
        this.bitmap = bitmap;
        this.drawer = drawer;
        this.model = model;
        this.bubbles = bubbles;
        this.canvas = null;
    }

    @Override
    public final void onTranslated(int count, HashMap<String, String> translatedTexts) {
        TranslateActivity activity = (TranslateActivity) this.activity;
        activity.drawTranslatedBlocks(((ArrayList) this.blocks).iterator(), translatedTexts, this.drawer, this.canvas);
        // The result keeps the same bitmap object just drawn on, together with the page's uri and
        // the activity's current languages.
        activity.results.add(new ResultModel(this.model.getUri(), this.bitmap, activity.langFrom, activity.langTo));
        activity.runOnUiThread(activity::processNextImage);
    }

    @Override
    public final void onError(String error) {
        TranslateActivity activity = (TranslateActivity) this.activity;
        // Both posts go to the same UI queue, so the error is shown before processNextImage starts
        // the next page.
        activity.runOnUiThread(new TaskRunnable(19, this, error, false));
        activity.runOnUiThread(activity::processNextImage);
    }

    @Override
    public final void draw(Iterator blockList, Canvas canvas) {
        // Found bubbles are appended, then a fresh iterator over the whole list starts processNext
        // on the given canvas.
        this.bubbles.addAll(IteratorUtils.toList(blockList));
        processNext(this.bubbles.iterator(), canvas);
    }
}
