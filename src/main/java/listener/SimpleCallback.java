/*
 * A DismissHandler whose onDismissed does nothing; kind is only stored and does not change that
 * behaviour.
 */
package listener;

import app.dialog.DismissHandler;

/**
 * Dismiss handler for message dialogs that lead nowhere once they close: the default of
 * MessageDialog (kind 6) and the home screen's help dialogs (kind 7). It opens nothing.
 */
public final class SimpleCallback implements DismissHandler {
    public final int kind;

    public SimpleCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onDismissed() {
    }
}
