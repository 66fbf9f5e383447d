/*
 * Forwards analytics events to a MultiHandler in one of two ways, fixed by which constructor ran.
 * The ActionHandler form passes on only names found in the handler's payload set, as message 2
 * with a sanitized "events" string. The DispatchHolder form passes on events that have an origin
 * and are absent from EventFilter.ALLOWED, as message 3 with name, timestamp and params. kind
 * records the form and target holds the owner, which logEvent casts back.
 */
package app.analytics;

import app.browse.DispatchHolder;
import app.core.ActionHandler;
import app.concurrent.EventListener;
import app.concurrent.EventNames;
import app.flow.MultiHandler;

import Q2.g;

import android.os.Bundle;

import java.util.HashSet;
import java.util.Objects;

public final class AnalyticsListener implements EventListener {
    public final Object target;
    public final int kind;

    public AnalyticsListener(ActionHandler adManager) {
        kind = 0;
        Objects.requireNonNull(adManager);
        target = adManager;
    }

    public AnalyticsListener(DispatchHolder fmg) {
        kind = 1;
        Objects.requireNonNull(fmg);
        target = fmg;
    }

    @Override
    public final void logEvent(
            final long _eventTimestamp,
            final Bundle params,
            final String _eventOrigin,
            final String _eventName) {
        // kind is final and only the constructors set it, so 0 always pairs with an ActionHandler
        // target and 1 with a DispatchHolder target.
        switch (kind) {
            case 0:
                final ActionHandler handler = (ActionHandler) target;
                if (((HashSet) handler.payload).contains(_eventName)) {
                    final Bundle eventsBundle = new Bundle();
                    g eventFilter =
                            EventFilter.ALLOWED;
                    String sanitized =
                            EventNames.sanitize(_eventName, EventNames.PREFIXES, EventNames.RULES);
                    // When sanitize returns null, the raw event name is sent unchanged.
                    eventsBundle.putString("events", sanitized != null ? sanitized : _eventName);
                    ((MultiHandler) handler.owner).onMessageReceived(2, eventsBundle);
                }
                break;
            default:
                // An event with a null origin is dropped here.
                if (_eventOrigin != null && !EventFilter.ALLOWED.contains(_eventName)) {
                    final Bundle eventBundle = new Bundle();
                    eventBundle.putString("name", _eventName);
                    eventBundle.putLong("timestampInMillis", _eventTimestamp);
                    eventBundle.putBundle("params", params);
                    final DispatchHolder fmg = (DispatchHolder) target;
                    ((MultiHandler) fmg.target).onMessageReceived(3, eventBundle);
                }
                break;
        }
    }
}
