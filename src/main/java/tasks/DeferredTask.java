/*
 * Delivers overlay results on the main thread through the TlxHelper found in owner.delegate.
 * payload must be a String for kind 13 and a Bitmap for any other kind. The constructor's boolean
 * flag is not kept.
 */
package tasks;

import app.support.ActionBridge;

import android.graphics.Bitmap;
import android.widget.Toast;

import tlx.TlxHelper;

/**
 * Posted to the main thread by the overlay's recognition listener (an ActionBridge whose delegate
 * is the TlxHelper of the pass). Kind 13: recognition failed, the message is shown. Kind 15: the
 * translated frame is shown in the overlay's preview.
 */
public final class DeferredTask implements Runnable {
    public final int kind;
    public final ActionBridge owner;
    public final Object payload;

    public DeferredTask(int kind, ActionBridge owner, Object payload, boolean flag) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public void run() {
        // The cast fails unless the bridge's delegate is a TlxHelper.
        TlxHelper helper = (TlxHelper) owner.delegate;
        switch (kind) {
            case 13:
                Toast.makeText(helper.context, (String) payload, Toast.LENGTH_SHORT).show();
                return;
            default:
                helper.preview.setImage((Bitmap) payload);
        }
    }
}
