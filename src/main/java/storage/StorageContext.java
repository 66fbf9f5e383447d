/*
 * Translates a page's blocks one after another, with one instance per block. onMessage keeps the
 * text and posts this object to the UI thread. run draws the text, then calls translateBlocks with
 * the same iterator, bitmap and canvas. As a result, the next block is sent only after this one is
 * drawn.
 */
package storage;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import app.drawer.DefaultDrawer;
import app.translate.StringCallback;

import com.dorterio.mangatranslator.model.SelectedModel;
import com.dorterio.mangatranslator.model.tlx.TlxBlockModel;
import com.dorterio.mangatranslator.ui.translate.TranslateActivity;

import java.util.Iterator;

/**
 * Receives the translation of one block of a page (TranslateActivity.translateBlocks). On the UI
 * thread the text is drawn into the block and the page's next block is sent.
 */
public final class StorageContext implements StringCallback, Runnable {
    public final TranslateActivity activity;
    public final DefaultDrawer drawer;
    public final TlxBlockModel block;
    public final Bitmap bitmap;
    public final Canvas canvas;
    public final SelectedModel model;
    public final Iterator remaining;
    /**
     * Written by onMessage just before run is posted; null when no text came back.
     */
    public String translated;

    public StorageContext(TranslateActivity activity, DefaultDrawer drawer, TlxBlockModel block,
            Bitmap bitmap, Canvas canvas, SelectedModel model, Iterator remaining) {
        this.activity = activity;
        this.drawer = drawer;
        this.block = block;
        this.bitmap = bitmap;
        this.canvas = canvas;
        this.model = model;
        this.remaining = remaining;
    }

    @Override
    public final void onMessage(String message) {
        this.translated = message;
        // Drawing touches the canvas shared with the activity, so it is done on the UI thread.
        this.activity.runOnUiThread(this);
    }

    @Override
    public final void run() {
        // No text means the block stays erased.
        if (this.translated != null) {
            this.drawer.drawBlock(this.block, this.canvas.getWidth(), this.canvas.getHeight(),
                    this.translated, this.canvas, this.activity.isCjkSource);
        }
        // Runs even when no text came, so one empty result does not stall the rest of the page.
        TranslateActivity.translateBlocks(this.activity, this.model, this.bitmap, this.drawer, this.remaining, this.canvas);
    }
}
