/*
 * Holds the inputs of one overlay pass over a captured frame and applies its translations. Both
 * render entry points copy the blocks into a list and pick the engine from EngineConfig and its
 * key from the application. They then call Translator with a RequestBuilder of kind 4 that carries
 * this helper, the list, drawer, canvas and bitmap. Translations arrive as a map from original
 * text to translated text, which drawBlocks applies. Preview lets any thread set the shown image.
 */
package tlx;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.ImageView;

import app.common.IteratorUtils;
import app.drawer.DefaultDrawer;
import app.engine.EngineConfig;
import app.flow.MultiHandler;
import app.translate.Translator;
import app.values.Ordinals;

import com.dorterio.mangatranslator.base.BaseApplication;
import com.dorterio.mangatranslator.model.tlx.TlxBlockModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import translate.RequestBuilder;

/**
 * One pass of the screen overlay over a captured frame. An ActionHandler whose owner is this helper
 * reads each detected bubble with visionHandler (PP-OCR in the source language), then hands all
 * blocks to renderErased (mode 1: the original text was inpainted away first) or renderOverlay
 * (other modes: the translation is drawn straight over the original text). Both translate the
 * blocks with the chosen engine; RequestBuilder kind 4 then calls drawBlocks and shows the bitmap
 * in preview.
 */
public final class TlxHelper {
    public final Context context;
    public final int mode;
    public final Bitmap sourceBitmap;
    public final DefaultDrawer drawer;
    public final MultiHandler visionHandler;
    /**
     * Source language code; only "ja", in any letter case, turns on the drawer's last flag in
     * drawBlocks.
     */
    public final String language;
    public final String targetLanguage;
    public final Preview preview;

    public TlxHelper(Context context, int mode, Bitmap sourceBitmap, DefaultDrawer drawer, MultiHandler visionHandler, String language, String targetLanguage, ImageView previewView) {
        this.context = context;
        this.mode = mode;
        this.sourceBitmap = sourceBitmap;
        this.drawer = drawer;
        this.visionHandler = visionHandler;
        this.language = language;
        this.targetLanguage = targetLanguage;
        // The image view is wrapped at once, so every later image update goes through post.
        this.preview = new Preview(previewView);
    }

    public static void renderErased(TlxHelper helper, Bitmap bitmap, DefaultDrawer drawer, Iterator blocks, Canvas canvas) {
        render(helper, bitmap, drawer, blocks, canvas);
    }

    public static void renderOverlay(TlxHelper helper, Bitmap bitmap, DefaultDrawer drawer, Iterator blocks, Canvas canvas) {
        render(helper, bitmap, drawer, blocks, canvas);
    }

    /**
     * Sends the blocks' texts to the engine chosen in settings, with the key that engine uses
     * (built-in keys for the first engines, the user's own key for engines 4 to 10).
     */
    private static void render(TlxHelper helper, Bitmap bitmap, DefaultDrawer drawer, Iterator blocks, Canvas canvas) {
        // Drains the iterator; the same list object is then given to both the translator call and
        // the RequestBuilder.
        ArrayList list = IteratorUtils.toList(blocks);
        int apiType = EngineConfig.getMode();
        BaseApplication app = (BaseApplication) helper.context.getApplicationContext();
        // The key is chosen by the engine's position from Ordinals, not by its mode number.
        // Position 0 or 1 uses app.apiKey, and 2 uses app.geminiKey. Positions 3 and up ask
        // app.getApiKey with the mode, and a negative position sends an empty key.
        int ordinal = Ordinals.ordinalOf(apiType);
        String key;
        if (ordinal < 0) {
            key = "";
        } else if (ordinal <= 1) {
            key = app.apiKey;
        } else if (ordinal == 2) {
            key = app.geminiKey;
        } else {
            key = app.getApiKey(apiType);
        }
        Translator.getInstance().translate(apiType, list, helper.targetLanguage, new RequestBuilder(helper, list, drawer, canvas, bitmap, 4), key);
    }

    /**
     * Draws each block's translation, looked up by the block's original text; blocks without one
     * are left as they are. A leading number such as "1." from the numbered prompt is dropped.
     */
    public final void drawBlocks(Iterator blocks, HashMap<String, String> translations, DefaultDrawer drawer, Canvas canvas) {
        boolean japanese = "ja".equalsIgnoreCase(language);
        while (blocks.hasNext()) {
            TlxBlockModel block = (TlxBlockModel) blocks.next();
            // Lookup is by exact original text, so two blocks with equal text share one map entry.
            String text = translations.get(block.getText());
            if (text != null) {
                // The pattern matches only at the very start. "12.Hello" becomes "Hello", "1. Hi"
                // keeps its space as " Hi", and " 1. Hi" is unchanged.
                drawer.drawBlock(block, canvas.getWidth(), canvas.getHeight(), text.replaceAll("^\\d+\\.", ""), canvas, japanese);
            }
        }
    }

    /** The overlay's image view; translations arrive on a network thread, so the image is posted. */
    public static final class Preview {
        public final ImageView view;

        public Preview(ImageView view) {
            this.view = view;
        }

        public void setImage(Bitmap bitmap) {
            // post queues the update on the view's UI thread, so setImage can be called from a
            // network or worker thread.
            view.post(() -> view.setImageBitmap(bitmap));
        }
    }
}
