// Stand-in for ML Kit's Text result: blocks of lines of elements (words) with boxes and confidences, filled from Tesseract by the text recogniser stand-in.
package com.google.mlkit.vision.text;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.ocr.TesseractBridge;

/**
 * Blocks, lines and elements report no recognised language here, while ML Kit's TextBlock, Line
 * and Element also offer getRecognizedLanguage.
 */
public class Text {
    private final String text;
    private final List<TextBlock> textBlocks;

    Text(List<TesseractBridge.Block> blocks) {
        List<TextBlock> built = new ArrayList<>();
        List<String> texts = new ArrayList<>();
        for (TesseractBridge.Block block : blocks) {
            built.add(new TextBlock(block));
            texts.add(block.text);
        }
        this.textBlocks = Collections.unmodifiableList(built);
        this.text = String.join("\n", texts);
    }

    public String getText() {
        return text;
    }

    public List<TextBlock> getTextBlocks() {
        return textBlocks;
    }

    static Rect rect(TesseractBridge.Item item) {
        return new Rect(item.left, item.top, item.right, item.bottom);
    }

    /** Corners clockwise from the top left. */
    static Point[] corners(TesseractBridge.Item item) {
        return new Point[] {
                new Point(item.left, item.top), new Point(item.right, item.top),
                new Point(item.right, item.bottom), new Point(item.left, item.bottom)};
    }

    public static class TextBlock {
        private final TesseractBridge.Block block;
        private final List<Line> lines;

        TextBlock(TesseractBridge.Block block) {
            this.block = block;
            List<Line> built = new ArrayList<>();
            for (TesseractBridge.Line line : block.lines) {
                built.add(new Line(line));
            }
            this.lines = Collections.unmodifiableList(built);
        }

        public String getText() {
            return block.text;
        }

        public Rect getBoundingBox() {
            return rect(block);
        }

        public Point[] getCornerPoints() {
            return corners(block);
        }

        public List<Line> getLines() {
            return lines;
        }
    }

    public static class Line {
        private final TesseractBridge.Line line;
        private final List<Element> elements;

        Line(TesseractBridge.Line line) {
            this.line = line;
            List<Element> built = new ArrayList<>();
            for (TesseractBridge.Word word : line.words) {
                built.add(new Element(word));
            }
            this.elements = Collections.unmodifiableList(built);
        }

        public String getText() {
            return line.text;
        }

        public Rect getBoundingBox() {
            return rect(line);
        }

        public Point[] getCornerPoints() {
            return corners(line);
        }

        /** From 0 to 1. */
        public float getConfidence() {
            return line.confidence;
        }

        /** Boxes are upright, so the angle is 0. */
        public float getAngle() {
            return 0f;
        }

        public List<Element> getElements() {
            return elements;
        }
    }

    public static class Element {
        private final TesseractBridge.Word word;

        Element(TesseractBridge.Word word) {
            this.word = word;
        }

        public String getText() {
            return word.text;
        }

        public Rect getBoundingBox() {
            return rect(word);
        }

        public Point[] getCornerPoints() {
            return corners(word);
        }

        /** From 0 to 1. */
        public float getConfidence() {
            return word.confidence;
        }

        /**
         * Always 0 here, because the Tesseract boxes are axis-aligned; ML Kit gives the element's
         * measured rotation.
         */
        public float getAngle() {
            return 0f;
        }
    }
}
