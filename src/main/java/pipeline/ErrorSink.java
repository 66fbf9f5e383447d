/*
 * Keeps a failed bubble from stopping the page. Errors are logged and processing resumes with the
 * same iterator and canvas. Found blocks go to the UI thread through TaskRunnable 18.
 */
package pipeline;

import android.graphics.Canvas;
import android.util.Log;

import app.concurrent.TaskRunnable;
import app.recognition.RecognitionCallback;

import com.dorterio.mangatranslator.ui.translate.TranslateActivity;

import common.TranslationPipeline;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Result of reading one bubble of a TranslationPipeline. Found blocks are handed on through
 * TaskRunnable 18 (progress, then the next bubble); a bubble that fails or holds no text is
 * only logged, and the pipeline moves on to the remaining bubbles.
 */
public final class ErrorSink implements RecognitionCallback {
    public final Object pipeline;
    public final Object remaining;
    public final Object canvas;

    public ErrorSink(TranslationPipeline pipeline, Iterator remaining, Canvas canvas) {
        this.pipeline = pipeline;
        this.remaining = remaining;
        this.canvas = canvas;
    }

    @Override
    public final void onSuccess(ArrayList blockList) {
        TranslateActivity activity = (TranslateActivity) ((TranslationPipeline) this.pipeline).activity;
        // This sink is handed to the task together with the found blocks, so the pipeline,
        // iterator and canvas travel with them.
        activity.runOnUiThread(new TaskRunnable(18, this, blockList, false));
    }

    @Override
    public final void onError(String error) {
        // Only the error text is logged. The remaining iterator and canvas are reused as they are,
        // so later bubbles draw onto the same page.
        Log.d("TranslateActivity", "bubble skipped: " + error);
        ((TranslationPipeline) this.pipeline).processNext((Iterator) this.remaining, (Canvas) this.canvas);
    }
}
