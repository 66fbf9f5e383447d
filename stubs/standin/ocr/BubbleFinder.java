// Stand-in helper shared by the bubble-detector stand-in (TensorFlow Lite Interpreter) and the Tesseract bridge: finds speech-bubble-like regions (bright, enclosed, holding dark glyph-sized marks) by image analysis.
package standin.ocr;

import java.util.ArrayList;
import java.util.List;

/**
 * A bubble is a connected region of bright pixels that fills most of its box and encloses dark
 * marks of glyph size gathered inside it. Regions enclosing something large (a drawing, another
 * bubble) are panel backgrounds; marks spread over the whole box are a pattern (screentone).
 */
public final class BubbleFinder {
    public static final float BRIGHT = 0.75f;
    public static final float DARK = 0.5f;

    /** A found region: its box (right and bottom exclusive) and which pixels of the box it holds. */
    public static final class Region {
        public int left;
        public int top;
        public int right;
        public int bottom;
        public float confidence;
        /** Box of the glyph-sized marks inside (the text), right and bottom exclusive. */
        public int textLeft;
        public int textTop;
        public int textRight;
        public int textBottom;
        /** Per pixel of the box, row by row: part of the region or enclosed by it (the text). */
        public boolean[] inside;
    }

    private BubbleFinder() {}

    /** Largest extent of a mark still taken for a glyph in an image of this size. */
    public static int maxGlyph(int width, int height) {
        return Math.max(64, Math.min(width, height) / 10);
    }

    /**
     * gray: brightness in [0, 1] (0 black, 1 white), row by row. With pageLimits, regions wider or taller
     * than 60% of the image, or larger than a fifth of it, are left out (page margins, panels).
     */
    public static List<Region> find(float[] gray, int width, int height, boolean pageLimits) {
        int n = width * height;
        int[] label = new int[n];
        int[] stack = new int[n];
        List<Region> found = new ArrayList<>();
        int next = 0;
        for (int start = 0; start < n; start++) {
            if (label[start] != 0 || gray[start] < BRIGHT) {
                continue;
            }
            int id = ++next;
            // Flood the bright region (4-connected) and measure it.
            int area = 0;
            int minX = width, minY = height, maxX = -1, maxY = -1;
            int top = 0;
            stack[top++] = start;
            label[start] = id;
            while (top > 0) {
                int p = stack[--top];
                area++;
                int x = p % width;
                int y = p / width;
                if (x < minX) minX = x;
                if (x > maxX) maxX = x;
                if (y < minY) minY = y;
                if (y > maxY) maxY = y;
                if (x > 0 && label[p - 1] == 0 && gray[p - 1] >= BRIGHT) { label[p - 1] = id; stack[top++] = p - 1; }
                if (x < width - 1 && label[p + 1] == 0 && gray[p + 1] >= BRIGHT) { label[p + 1] = id; stack[top++] = p + 1; }
                if (y > 0 && label[p - width] == 0 && gray[p - width] >= BRIGHT) { label[p - width] = id; stack[top++] = p - width; }
                if (y < height - 1 && label[p + width] == 0 && gray[p + width] >= BRIGHT) { label[p + width] = id; stack[top++] = p + width; }
            }
            int w = maxX - minX + 1;
            int h = maxY - minY + 1;
            if (w < 10 || h < 10 || area < 100) {
                continue;
            }
            if (pageLimits && (area < n / 2000 || w > width * 6 / 10 || h > height * 6 / 10
                    || (long) w * h > (long) n / 5)) {
                continue;
            }
            Region region = judge(gray, label, id, width, height, minX, minY, maxX, maxY, area);
            if (region != null) {
                found.add(region);
            }
        }
        return found;
    }

