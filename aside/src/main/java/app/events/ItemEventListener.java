/*
 * Callback contract: implementers receive each ItemEvent passed to onItemEvent.
 */
package app.events;

public interface ItemEventListener {
    void onItemEvent(ItemEvent event);
}
