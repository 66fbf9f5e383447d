/*
 * Bundles UI and translation follow-up work into one Runnable, and each case casts target and
 * payload to the types it needs. The actions load a history thumbnail, record detected text blocks
 * and advance image processing, show failure toasts, and deliver a delayed string result to a
 * callback. A kind with no matching case does nothing.
 */
package app.concurrent;

import android.content.Context;
import android.graphics.Canvas;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import app.ui.adapter.HistorySelectionAdapter;
import app.ui.adapter.HistoryViewHolder;
import common.TranslationPipeline;
import history.ThumbnailBinding;
import pipeline.ErrorSink;
import app.translate.StringCallback;
import app.wrapper.DelegatingHandler;

import com.bumptech.glide.Glide;
import com.dorterio.mangatranslator.base.BaseApplication;
import com.dorterio.mangatranslator.model.tlx.TlxBlockModel;
import com.dorterio.mangatranslator.ui.translate.TranslateActivity;
import com.dorterio.mangatranslator.ui.web.Search3Activity;

import java.util.ArrayList;
import java.util.Iterator;

// Runnable whose action is selected by {@code kind}; target and payload hold the operands.
public final class TaskRunnable implements Runnable {
    public final int kind;
    public Object payload;
    public final Object target;

    public TaskRunnable(int kind, Object target, Object payload, boolean flag) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    public TaskRunnable(Object payload, int kind, Object target) {
        this.kind = kind;
        this.payload = payload;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 4: {
                ThumbnailBinding binding = (ThumbnailBinding) target;

                // Uses the adapter's selected object as the Glide context. The placeholder
                // drawable shows while the Uri loads, and the error drawable shows if the load
                // fails.
                Glide.with((Context) ((HistorySelectionAdapter) binding.adapter).selected)
                        .load((Uri) payload)
                        .placeholder(2131165423)
                        .error(2131165424)
                        .into(((HistoryViewHolder) binding.holder).thumbView);

                break;
            }
            case 18: {
                StringBuilder sb = new StringBuilder();

                ArrayList<TlxBlockModel> list = (ArrayList<TlxBlockModel>) payload;

                // Block texts are joined with single spaces and then trimmed, so blocks a and b
                // give "a b". An empty list, or blocks with only blank text, shows as (Empty).
                for (TlxBlockModel block : list) {
                    sb.append(block.getText()).append(" ");
                }

                String detectedText = sb.toString().trim();
                if (detectedText.isEmpty()) {
                    detectedText = "(Empty)";
                }

                // The detected blocks are added to the pipeline's collected blocks before the
                // progress update and the next step.
                ErrorSink batch = (ErrorSink) target;

                ((ArrayList) ((TranslationPipeline) batch.pipeline).blocks).addAll(list);

                TranslationPipeline pipeline = (TranslationPipeline) batch.pipeline;

                androidx.lifecycle.MutableLiveData status = ((TranslateActivity) pipeline.activity).progressModel.status;
                TranslateActivity activity = (TranslateActivity) pipeline.activity;

                // Progress is an integer percent: 3 processed of 8 steps gives 300/8 = 37.
                // totalSteps must be nonzero or the division throws.
                status.postValue(
                        "Processing Image...\n" +
                        (activity.processedCount * 100 / activity.totalSteps) + "%\n" +
                                "Detected: " + detectedText
                );

                // Passes the remaining iterator and the shared canvas back to the pipeline, so
                // processing carries on from where this batch stopped.
                pipeline.processNext((Iterator) batch.remaining, (Canvas) batch.canvas);

                break;
            }
            case 19: {
                TranslationPipeline pipeline = (TranslationPipeline) target;

                BaseApplication app = ((TranslateActivity) pipeline.activity).app;

                String engineType = "";
                // The active engine code, 1 through 10, picks the name shown in the toast. Any
                // other code throws NullPointerException before a toast appears.
                switch (((TranslateActivity) pipeline.activity).engine) {
                    case 1: engineType = "Google"; break;
                    case 2: engineType = "GPT4"; break;
                    case 3: engineType = "Gemini"; break;
                    case 4: engineType = "Papago"; break;
                    case 5: engineType = "DeepL"; break;
                    case 6: engineType = "Baidu"; break;
                    case 7: engineType = "DeepSeek"; break;
                    case 8: engineType = "Claude"; break;
                    case 9: engineType = "GeminiPro"; break;
                    case 10: engineType = "GPT5"; break;
                    default:
                        throw new NullPointerException();
                }

                // Shown through the application object rather than the activity.
                Toast.makeText(app, engineType + " Failed: " + (String) payload, Toast.LENGTH_SHORT).show();

                break;
            }
            case 20: {
                Toast.makeText((Search3Activity) target, (String) payload, Toast.LENGTH_SHORT).show();
                break;
            }

            case 21: {
                try {

                    // Blocks the running thread for 800 ms before the callback. An interrupt only
                    // prints a stack trace, and the callback still receives the payload.
                    Thread.sleep(800);

                } catch (InterruptedException e) {
                   e.printStackTrace();
                }

                Log.d("ApiTranslate", "run: sleep after 800");

                ((StringCallback) ((DelegatingHandler) target).target).onMessage((String) payload);

                break;
            }
        }
    }
}
