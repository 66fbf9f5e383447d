/*
 * Keeps one handler per origin string. registerHandler skips excluded origins and builds an
 * ActionHandler or DispatchHolder from the shared settings and the given flow. It stores the
 * handler in the concurrent map and returns a token, and any other case returns null.
 */
package app.analytics;

import app.browse.DispatchHolder;
import app.core.ActionHandler;
import app.flow.MultiHandler;
import app.origins.OriginRules;
import app.registry.RegistrationToken;
import app.support.ActionBridge;
import app.util.Checks;

import java.util.concurrent.ConcurrentHashMap;

public final class ComponentFactory implements HandlerRegistry {
    public static volatile ComponentFactory instance;
    public final ActionBridge settings;
    public final ConcurrentHashMap handlers;

    public ComponentFactory(ActionBridge settings) {
        // The settings go into every handler this factory builds, so null is rejected up front.
        Checks.notNull(settings);
        this.settings = settings;
        this.handlers = new ConcurrentHashMap();
    }

    // Registers a handler for a known origin, at most once per origin
    public final RegistrationToken registerHandler(String str, MultiHandler flow) {
        if (!OriginRules.excluded.contains(str)) {
            if (str.isEmpty() || !this.handlers.containsKey(str) || this.handlers.get(str) == null) {
                Object obj = null;
                if ("fiam".equals(str)) {
                    obj = new ActionHandler(this.settings, flow);
                } else if ("clx".equals(str)) {
                    obj = new DispatchHolder(this.settings, flow);
                }
                if (obj != null) {
                    this.handlers.put(str, obj);
                    return new RegistrationToken(6);
                }
            }
        }
        // Null covers excluded, already registered and unrecognized origins alike, including the
        // empty string, which passes the map check but matches neither name.
        return null;
    }
}
