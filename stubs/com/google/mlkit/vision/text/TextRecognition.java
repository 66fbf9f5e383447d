// Stand-in for ML Kit's TextRecognition: getClient(options) gives a recogniser that reads with Tesseract (tess4j) in the options' script, on a worker thread.
package com.google.mlkit.vision.text;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.chinese.ChineseTextRecognizerOptions;
import com.google.mlkit.vision.text.japanese.JapaneseTextRecognizerOptions;
import com.google.mlkit.vision.text.korean.KoreanTextRecognizerOptions;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import standin.ocr.TesseractBridge;

/**
 * Recognition runs on one shared worker thread; the Task completes through play-services-tasks,
 * so listeners added without an executor run on the main looper, as with ML Kit.
 */
public final class TextRecognition {
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "text-recognition");
        thread.setDaemon(true);
        return thread;
    });

    private TextRecognition() {}

    public static TextRecognizer getClient(TextRecognizerOptionsInterface options) {
        String language = "eng";
        if (options instanceof JapaneseTextRecognizerOptions) {
            language = "jpn";
        } else if (options instanceof ChineseTextRecognizerOptions) {
            language = "chi_sim";
        } else if (options instanceof KoreanTextRecognizerOptions) {
            language = "kor";
        }
        return new Recognizer(TesseractBridge.languagesFor(language));
    }

    private static final class Recognizer implements TextRecognizer {
        private final String languages;
        private volatile boolean closed;

        Recognizer(String languages) {
            this.languages = languages;
        }

        /**
         * Any InputImage is taken through its bitmap; ML Kit's recogniser also accepts MlImage
         * input, which this one does not.
         */
        @Override
        public Task<Text> process(InputImage image) {
            TaskCompletionSource<Text> source = new TaskCompletionSource<>();
            if (closed) {
                source.setException(new IllegalStateException("This detector is already closed!"));
                return source.getTask();
            }
            WORKER.execute(() -> {
                try {
                    source.setResult(new Text(TesseractBridge.read(
                            TesseractBridge.rotate(TesseractBridge.toImage(image.getBitmapInternal()), image.getRotationDegrees()),
                            languages)));
                } catch (Exception | LinkageError e) {
                    source.setException(e instanceof Exception ? (Exception) e : new IllegalStateException(e));
                }
            });
            return source.getTask();
        }

        @Override
        public void close() {
            closed = true;
        }
    }
}
