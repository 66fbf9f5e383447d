// Stand-in helper shared by the OCR stand-ins (ML Kit text recognition, ncnn PP-OCR): reads text with Tesseract through tess4j (Debian libtesseract; tessdata from -Dtessdata.dir).
package standin.ocr;

import android.graphics.Bitmap;

import com.sun.jna.Pointer;

import net.sourceforge.tess4j.ITessAPI.TessBaseAPI;
import net.sourceforge.tess4j.ITessAPI.TessPageIterator;
import net.sourceforge.tess4j.ITessAPI.TessPageIteratorLevel;
import net.sourceforge.tess4j.ITessAPI.TessResultIterator;
import net.sourceforge.tess4j.ITessAPI.TessWritingDirection;
import net.sourceforge.tess4j.TessAPI;
import net.sourceforge.tess4j.util.LoadLibs;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One Tesseract engine per language set, kept for the life of the process and used by one caller
 * at a time. Results are blocks of lines of words, each with its box in the image's pixels and a
 * confidence from 0 to 1.
 */
public final class TesseractBridge {
    public static final String TESSDATA_PROPERTY = "tessdata.dir";
    public static final String DEFAULT_TESSDATA = "/usr/share/tesseract-ocr/5/tessdata";

    /** A recognised piece of text with its box (left, top, right, bottom) and confidence 0..1. */
    public static class Item {
        public String text;
        public int left;
        public int top;
        public int right;
        public int bottom;
        public float confidence;
        /** For lines: Tesseract judged the writing direction top-to-bottom. */
        public boolean vertical;
    }

    public static final class Word extends Item {
    }

    public static final class Line extends Item {
        public final List<Word> words = new ArrayList<>();
    }

    public static final class Block extends Item {
        public final List<Line> lines = new ArrayList<>();
    }

    private static final Map<String, TessBaseAPI> ENGINES = new HashMap<>();
    /** Looked up function by function (Debian's libtesseract 5.3 lacks some that tess4j lists). */
    private static TessAPI api;

    private TesseractBridge() {}

    public static String tessdataDir() {
        return System.getProperty(TESSDATA_PROPERTY, DEFAULT_TESSDATA);
    }

    private static boolean installed(String language) {
        return new File(tessdataDir(), language + ".traineddata").isFile();
    }

    /**
     * Tesseract languages for a script: the vertical model is added when installed (manga runs
     * top to bottom). Missing data falls back to English.
     */
    public static String languagesFor(String tesseractLanguage) {
        List<String> languages = new ArrayList<>();
        if (installed(tesseractLanguage)) {
            languages.add(tesseractLanguage);
            if (installed(tesseractLanguage + "_vert")) {
                languages.add(tesseractLanguage + "_vert");
            }
        }
        if (languages.isEmpty() || (!tesseractLanguage.equals("eng") && installed("eng"))) {
            languages.add("eng");
        }
        return String.join("+", languages);
    }

    /** The installed ones among the given Tesseract languages, joined with "+"; English when none is. */
    public static String installedOf(String... languages) {
        List<String> found = new ArrayList<>();
        for (String language : languages) {
            if (installed(language)) {
                found.add(language);
            }
        }
        return found.isEmpty() ? "eng" : String.join("+", found);
    }

