/*
 * Handles a finished ML Kit text-recognition task. Each recognised line becomes a TlxLineModel;
 * the lines are split by orientation, each set is grouped into blocks, and all blocks go to the
 * listener together with the canvas. A failed task only reports "OCR failed". The recognizer
 * supplies the lowConfidence flag, the language the orientation predicates read and
 * groupIntoBlocks, while startTime is used only to log elapsed time.
 */
package app.recognition;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.Text.TextBlock;

import com.dorterio.mangatranslator.model.tlx.TlxBlockModel;
import com.dorterio.mangatranslator.model.tlx.TlxLineModel;
import com.dorterio.mangatranslator.model.tlx.TlxModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public final class OcrCallback implements OnCompleteListener {
  public final LanguageTextRecognizer recognizer;
  public final RecognitionListener listener;
  public final long startTime;
  public final Canvas canvas;

  public OcrCallback(LanguageTextRecognizer recognizer, RecognitionListener listener, long startTime, Canvas canvas) {
    this.recognizer = recognizer;
    this.listener = listener;
    this.startTime = startTime;
    this.canvas = canvas;
  }

  @Override
  public final void onComplete(Task task) {
    if (!task.isSuccessful()) {
      this.listener.onError("OCR failed");
    } else {
      // Parse result
      List lineList = new ArrayList<>();
      // Blocks are walked in the order the result lists them, and their lines in turn, so lineList
      // keeps the result's block and line order.
      for (Object blockObject : Collections.unmodifiableList(((Text) task.getResult()).getTextBlocks())) {
        TextBlock textBlock = (TextBlock) blockObject;
        List lines;
        synchronized (textBlock) {
          lines = textBlock.getLines();
        }

        for (Text.Line next : (List<Text.Line>) lines) {
          // Lines whose whole text equals either label, ignoring case, are dropped before the
          // confidence check.
          if (next.getText().equalsIgnoreCase("Start Realtime") || next.getText().equalsIgnoreCase("Stop Realtime")) {
            continue;
          }

          boolean lowConfidence = this.recognizer.lowConfidence;
          // When lowConfidence is false a line needs confidence 0.4; when true, only 0.02.
          if (!lowConfidence && next.getConfidence() < 0.4 || lowConfidence && next.getConfidence() < 0.02) {
            continue;
          }

          List elements;
          synchronized (next) {
            elements = next.getElements();
          }
          // minBuffer is the shorter side of the first element that has a bounding box, for
          // example 12 for a 12 by 30 box; it stays 0 when no element has one.
          int minBuffer = 0;
          for (Text.Element element : (List<Text.Element>) elements) {
            Rect rect = element.getBoundingBox();
            if (rect != null) {
              minBuffer = Math.min(rect.right - rect.left, rect.bottom - rect.top);
              break;
            }
          }

          lineList.add(new TlxLineModel(next.getText(), next.getBoundingBox(), next.getConfidence(), minBuffer, null));
        }
      }
      // Separate line to vertical and horizontal
      final List lineListV = (List) lineList.stream().filter(new VerticalLinePredicate(this)).collect(Collectors.toList());
      final List lineListH = (List) lineList.stream().filter(new HorizontalLinePredicate(this)).collect(Collectors.toList());
      Log.d("MainRecognition", "onComplete: lineListV " + lineListV.size());
      Log.d("MainRecognition", "onComplete: lineListH " + lineListH.size());
      // Convert line to block
      final ArrayList blockListV = this.recognizer.groupIntoBlocks(lineListV, true);
      final ArrayList blockListH = this.recognizer.groupIntoBlocks(lineListH, false);
      Log.d("MainRecognition", "onComplete: blockListH " + blockListH.size());
      Log.d("MainRecognition", "onComplete: blockListV " + blockListV.size());
      for (Object o : blockListH) {
        Log.d("MainRecognition", "onComplete: hori text " + ((TlxBlockModel) o).getText());
      }
      // Create new combined block
      ArrayList mergedBlocks = new ArrayList<>();
      mergedBlocks.addAll(blockListV);
      mergedBlocks.addAll(blockListH);

      TlxModel newTlxModel = new TlxModel(mergedBlocks);
      // Elapsed time runs from the startTime given at construction up to this point.
      Log.d("MainRecognition", "onComplete: image process time " + (System.currentTimeMillis() - this.startTime) + "ms");
      this.listener.showBlocks(newTlxModel.getBlockList().iterator(), this.canvas);
    }
  }
}
