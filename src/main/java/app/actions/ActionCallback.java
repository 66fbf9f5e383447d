/*
 * onDismissed has an empty body, so dismissing a dialog that carries this handler runs nothing,
 * whatever kind it was given.
 */
package app.actions;

import app.dialog.DismissHandler;

/**
 * Dismiss handler of a guide dialog. Kind 23 (the real-time guide) has nothing to follow: closing
 * the guide leaves the browser as it is.
 */
public final class ActionCallback implements DismissHandler {
    public final int kind;

    public ActionCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onDismissed() {
    }
}
