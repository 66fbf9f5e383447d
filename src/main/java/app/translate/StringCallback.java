/*
 * Listener that receives a single String message.
 */
package app.translate;

public interface StringCallback {
    void onMessage(String message);
}
