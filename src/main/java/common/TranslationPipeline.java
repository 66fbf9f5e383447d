package common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import app.drawer.DefaultDrawer;
import app.recognition.RecognitionTask;

import com.dorterio.mangatranslator.model.SelectedModel;
import com.dorterio.mangatranslator.model.tlx.TlxBlockModel;
import com.dorterio.mangatranslator.ui.translate.TranslateActivity;

import holders.PagerHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pipeline.ErrorSink;

/**
 * One page of a TranslateActivity run in the advanced vision mode: the detected bubbles are read
 * one after another by the PP-OCR engine (RecognitionTask), their text blocks gather in blocks,
 * and once no bubble is left the blocks go to translation like the blocks of the default
 * recogniser (PagerHolder).
 */
public class TranslationPipeline {
    private static final ExecutorService RECOGNITION = Executors.newSingleThreadExecutor();

    public Object activity;
    public Object blocks;
    public Bitmap bitmap;
    public DefaultDrawer drawer;
    public SelectedModel model;

    public void processNext(Iterator bubbles, Canvas canvas) {
        TranslateActivity activity = (TranslateActivity) this.activity;
        if (!bubbles.hasNext()) {
            new PagerHolder(activity, bitmap, drawer, model, 16, false)
                    .showBlocks(((ArrayList) blocks).iterator(), canvas);
            return;
        }
        TlxBlockModel bubble = (TlxBlockModel) bubbles.next();
        Rect region = new Rect(bubble.getBoundingBox());
        // The bubble is cut out of the page; a box lying outside the page is passed over.
        if (!region.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
            processNext(bubbles, canvas);
            return;
        }
        Bitmap crop = Bitmap.createBitmap(bitmap, region.left, region.top, region.width(), region.height());
        // Merged bubbles hold several balloons, so their lines are grouped into blocks; the
        // balloons' own boxes tell each block where its bubble is.
        RECOGNITION.execute(new RecognitionTask(activity.visionHandler, crop,
                new ErrorSink(this, bubbles, canvas), region, bubble.isMerged(), activity.langFrom,
                bubble.getSubBubbleRects()));
    }
}
