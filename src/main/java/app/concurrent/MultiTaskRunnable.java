/*
 * Runs one of several payload-driven tasks, of which only type 3 has code: it turns a 1024×1024
 * resized bitmap into a float tensor, runs the detector's interpreter and keeps detections scoring
 * at least 0.25. Box coordinates are mapped back through the resize model's padding and scale.
 * Intersecting detections are merged in one greedy pass. Each group becomes a block model with
 * integer rects, and the block list goes to a renderer that draws onto a canvas. The payloads must
 * hold, in order, the detector, resize model, bitmap, renderer and canvas.
 */
package app.concurrent;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.dorterio.mangatranslator.model.BubbleModel;
import com.dorterio.mangatranslator.model.ResizeBitmapModel;
import com.dorterio.mangatranslator.model.tlx.TlxBlockModel;

import app.recognition.BlockRenderer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class MultiTaskRunnable implements Runnable {
    public final Object payload1;
    public final Object payload2;
    public final Object payload3;
    public final Object payload4;
    public final Object payload5;
    /**
     * Only value 3 has a branch, so any other task type makes run return without doing anything.
     */
    public final int taskType;

    @Override
    public final void run() {
        switch (this.taskType) {
            case 3:
                detection.BubbleDetector bubbleDetector = (detection.BubbleDetector)
                        this.payload1;
                // The call does nothing with its result but throws NullPointerException at once if
                // the detector payload is null.
                bubbleDetector.getClass();
                ResizeBitmapModel resizeBitmapModel = (ResizeBitmapModel)
                        this.payload2;
                Bitmap resizeBitmap = resizeBitmapModel.getBitmap();
                // 1024x1024 RGB input, each channel as a float in [0, 1]
                ByteBuffer inputBuffer = ByteBuffer.allocateDirect(
                        12582912
                );
                // Byte order is set before any putFloat. The capacity is 1024 × 1024 pixels × 3
                // channels × 4 bytes = 12,582,912.
                inputBuffer.order(
                        ByteOrder.nativeOrder()
                );
                // Pixels are written row by row as R, G, B. The bitmap must be at least 1024
                // pixels wide and high or getPixel throws. For example, 0xFF804000 becomes 128/255
                // ≈ 0.502, 64/255 ≈ 0.251 and 0.
                for (int y = 0; y < 1024; y++) {
                    for (int x = 0; x < 1024; x++) {
                        int pixel = resizeBitmap.getPixel(x, y);
                        inputBuffer.putFloat(
                                ((float) (
                                        (pixel >> 16) &
                                                255
                                )) /
                                        255.0f
                        );
                        inputBuffer.putFloat(
                                ((float) (
                                        (pixel >> 8) &
                                                255
                                )) /
                                        255.0f
                        );
                        inputBuffer.putFloat(
                                ((float) (
                                        pixel & 255
                                )) /
                                        255.0f
                        );
                    }
                }
                // Filling leaves the position at capacity, so rewinding lets the interpreter read
                // from byte 0.
                inputBuffer.rewind();
                // The output holds one batch of 300 rows. Below, indices 0–3 are read as box edges
                // in fractions of 1024, index 4 as the score and index 5 as the class.
                float[][][] output =
                        new float[1][300][6];
                bubbleDetector.interpreter.run(
                        inputBuffer,
                        output
                );
                ArrayList bubbles =
                        new ArrayList();
                for (float[] row : output[0]) {
                    // The negated test also keeps NaN scores, because NaN < 0.25 is false.
                    if (
                            !(row[4] < 0.25d)
                    ) {
                        // For example, row[0] = 0.5, padX = 112 and scale 0.5 give (512 − 112) /
                        // 0.5 = 800 in original-image pixels.
                        RectF rectF = new RectF(
                                ((
                                        row[0] * 1024.0f
                                ) -
                                        ((float) resizeBitmapModel.getPadX())) / resizeBitmapModel.getScale(),
                                ((row[1] * 1024.0f) -
                                        ((float) resizeBitmapModel.getPadY())) / resizeBitmapModel.getScale(),
                                ((row[2] * 1024.0f) -
                                        ((float) resizeBitmapModel.getPadX())) / resizeBitmapModel.getScale(),
                                ((row[3] * 1024.0f) -
                                        ((float) resizeBitmapModel.getPadY())) / resizeBitmapModel.getScale()
                        );
                        BubbleModel bubbleModel = new BubbleModel(rectF, row[4], (int) row[5]);
                        bubbles.add(bubbleModel);
                    }
                }
                Log.d("Bubble3Recognition", "detectBubble: bubble sz: " + bubbles.size());
                // This bitmap is used only for the log line here.
                Bitmap bitmap = (Bitmap) this.payload3;
                Log.d("Bubble3Recognition", "detectBubble: bitmap sz: " + bitmap.getWidth() + " " + bitmap.getHeight());
                ArrayList mergedFlags = new ArrayList();
                ArrayList subRectGroups = new ArrayList();
                ArrayList mergedBubbles = new ArrayList();
                // Marks detections already absorbed into an earlier group so that no detection
                // lands in two groups.
                boolean[] consumed = new boolean[bubbles.size()];
                // Merge intersecting detections into one bubble, keeping the original rects
                for (int i = 0; i < bubbles.size(); i++) {
                    if (!consumed[i]) {
                        RectF unionRect = ((BubbleModel) bubbles.get(i)).getRectF();
                        float conf = ((BubbleModel) bubbles.get(i)).getConf();
                        ArrayList groupRects = new ArrayList();
                        // Copied before any union, so each sub-rect keeps its own detected bounds.
                        groupRects.add(new RectF(unionRect));
                        int groupSize = 1;
                        for (int j = i + 1; j < bubbles.size(); j++) {
                            // Tests against the growing union in one forward pass. A detection
                            // scanned before a later member enlarges the union is not tested
                            // again, so it can stay as its own group.
                            if (!consumed[j] && RectF.intersects(unionRect, ((BubbleModel) bubbles.get(j)).getRectF())) {
                                groupRects.add(new RectF(((BubbleModel) bubbles.get(j)).getRectF()));
                                unionRect.union(((BubbleModel) bubbles.get(j)).getRectF());
                                conf = Math.max(conf, ((BubbleModel) bubbles.get(j)).getConf());
                                consumed[j] = true;
                                groupSize++;
                            }
                        }
                        consumed[i] = true;
                        // A merged bubble takes its group's highest confidence and class −1.
                        mergedBubbles.add(new BubbleModel(unionRect, conf, -1.0f));
                        // True only when two or more detections were grouped.
                        mergedFlags.add(Boolean.valueOf(groupSize > 1));
                        subRectGroups.add(groupRects);
                    }
                }
                Log.d("Bubble3Recognition", "detectBubble: merged bubble sz: " + mergedBubbles.size());
                ArrayList blockList = new ArrayList();
                // mergedBubbles, mergedFlags and subRectGroups were appended together, so they
                // share the same index.
                for (int i = 0; i < mergedBubbles.size(); i++) {
                    RectF bubbleRect = ((BubbleModel) mergedBubbles.get(i)).getRectF();
                    Log.d("Bubble3Recognition", "apply: bubble pos: " + bubbleRect.top + " " + bubbleRect.left + " " + bubbleRect.right + " " + bubbleRect.bottom);
                    // Each edge is raised to at least 0 and then truncated toward zero. For
                    // example, −3.7 becomes 0 and 12.9 becomes 12.
                    TlxBlockModel blockModel = new TlxBlockModel(
                            new Rect((int) Math.max(bubbleRect.left, 0.0f), (int) Math.max(bubbleRect.top, 0.0f), (int) Math.max(bubbleRect.right, 0.0f), (int) Math.max(bubbleRect.bottom, 0.0f))
                    );
                    blockModel.setMerged((Boolean) mergedFlags.get(i));
                    ArrayList subRects = new ArrayList();
                    Iterator it = ((List) subRectGroups.get(i)).iterator();
                    while (it.hasNext()) {
                        RectF subRect = (RectF) it.next();
                        subRects.add(new Rect((int) Math.max(subRect.left, 0.0f), (int) Math.max(subRect.top, 0.0f), (int) Math.max(subRect.right, 0.0f), (int) Math.max(subRect.bottom, 0.0f)));
                    }
                    blockModel.setSubBubbleRects(subRects);
                    blockList.add(blockModel);
                }
                // The renderer gets the blocks as an iterator and draws onto the canvas payload
                // within this same run call.
                Log.d("Bubble3Recognition", "detectBubble: blockList sz: " + blockList.size());
                ((BlockRenderer) this.payload4).draw(blockList.iterator(), (Canvas) this.payload5);
                return;
        }
    }

    /**
     * The payloads are stored exactly as given. They are cast only in run, where taskType decides
     * how each one is read.
     */
    public MultiTaskRunnable(Object obj, Object obj2, Object obj3, Object obj4, Object obj5, int i, boolean z) {
        this.taskType = i;
        this.payload1 = obj;
        this.payload2 = obj2;
        this.payload3 = obj3;
        this.payload4 = obj4;
        this.payload5 = obj5;
    }
}
