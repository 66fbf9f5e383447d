/*
 * Reads page text with ML Kit and groups its lines into blocks. The constructor picks the ML Kit
 * recogniser for the source language's script. recognize passes the result to OcrCallback along
 * with a canvas over the same bitmap and the start time. groupIntoBlocks sorts lines into reading
 * order, joins nearby lines of similar size using a union-find over their indexes, and builds one
 * TlxBlockModel for each group.
 */
package app.recognition;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.dorterio.mangatranslator.model.tlx.TlxBlockModel;
import com.dorterio.mangatranslator.model.tlx.TlxLineModel;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;
import com.google.mlkit.vision.text.chinese.ChineseTextRecognizerOptions;
import com.google.mlkit.vision.text.japanese.JapaneseTextRecognizerOptions;
import com.google.mlkit.vision.text.korean.KoreanTextRecognizerOptions;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

import compare.SortComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The app's text recogniser for one source language: ML Kit text recognition with the script's
 * recogniser. recognize reads a page and hands its text blocks to a RecognitionListener (through
 * OcrCallback); groupIntoBlocks groups recognised lines into blocks.
 */
public final class LanguageTextRecognizer {
    /**
     * Set for the Chinese, Japanese and Korean recognisers, whose line confidences run low:
     * OcrCallback then keeps lines down to 0.02 instead of 0.4.
     */
    public boolean lowConfidence;
    /** The source language code (String), e.g. "ja"; line orientation is judged against it. */
    public final String language;
    /**
     * The ML Kit client chosen for the script in the constructor.
     */
    public final TextRecognizer recognizer;

    public LanguageTextRecognizer(String lang) {
        this.language = lang;
        // Codes are matched ignoring case. Any other code, null included, gets the Latin
        // recogniser with lowConfidence false.
        if ("ja".equalsIgnoreCase(lang)) {
            this.recognizer = TextRecognition.getClient(new JapaneseTextRecognizerOptions.Builder().build());
            this.lowConfidence = true;
        } else if ("zh".equalsIgnoreCase(lang)) {
            this.recognizer = TextRecognition.getClient(new ChineseTextRecognizerOptions.Builder().build());
            this.lowConfidence = true;
        } else if ("ko".equalsIgnoreCase(lang)) {
            this.recognizer = TextRecognition.getClient(new KoreanTextRecognizerOptions.Builder().build());
            this.lowConfidence = true;
        } else {
            this.recognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS);
            this.lowConfidence = false;
        }
    }

    /**
     * Recognises the text of bitmap. The listener gets the blocks with a canvas over the same
     * bitmap (so it must be mutable), where translations are drawn in place.
     */
    public final void recognize(Bitmap bitmap, RecognitionListener listener) {
        long startTime = System.currentTimeMillis();
        // Creating a Canvas on an immutable bitmap throws IllegalStateException, so the bitmap
        // must be mutable before this call.
        Canvas canvas = new Canvas(bitmap);
        // The bitmap is given rotation 0, so the page must already be upright.
        this.recognizer.process(InputImage.fromBitmap(bitmap, 0))
                .addOnCompleteListener(new OcrCallback(this, listener, startTime, canvas));
    }

    /**
     * Groups lines into blocks: lines of about the same size that lie close together in reading
     * order (the next row of horizontal text, the next column of vertical text) form one block.
     * Blocks come in the reading order of their first line, each with its lines in reading order.
     */
    public final ArrayList groupIntoBlocks(List lines, boolean vertical) {
        // Sorting works on a copy, so the caller's list keeps its order.
        ArrayList sorted = new ArrayList(lines);
        // The comparator kind depends on direction: 16 for vertical text, 17 for horizontal.
        Collections.sort(sorted, new SortComparator(vertical ? 16 : 17));
        int count = sorted.size();
        // Every line starts as its own group; parent[i] == i marks a group's root.
        int[] parent = new int[count];
        for (int i = 0; i < count; i++) {
            parent[i] = i;
        }
        // Every pair is compared, which is quadratic in the number of lines. A link joins j's
        // group into i's, so chains of near lines merge even when the ends are not near each
        // other.
        for (int i = 0; i < count; i++) {
            for (int j = i + 1; j < count; j++) {
                if (isNear((TlxLineModel) sorted.get(i), (TlxLineModel) sorted.get(j), vertical)) {
                    parent[root(parent, j)] = root(parent, i);
                }
            }
        }
        // Keys are inserted in sorted order of each group's first line, so the blocks come out in
        // the reading order of their first lines. An empty list gives no blocks.
        LinkedHashMap<Integer, ArrayList<TlxLineModel>> groups = new LinkedHashMap<>();
        for (int i = 0; i < count; i++) {
            int group = root(parent, i);
            if (!groups.containsKey(group)) {
                groups.put(group, new ArrayList<>());
            }
            groups.get(group).add((TlxLineModel) sorted.get(i));
        }
        ArrayList blocks = new ArrayList();
        for (ArrayList<TlxLineModel> group : groups.values()) {
            blocks.add(new TlxBlockModel(group, vertical));
        }
        return blocks;
    }

    private static int root(int[] parent, int i) {
        while (parent[i] != i) {
            // Path halving: each step points a node at its grandparent, which keeps later lookups
            // short.
            parent[i] = parent[parent[i]];
            i = parent[i];
        }
        return i;
    }

    /**
     * Two lines belong together when their text sizes (row height, or column width for vertical
     * text) differ by at most two times, the gap between their rows (columns) is at most 0.8 of
     * that size, and along the line they overlap or lie at most half a size apart.
     */
    private static boolean isNear(TlxLineModel first, TlxLineModel second, boolean vertical) {
        Rect a = first.getBoundingBox();
        Rect b = second.getBoundingBox();
        // A line without a box never links to another line by itself, so unless something else
        // links to it, it ends up as a one-line block.
        if (a == null || b == null) {
            return false;
        }
        int sizeA = vertical ? a.width() : a.height();
        int sizeB = vertical ? b.width() : b.height();
        int size = Math.min(sizeA, sizeB);
        // For example, heights 20 and 18 give size 18 and pass because 20 ≤ 36, while heights 40
        // and 18 fail.
        if (size <= 0 || Math.max(sizeA, sizeB) > size * 2) {
            return false;
        }
        int gapAcross = vertical
                ? Math.max(a.left, b.left) - Math.min(a.right, b.right)
                : Math.max(a.top, b.top) - Math.min(a.bottom, b.bottom);
        int overlapAlong = vertical
                ? Math.min(a.bottom, b.bottom) - Math.max(a.top, b.top)
                : Math.min(a.right, b.right) - Math.max(a.left, b.left);
        // For example, horizontal boxes with top/bottom 0/20 and 30/48, and left/right 0/100 and
        // 10/80, have a gap of 10 ≤ 14.4 and an overlap of 70 ≥ -9, so they are near.
        return gapAcross <= size * 0.8f && overlapAlong >= -size * 0.5f;
    }
}
