/*
 * Runs one deferred browser step by kind, casting target to the type that kind expects and
 * reaching the activity through it. Kinds 4 and 5 only reset a flag. Every kind not listed,
 * including 6, falls into the default branch, which calls the capture step with 0.
 */
package app.common;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.dorterio.mangatranslator.ui.web.Search3Activity;
import com.dorterio.mangatranslator.ui.web.SearchActivity;

import app.search.JsResultCallback;
import app.search.ToolbarClickListener;
import app.ui.screens.BackPressCallback;

import translate.RequestBuilder;

/**
 * Small deferred steps of the two browsers. Kind 3 shows the drawn translation over the page, 4
 * and 5 end the double-back window of the real-time and the capture browser, 6 starts the capture
 * loop after the scroll to the top.
 */
public final class ClickAction implements Runnable {
    public final int kind;
    public final Object target;

    public ClickAction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 3: {
                // The bitmap holds only the erased and redrawn blocks, at the size of the WebView,
                // so it lies over the page at the same place.
                RequestBuilder builder = (RequestBuilder) this.target;
                // For this step the builder carries the activity in its fifth slot and the bitmap
                // in its fourth.
                Search3Activity activity = (Search3Activity) builder.getFifth();
                activity.overlayContainer.setBackground(new BitmapDrawable(activity.getResources(), (Bitmap) builder.getFourth()));
                activity.overlayContainer.setVisibility(View.VISIBLE);
                return;
            }
            case 4:
                ((Search3Activity) ((BackPressCallback) this.target).host).backPressedOnce = false;
                return;
            case 5:
                ((SearchActivity) ((BackPressCallback) this.target).host).isFinished = false;
                return;
            default: {
                // The default branch expects a JsResultCallback whose listener is a
                // ToolbarClickListener; any other target throws on the casts.
                ToolbarClickListener clickListener = (ToolbarClickListener) ((JsResultCallback) this.target).listener;
                SearchActivity.onCaptureStep(clickListener.activity, 0);
            }
        }
    }
}
