// Stand-in for TensorFlow Lite's Interpreter running the speech-bubble detector (whose model cannot be had): run() finds bubbles by image analysis (bright enclosed regions holding dark text) and writes them as detector rows.
package org.tensorflow.lite;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.ocr.BubbleFinder;

/**
 * Input: a square RGB image as floats in [0, 1] (a direct ByteBuffer of side*side*3 floats, or
 * float[1][side][side][3]). Output: float[1][rows][6], each found bubble one row
 * {x1, y1, x2, y2, confidence, class} with the box as a fraction of the side (the caller
 * multiplies by its 1024) and class 0; rows left over stay zero. The model bytes are not read.
 * Bubbles are found by standin.ocr.BubbleFinder (bright enclosed regions holding text).
 */
public final class Interpreter {
    /**
     * TensorFlow Lite's constructor parses the buffer as a model and throws
     * IllegalArgumentException when it is not a valid one. This constructor accepts any buffer,
     * even null.
     */
    public Interpreter(ByteBuffer byteBuffer) {}

    /**
     * TensorFlow Lite's run checks input and output against the model's tensor shapes and throws
     * IllegalArgumentException on a mismatch. This one only casts, so other output types fail with
     * ClassCastException, and the number of rows is whatever the caller allocated.
     */
    public void run(Object input, Object output) {
        float[][][] rows = (float[][][]) output;
        float[] gray = grayOf(input);
        int side = (int) Math.round(Math.sqrt(gray.length));
        List<float[]> bubbles = findBubbles(gray, side);
        bubbles.sort((a, b) -> Float.compare(b[4], a[4]));
        float[][] out = rows[0];
        for (int i = 0; i < out.length; i++) {
            Arrays.fill(out[i], 0f);
            if (i < bubbles.size()) {
                System.arraycopy(bubbles.get(i), 0, out[i], 0, Math.min(6, out[i].length));
            }
        }
    }

    /** Mean of R, G and B per pixel. */
    private static float[] grayOf(Object input) {
        if (input instanceof ByteBuffer) {
            ByteBuffer bytes = (ByteBuffer) input;
            ByteBuffer view = bytes.duplicate().order(bytes.order());
            view.position(0);
            FloatBuffer floats = view.asFloatBuffer();
            int pixels = floats.remaining() / 3;
            float[] gray = new float[pixels];
            for (int i = 0; i < pixels; i++) {
                gray[i] = (floats.get(i * 3) + floats.get(i * 3 + 1) + floats.get(i * 3 + 2)) / 3f;
            }
            return gray;
        }
        float[][][] image = ((float[][][][]) input)[0];
        int side = image.length;
        float[] gray = new float[side * side];
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                float[] rgb = image[y][x];
                gray[y * side + x] = (rgb[0] + rgb[1] + rgb[2]) / 3f;
            }
        }
        return gray;
    }

    /** One row per region BubbleFinder finds, widened a little to take in the bubble's outline. */
    private static List<float[]> findBubbles(float[] gray, int side) {
        List<float[]> rows = new ArrayList<>();
        int pad = Math.max(2, side / 256);
        float s = side;
        for (BubbleFinder.Region region : BubbleFinder.find(gray, side, side, true)) {
            rows.add(new float[] {
                    Math.max(0, region.left - pad) / s, Math.max(0, region.top - pad) / s,
                    Math.min(side, region.right + pad) / s, Math.min(side, region.bottom + pad) / s,
                    region.confidence, 0f});
        }
        return rows;
    }
}
