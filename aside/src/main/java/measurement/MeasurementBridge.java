/*
 * Adapts the MeasurementApi calls onto one l0_2 service held in a field. Write calls (event
 * logging, sessions, conditional properties) build a request object from their arguments and pass
 * it to service.a without reading anything back. Read calls create a fresh G_2 receiver and pass
 * it inside the request. They then read the reply with receiver.e and convert it to the expected
 * type with G_2.f. Where that reply is null, several reads substitute a default: 25 for the
 * user-property limit, an empty map or list, or a locally built event id.
 */
package measurement;

import analytics.MeasurementApi;

import android.os.BaseBundle;
import android.os.Bundle;

import com.google.android.gms.internal.measurement.G_2;
import com.google.android.gms.internal.measurement.X;
import com.google.android.gms.internal.measurement.Y_2;
import com.google.android.gms.internal.measurement.Z;
import com.google.android.gms.internal.measurement.a0_2;
import com.google.android.gms.internal.measurement.b0_2;
import com.google.android.gms.internal.measurement.d0_2;
import com.google.android.gms.internal.measurement.f0_2;
import com.google.android.gms.internal.measurement.l0_2;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public final class MeasurementBridge implements MeasurementApi {
    /**
     * Shared by every call; generateEventId also increments its counter field d.
     */
    public final l0_2 service;

    public MeasurementBridge(l0_2 service) {
        this.service = service;
    }

    @Override
    public final void logEvent(String origin, String name, Bundle params) {
        // logEvent and recordEvent build the same request type and differ only in the last
        // argument, 1 here and 0 in recordEvent.
        this.service.a(new Y_2(this.service, origin, name, params, 1));
    }

    @Override
    public final int getMaxUserProperties(String origin) {
        l0_2 client = this.service;
        G_2 receiver = new G_2();
        client.a(new a0_2(client, origin, receiver));
        // A null reply yields 25, so this method never returns a missing value.
        Integer num = (Integer) G_2.f(receiver.e(10000L), Integer.class);
        return num == null ? 25 : num.intValue();
    }

    @Override
    public final String getAppInstanceId() {
        l0_2 client = this.service;
        G_2 receiver = new G_2();
        // The integer given to d0_2 picks the value requested, going by the getters in this class:
        // 0 GMP app id, 1 app instance id, 2 event id, 3 screen name, 4 app id. Here the receiver
        // is read with 50 rather than the 500 used by the other string getters.
        client.a(new d0_2(client, receiver, 1));
        return (String) G_2.f(receiver.e(50L), String.class);
    }

    @Override
    public final long generateEventId() {
        l0_2 client = this.service;
        G_2 receiver = new G_2();
        client.a(new d0_2(client, receiver, 2));
        Long result = (Long) G_2.f(receiver.e(500L), Long.class);
        if (result != null) {
            return result.longValue();
        }
        // No id from the service: fall back to a random value plus a local counter
        l0_2 counterOwner = this.service;
        // The seed mixes nanoTime and wall-clock millis. The counter added afterwards makes two
        // fallbacks with equal random values still differ: with random R and counter 4, the result
        // is R + 5 and d is left at 5.
        long randomValue = new Random(System.nanoTime() ^ System.currentTimeMillis()).nextLong();
        int count = counterOwner.d + 1;
        counterOwner.d = count;
        return randomValue + count;
    }

    @Override
    public final void recordEvent(String origin, String name, Bundle params) {
        this.service.a(new Y_2(this.service, origin, name, params, 0));
    }

    @Override
    public final String getCurrentScreenName() {
        l0_2 client = this.service;
        G_2 receiver = new G_2();
        client.a(new d0_2(client, receiver, 3));
        return (String) G_2.f(receiver.e(500L), String.class);
    }

    @Override
    public final void beginSession(String name) {
        l0_2 client = this.service;
        // beginSession and endSession share b0_2, with 1 for begin and 0 for end.
        client.a(new b0_2(client, name, 1));
    }

    @Override
    public final String getGmpAppId() {
        l0_2 client = this.service;
        G_2 receiver = new G_2();
        client.a(new d0_2(client, receiver, 0));
        return (String) G_2.f(receiver.e(500L), String.class);
    }

    @Override
    public final Map getUserProperties(String origin, String namePrefix, boolean includeInternal) {
        BaseBundle bundle;
        Map map;
        l0_2 client = this.service;
        G_2 receiver = new G_2();
        client.a(new f0_2(client, origin, namePrefix, includeInternal, receiver));
        bundle = receiver.e(5000L);
        // A null or empty bundle gives Collections.emptyMap(), which is immutable, so callers must
        // not add to the result.
        if (bundle != null && bundle.size() != 0) {
            map = new HashMap(bundle.size());
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                // Only Double, Long and String values are copied; for {a: 1.5, b: true, c: "x"}
                // the result is {a: 1.5, c: "x"}.
                if ((value instanceof Double) || (value instanceof Long) || (value instanceof String)) {
                    map.put(key, value);
                }
            }
        } else {
            map = Collections.emptyMap();
        }
        return map;
    }

    @Override
    public final String getAppId() {
        l0_2 client = this.service;
        G_2 receiver = new G_2();
        client.a(new d0_2(client, receiver, 4));
        return (String) G_2.f(receiver.e(500L), String.class);
    }

    @Override
    public final List getConditionalUserProperties(String origin, String name) {
        l0_2 client = this.service;
        G_2 receiver = new G_2();
        client.a(new Z(client, origin, name, receiver));
        List list = (List) G_2.f(receiver.e(5000L), List.class);
        // A null reply becomes an immutable empty list.
        return list == null ? Collections.emptyList() : list;
    }

    @Override
    public final void setConditionalUserProperty(Bundle bundle) {
        l0_2 client = this.service;
        client.a(new X(client, bundle, 0));
    }

    @Override
    public final void endSession(String name) {
        l0_2 client = this.service;
        client.a(new b0_2(client, name, 0));
    }
}
