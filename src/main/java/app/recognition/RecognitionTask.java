/*
 * Runs text recognition over one bitmap on whatever thread executes it and reports through
 * RecognitionCallback. It cleans the bitmap and runs the OCR engine held in recognizer.value. Each
 * line's corner points become a rectangle in the coordinates of the full image. The lines are then
 * either grouped into blocks by the LanguageTextRecognizer in recognizer.extra or sorted into a
 * single block. Each block is then given a bubble rectangle. onError is called when the engine
 * throws or no line survives, otherwise onSuccess.
 */
package app.recognition;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;

import compare.SortComparator;
import app.flow.MultiHandler;
import image.PreparedBitmap;

import com.equationl.ncnnandroidppocr.OCR;
import com.equationl.ncnnandroidppocr.bean.OcrResult;
import com.equationl.ncnnandroidppocr.bean.OcrTextLineResult;
import com.dorterio.mangatranslator.model.tlx.TlxBlockModel;
import com.dorterio.mangatranslator.model.tlx.TlxLineModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class RecognitionTask implements Runnable {
  public final MultiHandler recognizer;
  public final Bitmap bitmap;
  public final RecognitionCallback callback;
  /**
   * Its left and top shift OCR coordinates into the full image, and it is the bubble a block gets
   * when no detections are given.
   */
  public final Rect region;
  /**
   * True groups lines with groupIntoBlocks; false puts every line into one sorted block.
   */
  public final boolean useBlocks;
  /**
   * Only ja and zh, ignoring case, can produce a vertical single block.
   */
  public final String language;
  /**
   * Candidate bubble rectangles; may be null or empty.
   */
  public final List bubbleRects;

  public RecognitionTask(MultiHandler recognizer, Bitmap bitmap, RecognitionCallback callback, Rect region, boolean useBlocks, String language, List bubbleRects) {
    this.recognizer = recognizer;
    this.bitmap = bitmap;
    this.callback = callback;
    this.region = region;
    this.useBlocks = useBlocks;
    this.language = language;
    this.bubbleRects = bubbleRects;
  }

  @Override
  public final void run() {
    Bitmap bitmap = this.bitmap;
    RecognitionCallback callback = this.callback;

    PreparedBitmap preparedBitmap;
    try {
      // cleanBitmap may return a different bitmap, with offsets that are later subtracted from OCR
      // coordinates; on failure the raw bitmap is used with zero offsets.
      preparedBitmap = MultiHandler.cleanBitmap(bitmap);
    } catch (Exception e) {
      Log.d("PaddleRecognition", "detect: prepare failed, using raw bitmap: " + e.getMessage());

      preparedBitmap = new PreparedBitmap();
      preparedBitmap.bitmap = bitmap;
      preparedBitmap.offsetX = 0;
      preparedBitmap.offsetY = 0;
    }
    OcrResult ocrResult;
    try {
      ocrResult = ((OCR) this.recognizer.value).detectBitmap(preparedBitmap.bitmap);
    } catch (Exception e) {
      e.printStackTrace();
      // The error path also releases the cleaned copy before reporting.
      if (preparedBitmap.bitmap != bitmap) preparedBitmap.bitmap.recycle();
      callback.onError("Recognition Failed: " + e.getMessage());
      return;
    }
    
    ArrayList lineList = new ArrayList();
    int verticalLines = 0;
    
    for (Iterator<OcrTextLineResult> iterator = ocrResult.getTextLines().iterator(); iterator.hasNext();) {
      OcrTextLineResult next = iterator.next();
      // Null results, blank text and shapes with fewer than four points are skipped.
      if (next == null) continue;
      String text = next.getText();
      if (text.trim().isEmpty()) continue;

      List points = next.getPoints();
      if (points.size() < 4) continue;

      // These start values make the first non-null point set all four bounds.
      int minX = Integer.MAX_VALUE;
      int minY = Integer.MAX_VALUE;
      int maxX = Integer.MIN_VALUE;
      int maxY = Integer.MIN_VALUE;
      Iterator iterator2 = points.iterator();
loop2:
      while (true) {
        Point point;
        boolean hasNext = iterator2.hasNext();
        Rect rect = this.region;
        if (hasNext) {
          // Null points are skipped without touching the bounds.
          if ((point = (Point) iterator2.next()) == null) continue loop2;
          int x = point.x;
          if (x < minX) {
            minX = x;
          }
          int y = point.y;
          if (y < minY) {
            minY = y;
          }
          if (x > maxX) {
            maxX = x;
          }
          if (y > maxY) {
            maxY = y;
          }
          continue loop2;
        }
        // A box with no width or no height is dropped, which includes one where every point was
        // null.
        if (maxX <= minX || maxY <= minY) break;
        
        // Subtracting the prepared offset and adding the region origin maps a point to the full
        // image; x 50 with offsetX 10 and region.left 200 gives 240.
        Rect rectOCR = new Rect(minX - preparedBitmap.offsetX + rect.left, minY - preparedBitmap.offsetY + rect.top, maxX - preparedBitmap.offsetX + rect.left, maxY - preparedBitmap.offsetY + rect.top);
        
        int minDim = Math.min(rectOCR.width(), rectOCR.height());
        float confidence = next.getConfidence();
        // A line counts as vertical when the engine reports orientation 1 or its box is taller
        // than it is wide.
        if (next.getOrientation() == 1 || rectOCR.height() > rectOCR.width()) {
          verticalLines++;
        }
        Log.d("PaddleRecognition", "detect: line: " + text + " | conf: " + confidence);
        Log.d("PaddleRecognition", "detect: left: " + rectOCR.left);
        Log.d("PaddleRecognition", "detect: top: " + rectOCR.top);
        Log.d("PaddleRecognition", "detect: right: " + rectOCR.right);
        Log.d("PaddleRecognition", "detect: bottom: " + rectOCR.bottom);
        lineList.add(new TlxLineModel(text, rectOCR, confidence, minDim, null));
        // The inner loop only gathers points; this break leaves it after at most one line has been
        // added.
        break;
      }
    }

    // With no usable line, the cleaned copy is released and the caller is told no text was found.
    if (lineList.isEmpty()) {
      if (preparedBitmap.bitmap != bitmap) preparedBitmap.bitmap.recycle();
      callback.onError("No text found");
    } else {
      // Group into blocks
      boolean useVerticalLogic = verticalLines > lineList.size() / 2;
      ArrayList finalBlockList;
      if (this.useBlocks) {
        // Automatic block detection
        finalBlockList = ((LanguageTextRecognizer) this.recognizer.extra).groupIntoBlocks(lineList, useVerticalLogic);

        for (TlxBlockModel block : (List<TlxBlockModel>) finalBlockList) {
          String blockText = block.getText();
          Log.d("PaddleRecognition", "detect: blockText: " + blockText);
          Rect rect1 = block.getBoundingBox();
          Log.d("PaddleRecognition", "detect: left: " + rect1.left);
          Log.d("PaddleRecognition", "detect: top: " + rect1.top);
          Log.d("PaddleRecognition", "detect: right: " + rect1.right);
          Log.d("PaddleRecognition", "detect: bottom: " + rect1.bottom);
        }
      } else {
        finalBlockList = new ArrayList();
        TlxBlockModel model;
        // For ja and zh the single block follows the majority layout, sorted with comparator mode
        // 16 if vertical and 17 if horizontal; every other language uses mode 17 and a horizontal
        // block.
        if (this.language.equalsIgnoreCase("ja") || this.language.equalsIgnoreCase("zh")) {
          if (useVerticalLogic) {
            ArrayList sortedLines = new ArrayList(lineList);
            Collections.sort(sortedLines, new SortComparator(16));
            model = new TlxBlockModel(sortedLines, true);
          } else {
            ArrayList sortedLines = new ArrayList(lineList);
            Collections.sort(sortedLines, new SortComparator(17));
            model = new TlxBlockModel(sortedLines, false);
          }
        } else {
          ArrayList sortedLines = new ArrayList(lineList);
          Collections.sort(sortedLines, new SortComparator(17));
          model = new TlxBlockModel(sortedLines, false);
        }
        finalBlockList.add(model);
      }

      for (TlxBlockModel block : (List<TlxBlockModel>) finalBlockList) {
        Rect blockRect = block.getBoundingBox();
        Rect bubbleRect = this.region;

        List allDets = this.bubbleRects;

        // With no detections the block keeps region; with exactly one it takes that one whatever
        // the overlap.
        if (allDets != null && !allDets.isEmpty()) {
          if (allDets.size() == 1) {
            bubbleRect = (Rect) allDets.get(0);
          } else {
            // With several, the block takes the detection with the largest intersection area; the
            // first stays when none overlap, and a tie keeps the earlier one since the test is
            // strict. For block (0,0,100,100), a detection (50,50,150,150) overlaps 2500 and
            // (0,0,40,40) overlaps 1600, so the first wins.
            bubbleRect = (Rect) allDets.get(0);
            long maxOverlap = -1;
            for (Rect det : (List<Rect>) allDets) {
              int left = Math.max(blockRect.left, det.left);
              int right = Math.min(blockRect.right, det.right);
              int top = Math.max(blockRect.top, det.top);
              int bottom = Math.min(blockRect.bottom, det.bottom);
              
              if (right > left && bottom > top) {
                // The product is taken in long so that large rectangles cannot overflow an int.
                long area = (long) (right - left) * (bottom - top);
                if (area > maxOverlap) {
                  maxOverlap = area;
                  bubbleRect = det;
                }
              }
            }
          }
        }
        block.setBubbleRect(bubbleRect);
      }
      // Only the cleaned copy is recycled: when cleaning failed the caller's bitmap is kept.
      if (preparedBitmap.bitmap != bitmap) preparedBitmap.bitmap.recycle();
      // The blocks passed on already have their bubble rectangles set.
      callback.onSuccess(finalBlockList);
    }
  }
}
