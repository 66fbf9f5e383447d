package holders;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.widget.Toast;

import app.common.IteratorUtils;
import app.drawer.DefaultDrawer;
import app.recognition.RecognitionListener;

import com.dorterio.mangatranslator.model.SelectedModel;
import com.dorterio.mangatranslator.ui.translate.TranslateActivity;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Kind 16: the text blocks found on one page of a TranslateActivity run go to translation.
 * Engine 1 (the free translator) takes one block at a time (translateBlocks), after the page's
 * text has been measured and erased; the other engines get all blocks in one request
 * (translateRecognized). When the text cannot be read the page is left out and the run goes on.
 */
public final class PagerHolder implements RecognitionListener {
    public final TranslateActivity activity;
    public final Bitmap bitmap;
    public final DefaultDrawer drawer;
    public final SelectedModel model;
    public final int kind;

    public PagerHolder(TranslateActivity activity, Bitmap bitmap, DefaultDrawer drawer,
            SelectedModel model, int kind, boolean flag) {
        this.activity = activity;
        this.bitmap = bitmap;
        this.drawer = drawer;
        this.model = model;
        this.kind = kind;
    }

    @Override
    public final void onError(String error) {
        TranslateActivity activity = this.activity;
        Log.d("TranslateActivity", "recognize failed: " + error);
        activity.runOnUiThread(() -> Toast.makeText(activity, error, Toast.LENGTH_SHORT).show());
        activity.runOnUiThread(activity::processNextImage);
    }

    @Override
    public final void showBlocks(Iterator blocks, Canvas canvas) {
        TranslateActivity activity = this.activity;
        ArrayList list = IteratorUtils.toList(blocks);
        activity.progressModel.status.postValue("Translating...\n" + activity.nextProgressPercent() + "%");
        if (activity.engine == 1) {
            drawer.computeMedianSize(list, bitmap.getWidth(), bitmap.getHeight());
            DefaultDrawer.wipeExteriorAndDraw(bitmap.copy(Bitmap.Config.ARGB_8888, true), list, canvas, activity.blankTranslation);
            TranslateActivity.translateBlocks(activity, model, bitmap, drawer, list.iterator(), canvas);
        } else {
            TranslateActivity.translateRecognized(activity, model, bitmap, drawer, list.iterator(), list.iterator(), canvas, activity.blankTranslation);
        }
    }
}