    /**
     * Looks at what the region encloses: pixels of its box that are not in it and cannot reach
     * the box's edge without crossing it (its holes).
     */
    private static Region judge(float[] gray, int[] label, int id, int imageWidth, int imageHeight,
                                int minX, int minY, int maxX, int maxY, int area) {
        int width = maxX - minX + 1;
        int height = maxY - minY + 1;
        // 0 unvisited, 1 outside (reachable from the box edge), 2 hole.
        byte[] mark = new byte[width * height];
        int[] stack = new int[width * height];
        int top = 0;
        for (int x = 0; x < width; x++) {
            top = pushOutside(label, id, imageWidth, minX, minY, width, mark, stack, top, x, 0);
            top = pushOutside(label, id, imageWidth, minX, minY, width, mark, stack, top, x, height - 1);
        }
        for (int y = 0; y < height; y++) {
            top = pushOutside(label, id, imageWidth, minX, minY, width, mark, stack, top, 0, y);
            top = pushOutside(label, id, imageWidth, minX, minY, width, mark, stack, top, width - 1, y);
        }
        while (top > 0) {
            int q = stack[--top];
            int x = q % width;
            int y = q / width;
            if (x > 0) top = pushOutside(label, id, imageWidth, minX, minY, width, mark, stack, top, x - 1, y);
            if (x < width - 1) top = pushOutside(label, id, imageWidth, minX, minY, width, mark, stack, top, x + 1, y);
            if (y > 0) top = pushOutside(label, id, imageWidth, minX, minY, width, mark, stack, top, x, y - 1);
            if (y < height - 1) top = pushOutside(label, id, imageWidth, minX, minY, width, mark, stack, top, x, y + 1);
        }
        int holeArea = 0;
        int glyphs = 0;
        boolean bigHole = false;
        int glyphMinX = width, glyphMinY = height, glyphMaxX = -1, glyphMaxY = -1;
        int limit = Math.max(4, Math.min(Math.min(width, height) * 6 / 10, maxGlyph(imageWidth, imageHeight)));
        for (int start = 0; start < mark.length; start++) {
            int sx = start % width;
            int sy = start / width;
            if (mark[start] != 0 || label[(minY + sy) * imageWidth + minX + sx] == id) {
                continue;
            }
            // One hole: group it and see whether it holds a dark mark of glyph size.
            int hMinX = sx, hMinY = sy, hMaxX = sx, hMaxY = sy, dark = 0, size = 0;
            mark[start] = 2;
            stack[top++] = start;
            while (top > 0) {
                int q = stack[--top];
                int x = q % width;
                int y = q / width;
                size++;
                if (gray[(minY + y) * imageWidth + minX + x] < DARK) dark++;
                if (x < hMinX) hMinX = x;
                if (x > hMaxX) hMaxX = x;
                if (y < hMinY) hMinY = y;
                if (y > hMaxY) hMaxY = y;
                for (int k = 0; k < 4; k++) {
                    int nx = k == 0 ? x - 1 : k == 1 ? x + 1 : x;
                    int ny = k == 2 ? y - 1 : k == 3 ? y + 1 : y;
                    if (nx < 0 || ny < 0 || nx >= width || ny >= height) continue;
                    int r = ny * width + nx;
                    if (mark[r] == 0 && label[(minY + ny) * imageWidth + minX + nx] != id) {
                        mark[r] = 2;
                        stack[top++] = r;
                    }
                }
            }
            holeArea += size;
            int extent = Math.max(hMaxX - hMinX + 1, hMaxY - hMinY + 1);
            if (extent > limit) {
                bigHole = true;
            } else if (dark >= 3 && extent >= 3) {
                glyphs++;
                glyphMinX = Math.min(glyphMinX, hMinX);
                glyphMinY = Math.min(glyphMinY, hMinY);
                glyphMaxX = Math.max(glyphMaxX, hMaxX);
                glyphMaxY = Math.max(glyphMaxY, hMaxY);
            }
        }
        long boxArea = (long) width * height;
        float fill = (float) (area + holeArea) / boxArea;
        float ink = (float) holeArea / (area + holeArea);
        if (bigHole || glyphs < 2 || fill < 0.5f || ink < 0.005f || ink > 0.45f) {
            return null;
        }
        float spread = (float) ((long) (glyphMaxX - glyphMinX + 1) * (glyphMaxY - glyphMinY + 1)) / boxArea;
        if (spread > 0.85f) {
            return null;
        }
        Region region = new Region();
        region.left = minX;
        region.top = minY;
        region.right = maxX + 1;
        region.bottom = maxY + 1;
        region.textLeft = minX + glyphMinX;
        region.textTop = minY + glyphMinY;
        region.textRight = minX + glyphMaxX + 1;
        region.textBottom = minY + glyphMaxY + 1;
        region.confidence = Math.min(0.99f, 0.4f + 0.3f * Math.min(1f, fill) + 0.3f * Math.min(1f, glyphs / 6f));
        region.inside = new boolean[mark.length];
        for (int q = 0; q < mark.length; q++) {
            region.inside[q] = mark[q] == 2 || label[(minY + q / width) * imageWidth + minX + q % width] == id;
        }
        return region;
    }

    private static int pushOutside(int[] label, int id, int imageWidth, int minX, int minY, int width,
                                   byte[] mark, int[] stack, int top, int x, int y) {
        int q = y * width + x;
        if (mark[q] == 0 && label[(minY + y) * imageWidth + minX + x] != id) {
            mark[q] = 1;
            stack[top++] = q;
        }
        return top;
    }
}