    /** The bitmap's pixels (read with getPixels) as an RGB image, transparent parts over white. */
    public static BufferedImage toImage(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < pixels.length; i++) {
            int argb = pixels[i];
            int alpha = argb >>> 24;
            int r = ((argb >> 16) & 255) * alpha / 255 + (255 - alpha);
            int g = ((argb >> 8) & 255) * alpha / 255 + (255 - alpha);
            int b = (argb & 255) * alpha / 255 + (255 - alpha);
            pixels[i] = (r << 16) | (g << 8) | b;
        }
        image.setRGB(0, 0, width, height, pixels, 0, width);
        return image;
    }

    /** Rotates clockwise by 0, 90, 180 or 270 degrees. */
    public static BufferedImage rotate(BufferedImage image, int degrees) {
        if (degrees % 360 == 0) {
            return image;
        }
        int w = image.getWidth();
        int h = image.getHeight();
        boolean swap = degrees % 180 != 0;
        BufferedImage out = new BufferedImage(swap ? h : w, swap ? w : h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int rgb = image.getRGB(x, y);
                switch (((degrees % 360) + 360) % 360) {
                    case 90: out.setRGB(h - 1 - y, x, rgb); break;
                    case 180: out.setRGB(w - 1 - x, h - 1 - y, rgb); break;
                    default: out.setRGB(y, w - 1 - x, rgb); break;
                }
            }
        }
        return out;
    }

    private static synchronized TessAPI api() {
        if (api == null) {
            api = LoadLibs.getTessAPIInstance();
            // Engines are ended before the process exits, so Tesseract reports no leaked data.
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                synchronized (TesseractBridge.class) {
                    for (TessBaseAPI engine : ENGINES.values()) {
                        api.TessBaseAPIEnd(engine);
                        api.TessBaseAPIDelete(engine);
                    }
                    ENGINES.clear();
                }
            }));
        }
        return api;
    }

    private static TessBaseAPI engine(String languages) {
        TessBaseAPI engine = ENGINES.get(languages);
        if (engine == null) {
            engine = api().TessBaseAPICreate();
            if (api().TessBaseAPIInit3(engine, tessdataDir(), languages) != 0) {
                api().TessBaseAPIDelete(engine);
                throw new IllegalStateException("Tesseract could not load " + languages + " from " + tessdataDir());
            }
            // CJK text carries no spaces between words; keep the ones Tesseract finds as they are.
            api().TessBaseAPISetVariable(engine, "preserve_interword_spaces", "1");
            ENGINES.put(languages, engine);
        }
        return engine;
    }

    /**
     * Reads the image. Tesseract's page layout loses text drawn inside outlines (speech bubbles)
     * and on patterns, so each bubble BubbleFinder finds is read on its own, with only the bubble
     * and what it encloses kept; then the rest of the page is read with the bubbles blanked and
     * large dark marks (outlines, borders, drawings) removed. Blocks come top to bottom; boxes are
     * in the image's pixels.
     */
    public static List<Block> read(BufferedImage image, String languages) {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] rgb = image.getRGB(0, 0, width, height, null, 0, width);
        float[] gray = new float[rgb.length];
        byte[] rest = new byte[rgb.length];
        for (int i = 0; i < rgb.length; i++) {
            int p = rgb[i];
            int luma = (((p >> 16) & 255) * 299 + ((p >> 8) & 255) * 587 + (p & 255) * 114) / 1000;
            gray[i] = luma / 255f;
            rest[i] = (byte) luma;
        }
        List<Block> blocks = new ArrayList<>();
        int margin = 8;
        for (BubbleFinder.Region region : BubbleFinder.find(gray, width, height, false)) {
            int regionWidth = region.right - region.left;
            int regionHeight = region.bottom - region.top;
            int cutWidth = regionWidth + 2 * margin;
            int cutHeight = regionHeight + 2 * margin;
            byte[] cut = new byte[cutWidth * cutHeight];
            java.util.Arrays.fill(cut, (byte) 255);
            for (int y = 0; y < regionHeight; y++) {
                for (int x = 0; x < regionWidth; x++) {
                    if (region.inside[y * regionWidth + x]) {
                        cut[(y + margin) * cutWidth + x + margin] = rest[(region.top + y) * width + region.left + x];
                    }
                }
            }
            // Text taller than wide in a script with a vertical model is read as one vertical
            // block, other bubble text as one block.
            boolean vertical = languages.contains("_vert")
                    && region.textBottom - region.textTop > region.textRight - region.textLeft;
            blocks.addAll(recognize(cut, cutWidth, cutHeight, languages, vertical ? 5 : 6,
                    region.left - margin, region.top - margin, width, height));
            // Blank the bubble, with its outline, for the pass over the rest of the page.
            int pad = 4;
            for (int y = Math.max(0, region.top - pad); y < Math.min(height, region.bottom + pad); y++) {
                for (int x = Math.max(0, region.left - pad); x < Math.min(width, region.right + pad); x++) {
                    rest[y * width + x] = (byte) 255;
                }
            }
        }
        removeLargeMarks(rest, width, height);
        blocks.addAll(recognize(rest, width, height, languages, 3, 0, 0, width, height));
        blocks.sort((a, b) -> a.top != b.top ? Integer.compare(a.top, b.top) : Integer.compare(a.left, b.left));
        return blocks;
    }

    /** Whitens dark marks (8-connected) wider or taller than a glyph, with the pixels around them. */
    private static void removeLargeMarks(byte[] gray, int width, int height) {
        int n = width * height;
        int maxGlyph = BubbleFinder.maxGlyph(width, height);
        int[] label = new int[n];
        int[] stack = new int[n];
        int[] members = new int[n];
        boolean[] drop = new boolean[n];
        int next = 0;
        for (int start = 0; start < n; start++) {
            if (label[start] != 0 || (gray[start] & 255) >= 128) {
                continue;
            }
            int id = ++next;
            int top = 0;
            int count = 0;
            int minX = width, minY = height, maxX = -1, maxY = -1;
            stack[top++] = start;
            label[start] = id;
            while (top > 0) {
                int p = stack[--top];
                members[count++] = p;
                int x = p % width;
                int y = p / width;
                minX = Math.min(minX, x);
                maxX = Math.max(maxX, x);
                minY = Math.min(minY, y);
                maxY = Math.max(maxY, y);
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dx = -1; dx <= 1; dx++) {
                        int nx = x + dx;
                        int ny = y + dy;
                        if (nx < 0 || ny < 0 || nx >= width || ny >= height) continue;
                        int q = ny * width + nx;
                        if (label[q] == 0 && (gray[q] & 255) < 128) {
                            label[q] = id;
                            stack[top++] = q;
                        }
                    }
                }
            }
            if (maxX - minX + 1 > maxGlyph || maxY - minY + 1 > maxGlyph) {
                for (int i = 0; i < count; i++) {
                    drop[members[i]] = true;
                }
            }
        }
        for (int p = 0; p < n; p++) {
            if (!drop[p]) {
                continue;
            }
            int x = p % width;
            int y = p / width;
            for (int dy = -1; dy <= 1; dy++) {
                for (int dx = -1; dx <= 1; dx++) {
                    int nx = x + dx;
                    int ny = y + dy;
                    if (nx < 0 || ny < 0 || nx >= width || ny >= height) continue;
                    int q = ny * width + nx;
                    // The soft edge around a removed mark goes too, but not a glyph touching it.
                    if (drop[q] || label[q] == 0) {
                        gray[q] = (byte) 255;
                    }
                }
            }
        }
    }

    /**
     * One Tesseract pass over a grey image with a page segmentation mode (3 automatic, 5 one
     * vertical block, 6 one block); boxes are moved by (dx, dy) and kept inside the page.
     */
    private static List<Block> recognize(byte[] pixels, int width, int height, String languages, int pageSegMode,
                                         int dx, int dy, int pageWidth, int pageHeight) {
        ByteBuffer gray = ByteBuffer.allocateDirect(pixels.length);
        gray.put(pixels);
        gray.flip();
        List<Block> blocks = new ArrayList<>();
        synchronized (TesseractBridge.class) {
            TessBaseAPI engine = engine(languages);
            api().TessBaseAPISetPageSegMode(engine, pageSegMode);
            api().TessBaseAPISetImage(engine, gray, width, height, 1, width);
            api().TessBaseAPISetSourceResolution(engine, 300);
            if (api().TessBaseAPIRecognize(engine, null) != 0) {
                api().TessBaseAPIClear(engine);
                throw new IllegalStateException("Tesseract recognition failed");
            }
            TessResultIterator results = api().TessBaseAPIGetIterator(engine);
            if (results != null) {
                TessPageIterator page = api().TessResultIteratorGetPageIterator(results);
                Block block = null;
                Line line = null;
                do {
                    if (block == null || api().TessPageIteratorIsAtBeginningOf(page, TessPageIteratorLevel.RIL_BLOCK) != 0) {
                        block = new Block();
                        box(page, TessPageIteratorLevel.RIL_BLOCK, block);
                        block.confidence = api().TessResultIteratorConfidence(results, TessPageIteratorLevel.RIL_BLOCK) / 100f;
                        blocks.add(block);
                        line = null;
                    }
                    if (line == null || api().TessPageIteratorIsAtBeginningOf(page, TessPageIteratorLevel.RIL_TEXTLINE) != 0) {
                        line = new Line();
                        box(page, TessPageIteratorLevel.RIL_TEXTLINE, line);
                        line.text = text(results, TessPageIteratorLevel.RIL_TEXTLINE);
                        line.confidence = api().TessResultIteratorConfidence(results, TessPageIteratorLevel.RIL_TEXTLINE) / 100f;
                        IntBuffer orientation = IntBuffer.allocate(1);
                        IntBuffer direction = IntBuffer.allocate(1);
                        IntBuffer order = IntBuffer.allocate(1);
                        FloatBuffer deskew = FloatBuffer.allocate(1);
                        api().TessPageIteratorOrientation(page, orientation, direction, order, deskew);
                        line.vertical = direction.get(0) == TessWritingDirection.WRITING_DIRECTION_TOP_TO_BOTTOM;
                        block.lines.add(line);
                    }
                    Word word = new Word();
                    box(page, TessPageIteratorLevel.RIL_WORD, word);
                    word.text = text(results, TessPageIteratorLevel.RIL_WORD);
                    word.confidence = api().TessResultIteratorConfidence(results, TessPageIteratorLevel.RIL_WORD) / 100f;
                    if (!word.text.isEmpty()) {
                        line.words.add(word);
                    }
                } while (api().TessPageIteratorNext(page, TessPageIteratorLevel.RIL_WORD) != 0);
                api().TessResultIteratorDelete(results);
            }
            api().TessBaseAPIClear(engine);
        }
        List<Block> kept = new ArrayList<>();
        for (Block block : blocks) {
            block.lines.removeIf(line -> line.words.isEmpty() || line.text.isEmpty());
            if (block.lines.isEmpty()) {
                continue;
            }
            List<String> texts = new ArrayList<>();
            for (Line line : block.lines) {
                texts.add(line.text);
                move(line, dx, dy, pageWidth, pageHeight);
                for (Word word : line.words) {
                    move(word, dx, dy, pageWidth, pageHeight);
                }
            }
            move(block, dx, dy, pageWidth, pageHeight);
            block.text = String.join("\n", texts);
            kept.add(block);
        }
        return kept;
    }

    private static void move(Item item, int dx, int dy, int pageWidth, int pageHeight) {
        item.left = Math.max(0, Math.min(pageWidth, item.left + dx));
        item.right = Math.max(0, Math.min(pageWidth, item.right + dx));
        item.top = Math.max(0, Math.min(pageHeight, item.top + dy));
        item.bottom = Math.max(0, Math.min(pageHeight, item.bottom + dy));
    }

    private static void box(TessPageIterator page, int level, Item item) {
        IntBuffer left = IntBuffer.allocate(1);
        IntBuffer top = IntBuffer.allocate(1);
        IntBuffer right = IntBuffer.allocate(1);
        IntBuffer bottom = IntBuffer.allocate(1);
        api().TessPageIteratorBoundingBox(page, level, left, top, right, bottom);
        item.left = left.get(0);
        item.top = top.get(0);
        item.right = right.get(0);
        item.bottom = bottom.get(0);
    }

    private static String text(TessResultIterator results, int level) {
        Pointer pointer = api().TessResultIteratorGetUTF8Text(results, level);
        if (pointer == null) {
            return "";
        }
        String text = pointer.getString(0, StandardCharsets.UTF_8.name());
        api().TessDeleteText(pointer);
        return text.trim();
    }
}
