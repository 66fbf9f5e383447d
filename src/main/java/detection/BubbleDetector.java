package detection;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import app.concurrent.MultiTaskRunnable;
import app.recognition.BlockRenderer;

import com.dorterio.mangatranslator.model.ResizeBitmapModel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.tensorflow.lite.Interpreter;

/**
 * Finds speech bubbles with the TensorFlow Lite model in the asset bubble_detector.tflite. detect
 * letterboxes the page into the model's 1024x1024 input and runs the model off the UI thread
 * (MultiTaskRunnable 3), which hands the bubbles to the renderer as blocks.
 */
public final class BubbleDetector {
    private static final int INPUT_SIZE = 1024;
    private static final ExecutorService DETECTION = Executors.newSingleThreadExecutor();

    public final Interpreter interpreter;

    public BubbleDetector(AssetManager assets) {
        this.interpreter = new Interpreter(loadModel(assets));
    }

    private static ByteBuffer loadModel(AssetManager assets) {
        try (InputStream in = assets.open("bubble_detector.tflite")) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int read;
            while ((read = in.read(chunk)) != -1) {
                bytes.write(chunk, 0, read);
            }
            byte[] model = bytes.toByteArray();
            ByteBuffer buffer = ByteBuffer.allocateDirect(model.length).order(ByteOrder.nativeOrder());
            buffer.put(model);
            buffer.rewind();
            return buffer;
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the bubble detector model", e);
        }
    }

    /**
     * The renderer gets the bubbles in page coordinates together with a canvas over bitmap.
     */
    public final void detect(Bitmap bitmap, BlockRenderer renderer) {
        DETECTION.execute(new MultiTaskRunnable(this, letterbox(bitmap), bitmap, renderer, new Canvas(bitmap), 3, false));
    }

    /** Scales the page to fit 1024x1024 and centres it on a grey square. */
    private static ResizeBitmapModel letterbox(Bitmap bitmap) {
        float scale = Math.min((float) INPUT_SIZE / bitmap.getWidth(), (float) INPUT_SIZE / bitmap.getHeight());
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        int padX = (INPUT_SIZE - width) / 2;
        int padY = (INPUT_SIZE - height) / 2;
        Bitmap square = Bitmap.createBitmap(INPUT_SIZE, INPUT_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(square);
        canvas.drawColor(Color.rgb(114, 114, 114));
        canvas.drawBitmap(Bitmap.createScaledBitmap(bitmap, width, height, true), padX, padY, null);
        return new ResizeBitmapModel(square, padX, padY, scale);
    }
}
