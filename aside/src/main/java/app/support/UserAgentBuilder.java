/*
 * Builds a space-separated list of name/version pairs from two parts: a fixed part from the
 * constructor's set, plus whatever entries the bridge's shared set holds when buildUserAgent is
 * called.
 */
package app.support;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class UserAgentBuilder {
    public final String userAgent;
    public final ActionBridge registry;

    public UserAgentBuilder(Set set, ActionBridge registry) {
        // Computed once here, so later changes to the passed set do not alter it.
        this.userAgent = joinEntries(set);
        this.registry = registry;
    }

    // Joins the entries as space-separated "name/version" pairs
    public static String joinEntries(Set set) {
        StringBuilder sb = new StringBuilder();
        Iterator it = set.iterator();
        while (it.hasNext()) {
            ComponentVersion entry = (ComponentVersion) it.next();
            sb.append(entry.name);
            sb.append('/');
            sb.append(entry.version);
            // No trailing separator: {a/1, b/2} gives "a/1 b/2", in the set's iteration order.
            if (it.hasNext()) {
                sb.append(' ');
            }
        }
        return sb.toString();
    }

    public final String buildUserAgent() {
        ActionBridge registry = this.registry;
        Set entries;
        // Under the lock the entries are only read: joinEntries later iterates a copy made there.
        synchronized ((HashSet) registry.entries) {
            entries = Collections.unmodifiableSet((HashSet) registry.entries);
        }
        // With no registry entries the result is just the fixed part, without a trailing space.
        if (entries.isEmpty()) {
            return this.userAgent;
        }
        StringBuilder sb = new StringBuilder();
        // For example, fixed part "a/1" and one entry "b/2" yield "a/1 b/2".
        sb.append(this.userAgent).append(' ');
        Set entries2;
        synchronized ((HashSet) registry.entries) {
            entries2 = Collections.unmodifiableSet(new HashSet((HashSet) registry.entries));
        }
        sb.append(joinEntries(entries2));
        return sb.toString();
    }
}
