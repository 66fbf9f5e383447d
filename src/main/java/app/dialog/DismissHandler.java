/*
 * It has a single abstract method, so a lambda can implement it.
 */
package app.dialog;

/**
 * Told when a MessageDialog is dismissed. Handlers behind an upsell open the premium screen; the
 * others have nothing to follow up.
 */
public interface DismissHandler {
    void onDismissed();
}
